/*
 * Runs pricing scripts through PricingUtils.invokeScript on the engine, chosen by check id from
 * the rule, amount, surcharge and discount tables. isApplicable caches each Boolean rule result by
 * category and id in buffer; openBuffer makes a new buffer and publishes it as mpe_kobedBuffer, so
 * it must run before isApplicable. The three amount getters turn script results into Double.
 * evaluateBool lets the optional moveletFilter script override a default.
 */
package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;

import java.util.Hashtable;

public final class RuleEvaluator {
	
	public MoveletInterpreter engine;
	public Object moveletFilter;
	/**
	 * Nested as category, then check id, then the cached Boolean.
	 */
	public Hashtable buffer;
	public Hashtable rules;
	public Hashtable filters;
	public Hashtable amounts;
	public Hashtable surcharges;
	public Hashtable discounts;
	public Hashtable limits;
	public Object label;
	public Object generator;
	public Object filterScript;
	

	public String tag;
	public String type;
	public String title;
	
	public RuleEvaluator(MoveletInterpreter interpreter) {
		this.engine = interpreter;
	}
	
	public final void openBuffer() {
		this.buffer = new Hashtable();
		PricingUtils.setDocumentValue(this.engine, "mpe_kobedBuffer", this.buffer);		
	}
	
	/**
	 * The filter gets exp, key and def; a Boolean result or the text "true"/"false", in any case,
	 * replaces def. Without a filter, or with any other result, def is returned.
	 */
	public final boolean evaluateBool(Object exp, Object key, boolean def) {
		if(this.moveletFilter != null) {
			Object[] args = new Object[]{exp, key, def};
			Object filtered = PricingUtils.invokeScript(this.engine, this.moveletFilter, args);
			if(filtered instanceof Boolean) {
				def = ((Boolean) filtered).booleanValue();
			} else if(filtered instanceof String) {
				if("true".equalsIgnoreCase((String) filtered)) def = true;
				if("false".equalsIgnoreCase((String) filtered)) def = false;
			}
		}
		return def;
	}
	
	public final boolean isApplicable(Object chkId, String cat, Hashtable pos) {
		// null, "000" and "0" mean there is no check, so the position counts as applicable; a Long
		// id is looked up as text, e.g. 5L as "5".
		if(chkId == null) {
			return true;
		} else if(chkId instanceof Long) {
			chkId = chkId.toString();
		}
		if(chkId == null || "000".equals(chkId) || "0".equals(chkId)) return true;
		
		// Ids with no rule count as applicable.
		if (this.rules.containsKey(chkId)) {
			String[] bufferId = {cat, chkId.toString()};
			Object val = PricingUtils.getNested(this.buffer, bufferId, 0);
			if(val instanceof Boolean) return ((Boolean) val).booleanValue();
			
			// Set before each run so the script can clear it; the result is cached only if the
			// flag is still true afterward.
			PricingUtils.setDocumentValue(this.engine, "mpe_kobedBufferActive", Boolean.TRUE);
				
			Object rule = this.rules.get(chkId);
			Object result = PricingUtils.invokeScript(this.engine, rule, new Object[]{cat, pos});
			// A non-Boolean result is neither cached nor used, and the method falls through to
			// true.
			if(result instanceof Boolean) {
				// the script may switch buffering off for its result
				val = PricingUtils.getDocumentValue(this.engine, "mpe_kobedBufferActive");				
				if(val instanceof Boolean && ((Boolean) val).booleanValue()) {
					PricingUtils.putNested(this.buffer, bufferId, result, 0);
				}
				return ((Boolean) result).booleanValue();
			}
		}				
		return true;
	}

	/**
	 * Ids are handled as in isApplicable, but here skipped or unknown ids give null. A Double is
	 * returned as is, a Long is widened, and anything else is parsed from its text, e.g. "12.5"
	 * gives 12.5. Unparsable text gives null.
	 */
	public final Double getAmount(Object chkId, Hashtable item, Hashtable document) {

		if(chkId == null) {
			return null;
		} else if(chkId instanceof Long) {
			chkId = chkId.toString();
		}
		if(chkId == null || "000".equals(chkId) || "0".equals(chkId)) return null;
		
		if(this.amounts.containsKey(chkId)) {
		
			Object rule = this.amounts.get(chkId);
			// The script gets the item and the document tables.
			Object result = PricingUtils.invokeScript(this.engine, rule, new Object[]{item, document});
			if(result instanceof Double) {
				return (Double) result;
			} else if(result instanceof Long) {
				return ((Long) result).doubleValue();
			} else if(result instanceof Object) {
				try {
					return Double.valueOf(result.toString());
				} catch(NumberFormatException e) {
				}
			} else {
				return null;	
			}						
		}
		return null;
	}
	
	/**
	 * Works the same way as getAmount, but uses the surcharges table, e.g. a Long result of 3
	 * gives 3.0.
	 */
	public final Double getSurcharge(Object chkId, Hashtable item, Hashtable document) {

		if(chkId == null) {
			return null;
		} else if(chkId instanceof Long) {
			chkId = chkId.toString();
		}
		if(chkId == null || "000".equals(chkId) || "0".equals(chkId)) return null;

		if(this.surcharges.containsKey(chkId)) {
		
			Object rule = this.surcharges.get(chkId);
			Object result = PricingUtils.invokeScript(this.engine, rule, new Object[]{item, document});
			if(result instanceof Double) {
				return (Double) result;
			} else if(result instanceof Long) {
				return ((Long) result).doubleValue();
			} else if(result instanceof Object) {
				try {
					return Double.valueOf(result.toString());
				} catch(NumberFormatException e) {
				}
			} else {
				return null;	
			}						
		}
		return null;
	}

	/**
	 * Works the same way as getAmount, but uses the discounts table.
	 */
	public final Double getDiscount(Object chkId, Hashtable item, Hashtable document) {

		if(chkId == null) {
			return null;
		} else if(chkId instanceof Long) {
			chkId = chkId.toString();
		}
		if(chkId == null || "000".equals(chkId) || "0".equals(chkId)) return null;

		if(this.discounts.containsKey(chkId)) {
		
			Object rule = this.discounts.get(chkId);
			Object result = PricingUtils.invokeScript(this.engine, rule, new Object[]{item, document});
			if(result instanceof Double) {
				return (Double) result;
			} else if(result instanceof Long) {
				return ((Long) result).doubleValue();
			} else if(result instanceof Object) {
				try {
					return Double.valueOf(result.toString());
				} catch(NumberFormatException e) {
				}
			} else {
				return null;
			}				
		}
		return null;
	}
}
