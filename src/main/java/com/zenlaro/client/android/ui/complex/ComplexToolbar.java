/*
 * Lays out a horizontal bar with one centred action IconButton created in code.
 * setActionButtonIcon swaps the icons and shows the button only when both bitmaps are given.
 * setActionButtonEnabled shows or hides it directly. Clicks are passed on to the
 * ActionButtonListener if one has been set.
 */
package com.zenlaro.client.android.ui.complex;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconType;
import com.zenlaro.client.android.ui.commons.iconbutton.OnIconButtonClickListener;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;

public final class ComplexToolbar extends LinearLayout implements OnIconButtonClickListener, FooterActions {

    private final IconButton actionButton;

    private ActionButtonListener actionButtonListener;

    public ComplexToolbar(Context context, final Bitmap actionIconNormal, final Bitmap actionIconPressed) {
        super(context);

        // The bar fills its parent's width, wraps its height, and centres its content.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Passing this as the click listener means every click on the button reaches
        // onIconButtonClick.
        actionButton = new IconButton(getContext(), IconType.ACTION, this);
        actionButton.setContentDescription("COMPLEX_TOOLBAR_ACTION");
        actionButton.setLayoutParams(layoutParams);
        actionButton.setFocusable(true);
        // The constructor's icons are set without the null check that setActionButtonIcon makes,
        // and the button's visibility is left unchanged here.
        actionButton.setIcons(actionIconNormal, actionIconPressed);
        addView(actionButton);
    }

    @Override
    public final void setActionButtonListener(ActionButtonListener listener) {
        actionButtonListener = listener;
    }

    @Override
    public final void setActionButtonIcon(Bitmap actionIconNormal, Bitmap actionIconPressed) {
        boolean hasIcons = false;
        // Both bitmaps are needed. Otherwise the button is hidden and keeps whatever icons it had.
        if(actionIconNormal != null && actionIconPressed != null) {
            hasIcons = true;
        }
        if(hasIcons) {
            actionButton.setIcons(actionIconNormal, actionIconPressed);
        }
        setActionButtonEnabled(hasIcons);
    }

    @Override
    public final void setActionButtonEnabled(boolean visible) {
        // GONE removes the toolbar's only child from layout, so the wrap-content bar shrinks to
        // its padding.
        actionButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public final void onIconButtonClick(final IconButton iconButton) {
        // Only one button exists, so every click goes to the listener without checking which
        // button was clicked. Clicks that arrive before a listener is set are dropped.
        if(actionButtonListener != null) {
            actionButtonListener.onActionButtonClick();
        }
    }
}
