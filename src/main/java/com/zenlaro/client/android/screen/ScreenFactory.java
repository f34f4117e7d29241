/*
 * Maps a screen id to a new BaseScreen subclass. Each screen gets the shared Clock and the
 * ErrorHandler current at call time. The viewport size, the media dependency object and the dialog
 * host go only to the screens whose constructors take them. Every call builds a fresh instance,
 * and ids without a case fall to MoveletSimpleScreen.
 */
package com.zenlaro.client.android.screen;

import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.IntPair;

public final class ScreenFactory {
    private final com.zenlaro.client.android.media.ScreenFactory deps;
    protected final Clock context;
    protected final AbstractHandler connection;
    protected ErrorHandler listener;
    /**
     * Set to 0 in the constructor; only the value 2 selects the grid variant for id 10.
     */
    byte mode;

    public ScreenFactory(Clock context, com.zenlaro.client.android.media.ScreenFactory deps) {
        this.deps = deps;
        this.context = context;
        this.connection = context.config;

        this.mode = 0;
    }

    /**
     * Call this before createScreen, because each screen receives the listener held at the moment
     * it is created.
     */
    public final void setListener(ErrorHandler listener) {
        this.listener = listener;
    }

    public final BaseScreen createScreen(int id, IntPair viewportSize, SideBarListener dialogHost) {
        BaseScreen screen;
        switch (id) {
            case 1:
                screen = new MainMenuCategoryScreen(viewportSize, context, listener, dialogHost);
                break;
            case 4:
                screen = new SyncScreen2(context, listener);
                break;
            case 5:
                screen = new SyncScreen(context, listener);
                break;
            case 6:
                screen = new InfoScreen(context, listener, dialogHost);
                break;
            case 7:
                screen = new OptionScreen(context, listener, dialogHost);
                break;
            case 10:
                // Example: with mode 0, id 10 yields MoveletComplexLinearScreen; with mode 2 it
                // yields ComplexGridScreen.
                switch ( mode ) {
                case 2:
                    screen = new ComplexGridScreen(viewportSize, context, listener, deps, dialogHost);
                    break;
                default:
                    screen = new MoveletComplexLinearScreen(viewportSize, context, listener, deps, dialogHost);
                    break;
                }
                break;
            case 21:
                screen = new WaitScreen(context, listener);
                break;
            case 9999:
                screen = new ErrorScreen(context, listener);
                break;
            // Any unlisted id, such as 2 or 8, becomes a MoveletSimpleScreen rather than an error.
            default:
                screen = new MoveletSimpleScreen(viewportSize, context, listener, deps, dialogHost);
                break;
        }
        return screen;
    }
}
