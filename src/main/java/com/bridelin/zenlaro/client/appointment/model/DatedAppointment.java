package com.bridelin.zenlaro.client.appointment.model;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;

/**
 * Defines an appointment (an event in time).
 */
public final class DatedAppointment implements Appointment, Comparable {
	/** The start date of the appointment. */
	final Date start;
	/** The date-object containing the starting time of the appointment. */
	private final Date beginTime;
	/** The date-object containing the ending time of the appointment. */
	private final Date endTime;
	/** The text representing the content of the appointment. */
	private final String text;

	/** The id of the appointment. */
	final int id;
	/**
	 * Stays 1 until getGroupedAppointments sets it.
	 */
	int rank = 1;
	// Hour and minute from beginTime/endTime in the calendar of DateUtils2.UTC
	private int beginHour;
	private int beginMinute;
	private int endHour;
	private int endMinute;
	// year
	int year;
	// month between 0=JAN, ..., 11=DEC
	int month;
	// month day (1st = 1, ..., 31st = 31)
	int day;
	private String title;
	private String location;
	private String description;
	private final Color2 colour;
	private final byte status;
	private final int category;

	/**
	 * Constructor for an Appointment.
	 * 
	 * @param id
	 *            The id of the appointment
	 * @param start
	 *            The start date of the appointment.
	 * @param beginTime
	 *            The starting time of the appointment.
	 * @param endTime
	 *            The ending time of the appointment.
	 * @param text
	 *            The text representing the content of the appointment
	 */
	public DatedAppointment(final int id,
			final Date start,
			final Date beginTime,
			final Date endTime,
			final String text,
			final Color2 colour,
			final byte status,
			final int category,
			final String title,
			final String location,
			final String description
			) {
		this.id = id;
		this.start = start;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.text = text;

		this.colour = colour;
		this.status = status;
		this.category = category;
		this.title = title;
		this.location = location;
		this.description = description;

		// Year, month and day are taken from start in DateUtils2.UTC; month is 0-based, as
		// in Calendar.
		Calendar calendar = Calendar.getInstance(DateUtils2.UTC);
		calendar.setTime(start);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		if (beginTime != null) {
			calendar = Calendar.getInstance(DateUtils2.UTC);
			calendar.setTime(beginTime);
			beginHour = calendar.get(Calendar.HOUR_OF_DAY);
			beginMinute = calendar.get(Calendar.MINUTE);
		} else {
			// -1 marks a missing time in both hour and minute.
			beginHour = -1;
			beginMinute = -1;
		}
		if (endTime != null) {
			calendar = Calendar.getInstance(DateUtils2.UTC);
			calendar.setTime(endTime);
			endHour = calendar.get(Calendar.HOUR_OF_DAY);
			endMinute = calendar.get(Calendar.MINUTE);
		} else {
			endHour = -1;
			endMinute = -1;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int compareTo(final Object or2) {
		// Order is by start date first. Then an appointment without a begin time sorts before one
		// with a begin time, followed by earlier begin times. For equal begin times, the later end
		// sorts first, and a missing end sorts last.
		int result = 0;
		final DatedAppointment other = (DatedAppointment) or2;
		if (this != other) {
			if (start.after(other.start)) {
				result = 1;
			} else if (start.before(other.start)) {
				result = -1;
			} else if (other.beginTime != null || beginTime != null) {
				if (other.beginTime == null && beginTime != null) {
					result = 1;
				} else if (other.beginTime != null && beginTime == null) {
					result = -1;
				} else {
					if (beginTime.before(other.beginTime)) {
						result = -1;
					} else if (beginTime != null && other.beginTime != null
							&& beginTime.equals(other.beginTime)) {
						if (endTime != null && other.endTime != null) {
							if (endTime.before(other.endTime)) {
								// An earlier end sorts later, so with equal begins the longer
								// appointment comes first.
								result = 1;
							} else if (endTime.after(other.endTime)) {
								result = -1;
							} else if (id != other.id) {
								result = id < other.id ? -1 : 1;
							}
						} else if (endTime == null && other.endTime == null) {
							result = id < other.id ? -1 : (id > other.id ? 1 : 0);
						} else if (endTime == null) {
							result = 1;
						} else if (other.endTime == null) {
							result = -1;
						}
					} else {
						// 2nd level compare by "endTime"
						if (endTime == null || endTime.after(other.beginTime)) {
							result = 1;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return value of the hour attribute of the begin time (hours on 24-hour
	 *         clock). Valid values range from 0 to 23. A negative value
	 *         indicates that there is no begin time.
	 */
	@Override
	public final int getBeginHour() {
		return beginHour;
	}

	/**
	 * @return value of the minute attribute of the begin time. Valid values
	 *         range from 0 to 59.
	 */
	@Override
	public final int getBeginMinute() {
		return beginMinute;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final String getLocation() {
		return location;
	}
	
	/**
	 * @return value of the hour attribute of the end time (hours on 24-hour
	 *         clock). Valid values range from 0 to 23. A negative value
	 *         indicates that there is no end time.
	 */
	@Override
	public final int getEndHour() {
		return endHour;
	}

	/**
	 * @return value of the minute attribute of the end time. Valid values range
	 *         from 0 to 59.
	 */
	@Override
	public final int getEndMinute() {
		return endMinute;
	}

	@Override
	public final int getId() {
		return id;
	}

	/**
	 * @return this appointment's text.
	 */
	@Override
	public final String getText() {
		return text;
	}

	/**
	 * Creates a String representation of this appointment (for debug purposes).
	 */
	@Override
	public final String toString() {
		return "Appointment [_year=" + year + ", _month=" + month + ", _day="
				+ day + ", _beginHour=" + beginHour + ", _beginMinute="
				+ beginMinute + ", _endHour=" + endHour + ", _endMinute="
				+ endMinute + ", _text=" + text + "]";
	}

	/**
	 * Appointments on different start dates never overlap. A timed appointment also needs an end
	 * time, or endTime.equals throws NullPointerException.
	 */
	public final boolean overlaps(final DatedAppointment appointment2) {
		boolean result = false;
		// assume (true) that appointments are on same day
		if (start.equals(appointment2.start)) {
			// if one of them is an all day event no overlap
			if (beginTime == null || appointment2.beginTime == null) {
				// An appointment without a begin time never overlaps anything.
				return false;
			} else if (beginTime.equals(appointment2.beginTime)
					|| endTime.equals(appointment2.endTime)
					// check for 'touch' overlap, or 'within' overlapping
					|| (beginTime.after(appointment2.beginTime) && beginTime
							.before(appointment2.endTime))
					|| (endTime.after(appointment2.beginTime) && endTime
							.before(appointment2.endTime))
					|| (beginTime.before(appointment2.beginTime) && endTime
							.after(appointment2.endTime))
					|| (beginTime.after(appointment2.beginTime) && endTime
							.before(appointment2.endTime))) {
				// The comparisons are strict, so touching appointments such as 9:00-10:00 and
				// 10:00-11:00 do not overlap.
				result = true;
				// special case for short events (under half an hour): end time extended to 30min after begin
			} else if (getDurationHours() < 0.5) {
				// 1000 * 60 * 30 ms is 1,800,000 ms, or 30 minutes.
				Date end1extended = new Date(beginTime.getTime() + 1000L
						* 60 * 30);
				Date end2 = (appointment2.getDurationHours() < 0.5) ? new Date(
						appointment2.beginTime.getTime() + 1000L * 60 * 30)
						: appointment2.endTime;
				if (end1extended.after(appointment2.beginTime)
						&& end1extended.before(end2)) {
					result = true;
				}
			}
			// special case for short events (under half an hour)
			if (!result && appointment2.getDurationHours() < 0.5) {
				Date end2extended = new Date(appointment2.beginTime.getTime() + 1000L
						* 60 * 30);
				Date end1 = (getDurationHours() < 0.5) ? new Date(beginTime.getTime() + 1000L
						* 60 * 30) : endTime;
				if (end2extended.after(beginTime) && end2extended.before(end1)) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public final boolean isAllDay() {
		// An appointment with only one of the two times is not all day, yet its begin hour may
		// still be -1.
		return beginTime == null && endTime == null;
	}

	@Override
	public final double getDurationHours() {
		// Both times must be non-null; the result is negative when the end lies before the begin.
		return (endTime.getTime() - beginTime.getTime()) / 1000.0 / 60 / 60;
	}

	@Override
	public final Color2 getColour() {
		return colour;
	}

	@Override
	public final byte getStatus() {
		return status;
	}

	@Override
	public final int getCategory() {
		return category;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getRank() {
		return rank;
	}
}
