package com.zenlaro.client.android.ui.commons.dropdown;

/**
 * Highlights the owner's selected row in its open list, doing nothing when selectedIndex is
 * negative, such as -1.
 */
final class SelectListItemRunnable implements Runnable {

    final DropDownEditText owner;

    SelectListItemRunnable(DropDownEditText owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.selectedIndex >= 0) {
            owner.setListSelection(owner.selectedIndex);
        }
    }
}
