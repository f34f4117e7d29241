package com.zenlaro.client.android.platform;

import android.content.Context;
import android.media.AudioManager;

import com.bridelin.zenlaro.client.context.DeviceState;
import com.bridelin.zenlaro.client.license.LicenseAcceptance;

public final class RingerState implements LicenseAcceptance, DeviceState {
	private Context context;

	public RingerState(final Context context) {
		this.context = context;
	}

	/**
	 *
	 * @return true if the device's audio mode is on 'silent' status, false otherwise
	 */
	@Override
	public final boolean isAccepted() {
		// Ringer mode 0 is silent. Vibrate mode (1) counts as neither silent nor normal.
		return ((AudioManager) context.getSystemService("audio")).getRingerMode() == 0;
	}

	/**
	 *
	 * @return true if the device's audio mode is on 'normal' status, false otherwise
	 */
	@Override
	public final boolean isRequired() {
		// Ringer mode 2 is normal.
		return ((AudioManager) context.getSystemService("audio")).getRingerMode() == 2;
	}

	/**
	 * @return the ringer mode: 0 silent, 1 vibrate, 2 normal
	 */
	@Override
	public final int getCode() {
		return ((AudioManager) context.getSystemService("audio")).getRingerMode();
	}
}
