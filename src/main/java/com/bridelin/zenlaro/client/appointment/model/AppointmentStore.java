/*
 * Answers date queries from a three-level map of year, month and day to a list of appointments,
 * and every query reads that map through findAppointments or the same key checks.
 * getGroupedAppointments keeps only timed entries, sorts them with DatedAppointment.compareTo and
 * deals them into columns in which each entry does not overlap the one placed before it. It then
 * writes a rank into each DatedAppointment. Stored entries must be DatedAppointment instances,
 * because the grouping and rank code casts to that class.
 */
package com.bridelin.zenlaro.client.appointment.model;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Implementation of the {@link AppointmentProvider}.
 * Appointments are stored in nested maps keyed by year, month and day.
 */
public final class AppointmentStore implements AppointmentProvider {
	/** Map that contains the appointments, search key is the date. */
	final HashMap appointmentsByDate;
	final HashMap lookupCache;

	/**
	 * Creates an empty store.
	 */
	public AppointmentStore() {
		// Outer keys are Integer years; each value is a HashMap of Integer months, whose values
		// are HashMaps of Integer days to a List of appointments.
		appointmentsByDate = new HashMap();
		lookupCache = new HashMap();
	}

	
	/**
	 * @return appointments for requested date.
	 */
	private List findAppointments(final int year, final int month, final int day) {
		List result;
		final Integer yearNumber = new Integer(year);
		if (!appointmentsByDate.containsKey(yearNumber)) {
			result = new ArrayList();
		} else {
			final HashMap month1 = (HashMap) appointmentsByDate.get(yearNumber);
			final Integer monthNumber = new Integer(month);
			if (!month1.containsKey(monthNumber)) {
				result = new ArrayList();
			} else {
				final HashMap day1 = (HashMap) month1.get(monthNumber);
				final Integer dayNumber = new Integer(day);
				if (!day1.containsKey(dayNumber)) {
					result = new ArrayList();
				} else {
					// The stored list itself is returned, not a copy, so a caller that changes it
					// changes the store.
					result = (List) day1.get(dayNumber);
				}
			}
		}
		return result;
	}

	/**
	 * @return a list of columns of appointments. Consecutive appointments in one column don't
	 *         overlap; an overlapping appointment is moved to a later column.
	 */
	private static List groupOverlapping(final List appointments) {
		List result;
		final int size = appointments.size();
		result = new LinkedList();
		if (size > 0) {
			// Sorting reorders the given list in place; getGroupedAppointments passes its own
			// filtered list, not the stored one.
			Collections.sort(appointments);
			// Capacity equals the list size, and every re-add follows a poll, so the queue always
			// has room.
			final Queue q = new ArrayBlockingQueue(size);
			q.addAll(appointments);
			List subList = new LinkedList();
			DatedAppointment mark = null, knownApp = null, app;
			for (;;) {
				app = (DatedAppointment) q.poll();
				if (app == null) {
					break;
				}
				// When the first deferred appointment comes round again, every other entry has had
				// its turn for this column, so the column is closed and tracking is reset.
				if (!(app != mark)) { // mark again, close subList, open new
										// subList
					result.add(subList);
					subList = new LinkedList();
					mark = null;
					knownApp = null;
				}
				if (!app.isAllDay()) {
					// Overlap is tested only against knownApp, the last appointment placed in this
					// column. Example: A 9:00-10:00, B 9:30-10:30 and C 10:30-11:00 give column
					// [A, C] with B deferred; B then returns as mark and forms column [B].
					if (knownApp == null || !app.overlaps(knownApp)) {
						subList.add(app);
						knownApp = app;
					} else {
						// overlapping appointments are queued again for the next column
						if (app.overlaps(knownApp)) {
							if (mark == null) {
								mark = app;
							}
							q.add(app);
						}
					}
				}
			}
			// The last column is added here because the loop ends on an empty queue, not on the
			// mark.
			if (subList.size() > 0) {
				result.add(subList);
			}
		}
		return result;
	}

