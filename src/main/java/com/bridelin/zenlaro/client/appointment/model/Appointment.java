package com.bridelin.zenlaro.client.appointment.model;

import com.bridelin.zenlaro.client.model2.Color2;

/**
 * Defines an appointment (an event in time).
 */
public interface Appointment {
	/**
	 * @return value of the hour attribute of the begin time (hours on 24-hour
	 *         clock). Valid values range from 0 to 23. A negative value
	 *         indicates that there is no begin time.
	 */
	public int getBeginHour();

	/**
	 * @return value of the minute attribute of the begin time. Valid values
	 *         range from 0 to 59.
	 */
	public int getBeginMinute();

	/**
	 * @return value of the hour attribute of the end time (hours on 24-hour
	 *         clock). Valid values range from 0 to 23. A negative value
	 *         indicates that there is no end time.
	 */
	public int getEndHour();

	/**
	 * @return value of the minute attribute of the end time. Valid values range
	 *         from 0 to 59.
	 */
	public int getEndMinute();

	public int getId();

	/**
	 * @return this appointment's text.
	 */
	public String getText();

	public String getTitle();

	/**
	 * Hours between the begin and end times, for example 1.5 for 9:00 to 10:30.
	 */
	public double getDurationHours();

	/**
	 * True only when there is neither a begin time nor an end time.
	 */
	public boolean isAllDay();

	public String getLocation();

	public Color2 getColour();

	public byte getStatus();

	public int getCategory();

	/**
	 * Number of columns, starting with its own, that the appointment can span in the grouped view;
	 * always at least 1.
	 */
	public int getRank();
}
