/*
 * Returns a copy of the text with one style, such as bold, covering all of it from 0 to its
 * length.
 */
package com.talvevo.vcorganizer.messaging;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

public class TitleFormatter
{
    public static CharSequence applyStyle(CharSequence text, final int style) {
        // The style is an android.graphics.Typeface style constant handed to StyleSpan.
        return applyStyles(text, new StyleSpan(style));
    }

    private static CharSequence applyStyles(CharSequence text, final CharacterStyle... styles) {
        final Spannable span = new SpannableStringBuilder(text);
        for (final CharacterStyle style : styles) {
            // An empty text gets a span from 0 to 0.
            span.setSpan(style, 0, text.length(), 0);
        }
        return span;
    }
}
