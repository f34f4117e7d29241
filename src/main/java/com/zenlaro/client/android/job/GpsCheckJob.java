/*
 * Periodic job that logs its run, restarts the push listener service and alarm when the listener
 * is active, sends the current screen a refresh event, and restarts GPS polling if the GPS module
 * was already running. The listener and refresh steps each catch their own exceptions, so a
 * failure there does not stop the later steps. Every path that reaches the end returns success.
 */
package com.zenlaro.client.android.job;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.evernote.android.job.c_2;
import com.evernote.android.job.f;
import com.bridelin.zenlaro.client.event.EventHandler;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.location.GpsModule;
import com.zenlaro.client.android.push.PushSettings;
import com.zenlaro.client.android.screen.ScreenManager;

public final class GpsCheckJob extends c_2 {

    @Override
    protected final f a() {
        JobLogger.writeLog(d(), "AndroidJob: " + JobLogger.formatTimestamp(System.currentTimeMillis()));

        try {
            // When the listener is active, its alarm is cancelled, the service is stopped and
            // started, and the alarm is rescheduled, in that order; exceptions are printed and the
            // job continues.
            if (PushSettings.isListenerActive(d())) {
                PushSettings.cancelListenerAlarm(d());
                PushSettings.stopListenerService(d());
                PushSettings.startListenerService(d());
                PushSettings.scheduleListenerAlarm(d(), 0, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ClientProxy clientProxy = ClientProxy.getInstance();
            ScreenManager screenManager = (ScreenManager) clientProxy.getScreenManager();
            if (screenManager != null) {
                // The refresh goes to the screen's current target id through its callback; a
                // missing screen manager or callback skips it.
                int screenId = screenManager.targetId;
                EventHandler eventHandler = screenManager.callback;
                if (eventHandler != null) {
                    // 246: refresh event
                    eventHandler.dispatch(screenId, 246, null);
                }
            }
        } catch (Exception e) {
            Log.e("android_job_tag", "sendRefreshEvent Exception: " + e.toString());
        }

        // GPS
        ClientProxy zenlaroClientProxy = ClientProxy.getInstance();
        Log.i("android_job_tag", "checkGPSCapture() zenlaroClientProxy = " + zenlaroClientProxy);
        // Without a proxy the GPS step is skipped, and the job still reports success.
        if (zenlaroClientProxy != null) {
            LocationManager locationService = (LocationManager) zenlaroClientProxy.host.getSystemService(
                    Context.LOCATION_SERVICE);
            GpsModule gpsModule = GpsModule.getInstance(locationService);
            // Polling restarts only when GPS was already running: it is stopped, the last known
            // location is reloaded, and polling starts again.
            if (gpsModule.started) {
                Log.i("android_job_tag", "GPS is running");
                gpsModule.stop();
                gpsModule.initLastKnown();
                gpsModule.startPolling();
            } else {
                Log.i("android_job_tag", "GPS is NOT running");
            }
        }
        return f.SUCCESS;
    }
}
