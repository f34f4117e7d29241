package com.bridelin.zenlaro.client.ui.form;

/** A header or footer part of a question form (QuestionData.getHeaderPart/getFooterPart). */
public interface FormPart {
}
