/*
 * Turns an answer-selection question into a calendar screen model. Answers with codes 69, 70, 71
 * and 72 set it up, and the code-0 answers in the second answer group become appointments.
 * groupAnswersByType does the main work: it reads a date range from the code-69 answer and a
 * requested date from the code-70 answer, checks and normalizes that date into "yyyy-MM",
 * "yyyy-MM-dd" or "yyyy-MM-ddW" form, and fits it to the enabled view modes and the range. It then
 * stores the result in selectedDate, rebuilds the appointment store and derives viewMode. After
 * that, onRefresh cycles viewMode through getSecondaryChildren, and the getters hand the range,
 * date, mode, keys and styles to the view.
 */
package com.bridelin.zenlaro.client.appointment.model;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.movelet.screen.model.CalendarModel;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.ColorUtils;
import com.bridelin.util.DateUtils2;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.validation.rules.DateRangeValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * isMultiple reports true, while isSingleAnswer, hasAnswers, hasDefaultAnswer and
 * hasPendingSelection always report false.
 */
public final class CalendarScreen extends AnswerSelection implements CalendarModel {
   /**
    * 0 is month, 1 is day and 2 is week, the same numbering that getSecondaryChildren uses for the
    * three config flags; it starts on month.
    */
   private byte viewMode = 0;
   /**
    * Stays null until groupAnswersByType runs, and getDateString dereferences it, so the answers
    * must be grouped before the date is read.
    */
   private String selectedDate = null;
   /**
    * Holds segment 0 and segment 1 of the code-69 answer while hasDateRange holds, and null
    * otherwise; indexAppointments parses both to filter appointments.
    */
   private String minDate = null;
   private String maxDate = null;
   /**
    * Replaced with a fresh store on each indexAppointments call, so appointments from earlier
    * rebuilds never stay in it.
    */
   private AppointmentStore appointmentCache = null;
   /**
    * Used to turn appointment begin and end times into display texts and to derive each
    * appointment's search date.
    */
   private ValueCodec timeFormatter = null;
   /** The header text that replaces the code-72 answer's text; nothing sets it yet, so the answer text or the default shows. */
   private String overrideHint = null;

   public CalendarScreen(int screenId, boolean screenDefinitionId, ManagerFactory clientContext, Clock clock, CycleState cycle, Question question, DataaccessManager dal, Listener changeListener) {
      super(screenId, screenDefinitionId, clientContext, clock, cycle, question, dal, changeListener);
      this.timeFormatter = clientContext.codec;
      this.appointmentCache = new AppointmentStore();
   }

   @Override
   protected final void initialize() {
   }

   @Override
   protected final void applyAnswers(Answer[] answers) {
      this.addAnswers(answers);
   }

   @Override
   public final void applyReplyDefinition(PreparedReply reply) {
      this.updateAnswer(reply);
      // While the state is notifying, the changed reply also becomes the current selection: its
      // answer is looked up by the reply's key.
      if (this.state.isNotifying()) {
         PreparedAnswer answer = this.answers.findByKey(reply.getKey());
         this.selection = new NavigationAnswer(answer, false);
      }

   }

   @Override
   public final boolean isMultiple() {
      return true;
   }

   @Override
   public final void removeAnswer(short clientCommandId, String question) throws Exception {
      this.removeAnswer2(clientCommandId, question);
   }

   @Override
   public final void refreshScreen() {
      this.refreshAllAnswers(true);
   }

   @Override
   public final void prepareScreen() {
   }

   /** The calendar view's question load: the answers are split, then the code-72 answer becomes the default selection. */
   @Override
   public final void prepare() {
      super.prepare();
      this.setAnswersEditable(true);
   }

   @Override
   public final void setAnswersEditable(boolean editable) {
      // The editable flag is ignored here; the code-72 answer becomes the selection only when
      // nothing is selected yet, so an existing selection survives.
      if (this.selection == null) {
         PreparedAnswer answer = this.answers.findByCode((byte)72);
         if (answer != null) {
            this.selection = new NavigationAnswer(answer, false);
         }
      }

   }

