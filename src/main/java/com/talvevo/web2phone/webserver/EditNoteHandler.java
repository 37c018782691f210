/*
 * Serves the note editor of the phone's web interface and also stores what that editor submits.
 * handle checks authentication, then hands the decoded URI to a NoteContentProducer, which calls
 * getEditNoteHTML only when the response body is written. getEditNoteHTML opens a ContactDatabase
 * and loads the note named by rowid, or seeds a new one from ca_ids and fd_id. When action is save
 * or create it stores the note and returns a reload-parent snippet; otherwise it builds a form
 * that posts back to editnote with that action preset. The database is closed in a finally block
 * on both paths.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.DraftStore;
import com.talvevo.vcorganizer.ItemEntity;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.R;

import java.io.BufferedReader;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

// Process the request when a client tries to edit a note.
public class EditNoteHandler implements HttpRequestHandler 
{
	/**
	 * Android context used to open the database, read string resources and check authentication.
	 */
	private Context context = null;
	
	int  sequence = 0;
	
	public EditNoteHandler(Context context, int sequence)
	{
		this.context = context;
		this.sequence = sequence;
	}
	
	final String getEditNoteHTML(Uri uri)
	{
		StringBuffer s = new StringBuffer();
		
		ContactDatabase db = new ContactDatabase(context);		
		db.open();
		try {
		// A missing rowid gives -1, which marks a new note throughout the method.
		long rowid = WebUtils.getLongParameter(uri, "rowid", -1);
		
		// Load the note data
		ItemEntity te = new ItemEntity(); 
		// Empty defaults let a new note render and save without null fields.
		te.category = "";
		te.title = "";
		te.body = "";
		
		if (rowid >= 0) 
		{
			db.selectRow("notes", rowid);			
			
			db.moveToFirst();

			te.body = db.getString("body");	
			te.category = db.getString("categories");
			
			te.rowId = rowid;
			
			te.title = db.getString("title");
			
			te.primaryFolder = -1;
			// A null or non-numeric folder column leaves the note with no folder (-1).
			try 
			{	
				String sf = db.getString("primary_folder_rowid");
				if (sf != null)  
					te.primaryFolder = Long.parseLong(sf);
			}
			catch (Exception ex) 
			{
				te.primaryFolder = -1;
			}
		}
		else 
		{
			// A new note starts with the categories whose ids come in ca_ids, and with the fd_id
			// folder if that folder exists; only positive ids are checked against the notes
			// folders.
			String strContact_ids = WebUtils.getParameter(uri, "ca_ids","");
			te.category = db.categoriesFromIds(strContact_ids);
			
			te.primaryFolder = WebUtils.getLongParameter(uri, "fd_id", -1);
			if (te.primaryFolder > 0 && !db.folderExists("notes", te.primaryFolder))
				te.primaryFolder = -1;
		}

		String op = WebUtils.getParameter(uri, "action", "");
		
		if (op.compareTo("save") == 0 || op.compareTo("create") == 0) {
			Logger.log("getEditNoteHTML save");
			te.body = WebUtils.getParameter(uri, "body", "");
			Logger.log("te.body:" + te.title);
			
			//Parse title from the note body.
			try {
				// The title is the body's first line, so a body of "Shopping\nmilk" is saved with
				// title "Shopping". An empty body keeps the loaded title, or "" for a new note.
				if (te.body.length() > 0) {
					BufferedReader fin=new BufferedReader(new StringReader(te.body));
					try {
						te.title = fin.readLine();
					}
					catch(Exception e) {
						te.title = "";
					}
				}
			} catch (Exception ex) {}
			
			boolean bCategoriesModified = AppUtils.parseBoolean(WebUtils.getParameter(uri, "categories_modified", "False"));
			
			Logger.log("categories_modified:" + bCategoriesModified);
			
			// Categories are taken from the form only when flagged; otherwise the loaded or ca_ids
			// categories are kept.
			if (bCategoriesModified) 
				te.category = WebUtils.getParameter(uri, "categories", "");

			ItemDetails deleteOptions = new ItemDetails();
			
			// An existing note is updated, and a draft-saved broadcast goes out when sync is on. A
			// new note is inserted, taking the folderid form field as its folder when folders are
			// enabled.
			if(rowid >=0) {
				db.updateNote(rowid, te.title, te.body, te.category, null, null, null, null, deleteOptions);
				if (NetworkUtils.isSyncEnabled(context)) {
					DraftStore.broadcastDraftSaved(this.context, 1, rowid);
				}
			} else {
				if (NetworkUtils.foldersEnabled(db))
					te.primaryFolder = WebUtils.getLongParameter(uri, "folderid", -1);
				db.insertNote(te.title, te.body, te.category, te.primaryFolder, "", "", 0, "", deleteOptions);
			}
					
			if (AppUtils.trackChanges) 
				db.markChanged("notes");
			
			// Saving ends here without rendering the form; the finally block still closes the
			// database.
			return HtmlFragments.reloadParentHtml();
		}
		
		s.append(HtmlFragments.htmlOpen());
		s.append(HtmlFragments.htmlHead(context.getString(R.string.note_name)));
		s.append(HtmlFragments.styleSheet(context));
		s.append(HtmlFragments.updateValueScript());
		s.append(HtmlFragments.newPopupScript(500,750, "edititemcate"));

		s.append(HtmlFragments.getFormStart("editnote"));
		// The form posts back to this handler, so the preset action picks the update or insert
		// branch on submit.
		s.append(HtmlFragments.hiddenValueInput("action",(rowid >= 0)?"save":"create"));
		s.append(HtmlFragments.hiddenValueInput("rowid",Long.toString(rowid)));
		s.append(HtmlFragments.hiddenValueInput("itemtype",Long.toString(3L)));
		s.append(HtmlFragments.hiddenValueInput("categories", HtmlFragments.escapeQuote(te.category)));
		
		// For a new note with preset categories the flag starts as True, so the save path reads
		// the hidden categories field and keeps them.
		s.append((rowid < 0 && !AppUtils.isEmpty(te.category ))?HtmlFragments.hiddenValueInput("categories_modified", "True"): HtmlFragments.hiddenInput("categories_modified"));
		String saveBtn = "<input style=\"float: right;\" type=\"submit\" value=\"" + context.getString(R.string.save) + "\">";
		s.append(saveBtn);
		
		if (rowid >= 0) {
			String b = "<input  style=\"float:right;;margin-left:10px\" type='button' value='" + context.getString(R.string.menu_sms) + "' onClick=\"newPopup('sms?itemtype=3&rowid=" + rowid + "');\">";
			s.append(b);
		}
		
		s.append(HtmlFragments.heading((rowid >= 0)?context.getString(R.string.note_name):context.getString(R.string.create_note)));
		
		s.append("<div class=\"panel\" >");
		s.append("<br>");
		
		// Folders
		if (NetworkUtils.foldersEnabled(db)) {
			s.append("<dl>");
			s.append("<dt>" + HtmlFragments.localizedLabel(context, R.string.title_group) + "</dt>");
			s.append("<dd>" + HtmlFragments.folderMenu(context, db, "folderid", "notes", te.primaryFolder) + "</dd>");
			s.append("</dl>");
		}
		
		s.append("<dl>");
		// The category link opens the itemcate popup with the current hidden categories value,
		// URL-encoded.
		String catesTitle = HtmlFragments.newPopupLink(HtmlFragments.localizedLabel(context, R.string.category), "'itemcate?categories=' + encodeURIComponent(document.getElementById('categories').value)");
		s.append("<dt>" + catesTitle + "</dt>");
		
		s.append("<dd id='category_cell'>" + HtmlFragments.printItemCategories(context, db, te.category) + "</dd>");
		s.append("</dl>");
		
		s.append("<div>");
		// The body is HTML-encoded so characters such as < or & in the note can't break the
		// textarea markup.
		if (AppUtils.isEmpty(te.body))
			s.append("<textarea id=\"body\" name=\"body\" rows=\"20\" style=\"width:100%\"></textarea>");
		else 
			s.append("<textarea id=\"body\" name=\"body\" rows=\"20\" style=\"width:100%\">" + TextUtils.htmlEncode(te.body) + "</textarea>");

		s.append("</div>");

		s.append("<br>");
		s.append("</div>");

		s.append(HtmlFragments.formEnd());
		s.append(HtmlFragments.pageFooter(context.getString(R.string.web_title)));
		s.append(HtmlFragments.htmlClose());
		
		return s.toString();
		} finally {
			db.close();
		}
	}

	/**
	 * Only wraps a producer, so the page is built later, when the entity is written; a failure
	 * here leaves a null entity.
	 */
	private HttpEntity createEntity(Uri decodedURI, HttpResponse response) 
	{
		HttpEntity e = null;
		
		try {
			e = new EntityTemplate(new NoteContentProducer(this, decodedURI));
		}
		catch(Exception ex) {
			return null;
		}
		return e;
	}
	   
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) 
	{
		// Without valid authentication the response is left as checkAuthentication set it, and no
		// page is built.
		if(!WebUtils.checkAuthentication(this.context, request, response))
		{
			WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
			return;
		}

		Uri decodedURI = WebUtils.getDecodedUri(request);
		HttpEntity en = createEntity(decodedURI, response);
		response.setHeader("Content-Type","text/html");  
		response.setEntity(en);
	}

}
