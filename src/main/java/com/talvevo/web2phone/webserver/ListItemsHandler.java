/*
 * Serves the contact list web page. handle checks authentication, decodes the request URI and
 * attaches an EntityTemplate whose ListItemsContentProducer calls buildListingHtml only when the
 * entity is written out. buildListingHtml opens a ContactDatabase, applies any requested delete,
 * runs the filtered and sorted display query, and renders one page of up to 20 rows. It then adds
 * the sort, page, search and filter controls and wraps both parts in the shared page frame before
 * closing the database.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.AppSettings;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.CategoryInfo;
import com.talvevo.vcorganizer.ContactViewBuilder;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.WidgetHelper;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ListItemsHandler implements HttpRequestHandler {
	private Context context = null;
	int handlerId = 0;

	public ListItemsHandler(Context context, int id) {
		this.context = context;
		handlerId = id;
	}

	/**
	 * Returns an entity whose body is produced lazily by the content producer; if construction
	 * throws, null is returned and the response gets no body.
	 */
	private HttpEntity createEntity(Uri uri, HttpResponse response) {
		HttpEntity entity = null;

		try {
			ContentProducer cp = new ListItemsContentProducer(this, uri);
			entity = new EntityTemplate(cp);
		} catch (Exception e) {
		}
		return entity;
	}

	/**
	 * When authentication fails, this returns at once and leaves the response as
	 * checkAuthentication set it.
	 */
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) {

		if (!WebUtils.checkAuthentication(this.context, request, response)) {
			WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
			return;
		}

		Uri uri = WebUtils.getDecodedUri(request);

		HttpEntity entity = createEntity(uri, response);

		response.setHeader("Content-Type", "text/html");
		response.setEntity(entity);

	}

	/**
	 * Each section sits in its own try, so a failure in the listing still yields a page with
	 * controls, and a failure in the controls still yields the listing.
	 */
	final String buildListingHtml(Uri uri) {
		String listHtml = "";

		WebLog.info("getNoteListingHTML selected :" + uri.toString());

		ContactDatabase db = new ContactDatabase(context);
		db.open();
		FilterParams params = new FilterParams();
		// Filter parameters are read with the open database, and their filterXml becomes the query
		// filter below.
		params.loadFromRequest(uri, db, "contacts");
		int selectedPage = 0;
		String key = "";
		String filterHtml = "";
		// Sort order 8 is the fallback when neither the request nor the stored setting gives a
		// valid number.
		int currentSortBy = 8;
		int numRec=0;
		int numPages = 0;

		try {
			String action = WebUtils.getParameter(uri, "act", "");
			selectedPage = WebUtils.getIntParameter(uri, "page", 0);
			key = WebUtils.getParameter(uri, "search", "");
			// A missing or negative sortby parameter gives -1, which switches to the stored
			// "SortBy" setting for contacts; if that setting does not parse as an integer, 8
			// stays.
			currentSortBy = WebUtils.getIntParameter(uri, "sortby", -1);
			if (currentSortBy < 0){
				currentSortBy = 8;
				try{
					 currentSortBy = Integer.parseInt(db.getSetting("SortBy", "contacts"));
				}catch(Exception ex){
					
				}
			
			}
			

			// Deletion only runs for act=delete with itemtype 2. Each rowid is parsed and deleted
			// on its own, so a bad id is logged and skipped without stopping the rest.
			if (action.compareTo("delete") == 0) {
				ArrayList<String> ids = WebUtils.getParameterArray(uri,
						"rowid");
				int itemType = WebUtils.getIntParameter(uri, "itemtype", -1);
				Logger.log("Selected  rowids.size():" + ids.size());
				if (ids != null) {
					if (itemType == 2) {
						Logger.log("Deleteing Contacts  ...");

						for (int i = 0; i < ids.size(); i++) {
							try {
								ItemDetails details = new ItemDetails();
								long id = Long.parseLong(ids.get(i));
								db.deleteRecord("contacts",
										id, false, details);
								Logger.log("Rowid Deleted:" + ids.get(i));
							} catch (Exception ex) {
								Logger.log("Rowid delete Error:"
										+ ex.getMessage());
							}
						}
					}
				}
			}

			// refresh the contacts table when it is flagged as changed
			if (AppUtils.contactsChanged) {
				// The refresh comes before the display query so the listing reflects the changed
				// table.
				db.refreshTable("contacts");
			}

			if (context == null) {
				Logger.log("getListingHTML context is null");
			}
			Logger.log("getListingHTML strSearch:" + key);
			Logger.log("getListingHTML selected page:" + selectedPage);
			Logger.log("getListingHTML currentSortBy:" + currentSortBy);

			String strSQL = params.filterXml;

			int currentApiLevel = AppUtils.getContactApiLevel();
			

			// The query leaves its result set on db; getCount, setOffset, getValue and moveNext
			// below all read from it.
			ContactViewBuilder.executeDisplayQuery(db, false, currentSortBy,
					strSQL, key, "", false, false, false, currentApiLevel);

			
			numRec = db.getCount();
			Logger.log("getListingHTML numRec:" + numRec);
			if (numRec > 0) {
				// numPages is the zero-based index of the last page, e.g. 45 records give
				// (45-1)/20 = 2, so pages 0 to 2; a requested page above that is clamped to it.
				numPages = (numRec - 1) / 20;
			}
			if (selectedPage > numPages) {
				selectedPage = numPages;
			}

			int rowc = 0;
			StringBuilder sb = new StringBuilder();
			// Skips the rows of earlier pages, e.g. page 2 starts at row 40.
			db.setOffset(selectedPage * 20);

			sb.append("<table border=\"0\" cellpadding=\"2\" style=\"width: 100%\">");

			// headers
			sb.append("<tbody>");
			String[] headers = { "", "", "", context.getString(R.string.name),
					context.getString(R.string.phone_number),
					context.getString(R.string.internet),
					context.getString(R.string.hint_company),
					context.getString(R.string.hint_ADDRESS_COUNTRY) };
			sb.append(HtmlFragments.stripedTableRow(0, 3, headers));
			// Stops at the end of the results or after 20 rows, whichever comes first; rowc starts
			// each row at 1 so data rows never reuse the header's index 0.
			while (!db.isEof()) {
				if (rowc >= 20)
					break;
				rowc++;

				String rowid = db.getValue("_id");
				String phone = "";
				String email = "";
				String tmp;

				String companyName = db
						.getValue("CompanyName");
				if (companyName == null) {
					companyName = "";
				}
				// Company and country are HTML-encoded because they go into the page as markup.
				companyName = TextUtils.htmlEncode(companyName);

				String country = db
						.getValue("MailingAddressCountry");
				if (country == null) {
					country = "";
				}
				country = TextUtils.htmlEncode(country);

				// === Phone Number ===
				String mobile = db.getValue("MobileTelephoneNumber");
				String business = db.getValue("BusinessTelephoneNumber");
				String home = db.getValue("HomeTelephoneNumber");

				// Mobile, work and home numbers are joined with "<br>" and prefixed M:, W: and H:.
				// When WidgetHelper.isAvailable, the mobile number becomes a popup link to /sms;
				// it is URI-encoded and any single quote becomes %27 because the link target is
				// wrapped in single quotes.
				if (!AppUtils.isNullOrEmpty(mobile)) {
					int strLen = phone.length();
					if (!WidgetHelper.isAvailable(context)) {
						if (strLen == 0) {
							phone += "M: " + TextUtils.htmlEncode(mobile);
						} else {
							phone += "<br>" + "M: " + TextUtils.htmlEncode(mobile);
						}
					} else {
						if (strLen == 0) {
							phone += "M: "
									+ HtmlFragments.newPopupLink(TextUtils.htmlEncode(mobile), "'/sms?num="
											+ Uri.encode(mobile).replace("'", "%27") + "'");
						} else {
							phone += "<br>"
									+ "M: "
									+ HtmlFragments
											.newPopupLink(TextUtils.htmlEncode(mobile), "'/sms?num="
													+ Uri.encode(mobile).replace("'", "%27")
													+ "'");
						}

					}
				}

				if (!AppUtils.isNullOrEmpty(business)) {
					if (phone.length() == 0) {
						phone += "W: " + TextUtils.htmlEncode(business);
					} else {
						phone += "<br>" + "W: " + TextUtils.htmlEncode(business);
					}
				}

				if (!AppUtils.isNullOrEmpty(home)) {
					if (phone.length() == 0) {
						phone += "H: " + TextUtils.htmlEncode(home);
					} else {
						phone += "<br>" + "H: " + TextUtils.htmlEncode(home);
					}
				}

				// === Email ===	
				email = "";
				// Each non-empty address is HTML-encoded, wrapped in a mailto link and labelled
				// with its own string resource; entries are joined with "<br>".
				tmp = db.getValue("Email1Address");
				if (!AppUtils.isNullOrEmpty(tmp)) {
					tmp = TextUtils.htmlEncode(tmp);
					tmp = "<a href=\"mailto:" + tmp + "\">" + tmp + "</a>";
					if (email.length() == 0) {
						email = context.getString(R.string.hint_email) + ": "
								+ tmp;
					} else {
						email += "<br>"
								+ context.getString(R.string.hint_email) + ": "
								+ tmp;
					}
				}

				tmp = db.getValue("Email2Address");
				if (!AppUtils.isNullOrEmpty(tmp)) {

					tmp = TextUtils.htmlEncode(tmp);
					tmp = "<a href=\"mailto:" + tmp + "\">" + tmp + "</a>";

					if (email.length() == 0) {
						email = context.getString(R.string.hint_email1) + ": "
								+ tmp;
					} else {
						email += "<br>"
								+ context.getString(R.string.hint_email1)
								+ ": " + tmp;
					}
				}

				tmp = db.getValue("Email3Address");
				if (!AppUtils.isNullOrEmpty(tmp)) {
					tmp = TextUtils.htmlEncode(tmp);
					tmp = "<a href=\"mailto:" + tmp + "\">" + tmp + "</a>";

					if (email.length() == 0) {
						email = context.getString(R.string.hint_email2) + ": "
								+ tmp;
					} else {
						email += "<br>"
								+ context.getString(R.string.hint_email2)
								+ ": " + tmp;
					}
				}

				// === Contact Name ===

				String contactName = "";

				// Sort order 14 shows FileAs as is. Any other order formats the name parts for
				// that order and falls back to FileAs when the result is empty. A name that is
				// still empty is shown as "No Name".
				if (currentSortBy == 14) {
					contactName = db.getValue("FileAs");
				} else {
					String firstname = db.getValue("FirstName");
					String middlename = db.getValue("MiddleName");
					String lastname = db.getValue("LastName");
					String fileas = db.getValue("FileAs");

					contactName = AppUtils.formatFullName(currentSortBy,
							firstname, middlename, lastname, "");

					if (contactName.length() == 0) {
						contactName = fileas;
					}
				}

				if (AppUtils.isNullOrEmpty(contactName))
					contactName = "No Name";
				contactName = TextUtils.htmlEncode(contactName);

				// The name links to the edit popup for this row's id.
				tmp = HtmlFragments.newPopupLink(contactName, "'editcontact?rowid="
						+ rowid + "'");

				String photo = "";
				// Contacts without a picture request /contactphoto/-1 instead of their own id.
				String hasPhoto = db.getValue("hasPicture");
				if (AppUtils.parseBoolean(hasPhoto)) {
					photo = "<img height=40 width=40 src=\"/contactphoto/"
							+ rowid + "\">";
				} else {
					photo = "<img height=40 width=40  src=\"/contactphoto/" + "-1"
							+ "\">";
				}

				// The initial values are replaced below; the final order (category, checkbox,
				// photo, name link, phone, email, company, country) matches the eight headers.
				String[] sequence = { "", "", "", contactName, phone, email,
						companyName, country };

				// A rowid that does not parse as a long throws into the outer catch, which drops
				// the whole listing.
				sequence[0] = CategoryInfo.getItemCategoryName(context, "contacts", Long.parseLong(rowid));
				sequence[1] = HtmlFragments.checkboxField("rowid",rowid);
				sequence[2] = photo;
				sequence[3] = tmp;
				sequence[4] = phone;
				sequence[5] = email;
				sequence[6] = companyName;
				sequence[7] = country;
				sb.append(HtmlFragments.stripedTableRow(rowc, 3, sequence));

				db.moveNext();
			}
			// An empty result still shows one row carrying the no_items text in the name column.
			if (db.getCount() == 0) {
				String[] sequence = { " ", " ", " ",
						context.getString(R.string.no_items), " ", " ", " ",
						" " };
				sb.append(HtmlFragments.tableRow(3, sequence));
			}
			sb.append("</tbody>").append("</table>");
			db.closeCursor();

			listHtml = sb.toString();
		} catch (Exception e) {
			// On failure the listing part is empty, but the controls and page frame are still
			// built.
			WebLog.info("Get Contacts Error:" + e.getMessage());
			listHtml = "";
		}

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(HtmlFragments.contactSortSelect(context, currentSortBy));
			// If the listing failed early, the sort order and page count here keep whatever values
			// they held at that point.
			sb.append(HtmlFragments.pageSelect(selectedPage, numPages));
			
			if (WebUtils.isEmpty(key)) {
				sb.append(" <input placeholder='Enter search text ...' type='text' name='search'> </input> ");
			} else {
				sb.append(" <input placeholder='Enter search text ...' type='text' name='search' value='");
				// The earlier search text is HTML-encoded before going into the single-quoted
				// value attribute.
				sb.append(TextUtils.htmlEncode(key)).append("'> </input> ");
			}
			
			sb.append("<input type='submit' value='"
					+ context.getString(R.string.search) + "'></input>");
			// The Delete and Create buttons appear only when canSyncItem reports false. Create
			// opens the edit popup with the current filter's categories and folder id.
			if (!AppUtils.canSyncItem(db)) {
				sb.append("<input  style=\"float:right;\" type='button' value='"
						+ context.getString(R.string.menu_delete)
						+ "' onClick=\"confirmDelete();\"></input>");

				sb.append("<input  style=\"float:right;\" type='button' value='"
						+ context.getString(R.string.create)
						+ "' onClick=\"newPopup('editcontact?ca_ids="
						+ params.joinCategories()
						+ "&fd_id="
						+ params.folderId
						+ "');\"></input>");
			}
			// The Filter button calls showhidefilter, which targets the filter panel below; that
			// panel starts hidden.
			sb.append("<input style=\"float:right;\" type='button' value='"
					+ context.getString(R.string.filter)
					+ "' onClick=\"showhidefilter();\"></input>");

			sb.append(HtmlFragments.filtersMenu(context, db, params.selectedFilter));

			
			// If the filter XML carries a filter_desc value, it is shown in a panel above the
			// hidden filter section.
			String filterDesc = AppUtils.extractVcTagValue(params.filterXml, "filter_desc");
			if (!AppUtils.isNullOrEmpty(filterDesc)){ 
				sb.append("<div  style=\"margin:3px;\" class=\"panel\"  width=\"100%\" >");
				sb.append(filterDesc);
				sb.append("</div>");
			}

			sb.append("<div id='filter_div' class=\"panel\"  style=\"display: none;\" >");

			sb.append("<br>");
			sb.append("<input style=\"float:right;\" type='button'  onClick=\"submitfilter();\" value='"
					+ context.getString(R.string.submit) + "'>");
			sb.append("<input style=\"float:right;\" type='button'  onClick=\"clearfilter();\" value='"
					+ context.getString(R.string.clear) + "'>");
			
			// The folder menu with an "all" choice appears only when isEntOrUsbLicensed(db) holds.
			if (AppSettings.isEntOrUsbLicensed(db)) {		
				sb.append(context.getString(R.string.title_group)
					+ " "
					+ HtmlFragments.folderMenuWithAll(context, db, "folderid", "contacts",
							params.folderId, true)).append("<br>");
			}
			sb.append(HtmlFragments.categoryCheckboxes(context, db, params)).append("<br>");

			sb.append("</div>");
			filterHtml = sb.toString();
		} catch (Exception e) {
			WebLog.info("Build Contacts Controls Error:" + e.getMessage());
		}

		// The hidden act, rowid and itemtype inputs use the same names the delete branch reads
		// from the request.
		String contentHTML = HtmlFragments.htmlOpen()
				+ HtmlFragments.htmlHead(context
						.getString(R.string.contact_name))
				+ HtmlFragments.styleSheet(context) + HtmlFragments.confirmDeleteScript(2)
				+ HtmlFragments.filterScript() + HtmlFragments.loadFilterScript() + HtmlFragments.newPopupScript(700, 800, "editcontact")
				+ HtmlFragments.navigationMenu(context, 2) + HtmlFragments.getFormStart("listcontacts")
				+ HtmlFragments.hiddenInput("act") + HtmlFragments.hiddenInput("rowid")
				+ HtmlFragments.hiddenInput("itemtype") 
				+ filterHtml + listHtml + HtmlFragments.formEnd()
				+ HtmlFragments.pageFooter(context.getString(R.string.web_title))
				+ HtmlFragments.htmlClose();
		

		// The database is closed only here because the control section still reads it through
		// canSyncItem, filtersMenu, folderMenuWithAll and categoryCheckboxes.
		db.close();
		
		return contentHTML;

	}
}
