/*
 * Same path-keyed bitmap cache as BitmapCache but built on the support-library LruCache; init()
 * must run before put or get, and its budget is one eighth of the heap limit in KB.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;

@SuppressLint("NewApi")
@TargetApi(12)
public class SupportBitmapCache  
{
	private static android.support.v4.util.LruCache<String, Bitmap> cache;
	private static boolean initialized = false;
	
	@SuppressLint("NewApi")
	public static void init()
	{
		if(initialized)
			return;
		
		initialized = true;
		
	    // A 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
	    final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
	    cache = new SupportBitmapLruCache(cacheSize);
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
		// put never replaces an existing bitmap for the same path.
		if(get(filePath) == null)
			cache.put(filePath, value);
	}
	
	public static Bitmap get(String filePath)
	{
		return cache.get(filePath);
	}
}
