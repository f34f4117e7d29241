/*
 * Builds one clickable, non-focusable row of an action menu from an AnswerItem: it inflates the
 * item layout, shows the payload as an icon and answerText as a label, and sets a border state
 * background built from the given colors. Parts without content are removed, so the row holds only
 * an icon, only text, or both.
 */
package com.zenlaro.client.android.ui.commons.actionmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class ActionMenuItemView extends LinearLayout {
    private static final String TAG = ActionMenuItemView.class.getSimpleName();

    public ActionMenuItemView(Context context, int[] colors, AnswerItem answerItem, int maxLines) {
        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(true);
        LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.actionmenu_item, null);
        linearLayout.setMinimumHeight(Dimens.sideMenuWidth);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.ActionMenuItemIcon);
        // The payload must be a Bitmap or null; any other type throws ClassCastException here.
        Bitmap bitmap = (Bitmap) answerItem.payload;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            linearLayout.removeView(imageView);
        }
        TextView textView = (TextView) linearLayout.findViewById(R.id.ActionMenuItemText);
        // Zero or a negative maxLines leaves the line count unlimited and the text not ellipsized.
        if (maxLines > 0) {
            textView.setMaxLines(maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        ViewStyler.applyTextDefaults(textView, answerItem.source);
        textView.setText(answerItem.answerText);
        textView.setMinimumHeight(Dimens.sideMenuWidth);
        // The label is styled and filled first, and blank text then removes it, so an item with an
        // icon and no text shows just the icon.
        if (StringUtils2.isBlank(answerItem.answerText)) {
            linearLayout.removeView(textView);
        }
        ViewUtils.setBackground(this, ViewStyleFactory.createBorderStateDrawable((byte) 0, colors, true));

        addView(linearLayout);
    }
}
