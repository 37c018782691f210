/*
 * Serves the add/edit page for a category and saves its submitted changes. handle checks
 * authentication and gives the response a ListItemsWriter, which calls buildPage with the decoded
 * URI when the body is written. buildPage both renders the form and processes it. The form posts
 * back to 'editcategory' with hidden rowid and action=update fields, so the next request takes the
 * save branch. A rowid of -1 means a new category; any non-negative rowid names an existing row in
 * the 'categories' table.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.CategoryInfo;
import com.talvevo.vcorganizer.ContactRow;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class EditCategoryHandler implements HttpRequestHandler {
	private Context context = null;
	
    int mode = 0 ;
    
	public EditCategoryHandler(Context context, int mode) {
            this.context = context;
            this.mode = mode;
	}

    /**
     * Opens its own TaskDatabase and closes it before each return. The result is the full form, a
     * reload-parent fragment after a save, or a one-line error message.
     */
    final String buildPage( Uri uri ) {
    	TaskDatabase tdb = new TaskDatabase ( this.context ) ;
    	tdb.open() ;
    	long rowid = WebUtils.getLongParameter ( uri, "rowid", -1 ) ;
    	String action = WebUtils.getParameter ( uri, "action", "" ) ;
    	
        ContactRow rii = new ContactRow();
        rii.displayName = "";
    	
    	Logger.log("rowid:" + rowid);
    	Logger.log("action:" + action);

        
        // Loading the stored values first lets the form show them; on update they are then
        // replaced by the submitted ones.
        if ( rowid >= 0 ) {
            tdb.loadRow( "categories" , rowid );
            tdb.moveToFirst();
            rii.displayName = tdb.getString("name");
            rii.colorCode = tdb.getString ("olcolorcode");
        }

        //Handle save update.
        if ( action.compareTo("update") == 0 ){
        	try {
	            rii.displayName = WebUtils.getParameter ( uri, "category_name", "" ) ;
	            rii.colorCode = WebUtils.getParameter ( uri, "category_color", "" ) ;

	            String ret = "";
	            // Empty names and names containing a comma or semicolon are rejected. For example,
	            // 'Work,Home' returns the error text and nothing is saved.
	            if ( AppUtils.isNullOrEmpty( rii.displayName ) ||
	            		rii.displayName.indexOf(",") >= 0 ||
	            		rii.displayName.indexOf(";") >= 0 ) {
	            	ret = "Error: invalid category name." ;
	            	tdb.close();
	            	return ret;
	            }
	            ItemDetails id = new ItemDetails();
	            id.category = 0;
	            // The name is already known to be non-empty here, so only a missing colour skips
	            // the write. The reload fragment is still returned in that case.
	            if ( !AppUtils.isNullOrEmpty( rii.displayName ) &&
	            	 !AppUtils.isNullOrEmpty( rii.colorCode ) ) {

	            	// rowid decides between insert and update: -1 inserts a new row, while rowid 5
	            	// updates row 5.
	            	if ( rowid < 0 ) {
	                    tdb.insertCategory( rii.displayName, rii.colorCode, id );
	            	} else {
	                    tdb.updateCategory( rowid, rii.displayName, rii.colorCode, id );
	            	}
	            }
            	ret = HtmlFragments.reloadParentHtml();
            	tdb.close();
            	return ret ;
        	} catch (Exception ex) {
        		// A failed save closes the database and returns a plain error string instead of
        		// the form.
        		Logger.log("category save failed: " + ex);
        		tdb.close();
        		return "Error: category could not be saved.";
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(HtmlFragments.htmlOpen() );
        sb.append(HtmlFragments.htmlHead(this.context.getString(R.string.category)) );
        sb.append(HtmlFragments.styleSheet(this.context) );
        sb.append(HtmlFragments.postForm( "editcategory") )  ;
        // Carrying rowid and action=update makes the posted form reach the save branch for the
        // same row.
        sb.append(HtmlFragments.hiddenValueInput( "rowid", Long.toString( rowid ) )  ) ;
        sb.append(HtmlFragments.hiddenValueInput( "action", "update" )  ) ;
        sb.append(HtmlFragments.lineBreakTag() ) ;
        sb.append( "<input style=\"float: right;\"  type=\"submit\" value=\"" + this.context.getString(R.string.save) + "\">" ) ;
        sb.append( "<br>" ) ;
        sb.append( "<div class=\"panel\" >" ) ;
        sb.append( "<br>" ) ;
        sb.append("<dl>");
        
    	sb.append( "<dt>" + HtmlFragments.localizedLabel ( context , R.string.category  ) + "</dt>" ) ;
        sb.append("<dd>");
        // The name is HTML-encoded so stored text cannot close the textarea.
        sb.append("<textarea id=\"subject\" name=\"category_name\" rows=\"1\" cols=\"40\" style=\"width:100%\">" + TextUtils.htmlEncode(String.valueOf(rii.displayName)) + "</textarea>");
        sb.append("</dd>");
    	sb.append( "</dl>" ) ;

        // New categories preselect yellow; an existing row preselects its stored colour code when
        // it has one.
        String preColor = "olcategorycoloryellow" ;
        if ( rowid >= 0 && !AppUtils.isNullOrEmpty(rii.colorCode) )
        	preColor = rii.colorCode ;

        sb.append( "<br>" ) ;
        sb.append("<dl>");
        // One radio button is drawn per entry in CategoryInfo.colorNames, each on a square filled
        // with that colour's default. The entry equal to preColor is checked; if none matches, no
        // radio starts checked.
        for ( int i=0; i<CategoryInfo.colorNames.length; i++) {
        	String colorName = CategoryInfo.colorNames[i];
        	String ischecked = ( preColor.compareTo( colorName ) == 0) ? " checked " : "" ;
        	sb.append("<dt style=\"text-align: center; margin:5px; width:48px; height:48px; background-color: " + HtmlFragments.toHexColor(CategoryInfo.getDefaultColorByName( CategoryInfo.colorNames[i])) + "\">");
    		sb.append("<input type='radio'  name='category_color' value='" + CategoryInfo.colorNames[i] + "' " + ischecked + " >");
    		sb.append("</dt>");
        }
    	sb.append("</dl>").append("<p>");

        sb.append("</div>");
        sb.append(HtmlFragments.formEnd() );
        sb.append(HtmlFragments.htmlClose());
    	tdb.close();
    	return sb.toString() ;
    }

	/**
	 * The page is produced lazily by ListItemsWriter when the entity is written. If construction
	 * throws, null is returned and handle sets a null entity.
	 */
	private HttpEntity createEntity(Uri uri, HttpResponse response) {
		try {
		    return new EntityTemplate( new ListItemsWriter(this, uri) );
		} catch (Exception ex){
			return null ;
		}
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {

		if ( !WebUtils.checkAuthentication(this.context, request, response) ){
			WebLog.info( "ListItemsHandler handle, not authenticated, return login page." ) ;
			return;
		}
		// The URI is decoded before its parameters are read, so encoded category names arrive as
		// typed.
		HttpEntity entity = createEntity( WebUtils.getDecodedUri( request ), response);
		response.setHeader("Content-Type", "text/html") ;
        response.setEntity( entity ) ;
	}

}
