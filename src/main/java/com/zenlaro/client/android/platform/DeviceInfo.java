package com.zenlaro.client.android.platform;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.license.License;
import com.bridelin.zenlaro.client.license.LicenseRegistry;

import java.util.Locale;

public final class DeviceInfo implements LicenseRegistry {
	private Context context;
	/**
	 * One shared array. getLibraries returns it directly, so changes made by any caller are seen
	 * by every caller.
	 */
	private static final License[] libraries = {
			new License("Conceal", "", "https://facebook.github.io/conceal/", (byte) 3),
			new License("android-serialport-api", "", "https://github.com/cepr/android-serialport-api", (byte) 1),
			new License("SmoothProgressBar", "", "https://github.com/castorflex/SmoothProgressBar", (byte) 1),
			new License("tree-view-list-android", "", "https://github.com/Polidea/tree-view-list-android", (byte) 3),
			new License("Calligraphy", "2.2.0", "https://github.com/chrisjenx/Calligraphy", (byte) 1),
			new License("zxing", "2.3.0", "https://github.com/zxing/zxing", (byte) 1),
			new License("Android-GoogleDirectionLibrary", "1.0.5", "https://github.com/akexorcist/Android-GoogleDirectionLibrary", (byte) 1),
			new License("TimePickerDialog", "1.0.1", "https://github.com/JZXiang/TimePickerDialog", (byte) 1),
			new License("FastBle", "2.1.7", "https://github.com/Jasonchenlijian/FastBle", (byte) 1)
	};

	public DeviceInfo(final Context context) {
		this.context = context;
	}

	@Override
	public final String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public final String getArchitecture() {
		return System.getProperty("os.arch");
	}

	@Override
	public final String getOsName() {
		return "Android";
	}

	@Override
	public final String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public final String getBuild() {
		return Build.DISPLAY;
	}

	@Override
	public final String getSerial() {
		return Build.SERIAL;
	}

	@Override
	public final String getModel() {
		String result;
		// Brand takes priority, and the manufacturer is used only when the brand is blank. For
		// example, brand "samsung" and model "SM-G900" give "Samsung SM-G900".
		if (StringUtils2.isBlank(Build.BRAND))
			result = capitalize(Build.MANUFACTURER) + " " + Build.MODEL;
		else
			result = capitalize(Build.BRAND) + " " + Build.MODEL;
		return result;
	}

	/**
	 * Null or empty input gives "". Only the first character is changed, and the rest is kept as
	 * is.
	 */
	private static String capitalize(final String s) {
		if(s == null || s.length() == 0)
			return "";
		else {
			final char c = s.charAt(0);
			return Character.isUpperCase(c) ? s : Character.toUpperCase(c) + s.substring(1);
		}
	}

	@Override
	public final String getImei() {
		String result = null;
		try {
			// Any failure, such as a missing phone permission, returns null.
			result = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
		} catch (final Exception ex) {
		}
		return result;
	}

	@Override
	public final String getAndroidId() {
		String result = null;
		try {
			String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
			result = android_id;
		} catch (final Exception ex) {
		}
		return result;
	}

	@Override
	public final License[] getLibraries() {
		return libraries;
	}

	/**
	 * Uses the first usable identifier: Wi-Fi MAC, then an Android ID longer than one character,
	 * then IMEI. The last fallback hashes the current time, so it differs between calls.
	 */
	@Override
	public final int getDeviceHash() {
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService("wifi");
			if (wifiMan != null) {
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				String mac = wifiInf.getMacAddress();
				if (!StringUtils2.isBlank(mac) && !"02:00:00:00:00:00".equals(mac))
					return mac.hashCode();
			}

		} catch (Exception ex) {
		}

		try {
			String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
			if (!StringUtils2.isBlank(android_id) && android_id.length() > 1)
				return android_id.hashCode();
		} catch (final Exception ex) {
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
			if (tm != null) {
				final String imei;
				if (!StringUtils2.isBlank(imei = tm.getDeviceId()))
					return imei.hashCode();
			}
		} catch (Exception ex) {
		}

		return (new String((new StringBuilder("ST")).append(System.currentTimeMillis()))).hashCode();
	}

	public final String getManufacturer() {
		return Build.MANUFACTURER;
	}
}
