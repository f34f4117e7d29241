package com.zenlaro.client.android.location;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.ErrorHandler;

public final class Coordinates {

	public Double latitude;
	public Double longitude;

	/**
	 * Parses "lat:lon", e.g. "52.5:13.4"; any other shape leaves both values null, and non-numeric
	 * parts also report error 290 when a handler is given.
	 */
	public Coordinates(String coords, ErrorHandler errorHandler) {
		String[] coordArray = coords.split(":");

		if (coordArray != null && coordArray.length == 2) {
			try {
				latitude = Double.valueOf(coordArray[0]);
				longitude = Double.valueOf(coordArray[1]);
			} catch (NumberFormatException nfe) {
				latitude = null;
				longitude = null;
				if(errorHandler != null)
					errorHandler.onError(new ZenlaroException((short) 290,"Invalid GPS Coordinaate format: " + coords, (byte) 2));
			}
		}
	}

	public Coordinates(Double lat, Double lon) {
		latitude = lat;
		longitude = lon;
	}

	public Coordinates() {
		latitude = null;
		longitude = null;
	}

	@Override
	public final String toString() {
		// Yields an empty string unless both parts are present.
		if (latitude != null && longitude != null) {
			return Double.toString(latitude) + ":" + Double.toString(longitude);
		} else {
			return "";
		}
	}
}
