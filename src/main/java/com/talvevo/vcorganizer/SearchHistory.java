/*
 * Keeps one process-wide, newest-first list of search terms, stored as UTF-8 lines in
 * search_history.lst under the app's data directory. fillAdapter loads the file on first use and
 * binds the shared list to an autocomplete field. add moves or inserts a term at the front and
 * marks the list dirty, and save writes it out only while it is dirty. Because the state is
 * static, every caller shares one list. Until a load has run, add and save return without doing
 * anything.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SearchHistory
{
	/**
	 * True while the list holds changes not yet written; add sets it, and a successful save or
	 * load clears it.
	 */
	static boolean dirty;
	public static ArrayList<String> items;

	public static int count()
	{
		try
		{
			// The list is null before the first load, so the count is zero.
			if (items == null) return 0;
			return items.size();
		} catch (Exception ex)
		{
		}
		return 0;
	}

	public static String getItem(int index)
	{
		try
		{
			if (items == null) return "";
			// An out-of-range index is caught and yields an empty string.
			return items.get(index);
		} catch (Exception ex)
		{
			return "";
		}
	}

	public static void clear(Context context)
	{
		try
		{
			items.clear();
			save(context);
		} catch (Exception ex)
		{
			Logger.log("ClearSearchHistory Error:" + ex.getMessage());
		}
	}

	public static void fillAdapter(Context context, AutoCompleteTextView items)
	{
		try
		{
			ArrayAdapter<String> dataAdapter;

			// The file is read only while the list is null, so later calls reuse the same list
			// object that earlier adapters are bound to.
			if (SearchHistory.items == null) load(context);
			Logger.log("fillSearchHistory:" + SearchHistory.items.size());
			// In auto sync mode the light row layout and drop-down color are used; otherwise the
			// dark ones.
			if (AppUtils.isSyncModeAuto())
			{
				dataAdapter = new ArrayAdapter<String>(context, R.layout.list_item_light, SearchHistory.items);
				items.setAdapter(dataAdapter);
				items.setDropDownBackgroundResource(R.color.autocompletet_background_color_light);
			} else
			{
				dataAdapter = new ArrayAdapter<String>(context, R.layout.list_item_dark, SearchHistory.items);
				items.setAdapter(dataAdapter);
				items.setDropDownBackgroundResource(R.color.autocompletet_background_color_dark);
			}
		} catch (Exception ex)
		{
			Logger.log("fillSearchHistory Error:" + ex.getMessage());
		}
	}

	public static void add(String searchTerms)
	{
		try
		{
			if (AppUtils.isNullOrEmpty(searchTerms)) return;
			if (items == null) return;
			Logger.log("addSearchHistory:" + searchTerms);
			int count = items.size();
			// The match ignores case: adding "Foo" when "foo" is at index 3 removes "foo" and puts
			// "Foo" at index 0, so the list never holds both.
			for (int i = 0; i < count; i++)
			{
				if (items.get(i).compareToIgnoreCase(searchTerms) == 0)
				{
					items.remove(i);
					break;
				}
			}
			items.add(0, searchTerms);
			dirty = true;
		} catch (Exception ex)
		{
			Logger.log("addSearchHistory Error:" + ex.getMessage());
		}
	}

	public static void save(Context context)
	{
		try
		{
			if (items == null) return;
			if (!dirty) return;
			Logger.log("SaveSearchHistory size:" + items.size());
			String sdInfo = context.getApplicationInfo().dataDir;
			// The same path that load reads, so a save followed by a load round-trips the list.
			File targetFile = new File(sdInfo + "/search_history.lst");
			FileOutputStream fOut;
			fOut = new FileOutputStream(targetFile.getAbsolutePath());
			OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF-8");
			int count = items.size();
			// At most 100 lines are written; with 130 items only indexes 0 to 99, the newest
			// terms, persist.
			for (int i = 0; i < count && i < 100; i++)
				osw.write(items.get(i) + "\n");
			osw.close();
			// Cleared only after a complete write, so a failed save stays dirty and is retried on
			// the next call.
			dirty = false;
		} catch (Exception ex)
		{
			Logger.log("SaveSearchHistory Error:" + ex.getMessage());
		}
	}

	@SuppressWarnings("resource")
	private static void load(Context context)
	{
		String line;

		try
		{
			String sdInfo = context.getApplicationInfo().dataDir;
			File sourceFile = new File(sdInfo + "/search_history.lst");
			Logger.log("LoadSearchHistory:" + sourceFile.getPath());
			// The list is created before the file is opened, so a missing file still leaves an
			// empty, non-null list and later add calls work.
			items = new ArrayList<String>();
			FileInputStream fis = new FileInputStream(sourceFile.getAbsolutePath());
			InputStreamReader is = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(is);
			line = reader.readLine();
			while (line != null)
			{
				items.add(line);
				line = reader.readLine();
			}
			Logger.log("LoadSearchHistory item loaded:" + items.size());
			// Closing the outer reader also closes the underlying file stream.
			is.close();
			dirty = false;
		} catch (Exception ex)
		{
			Logger.log("LoadSearchHistory Error:" + ex.getMessage());
		}
	}

}