   @Override
   protected final PreparedReply createAnswer(Answer clientAnswer) {
      return this.wrapAnswer(clientAnswer);
   }

   @Override
   public final void applyAnswer(PreparedAnswer answerDefinition, PreparedReply answer) {
      this.applyAnswerData(answerDefinition, answer);
   }

   @Override
   public final PreparedAnswer[][] groupAnswersByType(Enumeration values) {
      // Groups the answers without a code filter; group 1 is later indexed as appointments, and
      // the grouping is returned unchanged.
      PreparedAnswer[][] answers = ScreenData.groupAnswersByType(values, (short[])null);
      // Keeps the date shown before this rebuild, so viewMode is recomputed only when the selected
      // date actually changes.
      String shownDate = this.selectedDate;
      if (!this.hasDateRange()) {
         this.minDate = null;
         this.maxDate = null;
      } else {
         // Both bounds come from the same code-69 answer: segment 0 is the start and segment 1 is
         // the end.
         this.minDate = this.answers.getTextBeforeSeparator(0, this.answers.findByCode((byte)69));
         this.maxDate = this.answers.getTextBeforeSeparator(1, this.answers.findByCode((byte)69));
      }

      String askDate = null;
      // The code-70 answer carries the requested date; with no such answer the current month is
      // requested.
      PreparedAnswer askDateSetting = this.answers.findByCode((byte)70);
      if (askDateSetting != null) {
         askDate = askDateSetting.getDisplayText();
         // Drops a UTC marker and everything after it, so a text ending in "T10:00Z" keeps only
         // the part before "Z".
         if (!StringUtils2.isBlank(askDate) && askDate.contains("Z")) {
            askDate = askDate.substring(0, askDate.indexOf("Z"));
         }

         // A ":" means a time part is present, so an offset is cut off at "+" or else at the last
         // "-". With no "+", the last "-" may be the one before the day, which leaves "yyyy-MM".
         if (!StringUtils2.isBlank(askDate) && askDate.contains(":")) {
            int index = askDate.indexOf("+");
            if (index == -1) {
               index = askDate.lastIndexOf("-");
            }

            if (index != -1) {
               askDate = askDate.substring(0, index);
            }
         }
      } else {
         askDate = this.formatDefaultDate("M");
      }

      String msg = "The date text must conform to the following format yyyy-MM";
      // The single letters M, D and W stand for the current month, day and week, and
      // formatDefaultDate expands them into full date texts before the format check.
      boolean valid = !StringUtils2.isBlank(askDate) && (askDate.equals("M") || askDate.equals("W") || askDate.equals("D"));
      if (valid) {
         askDate = this.formatDefaultDate(askDate);
      }

      if (askDate != null) {
         // The number of dashes picks the check: 1 means year-month, 2 means a full date (with any
         // W suffix removed before checking), and 0 or more than 2 is rejected.
         switch (StringUtils2.countChar(askDate, '-')) {
            case 0:
               valid = false;
               msg = "The date text must conform to the following format yyyy-MM-dd";
               break;
            case 1:
               valid = DateUtils2.isValidYearMonth(askDate);
               msg = "The date text must conform to the following format yyyy-MM";
               break;
            case 2:
               valid = DateUtils2.isDate(askDate.indexOf("W") >= 0 ? StringUtils2.substringBefore(askDate, "W") : askDate);
               msg = askDate.indexOf("W") >= 0 ? "The date text must conform to the following format yyyy-MM-dd'W'" : "The date text must conform to the following format yyyy-MM";
               break;
            default:
               valid = false;
               msg = "The date text must conform to the following format yyyy-MM-dd";
         }
      } else {
         valid = false;
         msg = "The date text must conform to the following format yyyy-MM-dd";
      }

      if (!valid) {
         // A bad date is reported as an error and does not stop the rebuild; the screen falls back
         // to the current month.
         ZenlaroException error = new ZenlaroException((short)277, msg, (byte)2, new Integer(this.dataAccess.muid));
         this.clientContext.errorHandler.onError(error);
         askDate = this.formatDefaultDate("M");
      } else {
         // normalizeDate pads each part, so "7-3" becomes "0007-03". When it returns null, the
         // current month is used.
         askDate = normalizeDate(askDate);
         if (askDate == null) {
            askDate = this.formatDefaultDate("M");
         }
      }

      // The week form is tested first because every week date is also a full date. If the
      // requested form's view is disabled, the text is converted to the next enabled mode after
      // it, and -1 (no mode enabled) gives the month form.
      if (isWeekDate(askDate)) {
         if (!this.clientContext.config.calendarWeekViewEnabled) {
            askDate = convertDateFormat(askDate, (byte)2, this.getSecondaryChildren((byte)2));
         }
      } else if (isFullDate(askDate)) {
         if (!this.clientContext.config.calendarDayViewEnabled) {
            askDate = convertDateFormat(askDate, (byte)1, this.getSecondaryChildren((byte)1));
         }
      } else if (!this.clientContext.config.calendarMonthViewEnabled) {
         askDate = convertDateFormat(askDate, (byte)0, this.getSecondaryChildren((byte)0));
      }

      // Guards against a blank conversion result by falling back to the current month.
      if (StringUtils2.isBlank(askDate)) {
         askDate = this.formatDefaultDate("M");
      }

      // Picks the date to test against the range and the view mode that date implies. A month text
      // is tested as the first of its month, for example "yyyy-MM" becomes "yyyy-MM-01".
      if (this.hasDateRange()) {
         Date date = null;
         byte oldViewMode;
         if (isFullDate(askDate)) {
            if (isWeekDate(askDate) && this.clientContext.config.calendarWeekViewEnabled) {
               date = DateUtils2.parseDate(StringUtils2.substringBefore(askDate, "W"), true);
               oldViewMode = 2;
            } else if (this.clientContext.config.calendarDayViewEnabled) {
               date = DateUtils2.parseDate(askDate, true);
               oldViewMode = 1;
            } else {
               oldViewMode = 0;
            }
         } else {
            date = DateUtils2.parseDate(askDate + "-01", true);
            oldViewMode = 0;
         }

         String minDate = this.minDate;
         String maxDate = this.maxDate;
         if (minDate != null || maxDate != null) {
            Date start = DateUtils2.parseDate(minDate, true);
            Date end = DateUtils2.parseDate(maxDate, true);
            // Only a date outside the range is replaced; a date inside it is kept as requested.
            boolean outOfBounds = date.getTime() < start.getTime() || date.getTime() > end.getTime();
            if (outOfBounds) {
               // Today at midnight, read from the simulated clock when that is active; the
               // Calendar fields 11 to 14 are hour of day, minute, second and millisecond.
               Calendar calendar = Calendar.getInstance();
               if (this.clock.simulated) {
                  calendar.setTimeInMillis(this.clock.currentTime());
               }

               calendar.set(11, 0);
               calendar.set(12, 0);
               calendar.set(13, 0);
               calendar.set(14, 0);
               Date currentDay = calendar.getTime();
               boolean outOfBoundsCurrent = currentDay.getTime() < start.getTime() || currentDay.getTime() > end.getTime();
               // If today is also outside the range, the range start is used in the mode's form;
               // otherwise today is used. For month mode, minDate is cut at its last '-' (char
               // 45), so "yyyy-MM-dd" becomes "yyyy-MM".
               switch (oldViewMode) {
                  case 1:
                     this.selectedDate = outOfBoundsCurrent ? minDate : this.formatDefaultDate("D");
                     break;
                  case 2:
                     this.selectedDate = outOfBoundsCurrent ? minDate + "W" : this.formatDefaultDate("W");
                     break;
                  default:
                     this.selectedDate = outOfBoundsCurrent ? minDate.substring(0, minDate.lastIndexOf(45)) : this.formatDefaultDate("M");
               }
            } else {
               this.selectedDate = askDate;
            }
         } else {
            this.selectedDate = askDate;
         }
      } else {
         this.selectedDate = askDate;
      }

      // Must run after minDate and maxDate are set, because indexAppointments filters by them.
      this.indexAppointments(answers[1]);
      String dateText = this.selectedDate;
      // The view mode follows the final selected date when it changes: a "W" suffix gives 2, a full
      // date gives 1, and anything else gives 0. A rebuild on the same date keeps the mode the
      // switch-view button set (onRefresh).
      if (!StringUtils2.equalsNullSafe(dateText, shownDate)) {
         this.viewMode = !isWeekDate(dateText) ? (isFullDate(dateText) ? (byte)1 : (byte)0) : (byte)2;
      }
      return answers;
   }

