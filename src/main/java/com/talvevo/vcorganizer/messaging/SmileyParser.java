/*
 * Turns smiley text codes in a message into inline images. The constructor pairs each code in
 * smileyTexts with the resource id at the same index, then builds one regular expression that
 * matches any code. applySmileys scans the text with that expression and covers each match with an
 * ImageSpan. The two static arrays must stay the same length and order, or construction throws or
 * codes map to the wrong images.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser
{
	final private Context context;
	final private Map<String, Integer> smileyMap;
	final private Pattern smileyPattern;
	
	final public static String[] smileyTexts = new String[] 
	{
		":)",":(", ";)", ":P", "=o", ":*", ":O", "B)", ":$",":!", ":-[", "O:)", ":\\", ":'(", ":X", ":D", "o_O", "<3", ">:O", "?-("
	};

	final public static int[] smileyResIds = new int[]
	{
		SmileyResources.getResourceId(0), SmileyResources.getResourceId(1), SmileyResources.getResourceId(2),
		SmileyResources.getResourceId(3), SmileyResources.getResourceId(4), SmileyResources.getResourceId(5),
		SmileyResources.getResourceId(6), SmileyResources.getResourceId(7), SmileyResources.getResourceId(8),
		SmileyResources.getResourceId(9), SmileyResources.getResourceId(10), SmileyResources.getResourceId(11),
		SmileyResources.getResourceId(12), SmileyResources.getResourceId(13), SmileyResources.getResourceId(14),
		SmileyResources.getResourceId(15), SmileyResources.getResourceId(16), SmileyResources.getResourceId(17),
		SmileyResources.getResourceId(18), SmileyResources.getResourceId(19)
	};
	
	
	SmileyParser(Context context) 
	{
		this.context = context;
		this.smileyMap = buildSmileyMap();
		this.smileyPattern = buildSmileyPattern();
	}
	
	private Map<String, Integer> buildSmileyMap()
	{
		// A length mismatch makes the constructor throw IllegalStateException.
		if (smileyResIds.length != smileyTexts.length) 
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		
		final Map<String, Integer> smileyMap = new HashMap<String, Integer>(smileyTexts.length);
		for (int i = 0; i < smileyTexts.length; i++) 
			smileyMap.put(smileyTexts[i], smileyResIds[i]);
		
		return smileyMap;
	}
	
	private Pattern buildSmileyPattern()
	{
		final StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
		patternString.append('(');
		for (final String s : smileyTexts) 
		{
			// Pattern.quote makes characters such as ')' and '*' match literally. For [":)", ":("]
			// the result is (\Q:)\E|\Q:(\E) once the trailing '|' is replaced by ')'.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		
		return Pattern.compile(patternString.toString());
	}
	
	public CharSequence applySmileys(CharSequence text, int size)
	{
		final Spannable span = new SpannableStringBuilder(text);
		
		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 2;
		
		// Matching runs over the original text while the spans go onto the copy; the positions
		// line up because the copy holds the same characters.
		Matcher matcher = smileyPattern.matcher(text);
		while (matcher.find()) 
		{
			// Every match is one of the map's keys, so the lookup always finds an id.
			int resId = smileyMap.get(matcher.group());
			
			ImageSpan imgspan;
			// Size 16 uses a downsampled bitmap
			if(size == 16)
			{
				// inSampleSize 2 decodes the image at half its width and height.
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, option);
				imgspan = new ImageSpan(context, bitmap);
			}
			else
			{
				imgspan = new ImageSpan(context, resId);
			}
			
			// Exclusive-exclusive spans do not grow when text is typed at either edge.
			span.setSpan(imgspan, matcher.start(), matcher.end(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return span;
	}
	
	
}
