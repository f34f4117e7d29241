package com.honeywell.dexjar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CDEXTest {

    @Test
    public void initializationWithoutNativeLibraryReportsLoadError() {
        CDEX dex = new CDEX();
        assertEquals(8943, dex.DexInitialization("dex.so", "dex.ini"));
        assertEquals("DEX_ERROR_LOADING_NATIVE_FILES", dex.GetErrorMessage());
    }
}
