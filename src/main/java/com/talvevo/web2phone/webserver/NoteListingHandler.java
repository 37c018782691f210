/*
 * Serves the notes listing page of the embedded web server. handle checks authentication and
 * attaches an EntityTemplate whose producer calls getNoteListingHtml only when the response body
 * is written, so the database work happens while the response is sent. getNoteListingHtml reads
 * the page, search, sort and act parameters and carries out any requested delete. It then queries
 * the notes and renders up to 20 rows for the chosen page, together with the sort, paging, search,
 * filter and folder controls. The form includes hidden act, rowid and itemtype inputs, matching
 * the parameters the delete branch reads.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.CategoryInfo;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.NoteListRenderer;
import com.talvevo.vcorganizer.CategoryColors;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class NoteListingHandler  implements HttpRequestHandler 
{
	private Context context = null;	
	int mode = 0; 

	  public NoteListingHandler(Context ctx, int iMode) 
	  {
		  super();
		  context = ctx;
		  mode = iMode;
	  }

	  /**
	   * Builds the complete page as one string, using the database opened here across both
	   * building blocks. An exception in the listing block leaves listing empty, and one in the
	   * filter block leaves filterContent empty, so the page still renders its header, form and
	   * footer.
	   */
	  final String getNoteListingHtml(Uri param) 
	  {
		  WebLog.info("getNoteListingHTML selected :" +param.toString());
		  ContactDatabase db = new ContactDatabase(context);
		  db.open();			

		  FilterParams filters = new FilterParams();
		  filters.loadFromRequest(param, db, "notes");
		  
		  int selpage = 0, numpages = 0;
		  String listing = "";
		  String strSearch="";
		  // 12 is the fallback sort code used when neither the sortby parameter nor the stored
		  // SortBy setting yields a number.
		  int intSortBy = 12;
		  
		  try
		  {
			  String strAct = WebUtils.getParameter(param,"act","");
			  selpage = WebUtils.getIntParameter(param,"page",0);
			  strSearch = WebUtils.getParameter(param,"search","");	
			  intSortBy = WebUtils.getIntParameter(param, "sortby", -1);	
			  
			  // A missing sortby parameter gives -1, so the stored notes SortBy setting is used
			  // instead; if that setting is absent or not a number, the parse throws and 12 stays.
			  if(intSortBy < 0)
			  {
				  intSortBy = 12;
				  try
					{
						intSortBy = Integer.parseInt(db.getSetting("SortBy","notes"));
					}catch(Exception eParseSortby){}
			  }
			  
			  Logger.log("getNoteListingHTML strAction :" +strAct);
 			  // Deletion runs before the query, so the listing rendered below already leaves out
 			  // the removed notes.
 			  if (strAct.compareTo("delete")==0)
			  {
				  ArrayList<String> rowids = WebUtils.getParameterArray(param,"rowid");
				  int itemType = WebUtils.getIntParameter(param,"itemtype", -1);
				  Logger.log("Selected  rowids.size():"+rowids.size());
				  // Only itemtype 3 deletes notes; 3 is also the value this page passes to
				  // confirmDeleteScript and navigationMenu.
				  if(rowids != null && itemType == 3)
				  {
					  Logger.log("Deleteing Notes  ...");
					  
					  for(int i=0;i < rowids.size();i++)
					  {
						  // Each row id is parsed and deleted on its own, so a bad id or a failed
						  // delete is logged and the remaining ids are still processed.
						  try
						  {
							 ItemDetails id = new ItemDetails();
							 db.deleteItem("notes",Long.parseLong(rowids.get(i)),false, id);
							 Logger.log("Rowid Deleted:" +rowids.get(i));
						  }catch(Exception eS){
							  Logger.log("Rowid delete Error:" +eS.getMessage()); 
						  }
					  }
				  }
			  }

			  // When AppUtils.needsRefresh is set, the notes table is refreshed before it is
			  // queried.
			  boolean refreshNeeded = AppUtils.needsRefresh;
			  if(refreshNeeded == true)
			  {
				  db.refreshTable("notes");
			  }
			  
			  
			  if(context==null)
				  Logger.log("getListingHTML context is null");
			  
			  Logger.log("getListingHTML strSearch:"+ strSearch);
			  Logger.log("getListingHTML selected page:" + selpage);
			  
			  // The query leaves its result cursor on db, which getCount, moveTo, getString and
			  // moveToNext below read from.
			  NoteListRenderer.executeDisplayQuery(db, intSortBy, strSearch, filters.filterXml);
  
			  int numRec = db.getCount();
			  Logger.log("getListingHTML numRec:" +numRec);
			  
			  // numpages is the zero-based index of the last page of 20: 45 notes give (45-1)/20 =
			  // 2, meaning pages 0 to 2, and with no notes it stays 0. A requested page beyond the
			  // last one is clamped to it.
			  if(numRec > 0)
				  numpages = (numRec - 1) / 20;
			  if (selpage > numpages) 
				  selpage = numpages;

			  StringBuilder strBuilder = new StringBuilder();
			  // Show items by page size...
			  db.moveTo(selpage * 20);

			  String trLast2Str= context.getString(R.string.sort_by_lmt);  


			  strBuilder.append("<table border=\"0\" style=\"width: 100%\">");
			  strBuilder.append("<tbody>");
			  // The header row gets index 0, and the data rows below use indices 1 to 20.
			  strBuilder.append(HtmlFragments.stripedTableRow(0, 2, new String[] {"", "", context.getString(R.string.title), trLast2Str }));

			  int i = 0;
			  SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.dateTimeFormat);
						  
			  // Stops at the end of the cursor or after 20 rows, so page 2 shows notes 41 to 60.
			  while(db.isAfterLast() == false && i < 20) 
			  {   
				  i++;
				  String strUID        = db.getString("_id");	
				  // The title opens the note editor for this _id in a popup. The checkbox carries
				  // the same _id under the rowid name that the delete branch reads.
				  String strTitle      = HtmlFragments.newPopupLink(db.getString("title"), "'editnote?rowid="+strUID+"'");
				
				  // lmtime is parsed and formatted with AppUtils.dateTimeFormat for the
				  // last-modified column.
				  Calendar cal = AppUtils.toCalendar(AppUtils.parseTime(db.getString("lmtime")));
				  String strDT = sdf.format(cal.getTime());

				  strBuilder.append(HtmlFragments.stripedTableRow(i, 2, new String[] 
						  {CategoryInfo.categoryCellByTable(context,"notes",Long.parseLong(strUID)),
						   HtmlFragments.checkboxField("rowid", strUID), 
						   strTitle,
						   strDT
				  }));
				  db.moveToNext();   
			  }   

			  // With no matching notes, a single no_items row is added so the table still shows a
			  // message.
			  if(db.getCount()==0)
			  {			 
				  strBuilder.append(HtmlFragments.tableRow(2, 
						  new String[] {" "," ",context.getString(R.string.no_items)," " }));
			  }
		     
			  strBuilder.append("</tbody>");
			  strBuilder.append("</table>");
			  
			  // Only the cursor is closed here; db stays open because the filter block below still
			  // reads folder, category and filter data from it.
			  db.closeCursor();
			  listing = strBuilder.toString();
	     
		  }catch(Exception eContact)
		  {
			  WebLog.info("Get Contacts Error:" +eContact.getMessage());
		  }
		  
		  String filterContent = "";
		  
		  try
		  {
			  StringBuilder strFilter = new StringBuilder();
			  // intSortBy is the value the listing block resolved, or 12 if that block failed
			  // before resolving it.
			  strFilter.append(HtmlFragments.sortByLmtSelect(context, intSortBy));
			  
			  strFilter.append(HtmlFragments.pageSelect(selpage, numpages));
	  
			  // A previous search is echoed back HTML-encoded, so the box keeps the text without
			  // breaking the value attribute.
			  if(WebUtils.isEmpty(strSearch))
				  strFilter.append(" <input placeholder='Enter search text ...' type='text' name='search'> </input> ");
			  else
			  {
				  strFilter.append(" <input placeholder='Enter search text ...' type='text' name='search' value='" + 
						  TextUtils.htmlEncode(strSearch) + "'> </input> ");
			  }
			  strFilter.append("<input type='submit' value='" + context.getString(R.string.search) + "'></input>");
			  
			  strFilter.append("<input  style=\"float:right;\" type='button' value='Delete' onClick=\"confirmDelete();\"></input>");
			  
			  // The Create button opens the editor prefilled with the currently selected category
			  // ids and folder id from the filters.
			  strFilter.append("<input  style=\"float:right;\" type='button' value='" + context.getString(R.string.create)+ "' " + 
			                   "onClick=\"newPopup('editnote?ca_ids=" + filters.joinCategories() + "&fd_id="+ filters.folderId +"');\"" +
					           "></input>");
			  
			  strFilter.append("<input style=\"float:right;\" type='button' value='" + context.getString(R.string.filter) + "' " + 
			                   "onClick=\"showhidefilter();\"></input>");

			  strFilter.append(HtmlFragments.filtersMenu(context, db, filters.selectedFilter));
			  
			  // filter_desc from the filter XML is shown in a panel above the list only when it is
			  // non-empty.
			  String filterDesc = AppUtils.getXmlValue(filters.filterXml,"filter_desc");
			  if(!AppUtils.isEmpty(filterDesc))
			  {
				  strFilter.append("<div  style=\"margin:3px;\" class=\"panel\"  width=\"100%\" >");
				  strFilter.append(filterDesc);
				  strFilter.append("</div>");
			  }
			  
			  // The filter panel starts hidden with display: none.
			  strFilter.append("<div id='filter_div' class=\"panel\"  style=\"display: none;\" >");
			  strFilter.append("<br>");
			  strFilter.append("<input style=\"float:right;\" type='button'  onClick=\"submitfilter();\"  value='" 
			                   + context.getString(R.string.submit) +"'>");
			  strFilter.append("<input style=\"float:right;\" type='button'  onClick=\"clearfilter();\" value='" 
			                   + context.getString(R.string.clear)+"'>");
			  
			  // The folder menu is added only when folders are enabled for this database.
			  if(NetworkUtils.isFolderEnabled(db))
			  {
				 strFilter.append(context.getString(R.string.title_group) + " " +
						  HtmlFragments.folderMenuWithAll(context, db, "folderid", "notes", filters.folderId, true) + "<br>");
			  }
			  
			  strFilter.append(HtmlFragments.categoryCheckboxes(context, db, filters));
			  strFilter.append("<br>");
			  strFilter.append("</div>");
			  
			  filterContent = strFilter.toString();
		  }catch(Exception ef){}
		  
		  String webPage = HtmlFragments.htmlOpen();
		  webPage += HtmlFragments.htmlHead(context.getString(R.string.note_name));
		  webPage += HtmlFragments.styleSheet(context);
		  webPage += HtmlFragments.filterScript();
		  webPage += HtmlFragments.confirmDeleteScript(3);
		  webPage += HtmlFragments.loadFilterScript();
		  webPage += HtmlFragments.newPopupScript(700, 800, "editnote");
		  webPage += HtmlFragments.navigationMenu(context, 3);
		  webPage += HtmlFragments.getFormStart("listnotes");
		  webPage += HtmlFragments.hiddenInput("act");
		  webPage += HtmlFragments.hiddenInput("rowid");
		  webPage += HtmlFragments.hiddenInput("itemtype");
		  webPage += filterContent;
		  webPage += listing;
		  webPage += HtmlFragments.formEnd();
		  webPage += HtmlFragments.pageFooter(context.getString(R.string.web_title));
		  webPage += HtmlFragments.htmlClose();
		  
		  // Closed last, after both blocks that use it.
		  db.close();
		  return webPage;
	  }

	  /**
	   * Wraps a producer rather than a finished string, so getNoteListingHtml runs only when the
	   * entity is written. Returns null if construction throws.
	   */
	  private HttpEntity buildEntity(Uri param, HttpResponse response) 
	  {
	      HttpEntity entity = null;

	      try 
	      {       
			entity = new EntityTemplate(new NoteListingContentProducer(this, param));
			return entity;    	  
	      }catch(Exception ex)
	      {
	    	  return null;
	      }
	  }

	  @Override
	  public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) 
	  {
		  // On failed authentication, returns at once without setting a Content-Type or entity
		  // here.
		  if(WebUtils.checkAuthentication(context, request, response) == false)
		  {
			  WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
			  return;
		  }
 			  
		  // Parameters come from WebUtils' decoded request URI; no request body is read here.
		  Uri param = WebUtils.getDecodedUri(request);
		  HttpEntity entity = buildEntity(param, response);
		  Logger.log("response.setHeader");
		  response.setHeader("Content-Type","text/html");
		  Logger.log("response.setEntity");
		  response.setEntity(entity); 
		  Logger.log("response.setEntity done");

	  } 
}
