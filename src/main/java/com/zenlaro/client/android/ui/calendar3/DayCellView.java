/*
 * Draws one square day cell of the month grid: a column of colour bars near the right edge, one
 * per distinct appointment category, and the day number near the centre. Clicks are passed to the
 * DayClickListener as onDayClicked for days of the displayed month and as onOutsideDayClicked for
 * the rest. Selection changes the background through a state list and the text colour through
 * setSelected.
 */
package com.zenlaro.client.android.ui.calendar3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.appointment.model.Appointment;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.LinkedHashSet;

public final class DayCellView extends ZenlaroCompoundButton implements View.OnClickListener {

	private boolean hideColorBars;
	private final DayClickListener listener;

	private final Paint textPaint;
	private final Paint fillPaint;

	private final boolean inCurrentMonth;

	private final String label;

	private final boolean hasColorBars;

	private int defaultColor;

	private final int selectedColor;

	private final int todayColor;

	/**
	 * Grid position reported to the listener; CalendarMonthView also reads both fields to find
	 * which cell to select.
	 */
	final int row;

	final int column;

	private final int outsideMonthColor;

	private int textHeight;

	private final int size;

	private int textWidth;

	/**
	 * Distinct category values of the day's appointments in first-seen order; each is drawn as one
	 * bar colour.
	 */
	private LinkedHashSet<Integer> colors;

	private float xHeight;

	private float xWidth;

	private float yHeight;

	private float yWidth;


	
	@SuppressWarnings("deprecation")
	public DayCellView(Context context, int w, ColorScheme colorScheme, int day, boolean isInCurrentMonth, int row, int column, boolean isSelected, boolean hasColorBars, DayClickListener listener, boolean isToday, Appointment[] appointments, int layoutMode, boolean hideColorBars) {

		super(context);

		this.hideColorBars = hideColorBars;
		this.listener = listener;
		this.size = w;
		this.label = String.valueOf(day);
		this.todayColor  = colorScheme.getTodayColor();
		this.selectedColor = colorScheme.getSelectedTextColor();

		// Runs before textPaint exists, which is why setSelected checks textPaint for null.
		setSelected(false);
		this.setLayoutParams(new LinearLayout.LayoutParams(w, w));
		this.outsideMonthColor = colorScheme.getGridColor();
		this.defaultColor = colorScheme.getTextColor();

		StateListDrawable stateListDrawable = new StateListDrawable();

		int fillColor = isToday ? colorScheme.getTodayColor() : colorScheme.getGridColor();
		int lineWidth = isToday ? 2 : 1;

		
		// Today gets its own colour and a 2 px line; in mode 0 unselected cells get a visible
		// outline, otherwise a transparent one.
		ShapeDrawable unselected_shape = layoutMode == 0 ? ViewStyler.createRoundedOutline(fillColor, lineWidth) : ViewStyler.createRoundedOutline(Color.TRANSPARENT, lineWidth);
		ShapeDrawable selected_shape =  ViewStyler.createRoundedShapeWithStroke(fillColor, colorScheme.getSelectionStrokeColor(), 2.0f);

		// StateListDrawable uses the first matching entry, so the empty state set has to come last
		// as the fallback.
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, selected_shape);
		stateListDrawable.addState(new int[] {android.R.attr.state_selected}, selected_shape);
		stateListDrawable.addState(new int[]{}, unselected_shape);
		ViewUtils.setBackground(this, stateListDrawable);
		this.setOnClickListener(this);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);

		// Text colour precedence: today's colour wins over the grid colour of outside days, which
		// wins over the normal text colour.
		if(!isInCurrentMonth)
			this.defaultColor = this.outsideMonthColor;

		this.hasColorBars = hasColorBars;
		this.inCurrentMonth = isInCurrentMonth;
		this.row = row;
		this.column = column;

		this.colors = new LinkedHashSet<>();

		for(int i = 0; i < appointments.length; i++) {
			colors.add(appointments[i].getCategory());
		}


		if(isToday) 
			this.defaultColor = this.todayColor;

		textPaint.setColor(this.defaultColor);

		// Cells outside the displayed month never start selected.
		if(isInCurrentMonth)
			setSelected(isSelected);

		// Example with a 120 px cell: bars run from x 94 to 114, begin at y 20 and step by 40, and
		// the text size is 2.2 × 20 = 44.
		this.xWidth = this.size * 4.7f / 6.0f;
		this.xHeight = this.size * 1.0f / 6.0f;
		this.yWidth = this.size * 5.7f / 6.0f;
		this.yHeight = this.size * 2.0f / 6.0f;

		this.textPaint.setTextSize(2.2f * (this.yWidth - this.xWidth));

		Rect bounds = new Rect();
		textPaint.getTextBounds(this.label, 0, this.label.length(), bounds);
		this.textWidth = bounds.width();
		this.textHeight = bounds.height();
	}


	public final void onDraw(Canvas canvas) {
		if (this.hasColorBars && !this.hideColorBars) {
			float beginHeight = 0;
			int i = 0;

			// Each bar is xHeight tall with half that as a gap; with 120 px the bars span 20–40,
			// 50–70 and 80–100, and a fourth would end at 130, so the loop stops there.
			for(Integer color : this.colors)
			{
				float offset = (this.xHeight / 2.0f) * i;

				if( this.getHeight() <= (this.yHeight * (i + 1)) - offset)
					break;

				this.fillPaint.setColor(color);
				canvas.drawRect(xWidth, xHeight + beginHeight - offset, yWidth, (this.yHeight * (i + 1)) - offset, this.fillPaint);
				beginHeight = this.yHeight * (i + 1);
				i++;
			}
		}
		
		// Centres the text box on the cell, shifted 10 px left; the baseline sits half the
		// measured text height below the centre.
		float xTranslate = this.size / 2.0f - this.textWidth / 2.0f - 10;
		float yTranslate = this.size / 2.0f + this.textHeight / 2.0f;
		
		canvas.drawText(this.label, xTranslate, yTranslate - 0.5f, this.textPaint);
	}


	

	@Override
	public final void onClick(View v) {
		if (v == null)
			return;

		// only a day of current month is considered as selectable
		if (this.inCurrentMonth) {
			this.listener.onDayClicked(this.row, this.column);
		} else {
			this.listener.onOutsideDayClicked(this.row, this.column);
		}
	}

	@Override
	public final void setSelected(boolean isSelected) {
		super.setSelected(isSelected);

		// Selected cells use the selected text colour, others revert to the colour chosen in the
		// constructor.
		if(textPaint != null) {
			if(isSelected)
				textPaint.setColor(this.selectedColor);
			else
				textPaint.setColor(this.defaultColor);
		}
	}

}
