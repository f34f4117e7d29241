/*
 * Answers every Element query with fixed values and holds no state. Most getters are final; only
 * getOkButtonText and getFooterOkStyle are left open, and DefaultDialog inherits all of them.
 * Title and footer styles build a new Color2 on each call, while border, shadow and line colors
 * return the shared Color2.BLACK and paints are null.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;

// Screen stub with a title and "Back"/"Ok" buttons.
public class DefaultScreen implements Element {
    @Override
    public final ColorScheme getColorScheme(){
        // Color2 scheme, value provider, object and data are all null; callers must handle null.
        return null;
    }
    @Override
    public final ValueProvider getValueProvider(){
        return null;
    }
    /**
     * The id is ignored, so every property lookup returns null.
     */
    @Override
    public final Object getProperty(int id){
        return null;
    }
    @Override
    public final Object getScreenTypeIcon(){
        return null;
    }
    @Override
    public final String getScreenTitle(){
        return "title";
    }
    @Override
    public final byte getTitleAlignment(){
        return 0;
    }
    @Override
    public final Color2 getTitleStyle(){
        // A new Color2 is built on every call.
        return new Color2((byte)0,(byte)1,0);
    }
    @Override
    public final boolean isVibrate(){
        return false;
    }
    /**
     * Null rather than a Level; isVibrate is false as well.
     */
    @Override
    public final Level getSoundLevel(){
        return null;
    }
    /**
     * Paired with the overridable getOkButtonText; this one is final.
     */
    @Override
    public final String getBackButtonText(){
        return "Back";
    }
    /**
     * Same three arguments as getFooterOkStyle, so the two styles are equal in value unless a
     * subclass overrides the Ok one.
     */
    @Override
    public final Color2 getFooterBackStyle(){
        return new Color2((byte)0,(byte)1,0xFFAA00);
    }
    @Override
    public String getOkButtonText(){
        return "Ok";
    }
    @Override
    public Color2 getFooterOkStyle(){
        return new Color2((byte)0,(byte)1,0xFFAA00);
    }
    /**
     * Separators are hidden although each reports weight 1 and style 0.
     */
    @Override
    public final boolean isHeaderSeparatorVisible(){
        return false;
    }
    @Override
    public final byte getHeaderSeparatorWeight(){
        return 1;
    }
    @Override
    public final byte getHeaderSeparatorStyle(){
        return 0;
    }
    @Override
    public final boolean isFooterSeparatorVisible(){
        return false;
    }
    @Override
    public final byte getFooterSeparatorWeight(){
        return 1;
    }
    @Override
    public final byte getFooterSeparatorStyle(){
        return 0;
    }
    @Override
    public final double getScale(){
        return 1.0;
    }
    @Override
    public final Color2 getBorderColor(){
        return Color2.BLACK;
    }
    @Override
    public final Color2 getShadowColor(){
        return Color2.BLACK;
    }
    @Override
    public final Color2 getLineColor(){
        return Color2.BLACK;
    }
    /**
     * Fill and stroke paints are both null, so callers must handle null.
     */
    @Override
    public final Paint2 getFillPaint(){
        return null;
    }
    @Override
    public final Paint2 getStrokePaint(){
        return null;
    }
}
