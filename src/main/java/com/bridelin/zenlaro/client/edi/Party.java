/*
 * Plain holder for a party's code, name, street, city and postal code.
 */
package com.bridelin.zenlaro.client.edi;

public final class Party {
	
	public String code;
	
	public String name;
	
	public String street;
	
	public String city;
	
	public String postalCode;

}
