package com.zenlaro.client.android.ui.table.widget.input;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.listener.IconTextListView;
import com.zenlaro.client.android.ui.commons.listener.ListItem;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;

import java.util.ArrayList;

/**
 * Options dialogue for drop down answer selection.
 * 
 */
public final class DropDownDialog extends Dialog {

    private final IconTextListView optionList;
    private final int textColor;

    /**
     * @param context
     *            Context of selection dialogue
     * @param title
     *            Title of question
     * @param titleStyle
     *            Style of the question
     * @param titleGravity
     *            Gravity of the question view
     * @param items
     *            Selection items to show in dialog
     * @param listener
     *            Listener interface that receives the {@link ListItem}.
     */
    public DropDownDialog(Context context, String title,
            Color2 titleStyle, byte titleGravity, ArrayList<ListItem> items,
            ListItemListener listener, ColorScheme sizeProvider, ValueProvider iconProvider) {

        // The title bar comes from the layout, so the theme without a title is used.
        super(context, R.style.DialogThemeNoTitle);

        textColor = ViewUtils.getColor(context, R.color.dialog_text);

        /* Set layout */
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout parameters on the XML root are not applied.
        View contentView = inflater.inflate(R.layout.dropdown_dialog, null);
        setContentView(contentView);

        /* Dialog view configuration */
        setCancelable(true);

        /* Dialog logo */
        ((ImageView) contentView.findViewById(R.id.OptionDialogLogo)).setImageBitmap((Bitmap) iconProvider.getDropDownIcon());

        /* Title */
        TextView textView = (TextView) contentView.findViewById(R.id.OptionDialogTitle);
        textView.setText(title);

        /* Title styling */
        ViewStyler.applyTextStyleFull(textView, titleStyle, titleGravity, textColor);

        LinearLayout content = (LinearLayout) contentView.findViewById(R.id.DropDownDialogContent);
        
        // The list's pressed row color and separator color come from sizeProvider.
        int width = sizeProvider.getHighlightColor();
        int height = sizeProvider.getBackgroundColor();
        
        // The list reuses titleStyle, so title and options share one style. Selections go straight
        // to listener.
        optionList = new IconTextListView(getContext(), titleStyle, width, height, listener);
        
        content.addView(optionList);
        
        // optionList must be assigned before this call, since setItems uses it.
        setItems(items);
    }
    
    /**
     * Replaces the list contents. Clearing first means repeated calls never accumulate items.
     */
    public void setItems(ArrayList<ListItem> items) {
    	optionList.clear();
        optionList.addItems(items);
    }
}
