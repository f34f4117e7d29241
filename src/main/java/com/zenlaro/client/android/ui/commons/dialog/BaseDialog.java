/*
 * Supplies the shared no-title dialog theme plus two static styling helpers. One fills a standard
 * title bar (logo, title text, separator) in an inflated dialog view. The other gives an EditText
 * a state-dependent border background and its text defaults. The title helper expects the
 * OptionDialog ids in the view. The edit text helper needs ClientProxy's host activity to be set
 * already.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * A base class for zenlaro dialogs
 */
public abstract class BaseDialog extends Dialog
{

    public BaseDialog(Context context) {
        super(context, R.style.DialogThemeNoTitle);
    }


    /**
     * dialogView must contain OptionDialogLogo, OptionDialogTitle and OptionDialogTitleSeparator.
     * The separator is always colored with titleStyle.argb and is hidden with GONE only when
     * separator is false.
     */
    public static void applyTitleBar(View dialogView, int logo, String title, Color2 titleStyle, boolean separator) {
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.OptionDialogLogo);
        imageView.setImageResource(logo);

        TextView titleText = (TextView) dialogView.findViewById(R.id.OptionDialogTitle);
        titleText.setText(title);
        ViewStyler.applyTextDefaults(titleText, titleStyle);

        View separatorView = dialogView.findViewById(R.id.OptionDialogTitleSeparator);
        separatorView.setBackgroundColor(titleStyle.argb);

        if (!separator) {
            separatorView.setVisibility(View.GONE);
        }
    }

    public static void applyEditTextStyle(EditText editView, Color2 style) {
        ClientProxy clientProxy = ClientProxy.getInstance();
        AbstractMainActivity activity = clientProxy.host;
        StateListDrawable backgroundDrawable = new StateListDrawable();

        int separator = ViewUtils.getColor(activity, R.color.dialog_listview_separator);
        int border = ViewUtils.getColor(activity, R.color.dialog_edittext_border);

        // Each drawable is mutated before its stroke changes, so the stroke applies to this
        // instance and not to the state shared by other users of the same resource. Unfocused and
        // disabled looks get a 1px separator-colored stroke; focused and pressed looks get a 2px
        // border-colored stroke.
        GradientDrawable line1 = (GradientDrawable) ViewUtils.getDrawable(activity, R.drawable.textfield_zenlaro_default).mutate();
        line1.setStroke(1, separator);

        GradientDrawable line2 = (GradientDrawable) ViewUtils.getDrawable(activity, R.drawable.textfield_zenlaro_selected).mutate();
        line2.setStroke(2, border);

        GradientDrawable line3 = (GradientDrawable) ViewUtils.getDrawable(activity, R.drawable.textfield_zenlaro_disabled).mutate();
        line3.setStroke(1, separator);

        GradientDrawable line4 = (GradientDrawable) ViewUtils.getDrawable(activity, R.drawable.textfield_zenlaro_pressed).mutate();
        line4.setStroke(2, border);

        GradientDrawable line5 = (GradientDrawable) ViewUtils.getDrawable(activity, R.drawable.textfield_zenlaro_disabled_selected).mutate();
        line5.setStroke(2, border);

        // StateListDrawable uses the first entry whose states all match, so order matters. For an
        // enabled, focused field in a focused window, the first two entries fail on window focus,
        // pressed fails, and enabled plus focused yields line2. line5 is reached only when the
        // field is focused but disabled. The empty set catches everything else, such as disabled
        // and unfocused.
        backgroundDrawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, line1);
        backgroundDrawable.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, line3);
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, line4);
        backgroundDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, line2);
        backgroundDrawable.addState(new int[]{android.R.attr.state_enabled}, line1);
        backgroundDrawable.addState(new int[]{android.R.attr.state_focused}, line5);
        backgroundDrawable.addState(new int[]{}, line3);

        ViewUtils.setBackground(editView, backgroundDrawable);
        ViewStyler.applyEditTextDefaults(editView, style);
    }


    public static final Color2 defaultStyle = new Color2((byte) 0, (byte) 1, 0xff000000);


}
