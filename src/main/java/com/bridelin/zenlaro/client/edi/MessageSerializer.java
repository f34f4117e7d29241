/*
 * Turns a DeliveryMessage2 into one flat text of segments, each written by appendSegment as a tag
 * followed by star-separated values and lineTerminator. format picks a version index from the
 * transaction code and writes the DXS header. For each item it then writes an ST segment, a group
 * body (writeHeadGroup for a DeliveryRecord, writeItemGroup for a DeliveryMessage) and an SE
 * segment holding the group's segment count, and it closes with DXE. The group writers read the
 * versionIndex and precision fields to choose how many elements a line carries and how numbers are
 * rendered. They add up the return value of every writer they call, so SE can report the total.
 */
package com.bridelin.zenlaro.client.edi;

import com.bridelin.util.StringUtils2;

public final class MessageSerializer implements EdiConstants {

	/**
	 * Position of the matched transaction code in the versions array from EdiConstants, or -1 when
	 * none matched; the group writers switch on it, and -1 falls into their default branches.
	 */
	private int versionIndex;
	
	/**
	 * Digit argument for ValueFormatter.formatDecimal; the constructor sets 2 and nothing in this
	 * class changes it, so every cap used here (2, 3 or 4) resolves to 2.
	 */
	private int precision;

	public MessageSerializer() {
		super();
		versionIndex = -1;
		precision = 2;
	}

	/**
	 * Sets versionIndex, which the group writers read, so one instance must not format two
	 * messages at the same time. versionIndex is reset to -1 first and the loop assigns only on
	 * a match, so a code that matches no version keeps -1.
	 */
	public final String format(DeliveryMessage2 message) {
		// StringBuffer rather than a String, because the group writers append to it and also read
		// its current text back through substring.
		StringBuffer buffer = new StringBuffer();
		versionIndex = -1;
		for (int i = 0; i < versions.length; i++) {
			if (versions[i].equalsIgnoreCase(message.transactionCode)) {
				versionIndex = i;
				break;
			}
		}
		// The header carries the raw transaction code, not the version index; appendSegment drops
		// any blank elements at the end.
		appendSegment(
				buffer,
				"DXS",
				new String[] { message.senderCode, message.receiverCode,
						message.transactionCode, message.dateCode,
						message.timeCode, message.extraText });
		// Passed down unchanged so selectValue can compare it against the two codes that switch
		// G86 to encoded content.
		String transactionCode = message.transactionCode;
		int count = 0;
		for (int i = 0; i < message.items.size(); i++) {
			Segment segment = message.getItem(i);
			// Offset where this group's ST begins, so the group writer can take the text from ST
			// onward for its G86 and G85 values.
			int startOfSegment = buffer.length(); 
			appendSegment(buffer, "ST", new String[] { segment.getTag(), segment.getValue() });
			int count2;
			// Each item must be a DeliveryRecord or a DeliveryMessage; any other Segment subtype
			// fails the cast in the else branch with a ClassCastException.
			if (segment instanceof DeliveryRecord) {
				DeliveryRecord record = (DeliveryRecord) segment;
				count2 = writeHeadGroup(transactionCode, buffer, startOfSegment, record);
			} else {
				DeliveryMessage message2 = (DeliveryMessage) segment;
				count2 = writeItemGroup(transactionCode, buffer, startOfSegment, message2);
			}
			// count2 already includes ST, the group body and this SE, because the group writers
			// start their count at 3.
			appendSegment(buffer, "SE",	new String[] { String.valueOf(count2), segment.getValue() });
			count++;
		}
		// count ends equal to the number of items, so a message with no items yields only DXS,
		// then DXE with count 0.
		appendSegment(buffer, "DXE", new String[] { message.dateCode,
				String.valueOf(count) });
		return buffer.toString();
	}

