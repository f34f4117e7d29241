package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Pricing procedure that adds or updates the free goods sub positions of each item from the free
 * goods condition records of its steps.
 */
public final class FreeGoodsCalculator extends PricingProcedure {

	/**
	 * Free goods item category table from mpe_t184, read with the keys AUART, MTPOS, "FREE",
	 * PSTYV, "PSTYV"; null if the document holds none.
	 */
	public Hashtable freeGoodsTable;

	public FreeGoodsCalculator(MoveletInterpreter dataAccess, String procedureId, String stepField, String stepTableId, Hashtable srvCfgByPosnr, Hashtable srvCfgByPosnrIndex) {		
		super(dataAccess, procedureId, stepField, stepTableId, srvCfgByPosnr, srvCfgByPosnrIndex);
	}
	
	
	/**
	 * Loads the step descriptors and the free goods item category table.
	 * Removes empty values from the free goods table.
	 */
	@Override
	public final void loadDescriptors() throws IllegalStateException {
		super.loadDescriptors();
		
		// load the free goods descriptor table
		this.freeGoodsTable = (Hashtable)PricingUtils.getDocumentValue(dataAccess, "mpe_t184");

		// ensure that the free goods table does not contain any empty values
		PricingUtils.removeEmptyValues(freeGoodsTable);		
	}

	
	/**
	 * Determines the free goods of all positions of a document and adds or updates
	 * the corresponding free goods positions of the document.
	 * 
	 * @throws ProcessException 
	 */
	@Override
	public final void processItems() throws ProcessException {
		
		// process all positions
		for (int posIndex=0; posIndex<document.positions.length; posIndex++) {

			// initialize commonly required pricing fields
			String posnr = document.positions[posIndex];
			PricingUtils.setDocumentValue(dataAccess, "mpe_posnr", posnr);

			Hashtable item = document.getItem(posnr);
			double mgame = PricingUtils.getDouble(item, "MGAME", new Double(0.0));
			double prcqty = PricingUtils.getDouble(item, "PRCQTY", new Double(0.0)).doubleValue();
			
			String erzqty = PricingUtils.getString(item, "VRKME", "");
			PricingUtils.getString(item, "PRCUOM", (String)null);

			// determine if the item is a condition item
			if (getConditionType(item)) {
				// Items whose category maps to "B" in tableSelections are never used as sources of
				// free goods.
				continue;
			}
			
			// reset the free goods sub positions (if any) and index them by material and unit
			Hashtable fgPositions = new Hashtable();
			
			// Existing free goods sub positions are found through document.groups under the parent
			// POSNR.
			ArrayList subPositions = posnr == null ? null : (ArrayList)document.groups.get(posnr);
			if (subPositions != null) {
			
				for (Iterator it=subPositions.iterator(); it.hasNext(); ) {
					String subPosnr = (String)it.next();
					
					Hashtable subItem = document.getItem(subPosnr);

					// determine if the item is a condition item
					if (getConditionType(subItem)) {

						// The quantity is zeroed on every run so the additions below rebuild it
						// from scratch; without this, repeated runs would add the free goods
						// twice.
						subItem.put("MGAME", new Double(0.0));
						
						String fgMatnr = PricingUtils.getString(subItem, "MATNR", (String)null);
						String fgUom = PricingUtils.getString(subItem, "VRKME", (String)null);
						
						if (fgMatnr != null && fgUom != null) {
							// Indexed as fgPositions[MATNR][VRKME] = sub POSNR, so a record for
							// the same material and unit reuses this position instead of creating
							// another.
							PricingUtils.putNested(fgPositions, new String[] {fgMatnr, fgUom}, subPosnr, 0);
						}
					}
				}
			}
			
			// determine quantity for which free goods are given and skip if there is none
			if (mgame <= 0.0) {
				// This check runs after the reset, so the free goods of an item with no quantity
				// stay at zero.
				continue;
			}
			
			// process free goods condition of each step
			for (int j=0; j<steps.length; j++) {

				// STEP BEGIN
				String step = steps[j];
				PricingUtils.setDocumentValue(dataAccess, "mpe_stunr", step);

				// load condition records for the current step as table
				Hashtable stepDescriptor = (Hashtable)stepDescriptors.get(step);
				Hashtable stepConditions = getStepConditions(posnr, stepDescriptor, false);

				// skip steps without condition records
				if (stepConditions == null) { continue; }

				// iterate through the condition records
				Enumeration conditionEnumeration = stepConditions.keys();
				while (conditionEnumeration.hasMoreElements()) {

					Object stregKey = conditionEnumeration.nextElement();
					Hashtable record = PricingUtils.getTable(stepConditions, stregKey);

					String mkakb = PricingUtils.getString(record, "VAKEY", "");
					// The part of VAKEY before "_" selects the table key info used for the
					// campaign check.
					String kandz = MoveletInterpreter.substringBefore(mkakb, "_", 0L);
					
					Hashtable set = getTableKeyInfo(kandz);
					
					boolean relevant = true;
					// Records whose key has a campaign field count only when one of the item's
					// CMPGN_ID values appears in VAKEY; all other records count without this
					// check.
					if (set != null && (set.containsKey("CMPGN_ID") || set.containsKey("CMPGN_ID_MULTI"))) {
						
						relevant = false;
						
						String cmpgn_id_list = (String)document.getField(posnr, "CMPGN_ID");
						if (cmpgn_id_list != null) {
							
							for (Enumeration e = MoveletInterpreter.splitToTable(cmpgn_id_list, ";").elements(); e.hasMoreElements(); ) {
								
								String cmpgn_id = (String)e.nextElement();
								
								cmpgn_id = "_"+cmpgn_id;
								// Example: CMPGN_ID "A1;-B2" searches VAKEY only for "_A1"; ids
								// starting with "-" and empty ids are ignored.
								if ((cmpgn_id != null) && (cmpgn_id.length() > 1) && (cmpgn_id.charAt(1) != '-')) {
								
									if (mkakb.contains(cmpgn_id)) {
										
										relevant = true;
										break;
									}
								}
							}
						}
					}
					
					// skip condition records that are not for the current campaign
					if (!relevant) continue;
					
					// obtain the unit of measure of the free goods conditions
					String ckunit = PricingUtils.getString(record, "KNRME", erzqty);
	
					// convert quantity if neccessary
					double kbetr = mgame;
					// KNRME defaults to the sales unit, so records without it use the quantity as
					// is; otherwise missing MARM data raises ProcessException and stops the whole
					// run.
					if (!PricingUtils.equalsSafe(erzqty, ckunit)) {
						
						String matnr = PricingUtils.getString(item, "MATNR", (String)null);
						Hashtable marm = PricingUtils.getTable(item, "MARM");
						
						kbetr = PricingUtils.convertUnitOfMeasure(kbetr, erzqty, ckunit, matnr, marm).doubleValue(); // throws ProcessException
					}
					
					// skip condition records whose minimum quantity is not reached
					if (kbetr < PricingUtils.getDouble(record, "KNRMM", new Double(0.0)).doubleValue()) {
						// KNRMM is compared in the condition unit; a missing minimum means 0, so
						// any positive quantity passes.
						continue;
					}
					
					// determine number of free goods given
					Double quotientObj = new Double(0.0);
					Double denominator = PricingUtils.getDouble(record, (Object)"KNRNM", (Double)null); 
					// Records without KNRNM or with KNRNM 0 give no free goods and are not checked
					// for KNRRR or KNRDD.
					if (denominator != null && denominator.doubleValue() != 0.0) {

						// determine quotient from the number of free goods for each denominator of the quantity
						double quotient = 0.0d;
						Double numerator = PricingUtils.getDouble(record, "KNRZM", new Double(0.0));
						
						Double knrrr = PricingUtils.getDouble(record, "KNRRR", new Double(0));

						// Example with quantity 25, KNRNM 10, KNRZM 3: type 1 gives (int)7.5 = 7,
						// type 2 gives 2 * 3 = 6, and type 3 gives 0 because 25 is not a multiple
						// of 10.
						switch (knrrr.intValue()) {
						case 1:
							quotient = (int)(kbetr/denominator.doubleValue() * numerator.doubleValue());
							break;
						case 2:
							quotient = (int)(kbetr/denominator.doubleValue()) * numerator.doubleValue();
							break;
						case 3:
							if ((kbetr % denominator.doubleValue()) == 0) {
								quotient = kbetr/denominator.doubleValue() * numerator.doubleValue();
							}
							break;
						default:
							throw new IllegalStateException("Free Goods calculation type not supported: "+knrrr);
						}
						quotientObj = new Double(quotient);
	
						// look up the position for the free good given
						Double knrdd = PricingUtils.getDouble(record, "KNRDD", new Double(0.0));
	
						String erzet = null;
						String fgMatnr = PricingUtils.getString(record, "KNRMAT", (String)null);
						// An empty or missing KNRMAT means the free good is the item's own
						// material.
						if (fgMatnr == null || fgMatnr.length() == 0) {
							fgMatnr = PricingUtils.getString(item, "MATNR", (String)null);
						}
						String fgUom = PricingUtils.getString(record, "KNREZ", (String)null);
						
						// add new free goods position or increase values for positions that already exist
						if (knrdd.intValue() == 1) {
	
							// decrease quantity of actual item if free goods are substracted from short quantity
							item.put("MGAME", mgame - quotientObj.doubleValue());						
						}
						// KNRDD 1 also reduces the item's MGAME; both 1 and 2 add the quantity to
						// a free goods position; any other value throws.
						if (knrdd.intValue() == 1 || knrdd.intValue() == 2) {
	
							// look up the free goods position or add a new one
							erzet = (String)PricingUtils.getNested(fgPositions, new String[] {fgMatnr, fgUom}, 0);
							if (erzet == null) {
	
								// get the next document position
								erzet = document.nextKey();
	
								// create free goods position
								Hashtable fgPosition = new Hashtable();
								fgPosition.put("UEPOS", posnr);
								fgPosition.put("MATNR", fgMatnr);
								fgPosition.put("PMATN", fgMatnr);
								fgPosition.put("VRKME", fgUom);

								// copy the item category group
								String mtpos = PricingUtils.getString(item, "MTPOS", (String)null);
								if (mtpos != null) { fgPosition.put("MTPOS", mtpos); }
								
								// copy the material type
								String mtart = PricingUtils.getString(item, "MTART", (String)null);
								if (mtart != null) { fgPosition.put("MTART", mtart); }

								// map the item category of the original item to the free goods position
								Object auart = document.getValue("AUART");
								Object pstyv = item.get("PSTYV");
								
								String pstyvMapped = null;
								if (freeGoodsTable != null) {
									// The item category of a new position comes from mpe_t184 by
									// order type, item category group and the source item's
									// category; without a match PSTYV stays unset.
									Object mapped = PricingUtils.getNested(freeGoodsTable, new String[] {(String)auart, mtpos, "FREE", (String)pstyv, "PSTYV"}, 0);
									
									if (mapped != null) {
										pstyvMapped = mapped.toString();
									}
								}							
								if (pstyvMapped != null) { fgPosition.put("PSTYV", pstyvMapped); }
								
								// add free goods indicator
								fgPosition.put("PRSFD", "B");
								
								document.items.put(erzet, fgPosition);
								// New positions are registered in document.items and become the
								// document's last position.
								document.lastPosition = erzet;
							}
						} else {
							throw new IllegalStateException("Free Goods category not supported: "+knrdd);
						}
	
						// update the quantity of the free goods position (whether newly created or already existent)
						// ACCESS BEGIN
						if (erzet != null) {

							Hashtable fgPosition = document.getItem(erzet);
							Double fgMgame = PricingUtils.getDouble(fgPosition, "MGAME", new Double(0.0));
							// The quantity is added, so several records pointing to the same
							// position sum up.
							fgMgame = new Double(fgMgame.doubleValue()+quotientObj.doubleValue());
							fgPosition.put("MGAME", fgMgame);
						}
						// ACCESS END
					}
	
					// STEP END
				}
			}
		}
	}

	
	/**
	 * Performs no work in this procedure.
	 * 
	 * @throws ProcessException
	 */
	@Override
	public final void clearStepResults() throws ProcessException { }
	
	
	/**
	 * Overrides the framework specific internal method and resets the dynamic pricing data.
	 */
	@Override
	public final void resetState() {
		
		exitHandler.openBuffer();
		
		// The error flag is cleared before each run; this procedure never sets it to true.
		PricingUtils.setDocumentValue(dataAccess, "mpe_error", Boolean.FALSE);
	}
	
	
	/**
	 * Determines whether an item is a condition item due to the item category of the item.
	 * 
	 * @param item The document item
	 * @return True for condition items, false for other items
	 */
	private boolean getConditionType(Hashtable item) {

		String pstyv = PricingUtils.getString(item, "PSTYV", (String)null);
		
		// True only when tableSelections is a Hashtable mapping the item's PSTYV to "B"; items
		// without PSTYV are never condition items.
		if (tableSelections instanceof Hashtable && pstyv != null && "B".equals(PricingUtils.getString(tableSelections, pstyv, (String)null))) {
			
			return true;
		}
		
		return false;
	}
}