   @Override
   public final void onRefresh(boolean originatedFromRefreshAction) {
      // Toggling is only legal when isSwitchViewButtonVisible holds; otherwise this throws.
      if (!this.isSwitchViewButtonVisible()) {
         throw new IllegalStateException("Cannot toggle view in CalendarScreen without enabled toggle button");
      } else {
         // Only a toggle that did not come from the refresh action marks the screen finished, so its
         // view lays out again (ScreenState.needsBackHandling, then onLayoutChanged).
         if (!originatedFromRefreshAction) {
            this.changeFlags.finished = true;
         }

         // Moves to the next enabled mode after the current one, wrapping from week back to month.
         this.viewMode = this.getSecondaryChildren(this.viewMode);
      }
   }

   // Returns the next enabled view mode after the given one, or -1 if no view mode is enabled.
   private byte getSecondaryChildren(byte currentChildren) {
      boolean enabledChildrenFound = false;
      if (!this.clientContext.config.calendarMonthViewEnabled && !this.clientContext.config.calendarDayViewEnabled && !this.clientContext.config.calendarWeekViewEnabled) {
         return -1;
      } else {
         // The search starts one past the current mode. For example, from 0 with only week
         // enabled, 1 (day) is off, 2 (week) is on, and 2 is returned. If only the current mode is
         // enabled, the loop wraps back to it after two misses.
         byte testValue = (byte)((currentChildren + 1) % 3);
         boolean isEnabled = false;
         byte triedCombinations = 0;

         while(!enabledChildrenFound && triedCombinations != 3) {
            switch (testValue) {
               case 0:
                  isEnabled = this.clientContext.config.calendarMonthViewEnabled;
                  break;
               case 1:
                  isEnabled = this.clientContext.config.calendarDayViewEnabled;
                  break;
               case 2:
                  isEnabled = this.clientContext.config.calendarWeekViewEnabled;
                  break;
               default:
                  isEnabled = false;
            }

            if (isEnabled) {
               enabledChildrenFound = true;
            } else {
               testValue = (byte)((testValue + 1) % 3);
               ++triedCombinations;
            }
         }

         // triedCombinations reaches 3 only when all three modes are off, which the early return
         // already handles.
         return triedCombinations == 3 ? -1 : testValue;
      }
   }

