package com.bridelin.zenlaro.client.ui.form.data.view;

/**
 * One of the reader views a full data record (data.FullRecord) combines; no caller reads through
 * it on its own yet.
 */
public interface ColorRecordView {
}
