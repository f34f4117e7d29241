package com.zenlaro.client.android.ui.tableview;

/**
 * Listener class to receive events when user clicks on menu item
 */
public interface MainMenuToolBarListener {

    /**
     * user clicks on menu item
     * @param actionType tag of the clicked item
     */
    void onMainMenuItemClick(final int actionType);
}
