package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;
import com.bridelin.movelet.ValueNode;
import com.bridelin.util.DataUtils;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class holds static methods used by the pricing engine.
 */
public final class PricingUtils {
	
	/**
	 * The scope of the variables accessed by the pricing engine (e.g. mpe_...).
	 */
	public static String scope = null;
	
	/**
	 * Retrieves a document value from the document data accessor.
	 * The value is unwrapped before it is returned.
	 * 
	 * @param dataAccess The interpreter used for referencing document data
	 * @param key The path to the desired document value
	 * @return The document value
	 */
	public static Object getDocumentValue(MoveletInterpreter dataAccess, String key) {
		
		// A null interpreter yields null; when scope is set, every read goes through that scope.
		return dataAccess == null ? null : scope == null ? ValueNode.unwrap(dataAccess.getNamedNode(key)) : ValueNode.unwrap(dataAccess.lookupNode(key, scope));
	}


	/**
	 * Sets a document value.
	 * 
	 * @param dataAccess The interpreter used for referencing document data
	 * @param key The path to the desired document value
	 * @param value The new document value
	 */
	public static void setDocumentValue(MoveletInterpreter dataAccess, String key, Object value) {
		
		// Writes are dropped without notice when there is no interpreter.
		if (dataAccess != null) {
			
			// scope is static, so one setting applies to every pricing procedure in the process;
			// null means unscoped access.
			if (scope == null) {
				dataAccess.putValue(key, value);	
			} else {
				dataAccess.setPathValue(key, value, scope);
			}
		}
	}


