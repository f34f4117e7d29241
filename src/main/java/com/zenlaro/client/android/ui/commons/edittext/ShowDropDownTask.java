/*
 * Shows the suggestion dropdown when run, but only if the field still has focus at that moment.
 */
package com.zenlaro.client.android.ui.commons.edittext;

final class ShowDropDownTask implements Runnable {

    final AutoSuggestEditText editText;

    ShowDropDownTask(AutoSuggestEditText editText) {
        this.editText = editText;
    }

    public final void run() {
        if (editText.isFocused()) {
            editText.showDropDown();
        }
    }
}
