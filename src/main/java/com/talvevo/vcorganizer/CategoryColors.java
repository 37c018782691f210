/*
 * Keeps process-wide caches that map category names, and item type and id pairs, to colors, plus
 * 25 user-overridable slots for the named palette. getCategoryColor and findItemCategory rebuild
 * their sorted lists from ContactDatabase when a dirty flag is set, then binary-search them with
 * the same comparator used for sorting. Palette names resolve through getDefaultColorByName, where
 * a customColors slot other than -1 wins over the built-in value. Overrides are stored as one
 * wrapped string in default SharedPreferences by saveCustomColors and read once by
 * loadCustomColors. All state is static and shared by every caller.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class CategoryColors {
	
	/**
	 * Sorted by title with CategoryNameComparator after each refresh; getCategoryColor
	 * binary-searches it, so entries must stay in that order.
	 */
	public static ArrayList<NamedColor> categories = new ArrayList<NamedColor>();
	
	/**
	 * One entry per item, sorted with ItemCategoryComparator in refreshItemCategories so
	 * findItemCategory can binary-search it.
	 */
	public static ArrayList<CategoryColor> itemCategories = new ArrayList<CategoryColor>();

	/**
	 * Starts true so the first findItemCategory call builds the list; markItemCategoriesDirty sets
	 * it again.
	 */
	private static boolean itemCategoriesDirty = true;
	
	/**
	 * Null until needsRefresh or markItemCategoriesDirty(true) stamps the current time;
	 * clearChangeTime resets it to null.
	 */
	private static Calendar lastChangeTime = null;

	/**
	 * Once true, loadCustomColors returns at once, so preferences are read at most once per
	 * process unless this flag is cleared.
	 */
	static boolean customColorsLoaded = false;
	
	/**
	 * Cleared only when refreshCategories finishes without an exception, so a failed load is
	 * retried on the next lookup.
	 */
	private static boolean categoriesDirty = true;
	
	/**
	 * Index i here pairs with customColors[i] and with the same name's branch in
	 * getDefaultColorByName and getCustomColor; the three must keep the same order.
	 */
	public static String[] colorNames = {
		"olcategorycolorred","olcategorycolororange","olcategorycolorpeach","olcategorycoloryellow","olcategorycolorgreen",
		"olcategorycolorteal","olcategorycolorolive","olcategorycolorblue","olcategorycolorpurple","olcategorycolormaroon",
		"olcategorycolorsteel","olcategorycolordarksteel","olcategorycolorgray","olcategorycolordarkgray","olcategorycolorblack",
		"olcategorycolordarkred","olcategorycolordarkorange","olcategorycolordarkpeach","olcategorycolordarkyellow","olcategorycolordarkgreen",
		"olcategorycolordarkteal","olcategorycolordarkolive","olcategorycolordarkblue","olcategorycolordarkpurple","olcategorycolordarkmaroon"
		
	};
	
	// -1 means no custom color is set for that slot
	public static int[] customColors = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1
		, -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	
	/**
	 * Tag names for each saved override: colorKey wraps the color, indexKey the slot number, and
	 * itemKey wraps the pair.
	 */
	static String colorKey = "cate_item_color";
	static String indexKey = "cate_item_index";
	static String itemKey = "cate_item";
	
	/**
	 * Returns the color with its alpha replaced by 200 while red, green and blue are kept, using
	 * Paint.setAlpha; if Paint throws, the input comes back unchanged.
	 */
	public static int applyAlpha(int color)
	{
		try
		{
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(color);
			p.setAlpha(200);
			return p.getColor();
		}
		catch(Exception ex)
		{
			return color;
		}
	}
	
	
	
	/**
	 * Matches the name case-insensitively against the 25 palette names; the matching slot's
	 * customColors value is returned when it is not -1, otherwise the built-in constant for that
	 * name. Example: with customColors[3] set to 12345, "OLCategoryColorYellow" returns 12345, and
	 * after the slot is reset to -1 it returns -290410496. A custom value of exactly -1 reads as
	 * unset.
	 */
	public static int getDefaultColorByName(String name)
	{
		if(name != null) {
			if(name.compareToIgnoreCase("olcategorycolorred") == 0)
			{
				if(customColors[0] != -1)
					return customColors[0];
				return -287375103;						
			}
			else if(name.compareToIgnoreCase("olcategorycolororange") == 0)
			{
				if(customColors[1] != -1)
					return customColors[1];
				return -290698715;
			}
			else if(name.compareToIgnoreCase("olcategorycolorpeach") == 0)
			{
				if(customColors[2] != -1)
					return customColors[2];
				return -290225874;
			}
			else if(name.compareToIgnoreCase("olcategorycoloryellow") == 0)
			{
				if(customColors[3] != -1)
					return customColors[3];
				return -290410496;
			}
			else if(name.compareToIgnoreCase("olcategorycolorgreen") == 0)
			{
				if(customColors[4] != -1)
					return customColors[4];
				return -298222033;
			}
			else if(name.compareToIgnoreCase("olcategorycolorteal") == 0)
			{
				if(customColors[5] != -1)
					return customColors[5];
				return -298877338;
			}
			else if(name.compareToIgnoreCase("olcategorycolorolive") == 0)
			{
				if(customColors[6] != -1)
					return customColors[6];
				return -293368219;
			}
			else if(name.compareToIgnoreCase("olcategorycolorblue") == 0)
			{
				if(customColors[7] != -1)
					return customColors[7];
				return -299412841;
			}
			else if(name.compareToIgnoreCase("olcategorycolorpurple") == 0)
			{
				if(customColors[8] != -1)
					return customColors[8];
				return -297128308;
			}
			else if(name.compareToIgnoreCase("olcategorycolormaroon") == 0)
			{
				if(customColors[9] != -1)
					return customColors[9];
				return -293651876;
			}
			else if(name.compareToIgnoreCase("olcategorycolorsteel") == 0)
			{
				if(customColors[10] != -1)
					return customColors[10];
				return -295012206;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarksteel") == 0)
			{
				if(customColors[11] != -1)
					return customColors[11];
				return -299421368;
			}
			else if(name.compareToIgnoreCase("olcategorycolorgray") == 0)
			{
				if(customColors[12] != -1)
					return customColors[12];
				return -295279002;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkgray") == 0)
			{ 
				if(customColors[13] != -1)
					return customColors[13];
				return -298042308;
			}
			else if(name.compareToIgnoreCase("olcategorycolorblack") == 0)
			{
				if(customColors[14] != -1)
					return customColors[14];
				return -301924095;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkred") == 0)
			{
				if(customColors[15] != -1)
					return customColors[15];
				return -292943864;
	
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkorange") == 0)
			{
				if(customColors[16] != -1)
					return customColors[16];
				return -295361266;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkpeach") == 0)
			{
				if(customColors[17] != -1)
					return customColors[17];
				return -293972717;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkyellow") == 0)
			{
				if(customColors[18] != -1)
					return customColors[18];
				return -293634003;
		
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkgreen") == 0)
			{
				if(customColors[19] != -1)
					return customColors[19];
				return -299999978;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkteal") == 0)
			{
				if(customColors[20] != -1)
					return customColors[20];
				return -298684837;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkolive") == 0)
			{
				if(customColors[21] != -1)
					return customColors[21];
				return -298302692;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkblue") == 0)
			{
				if(customColors[22] != -1)
					return customColors[22];
				return -301059216;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkpurple") == 0)
			{
				if(customColors[23] != -1)
					return customColors[23];
				return -299822008;
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkmaroon") == 0)
			{
				if(customColors[24] != -1)
					return customColors[24];
				return -296604096;
			}
		}
		// Fallback for a null or unmatched name; getCategoryColor and resolveColorName return the
		// same value on their failure paths.
		return -1433892728;
	}

	/**
	 * Looks up a category's color by exact, case-sensitive title. A null or empty name returns the
	 * fallback without touching the database.
	 */
	public static int getCategoryColor(String categoryName, Context context)
	{
		try
		{
			if(AppUtils.isNullOrEmpty(categoryName))
				return -1433892728;
			// Rebuild first, since binarySearch needs the list ordered by CategoryNameComparator.
			if(categoriesDirty) {
				refreshCategories(context);
			}
			// Probe entry carries only the title that the comparator reads.
			NamedColor nc = new NamedColor(categoryName, 0);
			int index = Collections.binarySearch(categories, nc, new CategoryNameComparator());
			// A negative index means no title matched, and the fallback below is returned.
			if(index >= 0)
			{
				final NamedColor ci = categories.get(index);
				return ci.color;
			}
		}
		catch(Exception ex)
		{
			Logger.log("getColor Error:" + ex.getMessage());
		}
		return -1433892728;
	}
	
	/**
	 * Returns the cached entry for an item, or null when none exists or any step throws. The probe
	 * is built from the item type and id and must compare equal to the stored entry under
	 * ItemCategoryComparator.
	 */
	public static CategoryColor findItemCategory(Context context, String itemType, long itemId) {
		try {
			if(itemCategoriesDirty) {
				refreshItemCategories(context);
			}
			CategoryColor srchCate = new CategoryColor(itemType, itemId, "");
			int index = Collections.binarySearch(itemCategories, srchCate, new ItemCategoryComparator());
			if(index >= 0)
			{
				final CategoryColor cc = itemCategories.get(index);
				return cc;
			}
		} catch(Exception ex) {
			
		}
		return null;
	}

	/**
	 * The empty string stands for both no category and a failed lookup.
	 */
	public static String getItemCategoryName(Context context, String itemType, long itemID) {
		try {
			CategoryColor cc = findItemCategory(context, itemType, itemID);
			if(cc == null)
				return "";
			return cc.getText();
		} catch(Exception ex) {
			return "";
		}
	}
	
	/**
	 * Maps numeric types 0 to 3 onto the type strings events, tasks, contacts and notes; any other
	 * value searches with an empty type.
	 */
	public static String getItemCategoryNameByType(Context context, int itemType, long itemID) {
		String typeStr = "";
		switch(itemType) {
			case 0:
				typeStr = "events";
				break;
			case 1:
				typeStr = "tasks";
				break;
			case 2:
				typeStr = "contacts";
				break;
			case 3:
				typeStr = "notes";
				break;
			default:
				break;
		}
		return getItemCategoryName(context, typeStr, itemID);
	}
	
	/**
	 * The next needsRefresh call will then stamp the current time as the change time.
	 */
	public static void clearChangeTime() {
		lastChangeTime = null;
	}
	
	/**
	 * An index outside 0 to 24 throws and is only logged; the new value stays in memory until
	 * saveCustomColors runs.
	 */
	public static void setCategoryColor(int index, int color)
	{
		try {
			customColors[index] = color;
		} catch(Exception ex) {
			Logger.log("CateInfo setCategoryColor Error:" + ex.getMessage());
		}
	}
	/**
	 * Serializes every slot whose value is not -1 as a wrapped color and index pair and overwrites
	 * the CateCustomColor preference with the concatenation; with no overrides an empty string is
	 * stored. Example: only slot 4 set gives one item holding that color and the index 4.
	 */
	public static void saveCustomColors(Context context)
	{
		try
		{
			String key;
			String str="";
			for(int i = 0; i < customColors.length; i++)
			{
				if(customColors[i] != -1)
				{
					key = AppUtils.wrapXMLField(colorKey, Integer.toString(customColors[i]));
					key += AppUtils.wrapXMLField(indexKey, Integer.toString(i));
					key = AppUtils.wrapXMLField(itemKey, key);
					str += key;
					
				}
			}
			SharedPreferences.Editor editor;
			editor = PreferenceManager.getDefaultSharedPreferences(
							context).edit();
			Logger.log("saveCustomColor str:" + str);
			editor.putString("CateCustomColor", str);
			// commit writes synchronously before the method returns.
			editor.commit();
		}
		catch(Exception ex)
		{
			Logger.log("saveCustomColor Error:" + ex.getMessage());
		}
	}
	
	/**
	 * True when the criteria has no calendar or its time is earlier than the last recorded change.
	 * On a call with no stamp the change time becomes now, so a criteria calendar taken before
	 * that moment reports that a refresh is needed.
	 */
	public static boolean needsRefresh(FilterCriteria criteria){
		if(lastChangeTime == null) {
			lastChangeTime = Calendar.getInstance();
		}
		if(criteria.calendar == null)
			return true;
		return (criteria.calendar.getTimeInMillis() < lastChangeTime.getTimeInMillis());
	}
	

	/**
	 * The next getCategoryColor call reloads categories from the database.
	 */
	public static void markCategoriesDirty() {
		categoriesDirty = true;
	}
	/**
	 * Passing true also records now as the change time, which makes needsRefresh report true for
	 * any criteria stamped earlier.
	 */
	public static void markItemCategoriesDirty(boolean timeChangeToo) {
		if(timeChangeToo) {
			lastChangeTime = Calendar.getInstance();
		}
		itemCategoriesDirty = true;
		Logger.log("isItemCatDirty:" + itemCategoriesDirty);
	}
	
	/**
	 * Like getDefaultColorByName, but returns -1 instead of a built-in color when the name is
	 * null, unknown or its slot holds no override.
	 */
	public static int getCustomColor(String name)
	{
		int defColor = -1;
		if(name != null)
		{
			if(name.compareToIgnoreCase("olcategorycolorred") == 0)
			{
				if(customColors[0] != -1)
					return customColors[0];
			}
			else if(name.compareToIgnoreCase("olcategorycolororange") == 0)
			{
				if(customColors[1] != -1)
					return customColors[1];
			}
			else if(name.compareToIgnoreCase("olcategorycolorpeach") == 0)
			{
				if(customColors[2] != -1)
					return customColors[2];
			}
			else if(name.compareToIgnoreCase("olcategorycoloryellow") == 0)
			{
				if(customColors[3] != -1)
					return customColors[3];
			}
			else if(name.compareToIgnoreCase("olcategorycolorgreen") == 0)
			{
				if(customColors[4] != -1)
					return customColors[4];
			}
			else if(name.compareToIgnoreCase("olcategorycolorteal") == 0)
			{
				if(customColors[5] != -1)
					return customColors[5];
			}
			else if(name.compareToIgnoreCase("olcategorycolorolive") == 0)
			{
				if(customColors[6] != -1)
					return customColors[6];
			}
			else if(name.compareToIgnoreCase("olcategorycolorblue") == 0)
			{
				if(customColors[7] != -1)
					return customColors[7];
			}
			else if(name.compareToIgnoreCase("olcategorycolorpurple") == 0)
			{
				if(customColors[8] != -1)
					return customColors[8];
			}
			else if(name.compareToIgnoreCase("olcategorycolormaroon") == 0)
			{
				if(customColors[9] != -1)
					return customColors[9];
			}
			else if(name.compareToIgnoreCase("olcategorycolorsteel") == 0)
			{
				if(customColors[10] != -1)
					return customColors[10];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarksteel") == 0)
			{
				if(customColors[11] != -1)
					return customColors[11];
			}
			else if(name.compareToIgnoreCase("olcategorycolorgray") == 0)
			{
				if(customColors[12] != -1)
					return customColors[12];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkgray") == 0)
			{
				if(customColors[13] != -1)
					return customColors[13];
			}
			else if(name.compareToIgnoreCase("olcategorycolorblack") == 0)
			{
				if(customColors[14] != -1)
					return customColors[14];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkred") == 0)
			{
				if(customColors[15] != -1)
					return customColors[15];
	
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkorange") == 0)
			{
				if(customColors[16] != -1)
					return customColors[16];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkpeach") == 0)
			{
				if(customColors[17] != -1)
					return customColors[17];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkyellow") == 0)
			{
				if(customColors[18] != -1)
					return customColors[18];
		
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkgreen") == 0)
			{
				if(customColors[19] != -1)
					return customColors[19];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkteal") == 0)
			{
				if(customColors[20] != -1)
					return customColors[20];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkolive") == 0)
			{
				if(customColors[21] != -1)
					return customColors[21];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkblue") == 0)
			{
				if(customColors[22] != -1)
					return customColors[22];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkpurple") == 0)
			{
				if(customColors[23] != -1)
					return customColors[23];
			}
			else if(name.compareToIgnoreCase("olcategorycolordarkmaroon") == 0)
			{
				if(customColors[24] != -1)
					return customColors[24];
			}	
		}
		return defColor;
	}
		
	/**
	 * Reads CateCustomColor once and writes each parsed index and color pair into customColors.
	 * Items are split on the closing marker "</vc_cate_item>"; each item's indexKey and colorKey
	 * values are parsed as integers, and an item that fails to parse is logged without stopping
	 * the rest. customColorsLoaded is set even after an error, so there is no retry.
	 */
	public static void loadCustomColors(Context context)
	{
		if(customColorsLoaded == true)
			return;
		String str = "";
		try
		{
			Logger.log("LoadCustomColor");
			str = PreferenceManager.getDefaultSharedPreferences(context)
			.getString("CateCustomColor", "");
			if(AppUtils.isNullOrEmpty(str) == false)
			{
				String[] colors = str.split("</vc_" + itemKey + ">");
				int cnt = colors.length;
				for(int i = 0; i < cnt; i++)
				{
					str = colors[i];
					try
					{
						if(AppUtils.isNullOrEmpty(str)== false)
						{
							String col;
							int ndx,colorCode;
							col = AppUtils.extractVcTagValue(str, indexKey);
							ndx = Integer.parseInt(col);
							col = AppUtils.extractVcTagValue(str, colorKey);
							colorCode = Integer.parseInt(col);
							// Negative slots are skipped; an index past the array throws into the
							// per-item catch.
							if(ndx >= 0)
							{
								customColors[ndx] = colorCode;
							}
						}
					}
					catch(Exception ex)
					{
						Logger.log("LoadCustomColor Item Error:" + ex.getMessage());
					}
				}
			}
		}
		catch(Exception ex1)
		{
			Logger.log("LoadCustomColor Error:" + ex1.getMessage());
		}
		customColorsLoaded = true;
	}
	
	/**
	 * Both branches end in getDefaultColorByName, so the result is the same either way; a null
	 * name throws on indexOf and yields -1433892728.
	 */
	public static int resolveColorName(String colorName)
	{
		int col;
		try
		{
			if(colorName.indexOf("dark") >= 0)
				col = CategoryColors.getDefaultColorByName(colorName);
			else
				col = CategoryColors.getDefaultColor(colorName);
		}
		catch(Exception ex)
		{
			col = -1433892728;
		}
		return col;
	}
	/**
	 * Delegates straight to getDefaultColorByName.
	 */
	public static int getDefaultColor(String name) {
		return getDefaultColorByName(name);
	}
	
	
	/**
	 * Clears and reloads the category list from the categories table, resolving each row's
	 * olcolorcode through the palette so current overrides apply. The database is closed in
	 * finally even if reading fails, and the list is sorted before categoriesDirty is cleared.
	 * Colors are resolved only at load time, so changed overrides show after the next refresh.
	 */
	public static void refreshCategories(Context context)
	{
		try {
			NamedColor ci;
			categories.clear();
			ContactDatabase db = new ContactDatabase(context);
			db.open();
			try {
			db.queryTable("categories", null);
			while(!db.isEnd())
			{
				String title = db.getString("name");
				// Null names become empty strings so the title comparator never meets null.
				if(title == null)
					title = "";
				String colCode = db.getString("olcolorcode");
				int color = CategoryColors.getDefaultColorByName(colCode);
				ci = new NamedColor(title, color, colCode);
				categories.add(ci);
				db.moveNext();
			}
			} finally {
				db.close();
			}
			Collections.sort(categories, new CategoryNameComparator());
			categoriesDirty = false;
		}
		catch(Exception ex)
		{
			Logger.log("RefreshCategoryList Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Rebuilds the item cache from queryItemCategories, merging consecutive rows that share item
	 * id and type into one entry. The first row supplies the color code; flag becomes true if any
	 * merged row has item_share_readwrite 1, and count becomes 1 if any has item_share_mode 1.
	 * Example: rows (contacts, 5, readwrite 0, mode 0) then (contacts, 5, readwrite 1, mode 1)
	 * give one entry with flag true and count 1. Only adjacent rows merge, so the query order
	 * decides grouping.
	 */
	private static void refreshItemCategories(final Context context)
	{
		try {
			Logger.log("RefreshItemCategoryList");
			// Previous-row key; the data null check below covers a first row that happens to match
			// these start values.
			long itemID = -1;
			String itemType = "";
			CategoryColor data = null;
			itemCategories.clear();
			ContactDatabase db = new ContactDatabase(context);
			db.open();
			try {
			db.queryItemCategories();
			while(!db.isEnd())
			{
				long itmID = db.getLong("itemid");
				String colCode = db.getString("olcolorcode");
				String type = db.getString("itemtype");
				int flag = db.getInt("item_share_readwrite");
				int count = db.getInt("item_share_mode");
				// Rows with a null type are skipped and leave the previous-row key unchanged.
				if(type != null) {
					// consecutive rows for the same item are merged into one entry
					if(itmID == itemID && type.compareTo(itemType) == 0) {
						if(data != null) {
							if(flag == 1)
								data.flag = true;
							if(count == 1) {
								data.count = 1;
							}
						}
					} else {
						data = new CategoryColor(type, itmID, colCode);
						data.count = count;
						data.flag = (flag == 1) ? true : false;
						itemCategories.add(data);
					}
					itemType = type;
					itemID = itmID;
				}
				db.moveNext();
			}
			} finally {
				db.close();
			}
			// Sorting only after merging keeps the adjacency-based merge intact while giving
			// findItemCategory its search order.
			Collections.sort(itemCategories, new ItemCategoryComparator());
		}
		catch(Exception ex)
		{
			Logger.log("RefreshItemCategoryList Error:" + ex.getMessage());
		}
		// Cleared whether or not loading succeeded; only markItemCategoriesDirty sets it again.
		itemCategoriesDirty = false;
	}
}
