/*
 * When run, selects all of the field's text, but only if some text is already selected; a plain
 * caret is left as it is. Setting the caret to 0 first collapses the old range.
 */
package com.zenlaro.client.android.ui.commons.edittext;

final class SelectAllTask implements Runnable {

    final AutoSuggestEditText editText;

    SelectAllTask(AutoSuggestEditText editText) {
        this.editText = editText;
    }

    public final void run() {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        int selectedLength = selectionEnd - selectionStart;
        if (selectedLength != 0) {
            editText.setSelection(0);
            editText.setSelection(0, editText.getText().toString().length());
        }
    }
}
