// Stand-in for the Maps API's GoogleMap: keeps markers, lines, camera, type and listeners; drawn by a MapCanvas.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    int mapType = MAP_TYPE_NORMAL;
    boolean traffic;
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;
    private OnMyLocationChangeListener myLocationListener;
    private LocationListener locationUpdates;
    MapCanvas canvas;

    private void redraw() {
        if (canvas != null) canvas.postInvalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        redraw();
        return line;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        if (canvas != null) canvas.hideInfoWindow();
        redraw();
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public boolean isTrafficEnabled() {
        return traffic;
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera moves at once; the callback then hears that the move is done. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (update.bounds != null) {
            int w = canvas != null && canvas.getWidth() > 0 ? canvas.getWidth() : 256;
            int h = canvas != null && canvas.getHeight() > 0 ? canvas.getHeight() : 256;
            double x1 = MapCanvas.worldX(update.bounds.southwest.longitude, 0), x2 = MapCanvas.worldX(update.bounds.northeast.longitude, 0);
            double y1 = MapCanvas.worldY(update.bounds.northeast.latitude, 0), y2 = MapCanvas.worldY(update.bounds.southwest.latitude, 0);
            double scale = Math.min((w - 2.0 * update.padding) / Math.max(x2 - x1, 1e-9), (h - 2.0 * update.padding) / Math.max(y2 - y1, 1e-9));
            zoom = (float) Math.max(0, Math.min(21, Math.log(Math.max(scale, 1e-9)) / Math.log(2)));
            target = new LatLng(MapCanvas.latitude((y1 + y2) / 2, 0), MapCanvas.longitude((x1 + x2) / 2, 0));
        } else {
            target = update.target;
            if (update.zoom != null) zoom = update.zoom;
        }
        redraw();
        if (callback != null) callback.onFinish();
    }

    /** Turns on the location layer: location fixes go to the my-location listener. */
    public void setMyLocationEnabled(boolean enabled) {
        if (canvas == null) return;
        LocationManager lm = (LocationManager) canvas.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationUpdates != null) lm.removeUpdates(locationUpdates);
        locationUpdates = null;
        if (!enabled) return;
        locationUpdates = location -> {
            if (myLocationListener != null) myLocationListener.onMyLocationChange(location);
        };
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationUpdates);
        } catch (SecurityException | IllegalArgumentException e) {
            locationUpdates = null;
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
