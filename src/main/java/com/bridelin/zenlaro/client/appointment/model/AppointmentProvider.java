package com.bridelin.zenlaro.client.appointment.model;

/**
 * Defines the interface of an appointment provider.
 */
public interface AppointmentProvider {
	/**
	 * Retrieves an array of appointments for the date specified.
	 */
	public Appointment[] getAppointments(int year, int month, int day);

	/**
	 * Retrieves the appointments with a begin time for the date specified, split into columns.
	 * 
	 * @return a 2D-array of appointments. Consecutive appointments in one of its sub-arrays
	 *         don't overlap.
	 */
	public Appointment[][] getGroupedAppointments(int year, int month, int day);

	/**
	 * Retrieves the all day appointments for the date specified.
	 */
	public Appointment[] getAllDayAppointments(int year, int month, int day);

	/**
	 * Determines if an appointment exists for a date.
	 */
	public boolean hasAppointment(int year, int month, int day);
}