   @Override
   public final String getStartDate() {
      return this.minDate;
   }

   @Override
   public final String getEndDate() {
      return this.maxDate;
   }

   /**
    * Reads the code-69 answer again on each call; a range exists only when the validator returns
    * null for the start and end texts.
    */
   private boolean hasDateRange() {
      PreparedAnswer dateSetting = this.answers.findByCode((byte)69);
      String minDate = this.answers.getTextBeforeSeparator(0, dateSetting);
      String maxDate = this.answers.getTextBeforeSeparator(1, dateSetting);
      return DateRangeValidator.validateDateRange(minDate, maxDate) == null;
   }

   @Override
   public final short getChangePrimaryKey() {
      PreparedReply answer = this.answers.findByCode((byte)69);
      // -1 when there is no code-69 answer.
      return answer != null ? answer.answerId : -1;
   }

   @Override
   public final String getChangeSecondaryKey() {
      PreparedAnswer answerDefinition = this.answers.findByCode((byte)69);
      return answerDefinition == null ? null : answerDefinition.clientKey;
   }

   private static boolean isFullDate(String dateText) {
      // The bare letter "D" also counts as a full date, so the D shortcut is treated as day form
      // before it is expanded.
      return !StringUtils2.isBlank(dateText) && (StringUtils2.countChar(dateText, '-') == 2 || dateText.equals("D"));
   }

