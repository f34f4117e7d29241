package com.zenlaro.client.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.zenlaro.client.android.app.ZenlaroClientMain41;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The platform's part for tests of the running app: permissions, service binders, the launcher. */
public final class RunningApp {

    /** Starts the launcher with the intent (null: from the home screen); returns the binders of the app's services by class name. */
    public static Map<String, IBinder> start(Intent launch) throws Exception {
        ScriptHost.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Map<String, IBinder> binders = new HashMap<>();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setClassName(app, info.name);
            IBinder b = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get().onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), b);
            binders.put(info.name, b);
        }
        Robolectric.buildActivity(ZenlaroClientMain41.class, launch).setup();
        return binders;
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
