/*
 * Builds the rows of a scrolling day-by-day diary list, binds them to recycled views and tracks
 * which events are selected. The constructor turns the sorted diaryItems into rows, one date row
 * per day from startDate to endDate, each followed by that day's event rows. getView maps list
 * positions onto those rows, and positions outside them become further date-only rows before or
 * after the range, so the list reads as a long run of days. Each view is a vertical LinearLayout
 * holding a date header and an event detail, and the tag and child helpers read that structure
 * back. Taps go through selectItem, which either toggles an event in selectedItems or writes it
 * into currentItem, depending on selectState.first.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class CalendarDiaryAdapter extends BaseAdapter

{
	/**
	 * One entry per list row in display order. label is the row's date key, and index is -1 for a
	 * date row or otherwise points into diaryItems.
	 */
	ArrayList<LabelValue> rows=new ArrayList<LabelValue>();
	final int typeEvent=0,typeDay=1,typeOther=2;
	final int smallSize=10,mediumSize=11,largeSize=14,offset=20;	
	String startDate="",endDate="";
	boolean scrolling=true;
	 SimpleDateFormat dateFormat=new SimpleDateFormat(AppUtils.dateFormat);
	 SimpleDateFormat dayFormat = new SimpleDateFormat("E");
	 SimpleDateFormat headerFormat = new SimpleDateFormat(AppUtils.dateFormat);
	 private Context context = null;
	 AbsListView.LayoutParams blankParams=null;
	 AbsListView.LayoutParams rowParams=null;
	 /**
	  * Multi-select picks, keyed by the string that toggleSelected and isSelected both build.
	  * Being a TreeMap, it makes getSelectedItems return records in key order.
	  */
	 TreeMap<String, SyncRecord> selectedItems=new TreeMap<String, SyncRecord>();
	 private final LayoutInflater inflater; 
	 /**
	  * first turns multi-select on; second inverts selectedItems so that its keys list unpicked
	  * items instead of picked ones.
	  */
	 BooleanPair selectState = new BooleanPair();
	 boolean selectLinkOn=false;
	 /**
	  * Target of single-select taps; updateSelected leaves everything alone while it is null.
	  */
	 public SyncRecord currentItem=null;
	 OnImageBindListener selectionListener = null;
	 ArrayList<EventWrapper> diaryItems;
	 int displayMode;	
	
	public CalendarDiaryAdapter(Context context,ArrayList<EventWrapper> diaryItems,String startDate,String endDate,int displayMode,
			BooleanPair selectState) {
		super();
		
		
		// Picks a bitmap cache implementation by platform level before any rows are bound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) com.talvevo.vcorganizer.messaging.BitmapCache.init();
			else com.talvevo.vcorganizer.messaging.SupportBitmapCache.init();
		
        Logger.log("CalendarDiaryAdapter Initialization");
        inflater= (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.startDate=startDate;
        this.endDate=endDate;        
        this.selectState=selectState;
        this.diaryItems=diaryItems;		
		this.displayMode=displayMode;
		this.context=context;
		// buildRows reads startDate, endDate and diaryItems, so these fields must be set before it
		// runs.
		initRowParams();
		buildRows();		
	}
	
	/**
	 * Single-select path: copies the event's fields into currentItem in place instead of keeping a
	 * set. name is kept only for an enabled type 0 item and is cleared otherwise.
	 */
	private void updateSelected(int itemType,long itemId,String itemTitle,boolean enabled,long identifier,long additionalSort) {
		try {
			if (this.currentItem == null) return;			
			this.currentItem.id=itemType;
			this.currentItem.lastModified=itemId;
			this.currentItem.endTime=identifier;
			this.currentItem.size=additionalSort;
			this.currentItem.enabled=enabled;				
				if ((enabled)&&(itemType == 0)){					
					this.currentItem.name = itemTitle;					
				}
				else{
					this.currentItem.name = null;					
				}			
			

		} catch (Exception e) {		
		}
	}
	/**
	 * Adds or removes one event in selectedItems. The key starts as type-id; for type 0 it gains
	 * the title when extraInfo is non-negative and the title is present, then
	 * identifier_additionalSort when identifier is non-negative. So type 0, id 12, title A,
	 * extraInfo 3, identifier 5 and sort 900 give 0-12-A-5_900. isSelected builds the same key,
	 * and the two must stay in step or bound rows lose their checks.
	 */
	private void toggleSelected(int itemType, long itemId, String itemTitle, long extraInfo, long identifier, long additionalSort,boolean enabled) {
		try {
			if (this.selectedItems == null)
				return;
			
			String selectKey = itemType + "-" + itemId;
			if ((itemType == 0) && (extraInfo >= 0L)&&(itemTitle!=null))
				selectKey = selectKey + "-" + itemTitle;
			if ((itemType == 0) && (identifier >= 0L))
				selectKey = selectKey + "-" + identifier + "_" + additionalSort;


			
			SyncRecord syncRecord = new SyncRecord();
			
			syncRecord.id = itemType;
			syncRecord.lastModified=itemId;
			syncRecord.endTime = identifier;
			syncRecord.size=additionalSort;
			syncRecord.enabled=enabled;
			
			Logger.log("setSelected rowid:" + itemId);
			Logger.log("setSelected parent_rowid:" + extraInfo);
			Logger.log("setSelected calendar_id:" + identifier);
			Logger.log("setSelected startMillis:" + additionalSort);			
			Logger.log("setSelected si.itemType:" + syncRecord.id);
			
			// Only type 0 records carry extraInfo as startTime; every other type gets -1.
			if (syncRecord.id == 0) {
				syncRecord.startTime = extraInfo;				
				Logger.log("setSelected parent_rowid  is set");
			} else {				
				syncRecord.startTime = -1L;				
			}

			
			// An enabled record is named by its title when identifier is negative, else by
			// additionalSort as text. A disabled record keeps no name.
			if (enabled){
				if (identifier < 0L)
					syncRecord.name = itemTitle;
				else
					syncRecord.name = Long.toString(additionalSort);
			}	
					
			
			// A second toggle of the same key removes the entry, so tapping twice restores the
			// earlier state.
			if (this.selectedItems.containsKey(selectKey)) {				
				this.selectedItems.remove(selectKey);
			} else {				
				this.selectedItems.put(selectKey, syncRecord);
			}

		} catch (Exception e) {		
			Logger.log("setSelected Error:" + e.getMessage());
		}
	}
	/**
	 * Binds one event into a row view. The wrapper tag on eventLayout is what selectItem reads
	 * back, and the display preferences are read again on every bind.
	 */
	private void setRowUI(LinearLayout eventLayout, int position) {

		try {
			

			eventLayout.setTag(this.diaryItems.get(position));			
			final EventItem eventItem = this.diaryItems.get(position).getItem();
			
			final LinearLayout checkBoxLayout = (LinearLayout) eventLayout.findViewById(R.id.ll_check);
			checkBoxLayout.setTag(eventItem);			
			
			Boolean markKeywords = NetworkUtils.isMarkKeywords(this.context);
			Boolean showPhoto = NetworkUtils.isShowPhoto(this.context);
			Boolean rowColor = NetworkUtils.isRowColor(this.context);
				
			boolean blnChecked=false;
			EventWrapper w = this.diaryItems.get(position);
			// The checked state is looked up only in multi-select mode; otherwise rows bind
			// unchecked.
			if (this.selectState.first) blnChecked =isSelected(w.getProgress(), w.getSortKey(), w.getBody(), w.getReminderTime(), w.getEntryId(), w.getLastModified());			
			
			CalendarEventHelper.bindEventRow(context, eventLayout, eventItem,displayMode,showPhoto,rowColor,blnChecked,markKeywords,false,false);
			
			
		} catch (Exception e) {
			Logger.log("setRowUI Error:" + e.getMessage());
		}

	}
	/**
	 * Answers whether an event shows as picked, using the same key as toggleSelected. When
	 * selectState.second is set, the map holds exclusions, so a present key means not picked. Any
	 * error reads as not picked.
	 */
	private boolean isSelected(int itemType,long itemId,String itemTitle,long extraInfo,long identifier,long additionalSort){
		try{
		if (this.selectedItems == null) return false;			
		
		String selectKey = itemType + "-" + itemId;
		if ((itemType == 0) && (extraInfo >= 0L)&&(itemTitle!=null))
			selectKey = selectKey + "-" + itemTitle;
		if ((itemType == 0) && (identifier >= 0L))
			selectKey = selectKey + "-" + identifier + "_" + additionalSort;
		
		if (selectState.second) return !selectedItems.containsKey(selectKey);
		return selectedItems.containsKey(selectKey);
		}catch(Exception e){
			Logger.log("isSelected Error:" + e.getMessage());	
			return false;
		}
	}
	/**
	 * Fills a date header. Because views are recycled, the underline for today is both set and
	 * cleared explicitly. Rows inside the range show the weekday name, and rows outside show a
	 * placeholder.
	 */
	private void setDateHeader(Calendar calendar, LinearLayout headerLayout,boolean detailVisible) {
		setRowBackground(calendar, headerLayout, false);
		
    	boolean sameDate=AppUtils.isSameDay(calendar, Calendar.getInstance());
		
		TextView dateTextView = (TextView) headerLayout.findViewById(R.id.date1);
		dateTextView.setText(this.dateFormat.format(calendar.getTime()));
		if (sameDate) dateTextView.setPaintFlags(dateTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		else dateTextView.setPaintFlags(dateTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		
		TextView hideTextView = (TextView) headerLayout.findViewById(R.id.date2);
		
		hideTextView.setText(detailVisible?this.dayFormat.format(calendar.getTime()):" ..... ");
	}
	private void initRowParams() {
		this.blankParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Walks day by day from startDate to endDate, adding a date row and then each consecutive
	 * diaryItems entry whose group key equals that day. The end test compares strings, so date
	 * keys must sort in date order. diaryItems must also be sorted by group key, because start
	 * only moves forward and a key that differs from the current day ends the scan for that day.
	 */
	private void buildRows(){
		int length=diaryItems.size();
        int start = 0;
        Calendar calendar=AppUtils.parseDate2(startDate);
        String currentDate=startDate;
		while(currentDate.compareTo(endDate)<=0) {
			LabelValue labelValue = new LabelValue();


			labelValue.label= currentDate;
			labelValue.index=-1;
			
			this.rows.add(labelValue);

			for (int k = start; k < length; k++) {
				if (diaryItems.get(k).getGroupKey().compareTo(currentDate)==0){
			        LabelValue labelValue2=new LabelValue();
			        labelValue2.label=currentDate;
			        labelValue2.index=k;
			        this.rows.add(labelValue2);
				}
				else{
					start = k;
					break;
				}
			}
			
			calendar.add(Calendar.DATE,1);
			currentDate=AppUtils.formatDateKey(calendar);
		}
	}
	/**
	 * Pads the rows with 0x55555554, which is twice the 0x2AAAAAAA base used by getView and
	 * getRowPosition. Real rows therefore sit in the middle, with equally many extra date rows
	 * before and after them.
	 */
	public int getCount() {
		if (diaryItems == null) return 0x55555554;
		return this.rows.size() + 0x55555554;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}
	/**
	 * Reads the 1-based place of the event within its day, which getView stores on the detail
	 * layout (0 for a date row). Any failure gives 0.
	 */
	public int getPosition(View convertView){
		try{
	    LinearLayout detailLayout = getDetailLayout(convertView);
	    return (Integer)detailLayout.getTag();
		}catch(Exception e){
			return 0;
		}
	}
	/**
	 * Maps a date key to a list position: the first row labelled with it, plus the base offset,
	 * plus addOns. A match at row 4 gives 0x2AAAAAAA + 4 + addOns. A null or unmatched date falls
	 * back to the base, which is the first row.
	 */
	public int getRowPosition(String rowDate,int addOns){
		if (rowDate==null) return 0x2AAAAAAA;
		
	    for (int j = 0; j < rows.size(); j++)
	    {
	    	if (rows.get(j).label.compareTo(rowDate)==0){
	    		
	    		return 0x2AAAAAAA + j + addOns;
	    	}	        
	    }
	    return 0x2AAAAAAA;
	}
	/**
	 * Resetting second as well as the map leaves no inverted selection behind.
	 */
	public void clearSelection(){
		Logger.log("CalendarDiaryAdapter ClearAll");
		
		
		this.selectState.second=false;
		this.selectedItems.clear();
	}
	
	/**
	 * Handles a tap on a row. For an event row it takes the wrapper from the event layout's tag,
	 * toggles it in multi-select mode or writes it to currentItem otherwise, then redraws. For a
	 * date row it highlights the header and posts a CalendarCellTask to run 800 ms later.
	 */
	public void selectItem(AbsListView listView,View convertView){
		try{
			Logger.log("selectDiaryItem count");
			
			if (convertView == null)	return;
			if (isDetailVisible(convertView)){
			 LinearLayout detailLayout = getDetailLayout(convertView);
			 EventWrapper eventWrapper=(EventWrapper)((LinearLayout) detailLayout.getChildAt(0)).getTag();
			 
			 if (this.selectState.first){
			 toggleSelected(eventWrapper.getProgress(),eventWrapper.getSortKey(),eventWrapper.getBody(),
					 							eventWrapper.getReminderTime(),eventWrapper.getEntryId(),
					 							eventWrapper.getLastModified(),eventWrapper.getItem().isComplete());
			 }else{
				 updateSelected(eventWrapper.getProgress(),eventWrapper.getSortKey(),eventWrapper.getBody(),
							eventWrapper.getItem().isComplete(),eventWrapper.getEntryId(),
							eventWrapper.getLastModified());
			 }
			 this.notifyDataSetChanged();
			}else{				
				LinearLayout headerLayout = getHeaderLayout(convertView);
				String rowDate=getRowDate(convertView);
				Calendar calendar = AppUtils.parseDate2(rowDate);
				setRowBackground(calendar, headerLayout,true);
				headerLayout.postDelayed(new CalendarCellTask(this,calendar,headerLayout), 800);
			}
		}catch(Exception e){
			Logger.log("selectListItem Error:" + e.getMessage());
		}

	}
	public void setSelectionListener(OnImageBindListener selectListener){					
		this.selectionListener=selectListener;	
	}
	
	
	/**
	 * Sundays (DAY_OF_WEEK 1) get their own colour, and the selected colour overrides both.
	 */
	public void setRowBackground(Calendar calendar,LinearLayout headerLayout,boolean selected){
		
		int color=(calendar.get(Calendar.DAY_OF_WEEK) == 1)?0xFF980000:0xFF555555;
		headerLayout.setBackgroundColor(selected?0xAAAAAAFF:color);
	}
	
	/**
	 * Only switches multi-select on; passing false does nothing.
	 */
	public void setSelectLink(boolean bln){
		if (!bln) return;
		try {
			
			selectLinkOn=true;
			this.selectState.first = true;
		} catch (Exception e) {			
			Logger.log("setSelectLink Error:" + e.getMessage());
		}
	}	
	
	
	/**
	 * True when either bound is null, or when the key lies within the range inclusive by string
	 * comparison.
	 */
	public boolean isDateInBuffer(String strDate)
	  {
	    if ((this.startDate != null)&&(this.endDate != null))
	    {
	      if ((this.startDate.compareTo(strDate) <= 0)&&(this.endDate.compareTo(strDate) >= 0))
	      {
	    	  
	        return true;
	      }
	    }
	    else return true;
	    Logger.log("isDateInBuffer (false) strStartDate/strEndDate = strDate:" + startDate + "/" + endDate + "=" + strDate);
	    return false;
	  } 
	
	/**
	 * These helpers rely on the layout getView builds: child 0 is the date header and child 1 is
	 * the container wrapping the event row.
	 */
	public LinearLayout getHeaderLayout(View convertView){
	    return (LinearLayout) ((LinearLayout) convertView).getChildAt(0);
	}
	
	public LinearLayout getEventLayout(View convertView){
	    return (LinearLayout) ((LinearLayout) ((LinearLayout) convertView).getChildAt(1)).getChildAt(0);
	}
	
	public LinearLayout getDetailLayout(View convertView){
	    return (LinearLayout) ((LinearLayout) convertView).getChildAt(1);
	}
	
	
	public String getRowDate(View convertView){	   
	   return (String)((LinearLayout) convertView).getTag();
	}
	
	/**
	 * Copies the selected records into a new list in key order; in inverted mode these are the
	 * excluded items.
	 */
	public ArrayList<SyncRecord> getSelectedItems(){
		ArrayList<SyncRecord> arr_rowids = new ArrayList<SyncRecord>();
	    try {
	        for (Map.Entry<String, SyncRecord> entry : selectedItems.entrySet())
	          arr_rowids.add(entry.getValue());
	    }
	    catch (Exception e) {
	      Logger.log("getSelectedId Error:" + e.getMessage());
	    }
	    Logger.log("getSelectedIds arr_rowids.size():" + arr_rowids.size());	   
	    return arr_rowids;
	  }


	  /**
	   * Leaves multi-select: clears the picks, turns the mode off, redraws and optionally shows a
	   * short toast.
	   */
	  public void cancelSelectMode(boolean blnToast)
	  {
	    try
	    {
	      Logger.log("CalendarDiaryAdapter CancelSelectMode");
	      clearSelection();
	      this.selectState.first = false;
	      notifyDataSetChanged();
	      if (blnToast) Toast.makeText(this.context, this.context.getString(R.string.multi_select_off), Toast.LENGTH_SHORT).show();
	    }
	    catch (Exception e) {
	    }
	  }
	
	public boolean isDetailVisible(View convertView){
	    boolean detailVisible=false;
		try {
	      LinearLayout detailLayout=(LinearLayout) ((LinearLayout) convertView).getChildAt(1);      
	      if (detailLayout.getVisibility()==View.VISIBLE) detailVisible=true;
	    } catch (Exception e) {
	    }	    
	    return detailVisible;
	}
	
	/**
	 * Builds the two-part view once per new convertView and attaches the check-area click listener
	 * only then. Every bind rewrites visibility, tags and text, because views are recycled.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    if (convertView == null)
	    {  	      
	      LinearLayout baseLayout = new LinearLayout(this.context);
	      convertView=baseLayout;
	     
	      baseLayout.setOrientation(LinearLayout.VERTICAL);
	      
	      
	      
	      LinearLayout headerLayout= (LinearLayout) this.inflater.inflate(R.layout.calendar_date_header,parent, false);
	      baseLayout.addView(headerLayout,this.blankParams);
	      
	      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      LinearLayout detailLayout = (LinearLayout) inflater.inflate(R.layout.row_event, null);
	      LinearLayout detailContainer = new LinearLayout(this.context);
	      
	      LinearLayout selectLayout = (LinearLayout) detailLayout.findViewById(R.id.ll_check);
          selectLayout.setOnClickListener(new CalendarDiaryCheckClickListener(this));
	      detailContainer.addView(detailLayout);
	      baseLayout.addView(detailContainer);
	      baseLayout.setLayoutParams(blankParams);
	    }
	    Calendar calendar=null;
	    
	    try{
	       boolean blnHeader=false;
	       // Positions from 0x2AAAAAAA up to, but not including, that value plus rows.size() map
	       // to rows; all others are extra date rows outside the range.
	       if ((position>=0x2AAAAAAA)&&(position<(rows.size()+0x2AAAAAAA))) blnHeader=true;
	       
	       LinearLayout baseLayout=(LinearLayout) convertView;

	       if (blnHeader){
	    	   LinearLayout headerLayout= (LinearLayout) baseLayout.getChildAt(0);	    	   
	    	   int index=this.rows.get(position-0x2AAAAAAA).index;
	    	   String strRowDate=this.rows.get(position-0x2AAAAAAA).label;
	    	   calendar = AppUtils.parseDate2(strRowDate);
	    	   baseLayout.setTag(strRowDate);
	    	   
	    	   setDateHeader(calendar,headerLayout,true);
	    	   boolean emptyRow=(index<0);
	    	   
	    	   LinearLayout detailLayout = (LinearLayout) baseLayout.getChildAt(1);
	    	   LinearLayout eventLayout= (LinearLayout) detailLayout.getChildAt(0);
	    	   
	    	  
	    	   
	    	   // A date row shows only its header and stores 0 as the detail tag.
	    	   if (emptyRow){
	    		 headerLayout.setVisibility(View.VISIBLE); 
	    		 detailLayout.setVisibility(View.GONE);
	    		 detailLayout.setTag(0);
	    		 return convertView;
	    	   }else{
	    		// Event rows hide the header, since the day's own date row already shows it.
	    		headerLayout.setVisibility(View.GONE); 
	   	        
	    		// Steps back from index while the group key matches, leaving firstpos at the day's
	    		// first event. For items 3, 4 and 5 sharing a day, index 5 gives firstpos 3 and
	    		// tag 3.
	    		int lastpos=index,firstpos=index;
	    		while((lastpos>=0)&&(diaryItems.get(index).getGroupKey().compareTo(diaryItems.get(lastpos).getGroupKey())==0)){
	   	        	firstpos=lastpos;
	   	        	lastpos--;
	   	        }	    		 
	    		    detailLayout.setVisibility(View.VISIBLE);	   	        
		   	        detailLayout.setTag(index-firstpos+1);
		   	        setRowUI(eventLayout, index);
	            	return convertView;
	           }      	    	    
	       }else{
                LinearLayout headerLayout=(LinearLayout)baseLayout.getChildAt(0);
	    	    try{
	    	      // Outside the rows, the date is counted from the nearer bound. Position
	    	      // 0x2AAAAAAA - 1 gives the day before startDate, and 0x2AAAAAAA + rows.size()
	    	      // gives the day after endDate.
	    	      calendar = AppUtils.parseDate2(position<0x2AAAAAAA?startDate:endDate);
		    	  if (position<0x2AAAAAAA){
		    		  calendar.add(Calendar.DATE,position-0x2AAAAAAA);
		    	  }else{
		    		  calendar.add(Calendar.DATE,(position-(0x2AAAAAAA+rows.size()))+1);
		    	  }
		    	}catch(Exception e){		    	  
		    		Logger.log("Get baseCal Error:" + e.getMessage());
		    	} 
	    	    baseLayout.setTag(AppUtils.formatDateKey(calendar));
	    	    setDateHeader(calendar,headerLayout,false);
	    	    headerLayout.setVisibility(View.VISIBLE);
		   	        
	    	    LinearLayout detailLayout=(LinearLayout) baseLayout.getChildAt(1);
		   	    detailLayout.setVisibility(View.GONE);
	    	    return convertView;
	    	    }
	    }catch(Exception e){		    	  
	    	Logger.log("CAlendarDiaryAdapter Get View Error:" + e.getMessage());
	    	return convertView;
	    }	    
	}
}
