/*
 * Serves the web task list. handle checks the login, then wraps a TaskListContentProducer in an
 * EntityTemplate, so the page is built only when the response body is written, through a call back
 * to getListingHTML. getListingHTML opens a TaskDatabase and first applies any delete or status
 * action carried in the request's query. It then runs the filtered, sorted display query and
 * renders one page of up to 20 rows as a striped table. A second guarded part builds the toolbar
 * and the filter panel, and the page head, the scripts and a form posting to listtasks wrap both.
 * Each part catches its own errors, so a failed table still gets a toolbar.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.AppSettings;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.CategoryInfo;
import com.talvevo.vcorganizer.IconManager;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.TaskDisplayHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class TaskListHandler implements HttpRequestHandler {
	
	private Context  context = null;
	int sequence = 0;

	public TaskListHandler( Context context,int sequence) {
		this.context = context;
		this.sequence = sequence;
	}

	/**
	 * Rows per page; both the last-page index and the cursor offset in getListingHTML are derived
	 * from it.
	 */
	final static int recordsPerPage = 20;
	final static int defaultSortOrder = 0;
	// item type of tasks in requests and page scripts.
	final static int TASKTYPE = 1;

	/**
	 * Builds the whole HTML page for one request. It reads the act, page, search, sortby, rowid,
	 * itemtype and status query parameters, and FilterParams reads the filter state for the
	 * "tasks" list. An error in the table part becomes an error paragraph, and an error in the
	 * toolbar part drops the toolbar.
	 */
	final String getListingHTML(Uri uri){

		
		WebLog.info("getContactListingHTML selected :" + uri.toString());
		
		// One object serves every step below, so the display query must run before rowCount,
		// moveTo and getField read from it.
		TaskDatabase tasks = new TaskDatabase(this.context);
    	tasks.open();
    	
    	FilterParams filterParams = new FilterParams();
    	filterParams.loadFromRequest(uri, tasks, "tasks");
    	
    	String strHTML = "";
    	String strTable = "";
    	// These are declared outside the try so the toolbar part can still use them after a table
    	// failure; they then keep whatever was set before the exception.
    	int sortBy = 0;
	    int page = 0;
	    int numPages = 0;
	    int numRec = 0;
	    String strSearch = "";
	    
		try {

			// Extract parameters from uri.
			String Action = WebUtils.getParameter(uri, "act","");
			page = WebUtils.getIntParameter(uri, "page", 0);
			strSearch = WebUtils.getParameter(uri, "search","");
			// -1 marks a missing sortby, so that case falls back to the stored SortBy setting
			// below.
			sortBy = WebUtils.getIntParameter(uri, "sortby",-1);
			
			
			// A missing or non-numeric SortBy setting is swallowed and leaves sortBy at 0.
			if (sortBy < 0){
				sortBy = 0;
				try {
					String strSortBy = tasks.getSetting("SortBy","tasks");
					sortBy = Integer.parseInt(strSortBy);
				} catch (Exception e) {
				}
			}
					
			//======================================
			// Check Action 
			if (Action.compareTo("delete") == 0 ){

				// rowid may appear several times in the query, once per ticked checkbox; each
				// value is deleted on its own.
				ArrayList<String> alresults = WebUtils.getParameterArray(uri, "rowid");
				
				int itemType = WebUtils.getIntParameter(uri, "itemtype", -1);				
				Logger.log("Selected  rowids.size():" + alresults.size());
				// Rows are deleted only when the request says they are tasks (itemtype 1,
				// TASKTYPE).
				if ((alresults != null) &&(itemType == TASKTYPE)) {
				
					Logger.log("Deleteing Tasks  ...");
					for (int i = 0; i < alresults.size();i++){

						// A row id that fails to parse or to delete is logged and skipped, so the
						// remaining ids are still processed.
						try{
							
							ItemDetails itemDetails = new ItemDetails();
							
							tasks.deleteRow("tasks", Long.parseLong(alresults.get(i)), false,itemDetails);
							Logger.log("Rowid Deleted:" + alresults.get(i));
						} catch (Exception e){
							Logger.log("Rowid delete Error:" + e.getMessage());
						}
					}
				}
			} // if (Action.compareTo("delete") == 0 ){
			
			//======================================
			// Status update, 
			if (Action.compareTo("status") == 0 ){
				String strStatus = WebUtils.getParameter(uri, "status","") ;
				long rowid = WebUtils.getLongParameter(uri, "rowid", -1);
				
			 	// update status.
				if( (TaskDisplayHelper.isValidTaskStatus(strStatus)	) && (rowid >= 0)){
					ItemDetails itemDetails = new ItemDetails();
					itemDetails.category = defaultSortOrder;
					
					tasks.setStatus( rowid, strStatus,itemDetails);
					Logger.log("Update task status:" + rowid + " " + strStatus);
				} // valid status.
			}
			
			
			//======================================
			if(AppUtils.eventsChanged){
				tasks.refreshTable("tasks");
			} // eventsChanged.
					
	    	if (context == null){
	    		Logger.log("getListingHTML context is null");
	    	}
	    	
	    	Logger.log("getListingHTML strSearch:" + strSearch);
	    	Logger.log("getListingHTML selected page:" + page);
	    	
	    	
			// execute the query.
	    	TaskDisplayHelper.executeDisplayQuery( tasks,sortBy, strSearch, filterParams.filterXml, false);
	    	
			numRec = tasks.rowCount();
			Logger.log("getListingHTML numRec:" + numRec);

			if (numRec > 0 ){
				// numPages holds the last page index counted from 0, not a count: 20 rows give
				// (20-1)/20 = 0, and 21 rows give 1, so pages 0 and 1.
				numPages = (numRec - 1) / TaskListHandler.recordsPerPage;
			}

			// A page past the end is clamped to the last one; for example, page 5 with 21 rows
			// becomes page 1.
			if (page > numPages){
				page = numPages;
			}


			StringBuilder objBuf = new StringBuilder();

			String strDate = context.getString( R.string.title_duedate);
			// change string for start date.
			if (sortBy == 13){
				strDate = context.getString( R.string.start_date);
			}


			// Prints the abbreviated month and the day in the device's default locale, for example
			// "Mar 5".
			SimpleDateFormat fmtDate = new SimpleDateFormat("MMM d");


			//=====================================
			// Links and Header Table
			objBuf.append( "<table  style=\"border-collapse:collapse; \" border=\"0\" style=\"width: 100%\">");
			objBuf.append("<tbody>");

			// The header row has index 0 and seven cells, in the same order as each data row
			// below: category, checkbox, status, title, icon, priority and date.
			objBuf.append(HtmlFragments.stripedTableRow(0, 3, new String[]{"", "", "&nbsp;&nbsp;"+context.getString(R.string.title_status), context.getString(R.string.title),"", context.getString(R.string.title_priority) + "&nbsp;&nbsp;",strDate}));



			// Move to the correct page.
			tasks.moveTo((page * recordsPerPage ) );
	
			// Loop the records and output.
			//+======================================
			int rowCount = 0;
			// The loop stops at the end of the results or after 20 rows, whichever comes first;
			// the data rows are passed the indexes 1 to 20.
			while (!tasks.isAtEnd()){
				if (rowCount >= recordsPerPage){
					break;
				}
				rowCount += 1;
				
				String strTempID = tasks.getField("_id");
				String strTempEvent = tasks.getField("title");
				String strItemIconIndex = tasks.getField("item_icon");
				// The title becomes a link that opens the edit page for this row's _id in a popup.
				String strTempEvent2 =  HtmlFragments.newPopupLink(strTempEvent, "'edittask?rowid=" + strTempID + "'"); 


				// Date.
				String strTempDate = tasks.getField("duedate");
				String strTempStatus = tasks.getField("status");


				String strImportance = tasks.getField("importance");
				String strImportanceDisp = "";
				// Only these two importance values get a label; any other value leaves the
				// priority cell empty.
				if ("olImportanceHigh".compareTo(strImportance) == 0 ){
					strImportanceDisp = context.getString(R.string.high);
				} else if("olImportanceLow".compareTo(strImportance) == 0 ){
					strImportanceDisp = context.getString(R.string.low);
				}

				// Display the date.
				String strDateTimeDisp = "";
				// A date that is out of range prints as a blank instead of being parsed.
				if (AppUtils.isDateOutOfRange(strTempDate) == false){
					Calendar cal = AppUtils.parseDate2(strTempDate);
					strDateTimeDisp = fmtDate.format(cal.getTime());
				} else {
					strDateTimeDisp = " ";
				}

				// A completed task keeps its link but is shown struck through.
				if (strTempStatus.compareTo(TaskDisplayHelper.completedStatusValue) == 0){
					strTempEvent2 = "<strike>" + strTempEvent2 + "</strike>";
				}

				// add the icon.
				String strIconImg =" ";
				// A failed icon lookup only loses the icon; the row is still written.
				try{
					if (! AppUtils.isNullOrEmpty(strItemIconIndex) ){
						int iconId = IconManager.iconIdForIndex(strItemIconIndex);
						// The same icon id serves as both the image path and the imgid parameter,
						// with scale 2, and the image is sized to 1.5em.
						strIconImg= "<img style=\"width:1.5em; height:1.5em;\" src=\"/images/" +iconId  +"?imgid=" + iconId +"&scale=2" + "\"> ";
					}
				} catch (Exception add) {
					Logger.log("Add Icon Error:" + add.getMessage());
				} // try.

				objBuf.append(HtmlFragments.stripedTableRow(rowCount, 3,
						new String[]{CategoryInfo.getItemCategoryName(context,"tasks",Long.parseLong(strTempID)),
								HtmlFragments.checkboxField("rowid", strTempID)
								, HtmlFragments.taskStatusLabel(context,strTempStatus )
								,strTempEvent2 ,
								strIconImg,
								strImportanceDisp, 
								strDateTimeDisp
						}));

				tasks.moveNext();
				
			} // While 

			// An empty result still gets one row, with the no-items text in the title column.
			if (tasks.rowCount() == 0){
				objBuf.append(HtmlFragments.tableRow(3, new String[]{" "," "," ",context.getString(R.string.no_items)," "," "," "}));
			}

			objBuf.append("</tbody>");
			objBuf.append( "</table>");

			// The cursor is closed once the table is done; the database stays open for the
			// settings and menu lookups in the toolbar part.
			tasks.closeCursor();

			strTable = objBuf.toString();

		} catch (Exception e) {
			WebLog.info("Get Contacts Error:" + e.getMessage());
			strTable = "<p>Error loading tasks.</p>";
		} // try

		try {
		    StringBuilder strFilter = new StringBuilder();

		    // sortBy and page reach these controls after the fallback and the clamping above, so
		    // the selectors match what the table used.
		    strFilter.append(HtmlFragments.sortBySelect(context,sortBy));
		
		    // pageSelect receives the last page index, not the number of pages.
		    strFilter.append(HtmlFragments.pageSelect(page,numPages));
		    

			// A non-empty search refills the box; it is HTML-encoded because it sits inside a
			// quoted attribute.
			if (WebUtils.isEmpty( strSearch))
			{
				strFilter.append(" <input placeholder='Enter search text ...' type='text' name='search'> </input> ");
			}
			else{
				strFilter.append(" <input placeholder='Enter search text ...' type='text' name='search' value=\'");
				strFilter.append(TextUtils.htmlEncode(strSearch));
				strFilter.append( "\'> </input> ");
			}

			strFilter.append("<input type='submit' value='"+ context.getString(R.string.search) +"'></input>");

			//Delete selected  submit button.
			if (AppUtils.canSyncItem(tasks) == false){
				strFilter.append("<input  style=\"float:right;\" type='button' value='"+ context.getString(R.string.menu_delete)+"' onClick=\"confirmDelete();\"></input>");
				
				// With Google task sync on, the new-task popup URL also carries the task list id,
				// next to the category ids and the folder id.
				if (AppSettings.isSyncGoogleTask(tasks) == true){
					strFilter.append("<input  style=\"float:right;\" type='button' value='" + context.getString(R.string.create) +"' onClick=\"newPopup(\'edittask?ca_ids=" + filterParams.joinCategories() + "&fd_id=" + filterParams.folderId +"&tl_id=" + filterParams.taskListId +"\');\"></input>");
				}
				else{
					strFilter.append("<input  style=\"float:right;\" type='button' value='" + context.getString(R.string.create) +"' onClick=\"newPopup(\'edittask?ca_ids=" + filterParams.joinCategories() + "&fd_id=" + filterParams.folderId +"\');\"></input>");
				}
			}

			// Filters submit button.
			strFilter.append("<input style=\"float:right;\" type='button' value='"+ context.getString(R.string.filter) +"' onClick=\"showhidefilter();\"></input>");


			strFilter.append(HtmlFragments.filtersMenu( this.context, tasks, filterParams.selectedFilter ));
			
			// filter desc if any.
			String filterDesc = AppUtils.extractVcTagValue(filterParams.filterXml, "filter_desc");
			if(!AppUtils.isNullOrEmpty(filterDesc)){
			   strFilter.append("<div  style=\"margin:3px;\" class=\"panel\"  width=\"100%\" >");
			   strFilter.append(filterDesc);
			   strFilter.append( "</div>"); // panel
			} // if filterDesc 

			// This panel stays hidden until the Filter button's showhidefilter script shows it.
			strFilter.append("<div id='filter_div' class=\"panel\"  style=\"display: none;\" >");
			
			StringBuilder filterCategories = new StringBuilder(); 
			filterCategories.append("<br>");

			filterCategories.append("<input style=\"float:right;\" type='button'  onClick=\"submitfilter();\"  value='"+ context.getString(R.string.submit) +"'>");
			filterCategories.append("<input style=\"float:right;\" type='button'  onClick=\"clearfilter();\" value='"+ context.getString(R.string.clear) +"'>");
			
            // The group menu appears only when the licence check passes; the Google list menu
            // appears only when task sync is on.
            if(AppSettings.isEntOrUsbLicensed( tasks) == true) {
            	filterCategories.append(context.getString(R.string.title_group) + " " + HtmlFragments.folderMenuWithAll(context, tasks, "folderid", "tasks", filterParams.folderId,true) + "<br>");		
            }

            if(AppSettings.isSyncGoogleTask( tasks) == true   ) { 
            	filterCategories.append(context.getString(R.string.google_list) + " " + HtmlFragments.taskListMenu(context, tasks, "tasklistid", filterParams.taskListId,true) +"<br>");			
            }
            
            filterCategories.append(HtmlFragments.categoryCheckboxes(this.context, tasks, filterParams));
            filterCategories.append("<br>");
            
			strFilter.append(filterCategories);
 
			strFilter.append("</div>");

			// When this part fails, strHTML stays empty, so the table still shows without a
			// toolbar.
			strHTML = strFilter.toString();

		} catch (Exception e) {
			// the filter bar is left out of the page.
			strHTML = "";
		} // try

		
		//=======================
		// create html page and then close the database.
		
		String strHead = HtmlFragments.htmlOpen();   
		strHead += HtmlFragments.htmlHead(context.getString(R.string.task_name));
		strHead += HtmlFragments.styleSheet(context);
		// TASKTYPE is the item type the delete script posts back; the delete action above compares
		// itemtype against it.
		strHead += HtmlFragments.confirmDeleteScript(TASKTYPE);
		strHead += HtmlFragments.changeStatusScript();
		strHead += HtmlFragments.filterScript();
		strHead += HtmlFragments.loadFilterScript();
		strHead += HtmlFragments.newPopupScript(700, 800, "edittask");
		strHead += HtmlFragments.navigationMenu( context, TASKTYPE);
		// The form posts to listtasks with the hidden act, rowid, itemtype and status fields,
		// which the delete and status actions above read.
		strHead += HtmlFragments.getFormStart("listtasks");
		strHead += HtmlFragments.hiddenInput("act");
		strHead += HtmlFragments.hiddenInput("rowid");
		strHead += HtmlFragments.hiddenInput("itemtype");
		strHead += HtmlFragments.hiddenInput("status");
		String strFooter = HtmlFragments.formEnd();
		strFooter+= HtmlFragments.pageFooter(context.getString(R.string.web_title));	//HTML Footer.
		strFooter+= HtmlFragments.htmlClose();
		// The database is closed here, after the toolbar's last database read; only string joining
		// follows.
		tasks.close();

		// Build the output.
		strHTML = strHead + strHTML + strTable + strFooter;
		
		return strHTML;
	
	} // get listing.

	/**
	 * Creates the entity that streams the listing page.
	 */
	private HttpEntity createEntity(Uri uri, HttpResponse response) {
		// Creating the entity only stores the producer; the database work runs later, when the
		// body is written. If construction throws, null is returned and the response gets no
		// entity.
		EntityTemplate entity = null;
		try {
		    entity = new EntityTemplate(new TaskListContentProducer(this, uri));
			return entity;
	    } catch ( Exception e) {
	    }
	    return null;
	}


	/**
	 * Method called when the request is handled. <br/>
	 * Returns the task listing page, or the login page when not authenticated.
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {
		
		// When the check fails, this handler sets no header or entity itself.
		if (WebUtils.checkAuthentication(this.context, request, response) == false){
			WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
			return;
		}

		// The decoded URI carries the query parameters that getListingHTML reads.
		HttpEntity entity  = createEntity( WebUtils.getDecodedUri( request), response);	
		response.setHeader("Content-Type", "text/html");
	    response.setEntity(entity);
	    return;
	}

}
