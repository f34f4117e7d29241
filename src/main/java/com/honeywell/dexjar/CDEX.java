/*
 * Exposes a native DEX library to Java. Most public methods first check a gate flag, then pass
 * their arguments unchanged to a matching static native method and return its numeric or boolean
 * result. DexInitialization loads three shared libraries once per instance and opens the gate, and
 * DexTerminate closes it. Any gated call made while the gate is closed stores a constant name in
 * ErrorMessage and returns a fixed code without reaching native code. GetErrorMessage reads that
 * Java string while the gate is closed and asks native code while it is open. A lock-guarded byte
 * queue carries incoming BLE bytes to native code one at a time, while instance native callbacks
 * hand native code the next operation and take single bytes back to send.
 */
package com.honeywell.dexjar;

import java.util.Arrays;

/**
 * Holds only per-instance flags and the receive queue. The static natives get no reference to an
 * instance, so whatever state they keep is shared by every CDEX object, while each object still
 * has its own gate flags.
 */
public class CDEX implements IDEX
{
    /**
     * Java-side message text, set to the name of an error constant rather than to its number.
     * GetErrorMessage returns it only while isJniWrapperLoaded is false; once the gate is open,
     * this text is no longer what callers see.
     */
    String ErrorMessage = "NO ERROR";

    /**
     * Codes returned as the method result. The gated wrappers and DexInitialization return these
     * values unchanged and store the matching name in ErrorMessage.
     */
    long DEX_ERROR_DEX_WAS_NOT_INITIALIZED = 8897;
    long DEX_ERROR_INVALID_CONFIG_FILE_PATH = 8940;
    long DEX_ERROR_MISSING_CONFIGURATION_FILE_PATH = 8872;
    long DEX_ERROR_INITIALIZATION_EXCEPTION = 8941;
    long DEX_ERROR_LOADING_NATIVE_FILES = 8943;

    /**
     * Gate flag. DexInitialization sets it after the libraries are loaded and DexTerminate clears
     * it. Nearly every wrapper checks it before any native call, and it also chooses which source
     * GetErrorMessage reads.
     */
    boolean isJniWrapperLoaded = false;
    /**
     * Set only after all three libraries have loaded. It is never cleared, even by DexTerminate,
     * so a later DexInitialization skips loading them again.
     */
    boolean isSOLoaded = false;

    /**
     * Read index and write index of DataBuffer. The bytes from LastReturnedPosition up to
     * NextInsertPosition are still pending. All three queue methods keep 0 <= LastReturnedPosition
     * <= NextInsertPosition <= DataBuffer.length under the lock.
     */
    int LastReturnedPosition = 0;
    int NextInsertPosition = 0;
    /**
     * Starts at 1024 bytes and only ever grows, in WriteDataToDEXFromBLE. After
     * ResetPositionPointers, writing starts again at index 0 and reuses the larger array.
     */
    byte[] DataBuffer = new byte[1024];

    /**
     * Used in this class only as the monitor for the three queue fields. Any new code that reads
     * or writes those fields must synchronize on this same object. Because the field is public,
     * code outside this class can also take the lock.
     */
    public StringBuilder mDataReadOperationSync = new StringBuilder();

    /**
     * Loads nothing. Until DexInitialization succeeds, every gated method returns
     * DEX_ERROR_DEX_WAS_NOT_INITIALIZED or false.
     */
    public CDEX()
    {

    }
  
    /**
     * While the gate is closed, returns the Java text, for example
     * "DEX_ERROR_LOADING_NATIVE_FILES" after a failed load. While it is open, the message comes
     * from native code and any Java-side text is ignored.
     */
    public String GetErrorMessage()
    {
        if(!isJniWrapperLoaded)
            return ErrorMessage;

        return GetErrorMessageNative();
    }

    /**
     * Returns 0 when all three libraries load and -1 otherwise. UnsatisfiedLinkError is an Error,
     * not an Exception, so it has to be named in the catch to turn a missing library into -1. If a
     * later library fails, the earlier ones stay loaded. A retry is harmless because
     * System.loadLibrary does nothing for a library the same class loader has already loaded.
     */
    public long LoadSharedObjects()
    {
        // DEXSO is loaded first, before the wrapper library that goes with it.
        try {
            //load the shared object for DEX library
            System.loadLibrary("DEXSO");

            //load the JNI wrapper for the DEX library
            System.loadLibrary("DEXJniWrapper");

            // A failure on this third library still returns -1, even though the first two
            // libraries are already loaded.
            System.loadLibrary("Clogger");
            return 0; 
        } 

        catch (Exception | UnsatisfiedLinkError e) { 
            // The exception detail is dropped; the caller only sees -1, which DexInitialization
            // turns into DEX_ERROR_LOADING_NATIVE_FILES.
            return -1;  
        }
        
    }

