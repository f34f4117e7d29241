/*
 * Builds a cancelable popup menu from an array of AnswerItem entries, stacking each one in the
 * inflated content layout as either a non-clickable SpacerView or a clickable ActionMenuItemView.
 * Clickable rows carry their AnswerItem as the view tag. This lets the single onClick handler
 * recover the choice, dismiss the dialog and hand the item to the ValueCallback2.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.ValueCallback2;
import com.zenlaro.client.android.ui.commons.actionmenu.ActionMenuItemView;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;

/**
 * A zenlaro action menu
 */
public final class ActionMenuDialog extends BaseDialog implements View.OnClickListener
{

    /**
     * Receives the chosen AnswerItem, and is called only after the dialog has been dismissed.
     */
    private final ValueCallback2 listener;

    public ActionMenuDialog(Context context, AnswerItem[] answerItems, ValueCallback2 listener,
                            int drawColor)
    {
        super(context);
        this.listener = listener;

        LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View defaultLayout = inf.inflate(R.layout.movelet_screens_actionmenu_dialog, null);

        defaultLayout.findViewById(R.id.ActionMenuDialogScrollView);
        LinearLayout contentLayout = (LinearLayout) defaultLayout.findViewById(R.id.ActionMenuContentLayout);

        setCanceledOnTouchOutside(true);

        for (int i=0; i<answerItems.length; i++) {
            final AnswerItem answer = answerItems[i];

            // Injected items become SpacerView rows that get no tag and no click listener, so they
            // can never be selected.
            if (answer.injected) {
                SpacerView sv = ComponentBinder.createImageView(getContext(), answer, 0);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                sv.setLayoutParams(rowParams);
                contentLayout.addView(sv);
            } else {
                // Three-entry color array, transparent first and then drawColor twice, passed to
                // the row view as it stands.
                int[] cols = new int[] { android.R.color.transparent, drawColor, drawColor};
                ActionMenuItemView row = new ActionMenuItemView(getContext(), cols, answer, 2);
                row.setMinimumHeight(Density.density0.scale(getContext().getResources().getDisplayMetrics().density));
                // onClick reads this tag back; a row without it would be ignored.
                row.setTag(answer);
                row.setOnClickListener(this);
                contentLayout.addView(row);
            }
        }

        setContentView(defaultLayout);

        setCancelable(true);
    }

    @Override
    public final void onClick(View view) {
        // Views without an AnswerItem tag yield null, and the click is dropped. The menu is
        // dismissed before the listener runs, so the callback always sees it already closed.
        AnswerItem selectedItem = (AnswerItem) view.getTag();
        if (selectedItem != null) {
            view.requestFocusFromTouch();
            dismiss();
            listener.accept(selectedItem);
        }
    }

}
