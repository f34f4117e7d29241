package com.zenlaro.client.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.zenlaro.client.android.app.ZenlaroClientMain41;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The platform's part for tests of the running app: the device (see ScriptHost.device), the launcher. */
public final class RunningApp {

    /** Starts the launcher with the intent (null: from the home screen); returns the app's services by class name. */
    public static Map<String, ServiceController<? extends Service>> start(Intent launch) throws Exception {
        Map<String, ServiceController<? extends Service>> services = ScriptHost.device();
        Robolectric.buildActivity(ZenlaroClientMain41.class, launch).setup();
        return services;
    }

    /** Runs the main looper and lets background threads work for the given time. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
