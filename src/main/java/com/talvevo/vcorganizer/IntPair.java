/*
 * Mutable pair of two public int fields, both set by the constructor.
 */
package com.talvevo.vcorganizer;

public class IntPair {
	
	public int first,second;
	
	public IntPair(int pFrist, int pSecond)
	{
		first=pFrist;
		second=pSecond;
	}

}
