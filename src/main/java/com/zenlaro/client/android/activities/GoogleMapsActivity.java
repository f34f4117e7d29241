/*
 * Full-screen map screen that centres a Google map on the latitude and longitude passed as intent
 * extras. onCreate wires four buttons and leaves at once if Play services are unavailable. It then
 * places the map fragment's view in mapViewLayout and requests the map asynchronously. onMapReady
 * stores the map, requests location permission, sets default controls and animates to the target
 * at zoom 17. Button clicks change the map type, toggle traffic or return to the target, and are
 * ignored until the map is ready.
 */
package com.zenlaro.client.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomButtonsController;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.zenlaro.client.android.app.BaseActivity;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.util.playservices.GooglePlayServicesUtil;

@SuppressLint("ResourceAsColor")
public class GoogleMapsActivity extends BaseActivity implements View.OnClickListener, ZoomButtonsController.OnZoomListener, OnMapReadyCallback {

    private LinearLayout buttonBar;
    private ImageView hybridButton;
    private ImageView satelliteButton;
    private ImageView normalButton;
    private ImageView locationButton;
    private LinearLayout mapViewLayout;

    private MapFragment mapFragment;
    /**
     * Null until onMapReady runs; onClick checks it, so early clicks do nothing.
     */
    GoogleMap googleMap;

    private boolean paused;

    /**
     * Zoom level used for the first camera animation in onMapReady.
     */
    private final int defaultZoom = 17;
    private LatLng targetLocation;

    /**
     * Extra keys the launching intent must set; a missing key reads as 0.0, placing the target at
     * latitude and longitude zero.
     */
    public static String latitudeExtra = "latitude";
    public static String longitudeExtra = "longitude";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.googlemaps_two_activity);

        buttonBar = (LinearLayout) findViewById(R.id.ButtonBar);
        buttonBar.setBackgroundColor(R.color.transparent);
        hybridButton = (ImageView) findViewById(R.id.HybridButton);
        satelliteButton = (ImageView) findViewById(R.id.SatelliteButton);
        normalButton = (ImageView) findViewById(R.id.NormalButton);
        locationButton = (ImageView) findViewById(R.id.LocationButton);
        hybridButton.setOnClickListener(this);
        satelliteButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);

        mapViewLayout = (LinearLayout) findViewById(R.id.mapViewLayout);
        // The layout is set and the buttons wired before this check, but without Play services the
        // activity finishes before any map work starts.
        boolean googlePlayAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable2(this);
        if (!googlePlayAvailable) {
            finish();
            return;
        }
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        View mapView;
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no existing fragment, the map layout is inflated and the fragment looked up again.
        // An existing fragment's view is first detached from its old parent, since a view may have
        // only one parent and addView below would otherwise throw, and the fragment is resumed.
        if (mapFragment == null) {
            mapView = inflater.inflate(R.layout.movelet_google_maps_fragment_screen_view, null);
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        } else {
            mapView = mapFragment.getView();
            ViewParent parent = mapView.getParent();
            if (parent != null && parent instanceof ViewGroup)
                ((ViewGroup)parent).removeView(mapView);
            mapFragment.onResume();
        }

        mapViewLayout.addView(mapView);
        // The map arrives later in onMapReady; until then googleMap stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back and Enter both close the map; other keys return false and are left unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) ||
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            finish();
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onZoom(boolean zoomIn) {
    }

    @Override
    public void onClick(View y) {
        if (googleMap == null) {
            return;
        }
        if (y.equals(satelliteButton)) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (y.equals(normalButton)) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (y.equals(hybridButton)) {
            // The hybrid button toggles the traffic layer instead of switching the map type, so
            // the current type is kept.
            boolean trafficEnabled = googleMap.isTrafficEnabled();
            googleMap.setTrafficEnabled(!trafficEnabled);
        } else if (y.equals(locationButton)) {
            // Returns to the target without changing zoom. targetLocation is set in the same
            // onMapReady call that makes googleMap non-null.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(targetLocation));
        }
    }

    @Override
    public void onMapReady(GoogleMap x) {
        this.googleMap = x;
        // Removes anything drawn on the map before it is configured.
        googleMap.clear();
        // Location permission is requested only once the map exists, with
        // GoogleMapsLocationCallback receiving the answer.
        PermissionRequester.requestPermissions(PermissionRequester.LOCATION_PERMISSIONS, this, new GoogleMapsLocationCallback(this));
        // Set every option to default
        UiSettings s = googleMap.getUiSettings();
        // The built-in my-location button is turned off; the screen's own location button
        // recentres on the target instead.
        s.setMyLocationButtonEnabled(false);
        s.setZoomControlsEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Extract the data from the intent
        Intent intent = getIntent();
        Bundle myBundle = intent.getExtras();
        double latitude = myBundle.getDouble(latitudeExtra);
        double longitude = myBundle.getDouble(longitudeExtra);
        // The target is kept for the location button; the first move animates over 1000 ms to the
        // default zoom.
        targetLocation = new LatLng(latitude, longitude);
        // Zoom the map to the location specified
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLocation, defaultZoom), 1000, null);
    }

}
