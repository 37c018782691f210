/*
 * Plain mutable pair of a text label and an integer code.
 */
package com.talvevo.web2phone.webserver;

public class RequestEntry {
	public String label;
	public int code;
}
