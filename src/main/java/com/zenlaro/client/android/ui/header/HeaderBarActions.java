package com.zenlaro.client.android.ui.header;

/**
 * This interface defines the capabilities of the
 * header bar
 */

public interface HeaderBarActions extends SwitchViewHost {

    /**
     * Dismisses the action menu being shown (if any).
     */
    void dismissThreeDotMenu();

    /**
     * Sets the title text, just as setHeaderTitle does in HeaderBar.
     */
    void setScreenTitle(String screenTitle);
}
