/*
 * Support-library LRU cache that counts each bitmap in kilobytes, from row bytes times height.
 */
package com.talvevo.vcorganizer.messaging;

import android.graphics.Bitmap;

final class SupportBitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> 
{
	SupportBitmapLruCache(int size)
	{
		super(size);
	}
	
    protected int entrySize(String key, Bitmap bitmap) 
    {
    	// 400 row bytes times 100 rows is 40000 bytes, which integer division turns into 39 KB.
    	int byteCount = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    	return byteCount;
	}
		
	@Override
	protected int sizeOf(String key, Bitmap value) 
	{
		return entrySize(key, value);
	}	
}
