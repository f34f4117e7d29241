/*
 * Converts a Hashtable of element values, keyed by names such as DXS01, ST01 or G8201, into a
 * DeliveryMessage2 whose header fields hold the DXS values and whose items list holds one parsed
 * body. The static parse first picks 894 or 895 from the type and ST01 keys, then builds either a
 * DeliveryRecord or a DeliveryMessage, filling line items, adjustments, detail and trailer fields
 * from nested Hashtables. The private helpers asText and asLong coerce raw table values.
 * toHashtable runs the other way, writing the header codes and each DeliveryMessage item back into
 * a table.
 */
package com.bridelin.zenlaro.client.edi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class DeliveryMessage2 implements EdiConstants {
    /**
     * The five header codes come from DXS01 to DXS05 in this order: DXS01 sender, DXS02 receiver,
     * DXS03 transaction, DXS04 date, DXS05 time.
     */
    public String senderCode;
    public String timeCode;
    public String dateCode;
    public String transactionCode;
    public String receiverCode;
    /**
     * Neither parse nor toHashtable reads or writes extraText, so it only holds what a caller sets
     * directly.
     */
    public String extraText;
    /**
     * Filled by parse from the "signature" key through asLong, so a missing or unparsable value
     * leaves it null; toHashtable does not write it back.
     */
    public Long signature;
    /**
     * Raw list shared with callers through the public field; parse adds exactly one entry, either
     * a DeliveryRecord or a DeliveryMessage, so after parse the body is at index 0.
     */
    public List items = new ArrayList();

    /**
     * Casts the stored element to Segment, so an index outside the list throws
     * IndexOutOfBoundsException and an element of another type throws ClassCastException.
     */
    public final Segment getItem(int index) {
        return (Segment) this.items.get(index);
    }

    /**
     * Every value read here must have the cast type: "type" and "ST01" must be Strings, and
     * "deliveryItems", "adjustments" and each item entry must be Hashtables, or a
     * ClassCastException ends the parse. Keys that are absent simply leave their fields null.
     */
    public final static DeliveryMessage2 parse(Hashtable table) {
        DeliveryMessage2 parsed = new DeliveryMessage2();
        // 894 unless the type or ST01 marks the message as 895
        String deliveryType = "894";

        // A type of "ACK-2" or "ADJUST" switches to 895; any other prefix, such as "ack" in lower
        // case, keeps 894.
        if (table.containsKey("type")) {
            String type = (String) table.get("type");
            if (type.startsWith("ACK") || type.startsWith("ADJ")) {
                deliveryType = "895";
            }
        }

        // ST01 wins over type only when it is exactly "894" or "895": type "ADJ1" with ST01 "894"
        // gives 894, while ST01 "850" leaves whatever type chose.
        if (table.containsKey("ST01")) {
            String st01 = (String) table.get("ST01");
            if (st01.equals("895") || st01.equals("894")) {
                deliveryType = st01;
            }
        }
        // The header is read the same way for both message types, before the branch.
        parsed.senderCode = asText(table.get("DXS01"));
        parsed.receiverCode = asText(table.get("DXS02"));
        parsed.transactionCode = asText(table.get("DXS03"));
        parsed.dateCode = asText(table.get("DXS04"));
        parsed.timeCode = asText(table.get("DXS05"));
        parsed.signature = asLong(table.get("signature"));

        // Any value other than "894" reaching here is "895", since only those two strings are ever
        // assigned, so the else branch handles 895.
        if (deliveryType.equals("894")) {
            DeliveryRecord record = new DeliveryRecord();
            // ST02 goes into the record through setValue rather than a field; G8201 to G8212 then
            // map one to one onto g8201 to g8212.
            record.setValue(asText(table.get("ST02")));
            record.g8201 = asText(table.get("G8201"));
            record.g8202 = asText(table.get("G8202"));
            record.g8203 = asText(table.get("G8203"));
            record.g8204 = asText(table.get("G8204"));
            record.g8205 = asText(table.get("G8205"));
            record.g8206 = asText(table.get("G8206"));
            record.g8207 = asText(table.get("G8207"));
            record.g8208 = asText(table.get("G8208"));
            record.g8209 = asText(table.get("G8209"));
            record.g8210 = asText(table.get("G8210"));
            record.g8211 = asText(table.get("G8211"));
            record.g8212 = asText(table.get("G8212"));

            // The value under "deliveryItems" is a Hashtable of item Hashtables; its own keys are
            // used only to reach the item maps and are not stored.
            Hashtable deliveryItems = (Hashtable) table.get("deliveryItems");
            if (deliveryItems != null && !deliveryItems.isEmpty()) {
                // Items are added in the Hashtable's key iteration order, which does not follow
                // insertion order or any numbering in the keys.
                Iterator itemIt = deliveryItems.keySet().iterator();
                while (itemIt.hasNext()) {
                    LineItem item = new LineItem();
                    // Each entry must be a non-null Hashtable; a null entry would throw
                    // NullPointerException at the first itemData.get below.
                    Hashtable itemData = (Hashtable) deliveryItems.get(itemIt.next());

                    // G8301 to G8313 fill key and code2 to code13, and G8314 and G8315 fill extra1
                    // and extra2.
                    item.key = asText(itemData.get("G8301"));
                    item.code2 = asText(itemData.get("G8302"));
                    item.code3 = asText(itemData.get("G8303"));
                    item.code4 = asText(itemData.get("G8304"));
                    item.code5 = asText(itemData.get("G8305"));
                    item.code6 = asText(itemData.get("G8306"));
                    item.code7 = asText(itemData.get("G8307"));
                    item.code8 = asText(itemData.get("G8308"));
                    item.code9 = asText(itemData.get("G8309"));
                    item.code10 = asText(itemData.get("G8310"));
                    item.code11 = asText(itemData.get("G8311"));
                    item.code12 = asText(itemData.get("G8312"));
                    item.code13 = asText(itemData.get("G8313"));
                    item.extra1 = asText(itemData.get("G8314"));
                    item.extra2 = asText(itemData.get("G8315"));

                    // Per-item adjustments are attached with item.addAdjustment; null or empty
                    // adjustment maps are skipped, so no blank Adjustment is added.
                    Hashtable adjustmentRecords = (Hashtable) itemData.get("adjustments");
                    if (adjustmentRecords != null && !adjustmentRecords.isEmpty()) {
                        Iterator adjustmentIt = adjustmentRecords.keySet().iterator();
                        while (adjustmentIt.hasNext()) {
                            Hashtable adjustmentData = (Hashtable) adjustmentRecords.get(adjustmentIt.next());
                            if (adjustmentData != null && !adjustmentData.isEmpty()) {
                                Adjustment adjustment = new Adjustment();
                                adjustment.g7201 = asText(adjustmentData.get("G7201"));
                                adjustment.g7202 = asText(adjustmentData.get("G7202"));
                                adjustment.g7203 = asText(adjustmentData.get("G7203"));
                                adjustment.g7204 = asText(adjustmentData.get("G7204"));
                                adjustment.g7205 = asText(adjustmentData.get("G7205"));
                                adjustment.g7206 = asText(adjustmentData.get("G7206"));
                                adjustment.g7207 = asText(adjustmentData.get("G7207"));
                                adjustment.g7208 = asText(adjustmentData.get("G7208"));
                                adjustment.g7209 = asText(adjustmentData.get("G7209"));
                                adjustment.g7210 = asText(adjustmentData.get("G7210"));
                                adjustment.g7211 = asText(adjustmentData.get("G7211"));
                                item.addAdjustment(adjustment);
                            }
                        }
                    }

                    // A Detail is built only when G2301, G2302 or G2303 is present; an item
                    // holding only G2305, for example, gets no detail and that value is dropped.
                    if (itemData.containsKey("G2301") || itemData.containsKey("G2302") || itemData.containsKey("G2303")) {
                        Detail detail = new Detail();
                        detail.g2301 = asText(itemData.get("G2301"));
                        detail.g2302 = asText(itemData.get("G2302"));
                        detail.g2303 = asText(itemData.get("G2303"));
                        detail.g2304 = asText(itemData.get("G2304"));
                        detail.g2305 = asText(itemData.get("G2305"));
                        detail.g2306 = asText(itemData.get("G2306"));
                        detail.g2307 = asText(itemData.get("G2307"));
                        detail.g2308 = asText(itemData.get("G2308"));
                        detail.g2309 = asText(itemData.get("G2309"));
                        detail.g2310 = asText(itemData.get("G2310"));
                        detail.g2311 = asText(itemData.get("G2311"));
                        detail.g2312 = asText(itemData.get("G2312"));
                        detail.g2313 = asText(itemData.get("G2313"));
                        detail.g2314 = asText(itemData.get("G2314"));
                        detail.g2315 = asText(itemData.get("G2315"));
                        detail.g2316 = asText(itemData.get("G2316"));
                        item.detail = detail;
                    }

                    // G2201 only triggers the description and is not copied; the ItemDescription
                    // is built from G2202, G2203 and G2204, any of which may be null.
                    if (itemData.containsKey("G2201") || itemData.containsKey("G2202")) {
                        String g2202 = asText(itemData.get("G2202"));
                        String g2203 = asText(itemData.get("G2203"));
                        String g2204 = asText(itemData.get("G2204"));
                        item.description = new ItemDescription(g2202, g2203, g2204);
                    }
                    record.addItem(item);
                }
            }

            // Adjustments at the top of the table belong to the record itself and go through
            // addSubSegment, unlike the per-item ones above.
            Hashtable adjustmentRecords = (Hashtable) table.get("adjustments");
            if (adjustmentRecords != null && !adjustmentRecords.isEmpty()) {
                Iterator adjustmentIt = adjustmentRecords.keySet().iterator();
                while (adjustmentIt.hasNext()) {
                    Hashtable adjustmentData = (Hashtable) adjustmentRecords.get(adjustmentIt.next());
                    if (adjustmentData != null && !adjustmentData.isEmpty()) {
                        Adjustment adjustment = new Adjustment();
                        adjustment.g7201 = asText(adjustmentData.get("G7201"));
                        adjustment.g7202 = asText(adjustmentData.get("G7202"));
                        adjustment.g7203 = asText(adjustmentData.get("G7203"));
                        adjustment.g7204 = asText(adjustmentData.get("G7204"));
                        adjustment.g7205 = asText(adjustmentData.get("G7205"));
                        adjustment.g7206 = asText(adjustmentData.get("G7206"));
                        adjustment.g7207 = asText(adjustmentData.get("G7207"));
                        adjustment.g7208 = asText(adjustmentData.get("G7208"));
                        adjustment.g7209 = asText(adjustmentData.get("G7209"));
                        adjustment.g7210 = asText(adjustmentData.get("G7210"));
                        adjustment.g7211 = asText(adjustmentData.get("G7211"));
                        record.addSubSegment(adjustment);
                    }
                }
            }

            // The same G23 key names read at top level form the record summary, separate from any
            // per-item detail.
            if (table.containsKey("G2301") || table.containsKey("G2302") || table.containsKey("G2303")) {
                Detail detail = new Detail();
                detail.g2301 = asText(table.get("G2301"));
                detail.g2302 = asText(table.get("G2302"));
                detail.g2303 = asText(table.get("G2303"));
                detail.g2304 = asText(table.get("G2304"));
                detail.g2305 = asText(table.get("G2305"));
                detail.g2306 = asText(table.get("G2306"));
                detail.g2307 = asText(table.get("G2307"));
                detail.g2308 = asText(table.get("G2308"));
                detail.g2309 = asText(table.get("G2309"));
                detail.g2310 = asText(table.get("G2310"));
                detail.g2311 = asText(table.get("G2311"));
                detail.g2312 = asText(table.get("G2312"));
                detail.g2313 = asText(table.get("G2313"));
                detail.g2314 = asText(table.get("G2314"));
                detail.g2315 = asText(table.get("G2315"));
                detail.g2316 = asText(table.get("G2316"));
                record.summary = detail;
            }

            // When none of G8401 to G8403 is present, nameCode, qualifierCode and numberValue are
            // left untouched rather than set to null.
            if (table.containsKey("G8401") || table.containsKey("G8402") || table.containsKey("G8403")) {
                record.nameCode = asText(table.get("G8401"));
                record.qualifierCode = asText(table.get("G8402"));
                record.numberValue = asText(table.get("G8403"));
            }

            // G8601 and G8602 are assigned unconditionally, so they end up null when the keys are
            // absent.
            record.codeSet = asText(table.get("G8601"));
            record.checksum = asText(table.get("G8602"));
            parsed.items.add(record);
        } else {
            // The 895 body is a DeliveryMessage, which toHashtable can later write back through
            // toMap.
            DeliveryMessage message = new DeliveryMessage();
            message.setValue(asText(table.get("ST02")));
            // Only G8203 to G8206 are read for 895, into extra1 to extra4; G8201, G8202 and G8207
            // onward are ignored on this path.
            message.extra1 = asText(table.get("G8203"));
            message.extra2 = asText(table.get("G8204"));
            message.extra3 = asText(table.get("G8205"));
            message.extra4 = asText(table.get("G8206"));

            // G8701 to G8705 map in order except that G8704 lands in dateCode, and code4 is filled
            // separately from G8501.
            message.code1 = asText(table.get("G8701"));
            message.code2 = asText(table.get("G8702"));
            message.code3 = asText(table.get("G8703"));
            message.dateCode = asText(table.get("G8704"));
            message.code5 = asText(table.get("G8705"));

            message.code4 = asText(table.get("G8501"));

            // The N9 reference is created when any of N901 to N905 is present; N906 alone does not
            // trigger it, but it is copied once the segment exists.
            if (table.containsKey("N901") || table.containsKey("N902") || table.containsKey("N903") || table.containsKey("N904") || table.containsKey("N905")) {
                ReferenceSegment reference = new ReferenceSegment();
                reference.qualifier = asText(table.get("N901"));
                reference.referenceId = asText(table.get("N902"));
                reference.referenceDate = asText(table.get("N903"));
                reference.referenceTime = asText(table.get("N904"));
                reference.referenceTimeCode = asText(table.get("N905"));
                reference.referenceNote = asText(table.get("N906"));
                message.header = reference;
            }

            // Line items follow the same rules as the 894 path, except that their core elements
            // come from G89 keys.
            Hashtable deliveryItems = (Hashtable) table.get("deliveryItems");
            if (deliveryItems != null && !deliveryItems.isEmpty()) {
                Iterator itemIt = deliveryItems.keySet().iterator();
                while (itemIt.hasNext()) {
                    LineItem item = new LineItem();
                    Hashtable itemData = (Hashtable) deliveryItems.get(itemIt.next());

                    // G89 elements are stored in the same line item fields as G83 elements
                    item.key = asText(itemData.get("G8901"));
                    item.code2 = asText(itemData.get("G8902"));
                    item.code3 = asText(itemData.get("G8903"));
                    item.code4 = asText(itemData.get("G8904"));
                    item.code5 = asText(itemData.get("G8905"));
                    item.code6 = asText(itemData.get("G8906"));
                    item.code7 = asText(itemData.get("G8907"));
                    item.code8 = asText(itemData.get("G8908"));
                    item.code9 = asText(itemData.get("G8909"));

                    // G8910 lands in code13, not code10. For 895 items, code10, extra1 and extra2
                    // stay unset.
                    item.code13 = asText(itemData.get("G8910"));
                    item.code11 = asText(itemData.get("G8911"));
                    item.code12 = asText(itemData.get("G8912"));

                    // Null or empty adjustment maps are skipped here as well; kept ones attach to
                    // the item.
                    Hashtable adjustmentRecords = (Hashtable) itemData.get("adjustments");
                    if (adjustmentRecords != null && !adjustmentRecords.isEmpty()) {
                        Iterator adjustmentIt = adjustmentRecords.keySet().iterator();
                        while (adjustmentIt.hasNext()) {
                            Hashtable adjustmentData = (Hashtable) adjustmentRecords.get(adjustmentIt.next());
                            if (adjustmentData != null && !adjustmentData.isEmpty()) {
                                Adjustment adjustment = new Adjustment();
                                adjustment.g7201 = asText(adjustmentData.get("G7201"));
                                adjustment.g7202 = asText(adjustmentData.get("G7202"));
                                adjustment.g7203 = asText(adjustmentData.get("G7203"));
                                adjustment.g7204 = asText(adjustmentData.get("G7204"));
                                adjustment.g7205 = asText(adjustmentData.get("G7205"));
                                adjustment.g7206 = asText(adjustmentData.get("G7206"));
                                adjustment.g7207 = asText(adjustmentData.get("G7207"));
                                adjustment.g7208 = asText(adjustmentData.get("G7208"));
                                adjustment.g7209 = asText(adjustmentData.get("G7209"));
                                adjustment.g7210 = asText(adjustmentData.get("G7210"));
                                adjustment.g7211 = asText(adjustmentData.get("G7211"));
                                item.addAdjustment(adjustment);
                            }
                        }
                    }

                    // As on the 894 path, G2304 to G2316 without one of the first three keys
                    // produce no detail.
                    if (itemData.containsKey("G2301") || itemData.containsKey("G2302") || itemData.containsKey("G2303")) {
                        Detail detail = new Detail();
                        detail.g2301 = asText(itemData.get("G2301"));
                        detail.g2302 = asText(itemData.get("G2302"));
                        detail.g2303 = asText(itemData.get("G2303"));
                        detail.g2304 = asText(itemData.get("G2304"));
                        detail.g2305 = asText(itemData.get("G2305"));
                        detail.g2306 = asText(itemData.get("G2306"));
                        detail.g2307 = asText(itemData.get("G2307"));
                        detail.g2308 = asText(itemData.get("G2308"));
                        detail.g2309 = asText(itemData.get("G2309"));
                        detail.g2310 = asText(itemData.get("G2310"));
                        detail.g2311 = asText(itemData.get("G2311"));
                        detail.g2312 = asText(itemData.get("G2312"));
                        detail.g2313 = asText(itemData.get("G2313"));
                        detail.g2314 = asText(itemData.get("G2314"));
                        detail.g2315 = asText(itemData.get("G2315"));
                        detail.g2316 = asText(itemData.get("G2316"));
                        item.detail = detail;
                    }

                    // G2201 only triggers the description and is not copied into it.
                    if (itemData.containsKey("G2201") || itemData.containsKey("G2202")) {
                        String g2202 = asText(itemData.get("G2202"));
                        String g2203 = asText(itemData.get("G2203"));
                        String g2204 = asText(itemData.get("G2204"));
                        item.description = new ItemDescription(g2202, g2203, g2204);
                    }
                    message.addItem(item);
                }
            }

            // Top-level adjustments attach to the message through addSubSegment.
            Hashtable adjustmentRecords = (Hashtable) table.get("adjustments");
            if (adjustmentRecords != null && !adjustmentRecords.isEmpty()) {
                Iterator adjustmentIt = adjustmentRecords.keySet().iterator();
                while (adjustmentIt.hasNext()) {
                    Hashtable adjustmentData = (Hashtable) adjustmentRecords.get(adjustmentIt.next());
                    if (adjustmentData != null && !adjustmentData.isEmpty()) {
                        Adjustment adjustment = new Adjustment();
                        adjustment.g7201 = asText(adjustmentData.get("G7201"));
                        adjustment.g7202 = asText(adjustmentData.get("G7202"));
                        adjustment.g7203 = asText(adjustmentData.get("G7203"));
                        adjustment.g7204 = asText(adjustmentData.get("G7204"));
                        adjustment.g7205 = asText(adjustmentData.get("G7205"));
                        adjustment.g7206 = asText(adjustmentData.get("G7206"));
                        adjustment.g7207 = asText(adjustmentData.get("G7207"));
                        adjustment.g7208 = asText(adjustmentData.get("G7208"));
                        adjustment.g7209 = asText(adjustmentData.get("G7209"));
                        adjustment.g7210 = asText(adjustmentData.get("G7210"));
                        adjustment.g7211 = asText(adjustmentData.get("G7211"));
                        message.addSubSegment(adjustment);
                    }
                }
            }

            // Summary detail is read from top-level G23 keys, apart from the per-item ones.
            if (table.containsKey("G2301") || table.containsKey("G2302") || table.containsKey("G2303")) {
                Detail detail = new Detail();
                detail.g2301 = asText(table.get("G2301"));
                detail.g2302 = asText(table.get("G2302"));
                detail.g2303 = asText(table.get("G2303"));
                detail.g2304 = asText(table.get("G2304"));
                detail.g2305 = asText(table.get("G2305"));
                detail.g2306 = asText(table.get("G2306"));
                detail.g2307 = asText(table.get("G2307"));
                detail.g2308 = asText(table.get("G2308"));
                detail.g2309 = asText(table.get("G2309"));
                detail.g2310 = asText(table.get("G2310"));
                detail.g2311 = asText(table.get("G2311"));
                detail.g2312 = asText(table.get("G2312"));
                detail.g2313 = asText(table.get("G2313"));
                detail.g2314 = asText(table.get("G2314"));
                detail.g2315 = asText(table.get("G2315"));
                detail.g2316 = asText(table.get("G2316"));
                message.summary = detail;
            }

            // Absent G84 keys leave the message's three fields untouched.
            if (table.containsKey("G8401") || table.containsKey("G8402") || table.containsKey("G8403")) {
                message.nameCode = asText(table.get("G8401"));
                message.qualifierCode = asText(table.get("G8402"));
                message.numberValue = asText(table.get("G8403"));
            }

            // Assigned unconditionally, so null when the keys are absent.
            message.codeSet = asText(table.get("G8601"));
            message.checksum = asText(table.get("G8602"));
            parsed.items.add(message);
        }
        // Never null; parse has no failure result, so a bad table surfaces as an exception or as
        // null fields.
        return parsed;
    }

    /**
     * Strings pass through unchanged, null stays null and anything else uses toString, so an
     * Integer 42 becomes "42".
     */
    private final static String asText(Object value) {
        return (value == null) ? null : ((value instanceof String) ? (String) value : value.toString());
    }

    /**
     * Returns a Long for Long, Integer or numeric String input and null for everything else,
     * including null and types such as Double.
     */
    private final static Long asLong(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Integer) {
            // Widening an int to long cannot lose information, so every Integer converts exactly.
            return new Long(((Integer) value).longValue());
        } else if (value instanceof String) {
            // A String such as "12x" or "99999999999999999999", beyond the long range, throws
            // inside valueOf; the catch swallows it and control falls through to return null.
            try {
                return Long.valueOf((String) value);
            } catch (Throwable t) {
            }
        }
        return null;
    }

    /**
     * Fills the given table or, when it is null, a new one; the given table is changed in place,
     * so existing entries under the same keys may be overwritten.
     */
    public final Hashtable toHashtable(Hashtable table) {
        if (table == null) {
            table = new Hashtable();
        }

        // The header keys mirror those parse reads, DXS01 to DXS05, with the same field mapping.
        TableUtil.putIfPresent(table, "DXS01", this.senderCode);
        TableUtil.putIfPresent(table, "DXS02", this.receiverCode);
        TableUtil.putIfPresent(table, "DXS03", this.transactionCode);
        TableUtil.putIfPresent(table, "DXS04", this.dateCode);
        TableUtil.putIfPresent(table, "DXS05", this.timeCode);

        // Only items that are DeliveryMessage instances and not DeliveryRecord instances write
        // themselves through toMap; a body parsed from an 894 table adds nothing here beyond the
        // header.
        for (int i = 0; i < this.items.size(); i++) {
            if (!(this.getItem(i) instanceof DeliveryRecord) && this.getItem(i) instanceof DeliveryMessage) {
                ((DeliveryMessage) this.getItem(i)).toMap(table);
            }
        }
        // Returns the same table that was passed in, or the newly created one when null was
        // passed.
        return table;
    }
}
