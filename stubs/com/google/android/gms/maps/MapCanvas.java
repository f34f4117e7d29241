// Stand-in for the Maps API's map view: draws markers and lines in Web Mercator around the camera and turns touches into the map's events.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.List;

final class MapCanvas extends FrameLayout {
    private static final float TOUCH_RADIUS = 48;
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private Marker dragged;
    private View infoWindow;

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.canvas = this;
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker m = markerAt(e.getX(), e.getY());
                if (m != null && m.isDraggable()) {
                    dragged = m;
                    if (map.markerDragListener != null) map.markerDragListener.onMarkerDragStart(m);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (dragged != null) return false;
                map.target = new LatLng(latitude(worldY(map.target.latitude, map.zoom) + dy, map.zoom),
                        longitude(worldX(map.target.longitude, map.zoom) + dx, map.zoom));
                invalidate();
                return true;
            }
        });
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double worldX, float zoom) {
        return worldX / worldSize(zoom) * 360 - 180;
    }

    static double latitude(double worldY, float zoom) {
        return 90 - 360 * Math.atan(Math.exp(-(0.5 - worldY / worldSize(zoom)) * 2 * Math.PI)) / Math.PI;
    }

    private float screenX(LatLng p) {
        return (float) (worldX(p.longitude, map.zoom) - worldX(map.target.longitude, map.zoom) + getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        return (float) (worldY(p.latitude, map.zoom) - worldY(map.target.latitude, map.zoom) + getHeight() / 2.0);
    }

    private LatLng position(float x, float y) {
        return new LatLng(latitude(worldY(map.target.latitude, map.zoom) + y - getHeight() / 2.0, map.zoom),
                longitude(worldX(map.target.longitude, map.zoom) + x - getWidth() / 2.0, map.zoom));
    }

    // As the map's own surface view, it takes the room it is offered, also for a wrap_content size.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthSpec), getDefaultSize(getMeasuredHeight(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_NORMAL ? Color.rgb(242, 239, 233) : Color.rgb(60, 80, 50));
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> pts = line.getPoints();
            for (int i = 1; i < pts.size(); i++) {
                canvas.drawLine(screenX(pts.get(i - 1)), screenY(pts.get(i - 1)), screenX(pts.get(i)), screenY(pts.get(i)), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : map.markers) {
            if (!m.isVisible()) continue;
            paint.setColor(Color.HSVToColor(new float[] {m.getHue(), 1, 1}));
            canvas.drawCircle(screenX(m.getPosition()), screenY(m.getPosition()), 16, paint);
        }
    }

    private Marker markerAt(float x, float y) {
        Marker best = null;
        double bestDist = TOUCH_RADIUS;
        for (Marker m : map.markers) {
            double d = Math.hypot(screenX(m.getPosition()) - x, screenY(m.getPosition()) - y);
            if (m.isVisible() && d <= bestDist) {
                best = m;
                bestDist = d;
            }
        }
        return best;
    }

    /** A tap on a marker goes to the click listener; unless it consumes it, the info window opens. */
    private void tap(float x, float y) {
        hideInfoWindow();
        Marker m = markerAt(x, y);
        if (m == null || (map.markerClickListener != null && map.markerClickListener.onMarkerClick(m))) return;
        View window = map.infoWindowAdapter == null ? null : map.infoWindowAdapter.getInfoWindow(m);
        if (window == null && map.infoWindowAdapter != null) window = map.infoWindowAdapter.getInfoContents(m);
        if (window == null) {
            if (m.getTitle() == null) return;
            TextView text = new TextView(getContext());
            text.setText(m.getTitle());
            text.setBackgroundColor(Color.WHITE);
            window = text;
        }
        window.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null) map.infoWindowClickListener.onInfoWindowClick(m);
        });
        window.setX(screenX(m.getPosition()));
        window.setY(Math.max(0, screenY(m.getPosition()) - TOUCH_RADIUS * 2));
        infoWindow = window;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged != null) {
            dragged.setPosition(position(event.getX(), event.getY()));
            invalidate();
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE && map.markerDragListener != null) map.markerDragListener.onMarkerDrag(dragged);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (map.markerDragListener != null) map.markerDragListener.onMarkerDragEnd(dragged);
                dragged = null;
            }
            return true;
        }
        return gestures.onTouchEvent(event);
    }
}
