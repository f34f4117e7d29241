/*
 * Holds the static checks that ConstraintValidator delegates to. Each takes the constraint code,
 * the answer text and the answer value, and returns null when valid or a message ending in the
 * describeConstraint suffix. The answer text is read as ¤-separated parts whose first part is a
 * label, and the answer value is either ¤-separated entries or a single number. validateInputBoxes
 * and validateStepper first check the structure of the answer text and only then test the answer
 * value against the limits read from it. validateStepper also asks TokenClassifier which extra
 * rules apply to the constraint.
 */
package com.bridelin.util.validation.rules;

import com.bridelin.util.ColorUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.TokenClassifier;
import com.bridelin.util.validation.ConstraintValidator;

/**
 * Extending ConstraintValidator lets describeConstraint be called without a class prefix; every
 * method is static.
 */
public final class AnswerTextValidator
    extends ConstraintValidator {

    public AnswerTextValidator() {
        ;
    }

    public static String validateInputBoxes(byte constraint, String answerText, String answerValue) {
        String result = null;

        // answer text must be Label¤numInputBoxes¤numCharsPerInputBox[¤valueSeparatorCharacter¤strictValueValidation¤maskInput]
        if (StringUtils2.isBlank(answerText) || StringUtils2.countChar(answerText, '¤') < 2) {
            result = "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]" + describeConstraint(constraint, answerText, answerValue);
        } else {
            String[] numCharsValueInputSeparatorVisibleLengthMaskInput = StringUtils2.split(answerText, "¤");
            int numNumCharsValueInputSeparatorVisibleLengthMaskInput = numCharsValueInputSeparatorVisibleLengthMaskInput.length;

            boolean strictValueValidation = true; // strict unless explicitly disabled with N

            // Any NumberFormatException not caught by an inner handler, such as a non-numeric box
            // count, ends in the outer catch with the format message.
            try {
                final int x = Integer.parseInt(numCharsValueInputSeparatorVisibleLengthMaskInput[1]);
                // The box count must be 1 to 10; it also sets the length of the per-box size and
                // value arrays below.
                if (x <= 0 || x > 10) {
                	result = "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]" + describeConstraint(constraint, answerText, answerValue);
                } else {
                	int[] numCharsList = new int[x];
                	String[] numCharsInputBox2String = StringUtils2.split(numCharsValueInputSeparatorVisibleLengthMaskInput[2], ",");
                	int lastNumChars = 1; // boxes without their own size reuse the previous size
                	
                	// Example: "Code¤3¤2,4" gives box sizes [2, 4, 4], because the third box
                	// reuses the size of the second.
                	for (int i = 0; i < x; i++) {
                		if (i >= numCharsInputBox2String.length) {
                			numCharsList[i] = lastNumChars;
                		} else {
                			try {
								int y = Integer.parseInt(numCharsInputBox2String[i]);
								if (y <= 0 || y > 18) { // in case of MultipleInputBoxesDigits a Long value must also fit into the value length
									result = "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]" + describeConstraint(constraint, answerText, answerValue);
									// This break leaves only the size loop; every later check is
									// guarded by result == null, so all of them are skipped after
									// an error here.
									break;
								}
								numCharsList[i] = Integer.parseInt(numCharsInputBox2String[i]);
								lastNumChars = numCharsList[i];
							} catch (NumberFormatException nfe) {
								result = "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]" + describeConstraint(constraint, answerText, answerValue);
								break;
							}
                		}
                	}
                	
                    // An optional fourth part sets the separator, which must be blank or a single
                    // character.
                    if (result == null && numNumCharsValueInputSeparatorVisibleLengthMaskInput > 3) {
                        String valueInputSeparator = numCharsValueInputSeparatorVisibleLengthMaskInput[3];
                        if (!StringUtils2.isBlank(valueInputSeparator) && valueInputSeparator.length() > 1) {
                            result = "The separator char for an input boxes item may only have a length of one character" + describeConstraint(constraint, answerText, answerValue);
                        }
                    }
                    
                    // The fifth part is matched without regard to case; blank keeps strict
                    // validation on, and anything other than Y or N is a format error.
                    if (result == null && numNumCharsValueInputSeparatorVisibleLengthMaskInput > 4) {
                        final String strictValueValidationString = numCharsValueInputSeparatorVisibleLengthMaskInput[4];
                        if (!StringUtils2.isBlank(strictValueValidationString)) {
                            if (strictValueValidationString.toUpperCase().equals("Y")) {
                            	strictValueValidation = true;
                            } else if (strictValueValidationString.toUpperCase().equals("N")) {
                            	strictValueValidation = false;
                            } else {
                            	result = "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]" + describeConstraint(constraint, answerText, answerValue);
                            }
                        }
                    }
                    
                    // The sixth part is only checked for being blank, Y or N; its value is not
                    // used further in this method.
                    if (result == null && numNumCharsValueInputSeparatorVisibleLengthMaskInput > 5) {
                    	String maskInputString = numCharsValueInputSeparatorVisibleLengthMaskInput[5];
                    	if (!StringUtils2.isBlank(maskInputString)
                    			&& !maskInputString.toUpperCase().equals("Y")
                    			&& !maskInputString.toUpperCase().equals("N")) {
                    		result = "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]" + describeConstraint(constraint, answerText, answerValue);
                    	}
                    }
                    
                    // a value made of separators only counts as empty and is not checked
                    if (result == null && !StringUtils2.isBlank(answerValue)
                    		&& !StringUtils2.isBlank(answerValue.replace("¤", ""))) {
                    	// One entry per input box; missing entries stay empty, surplus entries are discarded
                    	String[] valueArray = new String[x];
                    	for (int i = 0; i < valueArray.length; i++) {
                    		valueArray[i] = "";
                    	}
                    	
                    	// Example with three boxes: "12¤abcd" fills the array as ["12", "abcd",
                    	// ""], and under strict validation the empty third entry is then rejected.
                    	String[] boxEntries = StringUtils2.split(answerValue, "¤");
                    	for (int i = 0; i < boxEntries.length; i++) {
                    		if (i + 1 <= valueArray.length) {	// Discard surplus entries
                    			valueArray[i] = boxEntries[i];
                    		}
                    	}
                    	
                    	// Each entry is checked against the size of its own box. Under strict
                    	// validation its length must equal that size and a blank entry is an
                    	// error; otherwise blank entries pass and only entries longer than the box
                    	// fail.
                    	for (int i = 0; i < valueArray.length; i++) {
                            try {
                            	String numberAsText = valueArray[i];
                            	if (!StringUtils2.isBlank(numberAsText)) {
                            		// Length must be set chars
                            		if (strictValueValidation && numberAsText.length() != numCharsList[i]) {
                            			result = "The predefined value for the input boxes item is not valid since it not strictly matches the required number of chars per input box" + describeConstraint(constraint, answerText, answerValue);
                            			break;
                            		}
                            		// Length cannot be more than required number of chars
                            		if (numberAsText.length() > numCharsList[i]) {
                            			result = "The predefined value for the input boxes item is not valid as the number of characters per input box is exceeded" + describeConstraint(constraint, answerText, answerValue);
                            			break;
                            		}
                            		// Constraint 24 also requires each non-blank entry to parse
                            		// with Long.parseLong, and a failure is reported by the catch
                            		// below. With sizes [2, 4, 4], "12¤abcd¤wxyz" passes for
                            		// constraint 23 but fails at "abcd" for 24.
                            		if (constraint == 24) {
                            			Long.parseLong(numberAsText);	// throws NumberFormatException
                            		}
                            	} else if (strictValueValidation) {
               						result = "The predefined value for the input boxes item is not valid since it not strictly matches the required number of chars per input box" + describeConstraint(constraint, answerText, answerValue);
               						break;
               					}
                            } catch (NumberFormatException nfe) {
                            	result = "The predefined value for the input boxes item contains values which are not positive numeric values" + describeConstraint(constraint, answerText, answerValue);
                            	break;
                            }
                    	}
                    }
                }
            } catch (NumberFormatException nfe) {
            	result = "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]" + describeConstraint(constraint, answerText, answerValue);
            }
        }

        return result;
    }

    public static String validateColorValue(byte constraint, String answerText, String answerValue) {
    	String result = null;
    	
        // A blank answer value passes. Only the second and third parts are tested, each only when
        // non-blank, and a bad second part is reported before the third.
        if (!StringUtils2.isBlank(answerValue)) {
        	String[] answer = StringUtils2.split(answerValue, "¤");
        	if (answer.length > 1 && !StringUtils2.isBlank(answer[1]) && !ColorUtils.isValidColor(answer[1])) {
        		result = "The answer value must conform to the following format TagValue[¤#rrggbb[¤#rrggbb]]" + describeConstraint(constraint, answerText, answerValue);
        	} else if (answer.length > 2 && !StringUtils2.isBlank(answer[2]) && !ColorUtils.isValidColor(answer[2])) {
        		result = "The answer value must conform to the following format TagValue[¤#rrggbb[¤#rrggbb]]" + describeConstraint(constraint, answerText, answerValue);
    		}
        }

        return result;
    }
    
    public static String validateStepper(byte constraint, String answerText, String answerValue) {
    	String result = null;
    	
        // answer text must be Label¤minValue¤maxValue[¤stepWidth[¤stepperValueFieldAlignment]]
        if (StringUtils2.isBlank(answerText) || StringUtils2.countChar(answerText, '¤') < 2) {
        	// The message for constraint 18 leaves out the optional alignment part.
        	if (constraint == 18) {
        		result = "The answer text must conform to the following format Label¤minValue¤maxValue[¤stepWidth]";
        	} else {
        		result = "The answer text must conform to the following format Label¤minValue¤maxValue[¤stepWidth[¤stepperValueFieldAlignment]]";
        	}
        	result += describeConstraint(constraint, answerText, answerValue);
        } else {
        	String[] minMaxStepWidthAlignment = StringUtils2.split(answerText, "¤");
        	
        	int minValue;
        	int maxValue;
        	// A non-numeric minimum or maximum reaches the outer catch. The answer value is parsed
        	// as a long, so a value outside the int range gets the between-minimum-and-maximum
        	// message instead of a parse failure.
        	try {
				minValue = Integer.parseInt(minMaxStepWidthAlignment[1]);
				maxValue = Integer.parseInt(minMaxStepWidthAlignment[2]);
				
				// Example with "Level¤0¤10": "5" passes, while "11" or "abc" get the
				// between-minimum-and-maximum message; equal bounds such as 5 and 5 are rejected.
				if (minValue >= maxValue) {
					return "The maximum value must be larger than minimum value" + describeConstraint(constraint, answerText, answerValue);
				} else if (minValue < -1073741824 || maxValue > 1073741823) {
					return "The range must be defined somewhere between -1073741824 and 1073741823" + describeConstraint(constraint, answerText, answerValue);
				} else if (!StringUtils2.isBlank(answerValue)) {
					try {
    					long value = Long.parseLong(answerValue);
    					if (value < minValue || value > maxValue) {
    						return "The value must be a numeric value between minimum and maximum value" + describeConstraint(constraint, answerText, answerValue);
    					}
    				} catch (NumberFormatException nfe) {
    					return "The value must be a numeric value between minimum and maximum value" + describeConstraint(constraint, answerText, answerValue);
    				}
				}
			} catch (NumberFormatException nfe) {
				return "The minimum and maximum value, respectively the item value for the item must be of type numeric between -1073741824 and 1073741823" + describeConstraint(constraint, answerText, answerValue);
			}
			
			// Without a fourth part the step is 1; a given step must be a positive integer, so
			// "0", "-2" and "x" are rejected.
			int stepWidth = 1;
			if (minMaxStepWidthAlignment.length > 3) {
				try {
					stepWidth = Integer.parseInt(minMaxStepWidthAlignment[3]);
					if ((!StringUtils2.isBlank(minMaxStepWidthAlignment[3])
							&& minMaxStepWidthAlignment[3].startsWith("-"))
							|| stepWidth <= 0) {
						return "The step value must be a positive numeric value" + describeConstraint(constraint, answerText, answerValue);
					}
				} catch (NumberFormatException nfe) {
					return "The step value must be a positive numeric value" + describeConstraint(constraint, answerText, answerValue);
				}
			}
			
			// The divisibility rule applies only to constraints that TokenClassifier.isOpenGroup
			// accepts. Example with range 2..12: step 5 leaves 10 % 5 = 0 and passes, while step 3
			// leaves 1 and fails.
			if (TokenClassifier.isOpenGroup(constraint)) { // stepper special validation
				if (((long) maxValue - minValue) % stepWidth != 0) {
					return "The defined step size is not valid as the defined range must be divisible by the step width without rest" + describeConstraint(constraint, answerText, answerValue);
				} else if (!StringUtils2.isBlank(answerValue)) {
					// The value was already parsed above and checked to lie between two int
					// bounds, so this int parse succeeds.
					int value = Integer.parseInt(answerValue);

					// Picks the offset added to the value before the step check. It is -maxValue
					// when maxValue is negative, and 0 when maxValue is 0. When maxValue is
					// positive it is -minValue.
					// Example: range 2..12, step 5, value 7 gives 7 - 2 = 5, which passes.
					if (maxValue < 0) {
						minValue = -maxValue;
					} else if (maxValue > 0) {
						minValue = -minValue;
					} else {
						minValue = 0;
					}
					
					// Java's % keeps the sign of the dividend, but only zero is tested, so
					// negative sums work as well. Example with range -12..-2 and step 5: the
					// offset is 2, so value -7 gives -5 and passes, while -10 gives -8 with rest
					// -3 and fails.
					if ((value + minValue) % stepWidth != 0) {
						return "The value must be a discrete value according to the range and step size" + describeConstraint(constraint, answerText, answerValue);
					}
				}
			}
			
			// For constraints that TokenClassifier.isLogicalGroup accepts, an optional fifth part
			// must be style 0, 1 or 2; text outside the byte range throws NumberFormatException
			// and gets the same message.
			if (TokenClassifier.isLogicalGroup(constraint) && minMaxStepWidthAlignment.length > 4) { 
				try {
					byte style = Byte.parseByte(minMaxStepWidthAlignment[4]);
					if (style != 2 && style != 0 && style != 1) {
						return "The style of this stepper is invalid" + describeConstraint(constraint, answerText, answerValue);
					}
				} catch (NumberFormatException nfe) {
					return "The style of this stepper is invalid" + describeConstraint(constraint, answerText, answerValue);
				}
			}
        }
        // result is set only when the answer-text format fails, and every other failure returns
        // directly, so null here means the stepper passed.
        return result;
    }
    
	public static String validateChoiceCount(byte constraint, String answerText, String answerValue) {
        String result = null;
        
        // Only an answer text that splits into exactly two parts is checked, and then the second
        // part must be a count from 1 to 10. Example: "Colors¤3" passes, "Colors¤11" and
        // "Colors¤x" fail, and a blank text, a bare label or three or more parts pass unchecked.
        if (!StringUtils2.isBlank(answerText)) {
	    	String[] answerTextParts = StringUtils2.split(answerText, "¤");
	    	if (answerTextParts.length == 2) {
	    		try {
					int choiceCount = Integer.parseInt(answerTextParts[1]);
					if (choiceCount <= 0 || choiceCount > 10) {
						result = "The answer text must conform to the following format Label[¤1-10]" + describeConstraint(constraint, answerText, answerValue);
					}
				} catch (NumberFormatException nfe) {
					result = "The answer text must conform to the following format Label[¤1-10]" + describeConstraint(constraint, answerText, answerValue);
				}
	    	}
        }

        return result;
    }
}