	/**
	 * Writes a DeliveryRecord group body in a fixed order: G82, optional N9, LS/LE-bracketed line
	 * items with their G72, G23 and G22 lines, record-level G72s, an optional summary G23, then
	 * G84, G86 and G85. startIndexOfGroupContent holds a running segment count, not a buffer
	 * offset, and is what the method returns.
	 */
	private int writeHeadGroup(String transactionCode, StringBuffer buffer,
			int startIndexOfGroup, DeliveryRecord record) {
		int startIndexOfGroupContent;
		String t1 = record.g8201;
		String t2 = record.g8202;
		String t3 = record.g8203;
		String t4 = record.g8204;
		String t5 = record.g8205;
		String t6 = record.g8206;
		String t7 = record.g8207;
		String t8 = record.g8208;
		String t9 = record.g8209;
        // These three stay null and appendSegment drops trailing blanks, so G82 never carries more
        // than t1 to t9.
        String t10 = null;
        String t11 = null;
        String t12 = null;
		appendSegment(
				buffer,
				"G82",
				new String[] {
						t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12});
        // 3 covers the ST already written, this G82 and the SE that format appends after this
        // method returns; each later writer adds its own return value.
        startIndexOfGroupContent = 3;
		if (record.header != null) {
			ReferenceSegment segment = record.header;
			int i2 = writeReference(buffer, segment.qualifier,
					segment.referenceId, segment.referenceDate,
					segment.referenceTime, segment.referenceTimeCode,
					segment.referenceNote);
			startIndexOfGroupContent += i2;
		}
		// getItems returns a sorted copy, so lines come out in LineItem's natural order rather
		// than in insertion order.
		LineItem[] items = record.getItems();
		// LS and LE are written only when there is at least one line item, and both use the loop
		// id 0100.
		boolean flag = items.length > 0;
		if (flag) {
			int i2 = writeListStart(buffer, "0100");
			startIndexOfGroupContent += i2;
		}
		for (int i = 0; i < items.length; i++) {
			LineItem item = items[i];
			String key = item.key;
			String quantity = item.code2;
			String unit = item.code3;
			String articleCode = item.code4;
			String articleType = item.code5;
			String amount = item.code6;
			String currency = item.code7;
			String price = item.code8;
			String taxPercent = item.code9;
			String itemText = item.code10;
			String extra1 = item.code11;
			String extra2 = item.code12;
			String extra3 = item.code13;
			String[] values = null;
			// Version 0 gives 10 elements, 1 or 2 add extra1 and extra2, and any other index,
			// including -1 for an unmatched code, also adds extra3. In every branch amount is cut
			// to 48 characters and itemText to 20, and a tax percent of "7.9" becomes "7", because
			// multiplyByPowerOfTen with 0 only drops the fraction.
			switch (versionIndex) {
			case 0:
				values = new String[] {
						key,
						ValueFormatter.formatDecimal(quantity, precision, 3),
						unit,
						articleCode,
						articleType,
						ValueFormatter.truncate(amount, 48),
						currency,
						ValueFormatter.formatDecimal(price, precision, 4),
						ValueFormatter.multiplyByPowerOfTen(taxPercent, 0),
						ValueFormatter.truncate(itemText, 20) };
				break;
			case 1:
			case 2:
				values = new String[] {
						key,
						ValueFormatter.formatDecimal(quantity, precision, 3),
						unit,
						articleCode,
						articleType,
						ValueFormatter.truncate(amount, 48),
						currency,
						ValueFormatter.formatDecimal(price, precision, 4),
						ValueFormatter.multiplyByPowerOfTen(taxPercent, 0),
						ValueFormatter.truncate(itemText, 20),
						extra1, extra2 };
				break;
			default:
				values = new String[] {
						key,
						ValueFormatter.formatDecimal(quantity, precision, 3),
						unit,
						articleCode,
						articleType,
						ValueFormatter.truncate(amount, 48),
						currency,
						ValueFormatter.formatDecimal(price, precision, 4),
						ValueFormatter.multiplyByPowerOfTen(taxPercent, 0),
						ValueFormatter.truncate(itemText, 20),
						extra1, extra2, extra3};
				break;
			}
			appendSegment(buffer, "G83", values);
			startIndexOfGroupContent++;
			// Line-level adjustments come right after their G83, one G72 each, so they stay
			// attached to that line in the output.
			if (item.adjustments.size() > 0) {
				for (int i1 = 0; i1 < item.adjustments.size(); i1++) {
					Adjustment atjustment = (Adjustment) item.adjustments
							.get(i1);
					int i2 = writeG72Segment(buffer, atjustment.g7201,
							atjustment.g7202, atjustment.g7203,
							atjustment.g7204, atjustment.g7205, atjustment.g7206,
							atjustment.g7207, atjustment.g7208,
							atjustment.g7209, atjustment.g7210,
							atjustment.g7211);
					startIndexOfGroupContent += i2;
				}
			}
			if (item.detail != null) {
				Detail detail = item.detail;
				int i1 = writeG23Segment(buffer, detail.g2301, detail.g2302,
						detail.g2303, detail.g2304, detail.g2305,
						detail.g2306, detail.g2307, detail.g2308,
						detail.g2309, detail.g2310, detail.g2311,
						detail.g2312, detail.g2313, detail.g2314,
						detail.g2315, detail.g2316);
				startIndexOfGroupContent += i1;
			}
			// Whether the G22 line is written depends on hasDetail(), not on detail being
			// non-null; it uses item.description with a fixed first element Y.
			if (item.hasDetail()) {
				ItemDescription description = item.description;
				int i1 = writeG22Segment(buffer, "Y", description.code,
						description.text1, description.text2, description.text3);
				startIndexOfGroupContent += i1;
			}
		}
		if (flag) {
			int i = writeListEnd(buffer, "0100");
			startIndexOfGroupContent += i;
		}
		// Record-level adjustments follow LE, outside the line-item bracket; each element of
		// subSegments must be an Adjustment or the cast fails.
		if (record.subSegments.size() > 0) {
			for (int i = 0; i < record.subSegments.size(); i++) {
				Adjustment adjustment = (Adjustment) record.subSegments.get(i);
				int i2 = writeG72Segment(buffer, adjustment.g7201,
						adjustment.g7202, adjustment.g7203, adjustment.g7204,
						adjustment.g7205, adjustment.g7206, adjustment.g7207,
						adjustment.g7208, adjustment.g7209,
						adjustment.g7210, adjustment.g7211);
				startIndexOfGroupContent += i2;
			}
		}
		// The summary G23 uses the same writer as the per-line detail, but here it appears once
		// for the whole group.
		if (record.summary != null) {
			Detail detail = record.summary;
			int i2 = writeG23Segment(buffer, detail.g2301, detail.g2302,
					detail.g2303, detail.g2304, detail.g2305, detail.g2306,
					detail.g2307, detail.g2308, detail.g2309,
					detail.g2310, detail.g2311, detail.g2312,
					detail.g2313, detail.g2314, detail.g2315, detail.g2316);
			startIndexOfGroupContent += i2;
		}
		int i2 = writeG84Segment(buffer, record.nameCode,
				record.qualifierCode, record.numberValue);
		startIndexOfGroupContent += i2;
		// The text from ST through G84 feeds selectValue, so G86 can depend on every segment
		// written so far in this group.
		String subString = buffer.toString().substring(startIndexOfGroup,
				buffer.length());
		String v = selectValue(subString, transactionCode, record.codeSet);
		i2 = writeG86Segment(buffer, v, record.checksum);
		startIndexOfGroupContent += i2;
		// G85 is built after G86 is appended, so its encoded text covers ST through G86; moving
		// G86 below this would change G85. SE is not yet written and so is not covered.
		i2 = writeG85Segment(buffer, TextCodec.encode(buffer.toString()
				.substring(startIndexOfGroup, buffer.length())));
		startIndexOfGroupContent += i2;
		return startIndexOfGroupContent;
	}

