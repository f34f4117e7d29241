package com.bridelin.zenlaro.client.context.config;

import com.bridelin.util.ImageLimits;

/**
 * The device's image size limits, its bundled image resources, and the two images it stores:
 * the splash image and the push icon.
 */
public interface ValueAccessor {

    public ImageLimits getMaxImageLimits();

    /**
     * Stores the splash image; null removes it.
     *
     * @param data image bytes
     */
    public void setSplashImage(byte[] data) throws Exception;

    public byte[] getImageResource(short resourceId);

    public ImageLimits getToolbarIconLargeLimits();

    /**
     * Stores the push notification icon; null removes it.
     *
     * @param data image bytes
     */
    public void setPushIcon(byte[] data) throws Exception;

    public ImageLimits getToolbarIconLimits();

    public ImageLimits getThumbIconLargeLimits();

    public ImageLimits getThumbIconLimits();

    public ImageLimits getListIconLargeLimits();

    public ImageLimits getListIconLimits();

    public ImageLimits getMenuIconLargeLimits();

    public ImageLimits getMenuIconLimits();

    public ImageLimits getBadgeIconLargeLimits();

    public ImageLimits getBadgeIconLimits();

    public ImageLimits getPreviewSmallLimits();

    public ImageLimits getPreviewLargeLimits();

    public ImageLimits getScreenLimits();

    public ImageLimits getMarkerIconLargeLimits();

    public ImageLimits getMarkerIconLimits();

    public ImageLimits getLargeBitmapLimits();

    public ImageLimits getMediumBitmapLimits();
}
