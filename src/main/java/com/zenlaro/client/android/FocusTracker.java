/*
 * Hooks focus tracking into a screen's views. For ScreenData groups it walks the view tree, wraps
 * each focusable leaf's listener in a ForwardingFocusListener and remembers the view.
 * restoreFocusListeners later reinstalls the wrapper that each view stored as its tag on a focus
 * change.
 */
package com.zenlaro.client.android;

import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.zenlaro.client.android.screen.AbstractMoveletScreen;
import com.zenlaro.client.android.media.BaseScreenView;

import java.util.ArrayList;
import java.util.List;

public final class FocusTracker {

    final String tag = this.getClass().getSimpleName();
    AbstractMoveletScreen host;
    private List<View> focusableViews;

    // Constructor
    public FocusTracker(
            AbstractMoveletScreen host) {
        this.host = host;
        focusableViews = new ArrayList<View>();
    }


    public final void attachFocusListeners(
            ViewGroup parent,
            ExtendedAnswerGroup data) {
        // Clearing first means only views from the latest walk get restored; other data types
        // leave the list empty.
        focusableViews.clear();

        if (data instanceof ScreenData) {
            attachRecursive(parent, (ScreenData) data);
        }
    }


    private void attachRecursive(
            ViewGroup parent,
            ScreenData data) {

        // Children are visited last to first, descending into nested groups; plain View instances
        // and non-focusable views are skipped.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {

            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                attachRecursive((ViewGroup) child, data);
            } else if (child != null) {
                if (child.isFocusable() && (child.getClass() != View.class)) {
                    focusableViews.add(child);
                    View.OnFocusChangeListener listener = child.getOnFocusChangeListener();
                    // Any listener already set is kept as the delegate and still called.
                    child.setOnFocusChangeListener(new ForwardingFocusListener(this, listener, data));
                }
            }

        }

    }


    public final void applyStyles(
            final ExtendedAnswerGroup group,
            final BaseScreenView[] screenViewPadding) {
        // group.getPadding() must be a valid index into screenViewPadding.
        BaseScreenView mainView = screenViewPadding[group.getPadding()];

        if (group instanceof ScreenData) {
            attachFocusListeners(mainView, group);
        }
    }


    public final void restoreFocusListeners() {
        for (View view : focusableViews) {
            // Only ForwardingFocusListener.onFocusChange sets this tag, so views that never had a
            // focus change are left untouched.
            View.OnFocusChangeListener tag = (View.OnFocusChangeListener) view.getTag(0x04000000);
            if ((tag != null) && (tag != view.getOnFocusChangeListener())) {
                view.setOnFocusChangeListener(tag);
            }
        }
    }

}
