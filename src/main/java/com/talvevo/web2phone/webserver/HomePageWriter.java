/*
 * Writes the 'copy' page for one stored item: a page whose single textarea holds the item's text.
 * The rowid and itemtype query parameters choose the row and its table. Tasks, events and contacts
 * are read into model objects and turned into display text, while notes give their body column
 * directly. With no rowid, or with an itemtype outside 0 to 3, the textarea is empty. The page is
 * built as one string and written to the stream as UTF-8.
 */
package com.talvevo.web2phone.webserver;

import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.Contact;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.TaskItem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class HomePageWriter implements ContentProducer {

    /**
     * owner supplies the Android context used for the database and for string resources.
     */
    final HomePageHandler owner ;
    final Uri uri ;

    HomePageWriter(final HomePageHandler aowner, final Uri u ) {
        super();
        this.owner = aowner ;
        this.uri = u ;
    }

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
            OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
            // The defaults are chosen so that rowid -1 skips every lookup, itemtype -1 matches no
            // branch, and editoccur 0 means edit mode for events.
            long rowid = WebUtils.getLongParameter ( uri, "rowid", -1 ) ;
            int itemtype = WebUtils.getIntParameter ( uri, "itemtype", -1 ) ;
            int editoccur = WebUtils.getIntParameter ( uri, "editoccur", 0 ) ;
            String orgdate = WebUtils.getParameter ( uri, "orgdate", "" ) ;
            String body = "" ;
            if ( rowid >= 0 ) {
            	// item types: 0 event, 1 task, 2 contact, 3 note
            	if ( itemtype == 1 )
            	{
            		// Each branch opens and closes its own TaskDatabase around loadRow and the
            		// read. An exception between them propagates out of writeTo.
            		TaskDatabase tdb = new TaskDatabase ( owner.context ) ;
                	tdb.open() ;
            		tdb.loadRow( "tasks", rowid ) ;
                    TaskItem ri = new TaskItem();
                    tdb.readTask( ri, true );
                    body = ri.toDisplayText( owner.context );
                    tdb.close() ;
            	}
            	if ( itemtype == 0 )
            	{
            		TaskDatabase tdb = new TaskDatabase ( owner.context ) ;
                	tdb.open() ;
                	tdb.loadRow( "events", rowid ) ;
                    EventData ri = new EventData();
                    tdb.readEvent( ri, true );
                    // editoccur 0 gives forEdit true and any other value, such as 1, gives false.
                    // orgdate is passed through unchanged and is empty when absent.
                    boolean forEdit = ( editoccur == 0 ) ? true: false;
                    body = ri.buildDisplayText ( owner.context, orgdate, forEdit ) ;
                    tdb.close() ;
            	}
            	if ( itemtype == 3 )
            	{
            		TaskDatabase tdb = new TaskDatabase ( owner.context ) ;
                	tdb.open() ;
            		tdb.loadRow( "notes", rowid ) ;
            		// Notes need no model object, because the body column is the displayed text;
            		// it may be null.
            		body = tdb.getString( "body") ;
                	tdb.close() ;
            	}
            	if ( itemtype == 2 )
            	{
            		TaskDatabase tdb = new TaskDatabase ( owner.context ) ;
                	tdb.open() ;
                	tdb.loadRow( "contacts", rowid ) ;
                    Contact ri = new Contact();
                    tdb.readContact( ri, true);
                    body = ri.buildSummary( owner.context );
                    tdb.close() ;
            	}
            }
            StringBuilder sb = new StringBuilder();
            sb.append(HtmlFragments.htmlOpen() );
            sb.append(HtmlFragments.htmlHead(owner.context.getString(R.string.copy)) );
            sb.append(HtmlFragments.styleSheet(owner.context) );
            sb.append(HtmlFragments.heading(owner.context.getString(R.string.copy)) );
            sb.append( "<div class=\"panel\" >" ) ;
            sb.append( "<br>" ) ;
            sb.append("<div>");
            // The text is HTML-encoded so stored text cannot close the textarea. If body is null,
            // the textarea is left empty.
            sb.append("<textarea id=\"body\" name=\"body\" rows=\"20\" style=\"width:100%\">" + TextUtils.htmlEncode(body == null ? "" : body) + "</textarea>");
            sb.append("</div>");
            sb.append( "<br>" ) ;
            sb.append("</div>");
            sb.append(HtmlFragments.pageFooter(owner.context.getString(R.string.web_title)) );
            sb.append(HtmlFragments.htmlClose());

            // The whole page is built first and written once. flush pushes it through the UTF-8
            // encoder to outstream.
            writer.write( sb.toString() );
            writer.flush();
	}

}
