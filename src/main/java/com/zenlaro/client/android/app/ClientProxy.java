/*
 * Central holder the Android app uses to reach its host activity, controller, settings and
 * localized text, and to launch sub-activities for the camera, a full-size image, location
 * settings and AR. Each launcher stores the caller's callback in a field, starts the activity for
 * result with a fixed request code and sets a started flag. finishRequest later uses the same code
 * to close that activity if it was started and to drop the callback. One instance is reached
 * through getInstance, which fails until sharedInstance has been assigned. The constructor also
 * probes device features and checks the PDF keys in the bundled properties.
 */
package com.zenlaro.client.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.ValueCallback;

import com.bridelin.zenlaro.client.event.CategoryIndex;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Controller;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.event.Task2;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.activities.Camera2Activity;
import com.zenlaro.client.android.activities.CameraActivity;
import com.zenlaro.client.android.activities.FullSizeImageActivity;
import com.zenlaro.client.android.activities.listeners.ActionListener;
import com.zenlaro.client.android.activities.listeners.BluetoothDeviceListener;
import com.zenlaro.client.android.activities.listeners.BooleanListener;
import com.zenlaro.client.android.activities.listeners.ConnectionListener;
import com.zenlaro.client.android.activities.listeners.EnabledListener;
import com.zenlaro.client.android.activities.listeners.Finishable;
import com.zenlaro.client.android.activities.listeners.Marker2;
import com.zenlaro.client.android.activities.listeners.MessageListener;
import com.zenlaro.client.android.platform.LocalizationManager;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.util.io.InternalFileStore;
import com.zenlaro.client.android.util.metaio.FooterBarCustomizationData;
import com.zenlaro.client.android.util.metaio.MetaioObject;
import com.zenlaro.client.android.util.system.PackageChecker;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public final class ClientProxy
{
	/**
	 * Not assigned anywhere in this class, so getInstance fails until other package code sets it.
	 */
	static ClientProxy sharedInstance;
	public Controller screenManager;
	public CategoryIndex clientState;
    public byte displayMode;

	public final AbstractMainActivity host;
    private final Session settings;
    private final Clock environment;

    public final Task2 uiController;
    protected final AbstractHandler serverConfig;
	public final ValueCodec textProvider;
	private boolean notificationShown = false;
	/**
	 * Starts true and becomes false only when the bundled properties are read and a key is blank,
	 * or when reading them throws. A missing resource leaves it true.
	 */
	public boolean pdfKeysValid = true;

	ValueCallback<Uri> fileUploadCallback;
	PreferenceManager.OnActivityResultListener activityResultListener;

    /**
     * True only if the system lists the Google Maps shared library. hasMapsActivity also requires
     * the maps class to load.
     */
    private boolean mapsInstalled = false;

    public boolean hasCamera = false;

	public BluetoothDeviceListener imageCallback = null;

	public BooleanListener scanCallback = null;

	EnabledListener locationCallback = null;

	public ConnectionListener cameraCallback = null;

	Marker2 fullSizeCallback = null;

	public Finishable zoomCallback = null;

	public MessageListener modeCallback = null;

	ActionListener arCallback = null;

	/**
	 * The launch methods set these flags, and finishRequest reads them to decide whether a request
	 * code has an activity to finish. Of them, finishRequest clears only cameraRestartPending and
	 * cameraRetryPending.
	 */
	boolean cameraStarted = false;
	boolean fullSizeStarted = false;
	public boolean scannerStarted = false;
	boolean locationStarted = false;
	public boolean modeStarted = false;
	public boolean cameraRestartPending = false;
	boolean cameraRetryPending = false;
    private boolean arStarted = false;

    /**
     * Throws an unchecked exception rather than returning null, so callers reached before
     * initialisation fail at once.
     */
    public static ClientProxy getInstance()
    {
        if (sharedInstance != null)
            return sharedInstance;
        else
            throw new RuntimeException("ZenlaroClientProxy needs to be inialized in startUp in main");
    }

    /**
     * Bluetooth discovery receiver bound to this proxy. It is created with the instance but is not
     * registered in this class.
     */
    public final BroadcastReceiver receiver = new BluetoothDiscoveryReceiver(this);

	/**
	 * environment must be non-null because serverConfig is read from it. host must already have a
	 * base context, because the localization manager, the maps check and the camera check all use
	 * it.
	 */
	public ClientProxy(AbstractMainActivity host, Task2 controller, Session settings, Clock environment)
	{
		this.environment = environment;
        this.host = host;
		this.uiController = controller;
		this.settings = settings;
		this.serverConfig = environment.config;

		this.textProvider = new LocalizationManager(host.getBaseContext());
        this.mapsInstalled = hasSharedLibrary(host.getBaseContext(), "com.google.android.maps");
        PackageManager pm = host.getBaseContext().getPackageManager();
        this.hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		InputStream localInputStream = null;
		// The properties are looked up as a bundled resource through the host's class loader. If
		// the resource is absent, the PDF check is skipped entirely.
		localInputStream = (host.getClass().getClassLoader()
                .getResourceAsStream("res/raw/properties.properties"));
        if (localInputStream != null) {
            Properties properties = new Properties();
			try {
                properties.load(localInputStream);

                String companyKey = properties.getProperty("PDF-Key-Company", "");
                String mailKey = properties.getProperty("PDF-Key-Mail", "");
                String serailKey = properties.getProperty("PDF-Key-Serial", "");

                // Each key defaults to an empty string, so a missing key counts as blank. For
                // example, a file with company and mail keys but no serial key marks the keys
                // invalid.
                if (StringUtils2.isBlank(companyKey) ||
                        StringUtils2.isBlank(mailKey) ||
                        StringUtils2.isBlank(serailKey))
                    pdfKeysValid = false;
            } catch (IOException e) {
                pdfKeysValid = false;
            }
        }
    }
    
	/**
	 * Scans the system's shared library names for an exact, case-sensitive match. A blank name or
	 * a null list gives false.
	 */
	public static boolean hasSharedLibrary(Context context, String libraryName) {
		boolean hasLibrary = false;
		if(!StringUtils2.isBlank(libraryName)) {
	        PackageManager pm = context.getPackageManager();
	        String[] sharedLibraries = pm.getSystemSharedLibraryNames();
	        
	        if(sharedLibraries != null) {
	            for(String library: sharedLibraries) {
	                if (libraryName.equals(library)) {
	                    hasLibrary = true;
	                    break;
	                }
	            }
	        }
		}

        return hasLibrary;
    }

	 /**
	  * Needs both the maps class on the classpath and the shared library found at construction. If
	  * the class cannot be loaded, the result is false whatever mapsInstalled holds.
	  */
	 public final boolean hasMapsActivity() {
		 boolean hasMapActivity = false;
		 try {
			 Class.forName("com.google.android.maps.MapActivity");
        	 hasMapActivity = this.mapsInstalled;
         }
		 catch (ClassNotFoundException e) {
		 }
		 return hasMapActivity;
	 }

	/**
	 * Only the listed landscape, portrait and sensor constants reach the host. Any other value,
	 * such as SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_UNSPECIFIED, is ignored and the
	 * current orientation stays.
	 */
	public final void setOrientation(int orientation)
	{
		switch(orientation) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
				host.setRequestedOrientation(orientation);
				break;
			default:
				// Do nothing, no other value supported.
				break;
		}
	}
	
    /**
     * Takes the shorter side of the default display in pixels and caps it at
     * Dimens.contentMaxWidth. For example, a 1080x1920 display with a cap of 600 gives 600, while
     * a cap of 1200 gives 1080.
     */
    public final int getSmallestDimension()
    {
        Display display = host.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenW = displayMetrics.widthPixels;
        int screenH = displayMetrics.heightPixels;
        return Math.min(screenW < screenH ? screenW : screenH, Dimens.contentMaxWidth);
    }

    /**
     * Fills a new DisplayMetrics from the host's default display on every call, so the values
     * reflect the current rotation.
     */
    public final DisplayMetrics getDisplayMetrics()
    {
        Display display = host.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }
    
    /*
     * Get the viewport size
     */
    public final IntPair getViewportSize()
    {
        // Returns the decor view's size, ordered to match the screen's shape. On a wider-than-tall
        // screen the larger view side comes first; otherwise the larger side comes second. For
        // example, on a 1920x1080 screen a view of 1000 wide by 1800 high yields (1800, 1000).
        // Before layout the view sizes may be zero.
        View view = host.getWindow().getDecorView();
        IntPair viewportSize;
        IntPair screenSize;
        DisplayMetrics displayMetrics = getDisplayMetrics();
        screenSize = new IntPair(displayMetrics.widthPixels, displayMetrics.heightPixels);

        int viewH = view.getHeight();
        int viewW = view.getWidth();

        if (screenSize.horizontal > screenSize.vertical) {
            if (viewW > viewH) {
                // Landscape
                viewportSize = new IntPair(view.getWidth(), view.getHeight());
            } else {
                // Portrait
                viewportSize = new IntPair(view.getHeight(), view.getWidth());
            }

        } else {
            if (viewH > viewW) {
                viewportSize = new IntPair(view.getWidth(), view.getHeight());
            } else {
                viewportSize = new IntPair(view.getHeight(), view.getWidth());
            }
        }
        return viewportSize;
    }

	/**
	 * Launches only when PackageChecker reports the AR package installed and some activity
	 * resolves the MAIN action; otherwise it returns false without starting anything. arCallback
	 * is stored as soon as the package check passes, even if no activity then resolves. Request
	 * code 7 ties the launch to finishRequest(7).
	 */
	public final boolean startArActivity(ActionListener arCallback, MetaioObject[] metaioObjects, boolean triggerTypeImageRecognition, boolean backNavAllowed, FooterBarCustomizationData footerBarData)
	{
        boolean status = false;
        if(PackageChecker.isPackageInstalled("com.zenlaro.client.android.app.ar", host.getBaseContext())) {
            this.arCallback = arCallback;
            Intent intent = new Intent("com.zenlaro.client.android.ar.MAIN");
            List<ResolveInfo> list = host.getBaseContext().getPackageManager().queryIntentActivities(intent, 0);
            if (null != list && list.size() > 0) {
                String triggerType;
                // The flag selects one of two trigger type strings read by the AR activity: image
                // recognition when true, location when false.
                if (triggerTypeImageRecognition) {
                    triggerType = "TRIGGERTYPE_IMAGE_RECOGNITION";
                } else {
                    triggerType = "TRIGGERTYPE_LOCATION";
                }
                Bundle b = new Bundle();
                b.putBoolean("BUNDLE_KEY_BACKNAV_ALLOWED", backNavAllowed);
                b.putString("BUNDLE_KEY_TRIGGER_TYPE", triggerType);
                b.putString("BUNDLE_KEY_PROGRESS_TEXT", textProvider.decrypt("sync-waiting"));
                b.putParcelableArray("BUNDLE_KEY_METAIO_OBJECTS", metaioObjects);
                b.putParcelable("BUNDLE_KEY_FOOTERBAR_DATA", footerBarData);
                intent.putExtras(b);
                host.startActivityForResult(intent, 7);
                arStarted = true;
                status = true;
            }
        }
        return status;
	}

    /**
     * Opens the system location settings under request code 3 and keeps the callback for when that
     * screen returns.
     */
    public final void startLocationSettings(EnabledListener locationCallback) {
        this.locationCallback = locationCallback;
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        host.startActivityForResult(intent, 3);
        locationStarted = true;
    }

	/**
	 * The image bytes are written to an internal file, and the intent carries writeFile's return
	 * value under fullSizeImageStored rather than the bytes themselves. finishRequest(1) deletes
	 * that file.
	 */
	public final void startFullSizeImage(byte[] image, Marker2 fullSizeCallback) {
		this.fullSizeCallback = fullSizeCallback;
		Intent intent = new Intent(host, FullSizeImageActivity.class);
		intent.putExtra("fullSizeImageStored", InternalFileStore.writeFile(host, image, FullSizeImageActivity.tempImageName));
		host.startActivityForResult(intent, 1);
		fullSizeStarted = true;
	}

    /**
     * With the requester, the CAMERA permission is asked for first and the outcome goes to a
     * CameraCaptureCallback built on this proxy. Without it, launchCamera runs at once, so the
     * permission must already be held.
     */
    public final void startCamera(ConnectionListener cameraCallback, boolean usePermissionsRequester) {
        this.cameraCallback = cameraCallback;
        if (usePermissionsRequester) {
            String[] permissions = {Manifest.permission.CAMERA};
            PermissionRequester.requestPermissions(permissions, host, new CameraCaptureCallback(this));
        } else
            launchCamera();
    }

    /**
     * API 21 and above use Camera2Activity with request code 8; older releases use CameraActivity
     * with code 0. Closing the camera therefore needs the code that matches the device. Each
     * option label is localized text fetched by key, and the on/off labels are shared by the flash
     * and autofocus options.
     */
    public final void launchCamera() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        int requestCode;
        if (Build.VERSION.SDK_INT >= 21) {
            intent.setClassName(host, Camera2Activity.class.getName());
            requestCode = 8;
        } else {
            intent.setClassName(host, CameraActivity.class.getName());
            requestCode = 0;
        }
        intent.putExtra("cameraOptionsFlashText", textProvider.decrypt("camera-options-flash"));
        intent.putExtra("cameraOptionsAutoFocusText", textProvider.decrypt("camera-options-autofocus"));
        intent.putExtra("cameraOptionsZoomText", textProvider.decrypt("camera-options-zoom"));
        intent.putExtra("cameraOptionsBrightnessText", textProvider.decrypt("camera-options-brightness"));
        intent.putExtra("cameraOptionsResolutionText", textProvider.decrypt("camera-options-resolution"));
        intent.putExtra("cameraOptionsFlashOffText", textProvider.decrypt("feature-off"));
        intent.putExtra("cameraOptionsFlashAutoText", textProvider.decrypt("camera-options-flash-mode-auto"));
        intent.putExtra("cameraOptionsFlashOnText", textProvider.decrypt("feature-on"));
        intent.putExtra("cameraOptionsFlashTorchText", textProvider.decrypt("camera-options-flash-mode-torch"));
        intent.putExtra("cameraOptionsFlashRedEyeText", textProvider.decrypt("camera-options-flash-mode-redeye"));
        intent.putExtra("cameraOptionsAutoFocusOnText", textProvider.decrypt("feature-on"));
        intent.putExtra("cameraOptionsAutoFocusOffText", textProvider.decrypt("feature-off"));
        host.startActivityForResult(intent, requestCode);
        cameraStarted = true;
    }

	/**
	 * Each code finishes its activity only when the matching flag shows it was launched, then
	 * drops the callback. Codes 0, 5, 6 and 8 all clear cameraCallback, and codes 5 and 6 also
	 * reset their pending flags. Code 1 also deletes the temporary full-size image file. Unknown
	 * codes do nothing.
	 */
	public final void finishRequest(int request)
    {
        switch (request)
        {
        	case 1:
                if (fullSizeStarted) host.finishActivity(1);
                fullSizeCallback = null;
                host.deleteFile(FullSizeImageActivity.tempImageName);
                break;
            case 0:
                if (cameraStarted) host.finishActivity(0);
                cameraCallback = null;
                break;
            case 2:
                if (scannerStarted) host.finishActivity(2);
                scanCallback = null;
                break;
            case 3:
                if (locationStarted) host.finishActivity(3);
                locationCallback = null;
                break;
            case 4:
                if (modeStarted) host.finishActivity(4);
                modeCallback = null;
                break;
            case 5:
                if (cameraRestartPending) host.finishActivity(5);
                cameraCallback = null;
                cameraRestartPending = false;
                break;
            case 6:
                if (cameraRetryPending) host.finishActivity(6);
                cameraCallback = null;
                cameraRetryPending = false;
                break;
            case 7:
                if (arStarted) host.finishActivity(7);
                arCallback = null;
                break;
            case 8:
                if (cameraStarted) host.finishActivity(8);
                cameraCallback = null;
                break;
        }
    }

    /**
     * Shows a dialog whose OK button and cancel action both finish the given activity through one
     * shared ActivityFinisher.
     */
    public static void showMemoryAlert(String message, Activity host)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setTitle("Java VM Memory exceeded!");
        builder.setMessage(message + "\n\nPlease shutdown the Examplo and restart.");

        ActivityFinisher activityFinisher = new ActivityFinisher(host);

        DialogInterface.OnClickListener dialogOnClickListener = activityFinisher;
        builder.setPositiveButton("Ok", dialogOnClickListener);

        DialogInterface.OnCancelListener onCancelListener = activityFinisher;
        builder.setOnCancelListener(onCancelListener);

        builder.show();
    }

    /**
     * Throws a checked exception rather than returning null while screenManager is unset.
     */
    public final Controller getScreenManager() throws Exception
    {
        if (screenManager != null)
            return screenManager;
        else
            throw new Exception("ScreenManager not initialized");
    }
}
