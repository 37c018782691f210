/*
 * Keeps a fixed, numbered catalogue of drawable icons and lets the app refer to any icon by a
 * plain string: either a catalogue index such as "12" or the path of a custom image file stored
 * under the app's data directory. Icon indices are turned into inline text tags and rendered as
 * image spans, or resolved to resource ids for image views. Custom pictures are downsampled,
 * optionally rotated and saved as JPEG files in the icon folder. Two newline-separated UTF-8 list
 * files in the data directory hold favorites and a most-recent-first history. Every write reloads
 * the whole list, edits it in memory and rewrites the file.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconManager {
	public static int defaultSize = 32;
	/**
	 * Fallback image shown by the view loaders and returned by iconIdForIndex when a value cannot
	 * be resolved.
	 */
	static int warningIcon = R.drawable.zzz_sign_warning;
	/**
	 * Built lazily by applyIconSpans on first use and then reused, because it depends only on the
	 * fixed catalogue size.
	 */
	private static Pattern iconPattern;

	public static int resourceIdFromTag(String rawTag) {
		try{
		    if(rawTag.length()>2) {
		        int iconIndex = Integer.parseInt(rawTag.substring(2).trim());
				return iconResources[iconIndex];
		    }			
		}catch(Exception ex){
		}
		return -1;
	}
	
	
	/**
	 * Rotates by the given number of degrees with filtering on. A 90 or 270 degree turn swaps
	 * width and height, which the "before/after" width logs in createThumbnailBytes make visible.
	 */
	private static Bitmap rotateBitmap(Bitmap source, int angle){
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}	

	/**
	 * Reads the file twice: first for its dimensions only, with no pixels allocated, then for a
	 * decode at the chosen power-of-two sample size. Returns null if either pass throws.
	 */
	private static Bitmap decodeSampledFile(String filePath, int requiredSize){
	    try {
	    	
			File f = new File(filePath);
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        FileInputStream boundsIn = new FileInputStream(f);
	        BitmapFactory.decodeStream(boundsIn, null, o);
	        boundsIn.close();

	        int scale = 1;
	        // Doubles the scale while both halved dimensions still reach the required size. For
	        // example, 1000x800 with a required size of 100 goes from 1 to 2 (500, 400), to 4
	        // (250, 200), to 8 (125, 100), then stops because 62 < 100. The result is roughly
	        // 125x100, so the output is never scaled exactly to the required size. If the loop ran
	        // at least once, both sides stay at or above it.
	        while ((o.outWidth / scale / 2 >= requiredSize) && (o.outHeight / scale / 2 >= requiredSize)) {
	            scale *= 2;
	        }
	        
	        Logger.log("decodeFile o.outHeight:"  + o.outHeight);
	        Logger.log("decodeFile o.outWidth:"  + o.outWidth);
	        Logger.log("decodeFile REQUIRED_SIZE:"  + requiredSize);
	        Logger.log("decodeFile scale:"  + scale);

	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        // The stream opened for the bounds pass was already consumed, so a fresh stream is
	        // needed for the real decode.
	        FileInputStream decodeIn = new FileInputStream(f);
	        Bitmap decoded = BitmapFactory.decodeStream(decodeIn, null, o2);
	        decodeIn.close();
	        return decoded;
	    } catch(Exception ex) {
	        Logger.log("decodeFile Error:" + ex.getMessage());
	    }
		return null;
	}

	/**
	 * Scans the text for every catalogue tag and overlays each match with an image span. The
	 * original characters are kept, so the returned text still contains the tag strings underneath
	 * the images. Tags that resolve to no resource are left as plain text.
	 */
	public static CharSequence applyIconSpans(Context context, CharSequence text, int iSize) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if(iconPattern == null){
			iconPattern = buildIconPattern();			
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the drawables at a quarter of their width and height when the size is 16, and at
		// half otherwise. This is the only use of iSize, so any other value behaves like the
		// non-16 case.
		options.inSampleSize = (iSize == 16) ? 4 : 2; 
		
		Matcher matcher = iconPattern.matcher(text);
		while (matcher.find()) {
			int resId = resourceIdFromTag(matcher.group());
			if (resId >= 0) {
			    Bitmap pic = BitmapFactory.decodeResource(context.getResources(), resId, options);
				builder.setSpan(new ImageSpan(context, pic), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
	
	public static String iconTag(int iconIndex) {
		return ":@" + iconIndex + " ";
	}	

    /**
     * Returns dataDir + "/icons/" with a trailing slash so callers can append a file name
     * directly. The path is returned even if creating the directory fails. mkdir creates only the
     * last level.
     */
    public static String getIconFolder(Context context) {  
    	String destPath = context.getApplicationInfo().dataDir + "/icons/";
    	try{
	    	File destDir =  new File(destPath);
	    	if (!destDir.exists()) {
	    		Logger.log("Make Dir:" + destPath);
	    		destDir.mkdir();
	    	}
    	}catch(Exception ex){
    		Logger.log("getImageFolder Error:" + ex.getMessage());
    	}
    	
    	return destPath;
    }  	

	/**
	 * An icon's identity is its position in this array. Tags, history and favorites lines, and
	 * loadIconList entries all store the index as text. Inserting, removing or reordering entries
	 * therefore changes which picture existing saved data shows.
	 */
	private static Integer[] iconResources = { 
            R.drawable.zzz_animal_bird, R.drawable.zzz_animal_butterfly, R.drawable.zzz_animal_cat, R.drawable.zzz_animal_chicken, 
            R.drawable.zzz_animal_cow, R.drawable.zzz_animal_cow_strong, R.drawable.zzz_animal_crocodile, R.drawable.zzz_animal_dinosaur, 
            R.drawable.zzz_animal_dog, R.drawable.zzz_animal_dog2, R.drawable.zzz_animal_elephant, R.drawable.zzz_animal_fish, 
            R.drawable.zzz_animal_hawk, R.drawable.zzz_animal_house, R.drawable.zzz_animal_icon076, R.drawable.zzz_animal_icon085, 
            R.drawable.zzz_animal_jessica, R.drawable.zzz_animal_ladybird, R.drawable.zzz_animal_monkey, R.drawable.zzz_animal_mouse, 
            R.drawable.zzz_animal_panda, R.drawable.zzz_animal_peafowl, R.drawable.zzz_animal_penguin, R.drawable.zzz_animal_pig, 
            R.drawable.zzz_animal_rabbit, R.drawable.zzz_animal_sheep, R.drawable.zzz_animal_squirrel, R.drawable.zzz_animal_tiger, 
            R.drawable.zzz_animal_tweet, R.drawable.zzz_animal_tweet2, R.drawable.zzz_build_apartment, R.drawable.zzz_build_automarket, 
            R.drawable.zzz_build_cake, R.drawable.zzz_build_company, R.drawable.zzz_build_estaurant, R.drawable.zzz_build_factory, 
            R.drawable.zzz_build_fruitshop, R.drawable.zzz_build_home, R.drawable.zzz_build_home2, R.drawable.zzz_build_hospital, 
            R.drawable.zzz_build_noshery, R.drawable.zzz_build_postoffice, R.drawable.zzz_build_school, R.drawable.zzz_build_shop, 
            R.drawable.zzz_build_storage, R.drawable.zzz_christmas_santa, R.drawable.zzz_christmas_temp, R.drawable.zzz_christmas_tree, 
            R.drawable.zzz_face_baby, R.drawable.zzz_face_doctor, R.drawable.zzz_face_engineer, R.drawable.zzz_face_girl, 
            R.drawable.zzz_face_male, R.drawable.zzz_face_murse, R.drawable.zzz_face_policeman, R.drawable.zzz_face_rescuer, 
            R.drawable.zzz_face_woman, R.drawable.zzz_fin_auction, R.drawable.zzz_fin_creditcard, R.drawable.zzz_fin_crown, 
            R.drawable.zzz_fin_diamond, R.drawable.zzz_fin_fund, R.drawable.zzz_fin_gourmetfood, R.drawable.zzz_fin_guarantee, 
            R.drawable.zzz_fin_money, R.drawable.zzz_fin_savemoney, R.drawable.zzz_fin_spend, R.drawable.zzz_food2_birthday, 
            R.drawable.zzz_food2_bread, R.drawable.zzz_food2_cake_cherry, R.drawable.zzz_food2_candy, R.drawable.zzz_food2_cheese, 
            R.drawable.zzz_food2_hamburger, R.drawable.zzz_food2_hotdog, R.drawable.zzz_food2_icecream, R.drawable.zzz_food2_mike, 
            R.drawable.zzz_food2_popcorn, R.drawable.zzz_food2_sausage, R.drawable.zzz_food2_wine, R.drawable.zzz_food2_wine2, 
            R.drawable.zzz_food3_cup, R.drawable.zzz_food3_teapot, R.drawable.zzz_food_apple, R.drawable.zzz_food_apple2, 
            R.drawable.zzz_food_banana, R.drawable.zzz_food_btrawberry, R.drawable.zzz_food_eggplant, R.drawable.zzz_food_grape, 
            R.drawable.zzz_food_orange, R.drawable.zzz_food_orange2, R.drawable.zzz_food_pear, R.drawable.zzz_food_pumpkin, 
            R.drawable.zzz_food_tomato, R.drawable.zzz_food_watermelon, R.drawable.zzz_game_control, R.drawable.zzz_game_gongfu, 
            R.drawable.zzz_game_good, R.drawable.zzz_green_flower, R.drawable.zzz_green_leave, R.drawable.zzz_green_rose, 
            R.drawable.zzz_green_tree, R.drawable.zzz_med_doctor, R.drawable.zzz_med_medicament, R.drawable.zzz_med_medicament_10, 
            R.drawable.zzz_med_medicament_12, R.drawable.zzz_med_medicament_17, R.drawable.zzz_med_medicament_8, R.drawable.zzz_office_awards, 
            R.drawable.zzz_office_books, R.drawable.zzz_office_chart1, R.drawable.zzz_office_chart2, R.drawable.zzz_office_chart4, 
            R.drawable.zzz_office_comp_apple_computer, R.drawable.zzz_office_comp_notebook, R.drawable.zzz_office_comp_serverconfig, R.drawable.zzz_office_comp_windowscomputer, 
            R.drawable.zzz_office_contact, R.drawable.zzz_office_cup2, R.drawable.zzz_office_diploma, R.drawable.zzz_office_document, 
            R.drawable.zzz_office_email, R.drawable.zzz_office_portfolio, R.drawable.zzz_office_portfolio2, R.drawable.zzz_office_script, 
            R.drawable.zzz_office_temp, R.drawable.zzz_office_temp2, R.drawable.zzz_office_testimonials, R.drawable.zzz_office_text, 
            R.drawable.zzz_other_art, R.drawable.zzz_other_bumbershoot, R.drawable.zzz_other_camera1, R.drawable.zzz_other_certificate, 
            R.drawable.zzz_other_clock, R.drawable.zzz_other_favroites, R.drawable.zzz_other_forward, R.drawable.zzz_other_fuel, 
            R.drawable.zzz_other_hat01, R.drawable.zzz_other_hat04, R.drawable.zzz_other_hat05, R.drawable.zzz_other_icon001, 
            R.drawable.zzz_other_icon002, R.drawable.zzz_other_instruments, R.drawable.zzz_other_medialibrary, R.drawable.zzz_other_music, 
            R.drawable.zzz_other_planning, R.drawable.zzz_other_rescue, R.drawable.zzz_other_sms, R.drawable.zzz_other_sound, 
            R.drawable.zzz_other_speed, R.drawable.zzz_other_supply, R.drawable.zzz_other_tel, R.drawable.zzz_other_temp3, 
            R.drawable.zzz_other_washer, R.drawable.zzz_other_wheel, R.drawable.zzz_park_amusement, R.drawable.zzz_park_horse, 
            R.drawable.zzz_park_love, R.drawable.zzz_people_groups, R.drawable.zzz_people_policeman, R.drawable.zzz_people_user, 
            R.drawable.zzz_people_user2, R.drawable.zzz_shop_gift, R.drawable.zzz_shop_gifts, R.drawable.zzz_shop_sale, 
            R.drawable.zzz_shop_shoes, R.drawable.zzz_shop_shopping, R.drawable.zzz_shop_shopping2, R.drawable.zzz_sign_balloon_all, 
            R.drawable.zzz_sign_balloon_blue, R.drawable.zzz_sign_balloon_green, R.drawable.zzz_sign_balloon_orange, R.drawable.zzz_sign_balloon_purple, 
            R.drawable.zzz_sign_balloon_red, R.drawable.zzz_sign_block, R.drawable.zzz_sign_confirm_blue, R.drawable.zzz_sign_confirm_danger, 
            R.drawable.zzz_sign_confirm_green, R.drawable.zzz_sign_confirm_succor, R.drawable.zzz_sign_flag_blue, R.drawable.zzz_sign_flag_green, 
            R.drawable.zzz_sign_flag_red, R.drawable.zzz_sign_flag_yellow, R.drawable.zzz_sign_hot, R.drawable.zzz_sign_icon103, 
            R.drawable.zzz_sign_newest, R.drawable.zzz_sign_other_icon034, R.drawable.zzz_sign_other_icon035, R.drawable.zzz_sign_other_ssl, 
            R.drawable.zzz_sign_other_star, R.drawable.zzz_sign_right, R.drawable.zzz_sign_unavailable, R.drawable.zzz_sign_warning, 
            R.drawable.zzz_sign_wrong, R.drawable.zzz_smiley_01, R.drawable.zzz_smiley_02, R.drawable.zzz_smiley_03, 
            R.drawable.zzz_smiley_04, R.drawable.zzz_smiley_05, R.drawable.zzz_smiley_06, R.drawable.zzz_smiley_07, 
            R.drawable.zzz_smiley_08, R.drawable.zzz_smiley_09, R.drawable.zzz_smiley_10, R.drawable.zzz_smiley_11, 
            R.drawable.zzz_smiley_12, R.drawable.zzz_smiley_13, R.drawable.zzz_smiley_14, R.drawable.zzz_smiley_15, 
            R.drawable.zzz_smiley_17, R.drawable.zzz_sport_badminton, R.drawable.zzz_sport_baseball, R.drawable.zzz_sport_basketball, 
            R.drawable.zzz_sport_boxing, R.drawable.zzz_sport_cricket, R.drawable.zzz_sport_football, R.drawable.zzz_sport_football2, 
            R.drawable.zzz_sport_sailing, R.drawable.zzz_sport_squash, R.drawable.zzz_travel_air_flight, R.drawable.zzz_travel_air_flight2, 
            R.drawable.zzz_travel_air_helicopter, R.drawable.zzz_travel_ambulance, R.drawable.zzz_travel_bus, R.drawable.zzz_travel_car, 
            R.drawable.zzz_travel_car2, R.drawable.zzz_travel_car3, R.drawable.zzz_travel_forklift, R.drawable.zzz_travel_military, 
            R.drawable.zzz_travel_school, R.drawable.zzz_travel_ship, R.drawable.zzz_travel_taxi, R.drawable.zzz_travel_train, 
            R.drawable.zzz_travel_truck, R.drawable.zzz_weather_cloudies, R.drawable.zzz_weather_cloudytosun, R.drawable.zzz_weather_drencher, 
            R.drawable.zzz_weather_good, R.drawable.zzz_weather_rainbow, R.drawable.zzz_weather_sun, R.drawable.zzz_weather_ultraviolet, 
            R.drawable.zzz_z00_archery, R.drawable.zzz_z00_beach, R.drawable.zzz_z00_bike1, R.drawable.zzz_z00_bike2, 
            R.drawable.zzz_z00_icon066, R.drawable.zzz_z00_kayak, R.drawable.zzz_z00_swimming };

	/**
	 * Builds "(q0|q1|...|qN)" from the quoted tag of every catalogue index. The loop leaves a
	 * trailing '|', which the replace step turns into the closing parenthesis. Quoting keeps ':'
	 * and '@' literal.
	 */
	private static Pattern buildIconPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (int i = 0; i < iconResources.length; i++) {
			patternString.append(Pattern.quote(iconTag(i)));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * Does nothing for a null or empty value. Otherwise it appends the value only when no exact
	 * string match is already present, so the list holds no duplicates added this way. Duplicates
	 * are not pruned on load, though. When the favorites file does not exist yet, loadFavorites
	 * leaves the list empty, and the file is created holding this single entry.
	 */
	public static void addToFavorites(Context context, String strFile) {
		try{
			if(AppUtils.isNullOrEmpty(strFile)) return;
			
			String baseFolder = context.getApplicationInfo().dataDir;
			File iconFile =  new File(baseFolder + "/icon_favorites.lst");
			Logger.log("Add2IconFavorites:" + iconFile.getPath());
			ArrayList<String> iconList = new ArrayList<String>();
			loadFavorites(context, iconList);
			Logger.log("Add2IconFavorites item loaded:" + iconList.size());
			boolean isFound = false;
			for(int i=0; i < iconList.size(); i++) {
				if(strFile.compareTo(iconList.get(i)) == 0) {
					isFound = true;
					break;
				}
			}
			Logger.log("Add2IconFavorites isFound:" + isFound);
			if(!isFound){
				iconList.add(strFile);
				
				// Truncates and rewrites the whole file from the in-memory list, one entry per
				// line. Because the list was loaded first, earlier entries are kept.
				FileOutputStream in = new FileOutputStream(iconFile.getAbsolutePath());				
				OutputStreamWriter oWriter = new OutputStreamWriter(in, "UTF-8"); 
				for(int i=0; i < iconList.size(); i++) {
					oWriter.write(iconList.get(i) + "\n");
				}
				oWriter.close();
				
				Logger.log("Add2IconFavorites, favorites is updated.");				
			}
			
			
		}catch(Exception ex){
			Logger.log("Add2IconFavorites Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Empties the caller's list before opening the file, so a missing or unreadable history file
	 * leaves it empty rather than stale. Errors are logged, not thrown.
	 */
	private static void loadHistory(Context context, ArrayList<String> iconList) {
		try{
			String baseFolder = context.getApplicationInfo().dataDir;
			File iconFile =  new File(baseFolder + "/icon_history.lst");
			iconList.clear();
			Logger.log("LoadRecentIcons:" + iconFile.getAbsolutePath());
			
    		FileInputStream fin = new FileInputStream(iconFile.getAbsolutePath());
    		InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
    		BufferedReader reader = new BufferedReader(isr);
    		String line = null;
    		while ((line = reader.readLine()) != null) {
    			Logger.log("Load line:[" + line + "]");
    			if(line != null) {
    				line.trim();
    				if(line.length() > 0){
    					// A line is kept if it is a valid catalogue index or names an existing
    					// file. Deleted custom icons therefore drop out of the loaded history, and
    					// addToHistory persists that pruning on its next write.
    					boolean isValid =  false;
    					if(isValidIconIndex(line)) isValid = true;
    					else{
    						File fileIcon = new File(line);
    						if(fileIcon.exists()) isValid = true;
    					}
    					
    					if(isValid) iconList.add(line);
    				}
    			}
    		}
    		isr.close();
    					
			Logger.log("LoadRecentIcons loaded:" + iconList.size());						
		}catch(Exception ex) {
			Logger.log("LoadRecentIcons Error:" + ex.getMessage());
		}		
	}
	
	/**
	 * Selectors for loadIconList. typeAll (0) is the default; values outside 0–3 leave the result
	 * list empty.
	 */
	public static int typeHistory = 1;
	public static int typeFavorites = 2;
	public static int typeAll = 0;
	public static int typeCustom = 3;
	
	public static int defaultType = typeAll; 
	
	/**
	 * Fills the caller's list with icon value strings. History and favorites return early from
	 * their own loaders. typeAll adds every catalogue index "0".."n-1" and then falls through to
	 * the custom-folder scan, while typeCustom runs only that scan. Custom entries are full file
	 * paths, in whatever order the directory listing returns them. Subdirectories are skipped.
	 */
	public static void loadIconList(Context context, ArrayList<String> iconMatrix, int iType) {
		try{
			iconMatrix.clear();
			
			if(iType == typeHistory) {
				loadHistory(context, iconMatrix);
				return;
			}else if(iType == typeFavorites) {
				loadFavorites(context, iconMatrix);
				return;
			}else if(iType == typeAll) {
				// add resource icons
				for(int i = 0; i< iconResources.length; i++){
					iconMatrix.add(Integer.toString(i));
				}
			}

			if( (iType == typeAll)||(iType == typeCustom) ) {
				
				Logger.log("Loading custom icons");
				
		    	File f = new File(getIconFolder(context));			
				File[] files = f.listFiles();
				
				// listFiles returns null when the folder cannot be read, for instance if
				// getIconFolder failed to create it. In that case no custom icons are added.
				if(files != null) {				
					Logger.log("ReloadArray Files count:" + files.length);
					for (File fileName : files) {					
						if(!fileName.isDirectory()) {
							try{
								Logger.log("Adding Files:" + fileName.getPath());
								iconMatrix.add(fileName.getPath());							
							}catch(Exception ex){
							}						
						}
					}
				}
			}	    	
			
		}catch(Exception ex) {
			Logger.log("getIconFiles Error:" + ex.getMessage());
		}		
	}

	
	/**
	 * Accepts only file paths. A null or empty value, or one naming no existing file such as a
	 * catalogue index string, shows the warning icon. The file is decoded at full size, unlike
	 * loadIntoViewScaled. Any exception also falls back to the warning icon.
	 */
	public static void loadIntoView(ImageView imgView, String sValue){
		try{
			if(AppUtils.isNullOrEmpty(sValue)){
				imgView.setImageResource(warningIcon);
				return;
			}
			
			File fileIcon = new File(sValue);
			if(fileIcon.exists()) {
					imgView.setImageBitmap(BitmapFactory.decodeFile(sValue));
			}else {
				imgView.setImageResource(warningIcon);
			}
		}catch(Exception ex){
			imgView.setImageResource(warningIcon);
			Logger.log("Load2ImageView Error:" + ex.getMessage());
		}
	}

	/**
	 * Follows the same rules as loadIntoView, but decodes through decodeSampledFile using iSize as
	 * the required size. A large image is therefore loaded at a reduced power-of-two sample size.
	 */
	public static void loadIntoViewScaled(ImageView imgView, String sValue, int iSize){
		try{
			if(AppUtils.isNullOrEmpty(sValue)){
				imgView.setImageResource(warningIcon);
				return;
			}
			
			File fileIcon = new File(sValue);
			if(fileIcon.exists()) {
				imgView.setImageBitmap(decodeSampledFile(sValue, iSize));
			}else {
				imgView.setImageResource(warningIcon);
			}
		}catch(Exception ex){
			imgView.setImageResource(warningIcon);
			Logger.log("Load2ImageView Error:" + ex.getMessage());
		}
		
	}	

	
	/**
	 * An angle of -1 means no rotation. If createThumbnailBytes returns null, no file is written
	 * and the method returns false.
	 */
	public static boolean saveIconToLibrary(Context context, String strFilePath, int iSize, int angle) {
		boolean isSuccess = false;
	    try {
	        byte[] arr = createThumbnailBytes(strFilePath, iSize, angle);
	        if (arr == null) return false;
	        // Each save goes to a new time-based name in the icon folder, so existing library
	        // icons are not overwritten.
	        FileOutputStream out = new FileOutputStream(newIconFilePath(context));
			out.write(arr);
	        out.close();
	        isSuccess = true;
	    } catch (Exception ex) {
	    	isSuccess = false;
	    	Logger.log("AddImageToLibrary Error:" + ex.getMessage());
	    }
		return isSuccess;	
	}
	

	/**
	 * Stores the given bytes unchanged as a new library icon, with no decoding, resizing or
	 * rotation. Returns false if opening or writing the file throws.
	 */
	public static boolean writeBytesToFile(Context context, byte[] arrBytes) {
		boolean isSuccess = false;
	    try {
	        FileOutputStream out = new FileOutputStream(newIconFilePath(context));
	        out.write(arrBytes);
	        out.close();
	        isSuccess = true;
	    } catch (Exception ex) {
	    	isSuccess = false;
	    	Logger.log("writeBytes2File Error:" + ex.getMessage());
	    }
		return isSuccess;	
	}
	
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**
	 * Produces full-quality JPEG bytes of a downsampled, optionally rotated copy of the image. If
	 * decoding fails, decodeSampledFile returns null and the first getWidth call throws. The catch
	 * then leaves arr null, which saveIconToLibrary treats as failure.
	 */
	private static byte[] createThumbnailBytes(String myPath, int DESIRED_IMAGE_SIZE, int angle) {
		byte[] arr = null;
		try {

			Bitmap myBitmap = decodeSampledFile(myPath, DESIRED_IMAGE_SIZE);
			
			Logger.log("createSmallPicture displaySize: " + DESIRED_IMAGE_SIZE);
			Logger.log("createSmallPicture  myBitmap.getWidth(): " + myBitmap.getWidth());
			Logger.log("createSmallPicture  myBitmap.getWidth(): " + myBitmap.getHeight());

			// rotate bitmap if needed
			if (angle != -1){
				Logger.log("before  myBitmap.getWidth(): " + myBitmap.getWidth());
				myBitmap = rotateBitmap(myBitmap, angle);
				Logger.log("after  myBitmap.getWidth(): " + myBitmap.getWidth());
			}
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// compress the bitmap as JPEG into the byte stream
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			arr = stream.toByteArray();

			Logger.log(" arr.length): " + arr.length);					
			
		} catch (Exception ex) {
			Logger.log("setSmallPicture Error:" + ex.getMessage());
		}
		return arr;
	}
	
	/**
	 * Resolves a catalogue index string to its drawable. Any failure, such as null, non-numeric
	 * text, or a negative or too-large index, yields the warning icon. This differs from
	 * resourceIdFromTag, which returns -1.
	 */
	public static int iconIdForIndex(String idx) {
		try {
			return iconResources[Integer.parseInt(idx)];
		} catch (Exception e) {
			return warningIcon;
		}
	}	

	
	/**
	 * Builds the name as the folder path plus "icon_" and a timestamp formatted to the second,
	 * with no extension. mkdirs also creates missing parent directories, which the single-level
	 * mkdir in getIconFolder does not.
	 */
	private static String newIconFilePath(Context context) {
		
		String destPath = getIconFolder(context);
		String imageFilePath = destPath + "icon_" + AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
		
		try{			
			File destDir = new File(destPath);			
			destDir.mkdirs();
		}catch(Exception ex){
		}
		
        return imageFilePath;
	}
	
	/**
	 * Removes only the first exact match. The file is rewritten only when a match was found, so
	 * asking to remove an unknown value leaves the file untouched.
	 */
	public static void removeFromFavorites(Context context, String strFile) {
		try{
			Logger.log("RemoveFromIconFavorites strFile:" + strFile);
			if(AppUtils.isNullOrEmpty(strFile)) return;
			
			String baseFolder = context.getApplicationInfo().dataDir;
			File iconFile =  new File(baseFolder + "/icon_favorites.lst");
			Logger.log("RemoveFromIconFavorites:" + iconFile.getPath());
			ArrayList<String> iconList = new ArrayList<String>();
			loadFavorites(context, iconList);
			Logger.log("RemoveFromIconFavorites item loaded:" + iconList.size());
			boolean isFound = false;
			for(int i=0; i < iconList.size(); i++) {
				if(strFile.compareTo(iconList.get(i)) == 0) {
					iconList.remove(i);
					isFound = true;
					break;
				}
			}
			Logger.log("RemoveFromIconFavorites isFound:" + isFound);
			Logger.log("RemoveFromIconFavorites iconList.size():" + iconList.size());
			
			if(isFound) {				
				FileOutputStream in = new FileOutputStream(iconFile.getAbsolutePath());				
				OutputStreamWriter oWriter = new OutputStreamWriter(in, "UTF-8"); 
				for(int i=0; i < iconList.size(); i++) {
					oWriter.write(iconList.get(i) + "\n");
				}
				oWriter.close();
				
				Logger.log("RemoveFromIconFavorites, favorites is updated.");				
			}
		}catch(Exception ex){
			Logger.log("RemoveFromIconFavorites Error:" + ex.getMessage());
		}
	}	
	
	/**
	 * Reads every non-empty line as-is. Unlike loadHistory, it does not check that indices are in
	 * range or that files still exist, so favorites can list deleted custom icons.
	 */
	private static void loadFavorites(Context context, ArrayList<String> iconList) {
		try{
			String baseFolder = context.getApplicationInfo().dataDir;
			File iconFile =  new File(baseFolder + "/icon_favorites.lst");
			iconList.clear();
			Logger.log("LoadFavoriteIcons:" + iconFile.getAbsolutePath());
			
    		FileInputStream fin = new FileInputStream(iconFile.getAbsolutePath());
    		InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
    		BufferedReader reader = new BufferedReader(isr);
    		String line = null;
    		while ((line = reader.readLine()) != null) {
    			Logger.log("Load line:[" + line + "]");
    			if(line != null) {
    				line.trim();
    				if(line.length() > 0)
    					iconList.add(line);
    			}
    		}
    		isr.close();
    					
			Logger.log("LoadFavoriteIcons loaded:" + iconList.size());						
		}catch(Exception ex) {
			Logger.log("LoadFavoriteIcons Error:" + ex.getMessage());
		}		
	}

	/**
	 * Keeps the history most-recent-first with a cap of 30. An existing exact match is moved to
	 * the front. A new value is inserted at the front after dropping the last entry when 30 or
	 * more are already loaded. For example, with 30 entries, adding a new value removes entry 30
	 * and keeps 30 in total.
	 */
	public static void addToHistory(Context context, String strFile) {
		try{
			if(AppUtils.isNullOrEmpty(strFile)) return;
			
			String baseFolder = context.getApplicationInfo().dataDir;
			File iconFile =  new File(baseFolder + "/icon_history.lst");
			Logger.log("Add2IconHistory:" + iconFile.getPath());
			ArrayList<String> iconList = new ArrayList<String>();
			loadHistory(context, iconList);
			
			Logger.log("Add2IconHistory item loaded:" + iconList.size());
			boolean isFound = false;
			
			for(int i=0; i < iconList.size(); i++) {
				if(strFile.compareTo(iconList.get(i)) == 0) {
					
					// remove old item
					iconList.remove(i);
					// add icon to first
					iconList.add(0, strFile);
					
					isFound = true;
					break;
				}
				
			}
			
			if(!isFound ) {
			
				// remove last item
				if(iconList.size() >= 30){
					iconList.remove(iconList.size()-1);
				}
				
				// add icon to first
				iconList.add(0, strFile);
				
			}
				
				// Rewrites the file on every call, even when the value was already first. This
				// also saves any invalid entries that loadHistory filtered out.
				FileOutputStream in = new FileOutputStream(iconFile.getAbsolutePath());				
				OutputStreamWriter oWriter = new OutputStreamWriter(in, "UTF-8"); 
				for(int i=0; i < iconList.size(); i++) {
					oWriter.write(iconList.get(i) + "\n");
				}
				oWriter.close();
				
			
			
		}catch(Exception ex){
			Logger.log("Add2IconHistory Error:" + ex.getMessage());
		}
	}

	
	
	/**
	 * True only for an integer string within 0..catalogue size - 1. For example, "0" is valid,
	 * while "-1", "abc" and a number equal to the catalogue length are not. Null, empty text and
	 * parse errors all return false.
	 */
	public static boolean isValidIconIndex(String sIconIdx){
		try{
			
			if(AppUtils.isNullOrEmpty(sIconIdx)) return false;
			
			int iIconIdx = Integer.parseInt(sIconIdx);
			if(iIconIdx >= 0) {
				if(iIconIdx < iconResources.length) return true;
			}
			
		}catch(Exception ex){
		}
		return false;
	}	
	
}
