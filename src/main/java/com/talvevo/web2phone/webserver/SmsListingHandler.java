/*
 * Serves the SMS log page of the embedded web server. handle authenticates, turns the request line
 * plus any request body into a Uri, and attaches an EntityTemplate. When that entity is written,
 * getSmsListingHtml queries the messages, pages them 20 at a time and renders each one through
 * buildSmsLayout. buildSmsLayout resolves sender names through lookupContact. lookupContact keeps
 * a small cache of contacts that is shared by all requests this instance handles.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactHandler;
import com.talvevo.vcorganizer.ContactInfo;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.WidgetHelper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public class SmsListingHandler  implements HttpRequestHandler 
{
	ContactHandler contactResolver;
	private Context context = null;	
	int mode = 0; 
	ArrayList<ContactInfo> contactCache = new ArrayList<ContactInfo>(); //cache of recently looked-up contacts

	  public SmsListingHandler(Context ctx, int iMode) 
	  {
		  super();
		  context = ctx;
		  mode = iMode;
	  }
	  //------------------------------------------------------------------------------------------------
	  //  lookup contact info by number. Use the cache array list to reduce the number of contact lookups
	  //------------------------------------------------------------------------------------------------
	  private ContactInfo lookupContact(Context context,String strNumber )
	  {
		 try
		 {
			if(contactResolver == null)
				contactResolver = new ContactHandler(context);
			
			// A null number is never looked up or cached.
			if(strNumber == null)
				return null;
			
			// Cache hits are found with AppUtils.numbersMatch rather than string equality.
			for(int i=0;i<contactCache.size();i++)
			{
				if(AppUtils.numbersMatch(contactCache.get(i).number,strNumber)==true)
					return contactCache.get(i);
			}
			
			ContactInfo contactInfo = new ContactInfo();
		
			WidgetHelper.lookupContactName(strNumber, contactInfo, context);

		 	// Only numbers resolved to a contact (contactId >= 0) are cached and returned. A miss
		 	// returns null and is looked up again on the next call.
		 	if(contactInfo.contactId >= 0)
		 	{
		 		// The oldest entry is dropped only when more than 10 are held, so the list reaches
		 		// at most 11 entries after the add.
		 		if(contactCache.size() > 10)
		 			contactCache.remove(0);

			 	contactCache.add(contactInfo); //add to cache
			 	return contactInfo;
		 	}
		 	
		 }catch(Exception ep)
		 {
			 Logger.log(" getContactLookUp Error:" +ep.getMessage()); 
		 }
		 
		 return null;
	  }

	  /**
	   * Renders the message at the cursor's current row as one table row: a photo cell, a sender
	   * and date cell, and a body cell, coloured by message type. Any failure is logged and yields
	   * an empty string, so one bad message drops out of the list without stopping the page.
	   */
	  private String buildSmsLayout(Context context, TaskDatabase db)
	  {
		 StringBuilder strBuilder = new StringBuilder();
		 
		 try
		 {
			 String strBGColour = "";

			 long longDate = db.getLong("date");
			 Date oDate = new Date(longDate);
			 // This yyyyMMdd day key is compared below with the keys for today and yesterday to
			 // choose a relative date label.
			 String strDD = new SimpleDateFormat("yyyyMMdd").format(oDate);
			 
			 SimpleDateFormat smsDateformatNormal = new SimpleDateFormat("(EEE) d MMM yyyy h:mm a");
			 SimpleDateFormat dateformatTime = new SimpleDateFormat("h:mm a");
			 String strDate = smsDateformatNormal.format(oDate);
			 String strTime = dateformatTime.format(oDate);
			 // The message type selects the background colour and the direction label in the
			 // switch below.
			 int intType = Integer.parseInt(db.getString("type"));
			 
			 String strNumber = db.getString("address");
			 Logger.log("getPhoneSMSLayout strNumber:" +strNumber);
			 
			 String from      = "";
			 
			 // lookupContact returns non-null only for a found contact, so from is either the
			 // contact name or empty.
			 ContactInfo contactInfo = lookupContact(context, strNumber);
			 if(contactInfo != null && contactInfo.contactId >=0)
			 {
				from = contactInfo.name;
			 }
		
			 // An empty address is shown as a draft, and -1 or -2 as unknown. Any other number
			 // becomes a popup link to the sms page, with each + written as %2B inside the query
			 // string.
			 if(AppUtils.isEmpty(strNumber))
			    strNumber =  context.getString(R.string.draft);
			 else if(strNumber == null || strNumber.compareTo("-1")==0 || strNumber.compareTo("-2")==0)
			    strNumber = context.getString(R.string.unknown);
			 else
			 {
			    String strParam="'/sms?num=" + strNumber.replace("+", "%2B") + "'";
			    strNumber = HtmlFragments.newPopupLink(strNumber, strParam);
			 }
    
			 // wrap the message body in a pre tag to keep its line breaks
             String bodyText = db.getText("body");
             // Encoding the body keeps message text from being read as markup inside the pre
             // block.
             String body = "<pre>" + (bodyText == null ? "" : TextUtils.htmlEncode(bodyText)) + "</pre>";
             
			 // Type 1 is labelled From and type 2 To; type 3 replaces the number with Draft. Any
			 // other type keeps the number unlabelled with an empty background colour.
			 switch(intType)
			 {
				case 1:
				{
					strBGColour = "#81BEF7";
					strNumber = context.getString(R.string.from) + ":" + strNumber;
					break;
				}
				case 2:
				{
					strBGColour = "#F7D358";
					strNumber = context.getString(R.string.to) + ":" + strNumber;
					break;
				}
				case 3:
				{
					strBGColour = "#d1d1d1";
					strNumber = context.getString(R.string.draft);
					break;
				}
			}
	
			 // cal starts at the current time, so the two keys are for today and for one day
			 // earlier.
			 Calendar cal = Calendar.getInstance();
			 String strCurrentDate = AppUtils.formatDateKey(cal);
			 
			 //Minus one day ... 
			 cal.add(Calendar.DAY_OF_YEAR, -1); 
			 String strPrevDate = AppUtils.formatDateKey(cal);
			
			 // A message from today or yesterday shows that word plus the time, in place of the
			 // full weekday date.
			 if(strDD.compareTo(strCurrentDate)==0)
			 {
			    strDate = context.getString(R.string.group_today) + ", " + strTime;
			 }else if(strDD.compareTo(strPrevDate)==0){
				strDate = context.getString(R.string.yesterday) + ", " + strTime;
			 }

			 // The sender cell lists the contact name if any, then the number label, then the
			 // date, one per line.
			 String dateformat = "";
			 if(AppUtils.isEmpty(from)==false)
				 dateformat = from + "<br>";
			 
			 if(AppUtils.isEmpty(strNumber)==false)
				  dateformat += strNumber + "<br>";
 
			 dateformat += strDate + "<br>";

			 String strPhotoTag;
			 // An unresolved sender gets the -1 photo URL; a resolved one gets the raw photo URL
			 // for its contact id.
			 if(contactInfo == null)
			 {
				strPhotoTag = "<img style=\"margin:5px;\" height=40 width=40 src=\"/contactphoto/-1\">";
			 }else{
				strPhotoTag = "<img style=\"margin:5px;\" height=40 width=40 src=\"/contactphoto/raw/" +
						contactInfo.contactId + "\">"; 
			 }
			 
			 strBuilder.append("<tr><td>");
			 strBuilder.append(strPhotoTag + "</td><td width=200 style=\"padding: 5px; background-color:" + strBGColour + "\">");

			 strBuilder.append("<div style=\"font-size:0.8em\">" + dateformat + "</div>");
			 strBuilder.append("</td >"); 

			 //Body
			 strBuilder.append("<td  style=\"padding: 5px; background-color:" + strBGColour + "\">");
			 strBuilder.append("<div >" + body + "</div>");
			 strBuilder.append("</td></tr>");			   
		 }catch(Exception ersms)
		 {
			 Logger.log("getPhoneLayout Error:" +ersms.getMessage());
		 }
		 
		 return strBuilder.toString();
	  }

	  /**
	   * Builds the page with the database opened here and closed at the end. If the listing block
	   * fails, listing stays empty and the page still has its paging control, header and footer.
	   */
	  final String getSmsListingHtml(Uri param) 
	  {
		  WebLog.info("getListingHTML selected :" +param.toString());
		  TaskDatabase db = new TaskDatabase(context);
		  db.open();
		 
		  int selpage = 0, numpages = 0;
		  String listing = "";
		 
		  
		  try
		  {
  			  selpage = WebUtils.getIntParameter(param,"page",0);
			  
			  if(context==null)
				  Logger.log("getListingHTML context is null");

			  Logger.log("getListingHTML selected page:"+ selpage);
				 
			  // The query leaves its cursor on db for the count, paging and buildSmsLayout reads
			  // below.
			  db.querySms((String) null);

			  int numRec = db.getCount();
			  Logger.log("getListingHTML numRec:" +numRec);
			  
			  // Paging works as in the notes list: 45 messages give a last page index of (45-1)/20
			  // = 2, and a larger requested page is clamped to it.
			  if(numRec > 0)
				  numpages = (numRec - 1) / 20;
			  if (selpage > numpages) 
				  selpage = numpages;

			  StringBuilder strBuilder = new StringBuilder();
			  // Show items by page size...
			  db.moveTo(selpage * 20);

			  context.getString(R.string.sort_by_lmt);  

			  strBuilder.append("<div class=\"panel\" >");
			  strBuilder.append("<table border=\"0\"  style=\"width: 100%\">");

			  int i = 0;
			  // buildSmsLayout reads the current row before the cursor advances, with at most 20
			  // rows per page.
			  while(db.isAfterLast() == false && i < 20) 
			  {   
				  i++;
				  strBuilder.append(buildSmsLayout(context,db));
				  db.moveToNext();   
			  }   

			  // With no messages, the no_items text is appended directly inside the table.
			  if( db.getCount() == 0)
			  {			 
				  strBuilder.append(context.getString(R.string.no_items));
			  }
		     
			  strBuilder.append("</table>");
			  strBuilder.append("</div>");
			  
			  // Only the cursor is closed here; db itself is closed after the page is assembled.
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
			  // The paging control is the only element in this page's filter area.
			  strFilter.append(HtmlFragments.pageSelect(selpage, numpages));
			  
			  filterContent += strFilter.toString();
		  }catch(Exception ef){}
		  
		  String webPage = HtmlFragments.htmlOpen();
		  webPage += HtmlFragments.htmlHead(context.getString(R.string.sms_logs));
		  webPage += HtmlFragments.styleSheetWithFlag(context,false);
		  webPage += HtmlFragments.newPopupScript(700, 800, "sms");
		  webPage += HtmlFragments.navigationMenu(context, 106);
		  webPage += HtmlFragments.getFormStart("listsms");
		  webPage += filterContent;
		  webPage += HtmlFragments.lineBreakTag();
		  webPage += listing;
		  webPage += HtmlFragments.formEnd();
		  webPage += HtmlFragments.pageFooter(context.getString(R.string.web_title));
		  webPage += HtmlFragments.htmlClose();
		  
		  db.close();
		  return webPage;
	  }

	  /**
	   * Returns an entity whose producer builds the page when it is written, or null if
	   * construction throws.
	   */
	  private HttpEntity buildEntity(Uri param, HttpResponse response) 
	  {
	      HttpEntity entity = null;

	      try 
	      {       
			entity = new EntityTemplate(new SmsListingContentProducer(this, param));
			return entity;    	  
	      }catch(Exception ex)
	      {
	    	  return null;
	      }
	  }

	    @Override
	    public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) 
	    {	    	 
	    	// On failed authentication, returns without setting an entity or Content-Type here.
	    	if(WebUtils.checkAuthentication(context, request, response) == false)
	    	{
	    		WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
	    		return;
	    	}
	    	
	    	// Parameters start from the raw request line and are replaced only when the request
	    	// carries an entity.
	    	Uri param = Uri.parse(request.getRequestLine().getUri());
	    	Logger.log("ListItemsHandler uri:" +param.toString());
	  	  
	    	String uriString = request.getRequestLine().getUri();
	    	  
			try 
		    {
			 	// For a request with a body, the form body is appended to the request URI as a
			 	// query string and the result is parsed again; for example, /listsms with body
			 	// page=2 becomes /listsms?page=2.
			 	if(request instanceof HttpEntityEnclosingRequest)
				{
					final HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
					String str = EntityUtils.toString(entity);
					uriString += "?" + str;
					Logger.log("uriString:" +uriString);
											  
					// Each %2B is swapped for the HtmlFragments.appSignature marker before
					// URLDecoder runs, and the marker is turned back into + afterwards. An encoded
					// plus therefore ends as a literal +, while URLDecoder turns a bare + into a
					// space.
					String decodeStr = URLDecoder.decode(uriString.replace("%2B", HtmlFragments.appSignature), "utf-8");
					decodeStr = decodeStr.replace(HtmlFragments.appSignature, "+");
					param = Uri.parse(decodeStr);
					Logger.log("uri:" +param.toString());
				}else{
					WebLog.info("handle return. It's not a post request");
				}
		    }catch(Exception eVal)
		    {
		    	// If reading the body or decoding it fails, the error is logged and the
		    	// request-line parameters are kept.
		    	WebLog.info("handle parse parameter Error:" + eVal.getMessage());
		    }
	     	  	
	    	HttpEntity entity = buildEntity(param, response);
		  
	    	response.setHeader("Content-Type","text/html");
	    	response.setEntity(entity); 
	    		  

	    } 
}
