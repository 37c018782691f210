/*
 * Static helpers that wrap platform calls and return null instead of throwing.
 */
package com.talvevo.vcorganizer.messaging;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Patterns;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;

import java.util.regex.Pattern;

public class MediaUtils 
{
	public static Bitmap createVideoThumbnail(String path)
	{	
		try
		{
			// Builds a thumbnail for the video at the given path; the value 2 is passed as the
			// kind argument unchanged.
			return ThumbnailUtils.createVideoThumbnail(path, 2);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	public static String getDefaultEmail(Context context)
	{
		try
		{
			final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			
			AccountManager manager =  AccountManager.get(context);
			Account[] accounts = manager.getAccounts();
			
			for (Account account : accounts) 
			{
				if (emailPattern.matcher(account.name).matches()) 
				{
					String possibleEmail = account.name;
					if (!AppUtils.isNullOrEmpty(possibleEmail))
					{
						if (possibleEmail.indexOf("@gmail.com")>0)
							return possibleEmail;
					}
				}
			}
			
			// Null when no account qualifies; the catch below also returns null after logging, for
			// example when account access is refused.
			return null;
		}
		catch (Exception ex)
		{
			Logger.log("getDefaultEmail Error:" + ex.getMessage());
			return null;
		}
	}
}
