/*
 * Final subclass with a copy constructor and a nine-argument constructor, both delegating straight
 * to the matching parent constructor.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

import com.bridelin.zenlaro.client.model.ReplySet;

public final class QuantityRecord extends ReplySet {

	/** initialize bean */
	public QuantityRecord(final ReplySet replySet) {
		super(replySet);
	}
	
	/** initialize bean */
	public QuantityRecord(int muid, int questionnaireId, short first, short second, short third, short fourth, 
			short fifth, byte flag, byte[] data) {
		super(muid, questionnaireId, first, second, third, fourth, fifth, flag, data);
	}	
}
