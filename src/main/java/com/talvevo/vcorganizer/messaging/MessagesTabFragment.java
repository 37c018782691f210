/*
 * Shows chat messages in a list over a wallpaper background. onCreateView opens the database once,
 * calls refreshMessages to show a quick low-resolution wallpaper and start
 * MessagesTabWallpaperLoadTask, and binds an empty MessageAdapter; onResume then runs
 * MessagesReQueryTask through updateMessageList to fill it. displayWallpaper consumes the
 * wallpaper field and clears it, so each load is shown once. onDestroy closes the adapter and the
 * database.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import java.io.File;

@SuppressLint("NewApi")
public class MessagesTabFragment extends Fragment {

    private TaskDatabase dataManager;
    
    MessageAdapter messageAdapter;
	
	ListView messageList;
    
	String accountId;
	Bitmap wallpaper;
	LinearLayout backgroundLayout;

    private ChatSettings accountManager;
	
	/**
	 * Starts true; not changed anywhere in this class.
	 */
	boolean initialLoad= true;
	
	/**
	 * Shows a downscaled wallpaper right away, then starts MessagesTabWallpaperLoadTask.
	 */
	private void refreshMessages() {
		// loadWallpaper(true) decodes a small copy and displayWallpaper shows it at once, before
		// the background task starts.
		loadWallpaper(true);
		displayWallpaper();
		new MessagesTabWallpaperLoadTask(this).execute();
	}
	
	final void displayWallpaper() {
		try {
            if (wallpaper != null) {
            	BitmapDrawable background= new BitmapDrawable(wallpaper);
            	background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            	// Repeat tiling in both directions fills the layout when the bitmap is smaller
            	// than it.
            	backgroundLayout.setBackgroundDrawable(background);
            }
            else {
            	backgroundLayout.setBackgroundResource(R.drawable.chat_background);
            }
            // Cleared after use so the field no longer holds the bitmap; another call shows the
            // default background unless loadWallpaper runs again.
            wallpaper= null;
        } 
        catch (Exception ex) {
            Logger.log("displayWallpaper Error:" + ex.getMessage());
        }
	}
    
    @TargetApi(5)
    final void loadWallpaper(boolean shrink)
    {
        try {
	        wallpaper= null;
	        // A blank preference or a missing file leaves wallpaper null, so displayWallpaper
	        // falls back to the default background.
	        String fileName= MessageHelper.getPrefString(getActivity(), null, "wallpaper", null);
	        
	        if (MessageHelper.isBlank(fileName)) {
		        return;
	        }
	        
	        File sdImageFileName = new File(fileName);
	        if (sdImageFileName.exists())
	        {
	            // get image size
		   		DisplayMetrics dm = getResources().getDisplayMetrics();
		   		int screenWidth= dm.widthPixels; 
	
	            if (shrink) {
		           	// load image
		            BitmapFactory.Options opt = new BitmapFactory.Options();
		            opt.inJustDecodeBounds = false;
		            // inSampleSize 16 decodes at a sixteenth of each dimension, then the result is
		            // scaled to screen width with height in proportion: a 3200 by 2400 file
		            // decodes as 200 by 150 and on a 1080-pixel screen becomes 1080 by 810 (150 ×
		            // 1080 / 200, multiplied before dividing).
		            opt.inSampleSize= 16;
		            wallpaper = BitmapFactory.decodeFile(fileName, opt);
		        	
		          	// resize image
		            wallpaper= Bitmap.createScaledBitmap(wallpaper, screenWidth,  wallpaper.getHeight() * screenWidth / wallpaper.getWidth(), true);
	            }
	            else {
		           	// load image
		            wallpaper= BitmapFactory.decodeFile(fileName);
	            }
	        }
        } 
        catch (Exception ex) {
            Logger.log("setBackground Error:" + ex.getMessage());
            wallpaper= null;
        }
    }

    public void updateMessageList(boolean immediate) {
        Logger.log("updateMessageList");
        new MessagesReQueryTask(this).execute(immediate);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chat_tab_messages, container, false);
        
        backgroundLayout= (LinearLayout)v.findViewById(R.id.ll_background);
        
        messageList = (ListView) v.findViewById(R.id.ListViewMessages);
        messageList.setCacheColorHint(Color.TRANSPARENT);

        Logger.log("MessagesTabFragment onCreateView");
        
        // The null check keeps one database across view recreations; it is closed only in
        // onDestroy.
        if (dataManager == null) {
            dataManager = new TaskDatabase(getActivity());
            dataManager.open();
        }
        
        accountManager = ChatSettings.getInstance(getActivity());
        
        accountId= accountManager.getUserId();

        refreshMessages();
        
		try {
			// Hidden until onResume shows it after asking for a fresh query.
			messageList.setVisibility(View.INVISIBLE);
			// The adapter starts empty; updateMessageList in onResume fills it. A view made again
			// closes the earlier adapter's database first.
			if (messageAdapter != null)
				messageAdapter.close();
			messageAdapter= new MessageAdapter(getActivity(), accountId, null, null, 0);
        	messageList.setAdapter(messageAdapter);
        	messageList.setDivider(null);
            messageList.requestFocusFromTouch();
        } 
        catch (Exception e) {
        	Logger.log("Set Adapter Error:" + e.getMessage());
        }
        
        accountManager = ChatSettings.getInstance(v.getContext());
        
        return v;
    }

	@Override
	public void onDestroy() {
		Logger.log("MessagesTabFragment onDestroy");
		try {
		    // The adapter is closed before the database; each close has its own catch so one
		    // failure does not skip the other.
		    if (messageAdapter != null) messageAdapter.close();
		}
		catch (Exception ex) {}
		try {
	    	dataManager.close();
		}
		catch (Exception ex) {}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			Logger.log("MessagesTabFragment onResume");
			updateMessageList(false);
			messageList.setVisibility(View.VISIBLE);
			
		}
		catch (Exception ex) {}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		Logger.log("MessagesTabFragment onStop");
		try {
			messageList.setVisibility(View.INVISIBLE);
		}
		catch (Exception ex) {}
	}
}
