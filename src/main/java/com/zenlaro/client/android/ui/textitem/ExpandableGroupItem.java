/*
 * Builds a focusable group header row by inflating a layout into itself, then fills it with
 * single-line text, an optional scaled icon and an expand button whose image follows the expanded
 * flag. Taps, and key-downs of D-pad left, D-pad right or space, all end in onClick. onClick hides
 * the keyboard and reports the view id with the current flag to the ExpandStateListener. The item
 * never toggles that flag itself: it changes only through setExpanded or the public field. Focus
 * changes press and release the expand button, and Enter is handed to KeyboardUtils together with
 * the ScreenListener.
 */
package com.zenlaro.client.android.ui.textitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ValueProvider;

public final class ExpandableGroupItem extends LinearLayout implements
        View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Built from the value provider's collapsed icons, normal and pressed; setExpanded puts it on
     * the expand button while the flag is false.
     */
    private final StateListDrawable collapsedDrawable;
    public TextView groupText;
    public ImageView groupImage;
    /**
     * Public and also written by setExpanded; onClick sends its current value unchanged rather
     * than a toggled one.
     */
    public boolean expanded;
    private final StateListDrawable expandedDrawable;
    private final ZenlaroCompoundButton expandButton;
    private ExpandStateListener callback;
    private final ScreenListener keyNavigator;

    public ExpandableGroupItem(Context context, String text, Color2 color, byte alignment,
                               Bitmap icon, boolean isExpanded, ValueProvider valueProvider,
                               ExpandStateListener callback, ScreenListener keyNavigator,
                               boolean use_divider_background, int divider_background_color) {
        super(context);
        this.expanded = isExpanded;
        this.keyNavigator = keyNavigator;
        this.callback = callback;

        if (use_divider_background) {
            this.setBackgroundColor(divider_background_color);
        }

        // Inflates with this view as the root, so the findViewById calls below resolve children of
        // this item; the inflater comes from the ClientProxy host, not from the passed context.
        LayoutInflater inflater = LayoutInflater.from(ClientProxy.getInstance().host);
        inflater.inflate(R.layout.group_expand_button_layout, this);

        LinearLayout groupLayout = (LinearLayout) this.findViewById(R.id.GroupLinearLayout);
        groupLayout.setFocusable(false);
        // Alignment 1 means right, 2 means centered, and any other value means left, each
        // vertically centered; the same mapping is reused for the text when there is no icon.
        switch (alignment) {
            case 1:
                groupLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            case 2:
                groupLayout.setGravity(Gravity.CENTER);
                break;
            default:
                groupLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }


        this.groupText = (TextView) this.findViewById(R.id.GroupExpandGroupText);
        groupText.setSingleLine(true);
        groupText.setEllipsize(TextUtils.TruncateAt.END);
        groupText.setText(text);
        groupText.setFocusable(false);
        ViewStyler.applyTextDefaults(groupText, color);

        groupImage = (ImageView) this.findViewById(R.id.GroupImageView);
        groupText.setFocusable(false);
        // The icon is scaled to 75 percent, so a 40 px wide bitmap becomes 30 px, and the image
        // view's minimum width is set to the scaled width.
        if (icon != null) {
            Bitmap imageBitmap = BitmapCodec.scaleBitmap(icon, 0.75F);
            groupImage.setImageBitmap(imageBitmap);
            groupImage.setMinimumWidth(imageBitmap.getWidth());
        } else {
            // With no icon, the image view is removed and the text takes full width, so the text's
            // own gravity applies the alignment.
            removeView(groupImage);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
            groupText.setLayoutParams(p);
            
            switch (alignment) {
                case 1:
                    groupText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                case 2:
                    groupText.setGravity(Gravity.CENTER);
                    break;
                default:
                    groupText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        }

        // The boolean argument picks the pressed variant: false gives the normal bitmap and true
        // gives the pressed one.
        Bitmap normalBitmap = (Bitmap) valueProvider.getCollapsedIcon(false);
        Bitmap pressedBitmap = (Bitmap) valueProvider.getCollapsedIcon(true);
        this.collapsedDrawable = ViewStyleFactory.createBitmapStateDrawable(normalBitmap, pressedBitmap);

        normalBitmap = (Bitmap) valueProvider.getExpandedIcon(false);
        pressedBitmap = (Bitmap) valueProvider.getExpandedIcon(true);
        this.expandedDrawable = ViewStyleFactory.createBitmapStateDrawable(normalBitmap, pressedBitmap);

        this.expandButton = (ZenlaroCompoundButton) this.findViewById(R.id.GroupExpandZenlaroCompoundButton);

        // Must run after both drawables and expandButton are assigned, since setExpanded puts one
        // of them on that button.
        this.setExpanded(expanded);

        this.setOnKeyListener(this);
        // The row can be focused for key navigation but not in touch mode, so a tap fires onClick
        // at once instead of first taking focus.
        this.setFocusable(true);
        this.setFocusableInTouchMode(false);
        this.setOnClickListener(this);
        this.setOnFocusChangeListener(this);
    }

    public final ZenlaroCompoundButton getExpandButton() {
        return expandButton;
    }

    /**
     * Stores the flag and swaps the expand button between the expanded and collapsed state
     * drawables; nothing is reported to the listener.
     */
    public final void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
        if (this.expanded) {
            ViewUtils.setButtonDrawable(expandButton, expandedDrawable);
        } else {
            ViewUtils.setButtonDrawable(expandButton, collapsedDrawable);
        }
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_SPACE:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    this.onClick(v);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                return KeyboardUtils.handleEnterKey(v, event, keyNavigator);
        }
        return false;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The keyboard is hidden only when focus arrives, not when it leaves.
        if ((v != null) && hasFocus) {
            KeyboardUtils.hideKeyboardFor(v);
            v.isInTouchMode();
        }
        // The expand button's pressed state mirrors focus, so its pressed image doubles as the
        // focus highlight.
        expandButton.setPressed(hasFocus);
    }

    @Override
    public final void onClick(View v) {
        KeyboardUtils.hideKeyboardFor(v);
        callback.onExpandedChanged(this.getId(), this.expanded);
    }
}
