package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Frame;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;
import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.zenlaro.client.util.text.TextScorer;

// Status frame stub showing the text "status".
public final class DefaultStatus extends StubBase implements Frame {
    @Override
    public final Object getFrameContent(){
        // The frame has no content; callers get null.
        return null;
    }
    @Override
    public final String getStatusText(){
        return "status";
    }
    @Override
    public final Color2 getStatusColor(){
        return Color2.BLACK;
    }
    @Override
    public final Color2 getFrameColor(){
        return Color2.BLACK;
    }
    @Override
    public final TypeCode[] getTypeCodes(){
        // A fresh empty array, never null, so callers can iterate it without a null check.
        return new TypeCode[0];
    }
    @Override
    public final int[] measure(int width,int height,TextScorer t){
        // Always empty for any arguments, unlike DefaultQuestion, which returns five widths.
        return new int[0];
    }
    @Override
    public final Color2 getForeground(){
        return Color2.BLACK;
    }
    @Override
    public final Color2 getBackground(){
        return Color2.BLACK;
    }
    @Override
    public final OptionKind[] getOptionKinds(){
        // A fresh empty array, as with getTypeCodes.
        return new OptionKind[0];
    }
}
