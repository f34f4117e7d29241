package com.zenlaro.client.android.permission;

import static org.junit.Assert.assertFalse;

import android.content.pm.PackageManager;

import com.zenlaro.client.android.app.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockingPermissionCallbackTest {
    public static class Host extends BaseActivity {
    }

    @Test
    public void onTheMainThreadAnUnansweredRequestReturnsWithoutWaiting() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The answer comes through the main thread, which a wait would hold; this thread grants
        // after 2 s in its place, so a wait cannot hang the test.
        Thread answer = new Thread(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
            host.onRequestPermissionsResult(123, PermissionRequester.LOCATION_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        });
        answer.start();
        try {
            assertFalse(BlockingPermissionCallback.requestAndWait(PermissionRequester.LOCATION_PERMISSIONS, host));
        } finally {
            answer.interrupt();
        }
    }
}
