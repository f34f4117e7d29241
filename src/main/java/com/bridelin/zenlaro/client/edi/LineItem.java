/*
 * Line item of a delivery message. toMap writes its non-blank fields into a Hashtable twice, once
 * under G89 element ids and once under G83 ids, and adds a nested adjustments table.
 * DeliveryMessage.toMap calls it for each item and files the result under the item's key.
 * compareTo orders items by that same key.
 */
package com.bridelin.zenlaro.client.edi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class LineItem implements Comparable {

    public String key;

    public String code2;

    public String code3;

    public String code4;

    public String code5;

    public String code6;

    public String code7;

    public String code8;

    public String code9;

    public String code13;

    public String code11;

    public String code12;

    public ItemDescription description;

    public Detail detail;

    /**
     * Starts empty and is filled through addAdjustment; toMap reads entries by index and casts
     * each to Adjustment, so only Adjustment objects may be added.
     */
    public List adjustments = new ArrayList();

    public String code10; 
    public String extra1;
    public String extra2;
    
    public final void addAdjustment(Adjustment adjustment){ 
        adjustments.add(adjustment);
    }

    /**
     * True exactly when description is non-null; the detail field is not consulted.
     */
    public final boolean hasDetail(){
        return description != null;
    }

    public final void toMap(final Hashtable data) {

        TableUtil.putIfPresent(data, "G8901", key);
        TableUtil.putIfPresent(data, "G8902", code2);
        
        TableUtil.putIfPresent(data, "G8903", code3);
        TableUtil.putIfPresent(data, "G8904", code4);
        TableUtil.putIfPresent(data, "G8905", code5);
        
        TableUtil.putIfPresent(data, "G8906", code6);
        TableUtil.putIfPresent(data, "G8907", code7);
        TableUtil.putIfPresent(data, "G8908", code8);
        
        TableUtil.putIfPresent(data, "G8909", code9);

        // G8910 takes code13 while G8310 takes code10, so the two id groups are not a plain copy
        // of each other.
        TableUtil.putIfPresent(data, "G8910", code13);

        TableUtil.putIfPresent(data, "G8911", code11);
        TableUtil.putIfPresent(data, "G8912", code12);
         
        TableUtil.putIfPresent(data, "G8301", key);
        TableUtil.putIfPresent(data, "G8302", code2);
        TableUtil.putIfPresent(data, "G8303", code3);
        TableUtil.putIfPresent(data, "G8304", code4);
        
        TableUtil.putIfPresent(data, "G8305", code5);
        TableUtil.putIfPresent(data, "G8306", code6);
        TableUtil.putIfPresent(data, "G8307", code7);
        
        TableUtil.putIfPresent(data, "G8308", code8);
        TableUtil.putIfPresent(data, "G8309", code9);
        TableUtil.putIfPresent(data, "G8310", code10);
                
        TableUtil.putIfPresent(data, "G8311", code11);
        TableUtil.putIfPresent(data, "G8312", code12);
        
        TableUtil.putIfPresent(data, "G8313", code13);
                
        // The adjustments key is added only when at least one adjustment exists. Each adjustment
        // becomes a nested table keyed by its list index as a string: "0", "1" and so on.
        if (adjustments.size() > 0){
        	Hashtable adjData = new Hashtable();
	        for (int j = 0; j < adjustments.size(); j++){
	            final Adjustment adjustment = (Adjustment) adjustments.get(j);
	            final Hashtable ad = new Hashtable();
	            
	            TableUtil.putIfPresent(ad, "G7201", adjustment.g7201);
	            TableUtil.putIfPresent(ad, "G7202", adjustment.g7202);
	            TableUtil.putIfPresent(ad, "G7203", adjustment.g7203);
	            TableUtil.putIfPresent(ad, "G7204", adjustment.g7204);
	            TableUtil.putIfPresent(ad, "G7205", adjustment.g7205);
	            TableUtil.putIfPresent(ad, "G7206", adjustment.g7206);
	            TableUtil.putIfPresent(ad, "G7207", adjustment.g7207);
	            TableUtil.putIfPresent(ad, "G7208", adjustment.g7208);
	            TableUtil.putIfPresent(ad, "G7209", adjustment.g7209);
	            TableUtil.putIfPresent(ad, "G7210", adjustment.g7210);
	            TableUtil.putIfPresent(ad, "G7211", adjustment.g7211);
	            
	            adjData.put(String.valueOf(j), ad);
	        }
	        data.put("adjustments", adjData);
        }
    }

    /**
     * Returns 0 when the argument is null or not a LineItem, or when this key is null, so such
     * items count as equal. If only the other item's key is null, String.compareTo throws
     * NullPointerException.
     */
    @Override
    public final int compareTo(final Object item) {
        if (item != null && (item instanceof LineItem) && this.key != null) {
            final LineItem itm = (LineItem) item;
            // Plain string order, so "A10" sorts before "A9" because '1' is less than '9'.
            return this.key.compareTo(itm.key);
        } else {
            return 0;
        }
    }
}
