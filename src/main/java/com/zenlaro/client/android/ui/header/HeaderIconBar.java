package com.zenlaro.client.android.ui.header;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Container layout capable of adding/removing {@link IconButton} items (either
 * at its start or its end)
 */

public final class HeaderIconBar extends LinearLayout {

    /**
     * Updated only by addButton, addButtonToStart and removeButton.
     */
    private final List<IconButton> buttons;
    private final HeaderBarTextView titleView;

    /**
     * Uses FrameLayout params because the bar sits in HeaderBar's frame, where the gravity pins it
     * left or right.
     */
    public HeaderIconBar(Context context, HeaderBarTextView titleView, int gravity) {
        super(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = gravity;
        setLayoutParams(layoutParams);
        setGravity(gravity);
        setOrientation(LinearLayout.HORIZONTAL);
        buttons = new ArrayList<IconButton>();
        this.titleView = titleView;
    }

    /**
     * Duplicates are found among the children, not in the buttons list.
     */
    public final void addButton(IconButton button) {
        // Tries to find the icon button among the existing children
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).equals(button)) {
                // Button is already contained, do nothing
                return;
            }
        }
        // Add it
        buttons.add(button);
        addView(button);
        // Only buttons added at the end get this description; addButtonToStart keeps the button's
        // own.
        button.setContentDescription("HeaderIconBarIconButton");
        updateTitleCount();
    }

    public final void addButtonToStart(IconButton button) {
        // Tries to find the icon button among the existing children
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).equals(button)) {
                // Button is already contained, do nothing
                return;
            }
        }
        // Add it to the beginning
        buttons.add(button);
        addView(button, 0);
        updateTitleCount();
    }


    /**
     * Removing a button that is not present only refreshes the count.
     */
    public final void removeButton(IconButton button) {
        buttons.remove(button);
        removeView(button);
        updateTitleCount();
    }

    private void updateTitleCount() {
        // Counts every child regardless of visibility and sets it as the right count from either
        // bar. updateTitlePadding later recounts only visible buttons.
        titleView.setRightItemCount(getChildCount());
    }
}
