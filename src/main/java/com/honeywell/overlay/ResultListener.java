package com.honeywell.overlay;

/**
 * Marker interface for listeners registered on an {@link OverlayView}.
 */
public interface ResultListener {
}
