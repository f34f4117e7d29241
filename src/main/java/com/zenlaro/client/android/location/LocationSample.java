package com.zenlaro.client.android.location;

import android.location.Location;

/**
 * Snapshot of one fix; the provider keeps only its first letter, so "gps" is stored as 'g'.
 */
public final class LocationSample {

	double latitude = 0;
	double longitude = 0;
	long time;
	float accuracy = 0;
	char provider = ' ';

	/**
	 * LocationSample constructor.
	 * 
	 * @param loc the location parameters
	 */
	public LocationSample(final Location loc) {
		if (loc != null) {
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			provider = loc.getProvider().charAt(0);
			accuracy = loc.getAccuracy();
			time = loc.getTime();
		}
	}

	@Override
	public final String toString() {
		// A blank provider means the constructor received no location.
		if (provider == ' ') {
			return "n/a";
		}
		return provider + ": " + latitude + ", " + longitude + ", " + time + ", " + accuracy;
	}
}
