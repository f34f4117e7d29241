package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import com.bridelin.zenlaro.client.b.c.c.b.mappins.MapPinAnswerList;
import com.bridelin.zenlaro.client.model.form.data.BarcodeData;
import com.bridelin.zenlaro.client.model.form.data.CaptureData;
import com.bridelin.zenlaro.client.model.form.data.LocationData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.zenlaro.client.android.activities.GoogleMapsActivity;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.maps.GoogleMapScreen;
import com.zenlaro.client.android.permission.PermissionRequester;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The capture screens of the inspection (code, position, map) and capture (route map, gallery photo) movelets, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CaptureScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void codeAndPositionFillTheirAnswersAndTheMapShowsThePin() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        // A wedge scanner types into the inspection's code field.
        app.play(List.of("tap Field service (2)", "wait 2000", "tap Machine inspection", "wait 3000"));
        BarcodeCaptureView2 scan = ScriptHost.first(app.root(), BarcodeCaptureView2.class);
        EditText code = ScriptHost.first(scan, EditText.class);
        assertEquals("", code.getText().toString());
        code.requestFocus();
        app.play(List.of("type SN-4711", "tap @FooterBarOkButton", "wait 3000"));
        assertEquals("SN-4711", ((BarcodeData) scan.screenModel).getValueText());

        // Location off: the capture asks for the location settings first.
        LocationCaptureView position = ScriptHost.first(app.root(), LocationCaptureView.class);
        LocationManager lm = (LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.play(List.of("tap @FooterBarActionButton"));
        Intent settings = shadowOf(app.activity()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.activity()).receiveResult(settings, Activity.RESULT_OK, null);
        app.play(List.of("wait 1500"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.5511);
        fix.setLongitude(9.9937);
        fix.setAccuracy(5);
        shadowOf(lm).simulateLocation(fix);
        app.play(List.of("wait 3000"));
        assertEquals("53.5511:9.9937", ((LocationData) position.screenModel).getValueText());

        // The map shows the movelet's pin.
        app.play(List.of("tap @FooterBarOkButton", "wait 3000"));
        GoogleMapScreen mapScreen = ScriptHost.first(app.root(), GoogleMapScreen.class);
        List<Marker> pins = (List<Marker>) field(field(mapScreen, GoogleMapScreen.class, "googleMap"), GoogleMap.class, "markers");
        assertEquals("Workshop", pins.get(0).getTitle());
        assertEquals(53.5511, pins.get(0).getPosition().latitude, 1e-9);
        assertEquals(9.9937, pins.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void aPositionCaptureEndedBeforeThePermissionAnswerLeavesNoListener() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Field service (2)", "wait 2000", "tap Machine inspection", "wait 3000"));
        ScriptHost.first(ScriptHost.first(app.root(), BarcodeCaptureView2.class), EditText.class).requestFocus();
        app.play(List.of("type SN-4711", "tap @FooterBarOkButton", "wait 3000"));
        // The tap asks for the location permission; another app starts a movelet before the user grants it.
        shadowOf(app.activity().getApplication()).denyPermissions(PermissionRequester.LOCATION_PERMISSIONS);
        LocationCaptureView position = ScriptHost.first(app.root(), LocationCaptureView.class);
        app.play(List.of("tap @FooterBarActionButton", "wait 1000", "intent executeforce sp_moveletId=1 sp_callbackPackage=com.zenlaro.client.android.app.johndeere", "wait 3000"));
        app.activity().onRequestPermissionsResult(123, PermissionRequester.LOCATION_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        LocationManager lm = (LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(field(position, LocationCaptureView.class, "locationProvider")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDraggedPinReachesTheUploadTappedPinsShowTheirInfoAndThePositionOpensTheFullMap() throws Exception {
        // The stand-in server is also the app's proxy, so it answers the route request of the maps host.
        System.setProperty("host.properties", "Proxy=localhost\nProxyPort=%d\nProxyDisabled=false\n");
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 29]");
        app.play(List.of("tap Capture (1)", "wait 2000", "tap @ListViewItemText", "wait 3000", "tap Route", "wait 3000"));
        GoogleMapScreen mapScreen = ScriptHost.first(app.root(), GoogleMapScreen.class);
        List<Polyline> route = (List<Polyline>) field(field(mapScreen, GoogleMapScreen.class, "googleMap"), GoogleMap.class, "polylines");
        // Four pins: the two between depot and dock go as via: waypoints joined by a raw '|'; each
        // step's line ends where the next one starts.
        assertEquals(List.of("53.5:9.9", "53.6:10.0", "53.65:10.1", "53.7:10.05"),
                route.get(0).getPoints().stream().map(p -> p.latitude + ":" + p.longitude).distinct().toList());
        List<Marker> pins = (List<Marker>) field(field(mapScreen, GoogleMapScreen.class, "googleMap"), GoogleMap.class, "markers");
        View canvas = app.find("@map");
        // A long press on the depot's pin and a move drag it: the pin's answer takes its position.
        touch(canvas, pins.get(1), 0, MotionEvent.ACTION_DOWN);
        app.play(List.of("wait 1000"));
        touch(canvas, pins.get(1), 10, MotionEvent.ACTION_UP);
        app.play(List.of("wait 1000"));
        String moved = pins.get(1).getPosition().latitude + ":" + pins.get(1).getPosition().longitude;
        assertEquals(moved, ((MapPinAnswerList) mapScreen.screenModel).getMarkerAnswer(1).replyText);
        // The route's info answer turns on my location: a fix adds the user's (hidden) marker.
        LocationManager lm = (LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.55);
        fix.setLongitude(9.95);
        shadowOf(lm).simulateLocation(fix);
        app.play(List.of("wait 1000"));
        assertEquals(6, pins.size());
        // A tap on the customer's pin opens its info window; a tap on that leads on.
        touch(canvas, pins.get(2), 0, MotionEvent.ACTION_DOWN);
        touch(canvas, pins.get(2), 0, MotionEvent.ACTION_UP);
        app.play(List.of("wait 1000", "tap Customer", "wait 3000"));
        LocationCaptureView position = ScriptHost.first(app.root(), LocationCaptureView.class);
        app.play(List.of("tap @FooterBarActionButton", "wait 1000"));
        shadowOf(lm).simulateLocation(fix);
        app.play(List.of("wait 3000"));
        // The screen lays out again with the fix; the full-screen map centres on it.
        assertNotNull(app.find("53.5500:9.9500"));
        position.onSwitchViewClicked();
        app.play(List.of("wait 1000"));
        LatLng target = (LatLng) field(field(app.activity(), GoogleMapsActivity.class, "googleMap"), GoogleMap.class, "target");
        assertEquals(53.55, target.latitude, 1e-9);
        assertEquals(9.95, target.longitude, 1e-9);

        app.play(List.of("key back", "wait 1000", "tap @FooterBarOkButton", "wait 3000"));
        String received = app.syncReceived();
        assertTrue(received, received.contains("key=from value=" + moved));
    }

    @Test
    public void aPhotoFromTheGalleryIsTheAnswerAndShowsFullSize() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 29]");
        app.play(List.of("tap Capture (1)", "wait 2000", "tap @ListViewItemText", "wait 3000", "tap Gallery photo", "wait 3000",
                "tap @FooterBarActionButton", "wait 500"));
        Intent pick = shadowOf(app.activity()).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File jpeg = new File(app.activity().getCacheDir(), "IMG_7.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.play(List.of("result " + jpeg, "wait 3000"));
        ImageCaptureView screen = ScriptHost.first(app.root(), ImageCaptureView.class);
        CaptureData photo = (CaptureData) screen.screenModel;
        assertEquals("IMG_7.jpg", photo.getImagePath());
        assertEquals(40, BitmapFactory.decodeByteArray(photo.getImageData(), 0, photo.getImageData().length).getWidth());
        // The screen shows the picture again after the change; a tap on it opens it full size.
        app.play(List.of("tap @ImageCaptureScreenImageView", "wait 500"));
        ImageView image = app.activity().findViewById(R.id.FullSizeImageView);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** A finger on the map at the marker's place, moved down and right by d pixels. */
    private static void touch(View canvas, Marker m, float d, int action) throws Exception {
        java.lang.reflect.Method x = canvas.getClass().getDeclaredMethod("screenX", LatLng.class);
        java.lang.reflect.Method y = canvas.getClass().getDeclaredMethod("screenY", LatLng.class);
        x.setAccessible(true);
        y.setAccessible(true);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (Float) x.invoke(canvas, m.getPosition()) + d, (Float) y.invoke(canvas, m.getPosition()) + d, 0));
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
