/*
 * Serves as the concrete main activity and also as the Cordova host for plugins. On creation it
 * matches the device manufacturer against a vendor list and, on a match, creates a barcode scanner
 * manager that it exposes as its scanner and releases on destroy. It supplies the factories and
 * settings store used by the base activity and builds a byte list that depends on camera, maps
 * library and Play Services availability. Activity results are routed to the last registered
 * Cordova plugin.
 */
package com.zenlaro.client.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.platform.ClientContext;
import com.zenlaro.client.android.platform.DeviceInfo;
import com.zenlaro.client.android.platform.StatefulClientContext;
import com.zenlaro.client.android.transport.channel.Crc16Table;
import com.zenlaro.client.android.media.MediaViewFactory;
import com.zenlaro.client.android.media.ScreenFactory;
import com.zenlaro.client.android.util.playservices.GooglePlayServicesUtil;

public class ZenlaroClientMain41 extends AbstractMainActivity implements com.zenlaro.client.android.platform.ScannerProvider, CordovaInterface {

    /**
     * Handed to Cordova plugins through getThreadPool; a cached pool creates threads as needed and
     * reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * This flag and wasPendingResult change only in startActivityForResult: the old value is
     * copied, then the flag is cleared when a plugin is given.
     */
    private boolean pendingResult;
    private boolean wasPendingResult;
    /**
     * Stays null unless the manufacturer matches a vendor, so getScanner can return null.
     */
    private com.zenlaro.client.android.platform.BarcodeScannerManager service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
            boolean isInfoScanner = false;
            String manufacturer = deviceInfo.getManufacturer();
            // Matches case-insensitively by substring, e.g. a vendor entry "abc" matches the
            // manufacturer "ABC Ltd".
            if (!StringUtils2.isBlank(manufacturer)) {
                for (String m : Crc16Table.SCANNER_VENDORS) {
                    if (manufacturer.toLowerCase().contains(m.toLowerCase())) {
                        isInfoScanner = true;
                        break;
                    }
                }
            }
            if (isInfoScanner) {
                // If construction throws any Error, such as NoClassDefFoundError, service stays
                // null and the activity keeps running.
                service = new com.zenlaro.client.android.platform.BarcodeScannerManager(getApplicationContext());
            }
        } catch (NoClassDefFoundError e) {
            // Finding intentionally ignored
        } catch (Error e) {
            // Finding intentionally ignored
        }

    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            if (service.manager != null) {
                // The manager is released and nulled before the base teardown, so a repeated call
                // skips it.
                service.manager.release();
                service.manager = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public final com.zenlaro.client.android.platform.BarcodeScannerManager getScanner() {
        return service;
    }

    @Override
    protected final ScreenFactory createEventObserver() {
        return new MediaViewFactory();
    }

    @Override
    protected final ClientContext createSettingsStore(Clock clock) {
        return new StatefulClientContext(clock);
    }

    /**
     * Builds the list in a fixed order: with no camera, maps library or Play Services it has 26
     * entries, and with all three it has 34, because the camera adds six entries and 15 is added
     * twice.
     */
    @Override
    protected final List<Byte> loadSignatureBytes(final Context context) {
        Context pCtx = context;
        PackageManager pm = pCtx.getPackageManager();
        List<Byte> options = new ArrayList<Byte>();

        options.add((byte) 0);
        options.add((byte) 1);
        options.add((byte) 2);
        options.add((byte) 3);
        options.add((byte) 4);
        options.add((byte) 5);
        options.add((byte) 6);
        options.add((byte) 7);
        options.add((byte) 8);
        options.add((byte) 9);
        options.add((byte) 36);
        options.add((byte) 16);
        options.add((byte) 37);
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            options.add((byte) 10);
            options.add((byte) 22);
            options.add((byte) 23);
            options.add((byte) 24);
            options.add((byte) 25);
        }
        options.add((byte) 11);
        options.add((byte) 13);
        options.add((byte) 14);
        if (ClientProxy.hasSharedLibrary(this, "com.google.android.maps")) {
            options.add((byte) 15);
        }
        options.add((byte) 20);
        options.add((byte) 21);
        options.add((byte) 12);
        options.add((byte) 30);
        options.add((byte) 31);
        options.add((byte) 33);
        options.add((byte) 17);
        options.add((byte) 18);
        options.add((byte) 32);
        options.add((byte) 34);

        // 10 is added only in the camera block, so 35 appears only with a camera.
        if (options.contains((byte) 10)) {
            options.add((byte) 35);
        }
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable2(pCtx)) {
            options.add((byte) 15);
        }

        return options;
    }

    @Override
    public final void onRequestUpdate(final int mode) {

        Window w = this.getWindow();
        // mode goes straight to the window as its soft input mode, e.g. a SOFT_INPUT_ADJUST value
        // from WindowManager.LayoutParams.
        w.setSoftInputMode(mode);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {
        // onActivityResult forwards results to this plugin; passing null clears it.
        this.cordovaPlugin = command;
        this.wasPendingResult = this.pendingResult;
        if (command != null) {
            this.pendingResult = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (this.cordovaPlugin != null) {
            // The plugin sees the result before the base activity, and it is not cleared, so later
            // results go to it as well.
            this.cordovaPlugin.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Set by startActivityForResult or setActivityResultCallback; while it is null, results reach
     * only the base class.
     */
    private CordovaPlugin cordovaPlugin;


    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.cordovaPlugin = plugin;
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public Object onMessage(String id, Object data) {
        // Logs each message and always returns null.
        LOG.d(logTag, "onMessage(" + id + "," + data + ")");
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Requests are ignored: no system dialog appears and the plugin gets no callback.
     */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permission) {

    }

    @Override
    public boolean hasPermission(String s) {
        // Reports every permission as not held, whatever the app holds.
        return false;
    }

}
