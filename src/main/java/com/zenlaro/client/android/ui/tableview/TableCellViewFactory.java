/*
 * Creates or refreshes the view for a single table cell, choosing the widget from the column's
 * MoveletState type. Type 12 gives a LinearLayout holding an ImageView, type 19 gives a
 * TextItemLabel built from a LabelSpec, and any other type gives a text widget showing
 * DateLabelUtil's formatted value. createCellView always builds new views. updateCellView reuses
 * the passed view when its stored type byte fits the needed widget and builds a new one otherwise.
 * Both methods finish by applying cell tags through TableUtil and adding horizontal padding to
 * text views.
 */
package com.zenlaro.client.android.ui.tableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Grid;
import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.MoveletState;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.table.TableUtil;
import com.zenlaro.client.android.ui.table.widget.TableTextButton;
import com.zenlaro.client.android.ui.textitem.widget.TextItemLabel;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.DateLabelUtil;

/**
 * Factory class to create and update cell views for table views.
 */
public final class TableCellViewFactory {

	/**
	 * Returns a new cell view for one row and column; data supplies the row's values, keyed by the
	 * column state's name, and moveletWithState supplies the type, alignment, multiline flag and
	 * format.
	 */
	public static View createCellView(final Context context, final Grid grid, final ContentStore data, final PreparedMoveletWithState moveletWithState) {
		View cellView = null;
		final MoveletState ms = moveletWithState.state;
		final Color2 color2 = grid.getShadowColor();
		final byte alignment = ms.getGravity();
		final boolean multiline = ms.isMultiline();
		final byte type = ms.getType();
		grid.getColorScheme();
		switch (type) {
			case 12: {
				// create a custom linear layout holding the different images
				Bitmap bitmap = null;
				// A missing value or a non-Bitmap object is swallowed here, leaving bitmap null so
				// the cell shows an empty ImageView.
				try {
					final Object obj = data.getObject(ms.getName());
					bitmap = (Bitmap) obj;
				} catch (Exception e) {
					// do nothing
				}
				final LinearLayout llv = new LinearLayout(context);
				cellView = llv;
				final ImageView imageView = new ImageView(context);
				llv.addView(imageView);
				// The image wrapper does not take focus itself.
				llv.setFocusable(false);

				// set bitmap to view
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}

				// set alignment property
				switch (alignment) {
					case 0:
						llv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
					case 1:
						llv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						break;
					case 2:
						llv.setGravity(Gravity.CENTER);
						break;
					default:
						llv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
				}
				break;
			}
			case 19: {
				final LabelSpec labelSpec = data.getTypedValue(ms.getName());
				final TextItemLabel label = new TextItemLabel(context);
				cellView = label;

				label.setup(context, color2, alignment, labelSpec);

				label.setMinimumHeight(TextMetrics.textHeightMedium);

				// Single-line labels scroll horizontally within one line and end with an ellipsis
				// instead of wrapping.
				if (!multiline) {
					label.getTextItemTextView().setHorizontallyScrolling(true);
					label.getTextItemTextView().setLines(1);
					label.getTextItemTextView().setEllipsize(TextUtils.TruncateAt.END);
				}
				break;
			}
			default: {
				// select text
				final String cellTextValue = DateLabelUtil.getDateLabelValue(data, ms, type, null, ms.getFormat());
				final TableTextButton btn = new TableTextButton(context);
				cellView = btn;
				ViewStyler.applyTextViewStyle(btn, color2, alignment);
				btn.setText(cellTextValue);
				btn.setMinimumHeight(TextMetrics.textHeightMedium);

				if (!multiline) {
					btn.setEllipsize(TextUtils.TruncateAt.END);
					btn.setLines(1);
				}

				// set horizontal padding
				int padding = (int) DisplayUtils.dpToPx(5);
				btn.setPadding(padding, btn.getPaddingTop(), padding, btn.getPaddingBottom());
				break;
			}
		}

		// apply necessary tags depending on the type of the cell
		TableUtil.applyCellTags(cellView, false, false, true, type);

		if (cellView instanceof TextView) {
			// set horizontal padding
			final TextView tv = (TextView) cellView;
			int padding = (int) DisplayUtils.dpToPx(5);
			tv.setPadding(padding, tv.getPaddingTop(), padding, tv.getPaddingBottom());
		}

