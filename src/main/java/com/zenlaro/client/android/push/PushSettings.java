/*
 * Keeps the push listener's state in the private preferences file "pushPreferences": an active
 * flag, the connection data (secret, host address, user, install and device ids), and an encrypted
 * password split into three Base64-encoded parts. It also schedules and cancels an inexact
 * repeating wake-up alarm that broadcasts to PushListenerStartServiceReceiver. It starts and stops
 * PushListenerService with explicit intents. Every write goes through commit(), so the values are
 * on disk when the method returns.
 */
package com.zenlaro.client.android.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Calendar;

/**
 * Access to the push service preferences and to the alarm that starts the push listener service.
 */
public final class PushSettings {

	/**
	 * commit() writes synchronously, and its success result is not checked.
	 */
	public static void setListenerActive(Context context, boolean active) {
		SharedPreferences prefs = context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEd = prefs.edit();
		prefsEd.putBoolean("listenerActive", active);
		prefsEd.commit();
	}

	/**
	 * Returns false until setListenerActive has stored a value.
	 */
	public static boolean isListenerActive(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("listenerActive", false);
	}

	/**
	 * All five values are written in one commit, so readers never see a mix of old and new
	 * connection data.
	 */
	public static void savePushServiceData(Context context, long secret, String pushHostAddress, long userId, int installId, int deviceId) {
		new StringBuilder("setPushServiceData() secret=").append(secret).append(" userId=").append(userId).append(" installId=")
				.append(installId).append(" deviceId=").append(deviceId);
		SharedPreferences prefs = context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEd = prefs.edit();
		prefsEd.putLong("secret", secret);
		prefsEd.putString("pushHostAddress", pushHostAddress);
		prefsEd.putLong("userId", userId);
		prefsEd.putInt("deviceId", deviceId);
		prefsEd.putInt("installId", installId);
		prefsEd.commit();
	}

	public static long getUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
		// Returns 0 when no connection data has been saved yet.
		return prefs.getLong("userId", 0);
	}

	public static void saveEncryptedPasswordPart(Context context, int part, byte[] encPwH) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsE = prefs.edit();
		// Parts 0 to 2 map to their keys. Any other index gives null, so nothing is staged and the
		// commit writes no change.
		String key = getPasswordPrefKey(part);
		if (key != null) {
			// An empty part removes the key, and loadEncryptedPasswordParts then reads it back as
			// a zero-length array.
			if (DataUtils.isEmpty(encPwH)) {
				prefsE.remove(key);
			} else {
				// Base64.DEFAULT may insert line breaks; loadEncryptedPasswordParts decodes with
				// the same flag.
				prefsE.putString(key, Base64.encodeToString(encPwH, Base64.DEFAULT));
			}
		}
		prefsE.commit();
	}

	public static void clearEncryptedPassword(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsE = prefs.edit();
		// Removes the same three keys that getPasswordPrefKey yields for parts 0, 1 and 2.
		prefsE.remove("encPwH0");
		prefsE.remove("encPwH1");
		prefsE.remove("encPwH2");
		prefsE.commit();
	}


	public static byte[][] loadEncryptedPasswordParts(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
		// The result always has three entries and none is null: missing or blank parts become
		// zero-length arrays.
		byte[][] encPwH = new byte[3][];
		String prefStr;
		for (int i = 0; i < 3; ++i) {
			prefStr = prefs.getString(getPasswordPrefKey(i), null);
			if (StringUtils2.isBlank(prefStr)) {
				encPwH[i] = new byte[0];
			} else {
				encPwH[i] = Base64.decode(prefStr, Base64.DEFAULT);
			}
		}
		return encPwH;
	}

	private static String getPasswordPrefKey(int part) {
		String s = null;
		switch (part) {
			case 0:
				s = "encPwH0";
				break;
			case 1:
				s = "encPwH1";
				break;
			case 2:
				s = "encPwH2";
				break;
			default:
				break;
		}
		return s;
	}

	/**
	 * Insert an alarm at regular intervals for starting the service.
	 *
	 * @param context         Application context, needed to send the intent.
	 * @param initialOneShoot Delay in seconds for scheduling of the first alarm.
	 * @param bootCompleted   true if called after a reboot
	 */
	public static void scheduleListenerAlarm(Context context, int initialOneShoot, boolean bootCompleted) {
		// Use an inexact repeating alarm.
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createAlarmPendingIntent(context, bootCompleted);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, initialOneShoot);
		// The interval is 3 × 60 × 1000 = 180000 ms, and because the alarm is inexact the system
		// may shift and batch deliveries. For example, initialOneShoot 30 puts the first trigger
		// 30 s after the current wall-clock time, waking the device if it is asleep.
		mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000L * 60 * 3, pi); // Three minutes.
	}

	/**
	 * Remove any alarm that starts the service.
	 *
	 * @param context Application context, needed to send the intent.
	 */
	public static void cancelListenerAlarm(Context context) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createAlarmPendingIntent(context, false);
		mgr.cancel(pi);
	}

	private static PendingIntent createAlarmPendingIntent(Context context, boolean bootCompleted) {
		Intent i = new Intent(context, PushListenerStartServiceReceiver.class);
		if (bootCompleted) {
			i.putExtra("BOOT_COMPLETED_FLAG", true);
		}
		// Every alarm uses request code 0 and the same receiver component. FLAG_CANCEL_CURRENT
		// cancels any existing matching PendingIntent first, so the extras of the newest call,
		// such as BOOT_COMPLETED_FLAG, are the ones delivered.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		return pi;
	}

	/**
	 * Starts the service that listens for push messages.
	 */
	public static void startListenerService(Context context) {
		Intent i = createServiceIntent(context);
		// Each call delivers onStartCommand to the service, starting the service first if it is
		// not running.
		context.startService(i);
	}

	public static void stopListenerService(Context context) {
		Intent i = createServiceIntent(context);
		context.stopService(i);
	}

	private static Intent createServiceIntent(Context context) {
		Intent i = new Intent(context, PushListenerService.class);
		return i;
	}
}
