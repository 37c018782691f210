/*
 * Holds a contact account's name and type as two public fields.
 */
package com.talvevo.vcorganizer;

public class AccountInfo
{
	public String accountName;
	public String accountType;
}
