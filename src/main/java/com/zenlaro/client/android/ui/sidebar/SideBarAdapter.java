/*
 * Inflates and binds sidebar rows, one per Long key, each backed by the SideBarItem stored under
 * that key in viewHolders. Both row builders end in bindView, which sets the tag, state
 * background, icon, label and selected flag. Clicks and long clicks read the key back from the
 * view tag, and a click also reports the item's category path to the SideBarListener.
 */
package com.zenlaro.client.android.ui.sidebar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import c.a.a.a_2;
import c.a.a.i;
import c.a.a.j;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.bridelin.zenlaro.client.model2.Color2;

import java.util.Hashtable;

public class SideBarAdapter extends a_2<Long> implements View.OnClickListener, View.OnLongClickListener {

	private final String TAG = SideBarAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	private final Hashtable<Long, SideBarItem> viewHolders;
	private final SideBarListener actionListener;
	/**
	 * Gap to the right of each icon: 6 dp converted to pixels once here.
	 */
	private final int iconMargin;
	private boolean showCounts;
	/**
	 * Public and read on every bind, so a change shows only on rows bound afterwards.
	 */
	public int highlightColor;
	public Color2 textStyle;

	public SideBarAdapter(Activity context, Hashtable<Long, SideBarItem> viewHolders, j<Long> dataProvider, SideBarListener actionListener, int highlightColor, Color2 textStyle, boolean showCounts) {
		super(context, dataProvider);
		inflater = LayoutInflater.from(context);
		this.viewHolders = viewHolders;
		this.actionListener = actionListener;
		iconMargin = (int) DisplayUtils.dpToPx(6.0F);
		this.showCounts = showCounts;
		this.highlightColor = highlightColor;
		this.textStyle = textStyle;
	}

	@Override
	public final View a(i<Long> element) {
		LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.sidebar_icon_text_item, null);
		Long key = element.a;
		SideBarItem viewHolder = viewHolders.get(key);
		ImageView icon;
		TextView label;
		itemView.setTag(element.a);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
		icon = (ImageView) itemView.findViewById(R.id.SideBarItemIcon);
		LayoutParams imagePars = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imagePars.setMargins(0, 0, iconMargin, 0);
		icon.setLayoutParams(imagePars);
		label = (TextView) itemView.findViewById(R.id.SideBarItemText);
		label.setMaxLines(2);
		label.setEllipsize(TruncateAt.END);
		bindView(key, itemView, icon, label, viewHolder);
		return itemView;
	}

	private void bindView(Long key, LinearLayout itemView, ImageView icon, TextView label, SideBarItem viewHolder) {
		itemView.setTag(key);
		final int focusedColor = this.highlightColor;
		GradientDrawable shapePressed = new GradientDrawable();
		shapePressed.setColor(Color.TRANSPARENT);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(focusedColor);

		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first matching state, so a pressed row shows transparent
		// even while selected, and only an unpressed selected row shows highlightColor; the empty
		// set catches all other states.
		states.addState(new int[] {android.R.attr.state_pressed}, shapePressed);
		states.addState(new int[] {android.R.attr.state_selected}, shape);
		states.addState(new int[] {}, shapePressed);
		ViewUtils.setBackground(itemView, states);

		Bitmap bitmap = (Bitmap) viewHolder.item.resolveValue();
		// A null bitmap leaves the ImageView as it was, so a rebound row keeps its earlier icon.
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		}
		label.setText(viewHolder.getLabel(showCounts));
		ViewStyler.applyTextDefaults(label, this.textStyle);
		itemView.setSelected(viewHolder.selected);
	}

	@Override
	public final void a(View itemView, i<Long> element) {
		Long key = element.a;
		SideBarItem viewHolder = viewHolders.get(key);
		ImageView icon;
		TextView label;
		LinearLayout elementView = (LinearLayout) itemView;
		icon = (ImageView) elementView.findViewById(R.id.SideBarItemIcon);
		label = (TextView) elementView.findViewById(R.id.SideBarItemText);
		bindView(key, elementView, icon, label, viewHolder);
	}

	@Override
	public final void a(View itemView, Object destKey) {
		i<Long> element = c.a((Long) destKey);
		// The superclass handles the click only when element.c is set and element.d is not; the
		// listener is told in every case.
		if (element.c && !element.d) {
			super.a(itemView, destKey);
		}
		SideBarItem viewHolder = viewHolders.get(destKey);
		actionListener.onItemSelected(viewHolder.item.getPath());
	}

	@Override
	public long getItemId(int aItemPosition) {
		Long elementId = a(aItemPosition);
		// A null key gives id 0.
		return elementId == null ? 0 : elementId;
	}

	@Override
	public boolean onLongClick(final View v) {
		// Long clicks go to the superclass's b with the row's key.
		return b(v.getTag());
	}

	@Override
	public void onClick(final View v) {
		a(v, v.getTag());
	}
}
