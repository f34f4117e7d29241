package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.ui.view.Paint;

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
    @Override
    public final Object getObject(int id){
        return null;
    }
    @Override
    public final Object getData(){
        return null;
    }
    @Override
    public final String getTitleText(){
        return "title";
    }
    @Override
    public final byte getTitleStyle(){
        return 0;
    }
    @Override
    public final Color2 getTitleColor(){
        // A new Color2 is built on every call.
        return new Color2((byte)0,(byte)1,0);
    }
    @Override
    public final boolean isTitleHidden(){
        return false;
    }
    @Override
    public final Level getLevel(){
        return null;
    }
    @Override
    public final String getBackText(){
        return "Back";
    }
    @Override
    public final Color2 getBackColor(){
        // Back and Ok share the same color arguments but are separate instances.
        return new Color2((byte)0,(byte)1,0xFFAA00);
    }
    /**
     * Unlike the other getters here, the Ok text and color are not final, so subclasses can
     * replace them.
     */
    @Override
    public String getOkText(){
        return "Ok";
    }
    @Override
    public Color2 getOkColor(){
        return new Color2((byte)0,(byte)1,0xFFAA00);
    }
    @Override
    public final boolean isBackHidden(){
        return false;
    }
    @Override
    public final byte getBackAlignment(){
        // Back and Ok both use alignment 1.
        return 1;
    }
    @Override
    public final byte getBackStyle(){
        return 0;
    }
    @Override
    public final boolean isOkHidden(){
        return false;
    }
    @Override
    public final byte getOkAlignment(){
        return 1;
    }
    @Override
    public final byte getOkStyle(){
        return 0;
    }
    @Override
    public final double getScale(){
        // A scale of 1.0 leaves sizes unscaled.
        return 1.0;
    }
    @Override
    public final Color2 getBorderColor(){
        // Border, background and highlight all return the same BLACK constant.
        return Color2.BLACK;
    }
    @Override
    public final Color2 getBackgroundColor(){
        return Color2.BLACK;
    }
    @Override
    public final Color2 getHighlightColor(){
        return Color2.BLACK;
    }
    @Override
    public final Paint getHeaderPaint(){
        return null;
    }
    @Override
    public final Paint getFooterPaint(){
        return null;
    }
}