	/**
	 * Same flow as writeHeadGroup but for a DeliveryMessage: G87 opens the group, G89 carries the
	 * lines, amount is cut to 30 characters and the versions are split differently.
	 */
	private int writeItemGroup(String transactionCode, StringBuffer buffer,
			int startIndexOfGroup, DeliveryMessage message2) {
		String t1 = message2.code1;
		String t2 = message2.code2;
		String t3 = message2.code3;
		String t4 = message2.dateCode;
		String t5 = message2.code5;
		String t6 = message2.code6;
		appendSegment(buffer, "G87",	new String[] {
						t1, t2, t3, t4, ValueFormatter.multiplyByPowerOfTen(t5, 0), t6 });
		int startIndexOfGroupContent = 3;
		if (message2.header != null) {
			ReferenceSegment segment = message2.header;
			int i2 = writeReference(buffer, segment.qualifier,
					segment.referenceId, segment.referenceDate,
					segment.referenceTime, segment.referenceTimeCode,
					segment.referenceNote);
			startIndexOfGroupContent += i2;
		}
		LineItem[] items = message2.getItems();
		boolean flag1 = items.length > 0;
		if (flag1) {
			int i = writeListStart(buffer, "0100");
			startIndexOfGroupContent += i;
		}
		// i is declared outside the loop and reused below for the LE return value and the
		// sub-segment loop; its value after the item loop is not read.
		int i;
		for (i = 0; i < items.length; i++) {
			LineItem item = items[i];
			String key = item.key;
			String quantity = item.code2;
			String unit = item.code3;
			String articleCode = item.code4;
			String articleType = item.code5;
			String amount = item.code6;
			String currency = item.code7;
			String price = item.code8;
			String taxPercent = item.code9;
			String extra3 = item.code13;
			String extra1 = item.code11;
			String extra2 = item.code12;
			String[] values = null;
			// Versions 0 to 2 give 9 elements, 3 to 5 add extra3 as a whole number, and any other
			// index, including -1, also adds extra1 and extra2.
			switch (versionIndex) {
			case 0:
			case 1:
			case 2:
				values = new String[] {
						key,
						ValueFormatter.formatDecimal(quantity, precision, 3),
						unit,
						articleCode,
						articleType,
						ValueFormatter.truncate(amount, 30),
						currency,
						ValueFormatter.formatDecimal(price, precision, 4),
						ValueFormatter.multiplyByPowerOfTen(taxPercent, 0) };
				break;
			case 3:
			case 4:
			case 5:
				values = new String[] {
						key,
						ValueFormatter.formatDecimal(quantity, precision, 3),
						unit,
						articleCode,
						articleType,
						ValueFormatter.truncate(amount, 30),
						currency,
						ValueFormatter.formatDecimal(price, precision, 4),
						ValueFormatter.multiplyByPowerOfTen(taxPercent, 0),
						ValueFormatter.multiplyByPowerOfTen(extra3, 0) };
				break;
			default:
				values = new String[] {
						key,
						ValueFormatter.formatDecimal(quantity, precision, 3),
						unit,
						articleCode,
						articleType,
						ValueFormatter.truncate(amount, 30),
						currency,
						ValueFormatter.formatDecimal(price, precision, 4),
						ValueFormatter.multiplyByPowerOfTen(taxPercent, 0),
						ValueFormatter.multiplyByPowerOfTen(extra3, 0),
						extra1, extra2 };
				break;
			}
			appendSegment(buffer, "G89", values);
			startIndexOfGroupContent++;
			if (item.adjustments.size() > 0) {
				for (int i1 = 0; i1 < item.adjustments.size(); i1++) {
					Adjustment adjustment = (Adjustment) item.adjustments
							.get(i1);
					int i2 = writeG72Segment(buffer, adjustment.g7201,	adjustment.g7202, adjustment.g7203, 
							adjustment.g7204, adjustment.g7205, adjustment.g7206, adjustment.g7207,
							adjustment.g7208, adjustment.g7209, adjustment.g7210, adjustment.g7211);
					startIndexOfGroupContent += i2;
				}
			}
			if (item.detail != null) {
				Detail detail = item.detail;
				int i1 = writeG23Segment(buffer, detail.g2301, detail.g2302,
						detail.g2303, detail.g2304, detail.g2305,
						detail.g2306, detail.g2307, detail.g2308,
						detail.g2309, detail.g2310, detail.g2311,
						detail.g2312, detail.g2313, detail.g2314,
						detail.g2315, detail.g2316);
				startIndexOfGroupContent += i1;
			}
			if (item.hasDetail()) {
				ItemDescription description = item.description;
				int i1 = writeG22Segment(buffer, "Y", description.code,
						description.text1, description.text2, description.text3);
				startIndexOfGroupContent += i1;
			}
		}
		if (flag1) {
			i = writeListEnd(buffer, "0100");
			startIndexOfGroupContent += i;
		}
		if (message2.subSegments.size() > 0) {
			for (i = 0; i < message2.subSegments.size(); i++) {
				Adjustment adjustment = (Adjustment) message2.subSegments
						.get(i);
				int i2 = writeG72Segment(buffer, adjustment.g7201,
						adjustment.g7202, adjustment.g7203, adjustment.g7204,
						adjustment.g7205, adjustment.g7206, adjustment.g7207,
						adjustment.g7208, adjustment.g7209,
						adjustment.g7210, adjustment.g7211);
				startIndexOfGroupContent += i2;
			}
		}
		if (message2.summary != null) {
			Detail detail = message2.summary;
			int i1 = writeG23Segment(buffer, detail.g2301, detail.g2302,
					detail.g2303, detail.g2304, detail.g2305, detail.g2306,
					detail.g2307, detail.g2308, detail.g2309,
					detail.g2310, detail.g2311, detail.g2312,
					detail.g2313, detail.g2314, detail.g2315, detail.g2316);
			startIndexOfGroupContent += i1;
		}
		int i1 = writeG84Segment(buffer, message2.nameCode,
				message2.qualifierCode, message2.numberValue);
		startIndexOfGroupContent += i1;
		String subString = buffer.toString().substring(startIndexOfGroup,
				buffer.length());
		String v = selectValue(subString, transactionCode, message2.codeSet);
		i1 = writeG86Segment(buffer, v, message2.checksum);
		startIndexOfGroupContent += i1;
		i1 = writeG85Segment(buffer, TextCodec.encode(buffer.toString()
				.substring(startIndexOfGroup, buffer.length())));
		startIndexOfGroupContent += i1;
		return startIndexOfGroupContent;
	}

