package com.zenlaro.client.android.location;

import android.os.AsyncTask;

public final class LocationPollTask extends AsyncTask {
	private boolean paused = false;
	private GpsModule gpsModule;

	@Override
	protected final Object doInBackground(final Object[] arg) {
		return pollLocations((GpsModule[]) arg);
	}

	/**
	 * Loops until cancelled, sampling only while not paused and sleeping maxAge milliseconds
	 * between rounds; cancel(true) interrupts the sleep, and the loop then re-checks isCancelled.
	 */
	private Void pollLocations(final GpsModule... gps) {
		gpsModule = gps[0];
		while (true) {
			if (isCancelled()) {
				break;
			}
			if (!paused) {
				gpsModule.sampleLocation();
			}
			final long wait = gpsModule.maxAge;
			try {
				Thread.sleep(wait);
			} catch (final java.lang.InterruptedException e) {
			}
		}
		return null;
	}
}
