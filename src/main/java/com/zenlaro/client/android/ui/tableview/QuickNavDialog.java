/*
 * Shows a cancelable dialog that lists one ActionMenuItemView per ListItem under a title bar with
 * the search text and a logo, and reports a tap by passing the tapped item's tag to the
 * QuickNavCallback. The layout's option text is removed in every case, and its title block is kept
 * only when selected is true and the search text is not blank.
 */
package com.zenlaro.client.android.ui.tableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ValueField;
import com.zenlaro.client.android.ui.commons.actionmenu.ActionMenuItemView;
import com.zenlaro.client.android.ui.commons.dialog.BaseDialog;
import com.zenlaro.client.android.ui.commons.listener.ListItem;

import java.util.ArrayList;

/**
 * MENU of options
 */

public final class QuickNavDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Called from onClick with the tapped item's tag; on a tap the dialog does nothing else
     * itself.
     */
    private final QuickNavCallback callback;

    public QuickNavDialog(Context context, String searchText, ColorScheme colorScheme, ArrayList<ListItem> getConstraints, QuickNavCallback callback, Bitmap bitmap, Color2 headerFontColor, Color2 fontColor, boolean selected) {
        super(context);

        this.callback = callback;

        // Init view
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setContentView at the end attaches it.
        View dialogView = inflater.inflate(R.layout.quicknav_dialog, null);


        // Apply title bar
        applyTitleBar(dialogView, R.drawable.i15, searchText, headerFontColor, true);

        // Remove option view
        TextView optionText = (TextView) dialogView.findViewById(R.id.OptionDialogText);
        ViewGroup parent = (ViewGroup) optionText.getParent();
        parent.removeView(optionText);

        // Apply field logo
        ImageView logoView = (ImageView) dialogView.findViewById(R.id.OptionDialogLogo);

        if (bitmap == null) {
            // A null bitmap falls back to drawable i77.
            logoView.setImageResource(R.drawable.i77);
        } else {
            logoView.setImageBitmap(bitmap);
        }

        // Apply option items
        LinearLayout menuItemList = (LinearLayout) dialogView.findViewById(R.id.QuickNavMenuContentLayout);

        colorScheme.getBackground().average();
        int baseColor = colorScheme.getBaseColor();
        // Every item shares this one array; entry 0 is zero and the other two are the scheme's
        // base color.
        int[] itemColors = new int[]{0, baseColor, baseColor};

        for (ListItem param : getConstraints) {

            ActionMenuItemView menuItem = new ActionMenuItemView(getContext(), itemColors, new ValueField(param.icon, param.name, fontColor), -1);
            // Add right margin
            menuItem.setPadding(menuItem.getPaddingLeft(), menuItem.getPaddingTop(), Dimens.spacingMedium, menuItem.getPaddingBottom());
            // onClick later hands this tag to the callback, so items with equal tags cannot be
            // told apart there.
            menuItem.setTag(param.tag);
            menuItem.setOnClickListener(this);
            menuItemList.addView(menuItem);

        }
        // Apply option dialog title
        if (!selected || StringUtils2.isBlank(searchText)) {

            // Example: with selected false this block is removed whatever the search text is.
            LinearLayout optionTitleLayout = (LinearLayout) dialogView.findViewById(R.id.OptionDialogTitleMainLayout);
            parent = (ViewGroup) optionTitleLayout.getParent();
            parent.removeView(optionTitleLayout);

        }


        setContentView(dialogView);

        setCancelable(true);
    }

    @Override
    public final void onClick(View view) {
        callback.onItemSelected(view.getTag());
    }


}//end class QuickNavDialog
