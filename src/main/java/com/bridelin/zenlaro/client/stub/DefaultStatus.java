/*
 * Answers every Frame query with fixed values: the text "status", the shared Color2.BLACK for each
 * style, a null icon and new empty arrays.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Frame;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;
import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.zenlaro.client.util.text.TextScorer;

// Status frame stub showing the text "status".
public final class DefaultStatus extends StubBase implements Frame {
    /**
     * Null, so callers must handle a missing icon.
     */
    @Override
    public final Object getSyncIcon(){
        return null;
    }
    @Override
    public final String getStatusText(){
        return "status";
    }
    @Override
    public final Color2 getStatusStyle(){
        return Color2.BLACK;
    }
    @Override
    public final Color2 getMessageStyle(){
        return Color2.BLACK;
    }
    @Override
    public final TypeCode[] getTypeCodes(){
        return new TypeCode[0];
    }
    /**
     * Width, height and scorer are ignored; a new empty array comes back, never null.
     */
    @Override
    public final int[] scoreRange(int width,int height,TextScorer t){
        return new int[0];
    }
    @Override
    public final Color2 getCaptionStyle(){
        return Color2.BLACK;
    }
    @Override
    public final Color2 getValueStyle(){
        return Color2.BLACK;
    }
    /**
     * A new empty array per call, as with getTypeCodes.
     */
    @Override
    public final OptionKind[] getMessages(){
        return new OptionKind[0];
    }
}
