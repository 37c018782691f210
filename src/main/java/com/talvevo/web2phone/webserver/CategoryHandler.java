/*
 * Serves the category picker at itemcate. The form it shows submits back to the same path, and
 * that submit gets a short updater page in reply. getCategoriesHTML builds either page from the
 * query string, using a database it opens and closes on each call. handle wraps the page in an
 * entity, so the page is built only when the response body is written.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import java.io.OutputStreamWriter;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

// The category picker popup of the edit pages (/itemcate): it hands the chosen categories back to
// the opener's 'categories' field and 'category_cell'.
public class CategoryHandler implements HttpRequestHandler
{
	private Context context = null;

	int sequence = 0;

	public CategoryHandler(Context context, int sequence)
	{
		this.context = context;
		this.sequence = sequence;
	}

	/**
	 * Both branches read the current list from the categories parameter, which is empty when
	 * absent, and escape its quotes before putting it into markup. The finally block closes db on
	 * either return.
	 */
	final String getCategoriesHTML(Uri uri)
	{
		String categories = WebUtils.getParameter(uri, "categories", "");
		TaskDatabase db = new TaskDatabase(context);
		db.open();
		try {
			// The form below sends action=update, so its submit lands here. It gets the updater
			// page with the chosen list and its rendered form, not the form again.
			if (WebUtils.getParameter(uri, "action", "").compareTo("update") == 0) {
				return HtmlFragments.getCategoriesUpdaterHtml(HtmlFragments.escapeQuote(categories),
						HtmlFragments.escapeQuote(HtmlFragments.printItemCategories(context, db, categories)));
			}
			StringBuilder s = new StringBuilder();
			s.append(HtmlFragments.htmlOpen());
			s.append(HtmlFragments.htmlHead(context.getString(R.string.category)));
			s.append(HtmlFragments.styleSheet(context));
			s.append(HtmlFragments.addCategoryScript("categories"));
			s.append(HtmlFragments.getFormStart("itemcate"));
			s.append(HtmlFragments.hiddenValueInput("action", "update"));
			s.append("<input style=\"float: right;\" type=\"submit\" value=\"" + context.getString(R.string.save) + "\">");
			s.append(HtmlFragments.heading(context.getString(R.string.category)));
			s.append("<input type='text' id='categories' name='categories' style='width:100%' value='" + HtmlFragments.escapeQuote(categories) + "'>");
			s.append(HtmlFragments.categoryList(context, db, categories));
			s.append(HtmlFragments.formEnd());
			s.append(HtmlFragments.htmlClose());
			return s.toString();
		} finally {
			db.close();
		}
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext)
	{
		// When checkAuthentication fails, handle returns without setting an entity, leaving the
		// response as that call left it.
		if (!WebUtils.checkAuthentication(this.context, request, response)) {
			WebLog.info("CategoryHandler handle, not authenticated, return login page.");
			return;
		}
		final Uri uri = WebUtils.getDecodedUri(request);
		// Any exception while building the page is written as plain Error text into the body.
		EntityTemplate entity = new EntityTemplate(outstream -> {
			OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
			try {
				writer.write(getCategoriesHTML(uri));
			} catch (Exception e) {
				writer.write("Error:" + e.getMessage());
			}
			writer.flush();
		});
		entity.setContentType("text/html");
		response.setEntity(entity);
	}
}
