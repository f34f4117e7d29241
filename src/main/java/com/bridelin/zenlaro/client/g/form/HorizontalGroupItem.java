package com.bridelin.zenlaro.client.g.form;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.zenlaro.client.util.text.TextLayout;
import com.bridelin.zenlaro.client.util.text.TextScorer;

/**
 * Represents an item that gets layouted in a horizontal group.
 */
public final class HorizontalGroupItem implements Orderable {
    /**
     * Stays -1 when the short constructor is used. That constructor also leaves both widths,
     * alignment and fillViewport at 0.
     */
    public byte   lastState       = -1;
    public final int itemIdx;
    public int    layoutWidth, valueItemWidth;
    
    // alignment and positioning
    private final byte groupPos;
    public byte alignment;
    
    public byte   fillViewport;
    
    private final String answerText;
    private final String clientKey;
    
    // Indicates if sorting uses the client key before the answer text
    private final boolean clientKeyFirst;
    
    public HorizontalGroupItem(
            int itemIdx, byte state, int layoutWidth, int valueItemWidth,
            byte pos, byte alignment, byte assumeFullSpace,
            String answerText, String clientKey, boolean clientKeyFirst) {
        this.itemIdx = itemIdx;
        this.layoutWidth = layoutWidth;
        this.valueItemWidth = valueItemWidth;
        this.groupPos = pos;
        this.alignment = alignment;
        this.fillViewport = assumeFullSpace;
        this.answerText = answerText;
        this.clientKey = clientKey;
        this.clientKeyFirst = clientKeyFirst;
        this.lastState = state;
    }
    
    public HorizontalGroupItem(
            int indexOfItem, byte groupPos,
            String answerText, 
            String clientKey, boolean clientKeyFirst) {
        this.itemIdx = indexOfItem;
        this.groupPos = groupPos;
        this.answerText = answerText;
        this.clientKey = clientKey;
        this.clientKeyFirst = clientKeyFirst;
    }
    
    @Override
    public final int compareTo2(Object anObject) { 

        if (anObject != null && anObject instanceof HorizontalGroupItem) {
            HorizontalGroupItem item = (HorizontalGroupItem)anObject;

            // Both positions are widened from byte before subtracting, so the difference lies
            // within -255..255 and cannot overflow.
            short itwGroupPos = (short) item.groupPos;
            short myGroupPos  = (short) this.groupPos;

            // 1. Sort by group pos
            if (itwGroupPos != myGroupPos) {
                return myGroupPos - itwGroupPos;
            }

            // 2. Sort by client key and answer text
            for (int i = 0; i < 2; i++) {
                // i == 0: Sort by clientkey
                // i == 1: Sort by answer text
                String itwSortKey;
                String mySortKey;
                
                // XOR comparison  
                if (this.clientKeyFirst == (i==0)) {
                    // Sort by client key
                    itwSortKey = item.clientKey;
                    mySortKey = this.clientKey;
                } else {
                    // Sort by answer text
                    itwSortKey = item.answerText;
                    mySortKey = this.answerText;
                }
                
                int result = StringUtils2.compareNullSafe(mySortKey, itwSortKey);
                if (result != 0) return result;

            }
            
        }
        return 0;
    }
    
    /**
     * The reserved width is twice minLayoutWidth for alignMode 0 and three times it otherwise. If
     * the content fits inside the reserved width minus padding on both sides, the result is the
     * larger of content and minimum, plus twice the padding. For example, with a minimum of 20,
     * mode 0 and padding 5, content 25 gives 35, content 10 gives 30, and content 31 gives the
     * reserved 40.
     */
    public static final int computeItemWidth(int toLayout, int minLayoutWidth, byte alignMode, int elemPadding) {
        int layoutWidth;
        switch(alignMode) {
        case 0:
            layoutWidth = minLayoutWidth * 2;
            break;
        default:
            layoutWidth = minLayoutWidth * 3;
            break;
        }

        // If the content fits into the reserved space, size the item to the content plus padding
        if (toLayout <= layoutWidth - 2 * elemPadding) {
            if (toLayout < minLayoutWidth) {
                layoutWidth = minLayoutWidth + elemPadding * 2;
            } else {
                layoutWidth = toLayout + elemPadding * 2;
            }
        }
        
        return layoutWidth;
    }
    
    /**
     * Measures the longest line of the answer text and of the client key
     * and returns the larger of both widths.
     */
    public final static int maxTextWidth(String answerText, Color2 itemStyle, String clientKey, Color2 clientStyle, TextScorer scorer) {
        int layoutWidth;
        
        // Returns 0 only when both strings are blank. If just one is blank, both are still scored,
        // so the scorer is needed.
        if (StringUtils2.isBlank(answerText) && StringUtils2.isBlank(clientKey)) return 0;
        
        answerText = TextLayout.longestLine(answerText);
        clientKey   = TextLayout.longestLine(clientKey);

        // Take the longest line and measure its size.
        // The max of answer text and client key is used to compute the final size
        layoutWidth = scorer.score(answerText, itemStyle);
        final int clientSize = scorer.score(clientKey, clientStyle);

        // When the widths tie, the client size is kept, which is the same value.
        if (layoutWidth <= clientSize) layoutWidth = clientSize;
        
        return layoutWidth;
    }

    @Override
    public String toString() {
        return "HorizontalGroupItem[" + 
                "itemIdx:" + itemIdx +
                ", answerText: " + answerText +
                ", layoutWidth:" + layoutWidth +
                ", valueItemWidth:" + valueItemWidth +
                ", alignment:" +  alignment +
                ", fillViewport:" +  fillViewport +
                ", groupPos: " + groupPos;
    }
}
