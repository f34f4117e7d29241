/*
 * Shows a form answer group as a Google map: markers come from the model, there is an optional
 * route line, and a my-location fix can be added. The constructor asks for location permission.
 * Both onGranted and onDenied record the outcome and call initMap, which lays out the screen,
 * attaches the map fragment's view and requests the map asynchronously. onMapReady adds one marker
 * per model entry, tagged with its index, draws the route and fits the camera. Marker clicks and
 * drag ends open value-change dialogs, and info window clicks report a result. The Handler and the
 * location listener share the googleMap, markerData, myLocationEnabled and footerView fields.
 */
package com.zenlaro.client.android.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.h.route.GeoPoint;
import com.bridelin.zenlaro.client.h.route.Route2;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.answer.group.MapAnswerGroup;
import com.bridelin.zenlaro.client.data.binding.PageReader;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.activities.listeners.EnabledListener;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.permission.PermissionCallback;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GoogleMapScreen extends BaseScreenView implements ZoomButtonsController.OnZoomListener, DirectionCallback, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback, PageReader, EnabledListener, PermissionCallback, ActionButtonListener {
    final String tag = this.getClass().getSimpleName();
	private final ScreenCallbacks callback;
    private final MapAnswerGroup model;
    GoogleMap googleMap;
    private String apiKey;

    /**
     * Maps each marker on the map to the model's image object for it. The my-location marker is
     * stored with a null value. All keys are included when the camera is fitted.
     */
    HashMap<Marker, Object> markerData;
    private LatLng focusPoint;
    private LatLng fallbackPoint;
    private List<LatLng> routePoints;
    private Handler handler;
    private List<Polyline> polylines;

    private ViewGroup mapContainer;
    private final int maxLines = 5;

    private View fragmentView;

    private final int zoomLevel = 17;
    private final int animationDuration = 1000;
    private final int lineWidth = 2;
    private final int boundsPadding = 50;
    /**
     * Stays -1 only until the constructor sets it to half the screen width.
     */
    private int maxInfoWidth = -1;

    /**
     * Set by the permission callbacks. It gates turning the map's my-location layer on and off.
     */
    boolean myLocationEnabled = false;

    FooterActions footerView;
    private MapFragment mapFragment;

    public GoogleMapScreen(View screenView, ExtendedAnswerGroup answerGroup, boolean isLastScreen, ScreenCallbacks callback, ControlCallback controlCallback, ErrorHandler errorHandler, IntPair screenSize) {
		super(screenView, answerGroup, isLastScreen, callback, controlCallback, errorHandler);

		model = (MapAnswerGroup) answerGroup;
        handler = new MapMessageHandler(this);
        try {
            String packageName = ClientProxy.getInstance().host.getPackageName();
            ApplicationInfo ai = ClientProxy.getInstance().host.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Reads the Maps API key from the application's manifest meta-data.
            apiKey = (String) bundle.get("com.google.android.maps.v2.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            // nothing to do
        }
		this.callback = callback;
		// Caps info window text width at half the screen width. For example, a 1080 px wide screen
		// gives 540 px.
		this.maxInfoWidth = screenSize.horizontal / 2;
        // Building the map waits for this request, because initMap is called from onGranted and
        // onDenied.
        PermissionRequester.requestPermissions(PermissionRequester.LOCATION_PERMISSIONS, ClientProxy.getInstance().host, this);
        setContentDescription("MapScreenView");
    }

    /**
     * Can run more than once, from the permission callbacks and from onLayoutChanged. It therefore
     * recreates the marker map and lists on each call.
     */
    private void initMap() {
        markerData = new HashMap<>();

        routePoints = new ArrayList<>();
        polylines = new ArrayList<>();

        // The last screen puts its action button in its own toolbar. Other screens add a header
        // and wire the action button of the shared footer bar to this listener.
        if(isLastScreen) {

            mapContainer = ViewStyleFactory.createMainLinearLayout(getContext());
            addView(mapContainer);

            if(model.isShowMyLocation()) {
                Bitmap defaultIcon = (Bitmap) screenParams.getActionIcon(false);
                Bitmap activeIcon = (Bitmap) screenParams.getActionIcon(true);
                footerView = createToolbar(defaultIcon, activeIcon, this);
                footerView.setActionButtonEnabled(true);
            }

        } else {
            createHeaderBar(model);
            mapContainer = ViewStyleFactory.createSimpleContentLayout();
            addView(mapContainer);
            if(model.isShowMyLocation()) {
                footerView = getFooterBar();
                Bitmap defaultIcon = (Bitmap) screenParams.getActionIcon(false);
                Bitmap activeIcon = (Bitmap) screenParams.getActionIcon(true);
                footerView.setActionButtonIcon(defaultIcon, activeIcon);
                footerView.setActionButtonListener(this);
            }
        }

		// The question text is added only on the first build. Later calls just refresh it.
		if (questionTextView == null) {
			model.loadQuestion();
			addQuestionText(mapContainer);
		} else {
			onRefresh();
		}

		// The map fragment is looked up by id. If it is absent, inflating the layout creates it,
		// so it is looked up again afterwards.
		mapFragment = (MapFragment) ClientProxy.getInstance().host.getFragmentManager().findFragmentById(R.id.map);

        if(mapFragment == null) {
            fragmentView = LayoutInflater.from(ClientProxy.getInstance().host).inflate(R.layout.movelet_google_maps_fragment_screen_view, null);
            mapFragment = (MapFragment) ClientProxy.getInstance().host.getFragmentManager().findFragmentById(R.id.map);
        } else {
            fragmentView = mapFragment.getView();
            // An existing fragment view is detached from its previous parent before reuse, because
            // Android throws if a view with a parent is added to another ViewGroup.
            ViewParent parent = fragmentView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(fragmentView);
            }
            // Resumes the fragment, which pairs with the onStop call in release.
            mapFragment.onResume();
        }

        mapContainer.addView(fragmentView);

        // Removes overlays from a previously delivered map before the new onMapReady adds them
        // again.
        if(googleMap !=null) {
			googleMap.clear();
		}

        // Delivers the map to onMapReady later, on the main thread.
        mapFragment.getMapAsync(this);

        if(model.isShowMyLocation()) {
            // If the GPS provider is off, the location settings are opened with this screen as
            // listener. onEnabledChanged then starts listening for a fix when it receives true.
            LocationManager locationManager = (LocationManager) ClientProxy.getInstance().host.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                ClientProxy.getInstance().startLocationSettings(this);
            }
        }

    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public void release() {
        if(mapFragment!=null) mapFragment.onStop();
        ClientProxy.getInstance().finishRequest(3);
        // Posts an empty message so that MapMessageHandler turns off the my-location layer.
        Message msg = new Message();
        handler.sendMessage(msg);
    }

    @Override
    public boolean isValid() {
		return true;
	}

    @Override
    public void onSizeChanged(IntPair screenSize) {
        // Recomputes the info window width cap for the new size and redraws the map view.
        maxInfoWidth = screenSize.horizontal / 2;
        if(fragmentView!=null) fragmentView.invalidate();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
	public void onZoom(boolean zoomIn) {
	}

    @Override
    public void onActionButtonClick() {
        // Installs a fresh one-shot location listener, so each press adds the next fix.
        listenForMyLocation();
    }

    @Override
    public void onEnabledChanged(boolean value) {
        Log.i(tag, " onGpsEnabled " + value);
        if(value) listenForMyLocation();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onLayoutChanged() {
        initMap();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy2() {

    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(final GoogleMap map) {
        googleMap = map;
        googleMap.clear();
        if(myLocationEnabled) googleMap.setMyLocationEnabled(model.isShowMyLocation());
        listenForMyLocation();

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setTrafficEnabled(false);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnMarkerClickListener(this);

        // Any type other than these three strings leaves the map's default type.
        if (model.getMapType().equals("STANDARD")) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (model.getMapType().equals("SATELLITE")) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (model.getMapType().equals("HYBRID")) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        Marker currentMarker;
        int numberOfMarkers = model.getMarkerCount();
        for (int i = 0; i < numberOfMarkers; i++) {
            boolean isDraggable = model.isMarkerDraggable(i);

            String title = model.getMarkerTitle(i);
            double markerLat = model.getMarkerLatitude(i);
            double markerLng = model.getMarkerLongitude(i);
            LatLng currentMarkerPosition = new LatLng(markerLat, markerLng);

            MarkerOptions markerOptions = new MarkerOptions().position(currentMarkerPosition).title(title);

            // Default markers accept only a hue, so saturation and brightness of the model colour
            // are dropped. For example, 0xFF0000FF gives hue 240 (blue) and 0xFFFF0000 gives hue 0
            // (red).
            int color = model.getMarkerColor(i);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(hsv[0]);
            currentMarker = map.addMarker(markerOptions.icon(icon).draggable(isDraggable));
            // The index tag is how the click, drag and info window handlers find this marker's
            // model entry. Untagged markers, such as the location marker, are ignored there.
            currentMarker.setTag(i);
            Object markerBitmap = model.getMarkerImage(i);
            markerData.put(currentMarker, markerBitmap);
        }

        fragmentView.invalidate();

        // Both points are reset before the camera fit, so a single marker centres on that marker.
        focusPoint = null;
        fallbackPoint = null;

        routePoints.clear();

        // Route points are converted from GeoPoint to LatLng. A red line is drawn only when there
        // is at least one point. It is not added to the polylines list.
        if (model.isShowRoute()) {

            Route2 route = model.getRoute();
            ArrayList<LatLng> latLngRoute = new ArrayList<LatLng>();
            if (route != null) {
                List<GeoPoint> gpoints = route.points;
                for (int i = 0; i < gpoints.size(); i++) {
                    GeoPoint gp = gpoints.get(i);
                    latLngRoute.add(new LatLng(gp.latitude, gp.longitude));
                }
            }

            if (latLngRoute.size() > 0) {
                PolylineOptions polylineOptions = DirectionConverter.createPolyline(getContext(), latLngRoute, lineWidth, Color.RED);
                googleMap.addPolyline(polylineOptions);
            }
        }

        // Runs after all markers are in markerData so the fit covers them.
        fitCameraToMarkers(map);

        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setInfoWindowAdapter(this);
    }

	private static void setTruncatedText(String text, TextView textView) {

        int maxLines = 5;
        textView.setSingleLine(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(maxLines);

        // check if it's needed to add the ...
        if (!StringUtils2.isBlank(text)) {
            String[] lines = text.split("\r\n|\r|\n");

            // if it's needed to add the ...
            if (lines.length > maxLines) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lines.length - 1; ++i) {
                    sb.append(lines[i]);
                    if ((lines.length - 2 >= 0) && (i != lines.length - 2)) {
                        sb.append("\n");
                    }
                }
                textView.setText(sb);

            } else {
                textView.setText(text);
            }
        } else {
            textView.setText(text);
        }
    }

    /**
     * Does nothing until onMapReady has set googleMap. The listener removes itself after the first
     * fix.
     */
    private void listenForMyLocation() {
        if(googleMap!=null)  googleMap.setOnMyLocationChangeListener(new MyLocationListener(this));
    }

	/**
	 * With more than one marker, the camera fits their bounds with 50 px padding. With exactly
	 * one, it zooms to level 17 on the focus point, else the fallback point, else that marker.
	 * With none, the camera does not move. Any move animates over 1000 ms.
	 */
	void fitCameraToMarkers(GoogleMap map) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Marker last = null;
		for (Marker marker : markerData.keySet()) {
			builder.include(marker.getPosition());
            last = marker;
		}

        CameraUpdate cameraUp = null;
        if(markerData.size()>1) cameraUp = CameraUpdateFactory.newLatLngBounds(builder.build(), boundsPadding);
        else if(markerData.size()==1) {
            if(focusPoint!=null) cameraUp = CameraUpdateFactory.newLatLngZoom(focusPoint, zoomLevel);
            else if(fallbackPoint !=null) cameraUp = CameraUpdateFactory.newLatLngZoom(fallbackPoint, zoomLevel);
            else if(last !=null) cameraUp = CameraUpdateFactory.newLatLngZoom(last.getPosition(), zoomLevel);
        }
        if(cameraUp !=null) map.animateCamera(cameraUp, animationDuration, null);
	}

    @Override
    public void onDirectionSuccess(Direction direction, String rawBody) {
        // Empties the list of tracked direction lines before adding the new ones.
        polylines.clear();

        try {
            String type = model.getTravelMode();

            // Transit mode draws one line per step of the first leg of the first route, in red and
            // blue styles. Other modes draw the first route's overview polyline in red. Any
            // exception, such as an empty route list, is logged and the route is skipped.
            if(type.equals("transit")){
                List<Step> stepList = direction.getRouteList().get(0).getLegList().get(0).getStepList();
                ArrayList<PolylineOptions> polylineOptionList = DirectionConverter.createTransitPolyline(getContext(), stepList, lineWidth, Color.RED, lineWidth, Color.BLUE);

                for(PolylineOptions polylineOption : polylineOptionList) {
                    Polyline polyLine = googleMap.addPolyline(polylineOption);
                    polylines.add(polyLine);
                }
            }
            else{
                ArrayList<LatLng> pts = direction.getRouteList().get(0).getOverviewPolyline().getPointList();
                PolylineOptions polylineOptions = DirectionConverter.createPolyline(getContext(), pts, lineWidth, Color.RED);
                Polyline polyLine = googleMap.addPolyline(polylineOptions);
                polylines.add(polyLine);
            }
        }
        catch(Exception e) {
            Log.e(tag, "Exception when trying to build a route: " + e.toString());
        }
    }

    @Override
    public void onDirectionFailure(Throwable t) {
        Log.i(tag, "onDirectionFailure");
    }

    //Drag markers listener
    @Override
    public void onMarkerDragStart(Marker marker) {

    }
    @Override
    public void onMarkerDrag(Marker marker) {

    }
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Only index-tagged markers whose model entry is editable produce a new value.
        if(!(marker.getTag() instanceof Integer)) return;
        int position = (int) marker.getTag();
        if (!model.isMarkerEditable(position)) return;
        double markerLat = marker.getPosition().latitude;
        double markerLng = marker.getPosition().longitude;
        // The value is latitude, separator, longitude. For example, 48.1 and 11.5 with separator
        // "," give "48.1,11.5".
        String measuredLatLng = markerLat + model.getCoordinateSeparator(position) + markerLng;
        AnswerResult extentedAnswerResult = new AnswerResult(model.getAnswerId(position), model.getClientKey(position), measuredLatLng);
        // The dialog is built from the marker answer's flags and the new coordinate value.
        callback.showDialog(createValueChangeData(model.getMarkerAnswer(position).flags, extentedAnswerResult));
    }

    //Info window click listener
    @Override
    public void onInfoWindowClick(Marker marker) {
        Object tag = marker.getTag();
        if(!(tag instanceof Integer)) return;
        int position = (int) tag;
        // Negative indices are ignored. Otherwise the marker title is reported as the value, with
        // the model's click event type.
        if (position < 0) return;
        AnswerResult extentedAnswerResult = new AnswerResult(model.getAnswerId(position), model.getClientKey(position), model.getMarkerTitle(position));
        callback.notifyResult(extentedAnswerResult, model.getClickEventType());
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the Maps SDK keep its default window frame and call getInfoContents
        // for the inside.
        return null;
    }

    //Info window contents
    @Override
    public View getInfoContents(Marker marker) {
        // Builds a horizontal row: an optional image on the left, then a column with the title
        // and, if present, the snippet.
        LinearLayout topInfoLayout = new LinearLayout(getContext());
        topInfoLayout.setOrientation(LinearLayout.VERTICAL);
        topInfoLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams topInfoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topInfoLayoutParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        topInfoLayout.setLayoutParams(topInfoLayoutParams);

        TextView titleTextView = new TextView(getContext());
        titleTextView.setMaxWidth(maxInfoWidth);
        titleTextView.setGravity(Gravity.LEFT);
        titleTextView.setTextColor(Color.BLACK);
        setTruncatedText(marker.getTitle(), titleTextView);

        TextView infoTextView = new TextView(getContext());
        infoTextView.setText(marker.getSnippet());
        infoTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        infoTextView.setMaxWidth(maxInfoWidth);
        setTruncatedText(marker.getSnippet(), infoTextView);

        topInfoLayout.addView(titleTextView);

        LinearLayout rootInfoLayout = new LinearLayout(getContext());
        rootInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Text styling, the snippet and the image apply only to index-tagged markers. Other
        // markers show just the title.
        if(marker.getTag() instanceof Integer) {
            int position = (Integer) marker.getTag();
            Color2 color = model.getMarkerTextColor(position);
            ViewStyler.applyTextStyle(titleTextView, color);

            if(marker.getSnippet()!=null && !marker.getSnippet().isEmpty()) {
                ViewStyler.applyTextStyle(infoTextView, color);
                // Set after the style is applied, so the snippet's final colour is gray.
                infoTextView.setTextColor(Color.GRAY);
                topInfoLayout.addView(infoTextView);
            }

            Object obj = markerData.get(marker);
            // The image is shown only when the stored object is a Bitmap. A null value, as for the
            // location marker, shows none.
            if(obj instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)obj;
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(bitmap);
                rootInfoLayout.addView(imageView);
            }
        }

        rootInfoLayout.addView(topInfoLayout);

        return rootInfoLayout;
    }

    //Marker listener
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false in every case lets the map keep its default click behaviour of centring
        // and opening the info window. Untagged markers return before any dialog is shown.
        if(!(marker.getTag() instanceof Integer)) return false;
        int position = (Integer) marker.getTag();
        AnswerResult extentedAnswerResult = new AnswerResult(model.getAnswerId(position), model.getClientKey(position), model.getMarkerTitle(position));
        callback.showDialog(createValueChangeData(model.getMarkerAnswer(position).flags, extentedAnswerResult));
        return false;
    }

    @Override
    public void onGranted() {
        // Permission is recorded before initMap, so the coming onMapReady turns on the my-location
        // layer.
        myLocationEnabled = true;
        initMap();
    }

    @Override
    public void onDenied() {
        // Without permission the map is still built, but the my-location layer is not turned on.
        myLocationEnabled = false;
        initMap();
    }
}
