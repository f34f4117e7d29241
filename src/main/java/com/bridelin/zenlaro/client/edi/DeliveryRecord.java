package com.bridelin.zenlaro.client.edi;

/**
 * Transaction 894 (delivery): the G82 header elements g8201 to g8212, with the items,
 * adjustments, summary and totals of Segment.
 */
public final class DeliveryRecord extends Segment {
    public String g8201;
    public String g8202;
    public String g8203;
    public String g8204;
    public String g8205;
    public String g8206;
    public String g8207;
    public String g8208;
    public String g8209;
    public String g8210;
    public String g8211;
    public String g8212;

    public DeliveryRecord() {
        super("894");
    }
}