	// N9 is only written from version index 2 on; returns the number of segments written
	private int writeReference(StringBuffer buffer, String qualifier, String referenceId,
			String referenceDate, String referenceTime, String referenceTimeCode,
			String referenceNote) {
		int written = 1;
		// With versionIndex -1, from an unmatched code, no N9 is written and the caller adds 0.
		if (versionIndex >= 2) {
			appendSegment(buffer, "N9", new String[] { qualifier, referenceId,
					referenceDate, referenceTime, referenceTimeCode, referenceNote });
		} else {
			written = 0;
		}
		return written;
	}

	private static int writeListStart(StringBuffer buffer, String value) {
		appendSegment(buffer, "LS", new String[] { value });
		return 1;
	}

	/**
	 * Index 0 or 1 omits d, and any other index, including -1, writes it. a and b are multiplied
	 * by 100 and truncated, so "0.5" becomes "50".
	 */
	private int writeG22Segment(StringBuffer buffer, String address, String a, String b,
			String c, String d) {
		String[] values = null;
		switch (versionIndex) {
		case 0:
		case 1:
			values = new String[] {
					address,
					ValueFormatter.multiplyByPowerOfTen(a, 2),
					ValueFormatter.multiplyByPowerOfTen(b, 2),
					c };
			break;
		default:
			values = new String[] {
					address,
					ValueFormatter.multiplyByPowerOfTen(a, 2),
					ValueFormatter.multiplyByPowerOfTen(b, 2),
					c, 
					d};
			break;
		}
		appendSegment(buffer, "G22", values);
		return 1;
	}