	/**
	 * Executes compiled code and returns the result.
	 * 
	 * @param dataAccess The interpreter used for referencing document data
	 * @param code The compiled code to execute
	 * @param args The arguments passed to the function
	 * @return The return value of the function
	 * @throws IllegalStateException On compiled code execution failure
	 */
	public static Object invokeScript(MoveletInterpreter dataAccess, Object code, Object[] args) throws IllegalStateException {
		
		try {
			// The code must be a byte[]; a wrong type and any failure of the call both surface as
			// IllegalStateException with the cause attached.
			return dataAccess.callFunction((byte[])code, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}		
	}	


	/**
	 * Retrieves a nested table element via a keys array from the table.
	 * 
	 * @param table The table to access
	 * @param keys The array of keys to fetch values (either String or other objects)
	 * @param index The start index within the key array
	 * @return The object stored at the given keys else null
	 */
	public static Object getNested(Hashtable table, Object[] keys, int index) {
		
		for (; table != null; ) {
			
			// handle final key in the array
			if (keys.length == index+1) {
				// Example: keys {"A","B"} return table["A"]["B"]; a missing or non-table value on
				// the way gives null.
				return table.get(keys[index]);
			}

			// handle invalid indices
			if (keys.length < index) {
				break;
			}
			
			// descend into the nested table
			Object value = table.get(keys[index]);
			if (value == null || !(value instanceof Hashtable)) {
				return null;
			}
			index++;
			
			table = (Hashtable)value;
		}
		
		return null;   
	}

	
	/**
	 * Stores a nested table element via a keys array within the table.
	 * 
	 * @param table The table to access
	 * @param keys The array of keys to fetch values (either String or other objects)
	 * @param value The element to be stored within the keys array
	 * @param index The start index within the key array
	 */
	public static void putNested(Hashtable table, Object[] keys, Object value, int index) {
		
		for (; table != null; ) {
			
			// handle final key in the array
			if (keys.length == index+1) {
				// A null value removes the final key instead of storing it.
				if (value != null) {
					table.put(keys[index], value);
				} else {
					table.remove(keys[index]);
				}
				break;
			}

			// handle invalid indices
			if (keys.length < index) {
				break;
			}
			
			// descend into the nested table, creating it if missing
			Hashtable nestedTable = PricingUtils.getTable(table, keys[index]);
			// Intermediate values that are missing or not Hashtables are replaced by a new table,
			// so non-table data at that key is lost.
			if (nestedTable == null) {
				nestedTable = new Hashtable();
				table.put(keys[index], nestedTable);
			}

			table = nestedTable;
			index++;
		}
	}

	
	/**
	 * Removes empty values from all entries of a provided table.
	 * 
	 * @param table The table to clear
	 */
	public static void removeEmptyValues(Hashtable table) {
		
		if (table != null) {
			
			for (Enumeration e = DataUtils.snapshot(table.keys()); e.hasMoreElements(); ) {
				
				// The three mode keys are kept even when empty.
				Object key = e.nextElement();

				// ignore special entries
				if (!"ACCESS_MODE".equals(key) && !"EVAL_MODE".equals(key) && !"VALID_MODE".equals(key)) {
					
					Object value = table.get(key);
					
					// Blank strings, zero Longs and zero Doubles are removed; other types such as
					// Integer and Boolean stay. Nested tables are cleaned recursively but are kept
					// even when they end up empty.
					if (value instanceof String) {
						if (((String)value).trim().length() == 0) {
							table.remove(key);
						}
					} else if (value instanceof Long) {
						if (((Long)value).longValue() == 0) {
							table.remove(key);
						}
					} else if (value instanceof Double) {
						if (((Double)value).doubleValue() == 0) {
							table.remove(key);
						}
					} else if (value instanceof Hashtable) {
						removeEmptyValues((Hashtable)value);
					}
				}
			}
		}
	}

	
	/**
	 * Retrieves a String element with a default value if not found.
	 * 
	 * @param table The table to access
	 * @param key The key of the value to fetch
	 * @param defaultValue The default value to return if no value is set
	 * @return The String value if found else the default value, null if the table is null
	 */
	public static String getString(Hashtable table, String key, String defaultValue) {
		
		// A null table gives null, not the default: getString(null, k, "x") is null.
		if (table == null) {
			return null;
		}
		
		String value = defaultValue;
		Object tmp = table.get(key);
		if (tmp != null) {
			value = tmp.toString();
		}
		
		return value;
	}

	
	/**
	 * Retrieves a null-able Long element.
	 * 
	 * @param table The table to access
	 * @param key The key of the value to fetch
	 * @return The Long value if found else null
	 */
	public static Long getLong(Hashtable table, String key) {

		if (table == null) {
			return null;
		}
		
		// Strings are parsed; unparseable text and other types such as Integer or Double give
		// null.
		Object value = table.get(key);
		if (value instanceof Long) {
			return (Long)value;
		} else if (value instanceof String) {
			try {
				return Long.valueOf((String)value); 
			} catch(NumberFormatException nfe) {
				return null;
			}
		} else {
			return null;
		}
	}

	
	/**
	 * Retrieves a Double value. Creates a Double object from another number if required.
	 * 
	 * @param table The table to access
	 * @param key The key of the value to fetch
	 * @param defaultValue The default value to return if no value is set
	 * @return The Double value if found else the default value
	 */
	public static Double getDouble(Hashtable table, Object key, Double defaultValue) {
		
		if (table == null) {
			return null;
		}

		Object value = table.get(key);
		// Integer values are not recognized and give the default; a null table gives null rather
		// than the default.
		if (value instanceof Double) {
			return (Double)value;
		} else if (value instanceof Long) {
			return ((Long)value).doubleValue();
		} else if (value instanceof String) {
			try {
				return Double.valueOf((String)value); 
			} catch(NumberFormatException nfe) {
				return defaultValue;
			}
		}
		
		return defaultValue;
	}

	
	/**
	 * Retrieves an Integer value. Creates an Integer object from another number if required.
	 * 
	 * @param table The table to access
	 * @param key The key of the value to fetch
	 * @param defaultValue The default value to return if no value is set
	 * @return The Integer value if found else the default value
	 */
	public static Integer getInteger(Hashtable table, Object key, Integer defaultValue) {
		
		if (table == null) {
			return null;
		}

		Object value = table.get(key);
		if (value instanceof Integer) {
			return (Integer)value;
		} else if (value instanceof Long) {
			// Long values outside the int range wrap when narrowed; Double values give the
			// default.
			return ((Long)value).intValue();
		} else if (value instanceof String) {
			try {
				return Integer.valueOf((String)value); 
			} catch(NumberFormatException nfe) {
				return defaultValue;
			}
		}
		
		return defaultValue;
	}

	
	/**
	 * Retrieves a Boolean element with a default value if not found.
	 * 
	 * @param table The table to access
	 * @param key The key of the value to fetch
	 * @param defaultValue The default value to return if no value is set
	 * @return The Boolean value if found else the default value
	 */
	public static Boolean getBoolean(Hashtable table, Object key, Boolean defaultValue) {

		if (table == null) {
			return null;
		}
		
		Object value = table.get(key);
		// Only Boolean objects count; a string such as "true" gives the default.
		return value instanceof Boolean ? (Boolean)value : defaultValue;
	}

	
	/**
	 * Retrieves a table element from another table.
	 * 
	 * @param table The table to access
	 * @param key The key of the table to fetch
	 * @return The Hashtable instance if found else null
	 */
	public static Hashtable getTable(Hashtable table, Object key) {
		
		if (table == null) {
			return null;
		}
		
		Object value = table.get(key);
		return value instanceof Hashtable ? (Hashtable)value : null;
	}

	
	/**
	 * Appends a String with a custom character to a given length.
	 * 
	 * @param str The input string
	 * @param chr The character used for padding (e.g. space " ")
	 * @param len The final length of the String
	 * @return The String padded to the given length 
	 */
	public static String padRight(String str, String chr, double len) {

		if (chr.length() == 0) {
			return str;
		}
		
		// compare the length to guarantee a positive number
		int lengthToReserve = (int)(len-str.length()); 
		// Example: padRight("ab", " ", 5) gives "ab   "; a fractional len is truncated.
		if (lengthToReserve <= 0) {
			return str;
		}

		StringBuffer buffer = new StringBuffer();
		for (int i=0; i<lengthToReserve/chr.length(); i++) {
			buffer.append(chr);
		}
		return str+buffer.toString();
	}


	/**
	 * Rounds a double value to a given number of digits and returns
	 * the rounded value and cuts off extraneous digits.
	 * 
	 * @param precision The precision required from the calculation
	 * @param x The number to be rounded
	 * @return The rounded number
	 */
	public final static double roundTo(int precision, double x) {
		
		// BigDecimal.valueOf uses the double's shortest decimal form, so 2.675 rounds to 2.68 at
		// precision 2; halves round away from zero.
		return BigDecimal.valueOf(x).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}


	/**
	 * Converts retrieved field values holding number into Double objects.
	 *
	 * @param obj The Double, Long or String number
	 * @return The corresponding Double value
	 */
	public static Double toDouble(Object obj) {
		
		// Never returns null: null, unparseable strings and other types such as Integer become 0.
		if (obj instanceof Double) {
			return (Double)obj;
		} else if (obj instanceof String) {
			try {
				return Double.valueOf((String)obj);
			} catch(NumberFormatException nfe) {
				return new Double(0);
			}
		} else if (obj instanceof Long) {
			return new Double(((Long)obj).doubleValue());
		} else {
			return new Double(0);
		}
	}

	
	/**
	 * Performs a safe String comparison of a variable and a constant compare String.
	 * 
	 * @param varStr The variable string
	 * @param conStr The constant string
	 * @return True if the two strings are equal, false otherwise
	 */
	public static boolean equalsSafe(String varStr, String conStr) {
		
		// A null varStr is never equal, even to a null conStr.
		return varStr != null && varStr.equals(conStr);
	}
	
	
	/**
	 * Converts a quantity into a different unit of measure.
	 * 
	 * @param prcqty The quantity in the source unit of measure
	 * @param erzqty The source unit of measure
	 * @param uomerz The target unit of measure
	 * @param matnr The document item material number
	 * @param marm A table of the units of measure of the material holding UMREZ and UMREN for each unit
	 * @return The unit of measure converted amount
	 * @throws ProcessException On incomplete input data for the operation
	 */
	public static Double convertUnitOfMeasure(Double prcqty, String erzqty, String uomerz, String matnr, Hashtable marm) throws ProcessException {
		
		// Every failure raises ProcessException instead of returning a default, so callers stop on
		// missing unit data.
		if (matnr == null || prcqty == null || erzqty == null || uomerz == null) {
		
			throw new ProcessException("Unit of measure conversion failed due to missing parameters.");		
		}
		
		// ensure MARM is available
		if (marm == null) {
		
			throw new ProcessException("No unit of measured available for material "+matnr);
		}

		// ensure the source and the target unit of measure are specified in MARM
		Hashtable marme = PricingUtils.getTable(marm, erzqty);
		
		if (marme == null) {
		
			throw new ProcessException("Source UoM "+erzqty+" not maintained for material "+matnr);
		}

		Hashtable umerze = PricingUtils.getTable(marm, uomerz);

		if (umerze == null) {
			
			throw new ProcessException("Target UoM "+uomerz+" not maintained for material "+matnr);
		}

		
		// ensure that uom conversion factors of erzqty are set correctly
		double nqty = prcqty.doubleValue();		

		// The conversion goes through the base unit: quantity * UMREZ / UMREN of the source, then
		// * UMREN / UMREZ of the target. Example: 2 units of a source with UMREZ 12 and UMREN 1
		// are 24 base units, and a target with UMREZ 6 and UMREN 1 gives 4.
		Double umrez = PricingUtils.getDouble(marme, (Object)"UMREZ", (Double)null);
		Double umren = PricingUtils.getDouble(marme, (Object)"UMREN", (Double)null);

		// Only the divisor of each step must be non-zero: UMREN here, UMREZ for the target.
		if (umrez == null || umren == null || umren.doubleValue() == 0) {
			
			throw new ProcessException("Unit of measure "+erzqty+" maintained incorrectly for material "+matnr);
		}
		
		// convert quantity to base units
		nqty = (nqty * umrez.doubleValue()) / umren.doubleValue();
		
		// ensure that uom conversion factors of uomerz are set correctly
		umrez = PricingUtils.getDouble(umerze, (Object)"UMREZ", (Double)null);
		umren = PricingUtils.getDouble(umerze, (Object)"UMREN", (Double)null);

		// The result is rounded to 3 decimals, so 1 converted to a unit three times larger gives
		// 0.333.
		if (umrez == null || umrez.doubleValue() == 0 || umren == null) {
			
			throw new ProcessException("Unit of measure "+uomerz+" maintained incorrectly for material "+matnr);
		}

		// convert base units to the target unit of measure
		nqty = (nqty * umren.doubleValue()) / umrez.doubleValue();
		
		// round to 3 decimal places
		return PricingUtils.roundTo(3, nqty);
	}

	
	/**
	 * Sorts the keys of a table (insertion sort).
	 * 
	 * @param table The table of which the keys have to be sorted
	 * @return The sorted keys in an array
	 */
	public final static Double[] sortedKeys(Hashtable table) {
		
		// initialize the sorted positions array
		int posnrs = table.size();
		// All keys must be Double, or the cast below throws ClassCastException; the result is in
		// ascending order.
		Double[] posnrsSorted = new Double[posnrs];
		
		for (Enumeration enume=table.keys(); enume.hasMoreElements(); ) {
			
			Double posnr = (Double)enume.nextElement();
			for (int i=0; i<posnrs; i++) {
				if (posnrsSorted[i] == null) {
					posnrsSorted[i] = posnr;
					break;
				} else {
					// Example: inserting 20 into [10, 30, null] shifts 30 right to give [10, 20,
					// 30]; the last slot is only overwritten while it is still empty.
					if (posnrsSorted[i].compareTo(posnr) > 0) {
						for (int x=posnrs-2; x>=i; x--) {
							posnrsSorted[x+1] = posnrsSorted[x];
						}
						posnrsSorted[i] = posnr;
						break;
					}
				}
			}
		}
		
		return posnrsSorted;
	}
	
	
	/**
	 * Returns a String value from an object even if it is a non-String value such as String, Long or Double.
	 * 
	 * @param object The object of which the String value is to be retrieved
	 * @return The String value or null
	 */
	public final static String toStringSafe(Object object) {
		
		if (object == null) {
			return null;
		} else if (object instanceof String) {
			return (String)object;
		} else if (object instanceof Long) {
			return String.valueOf(object);
		} else if (object instanceof Double) {
			return String.valueOf(object);
		} else {
			return object.toString(); 
		}
	}
}
