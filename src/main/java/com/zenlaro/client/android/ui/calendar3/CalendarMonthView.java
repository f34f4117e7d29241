/*
 * Renders a scrollable month grid with a month picker above it and, below it, the appointment list
 * for the selected day, and moves the selection by tap, arrow key or picker. buildMonthView clears
 * the content and rebuilds it for the month of a given date. It uses the shared MonthDisplayHelper
 * for the 6×7 cell positions and the model's cache for appointments. The selection is kept in
 * selectedRow and selectedColumn. Each accepted change builds a new appointment list, so onKey
 * treats a replaced appointmentsView as the sign that a move was not refused by isDateDisabled.
 */
package com.zenlaro.client.android.ui.calendar3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jzxiang.pickerview.c.a_2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.calendar.CalendarActionListener;
import com.zenlaro.client.android.ui.calendar.CalendarFactory;
import com.zenlaro.client.android.ui.calendar.CalendarViewBase;
import com.zenlaro.client.android.ui.calendar.DatePickerView;
import com.zenlaro.client.android.ui.calendar.DateSelectionListener;
import com.zenlaro.client.android.ui.calendar.IntPickListener;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.bridelin.zenlaro.client.appointment.model.Appointment;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.movelet.screen.model.CalendarModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarMonthView extends CalendarViewBase implements View.OnKeyListener, DayClickListener, IntPickListener, DateSelectionListener {
	
	private final String logTag = CalendarMonthView.class.getSimpleName();

	/**
	 * Upper limit, in dp, on the grid width used to size cells; wider screens keep the grid at
	 * this width instead of stretching it.
	 */
	private final int maxCellWidth = 420;

	private final SimpleDateFormat monthFormat2 = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
	/**
	 * Parses the model's start and end dates with a fixed yyyy-MM-dd pattern.
	 */
	private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private int cellWidth;

	private LinearLayout contentLayout;

	/**
	 * Every DayCellView of the current grid, including cells of rows that are not added to the
	 * layout; cleared on each rebuild and scanned by onDayClicked to move the selected state.
	 */
	private final ArrayList<DayCellView> cells = new ArrayList<DayCellView>();
	private final int rowCount = 6;
	private final int columnCount = 7;
	/**
	 * Set by navigation before a month switch; buildMonthView lets one cell start selected when
	 * true and two when false.
	 */
	private boolean movingForward = true;
	private Appointment[] appointments;
	/**
	 * Grid position of the selected day in monthHelper coordinates; onKey may push it outside 0..5
	 * or 0..6 before it switches month or restores the old position.
	 */
	private int selectedRow;
	private int selectedColumn;
	private int lastRowIndex = 5;
	private LinearLayout monthLayout = null;
	private DateFormat titleFormat;
	private Locale locale3;
	/**
	 * Inclusive date bounds from the model; each stays null when the model gives none or it cannot
	 * be parsed.
	 */
	private Date minDate2 = null;
	private Date maxDate2 = null;

	/**
	 * List currently shown below the grid; initWeekdays replaces it on every selection or rebuild,
	 * so whether it was replaced shows whether a move went through.
	 */
	private AppointmentListView appointmentsView;
	
	private CalendarModel model;
	private Color2 highlightColor;

	private final IntPair dimensions;
	private int dividerHeight;

    private final int cellPadding;

	private ScrollView scrollView;
	/**
	 * Mode 0 draws outlined cells inside a rounded frame, mode 1 draws padded rows with dividers;
	 * buildMonthView reloads it from the model.
	 */
	private byte layoutMode;



	/**
	 * Combines the helper's year and month with the day of the selected cell; the fields other
	 * than year, month and day keep whatever the calendar from CalendarFactory holds.
	 */
	@Override
	public Date getCurrentlySelectedDate() {
		Calendar cal = CalendarFactory.createCalendar();
		cal.set(Calendar.YEAR, monthHelper.getYear());
		cal.set(Calendar.MONTH, monthHelper.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, monthHelper.getDayAt(selectedRow, selectedColumn));
		return cal.getTime();
	}

	/**
	 * Same date as getCurrentlySelectedDate, passed through truncateToDay.
	 */
	public Date getCurrentlySelectedMonth() {
		Calendar cal = CalendarFactory.createCalendar();

		cal.set(Calendar.YEAR, monthHelper.getYear());
		cal.set(Calendar.MONTH, monthHelper.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, monthHelper.getDayAt(selectedRow, selectedColumn));
		return truncateToDay(cal.getTime());
	}
	
	public int getCurrentMonth() {
		return monthHelper.getMonth();
	}
	
	public int getCurrentYear() {
		return monthHelper.getYear();
	}

	/**
	 * Builds the fixed frame first (picker and its listener, a scroll view around contentLayout,
	 * cellPadding and the date bounds); buildMonthView has to run last because it fills
	 * contentLayout and reads cellPadding and both bounds.
	 */
	public CalendarMonthView(Context context, CalendarModel model, IntPair dimensions, int rowHeight, DisplayMetrics metrics, Date startDate, CalendarActionListener callback, byte layoutMode, final boolean nightDesign) {
		super(context, model.getColorScheme(), rowHeight, metrics, callback, model.getDefaultSize(), nightDesign, layoutMode);
		this.dimensions = dimensions;
		this.model = model;
		this.accentColor = this.model.getAccentColor();
		this.highlightColor = this.model.getAccentColor();
		this.dividerHeight = 2;


		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		this.pickerView = new DatePickerView(getContext(), primaryColor, model.getColorScheme(), model.getValueProvider(), model.getFillPaint(), model.getStrokePaint(), model.getBorderColor(), a_2.YEAR_MONTH, this.model.getTitle());
		pickerView.setDateSelectionListener(this);

		scrollView = new ScrollView(getContext());
		addView(scrollView);

		this.cellPadding = (int) DisplayUtils.dpToPx(6);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(0, 0, 0, this.cellPadding * 2);
		scrollView.addView(contentLayout);
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		// Both bounds share one try, so an unparsable start date also leaves the end date
		// unparsed; the exception is swallowed and any bound not set stays null.
		try {
			if (this.model.getStartDate() != null) 
				this.minDate2 = this.isoDateFormat.parse(this.model.getStartDate());

			if (this.model.getEndDate() != null) 
				this.maxDate2 = this.isoDateFormat.parse(this.model.getEndDate());

		}
		catch (Exception e) {
		}

		buildMonthView(startDate);


	}

	/**
	 * Discards all cells and child views, then builds the month that contains date: picker title,
	 * weekday header, up to six week rows and the appointment list. The day of month of date
	 * decides which cell starts selected.
	 */
	private void buildMonthView(Date date) {
		this.locale3 = Locale.getDefault();

        layoutMode = model.getLayoutMode();

		contentLayout.removeAllViews();
		cells.clear();

		this.monthLayout = new LinearLayout(getContext());
		this.monthLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.monthLayout.setFocusable(true);
		this.monthLayout.setFocusableInTouchMode(true);
		this.monthLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.monthLayout.setOnKeyListener(this);
		this.monthLayout.setOrientation(LinearLayout.VERTICAL);

		Calendar cal = CalendarFactory.createCalendar();
		cal.setTime(date);

		final Locale locale = Locale.getDefault();
		// Column 0 is the locale's first weekday, for example Sunday in the US and Monday in
		// Germany.
		final int firstDay = Calendar.getInstance(TimeZone.getDefault(), locale).getFirstDayOfWeek();

		monthHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), firstDay);

		final int w = dimensions.horizontal;

		float maxWidthDp = DisplayUtils.pxToDp(w);
		// Example: with a 1080 px wide area that converts to 360 dp, 360 ≤ 420 keeps 1080 px; if 6
		// dp is 18 px, cells are (1080 − 36) / 7 = 149 px wide.
		int reducedWidth = maxWidthDp > maxCellWidth ? (int)DisplayUtils.dpToPx(maxCellWidth) : w;

		cellWidth = (reducedWidth - 2 * cellPadding) / 7;
		
		this.titleFormat = new SimpleDateFormat("MMMM yyyy", locale3);
		pickerView.setDateText(date, titleFormat.format(date));


		contentLayout.addView(pickerView);

		LinearLayout weekHeaderLayout = new LinearLayout(getContext());
		weekHeaderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < weekdayShortNames.length; i++) {
			LinearLayout weekHeaderCell = (LinearLayout) inflater.inflate(R.layout.calendar_monthview_weekday_cell, null);
			weekHeaderCell.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LayoutParams.WRAP_CONTENT));
			TextView weekHeaderCellTextView = (TextView) weekHeaderCell.findViewById(R.id.CalendarViewCellDateText);
			weekHeaderCellTextView.setGravity(Gravity.CENTER);
			ViewStyler.applyTextStyleWithFallbackColor(weekHeaderCellTextView, this.baseColor, this.viewConfig.getTextColor());
			weekHeaderCellTextView.setText(weekdayShortNames[i]);
			weekHeaderLayout.addView(weekHeaderCell);
		}

		monthLayout.addView(weekHeaderLayout);
		// Caps how many in-month cells may start selected. Example: with both bounds set, moving
		// backwards and date on the 10th, the 10th and 11th are marked and
		// selectedRow/selectedColumn end on the 11th.
		int remainingDays = movingForward ? 1 : 2;
		int selectedCells = 0;
		LinearLayout weekViewLayout = new LinearLayout(getContext());
		weekViewLayout.setOrientation(LinearLayout.VERTICAL);
		weekViewLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		weekViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		
		int color = this.viewConfig.getGridColor();
		// Mode 0 frames the whole grid with a rounded outline in the grid colour.
		if (this.layoutMode == 0) {
			ViewUtils.setBackground(weekViewLayout, ViewStyler.createRoundedOutline(color, 2.0f));
			this.dividerHeight /= 2;
		}


		for (int row = 0; row < rowCount; row++) {

			LinearLayout rowView = new LinearLayout(getContext());
			rowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rowView.setGravity(Gravity.CENTER_HORIZONTAL);
			if (this.layoutMode == 1) {
				int v = (int)DisplayUtils.dpToPx(2.0f);
				rowView.setPadding(0, v, 0, v);
			}

			boolean validRow = true;
			for (int col = 0; col < columnCount; col++) {
				int day = monthHelper.getDayAt(row, col);
				int month = monthHelper.getMonth();
				int year = monthHelper.getYear();

				Calendar calendar = CalendarFactory.createCalendar();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DATE, day);
				Date currentDate = calendar.getTime();

				
				Calendar cal2 = CalendarFactory.createCalendar();
				int selectionDay = cal2.get(Calendar.DAY_OF_MONTH);
				int selectionMonth = cal2.get(Calendar.MONTH);
				int selectionYear = cal2.get(Calendar.YEAR);
				
				// The first test marks today among in-month cells. The second marks a cell outside
				// the displayed month when today's month is the one before the displayed month and
				// the day numbers match.
				boolean isToday = selectionDay == day && (selectionMonth == month) && selectionYear == year && monthHelper.isWithinCurrentMonth(row, col);
				
				isToday = isToday || selectionDay == day && selectionYear == year && month - 1 == selectionMonth && !monthHelper.isWithinCurrentMonth(row, col);

				boolean isSelected = false;
				// With both bounds set, in-range days on or after date's day are marked until
				// remainingDays is reached; without bounds only the exact day of date is marked.
				if(monthHelper.isWithinCurrentMonth(row, col) && selectedCells < remainingDays) {
					if(minDate2 != null && maxDate2 != null) {
						if(selectedCells < remainingDays) {
							// Date.compareTo returns -1, 0 or 1, so this keeps minDate2 ≤
							// currentDate ≤ maxDate2.
							if( ( minDate2 == null || maxDate2 == null ) || (currentDate.compareTo(minDate2) == 0 || currentDate.compareTo(minDate2) == 1) && (currentDate.compareTo(maxDate2) == 0 || currentDate.compareTo(maxDate2) == -1) ) {
								if(day >= cal.get(Calendar.DAY_OF_MONTH)) {
									selectedCells++;
									selectedRow = row;
									selectedColumn = col;
									isSelected = true;
								}
							}
						}
					}
					else {
						if(day == cal.get(Calendar.DAY_OF_MONTH)) {
							selectedCells++;
							selectedRow = row;
							selectedColumn = col;
							isSelected = true;
						}
					}
				}

				// cells outside the current month belong to the previous (first row) or next month
				if (!monthHelper.isWithinCurrentMonth(row, col)) {
					if (row == 0) {
						// Example: a leading cell of a January grid becomes December of the
						// previous year, and the appointment cache is then queried with that month
						// and year.
						if (month == 0) {
							month = 11;
							year--;

						} else {
							month--;
						}
					}
					else {
						if (month == 11) {
							month = 0;
							year++;
						} 
						else {
							month++;
						}
					}
				}

				// Uses the adjusted year and month, so cells outside the displayed month show
				// their own month's appointments.
				boolean hasAppointments = this.model.getCache().hasAppointment(year, month, day);
				appointments = this.model.getCache().getAppointments(year, month, day);

				DayCellView cellView;
				if(col == weekRange[0] || col == weekRange[1]) 
					cellView = new DayCellView(getContext(), cellWidth, this.viewConfig, monthHelper.getDayAt(row, col), monthHelper.isWithinCurrentMonth(row, col), row, col,  isSelected, hasAppointments, this, isToday, appointments, layoutMode, model.isHideColorBars());
				else
					cellView = new DayCellView(getContext(), cellWidth, this.viewConfig, monthHelper.getDayAt(row, col), monthHelper.isWithinCurrentMonth(row, col), row, col,  isSelected, hasAppointments, this, isToday, appointments, layoutMode, this.model.isHideColorBars());

				this.cells.add(cellView);
				rowView.addView(cellView);


				// A first row whose last cell is already outside the month, or a sixth row whose
				// first cell is, lies entirely in another month; its cells are still created and
				// listed but the row is not added.
				if (row == 0 && !monthHelper.isWithinCurrentMonth(0, 6))
					validRow = false;

				if (row == 5 && !monthHelper.isWithinCurrentMonth(5, 0))
					validRow = false;
			}

			// A divider goes above each added row, and the one after the loop closes the bottom,
			// so in mode 1 every row has a line above and below.
			if (validRow) {
				this.addDivider(weekViewLayout);
				weekViewLayout.addView(rowView);
			}
		}
		
		this.addDivider(weekViewLayout);
		monthLayout.addView(weekViewLayout);
		contentLayout.addView(monthLayout);
		// Called after monthLayout is added so the appointment list appears below the grid.
		initWeekdays();

		invalidate();

		new StringBuilder("initView called this._selectedRowIndex =  ").append(selectedRow).append(" this._selectedColumnIndex = ").append(selectedColumn);
		// monthLayout holds only the header and the grid, so this comes to 1.
		lastRowIndex = monthLayout.getChildCount() - 1;

	}

	/**
	 * Only layout mode 1 gets dividers, drawn in the grid colour and dividerHeight pixels high.
	 */
	private void addDivider(LinearLayout weekViewLayout) {
		if(this.layoutMode == 1) {
			View divider = new View(getContext());
			divider.setBackgroundColor(this.viewConfig.getGridColor());
			divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dividerHeight));
			weekViewLayout.addView(divider);
		}

	}

	/**
	 * Selects an in-month cell: updates the selection fields and every cell's selected state,
	 * swaps in a new appointment list and updates the picker title. A date rejected by
	 * isDateDisabled changes nothing here and is only reported through onTextChanged.
	 */
	@Override
	public final void onDayClicked(int row, int column) {
		new StringBuilder("onClickedCell called row = ").append(row).append(" column = ").append(column);
        KeyboardUtils.hideKeyboardFor(this);

		int year = monthHelper.getYear();
		int month = monthHelper.getMonth();
		int day = monthHelper.getDayAt(row, column);

		Calendar calendar = CalendarFactory.createCalendar();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		Date selectedDate = calendar.getTime();
		
		if(isDateDisabled(selectedDate)) {
			this.calendarListener.onTextChanged(this.monthFormat2.format(selectedDate));
		}
		else {

			this.selectedRow = row;
			this.selectedColumn = column;

			// Only the matching cell gets focus and the selected state; all others are cleared, so
			// exactly one visible selection remains.
			for (DayCellView cell : this.cells) {
				boolean selected = cell.row == row && cell.column == column;
				
				if(selected) {
					cell.requestFocusFromTouch();
					cell.setSelected(true);
					continue;
				}

				cell.setSelected(false);
			}

			// The old list has to be removed before initWeekdays adds a new one, otherwise lists
			// would pile up below the grid.
			this.contentLayout.removeView(appointmentsView);

			initWeekdays();

			pickerView.setDateText(selectedDate, titleFormat.format(selectedDate));
			this.calendarListener.onCancelled();
		}
	}

	/**
	 * Loads the selected day's appointments from the cache and adds a new AppointmentListView to
	 * the end of contentLayout.
	 */
	private void initWeekdays() {
		appointments = this.model.getCache().getAppointments(monthHelper.getYear(), monthHelper.getMonth(), monthHelper.getDayAt(selectedRow, selectedColumn));

		Calendar c = CalendarFactory.createCalendar();
		c.set(monthHelper.getYear(), monthHelper.getMonth(), monthHelper.getDayAt(selectedRow, selectedColumn));

		DateFormat dfDate  = DateFormat.getDateInstance(DateFormat.MEDIUM, locale3);
		String selectedDateString = dfDate.format(c.getTime());

		// The list title is the text valueCodec returns for the key, followed by the selected date
		// in the locale's medium format.
		appointmentsView = new AppointmentListView(getContext(), appointments, this.valueCodec.decrypt("calendar-appointments") + " (" + selectedDateString + ")", this, cellWidth, this.viewConfig, this.accentColor, this.highlightColor, model.isHideColorBars(), locale3);
		contentLayout.addView(appointmentsView);

	}

	/**
	 * Advances the helper first and steps it back if the target date is refused, so on refusal the
	 * helper still shows the same month. A day of 0 targets the 1st, any other value that day
	 * number.
	 */
	public void setNextMonth(int day) {
		monthHelper.nextMonth();
		
		int year = monthHelper.getYear();
		int month = monthHelper.getMonth();
		
		Calendar calendar = CalendarFactory.createCalendar();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		
		if(day == 0)
			calendar.set(Calendar.DATE, 1);
		else
			calendar.set(Calendar.DATE, day);

		Date selectedDate = calendar.getTime();
		
		// On refusal the grid is not rebuilt and only the month text of the refused date is
		// reported.
		if(isDateDisabled(selectedDate)) {
			monthHelper.previousMonth();
			this.calendarListener.onTextChanged(this.monthFormat.format(selectedDate));
		}
		else {
			buildMonthView(selectedDate);
			this.calendarListener.onCancelled();
		}
	}
	
	/**
	 * Same pattern as setNextMonth in the other direction; a day of 0 targets the last day of the
	 * previous month, e.g. 29 for February of a leap year.
	 */
	public void setPreviousMonth(int day) {
		monthHelper.previousMonth();
		
		Calendar calendar = CalendarFactory.createCalendar();
		calendar.set(Calendar.YEAR, monthHelper.getYear());
		calendar.set(Calendar.MONTH, monthHelper.getMonth());
		
		if(day == 0) 
			calendar.set(Calendar.DATE, monthHelper.getNumberOfDaysInMonth());
		else 
			calendar.set(Calendar.DATE, day);
	
		Date selectedDate = calendar.getTime();

		if(isDateDisabled(selectedDate)) {
			monthHelper.nextMonth();
			this.calendarListener.onTextChanged(this.monthFormat.format(selectedDate));
		}
		else {

			buildMonthView(selectedDate);
			this.calendarListener.onCancelled();
		}
	}



	/**
	 * Visible cells after the month carry day numbers 1 to 7, and cells before it carry at least
	 * 23, so day ≤ 7 means the next month and anything larger means the previous one.
	 */
	@Override
	public final void onOutsideDayClicked(int row, int column) {
		int day = monthHelper.getDayAt(row, column);

		if (day <= 7) {
			this.movingForward = true;
			setNextMonth(day);
		} 
		else {
			this.movingForward = false;
			setPreviousMonth(day);
		}
	}

	@Override
	public final void onNextClicked(View view) {
        KeyboardUtils.hideKeyboardFor(view);
		setNextMonth(0);
	}

	@Override
	public final void onPreviousClicked(View view) {
        KeyboardUtils.hideKeyboardFor(view);
		setPreviousMonth(0);
	}

	/**
	 * Checks the first day of the picked month, not the picked day, against isDateDisabled before
	 * rebuilding around the picked date.
	 */
	@Override
	public final void onDateSelected(Date date) {
        Calendar cal = CalendarFactory.createCalendar();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if(this.isDateDisabled(cal.getTime())) {
            calendarListener.onTextChanged(this.monthFormat.format(date));

        } 
        else {
            buildMonthView(date);
            this.calendarListener.onCancelled();

        }
	}

	/**
	 * Forwards picker changes to the listener only when one is set.
	 */
	@Override
	public final void onFirstValueChanged(int newDay) {
        if (calendarListener != null) {
            calendarListener.onPositionChanged(newDay);
        }
	}

	@Override
	public final void onSecondValueChanged(int newMonth) {
        if (calendarListener != null) {
            calendarListener.onFieldChanged(newMonth);
        }
	}

    @Override
    public final void onRangeChanged() {
        Date selectedDate = this.getCurrentlySelectedDate();
    }		



	/**
	 * Moves the selection with the arrow keys on key-down and returns true for all four arrows. A
	 * move that leaves the displayed month switches month through setNextMonth or
	 * setPreviousMonth, passing the day shown in the target cell. Other keys and key-up events are
	 * not consumed.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return false;

		// Snapshot taken before the move, so restoreSelectionIfUnchanged can undo it if no new
		// appointment list appears.
		final int prevRow = selectedRow;
		final int prevColumn = selectedColumn;
		final AppointmentListView prevList = appointmentsView;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			new StringBuilder("DOWN CLICKED    _selectedRowIndex = ").append(selectedRow + 1).append(" _selectedColumnIndex = ").append(selectedColumn);

			// Example: the 28th in row 4, column 2, moving down reaches a next-month cell showing
			// 4, so the next month opens on the 4th.
			selectedRow = selectedRow + 1;
			if (!monthHelper.isWithinCurrentMonth(selectedRow, selectedColumn)) {
				this.movingForward = true;
				int day = monthHelper.getDayAt(selectedRow, selectedColumn);
				if (selectedRow < 0) {
					int tempCol = selectedColumn;
					setNextMonth(0);
					onDayClicked(2, tempCol);
				} 
				else {
					setNextMonth(day);
				}
				monthLayout.requestFocus();

			} else {
				onDayClicked(selectedRow, selectedColumn);

			}

			restoreSelectionIfUnchanged(prevList, prevRow, prevColumn);
			return true;

		case KeyEvent.KEYCODE_DPAD_UP:
			new StringBuilder("UP CLICKED    _selectedRowIndex = ").append(selectedRow - 1).append(" _selectedColumnIndex = ").append(selectedColumn);

			selectedRow = selectedRow - 1;
			//check if still valid for this month, else switch back to previous month
			if (!monthHelper.isWithinCurrentMonth(selectedRow, selectedColumn)) {
				this.movingForward = false;
				int day = monthHelper.getDayAt(selectedRow, selectedColumn);
				// Moving up from row 0 opens the previous month on its last day, then selects the
				// lowest in-month cell of the same column.
				if (selectedRow < 0) {
					int tempCol = selectedColumn;
					setPreviousMonth(0);
					int lastRow = rowCount - 1;
					while (!monthHelper.isWithinCurrentMonth(lastRow, tempCol))
						lastRow--;
					// Only clicked when the month switch produced a new list, that is, when the
					// previous month was not refused.
					if (appointmentsView != prevList)
						onDayClicked(lastRow, tempCol);
				} else {
					setPreviousMonth(day);
				}
				// After a rebuild monthLayout refers to the new grid, which needs focus for the
				// next key events to arrive here.
				monthLayout.requestFocus();

			} else {
				onDayClicked(selectedRow, selectedColumn);

			}

			restoreSelectionIfUnchanged(prevList, prevRow, prevColumn);
			return true;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			new StringBuilder("LEFT CLICKED    _selectedRowIndex = ").append(selectedRow).append(" _selectedColumnIndex = ").append(selectedColumn - 1).append(" numRows = 6");

			// Column 0 wraps to the last column of the row above; e.g. row 2, column 0 becomes row
			// 1, column 6.
			if (selectedColumn - 1 < 0) {
				selectedRow = selectedRow - 1;
				selectedColumn = columnCount - 1;
			} else {
				selectedColumn = selectedColumn - 1;
			}
			//check if still valid for this month, else switch back to previous month
			if (!monthHelper.isWithinCurrentMonth(selectedRow, selectedColumn)) {
				int day = monthHelper.getDayAt(selectedRow, selectedColumn);
				this.movingForward = false;
				setPreviousMonth(day);

				monthLayout.requestFocus();

			} else {
				onDayClicked(selectedRow, selectedColumn);

			}

			restoreSelectionIfUnchanged(prevList, prevRow, prevColumn);
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			new StringBuilder("RIGHT CLICKED    _selectedRowIndex = ").append(selectedRow).append(" _selectedColumnIndex = ").append(selectedColumn + 1);

			// The last column wraps to column 0 of the row below.
			if (selectedColumn + 1 >= columnCount) {
				selectedRow = selectedRow + 1;
				selectedColumn = 0;
			} else {
				selectedColumn = selectedColumn + 1;
			}
			//check if still valid for this month, else switch to next month
			if (!monthHelper.isWithinCurrentMonth(selectedRow, selectedColumn)) {
				int day = monthHelper.getDayAt(selectedRow, selectedColumn);
				this.movingForward = true;
				setNextMonth(day);

				monthLayout.requestFocus();

			} else {
				onDayClicked(selectedRow, selectedColumn);

			}

			restoreSelectionIfUnchanged(prevList, prevRow, prevColumn);
			return true;
		}

		return false;
	}

	/**
	 * A refused move leaves the appointment list in place; the selection then returns to where it was.
	 */
	private void restoreSelectionIfUnchanged(AppointmentListView prevList, int prevRow, int prevColumn) {
		if (appointmentsView == prevList) {
			selectedRow = prevRow;
			selectedColumn = prevColumn;
		}
	}

}
