/*
 * LRU cache of bitmaps whose entry sizes are counted in kilobytes, so its capacity must also be
 * given in KB.
 */
package com.talvevo.vcorganizer.messaging;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> 
{
	BitmapLruCache(int size)
	{
		super(size);
	}
	
    protected int entrySize(String key, Bitmap bitmap) 
    {
    	// A 100x100 ARGB_8888 bitmap is 40000 bytes, giving 39 KB after integer division; bitmaps
    	// under 1024 bytes count as 0.
    	int byteCount = bitmap.getByteCount() / 1024;
    	return byteCount;
	}
		
	@Override
	protected int sizeOf(String key, Bitmap value) 
	{
		return entrySize(key, value);
	}	
}
