/*
 * Builds a full-width list-selection dialog on the client's host activity: a title row whose icon
 * dismisses it, and a SelectionContentView filled with the given ListItems. Selections are
 * reported through the ListItemListener. The content view keeps the window at most 70% of the
 * screen high. ClientProxy's host must be set before construction, since it supplies both the
 * dialog context and the inflater.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.listener.ListItem;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.commons.listener.TextListView;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;

/**
 * A zenlaro selection dialog
 */
public final class SelectionDialog extends Dialog
{

    private final double widthRatio = 0.7;
    private final View rootView;
    private final TextListView selectionView;
    private final int textColor;

    public SelectionDialog(String title, Color2 titleStyle, Color2 commandStyle,
                           ArrayList<ListItem> items, ListItemListener listener, ValueProvider valueProvider)
    {
        super(ClientProxy.getInstance().host, R.style.DialogThemeNoTitleFullWidth);
        textColor = ViewUtils.getColor(ClientProxy.getInstance().host, R.color.dialog_text);
        LayoutInflater inflater = (LayoutInflater) ClientProxy.getInstance().host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.selection_dialog, null);
        setContentView(rootView);
        setCancelable(true);

        final Bitmap logo = (Bitmap) valueProvider.getBitmap();

        LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.SelectionDialogTitleLayout);
        titleLayout.setBackgroundColor(0xffe0e0e0);

        ImageView logoView = (ImageView) rootView.findViewById(R.id.SelectionDialogLogo);
        logoView.setImageBitmap(logo);
        // The logo view ends up showing the close drawable and acts as the close button through
        // DismissListener.
        logoView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.dialog_close));
        logoView.setOnClickListener(new DismissListener(this));

        TextView titleText = (TextView) rootView.findViewById(R.id.SelectionDialogTitle);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(title);
        // The grey is written into the passed titleStyle object itself before styling, so the
        // caller's Color2 keeps this value afterwards.
        titleStyle.argb = 0xff707070;
        ViewStyler.applyTextViewStyle(titleText, titleStyle, (byte) 0);

        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.SelectionDialogContent);
        // The content view keeps a reference to this dialog so it can resize the window from
        // onSizeChanged.
        selectionView = new SelectionContentView(this, getContext(), commandStyle, listener);
        contentLayout.addView(selectionView);

        selectionView.setListener(listener);
        // Clearing before adding means the list shows exactly the given items.
        selectionView.clear();
        selectionView.addItems(items);
    }

}
