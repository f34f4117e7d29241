/*
 * Holds the six N9 reference elements that DeliveryMessage2.parse fills from keys N901 through
 * N906.
 */
package com.bridelin.zenlaro.client.edi;

/**
 * N9 segment, representing reference data
 *
 */
public final class ReferenceSegment {
    public String qualifier;
    public String referenceId;
    public String referenceDate;
    public String referenceTime;
    public String referenceTimeCode;
    public String referenceNote;
}
