/*
 * Shared base for background DEX tasks: it holds the session controller and the IDEX handle, and
 * turns a parsed receive result (nested Hashtables keyed by DEX segment names) into a
 * DeliveryMessage2 envelope. It also offers lenient converters that map null or unparsable input
 * to 0 or null. Subclasses return a Hashtable from doInBackground, and onPostExecute clears the
 * controller's busy flag and forwards that Hashtable as an event unless the task was cancelled.
 * performWork clears the same flag and aborts the IDEX transfer.
 */
package com.zenlaro.client.android.dex.session;

import android.content.Context;

import com.honeywell.dexjar.IDEX;
import com.bridelin.zenlaro.client.edi.DeliveryMessage;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.LineItem;
import com.zenlaro.client.android.dex.task.DexAsyncTask;

import java.util.Hashtable;
import java.util.Set;

abstract class BaseDexTask extends DexAsyncTask {

   /**
    * Private here, so subclasses that need the session keep their own reference.
    */
   private DexSession controller;

   protected final IDEX dexApi;

	@Override
	protected void onPostExecute(Object result) {
		// Unchecked cast: a non-Hashtable result throws ClassCastException.
		Hashtable hResult = (Hashtable) result;
		// Cleared before the cancel check, so the session is released whether or not the event is
		// sent.
		controller.busy=false;

		controller.logInfo(this.getClass().getSimpleName() + "-> onPostExecute canceled=" + isCancelled());
	    if (!isCancelled()) {
            sendEventToZenlaro(eventId, hResult);
        }
	}


	public BaseDexTask(DexSession controller,Context parAndoridContext,long parEventId, IDEX dexApi) {
		super(controller,parAndoridContext, parEventId);
		this.controller=controller;
        this.dexApi = dexApi;
	}

	/**
	 * Reads three optional parts: the DXS header, the transaction-set count from the DXE trailer,
	 * and InvoiceList, whose entries are keyed "0", "1" and so on. Only indexes below the count
	 * are visited and missing ones are skipped, so a count of 3 with keys "0" and "2" yields two
	 * items. Without DXE the count stays 0 and no invoice is read.
	 */
	protected static DeliveryMessage2 buildEnvelope(Hashtable parRes){
		DeliveryMessage2 dam1 = new DeliveryMessage2();
		Hashtable dxs, dxe, invoiceList, dex;
		int invoiceCount = 0;
		if (parRes.containsKey("DXS")) {
            dxs = (Hashtable) parRes.get("DXS");

            dam1.extraText=toText(dxs.get("TestIndicator"));
            dam1.transactionCode=toText(dxs.get("VersionOrReleaseOrIndustryIdentifierCode"));
            dam1.timeCode=toText(dxs.get("SupplierCommunicationID"));
            dam1.senderCode=toText(dxs.get("SupplierCommunicationID"));
            dam1.receiverCode=toText(dxs.get("FunctionalIdentifierCode"));
        }

		if (parRes.containsKey("DXE")) {
            dxe = (Hashtable) parRes.get("DXE");
            dam1.dateCode=toText(dxe.get("TransmissionControlNumber"));
            // A missing count gives null from toText, and that or non-integer text makes parseInt
            // throw NumberFormatException out of this method.
            invoiceCount=Integer.parseInt(toText(dxe.get("NumberOfTransactionSetsIncluded")));
        }

		if (parRes.containsKey("InvoiceList")) {
			invoiceList = (Hashtable) parRes.get("InvoiceList");

			for(int k=0;k<invoiceCount;k++){
			    String kk = String.valueOf(k);
				if(!invoiceList.containsKey(kk)) continue;
				dex = (Hashtable) invoiceList.get(kk);
				DeliveryMessage devmsg = new DeliveryMessage();
				// Added before its segments are read, so an invoice with no ST or G8x entries
				// still yields an empty item.
				dam1.items.add(devmsg);
				if (dex.containsKey("ST")) {
					Hashtable h1 = (Hashtable)dex.get("ST");
					devmsg.setValue(toText(h1.get("TransactionSetControlNumber")));
				}
				if (dex.containsKey("G85")) {
					Hashtable h1 = (Hashtable)dex.get("G85");
					devmsg.code4=toText(h1.get("IntegrityCheckValue"));
				}
				if (dex.containsKey("G84")) {
					Hashtable h1 = (Hashtable)dex.get("G84");
                    devmsg.numberValue=toText(h1.get("TotalDepositDollarAmount"));
                    devmsg.qualifierCode=toText(h1.get("TotalInvoiceAmount"));
                    devmsg.nameCode=toText(h1.get("TotalQuantity"));
				}
				if (dex.containsKey("G86")) {
					Hashtable h1 = (Hashtable)dex.get("G86");
					devmsg.codeSet=toText(h1.get("ElectronicSignature"));
					devmsg.checksum=toText(h1.get("Name"));
				}
				if (dex.containsKey("G87")) {
					Hashtable h1 = (Hashtable)dex.get("G87");
                    devmsg.code5=toText(h1.get("AdjustmentNumber"));
                    devmsg.code2=toText(h1.get("CreditDebitFlag"));
                    devmsg.code1=toText(h1.get("InitiatorCode"));
                    devmsg.code6=toText(h1.get("IntegrityCheckValue"));
                    devmsg.dateCode=toText(h1.get("ReceiverDeliveryReturnNumber"));
                    devmsg.code3=toText(h1.get("SupplierDeliveryReturnNumber"));
				}
				if (dex.containsKey("G89")) {
					Hashtable h1 = (Hashtable)dex.get("G89");

					// One Hashtable per line item; Hashtable key order is unspecified, so lines
					// are added in that order, not by SequenceNumber.
					Set<String> keys = h1.keySet();
					for(String key: keys){
				       LineItem aLine = new LineItem();
					   Hashtable h2 = (Hashtable)h1.get(key);
                       aLine.code13=toText(h2.get("InnerPack"));
                       aLine.code8=toText(h2.get("ItemListCost"));
                       aLine.code9=toText(h2.get("Pack"));
                       aLine.code6=toText(h2.get("ProductOrServiceID"));
                       aLine.code5=toText(h2.get("ProductOrServiceIDQualifier"));
                       aLine.code2=toText(h2.get("Quantity"));
                       aLine.key=toText(h2.get("SequenceNumber"));
                       aLine.code7=toText(h2.get("UPCCaseCode"));
                       aLine.code4=toText(h2.get("UPC_EANConsumerPackageCode"));
                       aLine.code3=toText(h2.get("UnitORBasisForMeasurementCode"));
					   devmsg.addItem(aLine);
					}
				}
			}
		}

		return dam1;
	}

