package com.bridelin.zenlaro.client.ui.form.data;

/** The data of a question form that a screen request carries (DummyQuestion is one). */
public interface QuestionData {
}
