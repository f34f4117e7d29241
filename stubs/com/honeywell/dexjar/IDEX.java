// Stand-in for the DEX library's interface, the members of CDEX that the DEX session calls.
package com.honeywell.dexjar;

public interface IDEX {
    long DexInitialization(String soPath, String settingsPath);

    String GetErrorMessage();

    long SetCommunicationMethod(CommunicationMethod method, String connectionFilePath);

    long DexTerminate();

    long Abort();

    long SetConfigTransmissionControlNumber(long number);

    long SetConfigTestIndicator(String indicator);

    long SetRetailer(String location, String contactFunctionCode, String qualifier, String number);

    long SetSupplier(String owner, String contactFunctionCode, String qualifier, long number);

    long ReceiveDexData(StringBuilder buffer);
}
