/*
 * Turns one parsed delivery transmission into DEX segment writes on the shared dexApi, sends the
 * result, and reports the outcome as a Hashtable. The background entry passes its first argument
 * to sendTransmission. That method parses it with DeliveryMessage2.parse, sets the control number
 * and test indicator, and configures retailer and supplier on a session's first transmission. It
 * wraps the item sets in DXS and DXE segments. Each item becomes one ST-to-SE set whose segments
 * depend on whether it is a DeliveryRecord or a DeliveryMessage, and small private helpers each
 * write one segment. Every API call returns a code, and the first nonzero code ends the run with
 * an error map from the session, so later segments and the send are skipped.
 */
package com.zenlaro.client.android.dex.session;

import android.content.Context;

import com.honeywell.dexjar.IDEX;
import com.bridelin.zenlaro.client.edi.Adjustment;
import com.bridelin.zenlaro.client.edi.Detail;
import com.bridelin.zenlaro.client.edi.DeliveryMessage;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.DeliveryRecord;
import com.bridelin.zenlaro.client.edi.ItemDescription;
import com.bridelin.zenlaro.client.edi.LineItem;
import com.bridelin.zenlaro.client.edi.ReferenceSegment;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Keeps its own reference to the DexSession it was built with, so it can read the test indicator,
 * read and set the connected flag, and build result maps.
 */