	/**
	 * f and i go through formatDecimal capped at 3 and j capped at 2; with precision 2 all three
	 * use 2. The other elements pass through as given.
	 */
	private int writeG72Segment(StringBuffer buffer, String a, String b,
			String c, String d, String e, String f, String g, String h,
			String i, String j, String k) {
		appendSegment(
				buffer,
				"G72",
				new String[] {
						a,
						b,
						c,
						d,
						e,
						ValueFormatter.formatDecimal(f, precision, 3),
						g,
						h,
						ValueFormatter.formatDecimal(i, precision, 3),
						ValueFormatter.formatDecimal(j, precision, 2), k });
		return 1;
	}

	private static int writeG23Segment(StringBuffer buffer, String a, String b,
			String c, String d, String e, String f, String g, String h,
			String i, String j, String k, String l, String m, String n,
			String o, String p) {
		appendSegment(
				buffer,
				"G23",
				new String[] { a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p });
		return 1;
	}

	private static int writeListEnd(StringBuffer buffer, String value) {
		appendSegment(buffer, "LE", new String[] { value });
		return 1;
	}

	/**
	 * a is formatted as a decimal, while b and c are scaled by 100 to whole numbers.
	 */
	private int writeG84Segment(StringBuffer buffer, String a, String b, String c) {
		appendSegment(
				buffer,
				"G84",
				new String[] {
						ValueFormatter.formatDecimal(a, precision, 3),
						ValueFormatter.multiplyByPowerOfTen(b, 2),
						ValueFormatter.multiplyByPowerOfTen(c, 2) });
		return 1;
	}

