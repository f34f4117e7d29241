/*
 * Models one answer entry that serves its text, payload, color and placement values through the
 * ByteAccessor reads, and sorts against other entries through compareTo2. The first constructor
 * builds a regular entry with priority and flags; the second builds an injected entry with a group
 * index and position, which ItemPartition never puts in its head. toItemArray turns a Vector of
 * entries into the array form that ItemPartition stores.
 */
package com.bridelin.zenlaro.client.g.form;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.search2.Orderable;

import java.util.Vector;

public class AnswerItem implements ByteAccessor, Orderable {
    /**
     * Always 0, so getNamedByte returns 0 for every column.
     */
    private final byte kind               = 0;
    
    /**
     * Starts at 3 and is never changed in this class. getByteValue returns it.
     */
    private byte state = 3;
    /**
     * Set only by the second constructor; ItemPartition checks it when filling its head.
     */
    public boolean injected = false; 
    
    public final String clientKey;
    public final int    priority, itemId;
    public final byte   flags;
    public final short  weight;
    public final Object payload;
    public final String answerText;
    public final Color2 source;
    
    /**
     * w must not be null and must hold only AnswerItem elements, or the cast throws
     * ClassCastException; element order is kept, and an empty vector gives a zero-length array.
     */
    public static AnswerItem[] toItemArray(Vector w) {
        if (w.size() == 0) {
            return new AnswerItem[0];
        }
        AnswerItem[] array = new AnswerItem[w.size()];
        for (int i = 0; i < array.length; ++i) array[i] = (AnswerItem)w.get(i);
        return array;
    }
    
    public AnswerItem(
            int itemId, short weight, String clientKey, boolean sortClientFirst, short sortCategory,
            int priority, byte flags, Object payload, String answerText, Color2 source
    ) {
        this.itemId   = itemId;
        this.weight   = weight;
        
        this.clientKey     = clientKey;
        this.clientKeyFirst = sortClientFirst;
        this.sortKey        = sortCategory;
        
        this.priority = priority;
        this.flags    = flags;
        
        this.payload    = payload;
        this.answerText = answerText;
        this.source     = source;
    }

    /**
     * Field initializers run before either constructor body, so entries from the first constructor
     * keep -1 here and in position, which readByteAt and readIntAt then return.
     */
    private byte groupIndex = -1;
    private int position = -1;

    /*
     * Constructor for injected items that carry a group index and a position.
     */
    public AnswerItem(
            int itemId, short weight,
            String clientKey, boolean sortClientFirst, short sortKey, Object payload, String answerText, Color2 style, byte groupIndex, int position
    ) {
        this.itemId   = itemId;
        this.weight   = weight;
        
        this.clientKey     = clientKey;
        this.clientKeyFirst = sortClientFirst;
        
        this.sortKey = sortKey;
        this.priority = 0;
        this.flags = 0;
        
        this.payload    = payload;
        this.answerText = answerText;
        this.source     = style;
        this.groupIndex = groupIndex;
        this.position   = position;
        
        injected        = true;
    }
    
    private final short sortKey;
    private final boolean clientKeyFirst;

    @Override
    public final int compareTo2(Object obj) { 
        if (obj != null && obj instanceof AnswerItem) {
            AnswerItem item = (AnswerItem)obj;
            // sortKey is a short, so the int difference cannot overflow: 2 against 5 gives -3 and
            // puts this entry first.
            if (item.sortKey != this.sortKey) return this.sortKey - item.sortKey;
            // This entry's clientKeyFirst alone chooses the order of the two string keys: when
            // true, clientKey is compared before answerText, otherwise answerText first; if both
            // are equal the result falls through to 0.
            for (int i = 0; i < 2; ++i) {
                String current, competitor;
                // i == 0 ==> clientKey
                // i == 1 ==> answerText
                if (this.clientKeyFirst == (i == 0)) {
                    current   = this.clientKey;
                    competitor = item.clientKey;
                } else {
                    current   = this.answerText;
                    competitor = item.answerText;
                }
                int compare = StringUtils2.compareNullSafe(current, competitor);
                if (compare != 0) return compare;
            }
        }
        return 0;
    }

    @Override
    public final String getRecordText(int anIdx) { return this.answerText; }
    @Override
    public final byte getNamedByte(int col) {
        return kind;
    }
    @Override
    public final Color2 getRecordColor(int utilIdx) { return this.source; }
    @Override
    public final Object getObject(int anIdx) { return this.payload; }
    
    @Override
    public final byte getByteValue(int utilIdx) {
        return this.state;
    }
    /**
     * Both placement reads ignore their column argument and return the values from the
     * injected-entry constructor, or -1 for regular entries.
     */
    @Override
    public final int  readIntAt(int col) {
        return position;
    }
    @Override
    public final byte readByteAt(int col) {
        return groupIndex; 
    }
}