	/**
	 * Binary search over a column in compareTo order that tests overlap only at each probed
	 * midpoint; once the range is down to one non-overlapping element, it returns false.
	 */
	private static boolean overlapsAny(final DatedAppointment mine, final List appointments) {
		boolean result = false;
		int start = 0;
		int end = appointments.size();
		while (start < end) {
			final int mid = (int) Math.floor((start + end) / 2);
			final DatedAppointment athis = (DatedAppointment) appointments.get(mid);
			if (mine.overlaps(athis)) {
				result = true;
				break;
			}
			if (mid == start) {
				result = false;
				break;
			}
			final int compare = mine.compareTo(athis);
			if (compare > 0) {
				start = mid;
			} else {
				end = mid;
			}
		}
		return result;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Appointment[][] getGroupedAppointments(final int year, final int month, final int day) {
		Appointment[][] result;
		List subList = findAppointments(year, month, day);
		// filter out all day appointments
		final List realApps = new LinkedList();
		for (int i = 0; i < subList.size(); i++) {
			final Appointment app = (Appointment) subList.get(i);
			// Timed appointments have a begin hour of 0 to 23, while those without a begin time
			// have -1.
			if (app.getBeginHour() >= 0) {
				realApps.add(app);
			}
		}
		// split appointments into columns
		if (realApps.isEmpty()) {
			// When there are no timed appointments, the result is a 0 by 0 array.
			final int[] dims = { 0, 0 };
			result = (Appointment[][]) Array.newInstance(Appointment.class, dims);
		} else {
			final List allGroups = groupOverlapping(realApps);
			// also calculate the rank (maximum column) of each appointment
			// to do that find the column where each overlap ends
			List listi;
			for (int i = 0; i < allGroups.size(); i++) {
				listi = (List) allGroups.get(i);
				for (int j = 0; j < listi.size(); j++) {
					final DatedAppointment atj = (DatedAppointment) listi.get(j);
					// Rank is one plus the number of following columns, checked in order, that
					// hold no overlapping entry before one that does. In the example above, A gets
					// 1 and B gets 1, and C gets 2 because B ends exactly when C begins.
					int rank = 1;
					List listk;
					for (int k = i + 1; k < allGroups.size(); k++) {
						listk = (List) allGroups.get(k);
						if (overlapsAny(atj, listk)) {
							break;
						}
						rank++;
					}
					// This writes into the DatedAppointment objects held in the store, so the
					// ranks stay set after the call.
					atj.rank = rank;
				}
			}
			result = new Appointment[allGroups.size()][];
			for (int i = 0; i < allGroups.size(); i++) {
				subList = (List) allGroups.get(i);
				result[i] = (Appointment[]) subList.toArray(new Appointment[0]);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Appointment[] getAllDayAppointments(final int year, final int month, final int day) {
		final List subList = findAppointments(year, month, day);
		final List result = new LinkedList();
		// Only the leading run of all-day entries is returned; the scan stops at the first timed
		// appointment.
		for (int i = 0; i < subList.size(); i++) {
			final Appointment app = (Appointment) subList.get(i);
			if (app.isAllDay()) {
				result.add(app);
			} else {
				break;
			}
		}
		return (Appointment[]) result.toArray(new Appointment[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Appointment[] getAppointments(final int year, final int month, final int day) {
		Appointment[] result;
		final List subList = findAppointments(year, month, day);
		if (subList.size() > 0) {
			result = (Appointment[]) subList.toArray(new Appointment[0]);
		} else {
			result = new Appointment[0];
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasAppointment(final int year, final int month, final int day) {
		boolean result;
		final Integer yearNumber = new Integer(year);
		if (!appointmentsByDate.containsKey(yearNumber)) {
			result = false;
		} else {
			final HashMap month1 = (HashMap) appointmentsByDate.get(yearNumber);
			final Integer monthNumber = new Integer(month);
			if (!month1.containsKey(monthNumber)) {
				result = false;
			} else {
				final HashMap day1 = (HashMap) month1.get(monthNumber);
				final Integer dayNumber = new Integer(day);
				// A day key counts as having appointments even when its list is empty.
				if (!day1.containsKey(dayNumber)) {
					result = false;
				} else {
					result = true;
				}
			}
		}
		return result;
	}
}