    /**
     * Three outcomes. If the libraries fail to load, it returns DEX_ERROR_LOADING_NATIVE_FILES
     * with the gate closed. If an Exception escapes, it returns
     * DEX_ERROR_INITIALIZATION_EXCEPTION. Otherwise it returns whatever DexInitializationNative
     * returns. The two paths are passed through in the same order.
     */
    public long DexInitialization(String UserDEXSOPath,String UserDEXSOSettingsPath)
    {
        long lResult = 0;

        try
        {
            // Clears the message and closes the gate first, so a re-initialization that fails to
            // load leaves the instance gated instead of keeping the state of an earlier run.
            ErrorMessage = "NO ERROR";
            isJniWrapperLoaded = false;

            // Skips loading once it has succeeded before on this instance, including after
            // DexTerminate.
            if(!isSOLoaded)
            {
                lResult = LoadSharedObjects();
                // Only -1 counts as failure here; LoadSharedObjects returns nothing else on its
                // failure path.
                if(lResult == -1)
                {
                    ErrorMessage = "DEX_ERROR_LOADING_NATIVE_FILES";
                    return DEX_ERROR_LOADING_NATIVE_FILES;
                }

                // Set only after a successful load, so a failed attempt is retried in full on the
                // next call.
                isSOLoaded = true;
            }

            // The gate opens before the native initialization runs and stays open whatever that
            // call returns. With a nonzero native result, later gated calls are still forwarded,
            // so the caller has to check this method's return value.
            isJniWrapperLoaded = true;

            lResult = DexInitializationNative(UserDEXSOPath,UserDEXSOSettingsPath);
        }
        catch(Exception e)
        {
            // Only Exception subclasses are caught here; Errors from the native call reach the
            // caller. If the native call itself threw, the gate is already open, so
            // GetErrorMessage reports the native message and not this string.
            ErrorMessage = "DEX_ERROR_INITIALIZATION_EXCEPTION";
            return DEX_ERROR_INITIALIZATION_EXCEPTION;
        }

        return lResult;
    }

    /**
     * Returns false in two cases: when the gate is closed, and when native code reports failure.
     * Only the first case writes ErrorMessage, so a false result alone does not say which case
     * happened.
     */
    public boolean LogInfo(String strMessage)
    {
        boolean bResult = true;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return false;
        }

        bResult = LogInfoNative(strMessage);

