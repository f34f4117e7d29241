/*
 * Answers every Label query with fixed values: getStatusText and getText both return "status",
 * getWaitText returns "wait", every style getter returns null and the array getters return new
 * empty arrays.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Label;
import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.zenlaro.client.util.text.TextScorer;

// Wait label stub showing the texts "status" and "wait".
public final class DefaultWaitStatus extends StubBase implements Label {
    @Override
    public final Object getIcon(){
        return null;
    }
    @Override
    public final String getStatusText(){
        return "status";
    }
    @Override
    public final String getText(){
        return "status";
    }
    /**
     * Null, unlike DefaultStatus's Color2.BLACK styles, so callers must handle a missing style.
     */
    @Override
    public final Color2 getTextStyle(){
        return null;
    }
    @Override
    public final String getWaitText(){
        return "wait";
    }
    @Override
    public final Color2 getWaitTextStyle(){
        return null;
    }
    @Override
    public final TypeCode[] getTypeCodes(){
        return new TypeCode[0];
    }
    /**
     * Arguments are ignored and a new empty array is returned.
     */
    @Override
    public final int[] scoreRange(int width,int height,TextScorer t){
        return new int[0];
    }
    @Override
    public final Color2 getCaptionStyle(){
        return null;
    }
    @Override
    public final Color2 getValueStyle(){
        return null;
    }
}
