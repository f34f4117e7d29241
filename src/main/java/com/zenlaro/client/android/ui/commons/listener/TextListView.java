/*
 * Shows a list of tappable text rows on top of ListViewBase. bindItem inflates one row per
 * ListItem, styles and fills its text, stores the item's id and tag on the row, and appends it
 * with addItemView. Clicks, and focus gained in touch mode, play a click sound and pass the row's
 * id and tag to itemListener.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.content.Context;
import android.os.Build;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * This view displays a Text component with background handling.
 *
 */
public class TextListView extends ListViewBase {

	public TextListView(Context context, Color2 backgroundColor, ListItemListener listener) {
		super(context, -657931, backgroundColor, -2829100, -2829100, listener);
		setContentDescription("TextListViewContainer");
	}

	/**
	 * updated the ListItemListener
	 *
	 * @param listener	 the new ListItemListener object
	 */
	public void setListener(ListItemListener listener) {
		// Rows that are already bound read this field at event time, so they report to the new
		// listener.
		itemListener = listener;
	}

	@Override
	public final void bindItem(final ListItem item) {
		final LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.listview_text_item, null);

		TextView itemTextView = (TextView) itemView.findViewById(R.id.ListViewItemText);
		if (itemTextView != null) {
			ViewStyler.applyTextViewStyle(itemTextView, item.iconStyle, item.type);
			itemTextView.setText(item.name);
		}

		itemView.setId(item.id);
		itemView.setTag(item.tag);
		itemView.setOnClickListener(this);

		// Focus handling is only set up on API 16 and above; on older versions rows react only to
		// clicks.
		if (Build.VERSION.SDK_INT >= 16) {
			itemView.setFocusable(true);
			itemView.setFocusableInTouchMode(true);

			// initially selected?
			if ( item.selected ) {
				itemView.setSelected(true);
				// This runs before the focus listener is attached, so restoring the initial
				// selection does not fire onAction.
				itemView.requestFocus();
			}

			itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View focusedView, boolean hasFocus) {
					if( hasFocus ) {
						// A row that is focusable in touch mode takes focus on its first tap
						// instead of clicking, so that tap is treated as the action. Under key
						// navigation, focus only highlights the row.
						if (focusedView.isInTouchMode()) {
							playSoundEffect(SoundEffectConstants.CLICK);
							itemListener.onAction(focusedView.getId(), focusedView.getTag());
						} else {
							itemView.setSelected(true);
						}
					} else {
						itemView.setSelected(false);
					}
				}
			});

		}
		addItemView(itemView);
	}

	@Override
	public final void onItemClick(View clickedView) {
		// Uses the same sound and callback as a tap that gains focus in touch mode.
		playSoundEffect(SoundEffectConstants.CLICK);
		itemListener.onAction(clickedView.getId(), clickedView.getTag());
	}

}
