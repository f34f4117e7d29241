/*
 * Builds a horizontal row of icon buttons, one per MainMenuItem, and reports clicks to a single
 * MainMenuToolBarListener. Every button is created once in the constructor from the item list;
 * afterwards only the listener can be changed. A click forwards the item's int tag, which the
 * constructor stored as the button's view tag.
 */
package com.zenlaro.client.android.ui.tableview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

import java.util.ArrayList;

/**
 * Gui element to display a toolbar of icons with text-labels for the user to click on
 */
public final class MainMenuToolBar extends LinearLayout implements View.OnClickListener {

    // Context
    public final Context context;

    // Listener
    private MainMenuToolBarListener listener;

    // Data
    private final ArrayList<MainMenuItem> items;

    // Constructor
    public MainMenuToolBar(final Context context, final ArrayList<MainMenuItem> items) {
        super(context);
        this.context = context;
        this.items = items;

        // initialize
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // add menu items
        for (int i = 0; i < items.size(); i++) {
            final MainMenuItem item = items.get(i);
            final LinearLayout llItem = new LinearLayout(context);
            final LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            llItem.setLayoutParams(params);
            llItem.setGravity(Gravity.CENTER);

            // item button
            final ZenlaroCompoundButton btnItem = new ZenlaroCompoundButton(context);
            btnItem.setContentDescription("MAIN_MENU_BUTTON_" + i);
            ViewUtils.setBackground(btnItem, ViewStyleFactory.createBitmapStateDrawable(item.normalIcon, item.pressedIcon));

            // add views
            llItem.addView(btnItem);
            btnItem.setOnClickListener(this);
            // The int tag is autoboxed to Integer here; onClick casts it back, so it must stay an
            // Integer.
            btnItem.setTag(item.tag);
            // The id is the item's index in the list, the same number used in the content
            // description above.
            btnItem.setId(i);

            addView(llItem);
        }
    }

    // Setter
    public final void setMainMenuToolBarListener(final MainMenuToolBarListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final View v) {
        if (v != null && v instanceof ZenlaroCompoundButton) {
            // With no listener set, clicks are ignored and the button is not marked pressed.
            if (listener != null) {
                // set pressed
                final ZenlaroCompoundButton btnItem = (ZenlaroCompoundButton) v;
                btnItem.setPressed(true);

                // notify listener
                listener.onMainMenuItemClick((Integer) v.getTag());
            }
        }
    }
}
