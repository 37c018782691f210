/*
 * Static helpers for home-screen widgets and for the main tab activity. The create*Widget methods
 * and setEventsTodayAdapter bind a list to a RemoteViewsService intent and make item clicks
 * broadcast a CLICK_EDIT action to a provider; each returns null after logging if building fails.
 * The Activity helpers cast the given Activity to MainTabActivity and log, without throwing, when
 * it is another type. loadAccounts merges accounts from AccountManager and from raw contacts into
 * one list without duplicates, and the remaining methods wrap RemoteViews, clipboard, contact and
 * package lookups.
 */
package com.talvevo.vcorganizer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;

public class WidgetHelper
{	
	/**
	 * Copies the width and height the Display reports into a new Point, x for width and y for
	 * height.
	 */
	public static Point getDisplaySize(Display dis)
	{
		Point displaySize = new Point();
		displaySize.x = dis.getWidth();
		displaySize.y = dis.getHeight();
		return displaySize;
	}
	
	/**
	 * Builds the tasks widget layout, binds its list to WidgetTasksService for this widget id and
	 * sends item clicks as a CLICK_EDIT broadcast to WidgetTasksProvider.
	 */
	public static RemoteViews createTasksWidget(Context context,int appWidgetId, AppWidgetManager appWidgetManager) 
	{
		try
		{
			Intent svcIntent = new Intent(context, WidgetTasksService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Embedding the intent's own URI, extras included, in its data makes intents for
			// different widget ids compare as different, so the system does not share one adapter
			// among widgets.
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews widget = new RemoteViews(context.getPackageName(),R.layout.tasks_widget_tab);
			widget.setRemoteAdapter(appWidgetId,R.id.tasks_lv, svcIntent);
			Intent onItemClick = new Intent(context, WidgetTasksProvider.class);
			// The action carries the package name as a prefix, so the receiver must match that
			// full string.
			onItemClick.setAction(AppUtils.getPackageNameCached(context) + ".WidgetTasksProvider.CLICK_EDIT");
			onItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			onItemClick.setData(Uri.parse(onItemClick.toUri(Intent.URI_INTENT_SCHEME)));
			// With request code 0 and FLAG_UPDATE_CURRENT, an equal intent updates the extras of
			// the existing PendingIntent; the per-widget data URI keeps widgets apart.
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
			widget.setPendingIntentTemplate(R.id.tasks_lv, onClickPendingIntent);	
			return widget;
		}
		catch (Exception e)
		{
			Logger.log("FetchRecordTab Set Intent Error:"+ e.getMessage());
			return null;
		}
	}
	
	/**
	 * Builds the events widget the same way as the tasks widget; isAll selects
	 * WidgetEventsAllService over WidgetEventsService, and seq is passed to the service.
	 */
	public static RemoteViews createEventsWidget(Context context,int appWidgetId, AppWidgetManager appWidgetManager, boolean isAll, int seq) 
	{
		RemoteViews widget;
		Intent svcIntent;
		try
		{
			if (isAll)
			{
				svcIntent = new Intent(context, WidgetEventsAllService.class);
			}
			else
			{
				svcIntent = new Intent(context, WidgetEventsService.class);
			}
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// seq is added before the data URI is built, so it becomes part of that URI: seq 1 and
			// then seq 2 give two distinct intents, and the system treats them as separate
			// adapters instead of reusing a cached one.
			svcIntent.putExtra("seq", seq);
			Logger.log("getWidgetEventsList appWidgetId/seq:" + appWidgetId+"/"+seq);
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			widget = new RemoteViews(context.getPackageName(),R.layout.events_widget_tab);
			widget.setRemoteAdapter(appWidgetId,R.id.events_lv, svcIntent);
			
			Intent onItemClick = new Intent(context, WidgetEventsProvider.class);
			onItemClick.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_EDIT");
			onItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			onItemClick.setData(Uri.parse(onItemClick.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
			widget.setPendingIntentTemplate(R.id.events_lv, onClickPendingIntent);	
			return widget;
		}
		catch (Exception e)
		{
			Logger.log("FetchRecordTab Set Intent Error:"+ e.getMessage());
			return null;
		}
	}
	
	/**
	 * Binds a today-events list into an existing RemoteViews at viewId without creating a layout;
	 * the service receives the date string and a timestamp seq. Returns the same RemoteViews it
	 * was given, or null on failure.
	 */
	public static RemoteViews setEventsTodayAdapter(Context context,int appWidgetId, RemoteViews widget, int viewId, boolean isAll, String strDate) 
	{
		Intent svcIntent;
		try
		{
			svcIntent = new Intent(context, WidgetEventsTodayService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			svcIntent.putExtra("DATE", strDate);
			Calendar cal = Calendar.getInstance();
			// The current time in milliseconds makes each call's data URI differ from earlier
			// ones; here seq is a long extra, while createEventsWidget passes an int.
			svcIntent.putExtra("seq", cal.getTimeInMillis());
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			widget.setRemoteAdapter(appWidgetId,viewId, svcIntent);
			
			Intent onItemClick = new Intent(context, WidgetEventsProvider.class);
			onItemClick.setAction(AppUtils.getPackageNameCached(context) + ".WidgetEventsProvider.CLICK_EDIT");
			onItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			onItemClick.setData(Uri.parse(onItemClick.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
			widget.setPendingIntentTemplate(viewId, onClickPendingIntent);	
			return widget;
		}
		catch (Exception e)
		{
			Logger.log("FetchRecordTab Set Intent Error:"+ e.getMessage());
			return null;
		}
	}

	/**
	 * No enter animation is used, and the outgoing activity slides out with slide_right; this
	 * takes effect only when called right after startActivity or finish.
	 */
	public static void applySlideRightTransition(Activity Host) 
	{
        Host.overridePendingTransition(0,R.anim.slide_right);
	}
	
	/**
	 * Delegates to MainTabActivity; for any other Activity the cast throws, the error is logged
	 * and the click is dropped.
	 */
	public static void onCheckboxClick(Activity Host,int rowId, ImageView v) 
	{ 
		try
		{
			MainTabActivity m = (MainTabActivity) Host; 
			m.handleCheckboxClick(rowId, v);
		}
		catch(Exception ex)
		{
			Logger.log("checkboxClick Error:"+ ex.getMessage());
		}    	

	}
	
	/**
	 * Hosts other than MainTabActivity are logged and ignored. In portrait, content is shown only
	 * when updatePortraitOnly is false, so a true value in portrait does nothing.
	 */
	public static void updateContent(Activity Host,long rowId, int Mode, boolean updatePortraitOnly)
	{
		MainTabActivity m;
		try 
		{
			m = (MainTabActivity) Host; 	
		}
		catch(Exception ex)
		{
			Logger.log("updatContent Error:"+ ex.getMessage());
			return;
		}    	

		try 
		{
			int orientation = Host.getResources().getConfiguration().orientation;
			// Every orientation other than portrait, including undefined, takes the landscape
			// path.
			if (orientation != Configuration.ORIENTATION_PORTRAIT) 
			{
				m.showLandscapeContent(rowId, Mode);
				return;				
			}
			if (updatePortraitOnly == false) 
			{
				m.showPortraitContent(rowId, Mode);
				return;				
			}					    
		}
		catch(Exception ex)
		{
			Logger.log("updatContent Error:"+ ex.getMessage());
		}
	}

	/**
	 * Saves value through MainTabActivity; any other host only produces a log line.
	 */
	public static void saveTreeMode(Activity Host, String value) 
	{
		try 
		{	
			MainTabActivity m = (MainTabActivity) Host; 
			m.saveTreeMode(value);
		}
		catch(Exception ex)
		{
			Logger.log("SaveTreeMode Error:"+ ex.getMessage());
		}    					
	}

	/**
	 * Works like onCheckboxClick, but the checkbox is named by field name instead of row id.
	 */
	public static void onNamedCheckboxClick(Activity Host,
			String fieldName, ImageView v) 
	{ 
		try
		{
			MainTabActivity m = (MainTabActivity) Host; 
			m.handleNamedCheckboxClick(fieldName, v);
		}
		catch(Exception ex)
		{
			Logger.log("checkboxClick Error:"+ ex.getMessage());
		}    	

	}
	
	/**
	 * Tells the widget with this id to reload the collection in viewId, which makes its
	 * RemoteViewsFactory run onDataSetChanged.
	 */
	public static void notifyWidgetDataChanged(Context context, int id, int viewId) 
	{
		AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context); 
		appWidgetManager.notifyAppWidgetViewDataChanged(new int[] { id }, viewId); 		
	}

	/**
	 * Null or empty text leaves the clipboard unchanged; otherwise the text is placed on it as
	 * plain text.
	 */
	public static void copyText(Context context, String text) 
	{
		Logger.log("CopyText:" + text);
		if (AppUtils.isNullOrEmpty(text))
		{
			return;
		}
	
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);		
		clipboard.setText(text); 
	}
	
	/**
	 * Rebuilds result from scratch: first from AccountManager accounts, then from each distinct
	 * account name and type in raw contacts. Pairs already present and names equal to HTC are
	 * skipped. Each entry stores the name as address, the type as deviceId and the app label for
	 * that type as deviceName. A failure in the contacts pass keeps the accounts already added.
	 */
	public static void loadAccounts(Context context, ArrayList<ClientAddress> result)
	{
    	try
    	{
        	result.clear();
        	AccountManager accountManager = AccountManager.get(context);
    			Account[] accounts;
    			accounts = accountManager.getAccounts();
    			int	accountsLen = accounts.length;
    			Logger.log("Adding Accounts from Account Manager");
    			Logger.log("Account size:"+ accountsLen);
    			for (int i = 0; i < accounts.length; i++)
    			{
       				Logger.log(" accounts["+i+"].name: " + accounts[i].name);
       				Logger.log(" accounts["+i+"].type: " + accounts[i].type);
           			String strName = accounts[i].name;
           			String strType = accounts[i].type;
           			boolean found = false;
           			// Linear search for an entry with both the same name and the same type; one
           			// address under two account types yields two entries.
           			for (int i1=0; i1<result.size(); i1++)
           			{
           				if (strName.compareTo(result.get(i1).address) == 0)
           				{
           					if (strType.compareTo(result.get(i1).deviceId) == 0)
           					{
           						found = true;
           						break;
           					}
           				}
           			}
           			if ( (!found) && (accounts[i].name != null)&& (accounts[i].name.compareTo("HTC") != 0))
           			{
           				ClientAddress ca = new ClientAddress();
           				ca.address = accounts[i].name;
           				ca.deviceId = accounts[i].type;
           				// getAppLabel treats the account type as a package name, so the label is
           				// an empty string when no such package is installed.
           				ca.deviceName = WidgetHelper.getAppLabel(context, ca.deviceId);
           				result.add(ca);
           			}
    			}

    			try
    			{
    				// the selection closes the implicit WHERE parenthesis to append a GROUP BY clause
    				Cursor cur = context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI, new String[] { "account_name", "account_type" }, " 1=1 ) " + " GROUP BY " + " (account_name)," + "(account_type", null, null);
    				// On an empty cursor, moveToFirst leaves the position after the last row, so
    				// the loop body never runs.
    				cur.moveToFirst();
    				Logger.log("Adding Accounts from Contcts");
    				while (!cur.isAfterLast())
    				{
    					String strName = cur.getString(0);
    					String strType = cur.getString(1);
    					Logger.log("strName / strType: " + strName + " / " + strType);
    					boolean found = false;
    					// Rows missing either the name or the type are skipped; moveToNext must
    					// come before continue, or the loop would read the same row forever.
    					if (AppUtils.isNullOrEmpty(strName) || AppUtils.isNullOrEmpty(strType))
    					{
    		   				cur.moveToNext();
    						continue;
    					}
    					Logger.log("Searching Existing Account");
    					for (int i=0; i<result.size(); i++) 
    					{
    						Logger.log(i + ") " + result.get(i).address);
        					if (strName.compareTo(result.get(i).address) == 0)
        					{
        						if (strType.compareTo(result.get(i).deviceId) == 0)
        						{
        							found = true;
        							break;
        						}
        					}
    					}
    					// Case-sensitive, so only the exact name HTC is excluded.
    					if ( (!found) && (strName != null) && (strName.compareTo("HTC") != 0))
    					{
            				ClientAddress ca = new ClientAddress();
            				ca.address = strName;
            				ca.deviceId = strType;
        					ca.deviceName = WidgetHelper.getAppLabel(context, ca.deviceId);
            				result.add(ca);
            				Logger.log(strName + " added");
    					}
    					cur.moveToNext();
        			}
    				cur.close();
    			}
    			catch (Exception exo)
    			{
        			Logger.log("GetAccounts Add ACcount from Contacts Error:" + exo.getMessage());
    			}
        }
        catch (Exception e)
        {
			Logger.log("GetAccounts Error:" + e.getMessage());
        }
	}

	/**
	 * Records a removeAllViews action that affects the real view only when the RemoteViews are
	 * applied; errors are logged.
	 */
	public static void removeAllViews(RemoteViews widget, int viewId) 
	{
		try
		{
			widget.removeAllViews(viewId);
		}
		catch (Exception e)
		{
			Logger.log("RemoveAllView Error:"+ e.getMessage());
		}
	}

	/**
	 * RemoteViews has no dedicated background-colour call, so setBackgroundColor is invoked by
	 * name through setInt; color is an ARGB int, for example 0xFF000000 for opaque black.
	 */
	public static void setBackgroundColor(RemoteViews views, int viewId, int color) 
	{
		try
		{
			views.setInt(viewId, "setBackgroundColor", color);
		}
		catch (Exception e)
		{
			Logger.log("SetBackgroundColor Error:"+ e.getMessage());
		}
	}

	/**
	 * Always returns true; the context is not consulted.
	 */
	public static boolean isAvailable(Context context) 
	{
		return true;
	}

	/**
	 * layout is used as the id of the container view inside parent that receives child, not as a
	 * layout resource.
	 */
	public static void addChildView(RemoteViews parent, int layout, RemoteViews child) 
	{
		try
		{
			parent.addView(layout, child);
		}
		catch (Exception e)
		{
			Logger.log("AddView Error:"+ e.getMessage());
		}
	}

	/**
	 * Records a text-colour change for viewId; failures are logged under the same message as
	 * addChildView.
	 */
	public static void setTextColor(RemoteViews grp, int viewId, int color) 
	{	
		try
		{
			grp.setTextColor(viewId, color);			
		}
		catch (Exception e)
		{
			Logger.log("AddView Error:"+ e.getMessage());
		}
	}
	
	/**
	 * Builds the notes widget the same way as createTasksWidget: notes_lv is fed by
	 * WidgetNotesService, and item clicks broadcast the WidgetNotesProvider CLICK_EDIT action.
	 */
	public static RemoteViews createNotesWidget(Context context,int appWidgetId, AppWidgetManager appWidgetManager) 
	{
		try
		{
			Logger.log("getWidgetNotesList appWidgetId:" + appWidgetId);
 			Intent svcIntent = new Intent(context, WidgetNotesService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews widget = new RemoteViews(context.getPackageName(),R.layout.notes_widget_tab);
			widget.setRemoteAdapter(appWidgetId,R.id.notes_lv, svcIntent);
			Intent onItemClick = new Intent(context, WidgetNotesProvider.class);
			onItemClick.setAction(AppUtils.getPackageNameCached(context) + ".WidgetNotesProvider.CLICK_EDIT");
			onItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			onItemClick.setData(Uri.parse(onItemClick.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
			widget.setPendingIntentTemplate(R.id.notes_lv, onClickPendingIntent);	
			return widget;
		}
		catch (Exception e)
		{
			Logger.log("FetchRecordTab Set Intent Error:"+ e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * Resets name to null and contactId to -1, then queries the phone lookup filter for the
	 * number. When several contacts match, the last row's values remain. number is written only on
	 * a match, so with no match it keeps its old value.
	 */
	public static void lookupContactName(String phone, ContactInfo contactInfo, Context context)
	{
		contactInfo.name = null;
		contactInfo.contactId = -1;
	      
		ContentResolver cr = context.getContentResolver();
		// Uri.encode keeps characters in the number from breaking the path segment; for example,
		// +1 555 becomes %2B1%20555.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor cur = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
		while(cur.moveToNext())
		{
			contactInfo.name = cur.getString(0);
			contactInfo.contactId = cur.getLong(1);
			contactInfo.number = phone;
		}
		cur.close();
	}

	/**
	 * Returns the label of the installed package with this name, or an empty string when none
	 * exists.
	 */
	public static String getAppLabel(Context context, String packageName)
	{
		ApplicationInfo ai = null;
		final PackageManager pm = context.getPackageManager();
		try 
		{
			ai = pm.getApplicationInfo(packageName, 0);
		} 
		catch (final PackageManager.NameNotFoundException e) 
		{
			ai = null;
		}
		
		String applicationName = "";
		if (ai != null)
		{
			applicationName = String.valueOf(pm.getApplicationLabel(ai));
		}	
		return applicationName;
	}

	/**
	 * Makes the activity rebuild its options menu so that onPrepareOptionsMenu runs again; any
	 * exception is logged.
	 */
	public static void refreshOptionsMenu(Activity activity) 
	{
		try
		{
			activity.invalidateOptionsMenu();
		}
		catch (Exception e)
		{
			Logger.log("InvalidateOptionsMenu Error:" + e.getMessage());
		}
	}

	public static void startTab(Context context) 
	{
		try
		{
				Intent intent = new Intent(context,MainTabActivity.class);
				AppUtils.applyTaskIntentFlags(intent);
				// REORDER_TO_FRONT brings an existing MainTabActivity in the task to the front
				// instead of creating another instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);		
		}
		catch (Exception e)
		{
			Logger.log("startTab Error:"+ e.getMessage());
		}				
	
	}

}