final class SegmentSender extends BaseDexTask {
    private boolean initialized;
    private DexSession session = null;

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast needs the runtime array to really be a Hashtable array. It sits outside
        // sendTransmission's catch, so a failing cast is not turned into a result map.
        return sendTransmission((Hashtable[]) params);
    }

    /**
     * Hands the session, context, timeout and DEX handle to BaseDexTask and also stores the
     * session here for use in sendTransmission.
     */
    public SegmentSender(DexSession dexSession, Context context, long timeout, IDEX dex) {
        super(dexSession, context, timeout, dex);
        this.initialized = false;
        this.session = dexSession;
    }

    /**
     * Returns one of three shapes: an empty Hashtable when there is nothing to send, the session's
     * return-code error map naming the first DEX call that returned nonzero, or a success map
     * carrying the audit trail. Any exception becomes the close error built at the end. This
     * includes a NumberFormatException from the numeric parses and a ClassCastException from the
     * list casts.
     */
    private Hashtable sendTransmission(Hashtable... params) {
        try {
            DexSession dexSession = this.session;
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append("-> doInBackground");
            dexSession.logInfo(sb.toString());
            // Only params[0] is read, and any further arguments are ignored. An empty array
            // throws, and the catch below turns that into the close error.
            DeliveryMessage2 parse = DeliveryMessage2.parse(params[0]);
            // With no items nothing is configured or written. The empty map carries none of the
            // fields setSuccessResult would add.
            if (parse.items.isEmpty()) {
                return new Hashtable();
            }
            // The date code must parse as a decimal long; for example "000123" gives 123, which
            // becomes the transmission control number. It is parsed before the signature check, so
            // a non-numeric code fails through the catch even when the signature is missing.
            long parseLong = Long.parseLong(parse.dateCode);
            // A missing signature also yields an empty map, returned before any configuration call
            // reaches the DEX API.
            if (parse.signature == null) {
                return new Hashtable();
            }
            new StringBuilder("SetConfigTransmissionControlNumber(").append(parseLong).append(")");
            // Configuration runs in a fixed order: control number, test indicator, parties, then
            // the DXS segment. A nonzero code at any step returns the error map with that call's
            // name, and nothing is sent.
            long SetConfigTransmissionControlNumber = dexApi.SetConfigTransmissionControlNumber(parseLong);
            if (SetConfigTransmissionControlNumber != 0) {
                return this.session.buildReturnCodeError("SetConfigTransmissionControlNumber", SetConfigTransmissionControlNumber, null);
            }
            new StringBuilder("SetConfigTestIndicator(").append(this.session.testIndicator).append(")");
            long SetConfigTestIndicator = dexApi.SetConfigTestIndicator(this.session.testIndicator);
            if (SetConfigTestIndicator != 0) {
                return this.session.buildReturnCodeError("SetConfigTestIndicator", SetConfigTestIndicator, null);
            }
            // Retailer and supplier are configured only once per session.
            if (parse.getItem(0) instanceof DeliveryRecord) {
                // Only the first item's type and fields drive setup. For a record, g8203 and g8204
                // go to the retailer and g8205 and g8206 to the supplier, together with the
                // transmission's transaction, time and sender codes and its signature.
                if (!this.session.connected) {
                    DeliveryRecord deliveryRecord = (DeliveryRecord) parse.getItem(0);
                    new StringBuilder("SetRetailer(").append(joinValues(parse.transactionCode, parse.timeCode, deliveryRecord.g8203, deliveryRecord.g8204)).append(")");
                    long SetRetailer = dexApi.SetRetailer(parse.transactionCode, parse.timeCode, deliveryRecord.g8203, deliveryRecord.g8204);
                    if (SetRetailer != 0) {
                        return this.session.buildReturnCodeError("SetRetailer", SetRetailer, null);
                    }
                    new StringBuilder("SetSupplier(").append(joinValues(parse.senderCode, deliveryRecord.g8205, deliveryRecord.g8206, parse.signature)).append(")");
                    long SetSupplier = dexApi.SetSupplier(parse.senderCode, deliveryRecord.g8205, deliveryRecord.g8206, parse.signature);
                    if (SetSupplier != 0) {
                        return this.session.buildReturnCodeError("SetSupplier", SetSupplier, null);
                    }
                    // The flag is set only after both calls succeed. If SetSupplier fails, the
                    // flag stays false and the next transmission on this session repeats
                    // SetRetailer as well.
                    this.session.connected = true;
                }
                // DXS is written on every transmission whose first item is a record or a message,
                // whether or not the session was already connected. If the first item is neither
                // type, no party setup or DXS happens, yet the loop and the DXE below still run.
                long WriteDXSSegment = dexApi.WriteDXSSegment();
                if (WriteDXSSegment != 0) {
                    return this.session.buildReturnCodeError("WriteDXSSegment", WriteDXSSegment, null);
                }
            } else if (parse.getItem(0) instanceof DeliveryMessage) {
                if (!this.session.connected) {
                    // For a message, extra1 and extra2 feed the retailer and extra3 and extra4 the
                    // supplier, in the same argument positions the record branch uses.
                    DeliveryMessage deliveryMessage = (DeliveryMessage) parse.getItem(0);
                    new StringBuilder("SetRetailer(").append(joinValues(parse.transactionCode, parse.timeCode, deliveryMessage.extra1, deliveryMessage.extra2)).append(")");
                    long SetRetailer2 = dexApi.SetRetailer(parse.transactionCode, parse.timeCode, deliveryMessage.extra1, deliveryMessage.extra2);
                    if (SetRetailer2 != 0) {
                        return this.session.buildReturnCodeError("SetRetailer", SetRetailer2, null);
                    }
                    new StringBuilder("SetSupplier(").append(joinValues(parse.senderCode, deliveryMessage.extra3, deliveryMessage.extra4, parse.signature)).append(")");
                    long SetSupplier2 = dexApi.SetSupplier(parse.senderCode, deliveryMessage.extra3, deliveryMessage.extra4, parse.signature);
                    if (SetSupplier2 != 0) {
                        return this.session.buildReturnCodeError("SetSupplier", SetSupplier2, null);
                    }
                    this.session.connected = true;
                }
                long WriteDXSSegment2 = dexApi.WriteDXSSegment();
                if (WriteDXSSegment2 != 0) {
                    return this.session.buildReturnCodeError("WriteDXSSegment", WriteDXSSegment2, null);
                }
            }
            // Each item becomes one transaction set, from ST to SE, in list order. Items that are
            // neither records nor messages are skipped without error.
            Iterator<Object> it = parse.items.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (next instanceof DeliveryRecord) {
                    DeliveryRecord deliveryRecord2 = (DeliveryRecord) next;
                    // The item's value is the set control number; "0001" parses to 1. That number
                    // goes to WriteST here and again to WriteSESegment at the end, so both ends of
                    // the set carry the same number. Non-numeric text throws into the catch.
                    int parseInt = Integer.parseInt(deliveryRecord2.getValue());
                    new StringBuilder("WriteST(").append(joinValues(deliveryRecord2.getTag(), deliveryRecord2.getValue())).append(")");
                    long WriteST = dexApi.WriteST(deliveryRecord2.getTag(), parseInt);
                    if (WriteST != 0) {
                        return this.session.buildReturnCodeError("WriteST", WriteST, null);
                    }
                    new StringBuilder("WriteG82(").append(joinValues(deliveryRecord2.g8201, deliveryRecord2.g8202, deliveryRecord2.g8203, deliveryRecord2.g8204, deliveryRecord2.g8205, deliveryRecord2.g8206, deliveryRecord2.g8207, deliveryRecord2.g8208, deliveryRecord2.g8209, deliveryRecord2.g8210, deliveryRecord2.g8211, deliveryRecord2.g8212)).append(")");
                    // G82 takes all twelve record header fields exactly as stored, with no
                    // conversion.
                    long WriteG82 = dexApi.WriteG82(deliveryRecord2.g8201, deliveryRecord2.g8202, deliveryRecord2.g8203, deliveryRecord2.g8204, deliveryRecord2.g8205, deliveryRecord2.g8206, deliveryRecord2.g8207, deliveryRecord2.g8208, deliveryRecord2.g8209, deliveryRecord2.g8210, deliveryRecord2.g8211, deliveryRecord2.g8212);
                    if (WriteG82 != 0) {
                        return this.session.buildReturnCodeError("WriteG82", WriteG82, null);
                    }
                    // LS and LE bracket the line items. LS is written even when the line list is
                    // empty, in which case the loop does nothing and LE follows directly.
                    long writeLsSegment = writeLsSegment();
                    if (writeLsSegment != 0) {
                        return this.session.buildReturnCodeError("WriteLSSegment", writeLsSegment, null);
                    }
                    for (LineItem lineItem : deliveryRecord2.getItems()) {
                        new StringBuilder("WriteG83Segment(").append(joinValues(lineItem.code2, lineItem.code3, lineItem.code4, lineItem.code13, lineItem.code5, lineItem.code6, lineItem.code7, lineItem.code8, lineItem.code9, lineItem.code11, lineItem.code12, lineItem.code10, lineItem.extra1, lineItem.extra2)).append(")");
                        long WriteG83Segment = dexApi.WriteG83Segment(toDouble(lineItem.code2), lineItem.code3, lineItem.code4, lineItem.code13, lineItem.code5, lineItem.code6, lineItem.code7, lineItem.code8, lineItem.code9, lineItem.code11, lineItem.code12, lineItem.code10, lineItem.extra1, lineItem.extra2);
                        if (WriteG83Segment != 0) {
                            return this.session.buildReturnCodeError("WriteG83Segment", WriteG83Segment, null);
                        }
                        // Each line's adjustments follow right after its G83, then its optional
                        // detail as G23, then its description as G22. Null entries in the
                        // adjustment list are skipped. Every entry is cast to Adjustment, so any
                        // other type throws into the catch.
                        if (lineItem.adjustments.size() > 0) {
                            for (int i = 0; i < lineItem.adjustments.size(); i++) {
                                Adjustment adjustment = (Adjustment) lineItem.adjustments.get(i);
                                if (adjustment != null) {
                                    long writeG72Segment = writeG72Segment(adjustment);
                                    if (writeG72Segment != 0) {
                                        return this.session.buildReturnCodeError("WriteG72Segment", writeG72Segment, null);
                                    }
                                }
                            }
                        }
                        if (lineItem.detail != null) {
                            long writeG23Segment = writeG23Segment(lineItem.detail);
                            if (writeG23Segment != 0) {
                                return this.session.buildReturnCodeError("WriteG23Segment", writeG23Segment, null);
                            }
                        }
                        if (lineItem.description != null) {
                            long writeG22Segment = writeG22Segment(lineItem.description);
                            if (writeG22Segment != 0) {
                                return this.session.buildReturnCodeError("WriteG22Segment", writeG22Segment, null);
                            }
                        }
                    }
                    // After LE, the set trailer follows in fixed order: set-level G72 adjustments,
                    // summary G23, optional G84, G86, G85, then SE.
                    long writeLeSegment = writeLeSegment();
                    if (writeLeSegment != 0) {
                        return this.session.buildReturnCodeError("WriteLESegment", writeLeSegment, null);
                    }
                    if (deliveryRecord2.subSegments.size() > 0) {
                        for (int i = 0; i < deliveryRecord2.subSegments.size(); i++) {
                            Adjustment adjustment2 = (Adjustment) deliveryRecord2.subSegments.get(i);
                            if (adjustment2 != null) {
                                long writeG72Segment2 = writeG72Segment(adjustment2);
                                if (writeG72Segment2 != 0) {
                                    return this.session.buildReturnCodeError("WriteG72Segment", writeG72Segment2, null);
                                }
                            }
                        }
                    }
                    if (deliveryRecord2.summary != null) {
                        long writeG23Segment = writeG23Segment(deliveryRecord2.summary);
                        if (writeG23Segment != 0) {
                            return this.session.buildReturnCodeError("WriteG23Segment", writeG23Segment, null);
                        }
                    }
                    if (!StringUtils2.isBlank(deliveryRecord2.nameCode) || !StringUtils2.isBlank(deliveryRecord2.qualifierCode) || !StringUtils2.isBlank(deliveryRecord2.numberValue)) {
                        new StringBuilder("WriteG84Segment(").append(joinValues(deliveryRecord2.nameCode, deliveryRecord2.qualifierCode, deliveryRecord2.numberValue)).append(")");
                        long WriteG84Segment = dexApi.WriteG84Segment(toFloat((Object) deliveryRecord2.nameCode), toDouble(deliveryRecord2.qualifierCode), toDouble(deliveryRecord2.numberValue));
                        if (WriteG84Segment != 0) {
                            return this.session.buildReturnCodeError("WriteG84Segment", WriteG84Segment, null);
                        }
                    }
                    new StringBuilder("WriteG86Segment(").append(joinValues(deliveryRecord2.codeSet, deliveryRecord2.checksum)).append(")");
                    // G86 is written for every record, with codeSet and checksum passed unchanged.
                    long WriteG86Segment = dexApi.WriteG86Segment(deliveryRecord2.codeSet, deliveryRecord2.checksum);
                    if (WriteG86Segment != 0) {
                        return this.session.buildReturnCodeError("WriteG86Segment", WriteG86Segment, null);
                    }
                    long writeG85Segment = writeG85Segment();
                    if (writeG85Segment != 0) {
                        return this.session.buildReturnCodeError("WriteG85Segment", writeG85Segment, null);
                    }
                    // SE reuses the control number parsed for ST, so the trailer matches this
                    // set's header.
                    long writeSeSegment = writeSeSegment(parseInt);
                    if (writeSeSegment != 0) {
                        return this.session.buildReturnCodeError("WriteSESegment", writeSeSegment, null);
                    }
                } else if (next instanceof DeliveryMessage) {
                    DeliveryMessage deliveryMessage2 = (DeliveryMessage) next;
                    // The same control-number rule applies as for records: a value of "0002" gives
                    // 2, used for both ST and SE.
                    int parseInt2 = Integer.parseInt(deliveryMessage2.getValue());
                    new StringBuilder("WriteST(").append(joinValues(deliveryMessage2.getTag(), deliveryMessage2.getValue())).append(")");
                    long WriteST2 = dexApi.WriteST(deliveryMessage2.getTag(), parseInt2);
                    if (WriteST2 != 0) {
                        return this.session.buildReturnCodeError("WriteST", WriteST2, null);
                    }
                    new StringBuilder("WriteG87Segment(").append(joinValues(deliveryMessage2.code1, deliveryMessage2.code2, deliveryMessage2.code3, deliveryMessage2.dateCode, deliveryMessage2.code5, deliveryMessage2.code6)).append(")");
                    // A message's header segment is G87 rather than G82, with its six fields
                    // passed unchanged.
                    long WriteG87Segment = dexApi.WriteG87Segment(deliveryMessage2.code1, deliveryMessage2.code2, deliveryMessage2.code3, deliveryMessage2.dateCode, deliveryMessage2.code5, deliveryMessage2.code6);
                    if (WriteG87Segment != 0) {
                        return this.session.buildReturnCodeError("WriteG87Segment", WriteG87Segment, null);
                    }
                    // An optional reference header becomes an N9 segment between G87 and LS. It is
                    // skipped when null.
                    if (deliveryMessage2.header != null) {
                        ReferenceSegment referenceSegment2 = deliveryMessage2.header;
                        new StringBuilder("WriteN9Segment(").append(joinValues(referenceSegment2.qualifier, referenceSegment2.referenceId, referenceSegment2.referenceNote, referenceSegment2.referenceDate, referenceSegment2.referenceTime, referenceSegment2.referenceTimeCode)).append(")");
                        long WriteN9Segment = dexApi.WriteN9Segment(referenceSegment2.qualifier, referenceSegment2.referenceId, referenceSegment2.referenceNote, referenceSegment2.referenceDate, referenceSegment2.referenceTime, referenceSegment2.referenceTimeCode);
                        if (WriteN9Segment != 0) {
                            return this.session.buildReturnCodeError("WriteN9Segment", WriteN9Segment, null);
                        }
                    }
                    long writeLsSegment2 = writeLsSegment();
                    if (writeLsSegment2 != 0) {
                        return this.session.buildReturnCodeError("WriteLSSegment", writeLsSegment2, null);
                    }
                    for (LineItem lineItem2 : deliveryMessage2.getItems()) {
                        new StringBuilder("WriteG89Segment(").append(joinValues(lineItem2.key, lineItem2.code2, lineItem2.code3, lineItem2.code4, lineItem2.code13, lineItem2.code5, lineItem2.code6, lineItem2.code7, lineItem2.code8, lineItem2.code10, lineItem2.code11, lineItem2.code12)).append(")");
                        // Message lines use G89 rather than G83. The key goes first through
                        // Integer.valueOf and code2 passes unconverted. code9, extra1 and extra2
                        // are not sent. As with G83, code13 is fourth, but here code10 precedes
                        // code11 and code12.
                        long WriteG89Segment = dexApi.WriteG89Segment(Integer.valueOf(lineItem2.key), lineItem2.code2, lineItem2.code3, lineItem2.code4, lineItem2.code13, lineItem2.code5, lineItem2.code6, lineItem2.code7, lineItem2.code8, lineItem2.code10, lineItem2.code11, lineItem2.code12);
                        if (WriteG89Segment != 0) {
                            return this.session.buildReturnCodeError("WriteG89Segment", WriteG89Segment, null);
                        }
                        // Per-line adjustments, detail and description follow the same order and
                        // null rules as in the record branch.
                        if (lineItem2.adjustments.size() > 0) {
                            for (int i = 0; i < lineItem2.adjustments.size(); i++) {
                                Adjustment adjustment3 = (Adjustment) lineItem2.adjustments.get(i);
                                if (adjustment3 != null) {
                                    long writeG72Segment3 = writeG72Segment(adjustment3);
                                    if (writeG72Segment3 != 0) {
                                        return this.session.buildReturnCodeError("WriteG72Segment", writeG72Segment3, null);
                                    }
                                }
                            }
                        }
                        if (lineItem2.detail != null) {
                            long g23 = writeG23Segment(lineItem2.detail);
                            if (g23 != 0) {
                                return this.session.buildReturnCodeError("WriteG23Segment", g23, null);
                            }
                        }
                        if (lineItem2.description != null) {
                            long g22 = writeG22Segment(lineItem2.description);
                            if (g22 != 0) {
                                return this.session.buildReturnCodeError("WriteG22Segment", g22, null);
                            }
                        }
                    }
                    // From LE on, the trailer matches the record branch segment for segment,
                    // ending with SE carrying the set's control number.
                    long writeLeSegment2 = writeLeSegment();
                    if (writeLeSegment2 != 0) {
                        return this.session.buildReturnCodeError("WriteLESegment", writeLeSegment2, null);
                    }
                    if (deliveryMessage2.subSegments.size() > 0) {
                        for (int i = 0; i < deliveryMessage2.subSegments.size(); i++) {
                            Adjustment adjustment4 = (Adjustment) deliveryMessage2.subSegments.get(i);
                            if (adjustment4 != null) {
                                long writeG72Segment4 = writeG72Segment(adjustment4);
                                if (writeG72Segment4 != 0) {
                                    return this.session.buildReturnCodeError("WriteG72Segment", writeG72Segment4, null);
                                }
                            }
                        }
                    }
                    if (deliveryMessage2.summary != null) {
                        long g23 = writeG23Segment(deliveryMessage2.summary);
                        if (g23 != 0) {
                            return this.session.buildReturnCodeError("WriteG23Segment", g23, null);
                        }
                    }
                    if (!StringUtils2.isBlank(deliveryMessage2.nameCode) || !StringUtils2.isBlank(deliveryMessage2.qualifierCode) || !StringUtils2.isBlank(deliveryMessage2.numberValue)) {
                        new StringBuilder("WriteG84Segment(").append(joinValues(deliveryMessage2.nameCode, deliveryMessage2.qualifierCode, deliveryMessage2.numberValue)).append(")");
                        long WriteG84Segment2 = dexApi.WriteG84Segment(toFloat((Object) deliveryMessage2.nameCode), toDouble(deliveryMessage2.qualifierCode), toDouble(deliveryMessage2.numberValue));
                        if (WriteG84Segment2 != 0) {
                            return this.session.buildReturnCodeError("WriteG84Segment", WriteG84Segment2, null);
                        }
                    }
                    new StringBuilder("WriteG86Segment(").append(joinValues(deliveryMessage2.codeSet, deliveryMessage2.checksum)).append(")");
                    long WriteG86Segment2 = dexApi.WriteG86Segment(deliveryMessage2.codeSet, deliveryMessage2.checksum);
                    if (WriteG86Segment2 != 0) {
                        return this.session.buildReturnCodeError("WriteG86Segment", WriteG86Segment2, null);
                    }
                    long writeG85Segment2 = writeG85Segment();
                    if (writeG85Segment2 != 0) {
                        return this.session.buildReturnCodeError("WriteG85Segment", writeG85Segment2, null);
                    }
                    long writeSeSegment2 = writeSeSegment(parseInt2);
                    if (writeSeSegment2 != 0) {
                        return this.session.buildReturnCodeError("WriteSESegment", writeSeSegment2, null);
                    }
                }
            }
            // DXE closes the transmission after every set. SendDexData runs only when all earlier
            // writes returned 0, so any failure above leaves the data unsent.
            long WriteDXESegment = dexApi.WriteDXESegment();
            if (WriteDXESegment != 0) {
                return this.session.buildReturnCodeError("WriteDXESegment", WriteDXESegment, null);
            }
            long SendDexData = dexApi.SendDexData();
            if (SendDexData != 0) {
                return this.session.buildReturnCodeError("SendDexData", SendDexData, null);
            }
            Hashtable hashtable = new Hashtable();
            // setSuccessResult fills the success fields. The audit trail is read only after a
            // successful send and is stored under the key audit_trail.
            DexSession.setSuccessResult(hashtable);
            hashtable.put("audit_trail", readAuditTrail());
            return hashtable;
        } catch (Throwable error) {
            // Errors here are labelled with the operation name "send" rather than a DEX call name,
            // which separates thrown exceptions from nonzero return codes.
            return this.session.buildCloseError("send", error);
        }
    }

    /**
     * Writes the SE trailer with the control number already given to ST for this set, and returns
     * the API code unchanged.
     */
    private long writeSeSegment(int i) {
        new StringBuilder("WriteSESegment(").append(i).append(")");
        return dexApi.WriteSESegment(i);
    }

    /**
     * Writes a G85 segment, which takes no arguments. Both branches call it after G86 and before
     * SE.
     */
    private long writeG85Segment() {
        return dexApi.WriteG85Segment();
    }

    /**
     * Closes the line-item loop opened by writeLsSegment and returns the API code unchanged.
     */
    private long writeLeSegment() {
        return dexApi.WriteLESegment();
    }

    /**
     * Always passes "Y" as the first G22 field, followed by the description's code and its two
     * text fields unchanged.
     */
    private long writeG22Segment(ItemDescription itemDescription) {
        new StringBuilder("WriteG22Segment(").append(joinValues("Y", itemDescription.code, itemDescription.text1, itemDescription.text2)).append(")");
        return dexApi.WriteG22Segment("Y", itemDescription.code, itemDescription.text1, itemDescription.text2);
    }

    /**
     * Passes all sixteen detail fields, g2301 through g2316, in order with no conversion. Both a
     * line's detail and a set's summary use it.
     */
    private long writeG23Segment(Detail detail) {
        new StringBuilder("WriteG23Segment(").append(joinValues(detail.g2301, detail.g2302, detail.g2303, detail.g2304, detail.g2305, detail.g2306, detail.g2307, detail.g2308, detail.g2309, detail.g2310, detail.g2311, detail.g2312, detail.g2313, detail.g2314, detail.g2315, detail.g2316)).append(")");
        return dexApi.WriteG23Segment(detail.g2301, detail.g2302, detail.g2303, detail.g2304, detail.g2305, detail.g2306, detail.g2307, detail.g2308, detail.g2309, detail.g2310, detail.g2311, detail.g2312, detail.g2313, detail.g2314, detail.g2315, detail.g2316);
    }

    /**
     * Five of the eleven fields, g7205, g7206 and g7208 to g7210, go through toFloat, and the rest
     * pass as stored. Line-level and set-level adjustments in both branches share this helper.
     */
    private long writeG72Segment(Adjustment adjustment) {
        new StringBuilder("WriteG72Segment(").append(joinValues(adjustment.g7201, adjustment.g7202, adjustment.g7203, adjustment.g7204, adjustment.g7205, adjustment.g7206, adjustment.g7207, adjustment.g7208, adjustment.g7209, adjustment.g7210, adjustment.g7211)).append(")");
        return dexApi.WriteG72Segment(adjustment.g7201, adjustment.g7202, adjustment.g7203, adjustment.g7204, toFloat((Object) adjustment.g7205), toFloat(adjustment.g7206), adjustment.g7207, toFloat(adjustment.g7208), toFloat(adjustment.g7209), toFloat(adjustment.g7210), adjustment.g7211);
    }

    /**
     * Opens the line-item loop. Callers treat any nonzero return as an error.
     */
    private long writeLsSegment() {
        return dexApi.WriteLSSegment();
    }
}