   private static boolean isWeekDate(String dateText) {
      if (!isFullDate(dateText)) {
         return false;
      } else {
         // A week date is a full date ending in "W"; the bare "W" has no dashes and so is neither
         // a full date nor a week date.
         return dateText.endsWith("W");
      }
   }

   /**
    * "M" and any other mode give "yyyy-MM", "D" gives "yyyy-MM-dd" and "W" gives "yyyy-MM-ddW",
    * with month and day padded to two digits. Calendar.get(2) counts months from 0, hence the +1.
    */
   private String formatDefaultDate(String mode) {
      Calendar calendar = Calendar.getInstance();
      if (this.clock.simulated) {
         calendar.setTimeInMillis(this.clock.currentTime());
      }

      int year = calendar.get(1);
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      StringBuffer buffer = new StringBuffer();
      buffer.append(year);
      buffer.append("-");
      buffer.append(StringUtils2.padLeft(2, String.valueOf(month)));
      if (mode.equals("D") || mode.equals("W")) {
         buffer.append("-");
         buffer.append(StringUtils2.padLeft(2, String.valueOf(day)));
         if (mode.equals("W")) {
            buffer.append("W");
         }
      }

      return buffer.toString();
   }

   private void indexAppointments(PreparedAnswer[] appointmentDefinitions) {
      this.appointmentCache = new AppointmentStore();
      Date endDate = null;
      Date startDate = null;
      if (this.hasDateRange()) {
         startDate = DateUtils2.parseDate(this.minDate, true);
         endDate = DateUtils2.parseDate(this.maxDate, true);
      }

      for(int i = 0; i < appointmentDefinitions.length; ++i) {
         PreparedAnswer definition = appointmentDefinitions[i];
         // Only answers with code 0 are appointments; answers with other codes in the group are
         // skipped.
         if (definition.answerCode == 0) {
            // Each failing appointment is reported as error 277 and skipped, and the loop goes on
            // with the next one.
            try {
               // Segments 0 to 4 hold the date, begin time, end time, label and color.
               String str = this.answers.getFirstSegment(0, definition);
               if (!DateUtils2.isDate(str)) {
                  throw new Exception("Invalid appointment date: " + str + ". Must be defined in format YYYY-MM-DD");
               }

               String apBeginTime = this.answers.getFirstSegment(1, definition);
               if (!StringUtils2.isBlank(apBeginTime) && !DateUtils2.isTime(apBeginTime)) {
                  throw new Exception("Invalid appointment beginTime: " + apBeginTime + ". Must be defined in format HH:MM");
               }

               String apEndTime = this.answers.getFirstSegment(2, definition);
               if (!StringUtils2.isBlank(apEndTime) && !DateUtils2.isTime(apEndTime)) {
                  throw new Exception("Invalid appointment endTime: " + apEndTime + ". Must be defined in format HH:MM");
               }

               str = DateUtils2.toIsoDate(str);
               apBeginTime = DateUtils2.toIsoTime(apBeginTime);
               apEndTime = DateUtils2.toIsoTime(apEndTime);
               String apLabel = StringUtils2.applyReplacements(this.textsByKey, this.answers.getFirstSegment(3, definition));
               String apColor = this.answers.getFirstSegment(4, definition);
               // Both times must be set, or both blank for an appointment with no times; one set
               // alone is rejected.
               if (StringUtils2.isBlank(apBeginTime) == StringUtils2.isBlank(apEndTime)) {
                  Date dtStart = DateUtils2.parseDate(str, true);
                  String sDtStart = DateUtils2.formatDate(dtStart, (java.util.TimeZone) null, true);
                  Date dtBeginTime = StringUtils2.isBlank(apBeginTime) ? null : DateUtils2.parseDateTime(sDtStart + "T" + apBeginTime, true);
                  Date dtEndTime = StringUtils2.isBlank(apEndTime) ? null : DateUtils2.parseDateTime(sDtStart + "T" + apEndTime, true);
                  // An end of "00:00" with a begin other than "00:00" means midnight at the end of
                  // that day, so one day (86400000 ms) is added. For example, 22:00 to 00:00 ends
                  // at 00:00 of the next day and is not rejected as ending before it begins.
                  boolean isFullDay = dtEndTime != null && StringUtils2.equalsNullSafe(apEndTime, "00:00") && !StringUtils2.equalsNullSafe(apBeginTime, "00:00");
                  if (isFullDay) {
                     dtEndTime = new Date(dtEndTime.getTime() + 86400000L);
                  }

                  if (dtBeginTime != null && dtEndTime != null && dtEndTime.before(dtBeginTime)) {
                     throw new Exception("Invalid appointment endTime: " + apEndTime + ". Must be before beginTime: " + apBeginTime);
                  } else {
                     Color2 route = RouteFactory.newRouteFromPreferences(definition, this.clientContext.customization);
                     byte rank = definition != null ? definition.weight : 0;
                     // A missing or unparsable color falls back to customization color 11, and the
                     // alpha is always forced to opaque.
                     int color = ColorUtils.withOpaqueAlpha(ColorUtils.parseColorOrDefault(apColor, this.clientContext.customization.options.getColor(11)));
                     String dateText = StringUtils2.isBlank(apBeginTime) ? null : this.timeFormatter.resolve(apBeginTime);
                     String endDateText = StringUtils2.isBlank(apEndTime) ? null : this.timeFormatter.resolve(apEndTime);
                     String searchDate = this.timeFormatter.decryptWithKey(str, (byte)0);
                     DatedAppointment appointment = new DatedAppointment(i, dtStart, dtBeginTime, dtEndTime, apLabel, route, rank, color, dateText, endDateText, searchDate);
                     // Appointments whose start lies outside the range are dropped without an
                     // error.
                     boolean validDate = !this.hasDateRange() || this.hasDateRange() && !appointment.start.before(startDate) && !appointment.start.after(endDate);
                     if (validDate) {
                        AppointmentStore cache = this.appointmentCache;
                        // Files the appointment under year, then month, then day in nested maps,
                        // and creates each level on first use.
                        Integer year = appointment.year;
                        HashMap yearMap;
                        if (!cache.appointmentsByDate.containsKey(year)) {
                           yearMap = new HashMap<>();
                           cache.appointmentsByDate.put(year, yearMap);
                        } else {
                           yearMap = (HashMap) cache.appointmentsByDate.get(year);
                        }

                        Integer month = appointment.month;
                        HashMap monthMap;
                        if (!yearMap.containsKey(month)) {
                           monthMap = new HashMap<>();
                           yearMap.put(month, monthMap);
                        } else {
                           monthMap = (HashMap) yearMap.get(month);
                        }

                        Integer day = appointment.day;
                        List dayAppointments;
                        if (!monthMap.containsKey(day)) {
                           dayAppointments = new ArrayList<>();
                           monthMap.put(day, dayAppointments);
                        } else {
                           dayAppointments = (List) monthMap.get(day);
                        }

                        dayAppointments.add(appointment);
                        // The day list is sorted again after each add, so it always stays in the
                        // natural order of DatedAppointment.
                        Collections.sort(dayAppointments);
                        cache.lookupCache.put(appointment.id, appointment);
                     }
                  }
               } else {
                  throw new Exception("Both, begin and end time of an appointment have to be set or null.");
               }
            } catch (Exception exception) {
               ZenlaroException error = new ZenlaroException((short)277, exception.getMessage(), (byte)2, new Integer(this.dataAccess.muid));
               this.clientContext.errorHandler.onError(error);
            }
         }
      }

   }

