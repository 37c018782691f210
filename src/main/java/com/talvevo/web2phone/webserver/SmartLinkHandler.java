/*
 * Serves the contact picker pages behind the cts action of the embedded web server. handle checks
 * authentication, rebuilds a Uri from the request line plus any posted form body, and passes it to
 * SmartLinkWriter, which calls buildPage while the response is being written. buildPage returns a
 * paged, searchable contact list when type is 0. Otherwise it returns a paged list of smart links
 * or, when rowid is given, the contacts linked to one event, task, contact or note. Every phone
 * link calls sendValue, which hands the number to window.opener.addValue('phone1', ...), so the
 * pages work as a popup that fills a field in the window that opened them.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskItem;
import com.talvevo.vcorganizer.ContactViewBuilder;
import com.talvevo.vcorganizer.CategoryInfo;
import com.talvevo.vcorganizer.Contact;
import com.talvevo.vcorganizer.ContactEntry;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.TaskDatabase;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public class SmartLinkHandler implements HttpRequestHandler {

    private Context context = null;
    int mode = 0;
    private static final String storageDir = "" + Environment.getExternalStorageDirectory();

    public SmartLinkHandler(Context context, int mode) {
        this.context = context;
        this.mode = mode;

    }

    /**
     * Null-safe HTML escaping for database text; null renders as nothing.
     */
    private static String htmlText(String s) {
        return s == null ? "" : TextUtils.htmlEncode(s);
    }

    private static String jsText(String s) {
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            for (char c : s.toCharArray()) {
                if (Character.isLetterOrDigit(c) || c == '+') {
                    sb.append(c);
                } else {
                    sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
                }
            }
        }
        return sb.toString();
    }

    //creates the select control for paging and the search box
    private String buildPageSelector(int maxPage, int pageNumber, final String searchText) {
        // Builds a GET form back to cts with one option per page, maxPage inclusive and labelled
        // from 1: maxPage 2 with pageNumber 1 yields Page 1 to Page 3 with Page 2 selected, and
        // choosing an option submits the form.
        try {
            StringBuilder sb = new StringBuilder();
            int page_counter = 0;
            sb.append("<form action='cts' method='get' accept-charset='utf-8'>" +
                    "<select  onchange='form.submit();'  name='page'>");
            int i;
            for (i = 0; i < maxPage + 1; i++) {
                page_counter++;
                if (i == pageNumber) {
                    sb.append("<option  selected='selected' value='" + (i) +
                            "'>Page " + (i + 1) + "</option>\n");
                } else {
                    sb.append("<option value='" + (i) +
                            "'>Page " + (i + 1) + "</option>\n");
                }
            }
            sb.append("</select>");
            // The current search text is echoed back HTML-encoded, so the box keeps it across page
            // changes.
            if (WebUtils.isEmpty(searchText)) {
                sb.append(" <input placeholder='Enter search text ...' type='text' name='search'> </input> ");
            } else {
                sb.append(" <input placeholder='Enter search text ...' type='text' name='search' value='" + TextUtils.htmlEncode(searchText) + "'> </input> ");
            }
            sb.append("<input name='mysubmit' type='submit' value='Submit'></input>" +
                    "</form>");
            String s = "";
            // page_counter is zero only when maxPage is negative; the callers here never pass
            // that, since they start maxPage at 0 and only raise it from a positive count.
            if (page_counter > 0) {
                s = sb.toString();
            }
            return s;
        } catch (Exception e) {

        }
        return "";

    }

    //get page content
    final String buildPage(Uri uri) {

        // type 0, which is also the default when the parameter is absent, selects the contact
        // list; any other value goes to the smart-link pages.
        int type = WebUtils.getIntParameter(uri, "type", 0);
        if (type == 0) {
            return buildContactListPage(uri);
        } else {
            return renderSmartLink(uri);
        }
    }

    /**
     * Lists contacts that match the search text, 50 per page, with each mobile number as a link
     * that sends it to the opener window.
     */
    private String buildContactListPage(Uri uri) {

        String htmlPage = "";
        String htmlContent = "";
        String pageSelector = "";
        int pageNumber = WebUtils.getIntParameter(uri, "page", 0);
        String searchText = WebUtils.getParameter(uri, "search", "");
        int maxPage = 0;
        int maxCount = 50;
        WebLog.info("getContactListingHTML selected :" + pageNumber);
        try {
            ContactDatabase db = new ContactDatabase(context);
            db.open();
            //obtains the contacts matching the search text
            ContactViewBuilder.executeDisplayQuery(db, false, 8, "", searchText, "", false, false, false, AppUtils.getNameFormat());
            int count = db.getCount();
            if (count > 0) {
                // maxPage is the last zero-based page index: 120 matches give (119)/50 = 2, so
                // pages 0 to 2; zero matches keep it at 0.
                maxPage = ((count - 1) / maxCount);
            }
            // A page past the end is clamped to the last page, so page=9 with 120 matches moves to
            // row 100 and shows rows 100 to 119.
            if (pageNumber > maxPage) {
                pageNumber = maxPage;
            }
            StringBuilder contacts = new StringBuilder();
            int itemcount = 0;
            db.moveToPosition(pageNumber * maxCount);
            contacts.append("<table border=\"0\" cellpadding=\"2\" style=\"width: 100%\">");
            // The header row uses index 0 and data rows count from 1; stripedTableRow receives
            // that number for each row.
            contacts.append(HtmlFragments.stripedTableRow(0, 1, new String[]{"", context.getString(R.string.name), context.getString(R.string.hint_TEL_MOBILE)}));
            // Stops at the end of the cursor or after maxCount rows, whichever comes first.
            while (!db.isAfterLast() && itemcount < maxCount) {
                itemcount++;
                long rowid = db.getLong("_id");
                String mobile = db.getString("MobileTelephoneNumber");
                String fname = db.getString("FirstName");
                String mname = db.getString("MiddleName");
                String sname = db.getString("LastName");
                String company = "";
                String filas = db.getString("FileAs");

                String name = AppUtils.formatName(8, fname, mname, sname, company);
                // When the formatted name is empty, the FileAs value is shown instead.
                if (name.length() == 0) {
                    name = filas;
                }
                // The number is JavaScript-escaped inside the href and HTML-escaped as the link
                // text.
                String stemp = "<a href='javascript:sendValue(\"" + jsText(mobile) + "\")'>" + htmlText(mobile) + "</a>";
                // Contacts without a mobile number still get a row, but with a blank phone cell
                // and no link.
                if (!AppUtils.isEmpty(mobile)) {
                    contacts.append(HtmlFragments.stripedTableRow(itemcount, 1, new String[]{CategoryInfo.categoryCellByTable(context, "contacts", rowid), htmlText(name), stemp}));
                } else {
                    contacts.append(HtmlFragments.stripedTableRow(itemcount, 1, new String[]{CategoryInfo.categoryCellByTable(context, "contacts", rowid), htmlText(name), " "}));
                }
                db.moveToNext();
            }
            db.close();
            contacts.append("</table>");

            contacts.append("<p>");
            String value = " <input  style=\"float:right;\" type='button' value='" + context.getString(R.string.close) + "' onClick=\"window.close();\"> ";

            contacts.append(value);
            htmlContent += contacts.toString();
        } catch (Exception e) {
            WebLog.info("Get Contacts Error:" + e.getMessage());
        }
        pageSelector = buildPageSelector(maxPage, pageNumber, searchText);

        // The sendValue script is what the phone links call; the hidden act and rowid inputs and
        // type=0 go into the form started for cts.
        htmlPage = HtmlFragments.htmlOpen() + HtmlFragments.htmlHead(context.getString(R.string.contacts))
                + HtmlFragments.styleSheet(context)
                + "<script type=\"text/javascript\"> function sendValue(value){" +
                "    window.opener.addValue('phone1', value);}</script>"
                + HtmlFragments.contactsTabs(context, 0)
                + HtmlFragments.getFormStart("cts")
                + HtmlFragments.hiddenInput("act")
                + HtmlFragments.hiddenInput("rowid")
                + HtmlFragments.hiddenValueInput("type", "0")
                + pageSelector + HtmlFragments.lineBreakTag()
                + htmlContent + HtmlFragments.pageFooter(context.getString(R.string.web_title))
                + HtmlFragments.htmlClose();
        return htmlPage;

    }

    /**
     * Returns an icon and the HTML-escaped title for one item: itemtype 0 reads events, 1 tasks, 2
     * contacts and 3 notes. Contacts use fullName when the name format is 1 and a formatted name
     * otherwise. Any other itemtype gives a blank in place of the icon and an empty title before
     * the <br>, and a failure before the icon is chosen also leaves the icon out.
     */
    private String buildItemHeader(TaskDatabase db, int itemtype, long rowid) {
        String title = "";
        String s = "";
        int imgresid = -1;
        try {
            if (itemtype == 1) {
                db.selectRow("tasks", rowid);
                TaskItem task = new TaskItem();
                db.loadTask(task, false);
                title = db.getString("title");
            } else if (itemtype == 2) {
                db.selectRow("contacts", rowid);
                Contact contact = new Contact();
                db.loadContact(contact, false);
                int nameformat = AppUtils.getNameFormat();
                if (nameformat == 1) {
                    title = contact.fullName;
                } else {
                    title = AppUtils.formatName(5, contact.firstName, contact.middleName,
                            contact.lastName, contact.company);
                }
            } else if (itemtype == 0) {
                db.selectRow("events", rowid);
                title = db.getString("title");
            } else if (itemtype == 3) {
                db.selectRow("notes", rowid);
                title = db.getString("title");
            }
            // the icon is only shown when the item could be read
            if (itemtype == 0) {
                imgresid = R.drawable.cal24;
            } else if (itemtype == 3) {
                imgresid = R.drawable.note24;
            } else if (itemtype == 1) {
                imgresid = R.drawable.tickcompleted1;
            } else if (itemtype == 2) {
                imgresid = R.drawable.contacts24;
            }
        } catch (Exception e) {
            Logger.log("fillHeader Error:" + e.getMessage());
        }

        if (imgresid >= 0) {
            s = "<img style=\"width:.75em; height:.75em;\" src=\"/images/" + imgresid + "\">";
        } else {
            s = " ";
        }
        s += " " + htmlText(title) + "<br>";
        return s;
    }

    /**
     * Shows one smart-linked item: its header, then the linked contacts that have a mobile number,
     * and buttons to close, send all numbers, or go back.
     */
    private String buildSmartLinkPage(Uri uri, int itemtype, long rowid) {
        String htmlPage;
        String htmlContent = "";
        Logger.log("getSmartLinkContent itemtype/rowid:" + itemtype + "/" + rowid);
        try {
            TaskDatabase db = new TaskDatabase(context);
            db.open();
            String s = buildItemHeader(db, itemtype, rowid);
            StringBuilder contacts = new StringBuilder(s);

            ArrayList<ContactEntry> entries = new ArrayList<ContactEntry>();
            db.loadLinkContacts(rowid, itemtype, 1, 0, true, entries);

            int itemcount = 0;
            String allselected = "";
            contacts.append("<table border=\"0\" cellpadding=\"2\" style=\"width: 100%\">");
            contacts.append(HtmlFragments.stripedTableRow(0, 1, new String[]{"", context.getString(R.string.name), context.getString(R.string.hint_TEL_MOBILE)}));
            for (int i = 0; i < entries.size(); i++) {
                String name = entries.get(i).getName();
                String mobile = entries.get(i).getMobile();
                // Entries without a mobile number are skipped entirely, so itemcount counts only
                // the rows shown and stays 0 if no entry has one.
                if (!AppUtils.isEmpty(mobile)) {
                    itemcount++;
                    // allselected joins the numbers with ';'; mobiles 123, none and 456 give
                    // 123;456 and an itemcount of 2.
                    if (allselected.length() == 0) {
                        allselected = mobile;
                    } else {
                        allselected += ";" + mobile;
                    }

                    String stemp = "<a href='javascript:sendValue(\"" + jsText(mobile) + "\")'>" + htmlText(mobile) + "</a>";
                    contacts.append(HtmlFragments.stripedTableRow(itemcount, 1, new String[]{"", htmlText(name), stemp}));
                }
            }
            if (itemcount == 0) {
                // An empty list gets a single plain row showing the no_items text.
                contacts.append(HtmlFragments.tableRow(1, new String[]{"", context.getString(R.string.no_items), ""}));
            }
            db.close();
            contacts.append("</table>");

            contacts.append("<p>");
            String value = " <input  style=\"float:right;\" type='button' value='" + context.getString(R.string.close) + "' onClick=\"window.close();\"> "
                    + " <input  style=\"float:right;\" type='button' value='" + context.getString(R.string.all_all_contacts) + "' onClick=\"sendValue('" + jsText(allselected) + "');window.close();\"> "
                    + " <input  style=\"float:right;\" type='button' value=' << ' onClick=\"history.back();\"> ";

            contacts.append(value);
            htmlContent += contacts.toString();
        } catch (Exception e) {
            WebLog.info("Get Contacts Error:" + e.getMessage());
        }

        htmlPage = HtmlFragments.htmlOpen() + HtmlFragments.htmlHead(context.getString(R.string.contacts))
                + HtmlFragments.styleSheet(context)
                + "<script type=\"text/javascript\"> function sendValue(value){" +
                "    window.opener.addValue('phone1', value);}</script>"
                + HtmlFragments.contactsTabs(context, 0)
                + HtmlFragments.getFormStart("cts")
                + HtmlFragments.hiddenInput("act")
                + HtmlFragments.hiddenInput("rowid")
                + HtmlFragments.hiddenValueInput("type", "0")
                + HtmlFragments.lineBreakTag()
                + htmlContent + HtmlFragments.pageFooter(context.getString(R.string.web_title))
                + HtmlFragments.htmlClose();
        return htmlPage;
    }

    /**
     * Lists the smart-linked items that match the search text, 50 per page. Each title links back
     * to cts with type=1 plus the item's itemtype and rowid, which leads through buildPage and
     * renderSmartLink to buildSmartLinkPage.
     */
    private String buildListPage(Uri uri) {
        String htmlPage;
        String htmlContent = "";
        String pageSelector;
        int pageNumber = WebUtils.getIntParameter(uri, "page", 0);
        String searchText = WebUtils.getParameter(uri, "search", "");
        int maxPage = 0;
        int maxCount = 50;
        Logger.log("getSmartLinkList");

        try {
            TaskDatabase db = new TaskDatabase(context);
            db.open();
            db.querySmartLinks(searchText, true);
            int count = db.getCount();
            if (count > 0) {
                // Paging works as in buildContactListPage: the last zero-based page index, with
                // out-of-range pages clamped to it.
                maxPage = ((count - 1) / maxCount);
            }
            if (pageNumber > maxPage) {
                pageNumber = maxPage;
            }

            StringBuilder contacts = new StringBuilder();
            int itemcount = 0;
            db.moveToPosition(pageNumber * maxCount);
            contacts.append("<table border=\"0\" cellpadding=\"2\" style=\"width: 100%\">");
            contacts.append(HtmlFragments.stripedTableRow(0, 2, new String[]{"", "", context.getString(R.string.name)}));
            while (!db.isAfterLast() && itemcount < maxCount) {
                itemcount++;
                long rowid = db.getLong("_id");
                int itemtype = db.getInt("itemtype");
                String title = db.getString("title");
                // itemtype and rowid come from the database as numbers, so only the title needs
                // escaping.
                String stemp = "<a href='cts?itemtype=" + itemtype + "&rowid=" + rowid + "&type=1'>" + htmlText(title) + "<a>";
                int imgr = -1;
                // Item types 0 to 3 map to the calendar, task, contact and note icons; any other
                // type gets a blank cell.
                if (itemtype == 0) {
                    imgr = R.drawable.cal16;
                } else if (itemtype == 1) {
                    imgr = R.drawable.task16;
                } else if (itemtype == 2) {
                    imgr = R.drawable.contacts16;
                } else if (itemtype == 3) {
                    imgr = R.drawable.note16;
                }

                String simg = " ";
                if (imgr >= 0) {
                    simg = "<img style=\"width:.75em; height:.75em;\" src=\"/images/" + imgr + "\">";
                }
                contacts.append(HtmlFragments.stripedTableRow(itemcount, 2, new String[]{CategoryInfo.categoryCellByType(context, itemtype, rowid), simg, stemp}));
                db.moveToNext();
            }
            db.close();
            contacts.append("</table>");

            contacts.append("<p>");
            String value = " <input  style=\"float:right;\" type='button' value='" + context.getString(R.string.close) + "' onClick=\"window.close();\"> ";

            contacts.append(value);
            htmlContent += contacts.toString();
        } catch (Exception e) {
            WebLog.info("Get Contacts Error:" + e.getMessage());
        }
        pageSelector = buildPageSelector(maxPage, pageNumber, searchText);

        htmlPage = HtmlFragments.htmlOpen() + HtmlFragments.htmlHead(context.getString(R.string.contacts))
                + HtmlFragments.styleSheet(context)
                + "<script type=\"text/javascript\"> function sendValue(value){" +
                "    window.opener.addValue('phone1', value);}</script>"
                + HtmlFragments.contactsTabs(context, 0)
                + HtmlFragments.getFormStart("cts")
                + HtmlFragments.hiddenInput("act")
                + HtmlFragments.hiddenInput("rowid")
                + HtmlFragments.hiddenValueInput("type", "1")
                + pageSelector
                + HtmlFragments.lineBreakTag()
                + htmlContent
                + HtmlFragments.pageFooter(context.getString(R.string.web_title))
                + HtmlFragments.htmlClose();
        return htmlPage;
    }

    /**
     * A missing or negative rowid shows the list of smart links; otherwise the page for that
     * single item is shown. A missing itemtype defaults to -1, which buildItemHeader matches to no
     * type.
     */
    private String renderSmartLink(Uri uri) {
        int itemtype = WebUtils.getIntParameter(uri, "itemtype", -1);
        long rowid = WebUtils.getLongParameter(uri, "rowid", -1);
        if (rowid < 0){
            return buildListPage(uri);
        }
        return buildSmartLinkPage(uri, itemtype, rowid);
    }

    /**
     * Wraps the Uri in a SmartLinkWriter, so the page is built only when the entity is written;
     * returns null if construction throws.
     */
    private HttpEntity createEntity(Uri uri, HttpResponse response) {

        try {
            EntityTemplate body = new EntityTemplate(new SmartLinkWriter(this, uri));
            return body;
        } catch (Exception e) {
        }

        return null;
    }

    public void handle(final HttpRequest request, final HttpResponse response,
                       final HttpContext context) {

        // Unauthenticated requests stop here; checkAuthentication is given the response, and this
        // handler sets no entity.
        if (!WebUtils.checkAuthentication(this.context, request, response)) {
            WebLog.info("ListContactsHandler handle, not authenticated, return login page.");
            return;
        }

        Uri uri;

        //read post parameters
        uri = Uri.parse(request.getRequestLine().getUri());
        Logger.log("ListItemsHandler uri:" + uri.toString());
        String uriString = request.getRequestLine().getUri();
        try {
            if (request instanceof HttpEntityEnclosingRequest) {
                // For a POST, the form body is appended as a query string and URL-decoded before
                // parsing.
                uriString += "?" + EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
                Logger.log("uriString:" + uriString);
                // Encoded plus signs (%2B) are swapped for HtmlFragments.appSignature before
                // decoding and restored afterwards, because URLDecoder turns a literal '+' into a
                // space: search=a%2Bb+c ends up as a+b c.
                uriString = URLDecoder.decode(uriString.replace("%2B", HtmlFragments.appSignature), "utf-8").replace(HtmlFragments.appSignature, "+");
                uri = Uri.parse(uriString);
                Logger.log("uri:" + uri.toString());
            } else {
                // GET requests keep the Uri parsed from the request line unchanged.
                WebLog.info("handle return. It's not a post request");
            }
        } catch (Exception e) {
            // A decoding failure keeps the last Uri that parsed, so a page is still rendered.
            WebLog.info("handle parse parameter Error:" + e.getMessage());
        }


        HttpEntity body = createEntity(uri, response);
        response.setHeader("Content-Type","text/html");
        response.setEntity(body);
    }

}
