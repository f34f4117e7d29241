/*
 * Builds the title bar of a complex screen by inflating its layout into itself. It shows the
 * ExtendedAnswerGroup's title with that group's style, alignment and colours, and it can show an
 * action button on the left and a switch-view button on the right. Whenever a button's visibility
 * changes, most setters call updatePadding, which recomputes the title's side padding so the text
 * clears the visible buttons. Clicks go through onIconButtonClick to the action or switch-view
 * listener stored by the setters. The constructor calls bind, and bind can be called again to
 * rebind another group.
 */
package com.zenlaro.client.android.ui.complex;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconType;
import com.zenlaro.client.android.ui.commons.iconbutton.OnIconButtonClickListener;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.header.HeaderBarTextView;
import com.zenlaro.client.android.ui.header.SwitchViewHost;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;

public final class ComplexTitleBar extends FrameLayout implements OnIconButtonClickListener, FooterActions, SwitchViewHost {

    private HeaderBarTextView titleView;
    private IconButton switchButton;
    private IconButton actionButton;

    private SwitchViewListener switchViewListener;
    private ActionButtonListener actionButtonListener;

    /**
     * This holds the group's title alignment. updatePadding treats the value 2 as the case for
     * equal padding on both sides.
     */
    private byte screenType;

    public ComplexTitleBar(final Context context, final ExtendedAnswerGroup extendedAnswerGroup) {
        // Passing null icons leaves both buttons GONE at first.
        this(context, extendedAnswerGroup, null, null, null, null);
    }

    public ComplexTitleBar(final Context context, final ExtendedAnswerGroup extendedAnswerGroup, final Bitmap switchIconNormal, final Bitmap switchIconPressed, final Bitmap actionIconNormal, final Bitmap actionIconPressed) {
        super(context);

        // The layout is inflated with this view as its root, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.movelet_complex_screen_titlebar, this);
        setContentDescription("ComplexScreenTitleBar");

        titleView = (HeaderBarTextView) findViewById(R.id.ComplexScreenViewScreenTitle);
        // A multi-line title may take two lines, otherwise one; either way it ends with an
        // ellipsis.
        if(extendedAnswerGroup.isTitleMultiLine()) titleView.setMaxLines(2);
        else titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setAlignment(extendedAnswerGroup.getTitleAlignment());

        actionButton = (IconButton) findViewById(R.id.ComplexScreenViewTitlebarActionButton);
        actionButton.setType(IconType.ACTION);
        actionButton.setOnIconButtonClickListener(this);
        actionButton.setContentDescription("COMPLEX_TITLE_ACTION");
        setActionButtonIcon(actionIconNormal, actionIconPressed);

        switchButton = (IconButton) findViewById(R.id.ComplexScreenViewTitlebarButton);
        switchButton.setType(IconType.SWITCHVIEW);
        switchButton.setOnIconButtonClickListener(this);
        switchButton.setContentDescription("COMPLEX_TITLE_SWITCH");
        setSwitchViewIcons(switchIconNormal, switchIconPressed);

        // Before this point, updatePadding ran with screenType still 0. bind stores the real value
        // and runs updatePadding again.
        bind(extendedAnswerGroup);
        titleView.updatePadding();
    }