   /**
    * Rewrites a date text from one view mode's form into another. Month to day appends "-01", and
    * month to week appends "-01W". Day or week to month drops the last "-dd" part, week to day
    * drops the W, and day to week appends W. -1 is treated like month, and unknown modes give "".
    */
   private static String convertDateFormat(String dateText, byte fromMode, byte toMode) {
      switch (fromMode) {
         case 0:
            switch (toMode) {
               case -1:
               case 0:
                  return dateText;
               case 1:
                  dateText = dateText + "-" + StringUtils2.padLeft(2, "1");
                  return dateText;
               case 2:
                  dateText = dateText + "-" + StringUtils2.padLeft(2, "1") + "W";
                  return dateText;
               default:
                  dateText = "";
                  return dateText;
            }
         case 1:
            switch (toMode) {
               case -1:
               case 0:
                  dateText = dateText.substring(0, dateText.lastIndexOf("-"));
                  return dateText;
               case 1:
                  return dateText;
               case 2:
                  dateText = dateText + "W";
                  return dateText;
               default:
                  dateText = "";
                  return dateText;
            }
         case 2:
            switch (toMode) {
               case -1:
               case 0:
                  dateText = dateText.substring(0, dateText.lastIndexOf("-"));
                  return dateText;
               case 1:
                  dateText = dateText.substring(0, dateText.indexOf("W"));
                  return dateText;
               case 2:
                  return dateText;
               default:
                  dateText = "";
                  return dateText;
            }
         default:
            dateText = "";
            return dateText;
      }
   }