        return bResult;
    }

    /**
     * Same gate and pass-through as LogInfo, at warning level. A closed gate gives false, not a
     * numeric code.
     */
    public boolean LogWarn(String strMessage)
    {
        boolean bResult = true;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return false;
        }

        bResult = LogWarnNative(strMessage);

        return bResult;
    }

    /**
     * Debug-level version of LogInfo. When the gate is closed, no native logging call is made at
     * all.
     */
    public boolean LogDebug(String strMessage)
    {
        boolean bResult = true;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return false;
        }

        bResult = LogDebugNative(strMessage);

        return bResult;
    }

    /**
     * Error-level version of LogInfo. The boolean from LogErrorNative is returned unchanged.
     */
    public boolean  LogError(String strMessage)
    {
        boolean bResult = true;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return false;
        }

        bResult = LogErrorNative(strMessage);

        return bResult;
    }

    /**
     * Gated like the log methods. Until DexInitialization has opened the gate, the native side is
     * never asked to delete the log file.
     */
    public boolean DeleteLogfile()
    {
        boolean bResult = true;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return false;
        }

        bResult = DeleteLogfileNative();

        return bResult;
    }

    /**
     * The first of the long-returning wrappers. A closed gate returns
     * DEX_ERROR_DEX_WAS_NOT_INITIALIZED; otherwise the control number is passed through as a long
     * with no range check in Java.
     */
    public long  SetConfigTransmissionControlNumber(long lTransmissionControlNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetConfigTransmissionControlNumberNative(lTransmissionControlNumber);

        return lResult;
    }

    /**
     * The indicator string is passed through unchecked. A null reaches native code as a null
     * reference.
     */
    public long SetConfigTestIndicator(String strTestIndicator)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetConfigTestIndicatorNative(strTestIndicator);

        return lResult;
    }

    /**
     * The communication number is a long here but a String in SetRetailer. Its four arguments
     * reach the native method in the same order.
     */
    public long SetSupplier(String strOwner, String strContactFunctionCode, String strCommunicationNumberQualifier, long  lCommunicationNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetSupplierNative(strOwner, strContactFunctionCode, strCommunicationNumberQualifier,  lCommunicationNumber);

        return lResult;
    }

    /**
     * Same gate and pass-through as SetSupplier. All four values are strings and are not checked
     * in Java.
     */
    public long SetRetailer(String strLocation, String strContactFunctionCode, String strCommunicationNumberQualifier, String  strCommunicationNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetRetailerNative(strLocation, strContactFunctionCode, strCommunicationNumberQualifier,  strCommunicationNumber);
        return lResult;
    }

    /**
     * Takes no arguments; everything the native segment writer needs must already be set through
     * the earlier configuration calls.
     */
    public long WriteDXSSegment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteDXSSegmentNative();

        return lResult;
    }

    /**
     * The six values are bound by position to WriteDXSNative, whose parameters are named E0,
     * strSupplierRef, lTransmissionControlNumber, strTestIndicator and
     * strDEXTransactionReceiverSupplier. Reordering either list changes the meaning.
     */
    public long WriteDXS(String strTransactionSetIdentificationCode, String strControlCode2, String strControlCode3, long lControlCode4, String strControlCode5, String strControlCode6)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteDXSNative(strTransactionSetIdentificationCode, strControlCode2, strControlCode3, lControlCode4, strControlCode5, strControlCode6);

        return lResult;
    }

    /**
     * Sets the transaction set control number on the native side. WriteST and WriteSESegment also
     * take such a number directly as an argument.
     */
    public long SetConfigTransactionSetControlNumber(long lTransactionSetControlNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetConfigTransactionSetControlNumberNative(lTransactionSetControlNumber);

        return lResult;
    }

    /**
     * The enum value travels as its toString() text, not as an ordinal. A null
     * enCommunicationMethod throws NullPointerException after the gate check and before any native
     * call.
     */
    public long SetCommunicationMethod(CommunicationMethod enCommunicationMethod, String strUserConnectionFilePath)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetCommunicationMethodNative(enCommunicationMethod.toString(), strUserConnectionFilePath);

        return lResult;
    }

    /**
     * Passes the identification code and control number unchanged to the native ST writer.
     */
    public long WriteST(String strTransactionSetIdentificationCode, long lTransactionSetControlNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteSTNative(strTransactionSetIdentificationCode, lTransactionSetControlNumber);

        return lResult;
    }

    /**
     * Date, time and number are strings; Java does no parsing or format check, so any checking is
     * left to native code.
     */
    public long SetInvoice(String strInvoiceDate, String strInvoiceTime, String strInvoiceNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetInvoiceNative(strInvoiceDate, strInvoiceTime, strInvoiceNumber);

        return lResult;
    }

    /**
     * Twelve strings, seller fields first and buyer fields last, passed in the declared order.
     * Swapping two adjacent address arguments would not be caught by the compiler.
     */
    public long WriteG82(String strInvoiceType, String strInvoiceCree, 
                         String strSellerTraderName, String strSellerBranchNumber, String strSellerVatNumber, String strSellerAddress1, String strSellerAddress2, String strSellerAddress3, String strSellerAddress4, String strSellerPostcode,
                         String strBuyerLocationNumber, String strBuyerName)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG82Native(strInvoiceType, strInvoiceCree, strSellerTraderName, strSellerBranchNumber, strSellerVatNumber,
                                 strSellerAddress1, strSellerAddress2, strSellerAddress3, strSellerAddress4, strSellerPostcode, 
                                 strBuyerLocationNumber,strBuyerName);

        return lResult;
    }

    /**
     * Quantity is a double while price is a string. Java passes both without rounding or
     * conversion.
     */
    public long SellByEach(String strSelectionNumber, double dQuantity, String strUnitOfMeasure, String strPrice)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SellByEachNative(strSelectionNumber, dQuantity, strUnitOfMeasure, strPrice);

        return lResult;
    }

    /**
     * Returns the next pending byte, sign-extended to int, or 0x8000 when the queue is empty. A
     * byte is always in -128..127, so the sentinel can never equal real data; for example, a byte
     * of 0xFF comes back as -1, not 255.
     */
    public int ReadDataFromBLEBuffer()
    {
        int byValue = 0x8000;

        synchronized (mDataReadOperationSync)
        {
            // When the queue is empty, nothing advances and the sentinel is returned. Callers can
            // poll repeatedly without losing data.
            if (LastReturnedPosition < NextInsertPosition)
                byValue = DataBuffer[LastReturnedPosition++] ;
        }

        return byValue;
    }

    /**
     * Appends bytes at NextInsertPosition under the lock, growing the array first if needed. An
     * empty array changes nothing; a null array throws NullPointerException on .length.
     */
    public void WriteDataToDEXFromBLE(byte[] DataToWrite)
    {
        synchronized (mDataReadOperationSync)
        {
            // New size is the larger of double the size and the exact need. For example, length
            // 1024, NextInsertPosition 1000 and 100 new bytes give 1100 > 1024, so the array
            // becomes max(2048, 1100) = 2048 with the first 1000 bytes kept.
            if (NextInsertPosition + DataToWrite.length > DataBuffer.length)
                DataBuffer = Arrays.copyOf(DataBuffer, Math.max(DataBuffer.length * 2, NextInsertPosition + DataToWrite.length));
            for (int iCount=0;iCount<DataToWrite.length;iCount++)
                DataBuffer[NextInsertPosition++] = DataToWrite[iCount];
        }
    }

    /**
     * Empties the queue by moving both indexes to 0; any unread bytes are discarded, and the grown
     * array is kept.
     */
    public void ResetPositionPointers()
    {
        synchronized (mDataReadOperationSync)
        {
            LastReturnedPosition = 0;
            NextInsertPosition = 0;
        }      
    }

    /**
     * Resets the receive queue before asking native code for one byte, so starting a send throws
     * away any received bytes not yet read. The byte is wrapped in a new one-element array on each
     * call.
     */
    public  byte[] SendDataToBLEFromDEX()
    {
        byte[] byReturnValue = new byte[1];
        ResetPositionPointers();
        byReturnValue[0] = SendDataCharacter();
        return byReturnValue;
    }

    /**
     * Not gated. It needs the libraries loaded by DexInitialization; otherwise the native call
     * throws UnsatisfiedLinkError.
     */
    public int GetNextBLEOperation()
    {
        return GetNextOperationNative();
    }

    /**
     * Also ungated, with the same need for loaded libraries. It only forwards to
     * FinishCurrentOperationNative.
     */
    public void FinishCurrentBLEOperation()
    {
        FinishCurrentOperationNative();
    }

    /**
     * Moves one value per call from the queue to native code, including the 0x8000 sentinel when
     * the queue is empty. The int returned by ReceivedData is ignored.
     */
    public  void ReceiveDataFromBLE()
    {
        ReceivedData(ReadDataFromBLEBuffer());
    }

    /**
     * Quantity is the only numeric argument and comes first; the thirteen strings that follow keep
     * their declared order in the native call.
     */
    public long WriteG83Segment(double dQuantity, String strProductCode, String strConsignmentNumber, String strAreaNumber, String strTraderName,
                                String strAddress1,  String strAddress2,  String strAddress3,  String strAddress4,
                                String strPostcode,  String strInvoiceNumber, String strProductDescription, String strProductModifier, String strProductExtraInfo)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG83SegmentNative(dQuantity, strProductCode, strConsignmentNumber, strAreaNumber, strTraderName,
                                        strAddress1, strAddress2, strAddress3, strAddress4,
                                        strPostcode, strInvoiceNumber, strProductDescription, strProductModifier, strProductExtraInfo);

        return lResult;
    }

    /**
     * Ungated, unlike its neighbours, so before the libraries are loaded it throws
     * UnsatisfiedLinkError instead of returning an error code.
     */
    public long GetCurrentSequenceNumber()
    {
        return GetCurrentSequenceNumberNative();
    }

    /**
     * Like SellByEach, with an extra aggregated price string passed last.
     */
    public long SellByEachAggregated(String strSelectionNumber, double dQuantity, String strUnitOfMeasure, String strPrice, String strAggregatedPrice)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SellByEachAggregatedNative(strSelectionNumber, dQuantity, strUnitOfMeasure, strPrice, strAggregatedPrice);

        return lResult;
    }

    /**
     * Cases are counted as a double and the inner-pack multiplier as an int. Both are passed
     * unchanged next to the string fields.
     */
    public long SellByCase(String strSelectionNumber, String strUnitsPackaged, double dQuantityCases, String strPackageSize, int NumberOfInnerPacksMultiplier, String strPrice)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SellByCaseNative(strSelectionNumber, strUnitsPackaged, dQuantityCases, strPackageSize, NumberOfInnerPacksMultiplier, strPrice);

        return lResult;
    }

    /**
     * Takes two price strings, including and excluding tax, in that order. Swapping them would not
     * be detected in Java.
     */
    public long SellByCaseAggregated(String strSelectionNumber, String strUnitsPackaged, double dQuantityCases, String strPackageSize, int NumberOfInnerPacksMultiplier,
                                     String strPriceIncludingTax, String strPriceExcludingTax)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SellByCaseAggregatedNative(strSelectionNumber, strUnitsPackaged, dQuantityCases, strPackageSize, NumberOfInnerPacksMultiplier, strPriceIncludingTax,  strPriceExcludingTax);

        return lResult;
    }

    /**
     * Three strings passed straight to the native pre-pricing call; the gate is the only check in
     * Java.
     */
    public  long PrePricing(String strSelectionNumber, String strPrice, String strPackageSize)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = PrePricingNative(strSelectionNumber, strPrice, strPackageSize);

        return lResult;
    }

    /**
     * Passes the three totals as doubles in the order including-tax-and-allowance, tax,
     * excluding-tax. Java does not check that they add up.
     */
    public  long SetInvoiceTotals(double dAmountIncludingTaxAndAllowance, double dTaxAmount, double dAmountExcludingTax)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SetInvoiceTotalsNative(dAmountIncludingTaxAndAllowance,dTaxAmount,dAmountExcludingTax);

        return lResult;
    }

    /**
     * Three-argument overload with a float rate. The seven-argument overload further down shares
     * this name, and Java picks between them by parameter list.
     */
    public  long InvoiceAllowanceOrChargeByPercent(String strAllowancePercent, String strTaxType, float Rate)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = InvoiceAllowanceOrChargeByPercentNative(strAllowancePercent,strTaxType,Rate);

        return lResult;
    }


    /**
     * Resets the message and closes the gate before the native shutdown, so from then on every
     * gated method refuses until DexInitialization runs again. isSOLoaded stays true, so that
     * later call does not reload the libraries.
     */
    public long  DexTerminate()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        ErrorMessage = "NO ERROR";
        isJniWrapperLoaded = false;
        // The native result is returned as is. The gate stays closed even if this call reports
        // failure.
        lResult = DexTerminateNative();

        return lResult;
    }

    /**
     * The config file path goes through unchecked. Java does not open or check the file.
     */
    public long DexReadAuditTrail(String strDexConfigFilepath)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = DexReadAuditTrailNative(strDexConfigFilepath);

        return lResult;

    }

    /**
     * Counterpart of DexReadAuditTrail with the same gate; the path is passed as given.
     */
    public long DexWriteAuditTrail(String strDexConfigFilepath)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = DexWriteAuditTrailNative(strDexConfigFilepath);

        return lResult;
    }

    /**
     * The level is an int with no range check in Java. Which values are valid is decided by
     * LogMessageNative.
     */
    public boolean LogMessage(int IlogLevel, String strMessage)
    {
        boolean bResult = true;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return false;
        }

        bResult = LogMessageNative(IlogLevel,strMessage);

        return bResult;
    }

    /**
     * E6, E2 and E1 keep those names and are passed in their declared positions between the named
     * text fields.
     */
    public long WriteN9Segment(String strCommentText, String E6, String E2, String strRepresentativeName, String E1, String strTargetAreaNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteN9SegmentNative(strCommentText, E6, E2,  strRepresentativeName,  E1, strTargetAreaNumber);

        return lResult;
    }

    /**
     * Takes no arguments; only the gate stands between the caller and the native writer.
     */
    public long WriteMTXSegment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteMTXSegmentNative();

        return lResult;
    }

    /**
     * Same shape as WriteMTXSegment, calling the LS writer.
     */
    public long WriteLSSegment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteLSSegmentNative();

        return lResult;
    }

    /**
     * Same shape, calling the SLN writer with no arguments.
     */
    public long WriteSLNSegment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteSLNSegmentNative();

        return lResult;
    }

    /**
     * Four strings, including a returns value kept as text, passed in order.
     */
    public long WriteG22Segment(String strTelephoneNumber, String strAdvanceSale, String strDateInReturns, String strReturnsTotalValue)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG22SegmentNative( strTelephoneNumber,  strAdvanceSale, strDateInReturns,  strReturnsTotalValue);

        return lResult;
    }

    /**
     * Sixteen strings, mostly in Faulty-then-Quantity pairs. The last pair is
     * Quantity-then-Faulty, and it reaches the native call in that same order.
     */
    public long  WriteG23Segment( String strVaccuumSpirometerFaulty, String strVaccuumeSpirometerQuantity, String strInfectionControlKitKeyFaulty, String strInfectionControlKitKeyQuantity,
                                 String strInfectionControlKitSpacerFaulty, String strInfectionControlKitSpacerQuantity, String strPriorityMedicinesFaulty, String  strPriorityMedicinesQuantity,
                                 String strRxSharpsBoxFaulty, String strRxSharpsBoxQuantity, String strDoc1Faulty, String strDoc1Quantity,
                                 String strDoc4Faulty, String strDoc4Quantity, String strGreenPenQuantity, String strGreenPenFaulty)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG23SegmentNative( strVaccuumSpirometerFaulty, strVaccuumeSpirometerQuantity, strInfectionControlKitKeyFaulty, strInfectionControlKitKeyQuantity,
                                         strInfectionControlKitSpacerFaulty, strInfectionControlKitSpacerQuantity, strPriorityMedicinesFaulty,  strPriorityMedicinesQuantity,
                                         strRxSharpsBoxFaulty, strRxSharpsBoxQuantity, strDoc1Faulty, strDoc1Quantity,
                                         strDoc4Faulty, strDoc4Quantity, strGreenPenQuantity, strGreenPenFaulty);

        return lResult;
    }

    /**
     * Another argument-free segment writer behind the gate.
     */
    public long WriteDTMSegment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteDTMSegmentNative();

        return lResult;
    }

    /**
     * Count, gross amount and rebate VAT rate are doubles, passed in that order with no checks.
     */
    public long WriteG84Segment(double dCount, double dGrossAmount, double dRebateVatRate)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG84SegmentNative(dCount,dGrossAmount,dRebateVatRate);

        return lResult;
    }

    /**
     * Date and time are strings passed without parsing.
     */
    public long WriteG86Segment(String strTransactionDate, String strTransactionTime)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG86SegmentNative(strTransactionDate,strTransactionTime);

        return lResult;
    }

    /**
     * Argument-free writer for the G85 segment.
     */
    public long WriteG85Segment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG85SegmentNative();

        return lResult;
    }

    /**
     * Passes one reference string. A closed gate returns the not-initialized code without reaching
     * native code.
     */
    public long SendAdjustment(String strTransactionReference)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SendAdjustmentNative(strTransactionReference);

        return lResult;
    }

    /**
     * The DEX file argument is passed as a string; Java does not check that the file exists.
     */
    public long SendAcknowledgement(String strDexFile)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SendAcknowledgementNative(strDexFile);

        return lResult;
    }

    /**
     * Six strings in declared order. Date and time are text here, as in WriteG86Segment.
     */
    public long WriteG87Segment(String strAreaNumber, String strBulkContractLocation, String strTransferDate, String strTransferTime, String strAnalysisCode, String strCode)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG87SegmentNative(strAreaNumber, strBulkContractLocation, strTransferDate, strTransferTime, strAnalysisCode, strCode);

        return lResult;
    }

    /**
     * The first argument keeps its name E0 and goes first to the native call, ahead of the named
     * fields.
     */
    public long WriteG88Segment(String E0, String strBrandCode, String strAreaNumber, String strQuantitySold, String strWholesalerNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteG88SegmentNative( E0,  strBrandCode,  strAreaNumber, strQuantitySold,strWholesalerNumber);

        return lResult;

    }

    /**
     * Same shape as SendAcknowledgement, calling SendAckAdjustNative.
     */
    public  long SendAckAdjust(String strDexFile)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = SendAckAdjustNative(strDexFile);

        return lResult;
    }

    /**
     * Argument-free writer for the DXE segment.
     */
    public long WriteDXESegment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteDXESegmentNative();

        return lResult;
    }

    /**
     * Argument-free writer for the LE segment.
     */
    public long WriteLESegment()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteLESegmentNative();

        return lResult;
    }

    /**
     * Takes the transaction set control number directly, separate from the one stored by
     * SetConfigTransactionSetControlNumber.
     */
    public long WriteSESegment(long lTransactionSetControlNumber)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult = WriteSESegmentNative(lTransactionSetControlNumber);

        return lResult;
    }

    /**
     * Gated send; the long result from SendDexDataNative is returned unchanged.
     */
    public long SendDexData()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= SendDexDataNative();

        return lResult;
    }

    /**
     * The caller's StringBuilder is handed to native code by reference, so anything native code
     * puts in it is visible to the caller after the return.
     */
    public long ReceiveDexData(StringBuilder strBuffer)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= ReceiveDexDataNative(strBuffer);

        return lResult;
    }

    /**
     * Gated pass-through with no arguments.
     */
    public  long ReadTransactionData()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= ReadTransactionDataNative();

        return lResult;
    }

    /**
     * Gated like the rest: after DexTerminate, Abort returns DEX_ERROR_DEX_WAS_NOT_INITIALIZED and
     * does not reach native code.
     */
    public  long Abort()
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= AbortNative();

        return lResult;
    }

    /**
     * The rate and base quantity are floats, so values from double sources must be narrowed by the
     * caller. All eight arguments keep their order.
     */
    public  long ItemAllowanceOrChargeByRate(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dRateForEA, float dBaseQuantity, String strUnitOfMeasure, String strOfferText)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= ItemAllowanceOrChargeByRateNative( strPromotionNumber,strFunctionCode, strCharacteristicCode,  strAtStepForEAType,  dRateForEA,  dBaseQuantity,  strUnitOfMeasure, strOfferText);

        return lResult;
    }

    /**
     * Only one float amount here, in place of the rate and base quantity of the by-rate form.
     */
    public long ItemAllowanceOrChargeByTotal(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dExcludingTax, String strOfferText)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= ItemAllowanceOrChargeByTotalNative(strPromotionNumber, strFunctionCode, strCharacteristicCode, strAtStepForEAType, dExcludingTax, strOfferText);

        return lResult;
    }

    /**
     * Takes the numeric value and base quantity as floats and, unlike the by-rate form, no offer
     * text.
     */
    public long ItemAllowanceOrChargeByPercent(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dNumericValue, float dBaseQuantity, String strUnitOfMeasure)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= ItemAllowanceOrChargeByPercentNative(strPromotionNumber, strFunctionCode, strCharacteristicCode, strAtStepForEAType, dNumericValue, dBaseQuantity, strUnitOfMeasure);

        return lResult;
    }

    /**
     * Invoice-level counterpart of ItemAllowanceOrChargeByRate. It adds a tax type and uses a base
     * amount instead of a base quantity.
     */
    public long InvoiceAllowanceOrChargeByRate(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dExcludingTax, float dBaseAmount, String strTaxType, String strOfferText)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= InvoiceAllowanceOrChargeByRateNative(strPromotionNumber, strFunctionCode, strCharacteristicCode, strAtStepForEAType, dExcludingTax, dBaseAmount, strTaxType, strOfferText);

        return lResult;
    }

    /**
     * Invoice-level counterpart of ItemAllowanceOrChargeByTotal, with the same six arguments in
     * the same order.
     */
    public long InvoiceAllowanceOrChargeByTotal(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dExcludingTax, String strOfferText)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= InvoiceAllowanceOrChargeByTotalNative(strPromotionNumber, strFunctionCode, strCharacteristicCode, strAtStepForEAType, dExcludingTax, strOfferText);

        return lResult;
    }

    /**
     * Seven-argument overload. The numeric value arrives as a string while the base amount and
     * rate are floats.
     */
    public long InvoiceAllowanceOrChargeByPercent(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strNumericValue, float dBaseAmount, float dBaseRate, String strTaxType)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= InvoiceAllowanceOrChargeByPercentNative(strPromotionNumber, strFunctionCode, strCharacteristicCode, strNumericValue, dBaseAmount, dBaseRate, strTaxType);

        return lResult;
    }

    /**
     * Mixes strings and floats in eleven positions. The float arguments include
     * dTypeOfDamagedItem, which is passed like the others.
     */
    public long WriteG72Segment(String strAllowanceIdentificationCode, String strAllowanceType, String strCode, String StrCnr1, float dAmount, float dRate, String StrReference, float dTypeOfDamagedItem, float dDamagedQuantity,
                                float dDamageTotal, String StrReturnCode)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= WriteG72SegmentNative(strAllowanceIdentificationCode, strAllowanceType, strCode, StrCnr1, dAmount, dRate, StrReference, dTypeOfDamagedItem, dDamagedQuantity, dDamageTotal, StrReturnCode);

        return lResult;
    }

    /**
     * The first argument is an int; all eleven others are strings, passed in the declared order.
     */
    public long WriteG89Segment(int iCnr, String strItemNumber, String strAdd, String  strUnit, String strNumberOfUnits, String  strNumberOfSmallestUnits, String  strSelectionNumber, String strPackageSize,
                                String strTotalPackages, String strSellingPriceExcVatPerEa, String StrPrePriceExcVatPerSmallestSellUnit, String strItemReturnReasonCode)
    {
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;
        }

        lResult= WriteG89SegmentNative(iCnr,strItemNumber,strAdd, strUnit, strNumberOfUnits, strNumberOfSmallestUnits, strSelectionNumber, strPackageSize, strTotalPackages, strSellingPriceExcVatPerEa,StrPrePriceExcVatPerSmallestSellUnit,strItemReturnReasonCode);

        return lResult;
    }

    /**
     * The step size is an int passed with no range check, next to the selection number and unit of
     * measure.
     */
    public long AdjustItem(int IStepSize, String strSelectionNumber, String strUom){
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;

        }

        lResult= AdjustItemNative( IStepSize, strSelectionNumber, strUom);

        return lResult;

    }

    /**
     * Quantity and cost are strings here, while SellByCase takes its quantity as a double.
     */
    public long AddByCase(String strSelectionNumber, String strUnitsPackaged, String strQuantityCase,
                          String strPackageSize, String strCost){
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;

        }

        lResult= AddByCaseNative( strSelectionNumber, strUnitsPackaged, strQuantityCase, strPackageSize, strCost);

        return lResult;

    }

    /**
     * Quantity is passed as a string along with the selection number and unit of measure.
     */
    public long AddByEach(String strSelectionNumber, String strQuantity, String strUom){
        long lResult = 0;

        if(!isJniWrapperLoaded)
        {
            ErrorMessage = "DEX_ERROR_DEX_WAS_NOT_INITIALIZED";
            return DEX_ERROR_DEX_WAS_NOT_INITIALIZED;

        }

        lResult= AddByEachNative( strSelectionNumber, strQuantity, strUom);

        return lResult;

    }

    /**
     * Static natives are bound through JNI on first use after System.loadLibrary. Calling any of
     * them before the libraries load throws UnsatisfiedLinkError, which is why the gated wrappers
     * check the flag first.
     */
    public static native void InitializeJNI();
    public static native void SetErrorMessageNative(String strMessage);
    public static native String GetErrorMessageNative();

    public static native long DexInitializationNative(String strUserDEXSOPath, String strUserLibPath);
    public static native long DexTerminateNative();
    public static native boolean LogInfoNative(String strMessage);
    public static native boolean LogWarnNative(String strMessage);
    public static native boolean LogDebugNative(String strMessage);
    public static native boolean LogErrorNative(String strMessage);
    public static native boolean DeleteLogfileNative();
    public static native long SetConfigTransmissionControlNumberNative(long lTransmissionControlNumber);
    public static native long SetConfigTestIndicatorNative(String strTestIndicator);
    public static native long SetSupplierNative(String strOwner, String strContactFunctionCode, String strCommunicationNumberQualifier, long lCommunicationNumber);
    public static native long SetRetailerNative(String strLocation, String strContactFunctionCode, String strCommunicationNumberQualifier, String strCommunicationNumber);
    public static native long WriteDXSSegmentNative();
    /**
     * JNI binds arguments by position and type only, so these parameter names need not match the
     * ones in the WriteDXS wrapper.
     */
    public static native long WriteDXSNative(String strTransactionSetIdentificationCode, String E0, String strSupplierRef, long lTransmissionControlNumber, String strTestIndicator, String strDEXTransactionReceiverSupplier);
    public static native long SetConfigTransactionSetControlNumberNative(long lTransactionSetControlNumber);
    public static native long SetCommunicationMethodNative(String strCommunicationMethod, String strUserConnectionFilePath);
    public static native long WriteSTNative(String strTransactionSetIdentificationCode, long lTransactionSetControlNumber);
    public static native long SetInvoiceNative(String strInvoiceDate, String strInvoiceTime, String strInvoiceNumber);
    public static native long WriteG82Native(String strInvoiceType, String strInvoiceCree, String strSellerTraderName, String strSellerBranchNumber,
      String strSellerVatNumber, String strSellerAddress1, String strSellerAddress2, String strSellerAddress3,
      String strSellerAddress4, String strSellerPostcode, String strBuyerLocationNumber, String strBuyerName);
    public static native long SellByEachNative(String strSelectionNumber, double dQuantity, String strUnitOfMeasure, String strPrice);
    public static native long WriteG83SegmentNative(double dQuantity, String strProductCode, String strConsignmentNumber, String strAreaNumber, String strTraderName,
      String strAddress1,  String strAddress2,  String strAddress3,  String strAddress4,
      String strPostcode,  String strInvoiceNumber, String strProductDescription, String strProductModifier, String strProductExtraInfo);
    public static native long GetCurrentSequenceNumberNative();
    public static native long SellByEachAggregatedNative(String strSelectionNumber, double dQuantity, String strUnitOfMeasure, String strPrice, String strAggregatedPrice);
    public static native long SellByCaseNative(String strSelectionNumber, String strUnitsPackaged, double dQuantityCases, String strPackageSize, int NumberOfInnerPacksMultiplier, String strPrice);
    public static native long SellByCaseAggregatedNative(String strSelectionNumber, String strUnitsPackaged, double dQuantityCases, String strPackageSize, int NumberOfInnerPacksMultiplier,
       String strPriceIncludingTax, String strPriceExcludingTax);
    public static native long PrePricingNative(String strSelectionNumber, String strPrice, String strPackageSize);
    public static native long SetInvoiceTotalsNative(double dAmountIncludingTaxAndAllowance, double dTaxAmount, double dAmountExcludingTax);
    /**
     * This name is overloaded with the seven-argument native further down. Overloaded natives are
     * resolved through JNI's long name, which includes the argument signature, so each overload
     * needs its own matching native symbol.
     */
    public static native long InvoiceAllowanceOrChargeByPercentNative(String strAllowancePercent, String strTaxType, float Rate);
    public static native long DexWriteAuditTrailNative(String strDexConfigFilepath);
    public static native long DexReadAuditTrailNative(String strDexConfigFilepath);
    public static native boolean LogMessageNative(int IlogLevel, String strMessage);
    public static native long WriteN9SegmentNative(String strCommentText, String E6, String E2, String strRepresentativeName, String E1,
        String strTargetAreaNumber);
    public static native long WriteMTXSegmentNative();
    public static native long WriteLSSegmentNative();
    public static native long WriteSLNSegmentNative();
    public static native long WriteG22SegmentNative(String strTelephoneNumber, String strAdvanceSale, String strDateInReturns, String strReturnsTotalValue);
    public static native long  WriteG23SegmentNative( String strVaccuumSpirometerFaulty, String strVaccuumeSpirometerQuantity, String strInfectionControlKitKeyFaulty, String strInfectionControlKitKeyQuantity,
                                                                String strInfectionControlKitSpacerFaulty, String strInfectionControlKitSpacerQuantity, String strPriorityMedicinesFaulty, String  strPriorityMedicinesQuantity,
                                                                String strRxSharpsBoxFaulty, String strRxSharpsBoxQuantity, String strDoc1Faulty, String strDoc1Quantity,
                                                                String strDoc4Faulty, String strDoc4Quantity, String strGreenPenQuantity, String strGreenPenFaulty);
    public static native long WriteDTMSegmentNative();
    public static native long WriteG84SegmentNative(double dCount, double dGrossAmount, double dRebateVatRate);
    public static native long WriteG86SegmentNative(String strTransactionDate, String strTransactionTime);
    public static native long WriteG85SegmentNative();
    public static native long SendAdjustmentNative(String strTransactionReference);
    public static native long SendAcknowledgementNative(String strDexFile);
    public static native long WriteG87SegmentNative(String strAreaNumber, String strBulkContractLocation, String strTransferDate, String strTransferTime, String strAnalysisCode, String strCode);
    public static native long WriteG88SegmentNative(String E0, String strBrandCode, String strAreaNumber, String strQuantitySold, String strWholesalerNumber);
    public static native long SendAckAdjustNative(String strDexFile);
    public static native long WriteDXESegmentNative();
    public static native long WriteLESegmentNative();
    public static native long WriteSESegmentNative(long lTransactionSetControlNumber);
    public static native long SendDexDataNative();
    /**
     * Receives the caller's StringBuilder reference itself.
     */
    public static native long ReceiveDexDataNative(StringBuilder strBuffer);
    public static native long ReadTransactionDataNative();
    public static native long AbortNative();
    public static native long ItemAllowanceOrChargeByRateNative(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dRateForEA, float dBaseQuantity, String strUnitOfMeasure, String strOfferText);
    public static native long ItemAllowanceOrChargeByTotalNative(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dExcludingTax, String strOfferText);
    public static native long ItemAllowanceOrChargeByPercentNative(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dNumericValue, float dBaseQuantity, String strUnitOfMeasure);
    /**
     * Seven-argument overload of InvoiceAllowanceOrChargeByPercentNative, told apart from the
     * three-argument form by its JNI argument signature.
     */
    public static native long InvoiceAllowanceOrChargeByPercentNative(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strNumericValue, float dBaseAmount, float dBaseRate, String strTaxType);
    public static native long InvoiceAllowanceOrChargeByRateNative(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dExcludingTax, float dBaseAmount, String strTaxType, String strOfferText);
    public static native long InvoiceAllowanceOrChargeByTotalNative(String strPromotionNumber, String strFunctionCode, String strCharacteristicCode, String strAtStepForEAType, float dExcludingTax, String strOfferText);
    public static native long WriteG72SegmentNative(String strAllowanceIdentificationCode, String strAllowanceType, String strCode, String StrCnr1, float dAmount, float dRate, String StrReference, float dTypeOfDamagedItem, float dDamagedQuantity, float dDamageTotal, String StrReturnCode);
    public static native long WriteG89SegmentNative(int iCnr, String strItemNumber, String strAdd, String  strUnit, String strNumberOfUnits, String  strNumberOfSmallestUnits, String  strSelectionNumber, String strPackageSize, String strTotalPackages, String strSellingPriceExcVatPerEa, String StrPrePriceExcVatPerSmallestSellUnit, String strItemReturnReasonCode);

    public static native long AdjustItemNative(int IStepSize, String strSelectionNumber, String strUom);
    public static native long AddByCaseNative(String strSelectionNumber, String strUnitsPackaged, String strQuantityCase, String strPackageSize, String strCost);
    public static native long AddByEachNative(String strSelectionNumber, String strQuantity, String strUom);

    //----------------------------------------------------------------------
    //call back
    //----------------------------------------------------------------------
    public native void FinishCurrentOperationNative();
    /**
     * An instance native, so native code gets this object. SendDataToBLEFromDEX calls it and wraps
     * the single byte it returns.
     */
    public native byte SendDataCharacter();
    /**
     * Returns the next operation code to GetNextBLEOperation, which passes the int through
     * unchanged.
     */
    public native int GetNextOperationNative();
    /**
     * Gets one value from ReceiveDataFromBLE: a sign-extended byte, or 0x8000 when the queue was
     * empty.
     */
    public native int ReceivedData(int chars);
    //----------------------------------------------------------------------
	
}