		return cellView;
	}

	/**
	 * Returns a cell view for the given column, reusing view where possible. The Byte under
	 * R.id.tag_constraint is unboxed before anything else, so view must be non-null and carry that
	 * tag. The result may be a different object from the one passed in, so callers must use the
	 * returned view.
	 */
	public static View updateCellView(final View view, final Context context, final Grid grid, final ContentStore data, final PreparedMoveletWithState moveletWithState) {
		View cellView = null;
		final byte viewType = (Byte) view.getTag(R.id.tag_constraint);
		final MoveletState ms = moveletWithState.state;
		final Color2 color2 = grid.getShadowColor();
		final byte alignment = ms.getGravity();
		data.getString(ms.getName());
		final byte type = ms.getType();
		final boolean multiline = ms.isMultiline();
		grid.getColorScheme();

		switch (type) {
			case 12: {
				// reuse the previous view if it holds an image
				final LinearLayout llv;
				final ImageView iv;
				// Reuse requires the previous view to have been an image cell, whose first child
				// is the ImageView added when it was built.
				if (view != null && viewType == 12) {
					llv = (LinearLayout) view;
					iv = (ImageView) llv.getChildAt(0);
				} else {
					// create a custom linear layout holding the different images
					llv = new LinearLayout(context);
					iv = new ImageView(context);
					llv.addView(iv);
				}

				// get bitmap
				Bitmap bitmap = null;
				try {
					final Object obj = data.getObject(ms.getName());
					bitmap = (Bitmap) obj;
				} catch (Exception e) {
					// do nothing
				}

				// Unlike createCellView, a null bitmap is set here too, which clears any image
				// left over from the recycled cell.
				iv.setImageBitmap(bitmap);
				llv.setFocusable(false);

				// set alignment property
				switch (alignment) {
					case 0:
						llv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
					case 1:
						llv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						break;
					case 2:
						llv.setGravity(Gravity.CENTER);
						break;
					default:
						llv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
				}
				cellView = llv;
				break;
			}
			case 19: {
				final TextItemLabel label;
				// A recycled label keeps the minimum height it was given when it was first
				// created, so only new labels set it.
				if (view != null && viewType == 19) {
					// view recycling
					label = (TextItemLabel) view;
				} else {
					// create new
					label = new TextItemLabel(context);
					label.setMinimumHeight(TextMetrics.textHeightMedium);
				}

				// get content
				final LabelSpec labelSpec = data.getTypedValue(ms.getName());

				// set values
				label.setup(context, color2, alignment, labelSpec);

				if (!multiline) {
					label.getTextItemTextView().setHorizontallyScrolling(true);
					label.getTextItemTextView().setLines(1);
					label.getTextItemTextView().setEllipsize(TextUtils.TruncateAt.END);
				}

				cellView = label;
				break;
			}
			default: {
				final ValueTextView tv;
				// Only these stored type bytes, the same set that TableView.fillCellValues formats
				// through DateLabelUtil, are treated as holding a ValueTextView; any other view is
				// replaced with a new one.
				if (view != null && (viewType == 8 || viewType == 15 || viewType == 16
						|| viewType == 36 || viewType == 25 || viewType == 26
						|| viewType == 27)) {
					tv = (ValueTextView) view;
				} else {
					tv = new ValueTextView(context);
					tv.setMinimumHeight(TextMetrics.textHeightMedium);
				}

				ViewStyler.applyTextViewStyle(tv, color2, alignment);
				final String cellTextValue = DateLabelUtil.getDateLabelValue(data, ms, type, null, ms.getFormat());
				tv.setText(cellTextValue);
				if (!multiline) {
					tv.setLines(1);
					tv.setEllipsize(TextUtils.TruncateAt.END);
				}

				int padding = (int) DisplayUtils.dpToPx(5);
				tv.setPadding(padding, tv.getPaddingTop(), padding, tv.getPaddingBottom());

				cellView = tv;
				break;
			}
		}

		// apply necessary tags depending on the type of the cell
		TableUtil.applyCellTags(cellView, false, false, true, type);

		// EditText is left out of this padding pass; for the views built above, this repeats the
		// padding already set in the default case.
		if (cellView instanceof TextView && !(cellView instanceof EditText)) {
			// set horizontal padding
			final TextView tv = (TextView) cellView;
			int padding = (int) DisplayUtils.dpToPx(5);
			tv.setPadding(padding, tv.getPaddingTop(), padding, tv.getPaddingBottom());
		}

		return cellView;
	}
}
