/*
 * Process-wide bitmap cache keyed by file path; init() must run once before put or get, and sizes
 * the LRU budget to one eighth of the heap limit in kilobytes, matching BitmapLruCache's per-entry
 * KB sizes.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.LruCache;

@SuppressLint("NewApi")
@TargetApi(12)
public class BitmapCache  
{
	private static LruCache<String, Bitmap> cache;
	private static boolean initialized = false;
	
	@SuppressLint("NewApi")
	public static void init()
	{
		if(initialized)
			return;
		
		initialized = true;
		
	    // For a 64 MB heap limit: 67108864 / 1024 = 65536 KB, divided by 8 gives an 8192 KB
	    // budget.
	    final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
	    cache = new BitmapLruCache(cacheSize);
	}
	
	public static void remove(String filePath)
	{
		try
		{
			if(cache != null)
			{
				Bitmap bmp = get(filePath);
				
				if(bmp != null)
					cache.remove(filePath);
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public static void put(String filePath, Bitmap value)
	{
		// An existing entry for the path is kept; the new bitmap is dropped rather than replacing
		// it.
		if(get(filePath) == null)
			cache.put(filePath, value);
	}
	
	public static Bitmap get(String filePath)
	{
		return cache.get(filePath);
	}
}
