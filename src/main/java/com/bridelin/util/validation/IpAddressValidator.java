package com.bridelin.util.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IpAddressValidator implements Serializable {

    private static final IpAddressValidator instance = new IpAddressValidator();

    /**
     * Returns the singleton instance of this class.
     *
     * @return the singleton instance of this class.
     */
    public static IpAddressValidator getInstance() {
        return instance;
    }

    private final RegexValidator ipv4Validator;

    /**
     * Create an IP address validator.
     */
    public IpAddressValidator() {
        ipv4Validator = new RegexValidator("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
    }
    
    /**
     * Check if the specified <code>String</code> is a valid IPv4 address.
     * 
     * Segments with leading zeroes (e.g. 127.000.000.001) are rejected.
     *
     * @param inet4Address The value to validate.
     * @return <code>true</code> if the <code>String</code> is a valid inet address format sting,
     * otherwise <code>false</code>.
     */
    public final boolean isValidInet4Address(final String inet4Address) {
        // verify that address conforms to generic IPv4 format
        String[] groups = ipv4Validator.match(inet4Address);

        boolean result = false;
        if (groups != null) {
        	result = true;
            // verify that address subgroups are legal
        	for (int i = 0; i < groups.length; i++) {
        		String ipSegment = groups[i];
                if (ipSegment == null || ipSegment.length() == 0) {
                	result = false;
                    break;
                }
                int iIpSegment = 0;
                try {
                    iIpSegment = Integer.parseInt(ipSegment);
                } catch(NumberFormatException e) {
                	result = false;
                	break;
                }
                
                // "0" passes, "01" and "00" do not.
                if (iIpSegment > 255 || (ipSegment.length() > 1 && ipSegment.startsWith("0"))) {
                	result = false;
                    break;
                }
        	}
        }
        return result;
    }
    
    /**
     * A null argument throws NullPointerException.
     */
    public final boolean isValidInet6Address(String inet6Address) {
    	String[] parts;

    	boolean containsCompressedZeroes = inet6Address.contains("::");
    	if (containsCompressedZeroes && (inet6Address.indexOf("::") != inet6Address.lastIndexOf("::"))) {
    		return false;
    	}
    	if ((inet6Address.startsWith(":") && !inet6Address.startsWith("::"))
    			|| (inet6Address.endsWith(":") && !inet6Address.endsWith("::"))) {
    		return false;
    	}
    	
    	// String.split drops trailing empty strings and keeps leading ones. "1::" gives [1], so an
    	// empty part is added; "::1" gives ["", "", 1], so one is removed. Either way a single
    	// empty part marks the gap.
    	parts = inet6Address.split(":");
    	if (containsCompressedZeroes) {
    		List<String> pieces = new ArrayList<String>(Arrays.asList(parts));
    		if (inet6Address.endsWith("::")) {
    			pieces.add("");
    		} else if (inet6Address.startsWith("::") && !pieces.isEmpty()) {
    			pieces.remove(0);
    		}
    		parts = pieces.toArray(new String[pieces.size()]);
    	}
    	
    	if(parts.length > 8) {
    		return false;
    	}
    	
    	// check if max 4 hex digits (0-FFFF) are used in each section
    	int validOctets = 0;
    	int emptyOctets = 0; // consecutive empty chunks
    	for (int i = 0; i < parts.length; i++) {
    		String octet = parts[i];
    		if(octet.length() == 0) {
    			emptyOctets++;
    			if(emptyOctets > 1) {
    				return false;
    			}
    		} else {
    			if (i == parts.length - 1 && octet.contains(".")) {
    				if (!isValidInet4Address(octet)) {
        				return false;
        			}
    				validOctets += 2; // IPv4 address separated by dots
    				emptyOctets = 0;
    				continue;
    			}
    			
    			if (octet.length() > 4) {
    				return false;
    			}
    			try {
    				// A leading minus parses, so the range check rejects values such as "-1".
    				int octetInt = Integer.parseInt(octet, 16);
    				if(octetInt < 0 || octetInt > 0xffff) {
    					return false;
    				}
    				emptyOctets = 0;
    			} catch (NumberFormatException e) {
    				return false;
    			}
    		}
    		// An empty part also counts, so "1:2:3:4:5:6:7::" reaches exactly 8.
    		validOctets++;
    	}
    	
    	// Without "::" exactly 8 groups are required.
    	if ((validOctets > 8) || (validOctets < 8 && !containsCompressedZeroes)) {
    		return false;
    	}
    	
    	return true;
    }
    
}
