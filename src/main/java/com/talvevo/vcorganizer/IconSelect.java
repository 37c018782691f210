/*
 * Shows a dialog-style panel with a filter header, a grid of icons and Clear and Cancel buttons,
 * and stores images returned by other activities as icons. IconManager.loadIconList fills itemIds
 * in place. The same list instance is wrapped by IconAdapter, so refreshList only needs to reload
 * the list and notify the adapter. Listener classes created here call back into the dialog,
 * favorite and refresh methods. onActivityResult takes a cropped bitmap, a picked gallery image or
 * a captured file, writes it through IconManager, then refreshes the grid. The grid, adapter and
 * filterLabel exist only after onCreate has run, so the refresh and label methods depend on it.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class IconSelect extends Activity {

	/**
	 * A value of 0 sends a returned image down the crop or gallery branch of onActivityResult; any
	 * other value reads the captured file at imageUri.
	 */
	int sourceType = 0; 
	int imageSize = 128;
    
	/**
	 * Filled in place by IconManager.loadIconList and shared with the adapter, so it must never be
	 * replaced by a new list.
	 */
	private ArrayList<String> itemIds = new ArrayList<String>();
	private ContactDatabase dbHelper;
	/**
	 * When true, the image is read from the result's "data" extra bitmap; when false, its file
	 * path is looked up through the content resolver.
	 */
	boolean cropEnabled=true;
	IconAdapter adapter;
	/**
	 * Used only in the capture branch of onActivityResult, which reads its path, saves that file
	 * to the library and then deletes it.
	 */
	Uri imageUri;

	/**
	 * Set once in onCreate from the default display and used by isPortrait and the panel sizing.
	 */
	int screenWidth;
	int screenHeight;
	
	String pendingItem = null;
	String pendingTitle = null;
	boolean pendingFlag = false;
	
	private String searchText = "";
	boolean showAll =true;

	int pageIndex=0;
	int selectedIndex=-1;
	boolean loading=false;
	private String lastQuery="";
	
	boolean dirty=false;
	
	private String currentKey="";
	TextView filterLabel;
	GridView gridView;
	BroadcastReceiver receiver;
	
	/**
	 * Shows a one-item action list; picking the item hands the id to IconFavoriteDialogListener,
	 * and Cancel only closes the dialog.
	 */
	void showAddFavoriteDialog(final String id)
	{
		final CharSequence[] items = {getString(R.string.menu_add_fav)};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.actions);
		builder.setItems(items, new IconFavoriteDialogListener(this,id));
	
		builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() 
		{
	    	 // Left empty because the dialog dismisses itself when a button is pressed.
	    	 public void onClick(DialogInterface dialog, int id) 
	    	 {	    		 
	    	 }
	    });
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	/**
	 * Same shape as showAddFavoriteDialog, but the single item is handled by
	 * DeleteFileDialogListener with the given id.
	 */
	void showRemoveFavoriteDialog(final String id)
	{
		final CharSequence[] items = {getString(R.string.remove_favorites)};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.actions);
		builder.setItems(items, new DeleteFileDialogListener(this,id));
	
		builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() 
		{
	    	 public void onClick(DialogInterface dialog, int id) 
	    	 {	    		 
	    	 }
	    });
		AlertDialog alert = builder.create();
		alert.show();	
	}	

    void addFavorite(String id)
    {
    	IconManager.addToFavorites(this, id);
    }
     
	/**
	 * Uses the cached display size, so a square screen counts as landscape; for example, 480x800
	 * is portrait.
	 */
	private boolean isPortrait() 
	{
		if(this.screenWidth<this.screenHeight)
			return true;
		else
			return false;
	}
	
    /**
     * Any defaultType other than favorites or history shows the "All" label.
     */
    void updateHeaderLabel()
    {
		if(IconManager.defaultType==IconManager.typeFavorites)
			filterLabel.setText(R.string.favorites);
		else if(IconManager.defaultType==IconManager.typeHistory)
			filterLabel.setText(R.string.recents);
		else
			filterLabel.setText(R.string.all);
    }
  
    void removeFavorite(String id)
    {
    	IconManager.removeFromFavorites(this, id);
    }
    
	/**
	 * IconTypeDialogListener receives the item index, so this order (All, Recents, Favorites)
	 * must match what it expects.
	 */
	void showFilterDialog()
	{
		final CharSequence[] items = {getString(R.string.all), getString(R.string.recents), getString(R.string.favorites)};
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.actions);
		builder.setItems(items, new IconTypeDialogListener(this));
	
		builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() 
		{
	    	 public void onClick(DialogInterface dialog, int id) 
	    	 { 	    		
	    	 }
	    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Builds a dark outer strip around a clickable inner bar that holds the filter label and a
     * search icon; tapping anywhere on the bar goes to IconSelectFilterListener. If building
     * fails, the error is logged and the partly built strip is still returned.
     */
    private LinearLayout buildHeader()
    {
    	LinearLayout outLayout = new LinearLayout(this);
    	LinearLayout inLayout = new LinearLayout(this);
    	outLayout.setBackgroundColor(0xFF444444);

    	LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    	lparams.setMargins(10, 0, 10, 5);
    	outLayout.addView(inLayout,lparams);
        try {
        	inLayout.setPadding(0, 0, 0, 5);
        	inLayout.setGravity(Gravity.CENTER_VERTICAL);
        	inLayout.setBackgroundResource(R.drawable.buttonimg);

        	filterLabel = new TextView(this);
        	filterLabel.setTextSize(18f);
        	filterLabel.setTextColor(0xFF000000);
        	// Placeholder that updateHeaderLabel overwrites on the next line.
        	filterLabel.setText("All");
        	filterLabel.setPadding(10, 5, 0, 0);
        	filterLabel.setGravity(Gravity.BOTTOM);

        	updateHeaderLabel();
        	
        	// The underline is built from the text set by updateHeaderLabel; a later
        	// updateHeaderLabel call replaces this spanned text with the resource string.
        	SpannableString content = new SpannableString(filterLabel.getText());
        	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        	filterLabel.setText(content);
        	inLayout.setOnClickListener(new IconSelectFilterListener(this));
        	
        	// A weight of 1 lets the label take the spare width, which pushes the search icon to
        	// the right end.
        	LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
        			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
        			1);
        	lparam.setMargins(10, 5, 0, 0);
        	inLayout.addView(filterLabel,lparam);
			
			ImageView imageView;
			imageView= new ImageView(this);
    		imageView.setImageResource(R.drawable.ic_search32);
    		inLayout.addView(imageView);

        } catch (Exception e) {
        	Logger.log("initHeader Error:" + e.getMessage());
        }
        return outLayout;
    }

    
    /**
     * Needs the adapter created in onCreate; any error is only logged, and the grid keeps what it
     * showed before.
     */
    void refreshList()
    {
    	try
    		{
    		IconManager.loadIconList(this,itemIds,IconManager.defaultType);
    		adapter.notifyDataSetChanged();
    		}
    	catch(Exception e)
    	{
    		Logger.log("RefreshList Error:"+e.getMessage());
    	}
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data); 

        // Result code 3 from any request, or request 109 returning anything but OK, is passed back
        // as 3 and the activity finishes. finish() does not return, so the checks below still run.
        if(resultCode == 3 || (requestCode == 109 && resultCode != RESULT_OK))
        {
        	setResult(3,new Intent());     
        	finish();		
        }
        
        // Only request 1 with RESULT_OK stores an image; the grid is refreshed after every such
        // result, even when nothing was written.
        if (requestCode == 1 && resultCode == RESULT_OK){  
           try{
        	   if(sourceType==0)
        	   {
        		   if(cropEnabled)
        		   {
	        		   Bundle extras = data.getExtras(); 
	        		   // With no bitmap in the extras nothing is stored, but the refresh below
	        		   // still runs.
	        		   if(extras!=null && extras.getParcelable("data")!=null)
	        		   {  
	        			   Logger.log("Retrieving image");
	        			   
	            		   Bitmap myBitmap = (Bitmap) extras.getParcelable("data");
	            		
	            		   ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	            		   // Quality 100 has no effect for PNG, which is lossless; the PNG bytes
	            		   // are what IconManager.writeBytesToFile receives.
	            		   myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	            		   Logger.log("Retrieving cropped image  myBitmap.getWidth():"+myBitmap.getWidth());
	            		   Logger.log("Retrieving cropped image myBitmap.getHeight():"+myBitmap.getHeight());
	            		   
	            		   IconManager.writeBytesToFile(this, bytes.toByteArray());
            			}
        		   }
        		   else
        		   {
	             	   try{
	             		   Uri imageUri = data.getData();

	             		   // Asks MediaStore for the DATA column to turn the returned URI into a
	             		   // file path that BitmapFactory can decode.
	             		   String[] filePath = {MediaStore.Images.Media.DATA};
	             		   Cursor cursor = getContentResolver().query(imageUri, filePath, null, null, null);
	             		   String imagePath;
	             		   try {
	             		   cursor.moveToFirst();

	             		   imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
	             		   } finally {

	             		   // Closing in finally releases the cursor even when reading the path
	             		   // throws.
	             		   cursor.close();
	             		   }

	             		   Bitmap yourSelectedImage = BitmapFactory.decodeFile(imagePath);
               		
	             		   ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	             		   yourSelectedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	             		   Logger.log("Retrieving image  yourSelectedImage.getWidth():"+yourSelectedImage.getWidth());
	             		   Logger.log("Retrieving image yourSelectedImage.getHeight():"+yourSelectedImage.getHeight());
	            		   
	            		   IconManager.writeBytesToFile(this, bytes.toByteArray());
	             		   }
	                   		catch(Exception e)
	                   		{
	                   			Logger.log("Get Image  Error:"+e.getMessage());
	                   		}

        		   }
             }
        	   else
        	   {
        		   try
        		   {
        		   Logger.log("File captured:"+imageUri.getPath());
        		   // The display orientation is only logged and does not affect how the file is
        		   // saved.
        		   Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        		   Logger.log("orientation:"+display.getOrientation());
        		   
        		   // The captured file is saved at IconManager.defaultSize and then deleted; a
        		   // failed delete is only logged.
        		   IconManager.saveIconToLibrary(this,imageUri.getPath(),IconManager.defaultSize, -1);
        		   
        		   File myfile=new File(imageUri.getPath());
        		   if(!myfile.delete())  {Logger.log("Failed to delete "+myfile);}
        		   }
        		   catch(Exception e)
          		   {
          			   Logger.log("Capture Photo Error:"+e.getMessage());
          		   }
        	   }
           }
           catch(Exception e)
           {
        	   // The gallery and capture branches catch their own errors, so this fallback is
        	   // reached mainly when the crop branch throws. It retries the result as a picked
        	   // image URI.
        	   Logger.log("Get Crop Image Error:"+e.getMessage());
        	   try
        	   {
	        		   Uri imageUri = data.getData();
	        		   String[] filePath = {MediaStore.Images.Media.DATA};
	        		   Cursor cursor = getContentResolver().query(imageUri, filePath, null, null, null);
	        		   String imagePath;
	        		   try {
	        		   cursor.moveToFirst();
	
	        		   imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
	        		   } finally {
	
	        		   cursor.close();
	        		   }
	
	        		   Bitmap yourSelectedImage = BitmapFactory.decodeFile(imagePath);
             		
	        		   ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        		   yourSelectedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
             		   
             		   IconManager.writeBytesToFile(this, bytes.toByteArray());
        		   }
	        		catch(Exception e1)
	        		{
	        			Logger.log("Get Image  Error:"+e1.getMessage());
	        		}
           }
           refreshList();

        }
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why it comes first here.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The database stays open for the life of the activity and is closed in onDestroy.
        dbHelper = new ContactDatabase(this);
    	dbHelper.open();

        getIntent().getExtras();
        
 		Display display = getWindowManager().getDefaultDisplay(); 
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The base size is the shorter screen side, cut to two thirds on tablets; for example, an
        // 800x1280 tablet gives 800*2/3 = 533.
        int width;
        if(screenWidth<screenHeight)
			width=screenWidth;
		else
			width=screenHeight;
        if(AppUtils.isTabletScreen(this))
			width=(width*2)/3;

    	// A translucent backdrop fills the screen; taps on it outside the panel go to
    	// IconSelectCloseListener.
    	LinearLayout topView = new LinearLayout(this);
    	topView.setGravity(Gravity.CENTER);
    	topView.setOrientation(LinearLayout.VERTICAL);
    	topView.setBackgroundColor(0xAA666666);
        try{
        	LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            topView.setOnClickListener(new IconSelectCloseListener(this)); 
            
			LinearLayout.LayoutParams lparams;
			
		    // Tablets get a square width x width panel. Portrait phones get full width and two
		    // thirds of the height (1200 gives 800). Landscape phones get the shorter side as
		    // width and full height.
		    if(AppUtils.isTabletScreen(this)==true)
		    	{
		    		lparams = new LinearLayout.LayoutParams(width,width);
		    	}
		    else
		    {
			    if(isPortrait() ) {
			    	int height=(screenHeight*2)/3;
			    	lparams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT ,height);
			    	
			    }
			    else
			    {
			    	lparams = new LinearLayout.LayoutParams( width ,LayoutParams.FILL_PARENT);
			    }
		    }
		    lparams.setMargins(10, 10, 10, 0);
		    topView.addView(layout,lparams);
		    // The content view is set before the header, grid and buttons are added; views added
		    // later still appear because the layout is already attached.
		    setContentView(topView);
            
            layout.addView(buildHeader(),new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            
            gridView = new GridView(this);
            gridView.setNumColumns(GridView.AUTO_FIT);
            // Converts 90dp to pixels, for example 135 px at density 1.5. The same value goes to
            // the adapter so the cells match the columns.
            int colWidth=(int)(90*getResources().getDisplayMetrics().density);
            gridView.setColumnWidth(colWidth);
            layout.addView(gridView,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1));
            
            gridView.setVerticalFadingEdgeEnabled(false);
            gridView.setHorizontalFadingEdgeEnabled(false);
        	gridView.setBackgroundColor(0xFFFFFFFF);
            
            // Fills itemIds before the adapter wraps it, so the first layout already shows icons.
            IconManager.loadIconList(this,itemIds,IconManager.defaultType);
            adapter=new IconAdapter(this,itemIds,colWidth);
            gridView.setAdapter(adapter);           
        	
            gridView.setOnItemLongClickListener(new IconLongClickListener(this));
            gridView.setOnItemClickListener(new IconItemClickListener(this));
      
            LinearLayout buttons = new LinearLayout(this);
	        buttons.setGravity(Gravity.RIGHT);
	        int padNum=10;
	        
	        buttons.setPadding(padNum*2, padNum,padNum*2,padNum);
	        buttons.setBackgroundColor(0xFF444444);
            
	        // This button is labelled Clear and is handled by CancelWithResultListener; the spaces
	        // only widen the button.
	        Button buttonOK = new Button(this);
	        String txt=getString(R.string.clear);
	        buttonOK.setText("    "+txt+"    ");
	        buttonOK.setOnClickListener(new CancelWithResultListener(this));
	    	Button buttonCancel = new Button(this);
	        String txt1=getString(R.string.cancel);
	        buttonCancel.setText("    "+txt1+"    ");
	        buttonCancel.setOnClickListener(new IconSelectCancelListener(this));
	        buttons.addView(buttonOK);
	        buttons.addView(buttonCancel);
	        layout.addView(buttons,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
  		}
        catch(Exception e)
        {
        	// Any failure is logged and the activity stays open with whatever part of the layout
        	// was built.
        	Logger.log("onCreate CalendarDialog Error:"+e.getMessage());
        }
    }
       
      /**
       * Closes the database and unregisters receiver when one is set; any exception during cleanup
       * is ignored.
       */
      @Override
      protected void onDestroy()
      {
      	super.onDestroy();       
          try
          {
        
          	 if(dbHelper!=null)
          	 {
          		 dbHelper.close();
          		 dbHelper=null;
          	 }
             	if(receiver!=null)
             	{
             		unregisterReceiver(receiver);
             		
             	}
             	
          }
          catch(Exception e)
          {
          }
      }
}
