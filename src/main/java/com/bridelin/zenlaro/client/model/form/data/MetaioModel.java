package com.bridelin.zenlaro.client.model.form.data;

import com.bridelin.zenlaro.client.metaio.trigger.MetaioTrigger;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;

/**
 * The augmented-reality screen (screen type 35): its triggers and the footer bar the AR extension shows.
 */
public interface MetaioModel {

    void prepare();

    /** The triggers the AR extension recognises; null or empty when there are none. */
    MetaioTrigger[] getTriggers();

    /** True for image-recognition triggers, false for location triggers. */
    boolean getArFlag();

    /** Whether the AR extension allows navigating back. */
    boolean isArEnabled();

    int getScreenKey();

    /** The title bar's line colour. */
    Color2 getLineColor();

    String getTitle();

    String getScreenTitle();

    ColorScheme getColorScheme();
}
