/*
 * Connects the preview TextureView's surface lifecycle to Camera2Activity: once the surface exists
 * the camera is opened at the surface's size, and a size change recomputes the preview transform.
 */
package com.zenlaro.client.android.activities;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A {@link TextureView.SurfaceTextureListener} handles several lifecycle events on a
 * {@link TextureView}.
 */
final class Camera2TextureListener implements TextureView.SurfaceTextureListener {

    final Camera2Activity activity;

    Camera2TextureListener(Camera2Activity activity_) {
        activity = activity_;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        activity.openCamera(width, height);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        activity.configureTransform(width, height);
    }

    /**
     * Returning true lets the view release the SurfaceTexture itself after this call; no camera
     * cleanup happens here.
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {}

}
