/*
 * Serves a popup page listing the location values returned by a TaskDatabase query, 50 per page,
 * with a page selector and a search box. Each entry is a javascript: link that passes the location
 * to the opener window's setValue('location', ...) and closes the popup. handle checks
 * authentication and attaches an EntityTemplate built on a PageContentProducer for this handler
 * and the decoded URI.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class LocationsHandler implements HttpRequestHandler {
	private Context context = null;
	int handlerId = 0;
	private static final String storageRoot = "" + Environment.getExternalStorageDirectory();

	public LocationsHandler(Context context, int id) {
		this.context = context;
		handlerId = id;
	}

	/**
	 * Page options run from 0 to numPages with 1-based labels, e.g. numPages 2 gives Page 1 to
	 * Page 3. Choosing one submits the form. An empty string is returned if no option was written
	 * or building throws.
	 */
	private String buildPageSelector(int numPages, int selectedPage, String search) { 
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("<form action='locations' method='get' accept-charset='utf-8'>");
			sb.append("<select  onchange='form.submit();'  name='page'>");

			int mycount = 0;

			for (int i = 0; i < numPages + 1; i++) {
				mycount++;

				if (i == selectedPage) {
					sb.append("<option  selected='selected' value='");
					sb.append(i);
					sb.append("'>Page ");
					sb.append(i + 1);
				} else {
					sb.append("<option value='");
					sb.append(i);
					sb.append("'>Page ");
					sb.append(i + 1);
				}
				sb.append("</option>\n");

			}
			sb.append("</select>");
			
			 // The previous search text is HTML-encoded into the single-quoted value attribute.
			 if (WebUtils.isEmpty(search)) {
				sb.append(" <input placeholder='Enter search text ...' type='text' name='search'> </input> ");
			} else {
				sb.append(" <input placeholder='Enter search text ...' type='text' name='search' value='");
				sb.append(TextUtils.htmlEncode(search)).append("'> </input> ");
			}

			sb.append("<input name='mysubmit' type='submit' value='Submit'></input>");
			sb.append("</form>");
			
			String str = sb.toString();
			if (mycount > 0) {
				return str;
			}

		} catch (Exception ex) {

		}
		return "";
	}

	/**
	 * Any failure while reading the database leaves the list empty, but the page selector and page
	 * frame are still returned.
	 */
	final String buildLocationsHtml(Uri uri) { 
		int selectedPage = WebUtils.getIntParameter(uri, "page", 0);
		String search = WebUtils.getParameter(uri, "search", "");
		Logger.log("getSmartLinkList");
		int numPages = 0;
		String listHtml = "";
		try {
			TaskDatabase db = new TaskDatabase(context);
			db.open();
			db.query();
			
				int numRec = db.getCount();
		
			
			if (numRec > 0) {
				// numPages is the zero-based last page index, e.g. 120 rows give (120-1)/50 = 2; a
				// larger requested page is clamped to it.
				numPages = (numRec - 1) / 50;
			}
			if (selectedPage > numPages) {
				selectedPage = numPages;
			}

			StringBuilder sb = new StringBuilder();
			// Page 1, for example, starts at row 50.
			db.setOffset(selectedPage * 50);

			sb.append("<table border=\"0\" cellpadding=\"2\" style=\"width: 100%\">");
			// headers
			String[] headers = { "", context.getString(R.string.title_location) };
			sb.append(HtmlFragments.stripedTableRow(0, 1, headers));

			int rowc = 0;
			// Stops at the end of the results or after 50 rows.
			while (!db.isEof()) {
				if (rowc >= 50)
					break;
				rowc++;
				String location = db.getValue("location");
				
				// For the script argument, the location has its quotes escaped and % turned into
				// %25 so the javascript: URL does not percent-decode it, then it is HTML-encoded
				// for the href attribute. The visible text is only HTML-encoded.
				String[] seq = { "", "<a href='javascript:sendValue(\"" + TextUtils.htmlEncode(HtmlFragments.escapeQuote(location).replace("%", "%25")) + "\");window.close()'>" + TextUtils.htmlEncode(location) + "</a>" };
				sb.append(HtmlFragments.stripedTableRow(rowc, 1, seq));
				db.moveNext();
			}
			db.close();
			sb.append("</table>");
			sb.append("<p>");
			sb.append(" <input  style=\"float:right;\" type='button' value='" + context.getString(R.string.close) + "' onClick=\"window.close();\"> ");
			listHtml = sb.toString();
		} catch (Exception e) {
			WebLog.info("Get Contacts Error:" + e.getMessage());
			listHtml = "";
		}
		
		// The selector is built after the query so it reflects the clamped page and the computed
		// page count.
		String pageSelect = buildPageSelector(numPages, selectedPage, search);
		String contentHTML = HtmlFragments.htmlOpen()
				+ HtmlFragments.htmlHead(context
						.getString(R.string.contacts)) 
				+ HtmlFragments.styleSheet(context)
				+ "<script type=\"text/javascript\"> function sendValue(value){    window.opener.setValue('location', value);}</script>"
				+ HtmlFragments.getFormStart("locations") 
				+ pageSelect 
				+ HtmlFragments.lineBreakTag() 
				+ listHtml 
				+ HtmlFragments.pageFooter(context.getString(R.string.web_title))
				+ HtmlFragments.htmlClose();

		return contentHTML;

	}

	/**
	 * Body creation is deferred to the content producer; a construction failure leaves the entity
	 * null.
	 */
	private HttpEntity createEntity(Uri uri, HttpResponse response) {
		HttpEntity entity = null;

		try {
			ContentProducer cp = new PageContentProducer(this, uri);
			entity = new EntityTemplate(cp);
		} catch (Exception e) {
		}
		return entity;
	}

	/**
	 * When authentication fails, this returns at once and leaves the response as
	 * checkAuthentication set it.
	 */
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
		if (!WebUtils.checkAuthentication(this.context, request, response)) {
			WebLog.info("ListContactsHandler handle, not authenticated, return login page.");
			return;
		}

		Uri uri = WebUtils.getDecodedUri(request);

		HttpEntity entity = createEntity(uri, response);

		response.setHeader("Content-Type", "text/html");
		response.setEntity(entity);
	}
}
