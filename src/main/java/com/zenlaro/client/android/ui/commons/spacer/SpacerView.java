package com.zenlaro.client.android.ui.commons.spacer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;

/**
 * A titled separator row: an inflated layout with a title between a top and a bottom line. The
 * constructor fixes placement; bind() can re-apply the content and lines later.
 */
public class SpacerView extends LinearLayout {
	private static final String TAG = SpacerView.class.getSimpleName();
	
	private final LinearLayout spacerLayout;
	private final LinearLayout titleLayout;
	private final View lineTop;
	private final View lineBottom;
	private final TextView titleText;

	public SpacerView(Context context, byte note, String val, Bitmap method, Color2 info, byte align, byte codes, int data) {
		super(context);
		
		setFocusable(false);
		setFocusableInTouchMode(false);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		spacerLayout = (LinearLayout) inflater.inflate(R.layout.spacer, null);

		titleLayout = (LinearLayout) spacerLayout.findViewById(R.id.SpacerTitleLayout);
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		lineTop = spacerLayout.findViewById(R.id.SpacerLineTop);
		lineBottom = spacerLayout.findViewById(R.id.SpacerLineBottom);

		LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// note picks the title placement: 1 centred, 2 follows align, 4 right, anything else left.
		// Only note 2 can keep the top line; the rest hide it here.
		switch (note) {
		case 1:
			lineTop.setVisibility(GONE);
			mainLayoutParams.gravity = Gravity.CENTER;
			titleLayout.setGravity(Gravity.CENTER);
			break;
		case 2:
			if (codes == 1) {
				lineTop.setVisibility(GONE);
			} else {
				lineTop.setBackgroundColor(data);
			}

			switch (align) {
			case 1:
				mainLayoutParams.gravity = Gravity.RIGHT;
				titleLayout.setGravity(Gravity.RIGHT);
				break;

			case 2:
				mainLayoutParams.gravity = Gravity.CENTER;
				titleLayout.setGravity(Gravity.CENTER);
				break;
			default:
				mainLayoutParams.gravity = Gravity.LEFT;
				titleLayout.setGravity(Gravity.LEFT);
				break;
			}

			break;

		case 4:
			lineTop.setVisibility(GONE);
			mainLayoutParams.gravity = Gravity.RIGHT;
			titleLayout.setGravity(Gravity.RIGHT);
			break;
			
		default:
			lineTop.setVisibility(GONE);
			mainLayoutParams.gravity = Gravity.LEFT;
			titleLayout.setGravity(Gravity.LEFT);
			break;
		}
		
		titleLayout.setLayoutParams(mainLayoutParams);

		titleText = (TextView) spacerLayout.findViewById(R.id.SpacerTitleText);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);

		// codes arrives as hideLines and note as groupOption. This runs after the switch and can
		// undo it: groupOption 2 makes the top line visible again.
		applyContent(val, method, info, codes, note, data);
		
		addView(spacerLayout);
	}

	/**
	 * Re-applies title, icon, style and lines from the accessor row. Gravity stays as the
	 * constructor set it.
	 */
	public final void bind(ByteAccessor accessor, int index) {
		String title = accessor.getRecordText(index);
		Bitmap icon = (Bitmap) accessor.getObject(index);
		Color2 textStyle = accessor.getRecordColor(index);

		byte hideLines = accessor.readByteAt(index);
		byte groupOption = accessor.getNamedByte(index);
		int lineColor = accessor.readIntAt(index);

		applyContent(title, icon, textStyle, hideLines, groupOption, lineColor);
	}

	/**
	 * hideLines == 1 hides both lines and fills the whole row with lineColor as a solid band. Any
	 * other value keeps a transparent row, and groupOption picks the lines. groupOption values
	 * outside 1..4 leave line visibility as it was.
	 */
	private void applyContent(String title, Bitmap icon, Color2 textStyle, byte hideLines, byte groupOption, int lineColor) {
		// Both lines get the colour first, so a line made visible below already carries lineColor.
		lineTop.setBackgroundColor(lineColor);
		lineBottom.setBackgroundColor(lineColor);
		
		if (hideLines == 1) {
			lineTop.setVisibility(GONE);
			lineBottom.setVisibility(GONE);

			spacerLayout.setBackgroundColor(lineColor);
			
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			spacerLayout.setLayoutParams(params);
			setLayoutParams(params);
		} else {
			spacerLayout.setBackgroundColor(Color.TRANSPARENT);
			
			switch (groupOption) {
			case 1:
			case 3:
			case 4:
				lineTop.setVisibility(GONE);
				lineBottom.setVisibility(VISIBLE);
				break;

			case 2:
				lineTop.setVisibility(VISIBLE);
				lineBottom.setVisibility(VISIBLE);
				break;
			}
		}

		titleText.setText(title);
		titleText.setVisibility(VISIBLE);
		// textStyle must be non-null; styleMode is read from it directly.
		ViewStyler.applyTextStyle(titleText, textStyle, textStyle.styleMode);

		if (icon != null) {
			icon = BitmapCodec.scaleBitmap(icon, 0.75f);
			titleText.setCompoundDrawablesWithIntrinsicBounds(ViewStyler.createBitmapDrawable(icon), null, null, null);
		} else {
			// Clears any drawable left from an earlier bind.
			titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			// Without an icon, a blank title hides the text view so it takes no space. With an
			// icon it stays visible even when the title is blank.
			if (StringUtils2.isBlank(title)) {
				titleText.setVisibility(GONE);
			}
		}
	}
}
