/*
 * Holds a fixed table of 25 color pairs, each pairing an ARGB color int with 0xffffffff, and hands
 * them out by position.
 */
package com.talvevo.vcorganizer;

public class ColorPalette {
	/**
	 * Order is the index contract for getColor: inserting or reordering entries changes which pair
	 * an existing index returns.
	 */
	static IntPair[] COLORS = new IntPair[]{
		new IntPair(0xffe96d73,0xffffffff),
		new IntPair(0xffed8e53,0xffffffff),
		new IntPair(0xfff0c34d,0xffffffff),
		new IntPair(0xffaaaa47,0xffffffff),
		new IntPair(0xff63b058,0xffffffff),
		new IntPair(0xff74caad,0xffffffff),
		new IntPair(0xffa9b984,0xffffffff),
		new IntPair(0xff6d96d5,0xffffffff),
		new IntPair(0xff9c83d7,0xffffffff),
		new IntPair(0xffbd7c9c,0xffffffff),
		new IntPair(0xff929eb5,0xffffffff),
		new IntPair(0xff4b597a,0xffffffff),
			
		new IntPair(0xff818181,0xffffffff),
		new IntPair(0xff565656,0xffffffff),
		new IntPair(0xff191919,0xffffffff),
		new IntPair(0xffa21a1f,0xffffffff),
			
		new IntPair(0xffa7480b,0xffffffff),
		new IntPair(0xffa27203,0xffffffff),
		new IntPair(0xff938e00,0xffffffff),
		new IntPair(0xff357929,0xffffffff),
		new IntPair(0xff1f6d55,0xffffffff),
			
		new IntPair(0xff596534,0xffffffff),
		new IntPair(0xff1a3e7b,0xffffffff),
		new IntPair(0xff523292,0xffffffff),
		new IntPair(0xff843761,0xffffffff)
			
				
	};
	
	public static int getColorCount(){
		return COLORS.length;		
	}
	/**
	 * The index goes straight to the array, so anything outside 0 to getColorCount()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IntPair getColor(int index){
		return COLORS[index];                
	}
}
