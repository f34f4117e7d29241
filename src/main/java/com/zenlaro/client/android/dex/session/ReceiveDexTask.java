/*
 * Performs a single DEX receive in the background. It sets the transmission control number and
 * test indicator, then sets retailer and supplier only while the controller is not yet connected.
 * It then reads the transfer as JSON and converts it into a result Hashtable through
 * buildEnvelope. The first nonzero IDEX return code ends the run with a return-code error, and an
 * exception ends it with a close error.
 */
package com.zenlaro.client.android.dex.session;

import android.content.Context;

import com.honeywell.dexjar.IDEX;
import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.util.ObjectCodec;

import java.util.Hashtable;

final class ReceiveDexTask extends BaseDexTask {

	private DexSession controller;

	@Override
	protected final Object doInBackground(Object[] params) {
		return receiveDexData((Hashtable[]) params);
	}

	public ReceiveDexTask(DexSession controller, Context parAndoridContext, long parEventId, IDEX dexApi) {
		super(controller, parAndoridContext, parEventId, dexApi);
		this.controller = controller;
	}

	private Hashtable receiveDexData(Hashtable... params) {
		Hashtable retValues;

		controller.logInfo(this.getClass().getSimpleName() + "-> doInBackground");
		try {
			// Only the first Hashtable passed in is read.
			Hashtable hDexParams = params[0];
			retValues = new Hashtable<>();

			StringBuilder sbDxe=new StringBuilder();
			long lBEUBridgeRC;
			String stepName;

			String supplierCode=toText(hDexParams.get("DXS01"));
			String supplierId=toText(hDexParams.get("DXS03"));
			// DXS04 must be a String of digits; otherwise the cast or parseLong throws and the
			// outer catch turns that into a close error.
			long lUCC=Long.parseLong((String)hDexParams.get("DXS04"));
			String prgName=toText(hDexParams.get("DXS05"));
			String prgVersion=toText(hDexParams.get("G8202"));
			String supplierId1=toText(hDexParams.get("G8203"));
			String prgCompile=toText(hDexParams.get("G8204"));
			String supplierId2=toText(hDexParams.get("G8206"));
			long lSignature=toLong(hDexParams.get("signature"));

			stepName="SetConfigTransmissionControlNumber(" + lUCC + ")";
			lBEUBridgeRC = dexApi.SetConfigTransmissionControlNumber(lUCC);
			if(lBEUBridgeRC!=0){
				retValues=controller.buildReturnCodeError("SetConfigTransmissionControlNumber", lBEUBridgeRC, null);
			}else {

				stepName="SetConfigTestIndicator(" +controller.testIndicator + ")";
				lBEUBridgeRC = dexApi.SetConfigTestIndicator(controller.testIndicator);
				if (lBEUBridgeRC != 0) {
					retValues = controller.buildReturnCodeError("SetConfigTestIndicator", lBEUBridgeRC, null);
				}else{
					// Setup runs once per connection; connected becomes true only after both calls
					// succeed, so a failure repeats the setup on the next receive.
					if(!controller.connected){
						stepName="SetRetailer(" +joinValues(supplierId, prgName, supplierId1, prgCompile) + ")";
						lBEUBridgeRC= dexApi.SetRetailer(supplierId, prgName, supplierId1, prgCompile);
						if(lBEUBridgeRC!=0){
							return controller.buildReturnCodeError("SetRetailer", lBEUBridgeRC, null);
						}
						stepName="SetSupplier(" +joinValues(supplierCode, prgVersion, supplierId2, lSignature) + ")";
						lBEUBridgeRC=dexApi.SetSupplier(supplierCode, prgVersion, supplierId2, lSignature);
						if(lBEUBridgeRC!=0){
							return controller.buildReturnCodeError("SetSupplier", lBEUBridgeRC, null);
						}

						controller.connected=true;
					}

					// The library fills sbDxe with its response JSON.
					lBEUBridgeRC = dexApi.ReceiveDexData(sbDxe);
					if (lBEUBridgeRC != 0) {
						retValues=controller.buildReturnCodeError("ReceiveDexData", lBEUBridgeRC, null);
					} else {
						String respJson = sbDxe.toString();
						try{
							Object o = ObjectCodec.deserialize(respJson);
							// Without a ReceiveDexData entry, retValues remains the empty
							// Hashtable created above yet is still marked successful.
							if (o != null && (o instanceof Hashtable) && ((Hashtable)o).containsKey("ReceiveDexData") ) {
								Hashtable dex  = (Hashtable) ((Hashtable) o).get("ReceiveDexData");

								DeliveryMessage2 dam2rec = buildEnvelope(dex);

								retValues=dam2rec.toHashtable(null);

								retValues.put("responseJSON", respJson);
							}
						}catch(Throwable t){
							// A decode or envelope failure returns a step error carrying the raw
							// response text.
							return controller.buildStepError("parseRespponse: " + respJson, t, retValues);
						}
						DexSession.setSuccessResult(retValues);
						retValues.put("audit_trail", readAuditTrail());
					}
				}
			}

		}catch(Throwable t){
			retValues=controller.buildCloseError("receive", t);
		}

		return retValues;
	}

}
