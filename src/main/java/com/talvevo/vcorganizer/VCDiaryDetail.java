/*
 * Reuses the event pad screen, with isDiary set on construction.
 */
package com.talvevo.vcorganizer;

public class VCDiaryDetail  extends VCEventpad {
    public VCDiaryDetail() {
	    super();
        isDiary = true;
    }
}
