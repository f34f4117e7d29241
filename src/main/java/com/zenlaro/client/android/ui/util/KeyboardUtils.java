/*
 * Shows, hides and toggles the soft keyboard through the InputMethodManager of the host activity
 * held by ClientProxy. It decides from a field type byte and the stored input preference whether a
 * keyboard should appear; that preference is the same value under key "4" that EditTextUtils
 * reads, defaulting to 0. The methods that use the host need it to be non-null. Further helpers
 * treat a key-up as cancel, post delayed clicks, and move focus to the next text field within a
 * question or across the screen.
 */
package com.zenlaro.client.android.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.platform.OptionsRegistry;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.util.text.ViewTagUtil;

public final class KeyboardUtils {

    public static int delayMillis = 750;


    public static final void hideKeyboard() {
        final InputMethodManager mgr = (InputMethodManager) ClientProxy.getInstance().host.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden unless the input method is active and some view in the host has focus,
        // since the window token comes from that view.
        if (mgr.isActive()) {
            final View view = ClientProxy.getInstance().host.getCurrentFocus();
            if (view != null) {
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static final void hideKeyboardFor(final View view) {
        final InputMethodManager mgr = (InputMethodManager) ClientProxy.getInstance().host.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr.isActive() && view != null) {
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static final void toggleKeyboard() {
        ((InputMethodManager) ClientProxy.getInstance()
                .host.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(1, 1);
    }


    public static final void showKeyboard(final View view) {
        final InputMethodManager mgr = (InputMethodManager) ClientProxy.getInstance().host.getSystemService(Context.INPUT_METHOD_SERVICE);
        // IMMResult receives the status code that showSoftInput reports, which decides below
        // whether a toggle is needed.
        final IMMResult result = new IMMResult();
        mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED, result);
        final int statusCode = result.awaitResult();
        // the keyboard stayed hidden: force it with a toggle
        if (statusCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                || statusCode == InputMethodManager.RESULT_HIDDEN) {
            toggleKeyboard();
        }
    }

    public static final void showKeyboardForType(final View view, final byte type) {
        switch (type) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 7:
            case 23: {
                // For these types only preference 2 suppresses the keyboard; 0, 1 and any other
                // value show it.
                final int PREF_DEFAULT = getInputPreference(ClientProxy.getInstance().host);
                switch (PREF_DEFAULT) {
                    case 2:
                        return;
                    default: {
                        showKeyboard(view);
                    }
                }
                break;
            }
            case 2:
            case 5:
            case 21:
            case 24:
            case 35: {
                // For these types preference 1 or 2 suppresses the keyboard.
                final int PREF_DEFAULT = getInputPreference(ClientProxy.getInstance().host);
                switch (PREF_DEFAULT) {
                    case 1:
                    case 2:
                        return;
                    default: {
                        showKeyboard(view);
                    }
                }
                break;
            }
            // Other type codes never show the keyboard.
            default:
                // silent
        }
    }

    public static int getInputPreference(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(OptionsRegistry.class.getSimpleName(), Context.MODE_PRIVATE);
        // An unset preference reads as 0.
        return prefs.getInt("4", 0);
    }

    public static boolean hasHardwareKeyboard(final Context context) {
        final boolean forced;
        final boolean hwExposed;
        // Below API level 16 this always reports false. From 16 on, any nonzero input preference
        // counts as a hardware keyboard, as does an exposed physical keyboard.
        if (Build.VERSION.SDK_INT >= 16) {
            forced = getInputPreference(context) != 0;
            hwExposed = (context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
        } else {
            forced = false;
            hwExposed = false;
        }
        return forced || hwExposed;
    }

    /**
     * Notifies the listener once a key is released.
     *
     * @param v        view which received the event
     * @param event    event describing the action
     * @param listener to handle the screen
     * @return true, in case handled
     */
    public static boolean handleEnterKey(
            final View v,
            final KeyEvent event,
            final ScreenListener listener) {
        final boolean before;
        // Only a key-up notifies the listener, via onCancel, and reports handled; a key-down
        // returns false. The event is read only when view and listener are non-null.
        if (v != null && listener != null
                && event.getAction() == KeyEvent.ACTION_UP) {
            listener.onCancel();
            before = true;
        } else {
            before = false;
        }

        return before;
    }

    public static void postClick(final View view) {
        if (view != null) {
            // The click runs 200 ms later on the view's message queue through ViewClickRunnable.
            view.postDelayed(new ViewClickRunnable(view), 200);
        }
    }

    public static boolean focusNextField(final View view, final int direction) {
        final boolean movedAtLeastToTheTopOfTheQuestion;
        // Only direction 5 (down) and 7 (up) move focus, and both return true whether or not a
        // field was found. Any other value returns false with focus unchanged.
        if (direction == 5 || direction == 7) {
            final int internalDirection;

            if (direction == 5) {
                internalDirection = View.FOCUS_DOWN;
            } else {
                internalDirection = View.FOCUS_UP;
            }

            // A view outside any question ancestor gets no focus change.
            final ViewGroup questionToTraverseInternally = ViewTagUtil.findAncestorWithTag(view, R.id.tag_question_view);
            if (questionToTraverseInternally != null) {
                View focusNextInternal = FocusFinder.getInstance().findNextFocus(questionToTraverseInternally, view, internalDirection);
                if (focusNextInternal != null) {
                    // easy
                    focusNextInternal.requestFocus();
                } else {
                    // traverse the screen to the next text field
                    final ViewGroup screenGroup = ViewTagUtil.findAncestorWithTag(view, R.id.tag_movelet_screen_view);
                    if (screenGroup != null) {
                        View lastLayoutView = view;
                        View focusNextExternal = null;
                        // The loop starts with null, so it runs at least once. Each pass searches
                        // on from the last view found, passing over focusable views that are not
                        // EditText until an EditText turns up or the search ends with null.
                        while (!(focusNextExternal instanceof EditText)) {
                            focusNextExternal = FocusFinder.getInstance().findNextFocus(screenGroup, lastLayoutView, internalDirection);
                            if (focusNextExternal == null) {
                                // don't know what to focus then
                                break;
                            } else {
                                lastLayoutView = focusNextExternal;
                            }
                        }
                        // After the loop a non-null view is always an EditText.
                        if (focusNextExternal != null) {
                            // ok, focus that
                            focusNextExternal.requestFocus();
                        }
                    }
                }
            }
            movedAtLeastToTheTopOfTheQuestion = true;
        } else {
            movedAtLeastToTheTopOfTheQuestion = false;
        }
        return movedAtLeastToTheTopOfTheQuestion;
    }
}
