package com.zenlaro.client.android.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.permission.BlockingPermissionCallback;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.bridelin.zenlaro.client.stats.CounterSnapshot;
import com.zenlaro.client.android.connect.modules.StreamConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

/**
 * Process-wide singleton that collects location samples. A poll task records the newest fix every
 * maxAge ms, and the samples are drained either as text or as a table.
 */
@SuppressWarnings("deprecation")
public final class GpsModule implements LocationListener, CounterSnapshot, StreamConnection {

	private final HashMap<String, Boolean> providerEnabled = new HashMap<String, Boolean>();
	private static GpsModule instance = null;
	private final LocationManager locationManager;
	private Stack<LocationSample> samples = new Stack<LocationSample>();
	private Location lastLocation;
	private Location lastReported;
	long maxAge;
	private long updateInterval;
	private int updateDistance;
	public boolean started = false;
	private LocationPollTask task;

	/**
	 * Constructor.
	 * 
	 * @param provider location provider
	 */
	private GpsModule(final LocationManager provider) {
		locationManager = provider;
	}

	/**
	 * GpsModule fetcher.
	 * 
	 * @param lm location provider
	 * @return returns the GPS module instance
	 */
	public final static synchronized GpsModule getInstance(final LocationManager lm) {
		// The first caller's LocationManager is kept; later arguments are ignored.
		if (instance == null) {
			instance = new GpsModule(lm);
		}
		return instance;
	}

	/**
	 * GPS module start method.
	 * 
	 * @param updInterval update interval
	 * @param updDist update distance
	 */
	public final void start(final long updInterval, final int updDist, final long minAge) {
		// Blocks until permission is answered; when it is denied nothing starts and started stays
		// false.
		if (BlockingPermissionCallback.requestAndWait(PermissionRequester.LOCATION_PERMISSIONS, ClientProxy.getInstance().host)) {
			try {
				// minAge becomes maxAge, which serves as both the poll period and the freshness
				// window in onLocationChanged.
				maxAge = minAge;
				updateInterval = updInterval;
				updateDistance = updDist;
				initLastKnown();
				startPolling();

			} catch (Exception ex) {
				Log.e("GPSSingleton", "Exception in GPSModuleSingleton:" + ex.toString());
			}
		}
		else {
			Log.i("GPSSingleton", "Location permissions are required");
		}
	}