	/**
	 * Integer is returned as is and Double is truncated (3.9 -> 3). Anything else is parsed from
	 * toString, so null or text such as "1.5" gives 0.
	 */
	protected static int toInt(Object o){
		int rValue=0;
		if(o!=null){
			if(o instanceof Integer)
				rValue = ((Integer)o).intValue();
			else if (o instanceof Double)
				rValue = ((Double)o).intValue();
			else
				try{
					rValue = Integer.parseInt(o.toString());
				}catch (NumberFormatException ignore){

				}
		}

		return rValue;
	}

	/**
	 * Same rules as toInt: Long and Integer widen, Double truncates, other values are parsed from
	 * text, and failure gives 0.
	 */
	protected static long toLong(Object o){
		long rValue=0;
		if(o!=null){
			if(o instanceof Long){
				rValue = ((Long)o).longValue();
			}else {
			    if (o instanceof Integer) {
			        rValue = ((Integer) o).longValue();
			    }else if (o instanceof Double)
				    rValue = ((Double)o).longValue();
			    else
				    try{
					    rValue = Long.parseLong(o.toString());
				    }catch (NumberFormatException ignore){

				    }
			}
        }
		return rValue;
	}

	/**
	 * Float, Integer and Double convert directly; other text is parsed, so "2.5" gives 2.5f and
	 * null or "abc" gives 0.
	 */
	protected static float toFloat(Object o) {
	   float rValue = 0;

	   if(o!=null){
           if(o instanceof Float)
               rValue = ((Float)o).floatValue();
           else
           	if(o instanceof Integer)
           		rValue = ((Integer)o).floatValue();
            else
           		if (o instanceof Double)
               		rValue = ((Double) o).floatValue();
           		else
					try{
						rValue = Float.parseFloat(o.toString());
					}catch (NumberFormatException ignore){

					}
       }

	   return rValue;
    }

	protected static double toDouble(Object o) {
		double rValue = 0;
		if(o!=null){
			if(o instanceof Float)
				rValue = ((Float)o).doubleValue();
			else
			if(o instanceof Integer)
				rValue = ((Integer)o).doubleValue();
			else
			if (o instanceof Double)
				rValue = (Double) o;
			else
				try{
					rValue = Double.parseDouble(o.toString());
				}catch (NumberFormatException ignore){

				}
		}

		return rValue;
	}

    /**
     * Null stays null, so missing fields are stored as null rather than the text "null".
     */
    protected static String toText(Object o){
		if (o==null) return null;
        return o instanceof String ? (String) o : o.toString();
    }

	/**
	 * Comma-separates every argument and writes nulls as empty strings: joinValues("a", null, 5)
	 * gives "a,,5".
	 */
	protected static String joinValues(Object... args ){
		String rValue="";
		for(int k=0;k<args.length;k++){
			if(args[k]!=null && (args[k] instanceof  String)){
				rValue=rValue+(k!=0 ? "," : "") + args[k];
			}else{
				rValue=rValue+(k!=0 ? "," : "") + (args[k]!=null ? args[k].toString() : "");
			}
		}

		return rValue;
	}

    /**
     * Never throws: a read failure comes back as text starting "Cannot read audit trail - "
     * followed by the exception message.
     */
    protected final String readAuditTrail() {
	    String rValue = "";
	    try{
	        rValue = controller.readAuditFile();
        }catch(Exception e){
	        rValue="Cannot read audit trail - " + e.getMessage();
        }
	    return rValue;
	}

	@Override
	public final void performWork() {
		controller.busy=false;
		controller.logInfo(this.getClass().getSimpleName() + " -> cancelProcess");

		if (dexApi != null) {
			dexApi.Abort();
		}
	}
}