   /**
    * Returns the date padded to 4-digit year and 2-digit month and day, keeping any W suffix, for
    * example "7-3-5W" becomes "0007-03-05W". parseDate is called only so that an unparsable day
    * throws.
    */
   private static String normalizeDate(String dateText) {
      String cleanDate = null;
      if (isFullDate(dateText)) {
         try {
            boolean isWeek = isWeekDate(dateText);
            if (isWeek) {
               cleanDate = StringUtils2.substringBefore(dateText, "W");
            } else {
               cleanDate = dateText;
            }

            int year = Integer.parseInt(StringUtils2.substringBefore(cleanDate, "-"));
            String monthDay = StringUtils2.substringAfter(cleanDate, "-");
            int month = Integer.parseInt(StringUtils2.substringBefore(monthDay, "-"));
            int day = Integer.parseInt(StringUtils2.substringAfter(monthDay, "-"));
            cleanDate = StringUtils2.padLeft(4, String.valueOf(year)) + "-" + StringUtils2.padLeft(2, String.valueOf(month)) + "-" + StringUtils2.padLeft(2, String.valueOf(day));
            DateUtils2.parseDate(cleanDate, true);
            if (isWeek) {
               cleanDate = cleanDate + "W";
            }
         } catch (Exception exception) {
         }
      } else {
         try {
            int year = Integer.parseInt(StringUtils2.substringBefore(dateText, "-"));
            int month = Integer.parseInt(StringUtils2.substringAfter(dateText, "-"));
            // A month text is kept only for a positive year and a month from 1 to 12; anything
            // else, including a parse failure, returns null.
            if (year > 0 && month > 0 && month <= 12) {
               cleanDate = StringUtils2.padLeft(4, String.valueOf(year)) + "-" + StringUtils2.padLeft(2, String.valueOf(month));
            }
         } catch (Exception exception) {
            cleanDate = null;
         }
      }

      return cleanDate;
   }

   @Override
   public final boolean hasActionFooter() {
      // The footer shows only when a code-71 answer exists; getActionPrimaryKey and
      // getActionSecondaryKey read that same answer and give -1 or null without it.
      return this.answers.findByCode((byte)71) != null;
   }

   @Override
   public final short getActionPrimaryKey() {
      PreparedReply answer = this.answers.findByCode((byte)71);
      return answer != null ? answer.answerId : -1;
   }

   @Override
   public final String getActionSecondaryKey() {
      String labelText = null;
      PreparedAnswer answer = this.answers.findByCode((byte)71);
      if (answer != null) {
         labelText = answer.clientKey;
      }

      return labelText;
   }

   @Override
   public final short getDataPrimaryKey() {
      // -1 when there is no code-72 answer; getDataSecondaryKey gives null in that case.
      PreparedReply answer = this.answers.findByCode((byte)72);
      return answer != null ? answer.answerId : -1;
   }

   /** The client key of the appointment's answer; appointment ids are positions in the listed answers. */
   @Override
   public final String getAnswerIndex(int id) {
      PreparedAnswer answer = this.answers.getAnswerAt(id);
      return answer != null ? answer.clientKey : null;
   }

   @Override
   public final String getDataSecondaryKey() {
      String labelText = null;
      PreparedAnswer answer = this.answers.findByCode((byte)72);
      if (answer != null) {
         labelText = answer.clientKey;
      }

      return labelText;
   }

