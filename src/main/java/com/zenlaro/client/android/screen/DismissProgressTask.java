/*
 * Runnable that dismisses the MainMenuCategoryScreen's jump dialog only if it exists and is
 * showing, so running it more than once is harmless.
 */
package com.zenlaro.client.android.screen;

final class DismissProgressTask implements Runnable {

    final MainMenuCategoryScreen screen;

    DismissProgressTask(MainMenuCategoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // dismiss the jump dialog if shown
        if (screen.jumpDialog != null && screen.jumpDialog.isShowing()) {
            screen.jumpDialog.dismiss();
        }
    }

}