	private static int writeG85Segment(StringBuffer buffer, String value) {
		appendSegment(buffer, "G85", new String[] { value });
		return 1;
	}

	private static int writeG86Segment(StringBuffer buffer, String value, String checksum) {
		appendSegment(buffer, "G86", new String[] { value, checksum });
		return 1;
	}

	/**
	 * For transaction codes 003030UCS and 003040UCS, compared ignoring case, the group text is run
	 * through TextCodec.encode twice and that result is returned; any other code returns the
	 * segment's codeSet unchanged. transactionCode must not be null here, since equalsIgnoreCase
	 * is called on it.
	 */
	private static String selectValue(String content, String transactionCode, String expectedValue) {
		String cs = transactionCode;
		if (cs.equalsIgnoreCase("003030UCS") || cs.equalsIgnoreCase("003040UCS")) {
			String encoded = TextCodec.encode(content);
			encoded = TextCodec.encode(encoded);
			return encoded;
		} else {
			return expectedValue;
		}
	}

	/**
	 * Writes tag, then "*" plus each value, then lineTerminator. For example, tag ST with {"A",
	 * null, "B", null} gives "ST*A**B" plus the terminator, and {null, "X"} gives "ST**X".
	 */
	private static void appendSegment(StringBuffer buffer, String tag,
			String[] values) {
		boolean started = false;
		for (int i = 0; i < values.length; i++) {
			// A blank value becomes an empty slot only if some later value has content; the first
			// blank with nothing after it ends the segment, which drops all trailing blanks.
			if (StringUtils2.isBlank(values[i])) {
				boolean found = false;
				for (int j = i; j < values.length; j++) {
					if (!StringUtils2.isBlank(values[j])) {
						found = true;
						break;
					}
				}
				if (!found)
					break;
				if (!started) {
					buffer.append(tag);
					started = true;
				}
				buffer.append("*");
			} else {
				if (!started) {
					buffer.append(tag);
					started = true;
				}
				buffer.append("*");
				buffer.append(values[i]);
			}
		}
		// The terminator is written only after a tag, so all-blank input appends nothing at all,
		// while the calling writer still returns 1.
		if (started) {
			buffer.append(lineTerminator);
		}
	}
}
