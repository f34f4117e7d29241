package com.zenlaro.client.android.ui.commons.dropdown;

/**
 * Reopens the owner's drop-down later; the call is ignored if the list already shows.
 */
final class ShowDropDownRunnable implements Runnable {

    final DropDownEditText owner;

    ShowDropDownRunnable(DropDownEditText owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showDropDown();
    }
}
