/*
 * Pairs a label with an index that stays -1 until assigned.
 */
package com.talvevo.vcorganizer;

public class LabelValue {
	String label;
	int index=-1;	
}
