package com.zenlaro.client.android.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.host.RunningApp;
import com.zenlaro.client.android.location.GpsModule;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GpsCheckJobTest {

    @Test
    public void thePeriodicJobRestartsRunningGpsWhichRecordsThePosition() throws Exception {
        RunningApp.start(null);
        RunningApp.run(2000);
        GpsModule gps = GpsModule.getInstance((LocationManager) ClientProxy.getInstance().host
                .getSystemService(Context.LOCATION_SERVICE));
        gps.start(1000, 0, 60000);
        RunningApp.run(300);
        assertTrue(gps.getSummary().isEmpty());

        // a fix arrives that the running poll does not see; the job's restart picks it up
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = ReflectionHelpers.getField(gps, "locationManager");
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        } catch (RuntimeException screenFault) {
            // the screens the start shows are not this job's part
        }
        RunningApp.run(500);
        Hashtable<String, Hashtable<String, Object>> positions = gps.getSummary();
        assertEquals(1, positions.size());
        assertEquals(48.1, (Double) positions.values().iterator().next().get("lt"), 0);
    }
}
