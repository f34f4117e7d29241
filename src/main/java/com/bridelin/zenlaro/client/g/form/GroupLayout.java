/*
 * Combines the NumericReader and ArrayValueAccessor reads with per-row span, pinning and alignment
 * queries, and a buildLayout call that takes a TextScorer and returns a two-dimensional
 * HorizontalGroupItem array.
 */
package com.bridelin.zenlaro.client.g.form;

import com.bridelin.zenlaro.client.data.view.ArrayValueAccessor;
import com.bridelin.zenlaro.client.data.view.NumericReader;
import com.bridelin.zenlaro.client.util.text.TextScorer;

public interface GroupLayout extends NumericReader, ArrayValueAccessor {
    
    boolean isVisibleAt(int compIdx);
    
    HorizontalGroupItem[][] buildLayout(byte duplicationDepth, byte startAtColumn, byte duplicateCols, short maxWidth, TextScorer scorer);
    
    public byte columnSpan(byte row);
    public byte rowSpan(byte row);
    public boolean isPinned(byte row);
    public byte alignmentOf(byte row);
}
