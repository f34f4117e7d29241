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

    long WriteDXSSegment();

    long WriteST(String transactionSetId, long controlNumber);

    long WriteG82(String invoiceType, String invoiceCree, String sellerName, String sellerBranch, String sellerVat, String sellerAddress1, String sellerAddress2, String sellerAddress3, String sellerAddress4, String sellerPostcode, String buyerLocation, String buyerName);

    long WriteLSSegment();

    long WriteG83Segment(double quantity, String productCode, String consignmentNumber, String areaNumber, String traderName, String address1, String address2, String address3, String address4, String postcode, String invoiceNumber, String description, String modifier, String extraInfo);

    long WriteG89Segment(int line, String itemNumber, String add, String unit, String units, String smallestUnits, String selectionNumber, String packageSize, String totalPackages, String price, String pricePerSmallestUnit, String returnReasonCode);

    long WriteG72Segment(String allowanceId, String allowanceType, String code, String cnr1, float amount, float rate, String reference, float damagedType, float damagedQuantity, float damageTotal, String returnCode);

    long WriteG22Segment(String telephoneNumber, String advanceSale, String dateInReturns, String returnsTotalValue);

    long WriteG23Segment(String v1, String v2, String v3, String v4, String v5, String v6, String v7, String v8, String v9, String v10, String v11, String v12, String v13, String v14, String v15, String v16);

    long WriteLESegment();

    long WriteG84Segment(double count, double grossAmount, double rebateVatRate);

    long WriteG86Segment(String transactionDate, String transactionTime);

    long WriteG87Segment(String areaNumber, String bulkContractLocation, String transferDate, String transferTime, String analysisCode, String code);

    long WriteN9Segment(String commentText, String e6, String e2, String representativeName, String e1, String targetAreaNumber);

    long WriteG85Segment();

    long WriteSESegment(long controlNumber);

    long WriteDXESegment();

    long SendDexData();
}
