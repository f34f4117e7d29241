package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.bridelin.zenlaro.client.model.form.data.BarcodeData;
import com.bridelin.zenlaro.client.model.form.data.LocationData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.maps.GoogleMapScreen;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The inspection movelet's capture screens (code, position, map), from the program's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CaptureScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void codeAndPositionFillTheirAnswersAndTheMapShowsThePin() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        // The inspection is the category's first movelet; a wedge scanner types into the code field.
        app.play(List.of("tap Field service (2)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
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

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
