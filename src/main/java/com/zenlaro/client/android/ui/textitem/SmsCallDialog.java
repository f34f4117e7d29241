/*
 * Shows a cancelable dialog with two menu entries, send SMS and place a call. Each entry is an
 * ActionMenuItemView built from an AnswerItem that holds an icon, the URI text, the color and an
 * action code (0 for SMS, 1 for call). The same AnswerItem is stored as the view's tag, so onClick
 * reads it back. onClick then dismisses the dialog and routes to SmsCallListener by comparing the
 * item's weight with those codes.
 */
package com.zenlaro.client.android.ui.textitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.actionmenu.ActionMenuItemView;
import com.zenlaro.client.android.ui.commons.dialog.BaseDialog;

public final class SmsCallDialog extends BaseDialog implements View.OnClickListener {
	private final SmsCallListener listener;
	private final Uri smsUri;
	private final Uri callUri;
    /**
     * onClick compares action.weight with 1 and 0, so these codes and the value AnswerItem exposes
     * as weight must stay in step.
     */
    private final int callAction = 1;
    private final int smsAction = 0;

	public SmsCallDialog(Context context, Uri smsUri, Uri callUri, Color2 color,
                         SmsCallListener listener) {
		super(context);
		this.smsUri = smsUri;
		this.callUri = callUri;
		this.listener = listener;
        // "layout_inflater" is the string value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.sms_call_dialog, null);

		this.setContentView(view);
		// Back press or a touch outside closes the dialog without any listener call.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.DropDownDialogContent);
        Bitmap smsIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_sms);
        Bitmap phoneIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.listview_phonecall);
        // Transparent, then gray twice
        int[] menuStateDrawable = new int[]{0, -7829368, -7829368};

        // smsUri and callUri must be non-null, since toString is called on each while building the
        // items.
        AnswerItem action = new AnswerItem(0, (short) smsAction, null, false, (short) 0, 0, (byte) 0, smsIcon, this.smsUri.toString(), color);
        ActionMenuItemView smsItem = new ActionMenuItemView(this.getContext(), menuStateDrawable, action, -1);
		smsItem.setTag(action);
		smsItem.setOnClickListener(this);

        action = new AnswerItem(0, (short) callAction, null, false, (short) 0, 0, (byte) 0, phoneIcon, this.callUri.toString(), color);
		ActionMenuItemView callItem = new ActionMenuItemView(this.getContext(), menuStateDrawable, action, -1);
		callItem.setTag(action);
		callItem.setOnClickListener(this);

		layout.addView(smsItem);
		layout.addView(callItem);
	}

	@Override
	public final void onClick(View v) {
		// Views without an AnswerItem tag are ignored; the dialog is dismissed before the listener
		// runs, and a weight other than 0 or 1 only dismisses it.
		if (v != null) {
            AnswerItem action = (AnswerItem) v.getTag();
			if (action != null) {
				v.requestFocus();
				this.dismiss();
				if (action.weight == 0) {
					this.listener.onSmsSelected(this.smsUri);
				} else if (action.weight == 1) {
                    this.listener.onCallSelected(this.callUri);
                }
			}
		}
	}
}
