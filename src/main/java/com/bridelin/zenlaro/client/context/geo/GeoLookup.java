package com.bridelin.zenlaro.client.context.geo;

/**
 * Address parts and coordinates are passed together, and the result is raw bytes the caller has to
 * decode.
 */
public interface GeoLookup {

    /**
     * @return raw data
     */
    public byte[] lookup(String street, String postal, String country, double lon, double lat, String type);
}
