/*
 * Holds a contact lookup result: name, number, contact id and optional photo bytes.
 */
package com.talvevo.vcorganizer;

public class ContactInfo {

	public String name;
	public String number;
	public long contactId;
	public byte[] photo=null;
	
	public ContactInfo() {
		
				
	}
	
	
}
