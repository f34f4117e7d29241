/*
 * Shows a calendar screen that builds three calendar views from one CalendarModel and displays
 * only the one chosen by viewMode, turning user actions into AnswerResult events for the screen
 * callbacks. The constructor uses one of two layouts. On the last screen it adds a title bar, the
 * content and a toolbar directly to this view. Otherwise it adds a header bar and a scroll view
 * whose content container holds the calendar. selectedDate is the shared state: it is parsed from
 * the model's date string and handed to every newly built view. syncSelectedDate reads it back
 * from the visible view before a rebuild or a view switch, so the user's position is kept. Every
 * date sent back is formatted as yyyy-MM-dd.
 */
package com.zenlaro.client.android.screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.IndexFlag;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.movelet.screen.model.CalendarModel;
import com.bridelin.zenlaro.client.data.binding.PageSource;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.calendar.CalendarActionListener;
import com.zenlaro.client.android.ui.calendar2.MonthCalendarView;
import com.zenlaro.client.android.ui.calendar3.CalendarMonthView;
import com.zenlaro.client.android.ui.calendar4.CalendarView2;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.complex.ComplexTitleBar;
import com.zenlaro.client.android.ui.complex.ComplexToolbar;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.footer.FooterView;
import com.zenlaro.client.android.ui.header.SwitchViewHost;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarScreenView extends BaseScreenView implements PageSource, CalendarActionListener, ActionButtonListener, SwitchViewListener {
    private static final String TAG;
    /**
     * Only the view matching viewMode is added to contentContainer, but all three are recreated
     * together on each rebuild so a switch can use any of them.
     */
    CalendarMonthView monthView;
    MonthCalendarView dayView;
    CalendarView2 weekView;
    private final CalendarModel model;
    /**
     * dayFormat parses the date string and the range bounds and formats every outgoing date;
     * monthFormat is only the fallback in parseDate. Both use the default locale and time zone.
     */
    private final SimpleDateFormat dayFormat;
    private final SimpleDateFormat monthFormat;
    private final ScreenCallbacks eventSink;
    private IntPair theme;
    private final DisplayMetrics metrics;
    private final int screenDensity;
    /**
     * Mode 0 shows monthView, 2 shows weekView, and 1 or any other value shows dayView. It is read
     * from the model in the constructor and in rebuildViews unless the current mode is kept.
     */
    private byte viewMode;
    private SwitchViewHost headerView;
    private FooterActions actionFooter;
    private FooterView footerBar;
    /**
     * The model date string that selectedDate was last parsed from; rebuildViews re-parses only
     * when the model's string differs, so otherwise a date the user navigated to survives the
     * rebuild.
     */
    private String dateString;
    private Date selectedDate;
    private ViewGroup contentContainer;
    private boolean is24Hour;
    /**
     * True after construction and after each view switch, so the next draw tries once to scroll to
     * the current time.
     */
    private boolean scrollPending;
    /**
     * Stays null on the last-screen layout, where content goes straight into this view; onDraw
     * then never scrolls.
     */
    private ScrollView scrollView;

    public CalendarScreenView(View progress, ExtendedAnswerGroup answer, boolean lastScreen, ScreenCallbacks callbacks, ControlCallback control, ErrorHandler eh, IntPair theme) {
        super(progress, answer, lastScreen, callbacks, control, eh);
        this.dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.monthFormat = new SimpleDateFormat("yyyy-MM");
        this.is24Hour = false;
        this.scrollPending = true;
        this.model = (CalendarModel)answer;
        this.eventSink = callbacks;
        this.theme = theme;
        this.metrics = ClientProxy.getInstance().getDisplayMetrics();
        this.screenDensity = DisplayUtils.getDensityBucket();
        this.viewMode = this.model.getViewMode();
        // Long time pattern of the default locale; if the returned format is not a
        // SimpleDateFormat, is24Hour stays false.
        DateFormat timeFormat = DateFormat.getTimeInstance(1, Locale.getDefault());
        if (timeFormat instanceof SimpleDateFormat) {
            SimpleDateFormat sdf = (SimpleDateFormat)timeFormat;
            // 'H' in the pattern means a 24-hour clock
            this.is24Hour = sdf.toPattern().indexOf(72) >= 0;
        }

        this.footerBar = this.getFooterBar();
        // The last screen builds its own title bar and toolbar inside contentContainer; the other
        // layout takes the header bar from the screen model and puts the content inside a scroll
        // view.
        if (this.isLastScreen) {
            this.contentContainer = ViewStyleFactory.createMainLinearLayout(this.getContext());
            this.addView(this.contentContainer);
            this.headerView = this.createTitleBar(this.contentContainer, (Bitmap)this.screenParams.getDayIcon(false), (Bitmap)this.screenParams.getDayIcon(true), this);
            this.configureSwitchButton();
            this.actionFooter = this.createToolbar((Bitmap)this.screenParams.getActionButtonIcon(false), (Bitmap)this.screenParams.getActionButtonIcon(true), this);
            this.actionFooter.setActionButtonListener(this);
            this.actionFooter.setActionButtonEnabled(true);
        } else {
            this.headerView = this.createHeaderBar(this.screenModel);
            this.headerView.setSwitchViewButtonListener(this);
            this.scrollView = ViewStyleFactory.createSimpleScrollView();
            this.addView(this.scrollView);
            this.contentContainer = (ViewGroup)this.scrollView.findViewById(R.id.MoveletScreenContent);
            // Here the existing footer bar serves as the action footer and is never put into
            // contentContainer; only the last-screen toolbar is added there further down.
            this.actionFooter = this.footerBar;
            this.actionFooter.setActionButtonListener(this);
        }

        // The model is prepared before the question text is added and before its date string and
        // mode-dependent data are read by the views.
        this.model.prepare();
        this.addQuestionText(this.contentContainer);
        this.dateString = this.model.getDateString();
        this.selectedDate = this.parseDate(this.dateString);
        // All three views share the model, theme, metrics, selected date and this view as their
        // action listener.
        this.monthView = new CalendarMonthView(this.getContext(), this.model, this.theme, this.screenDensity, this.metrics, this.selectedDate, this, this.screenOrientation, this.isLastScreen);
        this.dayView = new MonthCalendarView(this.getContext(), this.model, this.theme, this.screenDensity, this.metrics, this.selectedDate, this, this.screenOrientation, this.isLastScreen);
        this.weekView = new CalendarView2(this.getContext(), this.model, this.theme, this.screenDensity, this.metrics, this.selectedDate, this, this.screenOrientation, this.isLastScreen);
        switch(this.viewMode) {
            case 0:
                this.contentContainer.addView(this.monthView);
                break;
            case 1:
            default:
                this.contentContainer.addView(this.dayView);
                break;
            case 2:
                this.contentContainer.addView(this.weekView);
        }

        // Visibility is applied to the header first; updateToggleButtonType then picks icons only
        // when the button is visible.
        this.headerView.setSwitchViewButtonVisible(this.model.isSwitchViewButtonVisible());
        this.updateToggleButtonType();
        if (this.model.hasActionFooter()) {
            this.actionFooter.setActionButtonIcon((Bitmap)this.screenParams.getActionButtonIcon(false), (Bitmap)this.screenParams.getActionButtonIcon(true));
            if (this.isLastScreen) {
                // Only the last screen places the toolbar inside the content, after the calendar
                // view, so it scrolls with nothing and sits below the calendar.
                this.contentContainer.addView((ComplexToolbar)this.actionFooter);
            }
        }

        String startDate = this.model.getStartDate();
        String endDate = this.model.getEndDate();
        // A range is applied only if at least one bound is non-empty; an empty bound is passed as
        // null. If either string fails to parse, no view gets any range, because the exception
        // comes before the setRange calls.
        if (!StringUtils2.isEmpty(startDate) || !StringUtils2.isEmpty(endDate)) {
            try {
                Date start = null;
                Date end = null;
                if (!StringUtils2.isEmpty(startDate)) {
                    start = this.dayFormat.parse(startDate);
                }

                if (!StringUtils2.isEmpty(endDate)) {
                    end = this.dayFormat.parse(endDate);
                }

                this.monthView.setRange(start, end);
                this.dayView.setRange(start, end);
                this.weekView.setRange(start, end);
            } catch (ParseException e) {
            }
        }

        this.setContentDescription("CalendarScreenView");
    }

    /**
     * Acts only on the last screen. The switch button is enabled exactly when the model shows it,
     * and the title bar is set to GONE when there is neither a switch button nor header text.
     */
    private void configureSwitchButton() {
        if (this.isLastScreen && this.headerView != null) {
            ComplexTitleBar titleBar = (ComplexTitleBar)this.headerView;
            titleBar.setSwitchViewButtonEnabled(this.model.isSwitchViewButtonVisible());
            titleBar.bind(this.screenModel);
            boolean visible = this.model.isSwitchViewButtonVisible() || !StringUtils2.isEmpty(this.model.getHeaderText());
            titleBar.setVisibility(visible ? 0 : 8);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scroll happens on a draw, after the views have been laid out, so the offset the day
        // or week view reports is usable. The flag is cleared even when no scroll follows, so
        // there is one attempt per pending request.
        if (this.scrollPending && this.model.isCurrentTimeVisible()) {
            this.scrollPending = false;
            int y = 0;
            switch(this.viewMode) {
                // Month mode (0) and unknown modes leave y at 0, so only day and week modes
                // scroll.
                case 1:
                    y = this.dayView.getCurrentTimeYOffset();
                    break;
                case 2:
                    y = this.weekView.getCurrentTimeYOffset();
            }

            if (y > 0 && this.scrollView != null) {
                this.scrollView.scrollTo(0, y);
            }
        }

    }

    /**
     * Returns a date for every input. A full yyyy-MM-dd string gives that day at midnight. A
     * yyyy-MM string gives the first of that month, or today's date when it names the current
     * month. A null, empty or unparseable string gives the current moment.
     */
    private Date parseDate(String dateString) {
        Date date;
        if (!StringUtils2.isEmpty(dateString)) {
            try {
                date = this.dayFormat.parse(dateString);
                return date;
            } catch (ParseException e) {
                try {
                    // A yyyy-MM string fails dayFormat because the day part is missing, then lands
                    // here as the first day of the month at midnight.
                    date = this.monthFormat.parse(dateString);
                    if (date != null) {
                        Locale locale = Locale.getDefault();
                        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);
                        // Today's year, month and day of month are captured before the calendar is
                        // moved to the parsed date, so the two can be compared.
                        int year = calendar.get(1);
                        int month = calendar.get(2);
                        int day = calendar.get(5);
                        calendar.setTime(date);
                        // in the current month keep today's day of month
                        if (calendar.get(1) != year || calendar.get(2) != month) {
                            return date;
                        }

                        // Example: if today is the 17th and the string names the current month,
                        // the parsed 1st at midnight becomes the 17th at midnight; a string for
                        // any other month stays on the 1st.
                        calendar.set(5, day);
                        return calendar.getTime();
                    }

                    return date;
                } catch (ParseException e2) {
                    // Neither pattern matched, so the current date and time are used instead of
                    // failing.
                    Locale locale = Locale.getDefault();
                    Calendar cal = Calendar.getInstance(TimeZone.getDefault(), locale);
                    date = cal.getTime();
                    return date;
                }
            }
        } else {
            // No date string, so the views open on the current date and time.
            Locale locale = Locale.getDefault();
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);
            date = calendar.getTime();
            return date;
        }
    }

    @Override
    public Object getEventData() {
        // Only an expanded model produces event data, carrying the data keys and the date
        // currently shown; otherwise null is returned.
        return this.model.isExpanded() ? new AnswerResult(this.model.getDataPrimaryKey(), this.model.getDataSecondaryKey(), this.getNavigationDateString()) : null;
    }

    @Override
    public final void release() {
        // Dialog cleanup is posted to this view's message queue, so it runs on the UI thread after
        // the current call returns rather than inline.
        DialogsCancelRunnable runnable = new DialogsCancelRunnable(this);
        this.post(runnable);
    }

    @Override
    public final void onActionButtonClick() {
        // A primary key of -1 means no action is configured, and the click sends nothing.
        if (this.model.getActionPrimaryKey() != -1) {
            AnswerResult answer = new AnswerResult(this.model.getActionPrimaryKey(), this.model.getActionSecondaryKey(), this.getNavigationDateString());
            new StringBuilder("onActionSelected(): fireEvent: (additional client key: ").append(this.model.getActionSecondaryKey())
                    .append(" / navigationDateString: ").append(this.getNavigationDateString());
            this.eventSink.notifyResult(answer, this.model.getScreenId());
        }

    }

    private String getNavigationDateString() {
        // Reads from the view that matches viewMode; month mode still formats with the day
        // pattern, so every result has the form yyyy-MM-dd.
        String result = "";
        switch(this.viewMode) {
            case 0:
                result = this.dayFormat.format(this.monthView.getCurrentlySelectedMonth());
                break;
            case 1:
            default:
                result = this.dayFormat.format(this.dayView.getCurrentlySelectedDay());
                break;
            case 2:
                result = this.dayFormat.format(this.weekView.getCurrentlySelectedDay());
        }

        return result;
    }

    @Override
    public final void onTextChanged(String text) {
        // Text changes are reported only for an expanded model, using the model's change keys with
        // the new text as value.
        if (this.model.isExpanded()) {
            AnswerResult answer = new AnswerResult(this.model.getChangePrimaryKey(), this.model.getChangeSecondaryKey(), text);
            this.eventSink.notifyResult(answer, this.model.getScreenId());
        }

    }

    private void syncSelectedDate() {
        // Copies the visible view's date into selectedDate so that a rebuild or a new view starts
        // there; a mode outside 0 to 2 leaves selectedDate unchanged.
        switch(this.viewMode) {
            case 0:
                this.selectedDate = this.monthView.getCurrentlySelectedDate();
                break;
            case 1:
                this.selectedDate = this.dayView.getCurrentlySelectedDate();
                break;
            case 2:
                this.selectedDate = this.weekView.getCurrentlySelectedDate();
                break;
            default:
                break;
        }

    }

    @Override
    public final void onCancelled() {
        // The date is synced before the listener is notified, so the listener sees the date the
        // user left the view on.
        this.syncSelectedDate();
        this.notifyListener();
    }

    @Override
    public final void onSwitchViewClicked() {
        // Re-arms the scroll to the current time for the view shown next, saves the date, then
        // asks the screen context to act on an IndexFlag for this screen.
        this.scrollPending = true;
        this.syncSelectedDate();
        IndexFlag event = new IndexFlag(this.model.getScreenId());
        this.screenContext.showChoice(event);
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void onSizeChanged(IntPair theme) {
        // Keeps the current mode (keepViewMode true) and rebuilds from the synced date with the
        // new theme.
        this.theme = theme;
        this.syncSelectedDate();
        this.rebuildViews(true);
    }

    @Override
    public final void onFieldChanged(int id) {
        // A field change is sent straight to the event sink, while a position change hides the
        // keyboard and opens a dialog built from the answer's constraint.
        AnswerResult answer = new AnswerResult(this.model.getAnswerId(id), this.model.getAnswerIndex(id), this.model.getAnswerValueText(id));
        this.eventSink.notifyResult(answer, this.model.getScreenId());
    }

    @Override
    public final void onPositionChanged(int id) {
        KeyboardUtils.hideKeyboardFor(this);
        AnswerResult answer = new AnswerResult(this.model.getAnswerId(id), this.model.getAnswerIndex(id), this.model.getAnswerValueText(id));
        this.eventSink.showDialog(this.createValueChangeData(this.model.getAnswerConstraint(id), answer));
    }

    @Override
    public final void onShow() {
    }

    private void rebuildViews(boolean keepViewMode) {
        // removeAllViews drops every child, including the last screen's title bar and toolbar, so
        // each branch below puts back everything in display order.
        this.contentContainer.removeAllViews();
        this.contentContainer.invalidate();
        if (!keepViewMode) {
            this.viewMode = this.model.getViewMode();
        }

        // equalsNullSafe treats two nulls as equal, so a missing date string does not force a
        // re-parse that would replace the synced date with the current moment.
        if (!StringUtils2.equalsNullSafe(this.dateString, this.model.getDateString())) {
            this.dateString = this.model.getDateString();
            this.selectedDate = this.parseDate(this.dateString);
        }

        this.monthView = new CalendarMonthView(this.getContext(), this.model, this.theme, this.screenDensity, this.metrics, this.selectedDate, this, this.screenOrientation, this.isLastScreen);
        this.dayView = new MonthCalendarView(this.getContext(), this.model, this.theme, this.screenDensity, this.metrics, this.selectedDate, this, this.screenOrientation, this.isLastScreen);
        this.weekView = new CalendarView2(this.getContext(), this.model, this.theme, this.screenDensity, this.metrics, this.selectedDate, this, this.screenOrientation, this.isLastScreen);
        // Last-screen order is title bar, question text, calendar view, then the toolbar if the
        // model has one.
        if (this.isLastScreen) {
            this.contentContainer.addView((ComplexTitleBar)this.headerView);
            // prepare runs again on every rebuild, before the question text and views read the
            // model.
            this.model.prepare();
            this.addQuestionText(this.contentContainer);
            switch(this.viewMode) {
                case 0:
                    this.contentContainer.addView(this.monthView);
                    break;
                case 1:
                default:
                    this.contentContainer.addView(this.dayView);
                    break;
                case 2:
                    this.contentContainer.addView(this.weekView);
            }

            if (this.model.hasActionFooter()) {
                this.contentContainer.addView((ComplexToolbar)this.actionFooter);
            }
        } else {
            this.model.prepare();
            this.addQuestionText(this.contentContainer);
            switch(this.viewMode) {
                case 0:
                    this.contentContainer.addView(this.monthView);
                    break;
                case 1:
                default:
                    this.contentContainer.addView(this.dayView);
                    break;
                case 2:
                    this.contentContainer.addView(this.weekView);
            }
        }

        // Header visibility and icons are re-applied because the model may have changed the switch
        // button or toggle type since the last build.
        this.headerView.setSwitchViewButtonVisible(this.model.isSwitchViewButtonVisible());
        if (this.isLastScreen) {
            this.configureSwitchButton();
        }

        this.updateToggleButtonType();
        // Same range rule as in the constructor: a parse failure on either bound skips setRange
        // for all three views.
        if (!StringUtils2.isEmpty(this.model.getStartDate()) || !StringUtils2.isEmpty(this.model.getEndDate())) {
            try {
                String startDate = this.model.getStartDate();
                String endDate = this.model.getEndDate();
                Date start = null;
                Date end = null;
                if (!StringUtils2.isEmpty(startDate)) {
                    start = this.dayFormat.parse(startDate);
                }

                if (!StringUtils2.isEmpty(endDate)) {
                    end = this.dayFormat.parse(endDate);
                }

                this.monthView.setRange(start, end);
                this.dayView.setRange(start, end);
                this.weekView.setRange(start, end);
            } catch (ParseException e) {
            }
        }

    }

    private void updateToggleButtonType() {
        // Acts only when the switch button should be visible. Toggle type 0 uses the month icons,
        // 1 the day icons and 2 the week icons, and any other type keeps the current icons.
        if (this.headerView != null && this.model.isSwitchViewButtonVisible()) {
            new StringBuilder("ToggleButtonType: ").append(this.model.getToggleButtonType());
            this.headerView.setSwitchViewButtonVisible(true);
            switch(this.model.getToggleButtonType()) {
                case 0:
                    this.headerView.setSwitchViewIcons((Bitmap)this.screenParams.getMonthIcon(false), (Bitmap)this.screenParams.getMonthIcon(true));
                    break;
                case 1:
                    this.headerView.setSwitchViewIcons((Bitmap)this.screenParams.getDayIcon(false), (Bitmap)this.screenParams.getDayIcon(true));
                    break;
                case 2:
                    this.headerView.setSwitchViewIcons((Bitmap)this.screenParams.getWeekIcon(false), (Bitmap)this.screenParams.getWeekIcon(true));
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public final void onLayoutChanged() {
        // Unlike onSizeChanged, this re-reads viewMode from the model, so a layout change can
        // switch which view is shown.
        this.rebuildViews(false);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onDestroy2() {
    }

    static {
        TAG = CalendarScreenView.class.getSimpleName();
    }
}
