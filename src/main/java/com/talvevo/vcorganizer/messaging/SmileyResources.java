package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.R;

/**
 * The drawable of each smiley code in SmileyParser.smileyTexts; the set has fewer pictures than
 * codes, so the list starts over.
 */
class SmileyResources {
    private static final int[] DRAWABLES = {
        R.drawable.zzz_smiley_01, R.drawable.zzz_smiley_02, R.drawable.zzz_smiley_03, R.drawable.zzz_smiley_04,
        R.drawable.zzz_smiley_05, R.drawable.zzz_smiley_06, R.drawable.zzz_smiley_07, R.drawable.zzz_smiley_08,
        R.drawable.zzz_smiley_09, R.drawable.zzz_smiley_10, R.drawable.zzz_smiley_11, R.drawable.zzz_smiley_12,
        R.drawable.zzz_smiley_13, R.drawable.zzz_smiley_14, R.drawable.zzz_smiley_15, R.drawable.zzz_smiley_17
    };

    static int getResourceId(int index) {
        return DRAWABLES[index % DRAWABLES.length];
    }
}
