/*
 * When run, opens the field's suggestion dropdown and then filters the adapter against the field's
 * current text.
 */
package com.zenlaro.client.android.ui.commons.edittext;

final class FilterDropDownTask implements Runnable {

    final AutoSuggestEditText editText;

    FilterDropDownTask(AutoSuggestEditText editText) {
        this.editText = editText;
    }

    public final void run() {
        editText.showDropDown();
        editText.adapter.getFilter().filter(editText.getText());
    }
}
