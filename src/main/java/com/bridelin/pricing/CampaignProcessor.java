/*
 * Gives each item position that has no campaign id a list of campaign ids, built from the
 * conditions of every pricing step whose access check passes for that item. The list is joined
 * with ";", and a campaign is written as "-id" when the exit handler's filter script turns down
 * its condition. While it runs, it writes the current position and step into the document values
 * mpe_posnr and mpe_stunr before each check, so that scripts can read them. It also keeps one
 * entry for each distinct campaign id, holding its TEXT and CMPGN_EXTID, in a table that is
 * published as mpe_campaigns and at the end stored under CMPGN_ID in the document values.
 * resetState opens a new rule buffer, clears the step flags and sets mpe_error to false.
 */
package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;

import java.util.Enumeration;
import java.util.Hashtable;

public final class CampaignProcessor extends PricingProcedure {

	public CampaignProcessor(MoveletInterpreter env, String procCode, String procVariant, String procText, Hashtable source, Hashtable dest) {
		super(env, procCode, procVariant, procText, source, dest);
	}
	
	@Override
	public final void resetState() {
		this.exitHandler.openBuffer();
		this.stepEnabled = new Hashtable();
		PricingUtils.setDocumentValue(this.dataAccess, "mpe_error", Boolean.FALSE);
	}
	
	@Override
	public final void processItems() throws ProcessException {
		Hashtable cmpgns = new Hashtable();
		// Published before the loop, so scripts see the same table instance as it is filled in
		// place.
		PricingUtils.setDocumentValue(this.dataAccess, "mpe_campaigns", cmpgns);
		for(int i = 0; i < this.document.positions.length; i++) {
			String pos = this.document.positions[i];
			PricingUtils.setDocumentValue(this.dataAccess, "mpe_posnr", pos);
			Hashtable item = this.document.getItem(pos);

			String itemCmpgnId = PricingUtils.getString(item, "CMPGN_ID", (String) null);
			// Items that already carry a non-empty CMPGN_ID are left untouched.
			if(itemCmpgnId == null || itemCmpgnId.length() <= 0) {
				String finalCmpId = null;
				for(int j = 0; j < this.steps.length; j++) {
					String step = this.steps[j];
					PricingUtils.setDocumentValue(this.dataAccess, "mpe_stunr", step);
					
					Hashtable conditionStep = (Hashtable) this.stepDescriptors.get(step);					
					if (this.checkAccess(pos, conditionStep)) {
						Hashtable conditionData = this.getStepConditions(pos, conditionStep, false);
						// A step that yields no conditions adds nothing to this item.
						if(conditionData != null) {
							Enumeration ids = conditionData.keys();
							for(;ids.hasMoreElements();) {
								Object datum = ids.nextElement();
								Hashtable condition = PricingUtils.getTable(conditionData, datum);
							
								// A condition without CMPGN_ID adds an empty entry, i.e. ";" or
								// "-;".
								String cmpId = PricingUtils.getString(condition, "CMPGN_ID", "");
							
								RuleEvaluator eval = exitHandler;
								boolean addToList = true;								
								if(eval.filterScript != null) {
									// The script gets the condition and true. A Boolean result
									// decides; the text "true" or "false", in any case, also
									// decides; any other result keeps the condition.
									Object[] evalParams = new Object[]{condition, true};
									Object evalResult = PricingUtils.invokeScript(eval.engine, eval.filterScript, evalParams);
									if(evalResult instanceof Boolean) {
										addToList = ((Boolean) evalResult).booleanValue();
									} else if (evalResult instanceof String) {
										if("true".equalsIgnoreCase((String) evalResult)) addToList = true;
										if("false".equalsIgnoreCase((String) evalResult)) addToList = false;
									} 
								}
								
								// excluded campaigns are prefixed with "-"
								if(finalCmpId == null) {
									if(addToList) {
										finalCmpId = cmpId + ";";
									} else {
										finalCmpId = "-" + cmpId + ";";
									}
								} else {
									// e.g. A accepted and then B turned down gives "A;-B;".
									if(addToList) {
										finalCmpId += cmpId + ";";
									} else {
										finalCmpId += "-" + cmpId + ";";
									}
								}
								
								// The first condition seen for a campaign id fills its entry, and
								// later ones, across steps and items, don't overwrite it;
								// campaigns that were turned down are recorded too.
								if(!cmpgns.containsKey(cmpId)) {
									Hashtable cmpgn = new Hashtable();
									Object var = condition.get("TEXT");
									if(var != null) {										
										cmpgn.put("TEXT", var);
									}
									var = condition.get("CMPGN_EXTID");
									if(var != null) {										
										cmpgn.put("CMPGN_EXTID", var);
									}	
									cmpgns.put(cmpId, cmpgn);
								}
							}
						}
					}
				}
				// An item with no matching condition gets ";", a non-empty value, so a later run
				// skips it at the check above.
				if (finalCmpId == null || finalCmpId.length() == 0) finalCmpId = ";";
				item.put("CMPGN_ID", finalCmpId);
			}
		}
		// The summary is stored only when the document has a values table.
		if(this.document.values != null) {
			this.document.values.put("CMPGN_ID", cmpgns);
		}
	}
	
	@Override
	public final void postProcess() throws ProcessException {
	}	
}
