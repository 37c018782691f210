/*
 * Serves the task editor at edittask. One request shows the form for a new or a stored task, and
 * the form's submit comes back to the same path to store it. getEditTaskHTML reads the query and
 * loads or seeds a TaskItem. It then either saves the task and returns the opener-reload page, or
 * renders the form, whose hidden fields carry rowid, action, categories and recurrence back for
 * the save. handle checks authentication and leaves page building until the body is written.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.TaskItem;

import java.io.OutputStreamWriter;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

// Process the request when a client edits or creates a task (/edittask).
public class TaskHandler implements HttpRequestHandler
{
	private Context context = null;

	int sequence = 0;

	public TaskHandler(Context context, int sequence)
	{
		this.context = context;
		this.sequence = sequence;
	}

	/**
	 * Builds the task edit page or, when action is "save" or "create", stores the task and returns
	 * the page that reloads the opener. A missing or negative rowid means a new task.
	 */
	final String getEditTaskHTML(Uri uri)
	{
		// db is opened before the try so that finally closes it on every path, including the early
		// return after a save.
		TaskDatabase db = new TaskDatabase(context);
		db.open();
		try {
		long rowid = WebUtils.getLongParameter(uri, "rowid", -1);

		TaskItem ti = new TaskItem();
		if (rowid >= 0) {
			db.loadRow("tasks", rowid);
			db.readTask(ti, true);
		} else {
			// A new task is seeded from ca_ids, fd_id, tl_id and default_date. The form then opens
			// with those categories, that folder, that list and that due date already set.
			ti.categories = db.categoriesFromIds(WebUtils.getParameter(uri, "ca_ids", ""));
			ti.primaryFolder = WebUtils.getLongParameter(uri, "fd_id", -1);
			ti.listRowId = WebUtils.getLongParameter(uri, "tl_id", -1);
			ti.setDueDate(WebUtils.getParameter(uri, "default_date", null));
		}

		String op = WebUtils.getParameter(uri, "action", "");
		// save and create share this path. Whether the task is updated or inserted depends only on
		// rowid, so create with rowid 5 still updates row 5.
		if (op.compareTo("save") == 0 || op.compareTo("create") == 0) {
			ti.subject = WebUtils.getParameter(uri, "subject", "");
			ti.body = WebUtils.getParameter(uri, "body", "");
			// status and importance keep the loaded value when the parameter is absent. subject
			// and body fall back to empty instead, so a submit without subject clears it.
			ti.status = WebUtils.getParameter(uri, "status", ti.status);
			ti.importance = WebUtils.getParameter(uri, "importance", ti.importance);
			ti.setStartDate(HtmlFragments.normalizeDate(context, WebUtils.getParameter(uri, "startdate", "")));
			ti.setDueDate(HtmlFragments.normalizeDate(context, WebUtils.getParameter(uri, "duedate", "")));
			// Categories change only when categories_modified parses as true. Otherwise the loaded
			// or seeded list is stored unchanged.
			if (AppUtils.parseBoolean(WebUtils.getParameter(uri, "categories_modified", "False")))
				ti.categories = WebUtils.getParameter(uri, "categories", "");
			// With recur_modified true, the old recurrence is always cleared. An empty
			// recur_pattern therefore removes it, and a non-empty one replaces it.
			if (AppUtils.parseBoolean(WebUtils.getParameter(uri, "recur_modified", "False"))) {
				String pattern = WebUtils.getParameter(uri, "recur_pattern", "");
				ti.clearRecurrence();
				if (!AppUtils.isEmpty(pattern)) {
					ti.loadRecurrence(pattern);
					ti.isRecurring = "True";
				}
			}
			// The folder is read only when folders are enabled, which matches the form: it shows
			// the folder menu only then. The current value is the fallback.
			if (NetworkUtils.foldersEnabled(db))
				ti.primaryFolder = WebUtils.getLongParameter(uri, "folderid", (int) ti.primaryFolder);
			ti.listRowId = WebUtils.getLongParameter(uri, "tasklistid", (int) ti.listRowId);
			Logger.log("getEditTaskHTML save:" + ti.subject);

			ItemDetails details = new ItemDetails();
			if (rowid >= 0)
				db.updateTask(rowid, ti, null, true, details);
			else
				db.insertTask(ti, ti.primaryFolder, null, Integer.valueOf(0), details);
			// markChanged runs after either write, but only when trackChanges is on.
			if (AppUtils.trackChanges)
				db.markChanged("tasks");
			return HtmlFragments.reloadParentHtml();
		}

		StringBuilder s = new StringBuilder();
		s.append(HtmlFragments.htmlOpen());
		s.append(HtmlFragments.htmlHead(context.getString(R.string.task_name)));
		s.append(HtmlFragments.styleSheet(context));
		s.append(HtmlFragments.calendarStyle(context));
		s.append(HtmlFragments.updateValueScript());
		s.append(HtmlFragments.newPopupScript(600, 750, "editrecur"));
		s.append(HtmlFragments.getFormStart("edittask"));
		// The action is chosen from rowid. A form for row 12 posts action=save with rowid 12, and
		// a new task posts create with -1.
		s.append(HtmlFragments.hiddenValueInput("action", (rowid >= 0) ? "save" : "create"));
		s.append(HtmlFragments.hiddenValueInput("rowid", Long.toString(rowid)));
		s.append(HtmlFragments.hiddenValueInput("categories", HtmlFragments.escapeQuote(ti.categories)));
		// A new task with seeded categories marks them as modified from the start, so the save
		// check stores them. Otherwise the flag is empty, and the stored list is kept unless the
		// flag is set before submit.
		s.append((rowid < 0 && !AppUtils.isEmpty(ti.categories)) ? HtmlFragments.hiddenValueInput("categories_modified", "True") : HtmlFragments.hiddenInput("categories_modified"));
		// recur_pattern carries the current recurrence as XML. The recurrence link passes it,
		// URI-encoded, to editrecur.
		s.append(ti.isRecurring() ? HtmlFragments.hiddenValueInput("recur_pattern", HtmlFragments.escapeQuote(ti.recurrenceToXml())) : HtmlFragments.hiddenInput("recur_pattern"));
		s.append(HtmlFragments.hiddenInput("recur_modified"));
		s.append("<input style=\"float: right;\" type=\"submit\" value=\"" + context.getString(R.string.save) + "\">");
		s.append(HtmlFragments.heading((rowid >= 0) ? context.getString(R.string.task_name) : context.getString(R.string.menu_create_task)));

		s.append("<div class=\"panel\" >");
		s.append("<dl><dt>" + HtmlFragments.localizedLabel(context, R.string.title) + "</dt>");
		// The subject is HTML-encoded and then quote-escaped, because it sits inside a
		// single-quoted value attribute. A null subject becomes empty.
		s.append("<dd><input type='text' name='subject' style='width:100%' value='" + HtmlFragments.escapeQuote(TextUtils.htmlEncode(String.valueOf(ti.subject == null ? "" : ti.subject))) + "'></dd></dl>");
		s.append("<dl><dt>" + HtmlFragments.localizedLabel(context, R.string.title_status) + "</dt>");
		s.append("<dd>" + HtmlFragments.taskStatusSelect(context, "status", ti.status, null) + "</dd></dl>");
		s.append("<dl><dt>" + HtmlFragments.localizedLabel(context, R.string.title_priority) + "</dt>");
		s.append("<dd>" + HtmlFragments.importanceSelect(context, "importance", ti.importance) + "</dd></dl>");
		s.append("<dl><dt>" + HtmlFragments.localizedLabel(context, R.string.start) + "</dt>");
		s.append("<dd>" + HtmlFragments.dateInput("startdate", HtmlFragments.formatDate(context, ti.getStartDate()), false) + "</dd></dl>");
		s.append("<dl><dt>" + HtmlFragments.localizedLabel(context, R.string.due_by) + "</dt>");
		s.append("<dd>" + HtmlFragments.dateInput("duedate", HtmlFragments.formatDate(context, ti.getDueDate()), false) + "</dd></dl>");
		s.append("<dl><dt>" + HtmlFragments.newPopupLink(HtmlFragments.localizedLabel(context, R.string.recurrence), "'editrecur?itemtype=1&pattern=' + encodeURIComponent(document.getElementById('recur_pattern').value)") + "</dt>");
		s.append("<dd id=\"recur_cell\">" + (ti.isRecurring() ? ti.getRecurrenceDesc(context) : context.getString(R.string.opt_none)) + "</dd></dl>");
		s.append("<dl><dt>" + HtmlFragments.newPopupLink(HtmlFragments.localizedLabel(context, R.string.category), "'itemcate?categories=' + encodeURIComponent(document.getElementById('categories').value)") + "</dt>");
		s.append("<dd id='category_cell'>" + HtmlFragments.printItemCategories(context, db, ti.categories) + "</dd></dl>");
		if (NetworkUtils.foldersEnabled(db)) {
			s.append("<dl><dt>" + HtmlFragments.localizedLabel(context, R.string.title_group) + "</dt>");
			s.append("<dd>" + HtmlFragments.folderMenu(context, db, "folderid", "tasks", ti.primaryFolder) + "</dd></dl>");
		}
		s.append("<dl><dt>" + HtmlFragments.localizedLabel(context, R.string.google_list) + "</dt>");
		s.append("<dd>" + HtmlFragments.taskListMenu(context, db, "tasklistid", ti.listRowId, false) + "</dd></dl>");
		s.append("<div><textarea id=\"body\" name=\"body\" rows=\"12\" style=\"width:100%\">" + (AppUtils.isEmpty(ti.body) ? "" : TextUtils.htmlEncode(ti.body)) + "</textarea></div>");
		s.append("</div>");
		s.append(HtmlFragments.formEnd());
		s.append(HtmlFragments.pageFooter(context.getString(R.string.web_title)));
		s.append(HtmlFragments.htmlClose());
		return s.toString();
		} finally {
			db.close();
		}
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext)
	{
		if (!WebUtils.checkAuthentication(this.context, request, response)) {
			WebLog.info("TaskHandler handle, not authenticated, return login page.");
			return;
		}
		final Uri uri = WebUtils.getDecodedUri(request);
		// The page, and any save, runs only when the body is written. An exception there becomes
		// plain Error text in the body.
		EntityTemplate entity = new EntityTemplate(outstream -> {
			OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
			try {
				writer.write(getEditTaskHTML(uri));
			} catch (Exception e) {
				writer.write("Error:" + e.getMessage());
			}
			writer.flush();
		});
		entity.setContentType("text/html");
		response.setEntity(entity);
	}
}
