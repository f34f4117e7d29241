package com.bridelin.zenlaro.client.context.config;

import com.bridelin.util.ImageLimits;

/**
 * Only limitsA and limitsB have loaders here; the other limits are read-only through this
 * interface.
 */
public interface ValueAccessor {

    public ImageLimits limitsA();

    /**
     * Parse & store data for {@link #limitsA()}
     *
     * @param value byte value
     */
    public void loadLimitsA(byte[] value) throws Exception;

    public byte[] limitBlock(short flags);

    public ImageLimits limitsB();

    /**
     * Parse & store data for {@link #limitsB()}
     *
     * @param value byte value
     */
    public void loadLimitsB(byte[] value) throws Exception;

    public ImageLimits limitsC();

    public ImageLimits limitsD();

    public ImageLimits limitsE();

    public ImageLimits limitsF();

    public ImageLimits limitsG();

    public ImageLimits limitsH();

    public ImageLimits limitsI();

    public ImageLimits limitsJ();

    public ImageLimits limitsK();

    public ImageLimits limitsL();

    public ImageLimits limitsM();

    public ImageLimits limitsN();

    public ImageLimits limitsO();

    public ImageLimits limitsP();

    public ImageLimits limitsQ();

    public ImageLimits limitsR();
}
