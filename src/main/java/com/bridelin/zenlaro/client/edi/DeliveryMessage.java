/*
 * Flattens a delivery message into a Hashtable keyed by element ids from the ST, G87, G85, G86,
 * G88 and G84 groups. Each value goes through TableUtil.putIfPresent, so blank values leave their
 * key absent. Party fields are written only when a party is set. Each line item fills its own
 * nested table through LineItem.toMap, and that table is filed under the item's key inside
 * deliveryItems.
 */
package com.bridelin.zenlaro.client.edi;

import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

public final class DeliveryMessage extends Segment {

	public String code1;
	
	public String code2;
	
	public String code3;
	
	public String code4;

	public String dateCode;

	public String code5;
	
	public String code6;
	
	public Party party;
	
	public String extra1;
	
	public String extra2;
	
	public String extra3;
	
	public String extra4;
	
	public DeliveryMessage() {
		// Passes the fixed identifier "895" to the parent constructor.
		super("895");
	}
	
    public final void toMap(final Hashtable data) {
        
        TableUtil.putIfPresent(data, "ST01", tag);
        TableUtil.putIfPresent(data, "ST02", value);
        
        TableUtil.putIfPresent(data, "G8701", code1);
        TableUtil.putIfPresent(data, "G8702", code2);
        TableUtil.putIfPresent(data, "G8703", code3);
        TableUtil.putIfPresent(data, "G8704", dateCode);
        
        TableUtil.putIfPresent(data, "G8705", code5);
        TableUtil.putIfPresent(data, "G8501", code4);
        TableUtil.putIfPresent(data, "G8601", codeSet);
        if (party != null) {
	        TableUtil.putIfPresent(data, "G8801", party.code);
	        TableUtil.putIfPresent(data, "G8802", party.name);
	        
	        TableUtil.putIfPresent(data, "G8803", party.street);
	        TableUtil.putIfPresent(data, "G8804", party.city);
	        TableUtil.putIfPresent(data, "G8805", party.postalCode);
        }
        
        // Items are keyed by their key field, so two items with the same key leave only the later
        // one, and a null key makes Hashtable.put throw NullPointerException.
        final Hashtable itemData = new Hashtable();
        for (int i = 0; i < items.size(); i++) {
            final LineItem li = (LineItem) items.get(i);
            final Hashtable lid = new Hashtable();
            li.toMap(lid);
            itemData.put(li.key, lid);
        }
        // deliveryItems is always present, as an empty table when there are no items.
        data.put("deliveryItems", itemData);
        
        // The G84 group is written only when at least one of its three values is non-blank, and
        // putIfPresent still drops the blank ones among them.
        if((!StringUtils2.isBlank(nameCode))  || 
        	(!StringUtils2.isBlank(qualifierCode))||
        	(!StringUtils2.isBlank(numberValue))){
	        TableUtil.putIfPresent(data, "G8401", nameCode);
	        TableUtil.putIfPresent(data, "G8402", qualifierCode);
	        TableUtil.putIfPresent(data, "G8403", numberValue);
        }

    }
}