   @Override
   public final String getHeaderText() {
      PreparedAnswer secondaryAnswerDef = this.answers.findByCode((byte)72);
      // Precedence is overrideHint, then the code-72 answer's text, then the configured default
      // label, and the chosen text then passes through the text replacements.
      String labelText = this.overrideHint != null ? this.overrideHint : (secondaryAnswerDef != null ? secondaryAnswerDef.answerText : this.clientContext.config.secondaryOkLabel);
      return StringUtils2.applyReplacements(this.textsByKey, labelText);
   }

   @Override
   public final boolean hasPendingSelection() {
      return false;
   }

   @Override
   public final boolean isNavigable() {
      // Navigation needs both a code-72 answer and a selected answer.
      return this.answers.findByCode((byte)72) != null && this.hasSelectedAnswer();
   }

   @Override
   public final PreparedAnswer getCurrentSelection() {
      return this.getSelectedAnswer();
   }

   @Override
   public final PreparedReply[] getAnswerArray() {
      return this.getSelectedAnswers();
   }

   @Override
   public final boolean isSingleAnswer() {
      return false;
   }

   @Override
   public final boolean hasAnswers() {
      return false;
   }

   @Override
   public final boolean hasDefaultAnswer() {
      return false;
   }

   @Override
   public final String getDateString() {
      // The week suffix is stripped, so the view always gets "yyyy-MM" or "yyyy-MM-dd".
      return !this.selectedDate.endsWith("W") ? this.selectedDate : this.selectedDate.substring(0, this.selectedDate.length() - 1);
   }

   @Override
   public final byte getViewMode() {
      // While color bars are hidden, month mode (0) is always reported, whatever viewMode holds.
      return !this.isHideColorBars() ? this.viewMode : 0;
   }

   @Override
   public final boolean isSwitchViewButtonVisible() {
      boolean isEnabled = false;
      // Stops counting at the second enabled mode; the button is shown only when at least two
      // modes are enabled, the toggle button config is on and color bars are not hidden.
      boolean[] customSettings = new boolean[]{this.clientContext.config.calendarMonthViewEnabled, this.clientContext.config.calendarDayViewEnabled, this.clientContext.config.calendarWeekViewEnabled};
      byte enabledSettings = 0;

      for(int i = 0; i < customSettings.length; ++i) {
         if (customSettings[i]) {
            ++enabledSettings;
            if (enabledSettings >= 2) {
               if (this.clientContext.config.calendarToggleButton && !this.isHideColorBars()) {
                  isEnabled = true;
               }

               return isEnabled;
            }
         }
      }

      return isEnabled;
   }

   @Override
   public final boolean isCurrentTimeVisible() {
      return this.clientContext.config.calendarTimelineAnchoring;
   }

   @Override
   public final byte getToggleButtonType() {
      // Reports the mode a press would switch to, or -1 when the button is hidden.
      return this.isSwitchViewButtonVisible() ? this.getSecondaryChildren(this.viewMode) : -1;
   }

   @Override
   public final boolean isHideColorBars() {
      // Color bars are hidden only when the no-appointments month style is configured and the
      // screen is expanded.
      return this.clientContext.config.calendarMonthViewNoAppointmentsMode && this.isExpanded();
   }

   @Override
   public final AppointmentProvider getCache() {
      return this.appointmentCache;
   }

   @Override
   public final Color2 getHeaderStyle() {
      ManagerFactory manager = this.clientContext;
      // The header uses palette 1, color 1, with customization color 4 as the given color.
      byte paletteId = 1;
      byte colorId = 1;
      return new Color2(paletteId, colorId, manager.customization.options.getColor(4));
   }

   @Override
   public final Color2 getFooterStyle() {
      ManagerFactory manager = this.clientContext;
      // The footer uses palette 1, color 0, with customization color 29 as the given color.
      byte paletteId = 1;
      byte colorId = 0;
      return new Color2(paletteId, colorId, manager.customization.options.getColor(29));
   }

   @Override
   public final byte getDefaultMode() {
      return this.clientContext.config.calendarMonthViewStyle;
   }
}
