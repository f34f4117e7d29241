/*
 * Checks an item's answer text, answer value and item values against a byte constraint code, and
 * returns the first problem found as a message or null when the input passes. validateConstraint
 * chooses the checks first by item type and then by constraint. Most checks go to the static
 * methods of AnswerTextValidator; item-value colours and the trigger and replacement pair of item
 * type 35 are checked inline. Each message ends with a bracketed suffix that shows the offending
 * values, and combinations not listed produce no message, except under item type 35.
 */
package com.bridelin.util.validation;

import com.bridelin.util.ColorUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.validation.rules.AnswerTextValidator;

public class ConstraintValidator {

    /**
     * Builds the bracketed suffix appended to messages; a null argument shows as the text "null"
     * through string concatenation.
     */
    public static String describeConstraint(byte constraint, String answerText, String answerValue) {
    	return " [constraint=" + constraint + ", answerText=" + answerText + ", answerValue=" + answerValue + "]";
    }
    
    public static String describeItemValue(byte constraint, String answerItemValue) {
    	return " [constraint=" + constraint + ", answerItemValue=" + answerItemValue + "]";
    }
    
    /**
     * An item is enabled unless its fourth ¤-separated part is something other than X or Y.
     */
    public static boolean isEnabledItem(String answerItemValue) {
    	String[] info = StringUtils2.split(answerItemValue, "¤");
    	// Example: "Tag¤a¤b¤x" is enabled and "Tag¤a¤b¤Z" is not; a null split result counts as
    	// disabled.
    	return info != null && (info.length < 4 || info[3].equalsIgnoreCase("X") || info[3].equalsIgnoreCase("y"));
    }
    
    /**
     * Within the chosen case only the first failing check is reported; a null return means no
     * check failed.
     */
    public static String validateConstraint(byte itemType, byte constraint, String answerText, String answerValue, String[] answerItemValues) {
    	String result = null;
    	
    	switch (itemType) {
    	case 5:
    		switch (constraint) {
    		case 17:
    			result = AnswerTextValidator.validateChoiceCount(constraint, answerText, answerValue);
    			break;
    		case 18:
    		case 20:
    		case 21:
    			result = AnswerTextValidator.validateStepper(constraint, answerText, answerValue);
    			break;
    		case 19:
    			result = AnswerTextValidator.validateColorValue(constraint, answerText, answerValue);
    			break;
    		case 22:
                // Item values are checked in order, and the loop stops at the first whose second
                // or third ¤-part fails ColorUtils.isValidColor; a null array or blank entries
                // pass.
                if (answerItemValues != null) {
                	for (int i = 0; i < answerItemValues.length; i++) {
                		String answerItemValue = answerItemValues[i];
                		if (!StringUtils2.isBlank(answerItemValue)) {
                			String[] colors = StringUtils2.split(answerItemValue, "¤");
                			if (colors.length > 1 && !ColorUtils.isValidColor(colors[1])) {
                				result = "The value for the answer item value must conform to the following format TagValue[¤#rrggbb[¤#rrggbb]]" + describeItemValue(constraint, answerItemValue);
                				break;
                			} else if (colors.length > 2 && !ColorUtils.isValidColor(colors[2])) {
                				result = "The value for the answer item value must conform to the following format TagValue[¤#rrggbb[¤#rrggbb]]" + describeItemValue(constraint, answerItemValue);
                				break;
                			}
                		}
                	}
                }
                break;
    		case 23:
    		case 24:
    			result = AnswerTextValidator.validateInputBoxes(constraint, answerText, answerValue);
    			break;
    		}
    		break;
    	case 9:
    	case 16:
    	case 36:
    	case 37:
    		switch (constraint) {
    		case 19:
    			result = AnswerTextValidator.validateColorValue(constraint, answerText, answerValue);
    			break;
    		case 20:
    		case 21:
    			result = AnswerTextValidator.validateStepper(constraint, answerText, answerValue);
    			break;
    		}
    		break;
    	case 35:
    		switch (constraint) {
    		case 55:
    		case 56:
    		case 57:
    			// Validate trigger value
    			boolean triggerValid = !StringUtils2.isBlank(answerText);
    			if (triggerValid) {
    				// A non-blank trigger without a colon is accepted as it is; text with a colon
    				// must split into exactly two numbers, so "47.3:8.5" passes while "47.3:abc"
    				// and "1:2:3" fail.
    				if (answerText.contains(":")) {
    					String[] triggerValue = StringUtils2.split(answerText, ":");
    					if (triggerValue != null && triggerValue.length == 2) {
							try {
								Double.parseDouble(triggerValue[0]);
								Double.parseDouble(triggerValue[1]);
		    				} catch (NumberFormatException nfe) {
		    					triggerValid = false;
		    				}
    					} else {
    						triggerValid = false;
    					}
    				}
    			}
    			if (!triggerValid) {
    				result = new String("TriggerValue in the answerText must define an image trigger (valid local file link) or a location trigger value in format [latitude:longitude].");
    				// This leaves the constraint switch at once, so the replacement value is not
    				// checked when the trigger is already invalid.
    				break;
    			}
    			
    			// Validate replacement value
    			boolean replacementValueValid = !StringUtils2.isBlank(answerValue);
    			String[] replacementInstructions = null;
    			if (replacementValueValid) {
    				replacementInstructions = StringUtils2.split(answerValue, "¤");
    				// The answer value needs exactly three ¤-parts: a non-blank first part, a
    				// decimal scale and an integer id, so "img.png¤1.5¤3" passes and
    				// "img.png¤1.5¤x" fails.
    				if (replacementInstructions == null || replacementInstructions.length != 3) {
    					replacementValueValid = false;
    				} else {
						try {
							Double.parseDouble(replacementInstructions[1]); // scale
							Integer.parseInt(replacementInstructions[2]); // id
	    				} catch (NumberFormatException nfe) {
	    					replacementValueValid = false;
	    				}
	    				
	    				replacementValueValid &= !StringUtils2.isBlank(replacementInstructions[0]);
    				}
    			}
    			
    			if (!replacementValueValid) {
    				result = new String("ReplacementValue in the answerValue is invalid. Must be defined in format [local file link||text¤scale¤id].");
    			}
    			break;
        	default:
				result = new String("Invalid constraint: " + constraint);
        	}
    		break;
    	}
    	return result;
    }
    
    
    
}
