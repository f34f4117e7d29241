package com.zenlaro.client.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.connect.modules.StreamConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public final class LocationFetcher implements LocationListener, StreamConnection, Runnable {
	private final boolean backgroundMode;
	private Location lastLocation = null;
	final LocationManager locationManager;
	boolean running = false;
	private Thread worker;
	private long lastFixTime = 0;

	boolean gpsEnabled = true;
	boolean networkEnabled = true;

	/**
	 * Default wait of 30 seconds, replaced only by a positive timeoutMs.
	 */
	private long timeoutMillis = 30000;
	private long lastUpdateTime = 0;

	boolean permissionResolved = false;
	boolean permissionGranted = false;

	public LocationFetcher(final LocationManager manager, final long timeoutMs,
	    final boolean background) {
		backgroundMode = background;
		locationManager = manager;
		if (timeoutMs > 0) {
			timeoutMillis = timeoutMs;
		}
		if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}
		}
		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
		}

		if (backgroundMode) {
			worker = new Thread(this);
			worker.start();
		}
	}

	@Override
	public final void onLocationChanged(final Location arg0) {
		// The first fix is kept only if it is within 200 m; after that, any more accurate fix
		// replaces it.
		if (lastLocation == null) {
			if (arg0.getAccuracy() <= 200.0F) {
				lastUpdateTime = System.currentTimeMillis();
				lastLocation = arg0;
			}
		} else if (arg0.getAccuracy() < lastLocation.getAccuracy()) {
			 lastLocation = arg0;
		}
	}

	@Override
	public final void onProviderDisabled(final String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			gpsEnabled = false;
		} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
			networkEnabled = false;
		}
	}

	@Override
	public final void onProviderEnabled(final String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			gpsEnabled = true;
		} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
			networkEnabled = true;
		}
	}

	@Override
	public final void onStatusChanged(final String provider, final int status,
	    final Bundle extras) {
		switch (status) {
		case LocationProvider.AVAILABLE:
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				gpsEnabled = true;
			} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
				networkEnabled = true;
			}
			break;
		default:
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				gpsEnabled = false;
			} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
				networkEnabled = false;
			}
			break;
		}
	}

	private void toggleUpdates(final boolean enabled) {
		if (running) {
			// Cleared so that getLocation waits for the new permission answer.
			permissionResolved = false;
			if (enabled) {
				// Updates are registered by the callback, and only once permission is granted.
				PermissionRequester.requestPermissions(PermissionRequester.LOCATION_PERMISSIONS, ClientProxy.getInstance().host, new LocationUpdateCallback(this));
			}
			else {
				locationManager.removeUpdates(this);
			}
		}
	}

	public final Coordinates getLocation() {
		if (backgroundMode) {
			lastFixTime = System.currentTimeMillis();

			// Waits while a provider is on, the worker is running and the deadline has not passed.
			while ((gpsEnabled || networkEnabled) && running
			    && (lastFixTime + timeoutMillis > System.currentTimeMillis()))
			{

				// Until the permission answer arrives, the deadline keeps moving forward, so the
				// timeout counts only from the answer.
				if (!permissionResolved) {
					lastFixTime = System.currentTimeMillis();
				} else {
					// A denial ends the wait at once.
					if(!permissionGranted) {
						break;
					}
				}

				if (lastLocation != null && lastLocation.getAccuracy() <= 200.0F) {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if(lastLocation != null) {
				return new Coordinates(Double.valueOf(lastLocation.getLatitude()), Double.valueOf(lastLocation.getLongitude()));
			} else {
				return new Coordinates();
			}


		} else {
			// Without background mode no updates are ever requested, so the result is always
			// empty.
			return new Coordinates();
		}
	}

	@Override
	public final void close() throws IOException {
		if (backgroundMode) {
			toggleUpdates(false);
			// Setting running to false also ends any wait in getLocation.
			running = false;
			lastLocation = null;
		}
	}

	@Override
	public final InputStream getInputStream() throws IOException {
		// Holds "lat:lon", or nothing when no fix arrived.
		String input = getLocation().toString();

		return new ByteArrayInputStream(input.getBytes());
	}

	@Override
	public final OutputStream getOutputStream() throws IOException {
		return null;
	}

	@Override
	public final void run() {
		try {
			Looper.prepare();
			// Must be set before toggleUpdates, which does nothing unless running.
			running = true;
			toggleUpdates(true);

		} catch (Throwable e) {

		}

	}
}
