// Stand-in for the Maps API's Marker: a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private LatLng position;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    /** No snippet is set through these options, so there is none. */
    public String getSnippet() {
        return null;
    }

    public boolean isDraggable() {
        return options.draggable;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public float getHue() {
        return options.icon.hue;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
