/*
 * Collects one run's log lines that reach a level threshold and prints them together when finalize
 * runs. The threshold, the MDS flag, the file flag and the document number come from the source
 * table. When the engine's readCipherName returns "31" or "32", the level drops to 10 and file
 * output is forced on. Entries are keyed by a six-digit zero-padded counter, so their sorted keys
 * give the order in which they were logged. writeDetails adds one entry at level 10 that lists the
 * items: with their condition tables for type 'A', or with their campaign ids for type '3'.
 */
package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;
import com.bridelin.util.DataUtils;

import java.text.DecimalFormat;
import java.util.Hashtable;

public final class RunLogger {
	private final char type;
	private final String module;
	private final String step;
	private final MoveletInterpreter engine;
	
	/**
	 * log keeps entries whose type is at least this level; the default is 30.
	 */
	byte level;
	private final boolean toMds;
	private boolean toFile;
	private final String documentNumber;
	private final Hashtable entries;
	/**
	 * e.g. entry 7 gets the key "000007", so sorting the keys as strings keeps the logging order.
	 */
	private final DecimalFormat idFormat;
	private int entryCount = 0;
	final String variant;
	
	public RunLogger(char type, String module, String step, Hashtable source, MoveletInterpreter env) {
		this.type = type;
		this.module = module;
		this.step = step;
		this.engine = env;
					
		this.level = PricingUtils.getInteger(source, "LOG_LEVEL", Integer.valueOf(30)).byteValue();
		this.toMds = PricingUtils.getBoolean(source, "LOG_TO_MDS", Boolean.FALSE);
		this.toFile = PricingUtils.getBoolean(source, "LOG_TO_FILE", Boolean.FALSE);
		this.documentNumber = PricingUtils.getString(source, "BELNR", "");
		
		this.entries = new Hashtable();
		this.idFormat = new DecimalFormat("000000");
		
		this.variant = this.engine.readCipherName();
		if("31".equals(this.variant) || "32".equals(this.variant)) {			
			this.level = (byte) 10;
			this.toFile = true;
		}
	}
	
	@Override
	public final void finalize() {
		if (this.toFile || this.toMds) {
			if(this.entries.size() != 0) {
				StringBuffer sb = new StringBuffer();
				String[] keys = DataUtils.sortedKeys(this.entries, true, null, null);
				String message = null;
				
				if(keys.length > 0) {
					sb.append("\nMPE RUN LOG // " + PricingProcedure.buildKey("" + this.type, this.module, this.step) + " // Document " + this.documentNumber + " // Version 3 // TimeStamp " + System.currentTimeMillis());
					for(int i = 0; i < keys.length; i++) {
						sb.append("\n" + this.entries.get(keys[i]).toString());
					}
					message = sb.toString();										
					if (this.toFile) System.out.println(message);
				}
				this.entries.clear();
				this.entryCount = 0;
			} 
		} else {
			this.entries.clear();
		}
	}
	
	/**
	 * e.g. at level 30, a type 10 entry is dropped and a type 30 entry is kept; null data, or both
	 * outputs off, also drops it.
	 */
	public final void log(byte type, Object data) {
		if(type >= this.level) {
			if(data != null && (this.toFile || this.toMds)) {
				this.entryCount++;				
				this.entries.put(this.idFormat.format(this.entryCount), data.toString());
			}
		}
	}
	
	/**
	 * Pads with trailing spaces up to length, and leaves longer text as it is, e.g. pad(10,
	 * "KBETR=5") gives "KBETR=5   ".
	 */
	private static String pad(int length, String source) {
		int diff = length - source.length();
		while(diff > 0) {
			source += " ";
			diff--;
		}
		return source;
	}
	
	public final void writeDetails(DocumentData srcDoc) {
		if(this.level > 10) return;

		// File output is switched on here, so the text built below passes log's output check and
		// is printed by finalize.
		this.toFile = true;
		if(this.toFile || this.toMds) {
			if(srcDoc != null) {
				String data = "";
				// Each item gets one line of material, quantity and value fields, followed by its
				// two-level condition table, one row per entry labelled "outerKey/innerKey".
				if(this.type == 'A') {
					if(srcDoc.conditions != null) {
						for(int i = 0; i < srcDoc.positions.length; i++) {
							String key = srcDoc.positions[i];
							Hashtable item = srcDoc.getItem(key);
							if(item != null) {
								data += "\nPOSNR=" + key;
								data += "\tMATNR=" + PricingUtils.getString(item, "MATNR", "");
								data += "\t" + PricingUtils.getString(item, "MGAME", "") + " " + PricingUtils.getString(item, "VRKME", "");
								data += "\t" + pad(12, "NETWR=" + PricingUtils.getString(item, "NETWR", ""));
								data += "\t" + pad(12, "MWSBP=" + PricingUtils.getString(item, "MWSBP", ""));
								data += "\t{";
								Object cnd = srcDoc.conditions.get(key);
								if(cnd instanceof Hashtable) {
									String[] keysl0 = DataUtils.sortedKeys((Hashtable) cnd, true, null, null);
									for(int j = 0; j < keysl0.length; j++) {
									    String keyl0 = keysl0[j];
									    Object cndl1 = ((Hashtable) cnd).get(keyl0);
									    if(cndl1 instanceof Hashtable) {
									    	String[] keysl1 = DataUtils.sortedKeys((Hashtable) cndl1, true, null, null);
									    	for(int k = 0; k < keysl1.length; k++) {
									    		String keyl1 = keysl1[k];
									    		Hashtable cndl2 = PricingUtils.getTable((Hashtable) cndl1, (Object) keyl1); 
									    		if(cndl2 != null) {
									    			data += "\n\t" + pad(5, keyl0 + "/" + keyl1);
									    			data += "\t" + PricingUtils.getString(cndl2, "KSCHL", "");
									    			data += "\t" + pad(10, "KBETR=" + PricingUtils.getString(cndl2, "KBETR", ""));
									    			data += "\t" + pad(10, "KAWRT=" + PricingUtils.getString(cndl2, "KAWRT", ""));
									    			data += "\t" + pad(10, "KWERT=" + PricingUtils.getString(cndl2, "KWERT", ""));
									    			data += "\t" + pad(10, "KNUMH=" + PricingUtils.getString(cndl2, "KNUMH", ""));
									    			data += "\t" + pad(10, "KINAK=" + PricingUtils.getString(cndl2, "KINAK", ""));
									    		}
									    	}
									    }	
									}
									data += "\n}";
								}
							}
						}
					}
				}
				// Each item gets one line with its campaign id.
				if(this.type == '3') {
					for(int i = 0; i < srcDoc.positions.length; i++) {
						String key = srcDoc.positions[i];
						Hashtable item = srcDoc.getItem(key);
						if(item != null) {
							data += "\nPOSNR=" + key;
							data += "\t" + pad(10, "CMPGN_ID=" + PricingUtils.getString(item, "CMPGN_ID", ""));
						}
					}
				}
				// The whole listing becomes a single level-10 entry, which always passes log's
				// level check, since level is at most 10 here.
				log((byte) 10, data);
			}
		}
	}
}