	/**
	 * Position polling.
	 */
	public final void startPolling() {
		task = new LocationPollTask();
		final GpsModule mod[] = {
		    this
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mod);
		} else {
			task.execute(mod);
		}
	}

	/**
	 * Location manager sets the last known location.
	 */
	public final void initLastKnown() {
		samples.clear();
		// Resetting every entry to false lets requestProvider register each provider again.
		providerEnabled.clear();
		providerEnabled.put(LocationManager.GPS_PROVIDER, false);
		providerEnabled.put(LocationManager.NETWORK_PROVIDER, false);
		Location last = null;
		// Seeds from the last known fixes and keeps the more accurate one; on a tie the earlier
		// one stays.
		for (Map.Entry<String, Boolean> entry : providerEnabled.entrySet()) {
			Location loc = locationManager.getLastKnownLocation(entry.getKey());
			if (loc != null) {
				if (last != null) {
					if (!(loc.getAccuracy() < last.getAccuracy())) {
						loc = last;
					}

				}
				last = loc;
			}
		}
		lastLocation = last;
		if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				requestProvider(LocationManager.GPS_PROVIDER);
			}
		}
		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				requestProvider(LocationManager.NETWORK_PROVIDER);
			}
		}
		started = true;
	}

	@Override
	public final void onLocationChanged(final Location loc) {
		new StringBuilder("onLocationChanged:").append(loc.getLatitude()).append(",")
		    .append(loc.getLongitude()).append(" /").append(loc.getAccuracy()).append("/")
		    .append(loc.getProvider());

		// Within maxAge of the current fix, a fix from the same provider always replaces it, while
		// another provider's fix replaces it only when more accurate. Example: with maxAge 5000, a
		// network fix 3 s after a 10 m GPS fix is taken only if it is under 10 m.
		if (lastLocation == null) {
			lastLocation = loc;
		} else {
			if ((loc.getTime() - lastLocation.getTime()) <= maxAge) {
				if (loc.getProvider().equals(lastLocation.getProvider())) {
					lastLocation = loc;
				} else {
					if (loc.getAccuracy() < lastLocation.getAccuracy()) {
						lastLocation = loc;
					}
				}
			} else if ((loc.getTime() - lastLocation.getTime()) > maxAge) {
				lastLocation = loc;
			}
		}
	}

	@Override
	public final void onProviderDisabled(final String provider) {

	}

	@Override
	public final void onProviderEnabled(final String prov) {

	}

	@Override
	public final void onStatusChanged(final String prov, final int status, final Bundle extras) {
		String source = "unkown";
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			source = "OUT_OF_SERVICE";
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			source = "TEMPORARILY_UNAVAILABLE";
			break;
		case LocationProvider.AVAILABLE:
			source = "AVAILABLE";
			break;
		}
		new StringBuilder("onStatusChanged:").append(prov).append(" status changed to:")
		    .append(source);
	}

	@SuppressLint("MissingPermission")
	private void requestProvider(final String providerName) {
		// The passive provider is never registered.
		if (providerName.equals(LocationManager.PASSIVE_PROVIDER)) {
			return;
		}
		Boolean enabled = providerEnabled.get(providerName);
		// Skips providers that are already registered, so updates are not requested twice.
		if (enabled) {
			return;
		}
		providerEnabled.put(providerName, true);
		locationManager.requestLocationUpdates(providerName, updateInterval, updateDistance, this, Looper.getMainLooper());
	}

	/**
	 * Stop GPS updates.
	 */
	public final void stop() {
		if (task != null) {
			if (!task.isCancelled()) {
				// cancel(true) interrupts the poll task's sleep so that it sees the cancellation.
				task.cancel(true);
			}
		}
		task = null;
		locationManager.removeUpdates(this);
		started = false;
		// Cleared so the first fix after a restart is recorded even if it is unchanged.
		lastReported = null;
	}

	/**
	 * Sample the location.
	 */
	public final synchronized void sampleLocation() {
		Location l = lastLocation;
		// Records a fix only when it differs from the last recorded one in position, accuracy,
		// time or provider. The size check admits a fix at 10000 entries, so the stack can reach
		// 10001.
		if ((samples.size() <= 10000) && (l != null) && (((lastReported != null) && (l == null))
		    || ((lastReported == null) && (l != null))
		    || (lastReported.getLatitude() != l.getLatitude())
		    || (lastReported.getLongitude() != l.getLongitude())
		    || (lastReported.getAccuracy() != l.getAccuracy())
		    || (lastReported.getTime() != l.getTime()) || (!lastReported.getProvider()
		        .equals(l.getProvider())))) {
			samples.add(new LocationSample(l));
			lastReported = l;

		}
	}

	@Override
	public final void close() throws IOException {

	}

	/**
	 * Samples input stream.
	 * 
	 * @return Samples stream
	 */
	@Override
	public final synchronized InputStream getInputStream() throws IOException {
		// Drains samples oldest first, joined by ';', e.g. "g: 1.0, 2.0, 1000, 5.0;n: ..."; the
		// result is empty when nothing was collected.
		String sampleBuffer = "";

		while (!samples.isEmpty()) {
			final LocationSample s = samples.remove(0);
			if (!sampleBuffer.equals("")) {
				sampleBuffer += ";";
			}
			sampleBuffer += s.toString();
		}

		return new ByteArrayInputStream(sampleBuffer.getBytes());
	}

	@Override
	public final OutputStream getOutputStream() throws IOException {

		return null;
	}

	@Override
	public final boolean checkCounter(final long accuracy, final int timeSlot, final long updInterval) {
		boolean returnValue = false;
		if (!started) {
			start(accuracy, timeSlot, updInterval);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				returnValue = started;
			}
		}
		return returnValue;
	}

	@Override
	public final Hashtable getCounters() {
		// Stops updates and the poll task before draining.
		stop();
		return getSummary();
	}

	@Override
	public final Hashtable getSummary() {
		final Hashtable <String, Hashtable<String, Object>> h = new Hashtable <String, Hashtable <String, Object>>();

		while (!samples.isEmpty()) {
			final LocationSample s = samples.remove(0);
			// Keyed by fix time in ms, so samples with the same time overwrite each other and the
			// later one wins.
			final String ts = new Long(s.time).toString();
			final Hashtable <String, Object> entry = new Hashtable <String, Object>();
			final StringBuffer sb = new StringBuffer();
			sb.append(s.provider);
			entry.put("lt", new Double(s.latitude));
			entry.put("lg", new Double(s.longitude));
			entry.put("ac", new Double(s.accuracy));
			// The provider letter is upper-cased, e.g. 'g' becomes "G".
			entry.put("s", sb.toString().toUpperCase());
			h.put(ts, entry);
		}
		return h;
	}
}