    public final void bind(final ExtendedAnswerGroup extendedAnswerGroup) {

        // The title alignment also serves as the screen type used for padding.
        screenType = extendedAnswerGroup.getTitleAlignment();

        final int backgroundColor = extendedAnswerGroup.getColorScheme().getBackgroundColor();
        setBackgroundColor(backgroundColor);

        titleView.setText(extendedAnswerGroup.getTitle());
        ViewStyler.applyTextStyleFull(titleView, extendedAnswerGroup.getTitleStyle(), extendedAnswerGroup.getTitleAlignment(), extendedAnswerGroup.getColorScheme().getHeaderColor());

        // Walks down the last nested view groups until an IconButton is found or no children are left.
        ViewGroup viewGroup = this;
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                viewGroup = (ViewGroup) child;
                // Setting i to the child count means the loop's decrement starts at the last child
                // of the new group. For example, a group with 3 children is next read at index 2.
                i = viewGroup.getChildCount();
            } else if (child != null && child.getClass() == IconButton.class) {
                break;
            }
        }
        if (!StringUtils2.isBlank(extendedAnswerGroup.getTitle())) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
        // The padding is recomputed because screenType may have just changed.
        updatePadding();
    }

    @Override
    public final void setSwitchViewButtonEnabled(final boolean visible) {
        switchButton.setVisibility(visible ? VISIBLE : GONE);
        updatePadding();
    }

    @Override
    public final void setSwitchViewButtonVisible(final boolean clickable) {
        // Intentionally empty.
    }

    @Override
    public final void setSwitchViewIcons(final Bitmap switchIconNormal, final Bitmap switchIconPressed) {
        // Both bitmaps are needed; if either is null, the button is hidden.
        if (switchIconNormal != null && switchIconPressed != null) {
            switchButton.setIcons(switchIconNormal, switchIconPressed);
            switchButton.setVisibility(VISIBLE);
        } else {
            switchButton.setVisibility(GONE);
        }
        updatePadding();
    }

    @Override
    public final void setSwitchViewButtonListener(SwitchViewListener listener) {
        this.switchViewListener = listener;
    }

    @Override
    public final void setActionButtonIcon(Bitmap actionIconNormal, Bitmap actionIconPressed) {
        if (actionButton == null) return;
        if (actionIconNormal != null && actionIconPressed != null) {
            // The factor maps the normal icon's width onto Density.density5 scaled for the current
            // density. If that scales to 48 and the icon is 96 wide, both icons are halved. The
            // pressed icon uses the same factor whatever its own width.
            float scalingFactor = (float) Density.density5.scale(getResources().getDisplayMetrics().density) / actionIconNormal.getWidth();
            actionIconNormal = BitmapCodec.scaleBitmap(actionIconNormal, scalingFactor);
            actionIconPressed = BitmapCodec.scaleBitmap(actionIconPressed, scalingFactor);
            actionButton.setIcons(actionIconNormal, actionIconPressed);
            // Padding is not recomputed here. It follows on the next call to bind,
            // setSwitchViewIcons or an enabled setter.
            actionButton.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(GONE);
        }
    }

    @Override
    public final void setActionButtonEnabled(boolean visible) {
        if (actionButton == null) return;
        actionButton.setVisibility(visible ? VISIBLE : GONE);
        updatePadding();
    }

    @Override
    public final void setActionButtonListener(ActionButtonListener listener) {
        actionButtonListener = listener;
    }

    @Override
    public final void onIconButtonClick(final IconButton iconButton) {
        // The matching listener is called without a null check, so its setter must run before a
        // visible button can be clicked.
        if(iconButton.equals(actionButton)) {
            actionButtonListener.onActionButtonClick();
        } else if(iconButton.equals(switchButton)) {
            switchViewListener.onSwitchViewClicked();
        }
    }

    /**
     * For screenType 2, both sides get the same padding, widened by one scaled icon width when
     * either button is visible. Otherwise each side is widened only for its own button. With
     * spacingLarge 16, spacingMedium 8 and a 48-pixel icon, both buttons visible give a left
     * padding of 80 and a right padding of 64. Without buttons they are 16 and 8.
     */
    private void updatePadding() {
        final boolean hasActionButton = actionButton.getVisibility() == VISIBLE;
        final boolean hasSwitchViewButton = switchButton.getVisibility() == VISIBLE;
        final int leftPadding;
        final int rightPadding;
        if (screenType == 2) {
            if (hasActionButton || hasSwitchViewButton) {
                leftPadding = rightPadding = Dimens.spacingLarge + Density.density5.scale(getContext().getResources().getDisplayMetrics().density);
            } else {
                leftPadding = rightPadding = Dimens.spacingLarge;
            }
        } else {
            if (hasActionButton) {
                leftPadding = Dimens.spacingLarge * 2 + Density.density5.scale(getContext().getResources().getDisplayMetrics().density);
            } else {
                leftPadding = Dimens.spacingLarge;
            }
            if (hasSwitchViewButton) {
                rightPadding = Dimens.spacingMedium * 2 + Density.density5.scale(getContext().getResources().getDisplayMetrics().density);
            } else {
                rightPadding = Dimens.spacingMedium;
            }
        }
        // The title's existing top and bottom padding are kept.
        titleView.setPadding(leftPadding, titleView.getPaddingTop(), rightPadding, titleView.getPaddingBottom());
    }
}
