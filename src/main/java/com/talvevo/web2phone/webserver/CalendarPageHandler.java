/*
 * Serves the web calendar page: handle checks authentication and attaches an entity whose producer
 * later calls buildListingHtml, so the page is built only when the response body is written.
 * buildListingHtml opens the contact database, resolves the month to show from the request, emits
 * the page head, scripts, navigation form and filter panel, then builds a six-week table. Instance
 * fields carry state between steps: adjustCurrentCalendar sets displayedMonth and monthStart,
 * buildCalendarTable sets mondayFirst and sortBy and loads items, and each buildCell advances the
 * shared cellIndex through items. That order must hold, because later steps read what earlier ones
 * set.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.CalendarCache;
import com.talvevo.vcorganizer.CalendarEventHelper;
import com.talvevo.vcorganizer.CategoryColors;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.EventWrapper;
import com.talvevo.vcorganizer.FilterCriteria;
import com.talvevo.vcorganizer.IconManager;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.EventItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class CalendarPageHandler implements HttpRequestHandler {
	private Context context = null;
	int accountId = 0;
	/**
	 * Items shown in the grid, read in ascending day order by group key; set by
	 * executeDisplayQuery and consumed by buildCell.
	 */
	ArrayList<EventWrapper> items = new ArrayList<EventWrapper>();
	/**
	 * Set from settings on each page build; controls the create-task button and the task link in
	 * every cell.
	 */
	boolean tasksEnabled = true;
	/**
	 * Set from AppUtils.isSundayFirst; when true, getWeekdayIndex puts Sunday in column 1 and the
	 * header starts with Sunday, otherwise Monday is the first column.
	 */
	boolean mondayFirst = false;
	/**
	 * Keeps its day of month as well, so navigation by dir shifts from that day rather than from
	 * the 1st.
	 */
	Calendar displayedMonth = Calendar.getInstance();
	/**
	 * Copy of displayedMonth taken at the end of adjustCurrentCalendar; buildCell compares each
	 * cell against it to tell in-month days from padding days.
	 */
	Calendar monthStart;
	/**
	 * Only the value 3 makes sortItems re-sort; 13 is used when the stored setting can't be
	 * parsed.
	 */
	int sortBy;
	/**
	 * Index in items of the next entry to place; reset to 0 before the first cell and advanced by
	 * each buildCell.
	 */
	int cellIndex=0;

	public CalendarPageHandler(Context context, int accountId) {
		super();
		this.context = context;
		this.accountId = accountId;
	}

	/**
	 * Chooses the small icon for an entry: type 1 by completion, due date and sortOrder, type 2 by
	 * busy status, and any other type by sortOrder alone.
	 */
	private int getItemIcon(EventItem item) {
		if (item.getItemType() == 1) {
			String todayStr = AppUtils.formatDateKey(Calendar.getInstance());
			boolean isOverdue = false;
			try {
				// The first eight characters of the start and of today's key are compared as
				// strings; a shorter or null start throws, is logged, and the task counts as not
				// overdue.
				if (item.getStartDateTime().substring(0, 8).compareTo(todayStr) < 0)
					isOverdue = true;
			} catch (Exception ex) {
				Logger.log("Check Overdue Error:" + ex.getMessage());
			}
			// A completed task gets the same icon whether or not it is overdue; only incomplete
			// overdue tasks get the red one.
			if (isOverdue) {
				if (item.isComplete())
					return R.drawable.task16g;
				else
					return R.drawable.task16red;
			} else {
				if (item.isComplete())
					return R.drawable.task16g;
				else {
					if (item.sortOrder==0)
						return R.drawable.task16;
					else
						return R.drawable.task16r;
				}
			}
		} else if (item.getItemType() == 2) {
			if (item.getBusyStatus()==101)
				return R.drawable.celebration16;
			else if (item.getBusyStatus()==100)
				return R.drawable.birthday16;
			else
				return R.drawable.contacts16;
		}
		if (item.sortOrder==1)
			return R.drawable.cal16r;
		else if (item.sortOrder==2)
			return R.drawable.cal16e;
		return R.drawable.cal16;
	}

	/**
	 * Returns the 1-based grid column of a day. With the flag true it is DAY_OF_WEEK (Sunday 1 to
	 * Saturday 7); otherwise Monday is 1 and Sunday becomes 7, so a Wednesday gives 4 or 3
	 * respectively.
	 */
	private int getWeekdayIndex(Calendar paramCalendar, boolean paramBoolean) {
		int i2;
		int i = paramCalendar.get(Calendar.DAY_OF_WEEK);
		if (paramBoolean)
			i2 = i;
		else if (i == Calendar.SUNDAY)
			i2 = Calendar.SATURDAY;
		else
			i2 = i - 1;
		return i2;
	}

	/**
	 * In-month Sundays are red and other in-month days black; days outside the month are light
	 * gray whatever their weekday.
	 */
	private int getDayColor(boolean paramBoolean, Calendar paramCalendar) {
		int i;

		if (paramBoolean) {
			i = paramCalendar.get(Calendar.DAY_OF_WEEK);
			if (i == Calendar.SUNDAY)
				i = Color.RED;
			else
				i = Color.BLACK;
		} else
			i = Color.LTGRAY;
		return i;
	}
	  /**
	   * Cell background chosen by whether the day lies in the displayed month; buildCell also uses
	   * it to restore the color on mouse out.
	   */
	  private int getHeaderColor(boolean paramBoolean1, boolean paramBoolean2)
	  {
	    int i;
	    if (paramBoolean1)
	      i = -1184275;
	    else
	      i = -7829368;
	    return i;
	  }
	 /**
	  * Client script: nav(dir) writes 0, -1 or 1 into the hidden dir field and submits mainform,
	  * which adjustCurrentCalendar reads on the next request as today, previous or next month.
	  */
	 public static String getNavScript()
	  {
	    return "<SCRIPT LANGUAGE=\"JavaScript\"> function nav(dir) {" + "        document.mainform.dir.value=dir; " + "        document.mainform.submit(); }" + " </SCRIPT>";
	  }
	 /**
	  * Builds the header row of seven 14%-wide weekday names; Sunday is marked as weekend and is
	  * the first column when mondayFirst is true and the last otherwise, matching getWeekdayIndex.
	  */
	 private String buildWeekdayHeader(Context paramContext)
	  {
	     StringBuilder localStringBuilder= new StringBuilder();
	    localStringBuilder.append("<tr>");
	    for (int i=0;i<7;i++)
	    {
	      String str = "";
	      boolean isWeekend=false;
	      if (mondayFirst)
	      {
	        switch (i)
	        {
	        case 0:
	        	str = paramContext.getString(R.string.sun);
	        	isWeekend=true;
	        	break;
	        case 1:
		          str = paramContext.getString(R.string.mon);
		          break;
	        case 2:
	          str = paramContext.getString(R.string.tue);
	          break;
	        case 3:
	          str = paramContext.getString(R.string.wed);
	          break;
	        case 4:
	          str = paramContext.getString(R.string.thu);
	          break;
	        case 5:
	          str = paramContext.getString(R.string.fri);
	          break;
	        case 6:
	          str = paramContext.getString(R.string.sat);
	          break;
	        }
	      }
	      else {
	        switch (i)
	        {
	        case 0:
	        	str = paramContext.getString(R.string.mon);
		          break;
	        case 1:
	          str = paramContext.getString(R.string.tue);
	          break;
	        case 2:
	          str = paramContext.getString(R.string.wed);
	          break;
	        case 3:
	          str = paramContext.getString(R.string.thu);
	          break;
	        case 4:
	          str = paramContext.getString(R.string.fri);
	          break;
	        case 5:
	          str = paramContext.getString(R.string.sat);
	          break;
	        case 6:
	        	str = paramContext.getString(R.string.sun);
	        	isWeekend=true;
	        }
	      }
	     int foreColor;
	     int color = isWeekend?0xaa980000 :0xff444444;
          foreColor=-1;
	      localStringBuilder.append("<td style=\"margin-right:1px;margin-bottom:1px; text-align:center;width:14%; color:" + HtmlFragments.toHexColor(foreColor) + "; background-color: " + HtmlFragments.toHexColor(color) + "\">");
	      localStringBuilder.append(str);
	      localStringBuilder.append("</td>");
	    }
	    localStringBuilder.append("</tr>");
	    return localStringBuilder.toString();
	  }
	  /**
	   * Loads settings and items, then joins the header row and six week rows into one table.
	   */
	  private String buildCalendarTable(Context paramContext, ContactDatabase paramContactDatabase, Uri paramUri, FilterParams paramFilterParams)
	  {
	    StringBuilder localStringBuilder = new StringBuilder();
	    // Must be set before executeDisplayQuery, because the visible date range computed there
	    // depends on it.
	    mondayFirst = AppUtils.isSundayFirst(paramContactDatabase);
		try
		{
			// A missing or non-numeric setting makes parseInt throw, and the fallback 13 leaves
			// the items in the order they were loaded.
			sortBy= Integer.parseInt(paramContactDatabase.getSetting("SortBy","events"));
		}
		catch(Exception ex)
		{
			sortBy=13;
		}
		// Runs before buildCalendarCells because the cells only read the items loaded here.
		executeDisplayQuery(paramContactDatabase, paramFilterParams.filterXml);
	    localStringBuilder.append("<table border=\"0\" cellspacing=\"1\" style=\"width: 100%\">");
	    localStringBuilder.append(buildWeekdayHeader(paramContext));
	    // The Google task sync flag decides whether each cell's task link carries the task list
	    // id.
	    localStringBuilder.append(buildCalendarCells(paramContext, paramFilterParams, NetworkUtils.isSyncGoogleTask(paramContactDatabase)));
	    localStringBuilder.append("</table>");
	    return localStringBuilder.toString();
	  }

	// Six weeks of cells, starting at the first visible day before the 1st of the month
	private String buildCalendarCells(Context paramContext, FilterParams paramFilterParams, boolean paramBoolean)
	{
		try {
			
			// Works on a clone so displayedMonth stays unchanged while the clone moves to the
			// first grid day.
			Calendar localCalendar = (Calendar) displayedMonth.clone();
			localCalendar.set(Calendar.DATE, 1);
			// Steps back to the start of the row holding the 1st. Example: the 1st on a Wednesday
			// with mondayFirst false gives index 3, so j is -2 and the grid opens on the preceding
			// Monday; with the flag true, index 4 and j -3 land on Sunday.
			int j = 1 - getWeekdayIndex(localCalendar, mondayFirst);
			localCalendar.add(Calendar.DAY_OF_YEAR, j);
			StringBuilder localStringBuilder = new StringBuilder();
			
			// Resets the scan so it starts at the first loaded item; a value left from an earlier
			// page would skip items.
			cellIndex=0;
	        for (int i=0;i<42;i++){
	        	if (i % 7 == 0){
	        		localStringBuilder.append("<tr>");
	        	}
	        	localStringBuilder.append(buildCell(localCalendar,paramFilterParams,paramBoolean));
				localCalendar.add(Calendar.DAY_OF_YEAR, 1);
				if (i % 7 == 6){
	        		localStringBuilder.append("</tr>");
	        	}
	        }
			return localStringBuilder.toString();}
		catch (Exception ex)
		{
			// On any error the week rows are dropped and an empty string returned, so only the
			// header row remains.
			Logger.log("drawCells Error:" + ex.getMessage());
		}
		return "";
	}

	  /**
	   * Builds the whole page for one request; called from the content producer when the response
	   * body is written.
	   */
	  String buildListingHtml(Uri requestUri)
	  {
		  Logger.log("getNoteListingHTML :" + requestUri.toString());
		  // A new database handle for each page build, closed just before the HTML is returned.
		  ContactDatabase contactdb = new ContactDatabase(context);
		  contactdb.openDatabase();
		  AppUtils.restartCheckService(context,contactdb);
		  tasksEnabled=AppUtils.getShowTasks(contactdb);
		  FilterParams filterparams=new FilterParams();
		  filterparams.loadFromRequest(requestUri, contactdb, "events");
		  // Must run before the title and hidden fields, which format displayedMonth, and before
		  // the table, which needs monthStart.
		  adjustCurrentCalendar( requestUri) ;
		    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("MMMM yyyy");
		    StringBuilder localStringBuilder = new StringBuilder();
		    localStringBuilder.append(HtmlFragments.htmlOpen());
		    localStringBuilder.append(HtmlFragments.htmlHead(context.getString(R.string.event_name) + " - " + localSimpleDateFormat.format(displayedMonth.getTime())));
		    localStringBuilder.append(HtmlFragments.styleSheet(context));
		    localStringBuilder.append(HtmlFragments.newPopupScript(700, 800,"edititem"));
		    localStringBuilder.append(HtmlFragments.filterScript());
		    localStringBuilder.append(HtmlFragments.loadFilterScript());
		    localStringBuilder.append(getNavScript());
		    localStringBuilder.append(CalendarPageHandler.getGotoDateScript());
		    localStringBuilder.append(HtmlFragments.navigationMenu(context,0));
		    localStringBuilder.append(HtmlFragments.getFormStart("calendar"));
		    localStringBuilder.append(HtmlFragments.hiddenInput("act"));
		    // Sends the displayed date back with the form, so nav and the filter buttons resubmit
		    // relative to the current month.
		    localStringBuilder.append(HtmlFragments.hiddenValueInput("cal",HtmlFragments.formatDate(context, AppUtils.formatDateKey(displayedMonth))));
		    localStringBuilder.append(HtmlFragments.hiddenInput("dir"));
			localStringBuilder.append(HtmlFragments.hiddenInput("goto_month"));
			localStringBuilder.append(HtmlFragments.hiddenInput("goto_year"));
		    // Create buttons appear only when canSyncItem is false; the task button also needs
		    // tasks enabled and adds the task list id when Google task sync is on.
		    if(!AppUtils.canSyncItem(contactdb))
		    {
		    	if(tasksEnabled){
		    		if(NetworkUtils.isSyncGoogleTask(contactdb))
				    	localStringBuilder.append("<input style=\"float:right;\" type='button' value='"+context.getString(R.string.menu_create_task)+"' onClick=\"newPopup('edittask?ca_ids="+filterparams.joinCategories()+"&fd_id="+filterparams.folderId +"&tl_id="+filterparams.taskListId+"');\"></input>");
				    else
				    	localStringBuilder.append("<input style=\"float:right;\" type='button' value='"+context.getString(R.string.menu_create_task)+"' onClick=\"newPopup('edittask?ca_ids="+filterparams.joinCategories()+"&fd_id="+filterparams.folderId +"');\"></input>");
				}
		    	localStringBuilder.append("<input style=\"float:right;\" type='button' value='"+context.getString(R.string.menu_create_event)+"' onClick=\"newPopup('editevent?ca_ids="+filterparams.joinCategories()+"&fd_id="+filterparams.folderId+"');\"></input>");
		    }
	    	localStringBuilder.append("<input style=\"float:right;\" type='button' value='"+context.getString(R.string.filter)+"' onClick=\"showhidefilter();\"></input>");
		    localStringBuilder.append( HtmlFragments.filtersMenu(context, contactdb,filterparams.selectedFilter));
		    localStringBuilder.append("<input type='button' value=\""+context.getString(R.string.menu_today)+"\" onClick=\"nav(0);\"> ");
		    localStringBuilder.append("<input type='button' value=\"  <  \" onClick=\"nav(-1);\"> ");
		    localStringBuilder.append("<input type='button' value=\"  >  \" onClick=\"nav(1);\"> ");
			// The month select and the year box (on Enter) call goto_date, which fills goto_month
			// and goto_year; those take precedence over cal and dir in adjustCurrentCalendar.
			localStringBuilder.append(HtmlFragments.monthSelectWithAttributes(context,"current_month", displayedMonth.get(Calendar.MONTH) + 1, " onchange=\"goto_date();\"") + " <input onKeydown=\"Javascript: if (event.keyCode==13) goto_date();\" size=4 type=\"text\" name=\"current_year\" value=" + displayedMonth.get(Calendar.YEAR) + "> ");
		    // The description is read from the filter XML and HTML-encoded; an empty one shows no
		    // panel.
		    String strFilterDesc= AppUtils.extractVcTagValue(filterparams.filterXml, "filter_desc");
		    if (!AppUtils.isNullOrEmpty(strFilterDesc))
		    {
		    	localStringBuilder.append("<div  style=\"margin:3px;\" class=\"panel\"  width=\"100%\" >");
		    	localStringBuilder.append(TextUtils.htmlEncode(strFilterDesc));
		    	localStringBuilder.append("</div>");
		    }
		    // The filter panel starts hidden; the Filter button calls showhidefilter to show it.
		    localStringBuilder.append("<div id='filter_div' class=\"panel\"  style=\"display: none;\" >");
		    localStringBuilder.append("<br>");
		    localStringBuilder.append("<input style=\"float:right;\" type='button'  onClick=\"submitfilter();\" value='"+context.getString(R.string.submit)+"'>");
		    localStringBuilder.append("<input style=\"float:right;\" type='button'  onClick=\"clearfilter();\" value='"+context.getString(R.string.clear)+"'>");
		    
		    if(NetworkUtils.isEntOrUsbLicensed(contactdb))
		    {	
		    	localStringBuilder.append(context.getString(R.string.title_group)+" " +HtmlFragments.folderMenuWithAll(context, contactdb, "folderid","events",filterparams.folderId,true)+ "<br>");
		    	}
		    if (tasksEnabled && NetworkUtils.isSyncGoogleTask(contactdb))
		    		localStringBuilder.append(context.getString(R.string.google_list)+" " +HtmlFragments.taskListMenu(context, contactdb, "tasklistid",filterparams.taskListId,true)+ "<br>");
		    
		    localStringBuilder.append(HtmlFragments.categoryCheckboxes(context, contactdb, filterparams)).append("<br>");
		    localStringBuilder.append("</div>");
		    localStringBuilder.append(buildCalendarTable(context, contactdb, requestUri, filterparams));
		    localStringBuilder.append(HtmlFragments.formEnd());
		    localStringBuilder.append(HtmlFragments.htmlClose());
		    contactdb.closeDatabase();
		    return localStringBuilder.toString();
	  }
	  
	  /**
	   * Builds one day cell: the date header with hover add links, then every item whose group key
	   * equals the cell's date key, read from items starting at cellIndex.
	   */
	  private String buildCell(Calendar paramCalendar, FilterParams paramFilterParams, boolean paramBoolean) {
	     StringBuilder localStringBuilder = new StringBuilder();
	    // In-month is judged against monthStart, so padding days from the neighbouring months get
	    // the dimmed colors.
	    boolean bool = AppUtils.isSameMonth(monthStart, paramCalendar);
	    boolean isToday =(AppUtils.isSameDay(paramCalendar, Calendar.getInstance()));
	    int bgColor = getHeaderColor(bool, isToday);
	    int dayColor = getDayColor(bool, paramCalendar);
	    String dayNumStr = Integer.toString(paramCalendar.get(Calendar.DAY_OF_MONTH));
	    String todayBorderStyle="";
	    if (isToday)
	    	todayBorderStyle="border: 2px solid #2E2EFE;";
	    
	    String strAddLink="";
	    // The id ties the hidden add-link div to this cell: mouse over shows it and highlights the
	    // cell, mouse out hides it and restores bgColor.
	    String divId="d"+(AppUtils.formatDateKey(paramCalendar));
	    String strHighLightSlot=" onMouseOver=\"document.getElementById('"+divId+"').style.display = 'block';"+"this.style.background='#819FF7';"+"\" ";
	    String strDimSlot=" onMouseOut=\"document.getElementById('"+divId+"').style.display = 'none';"+"this.style.background='" + HtmlFragments.toHexColor(bgColor) +"';"+"\" ";
	    localStringBuilder.append("<td    "+strHighLightSlot+strDimSlot+ " style=\" "+todayBorderStyle+" vertical-align: top; margin-right:1px;margin-bottom:1px; width:14%; background-color: " + HtmlFragments.toHexColor(bgColor) + "\">");
	    localStringBuilder.append("<div style=\"vertical-align: top; height: auto !important;height: 80px; min-height: 80px;\">");
	    // The task link is built first and then placed after the event link inside the same
	    // bracketed div.
	    if (tasksEnabled){
			if(paramBoolean)
				strAddLink+=" | " + HtmlFragments.popupLink( context.getString(R.string.task),"'edittask?default_date="+AppUtils.formatDateKey(paramCalendar)+"&ca_ids="+paramFilterParams.joinCategories()+"&fd_id="+paramFilterParams.folderId+"&tl_id="+paramFilterParams.taskListId+"'","class=\"menulink\"");
			else
				strAddLink+=" | " + HtmlFragments.popupLink( context.getString(R.string.task),"'edittask?default_date="+AppUtils.formatDateKey(paramCalendar)+"&ca_ids="+paramFilterParams.joinCategories()+"&fd_id="+paramFilterParams.folderId+"'","class=\"menulink\"");
	    }
	// A new event defaults to 0800 on this day; the task link passes only the date.
	strAddLink=	"<div class=\"showme\" id=\""+divId+"\"  style=\"float:right;\">"+"+"+" [ "+
		     HtmlFragments.popupLink( context.getString(R.string.event),"'editevent?default_datetime="+AppUtils.formatDateKey(paramCalendar)+"0800&ca_ids="+paramFilterParams.joinCategories()+"&fd_id="+paramFilterParams.folderId+"'","class=\"menulink\"")
		     + strAddLink+" ] </div>";
	    localStringBuilder.append("<div style=\"font-size: .8em; margin-left:2px; color:" + HtmlFragments.toHexColor(dayColor) + "\">"+strAddLink+dayNumStr+"</div>");

	  if (items.size() > 0)
	  {
		    String strCellDate=AppUtils.formatDateKey(paramCalendar);
			SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.timeFormat);
			
			// items are sorted by day, so cellIndex carries over from one cell to the next
			while(cellIndex < items.size())
			{
				// An equal key means the item belongs here and is rendered; a greater key belongs
				// to a later cell, so the loop stops without advancing; a smaller key, such as one
				// from the extra week queried before the grid, is passed over.
				if ( (items.get(cellIndex)).getGroupKey().compareTo(strCellDate)==0){
					int picId=getItemIcon((items.get(cellIndex)).getItem());
					int color=(items.get(cellIndex)).getDataKey(context);
					// This one color value from getDataKey is drawn as black instead.
					if (color==-1433892728)
						color=Color.BLACK;
					String strLabel=TextUtils.htmlEncode(((items.get(cellIndex)).getSubject() +" " + (items.get(cellIndex)).getAttendees()).trim()); 
					// Timed events get their start time prefixed only on the day they start, so
					// later days of a multi-day event show the plain label.
					if ((items.get(cellIndex)).getItemType()==0)
						if(!(items.get(cellIndex)).isAllDay() && (items.get(cellIndex)).getStartDateTime().substring(0, 8).compareTo(strCellDate.substring(0,8))==0)
							strLabel= formatter.format( AppUtils.parseDateKey((items.get(cellIndex)).getStartDateTime()).getTime())+" " +strLabel;	
					String strFontColor=" style=\"text-decoration:none;color:" + HtmlFragments.toHexColor(color)+"\"";
					localStringBuilder.append("<div  "+" onmouseover=\"this.style.background='#A9E2F3';\" onmouseout=\"this.style.background='transparent';\""+" style=\"white-space: nowrap;font-size: .8em; overflow:hidden; text-overflow: ellipsis; height: 1.1em;line-height: 1.1;margin-left:2px;width:140px;\">");
					
					// Type 0 opens the event editor for this occurrence's date, type 1 the task
					// editor and type 2 the contact editor; other types keep the plain label.
					if ((items.get(cellIndex)).getItemType()==0)
						strLabel= HtmlFragments.popupLink( strLabel,"'editevent?rowid="+(items.get(cellIndex)).getEntryId()+"&editoccur=0&orgdate="+(items.get(cellIndex)).getGroupKey()+"'",strFontColor);
					else if ((items.get(cellIndex)).getItemType()==1)
						strLabel= HtmlFragments.popupLink( strLabel,"'edittask?rowid="+(items.get(cellIndex)).getEntryId()+"'",strFontColor);
					else if ((items.get(cellIndex)).getItemType()==2)
							strLabel= HtmlFragments.popupLink( strLabel,"'editcontact?rowid="+(items.get(cellIndex)).getEntryId()+"'",strFontColor);
							
	            	if (picId>=0)	
	            			localStringBuilder.append("<img style=\"width:.75em; height:.75em;\" src=\"/images/"+picId+"\"> ");
	            	 try{
						// A title on the item adds a second icon chosen by IconManager; any error
						// there is logged and the label is still written.
						if (!AppUtils.isNullOrEmpty((items.get(cellIndex)).getItem().title) )
	            		{
	            			int imgId=IconManager.iconIdForIndex((items.get(cellIndex)).getItem().title);
	            			localStringBuilder.append("<img style=\"width:1em; height:1em;\" src=\"/images/"+imgId+"?imgid="+imgId+"&scale=4\"> ");
	            		}
						}
	            	catch(Exception ex){
	            		Logger.log("Add Icon Error:"+ex.getMessage());
	            	}
					localStringBuilder.append(strLabel);
					localStringBuilder.append("</div>");
				}
				else if (items.get(cellIndex).getGroupKey().compareTo(strCellDate)>0)
					break;
				// Advances past both rendered and earlier items; only the break above leaves
				// cellIndex on an item for the next cell.
				cellIndex++;
			}
	  }
	    localStringBuilder.append("</div>");
	    localStringBuilder.append("</td>");
	    return localStringBuilder.toString();
	  }

	/**
	 * Wraps the content producer in an EntityTemplate so the page is generated when the entity is
	 * written; null is returned if construction throws.
	 */
	private HttpEntity createEntity(final Uri requestUri, HttpResponse response) {
		try {
			EntityTemplate entity = new EntityTemplate(
					new CalendarPageContentProducer(this, requestUri));
			return entity;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Loads items for the displayed month from the calendar cache when it is on, otherwise by
	 * querying the visible range and then filtering; any error is logged and items keep whatever
	 * was assigned before the failure.
	 */
	private void executeDisplayQuery(ContactDatabase contactdb, String strCatFilter) {
		Logger.log("ExecuteDisplayQuery strCatFilter:"+strCatFilter );
		try{
			  FilterCriteria filterEntity = new FilterCriteria();
		      if (!AppUtils.isNullOrEmpty(strCatFilter))
		      {	
		    	  if (!filterEntity.sortDescending)
			      {
		    		  Logger.log("Filter is not inited, building filter.");
			    	  buildFilter(contactdb,strCatFilter,filterEntity);
		    	  }
			      if (filterEntity.rangeEnabled && CategoryColors.needsRefresh(filterEntity) )
			      {
		    		  Logger.log("Category Filter need to be reloaded");
			    	  buildFilter(contactdb,strCatFilter,filterEntity);
			      }
		      }
		      Logger.log("ExecuteDisplayQuery filterEntity.filterEnabled:"+( filterEntity.filterEnabled));
		      if (CalendarCache.isCacheOn(contactdb))
		      {
		    	 // The cache receives the criteria directly, so no separate filter step follows on
		    	 // this path.
		    	 items=CalendarCache.getCalendarItems(context, displayedMonth, AppUtils.getShowTasks(contactdb), -1L, filterEntity);
		      }
		      else{
			   	// The range can start a week before the grid; buildCell skips items from that week
			   	// because their keys sort before the first cell.
			   	String strFirstVisibleDate = getFirstVisibleDate();
			   	String strLastVisibleDate=getLastVisibleDate();
			   	Calendar firstDateToDisplay=AppUtils.parseDateKey(strFirstVisibleDate);
			   	Calendar lastDateToDisplay=AppUtils.parseDateKey(strLastVisibleDate);
			      CalendarEventHelper.getCalendarItems(context, items, firstDateToDisplay,lastDateToDisplay, AppUtils.getShowTasks(contactdb), -1L, -1L, -1);
		      // Filtering happens only on the uncached path and only when the criteria reports a
		      // filter enabled.
		      if (filterEntity.filterEnabled)
		      	items=CalendarCache.filterItems(items, filterEntity, AppUtils.getShowTasks(contactdb));
		      }
		      sortItems();
		}
		catch(Exception ex)
		{
			Logger.log("ExecuteDisplayQuery Error: "+ex.getMessage());
		}
	}
	private void buildFilter(ContactDatabase paramDB, String strCatFilter, FilterCriteria filterEntity) 
	{
		Logger.log("buildFilter++++++++++++");
		CalendarCache.buildEventFilter(paramDB, filterEntity, strCatFilter);
	}
	  /**
	   * Client script: goto_date copies the visible current_month and current_year into the hidden
	   * goto fields and submits mainform.
	   */
	  public static String getGotoDateScript()
	  {
	    return "<SCRIPT LANGUAGE=\"JavaScript\"> function goto_date() {" + "        document.mainform.goto_month.value=document.mainform.current_month.value; " +  "        document.mainform.goto_year.value=document.mainform.current_year.value; " + "        document.mainform.submit(); }" + " </SCRIPT>";
	  }
	  /**
	   * Sets displayedMonth from the request in precedence order: goto_month with goto_year, else
	   * the cal date shifted by dir; then copies it into monthStart.
	   */
	  private void adjustCurrentCalendar(Uri uri) 
	  {
		    int gotomonth =0;
		    int gotoyear=0;
			String strCal=WebUtils.getParameter(uri, "cal", "");
			 Logger.log("adjustCurrentCalendar strCal:"+strCal );
	
		    try{
		    	String strMonth=WebUtils.getParameter(uri, "goto_month", "");
		    	String strYear=WebUtils.getParameter(uri, "goto_year", "");
		    	// Both values must be present; a non-numeric one throws, is swallowed, and the cal
		    	// and dir path is used instead.
		    	if (strMonth.length()>0 && strYear.length()>0) {
		    		int month =Integer.parseInt( strMonth);
		    		gotoyear=Integer.parseInt( strYear);
		    		
		    		Calendar gotoCal=Calendar.getInstance();
		    		// The day is set to 1 so the result is the 1st of the target month; a lenient
		    		// Calendar rolls an out-of-range month, so goto_month 13 gives January of the
		    		// following year.
		    		gotoCal.set(Calendar.DAY_OF_MONTH, 1);
		      		gotoCal.set(Calendar.MONTH, month-1);
		      		gotoCal.set(Calendar.YEAR, gotoyear);
		      		displayedMonth = gotoCal;
		      		gotomonth =1;
		      	}
		    }
		    catch (Exception e)
		    {
		    	
		    }
		    // Without a valid goto, an empty or unparsable cal falls back to today.
		    if (gotomonth==0)
		    {
				if( AppUtils.isNullOrEmpty( strCal))
			      displayedMonth=Calendar.getInstance();
				else
				{	
					try{
						String strCurrDate=HtmlFragments.normalizeDate(context, strCal);
				      displayedMonth=AppUtils.parseDate(strCurrDate);
					}
					catch (Exception ex)
					{
						displayedMonth=Calendar.getInstance();
					}
				}
				Logger.log("adjustCurrentCalendar currentCalendar 1:"+AppUtils.formatDateKey(displayedMonth) );
				String strDir=WebUtils.getParameter(uri, "dir", "");
				
				 Logger.log("adjustCurrentCalendar dir:"+strDir );
				// dir 0 resets to today; -1 and 1 shift by one month, and Calendar.add clamps the
				// day, so the 31st moved forward lands on the last day of a shorter month. Other
				// numbers leave the date unchanged.
				if (!AppUtils.isNullOrEmpty(strDir))
					try{
						int i =Integer.parseInt(strDir);
						if (i==0)
							displayedMonth=Calendar.getInstance();
						if (i==-1)
							displayedMonth.add(Calendar.MONTH, -1);	
						if (i==1)
							displayedMonth.add(Calendar.MONTH, +1);	
						
					}
					catch(Exception ex){
						
					}
		    }
			Logger.log("adjustCurrentCalendar currentCalendar 2:"+AppUtils.formatDateKey(displayedMonth) );

			// A separate copy taken after every adjustment, which buildCell uses as the month
			// reference.
			monthStart=(Calendar)displayedMonth.clone();
	  }

	  /**
	   * Start of the query range for the uncached load.
	   */
	  private String getFirstVisibleDate()
	  {
	    Calendar localCalendar = (Calendar)displayedMonth.clone();
	    localCalendar.set(Calendar.DATE, 1);
	    int i =getWeekdayIndex(localCalendar, mondayFirst);

	    localCalendar.add(Calendar.DAY_OF_YEAR, 1 - i);
	    // Calendar.SUNDAY is 1 and serves here as a column number: when the 1st sits in the first
	    // column the range starts a week earlier, and getLastVisibleDate offsets this by adding 49
	    // instead of 42 days.
	    if (i == Calendar.SUNDAY)
	      localCalendar.add(Calendar.DAY_OF_YEAR, -7);
	    return AppUtils.formatDateTimeNoSeconds(localCalendar);
	  }
	  private String getLastVisibleDate()
	  {
	    // The end is 42 days after the grid's first cell.
	    Calendar localCalendar = AppUtils.parseDateKey(getFirstVisibleDate());
	    Calendar firstOfMonth = (Calendar)displayedMonth.clone();
	    firstOfMonth.set(Calendar.DATE, 1);
	    localCalendar.add(Calendar.DAY_OF_YEAR, getWeekdayIndex(firstOfMonth, mondayFirst) == Calendar.SUNDAY ? 49 : 42);
	    return AppUtils.formatDateTimeNoSeconds(localCalendar);
	  }
	  /**
	   * Re-sorts only when sortBy is 3, copying items into a new list ordered by
	   * DateItemComparator; if sorting throws, the error is swallowed and items keeps its previous
	   * order.
	   */
	  private void sortItems() 
	  {
		     if (sortBy==3){
			      try
			      {
			      ArrayList<EventWrapper> localVector = new ArrayList<EventWrapper>();
			      for (int i=0; i < items.size(); i++)
			      {
			        localVector.add(items.get(i));
			      }
			      Collections.sort(localVector, new DateItemComparator());
			      items = localVector;
			      }
			      catch (Exception localException)
			      {
			      }
		     }
	    }
	
	  
	/**
	 * Entry point for each request: unauthenticated requests return before any entity or header is
	 * set; others get an HTML entity built later from the decoded URI.
	 */
	public void handle(HttpRequest paramHttpRequest,
			HttpResponse paramHttpResponse, HttpContext paramHttpContext) {

		if (!WebUtils.checkAuthentication(context, paramHttpRequest,
				paramHttpResponse)) {
			WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
			return;
		}
		HttpEntity entity = createEntity(
				WebUtils.getDecodedUri(paramHttpRequest), paramHttpResponse);
		paramHttpResponse.setHeader("Content-Type", "text/html");
		paramHttpResponse.setEntity(entity);

	}

}
