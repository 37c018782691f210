/*
 * Serves the contact edit page of the embedded web server, for creating or editing one contact.
 * handle checks authentication and wraps the decoded request URI in an HTML entity.
 * getEditContactHtml then either renders a form for one contact, or a read-only plain-text view
 * when mode=p, or, when the form posts back with action save or create, applies the submitted
 * values and stores them. Rendering goes through printContactFields and the field builders, which
 * pair each text field with a hidden m_<field> input that page script sets to True on change.
 * Saving goes through applyFormChanges, applyField and setContactField, which copy text fields
 * only when that flag is set before calling updateContact or insertContact. The plainText field is
 * set at the start of each getEditContactHtml call and read by the builders, so it must be set
 * before any of them run.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactData;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.DraftStore;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * handle is the HttpRequestHandler entry point; the instance keeps the Android Context for
 * database and resource access, and plainText as rendering state shared by the builder methods.
 */
public class EditContactHandler implements HttpRequestHandler {
    
/**
 * Android context used to open the ContactDatabase, look up localized strings and pass to the
 * HtmlFragments helpers; handle refers to it as this.context because its own parameter has the
 * same name.
 */
private Context context = null;
int variant = 0;
/**
 * True when the current request carried mode=p. The builders then emit "Label: value" text instead
 * of inputs, and the photo and folder menu are hidden.
 */
boolean plainText = false;

    public EditContactHandler(Context context, int variant)
    {
        this.context = context;
        this.variant = variant;
    }
    

    /**
     * Builds the response body for one request from its query parameters alone. rowid selects the
     * contact: a value of 0 or more loads the stored row, while a missing rowid (default -1)
     * starts an empty contact seeded from ca_ids and fd_id. With action=save or action=create it
     * applies the submitted form and returns a reload-parent snippet. Any other action renders the
     * form, which posts back to editcontact with action and rowid as hidden inputs, so the next
     * request takes the save path for the same contact.
     */
    final String getEditContactHtml(Uri uri)
    {
     Logger.log("getEditContactHTML 1");

     // Example: a request with mode=p&rowid=7 sets plainText to true, so every field renders as
     // text. Any other mode value, or none, clears it, so a setting left from an earlier request
     // on this instance does not carry over.
     if (WebUtils.getParameter(uri, "mode", "").compareTo("p") == 0)
         plainText = true;
     else
         plainText = false;

     // The database is opened once per call. On the save and render paths it is closed just before
     // returning, after every read and write this method makes.
     ContactDatabase c = new ContactDatabase(context);
     c.open();

     // A rowid of 0 or more means edit; the default -1 when it is absent means create. The same
     // test, lContactId >= 0, picks update versus insert on save, the hidden action value in the
     // form, and whether the SMS button appears.
     long lContactId = WebUtils.getLongParameter(uri, "rowid", -1);

     // get data from database
     ContactData contact = new ContactData();
     // For an existing contact the stored values are loaded first, so that fields not flagged as
     // modified on save keep what the database holds.
     if (lContactId >= 0)
     {
         //contact details
     c.selectRow("contacts", lContactId);
     // These calls run in this order on the same ContactDatabase before any contact field is read
     // or the form is built.
     c.load();
     c.loadContact(contact, true);
     }
     else
     {
         // New contact: the caller can preset categories through ca_ids and a folder through fd_id
         // in the URL; an absent fd_id leaves the folder at -1.
         contact.categories = c.categoriesFromIds(WebUtils.getParameter(uri, "ca_ids", ""));
         contact.primaryFolderId = WebUtils.getLongParameter(uri, "fd_id", -1);
         // Only a positive folder id is checked. If isRowValid rejects it, it falls back to -1,
         // the same value as an absent fd_id. An fd_id of 0 is kept without the check.
         if (contact.primaryFolderId > 0)
         {
             Logger.log("\tprimary_folder: " + contact.primaryFolderId);
             boolean isValid = c.isRowValid("contacts", contact.primaryFolderId);
             Logger.log("\tisValid: " + isValid);
             if (!isValid)
                 contact.primaryFolderId = -1;
         }
         
     }
     // The action parameter, not rowid, decides whether this request saves or renders. save and
     // create share one branch, and inside it lContactId picks update or insert.
     String mode = WebUtils.getParameter(uri, "action", "");

     // Both the original load and the preset categories and folder above have already run, so the
     // form changes are applied on top of the stored or preset values.
     if (mode.compareTo("save") == 0 || mode.compareTo("create") == 0)
     {
         boolean changed = false;

         Logger.log("getEditContactHTML save");

         // When canSyncItem returns true, nothing is applied and the trial-expired string is
         // returned instead of the reload snippet. The render branch hides the Save button under
         // the same condition.
         if (AppUtils.canSyncItem(c))
         {
             return context.getString(R.string.trial_expired);
         }
         // do save
         changed = applyFormChanges(c, uri, contact, lContactId >= 0);

         // categories
         boolean categoryChanged = AppUtils.parseBoolean(WebUtils.getParameter(uri, "categories_modified", "False"));
         // The submitted categories string replaces the loaded or preset one only when this flag
         // parses as true; otherwise the categories are left as they were.
         Logger.log("categories_modified:" + categoryChanged);
         if(categoryChanged)
         {
             contact.categories = WebUtils.getParameter(uri, "categories", "");
             changed = true;
         }

         // Nothing is written when no field, date, sensitivity or category change was detected, so
         // submitting an untouched form leaves the stored row as it is.
         if (changed)
         {
             // A fresh ItemDetails is handed to updateContact or insertContact; this method does
             // not read it afterwards.
             ItemDetails itemDetails = new ItemDetails();

             Logger.log("Contact Modifed");
             if (lContactId >= 0)
             {
                 c.updateContact(lContactId, contact, null, null, 0, null, false, itemDetails);
                 // After an update, the stored draft for this contact id is deleted when
                 // isAlwaysAvailable is true. The insert path skips this step.
                 if (NetworkUtils.isAlwaysAvailable(c.context))
                     DraftStore.deleteDraft(c.context, 4, lContactId);
                 
             }
             else
             {
                 //set primary folder id
                if (NetworkUtils.isEntOrUsbLicensed(c))
                    contact.primaryFolderId = WebUtils.getLongParameter(uri, "folderid", -1);
                 
                // For editions where isEntOrUsbLicensed is true, the value from the folderid menu
                // replaces the folder seeded from fd_id; when folderid is absent that value is -1.
                // Otherwise the seeded value is used.
                c.insertContact(contact, contact.primaryFolderId, null, null, 0, null, false, itemDetails);
             }
         }

         // AppUtils.contactsChanged is a static flag read here, not a result of this request, so
         // the contacts notification depends on that shared state rather than on the local changed
         // value.
         if (AppUtils.contactsChanged)
             c.notifyChange("contacts");

         c.close();
         // The same reload snippet is returned after an update, an insert, or a submission that
         // changed nothing.
         return HtmlFragments.reloadParentHtml();
     }
     else
     {
         Logger.log("getEditContactHTML 2");

         //-----------------------------------------------------------------------------
         // construct html content
         //-----------------------------------------------------------------------------
         StringBuilder htmlB = new StringBuilder();
         // Assembly order matters: the head, styles and scripts come first, then the post form
         // with its hidden inputs and buttons, then the fields. The form end and footer are
         // appended last, so every field falls inside the form.
         htmlB.append(HtmlFragments.htmlOpen());

         //head
         htmlB.append(HtmlFragments.htmlHead(context.getString(R.string.contact_name)));
         htmlB.append(HtmlFragments.styleSheet(context));
         htmlB.append(HtmlFragments.calendarStyle(context));
         //popup window script
         htmlB.append(HtmlFragments.updateValueScript());
         // The Copy, SMS and category controls below call newPopup in their onClick handlers, so
         // this script is added to the page before them.
         htmlB.append(HtmlFragments.newPopupScript(600, 750, "editrecur"));
         
         //form
         htmlB.append(HtmlFragments.postForm("editcontact"));
         // action and rowid round-trip to the save branch: rowid -1 renders action=create, and any
         // stored row renders action=save with its id.
         htmlB.append(HtmlFragments.hiddenValueInput("action", lContactId >= 0 ? "save" : "create"));
         htmlB.append(HtmlFragments.hiddenValueInput("rowid", Long.toString(lContactId)));
         // itemtype is posted as 2, the same value the Copy and SMS popups pass in their URLs.
         htmlB.append(HtmlFragments.hiddenValueInput("itemtype", Long.toString(2L)));

         //////////////////////////////////////////////////////////////////////
         //categories
         htmlB.append(HtmlFragments.hiddenValueInput("categories", HtmlFragments.escapeQuote(contact.categories)));
         //"modified" field maintains if field is modified, for example set "categories" to "" would cause an update.
         if (lContactId < 0 && !AppUtils.isNullOrEmpty(contact.categories))
             htmlB.append(HtmlFragments.hiddenValueInput("categories_modified", "True"));
         else
         htmlB.append(HtmlFragments.hiddenInput("categories_modified"));

         // Save appears only when canSyncItem is false. This matches the save branch, which
         // refuses to write otherwise. Copy is shown either way.
         if (!AppUtils.canSyncItem(c))     
           htmlB.append("<input style=\"float: right;\" type=\"submit\"  value=\""+
              context.getString(R.string.save)+
              "\">");

         // Copy opens a popup on the copy page with this contact's rowid. For a contact not yet
         // stored, that rowid is -1.
         htmlB.append("<input " +
         		" style=\"float:right;;margin-left:10px\" type='button' value='" + 
         		context.getString(R.string.copy) +
         		"' onClick=\"newPopup('copy?" +
         		"itemtype=2" +
         		"&rowid=" + lContactId + 
         		"');\">");
         
         // SMS is offered only for stored contacts, since a new contact has no row id to pass.
         if (lContactId >= 0)
         htmlB.append("<input " +
                 " style=\"float:right;;margin-left:10px\" type='button' value='" + 
                 context.getString(R.string.menu_sms) +
                 "' onClick=\"newPopup('sms?" +
                 "itemtype=2" +
                 "&rowid=" + lContactId + 
                 "');\">");
         
         //contact details
         htmlB.append(HtmlFragments.heading(context.getString(R.string.contact_name)));

         Logger.log("getEditContactHTML 3");

         //-----------------------------------------------------------------------------
         // outlook folders, for enterprise and usb editions, non-plain-text
         //-----------------------------------------------------------------------------
         if (NetworkUtils.isEntOrUsbLicensed(c) && !plainText)
         {
             //print folders
             htmlB.append("<dl>");
             // The folder picker is shown only for licensed editions in form mode. Its field name,
             // folderid, is what the create path reads, and primaryFolderId is passed as the
             // current choice.
             htmlB.append("<dt>" + HtmlFragments.localizedLabel(context, R.string.title_group)+"</dt>");
             StringBuilder sb = new StringBuilder();
             sb.append("<dd>");
             sb.append(HtmlFragments.folderMenu(context, c, "folderid", "contacts", contact.primaryFolderId));
             sb.append("</dd>");
             htmlB.append(sb.toString());
             htmlB.append("</dl>");
         }

         Logger.log("getEditContactHTML 4");
         //-----------------------------------------------------------------------------
         // outlook contact fields
         //-----------------------------------------------------------------------------
         StringBuilder sb = new StringBuilder();
         // printContactFields appends straight into this builder; its returned string repeats the
         // same content and is not used here.
         printContactFields(c, sb, contact, lContactId >= 0);
         htmlB.append(sb.toString());

         Logger.log("getEditContactHTML 5");
         //-----------------------------------------------------------------------------
         // end, footer
         //-----------------------------------------------------------------------------
         htmlB.append("<br>");    

         htmlB.append("</div>");
         htmlB.append(HtmlFragments.formEnd());
         htmlB.append(HtmlFragments.pageFooter(context.getString(R.string.web_title)));
         htmlB.append(HtmlFragments.htmlClose());

         // Closed only after printContactFields has queried SelectedMailingAddress, which needs
         // the database still open.
         c.close();
         return htmlB.toString();
     }

    }




    /**
     * Appends the contact's panels to htmlB in a fixed order and returns htmlB's content. Each
     * text field is emitted under a form name that applyFormChanges reads back and setContactField
     * maps to a ContactData property. Renaming a field in one of these three places without the
     * others stops that field from saving. edit tells whether a stored row was loaded, which is
     * needed for the mailing-address query.
     */
    private String printContactFields(ContactDatabase c, StringBuilder htmlB, ContactData contact, boolean edit)
    {
        Logger.log("printContactFields 1");
        //-----------------------------------------------------------------------------
        // contact fields
        //-----------------------------------------------------------------------------

        //-----------------------------------------------------------------------------
        // name panel
        //-----------------------------------------------------------------------------
        htmlB.append("<div class=\"panel\" >");
        htmlB.append("<br>");

        ////photo or "Name:" label///////////////////////////////
        if (AppUtils.parseBoolean(contact.hasPicture) && !plainText)
            htmlB.append("<img src=\"/contactphoto/" + contact.extraId + "\">");
        else
            htmlB.append(HtmlFragments.localizedLabel(context, R.string.name)); 

        htmlB.append("<hr>");

        //////title///////////
        htmlB.append(buildFieldHtml("Title", R.string.hint_title, contact.title));

        //////first name////////////////////////////////
        htmlB.append(buildFieldHtml("FirstName",   R.string.hint_firstname,  contact.firstName));

        //////middle name//////////
        htmlB.append(buildFieldHtml("MiddleName", R.string.hint_middle, contact.middleName));

        //////last name//////
        htmlB.append(buildFieldHtml("LastName", R.string.hint_lastname, contact.lastName));

        //////Suffix//////
        htmlB.append(buildFieldHtml("Suffix", R.string.hint_suffix, contact.suffix));

        //////file as//////
        htmlB.append(buildFieldHtml("FileAs", R.string.contact_file_as, contact.fileAs));

        //////company name////
        htmlB.append(buildFieldHtml("CompanyName", R.string.hint_company, contact.company));

        //////job title///////////////////////
        htmlB.append(buildFieldHtml("JobTitle", R.string.hint_job, contact.jobTitle));

        //////private sensitivity///////////
        
        htmlB.append("<dl>");
        htmlB.append("<dt>" + HtmlFragments.localizedLabel(context, R.string.title_private) +"</dt>");
        // The box is ticked when sensitivity equals olPrivate, compared null-safely. When ticked
        // it posts the value True, and applyFormChanges reads that directly, with no m_ flag.
        htmlB.append("<dd>"+
                "<input type=\"checkbox\" name=\"sensitivity\" value='True' " + 
                (AppUtils.isEqualNullSafe(contact.sensitivity, "olPrivate") ? " checked " : "") +   
                "> ");
        htmlB.append("</dd>");
        htmlB.append("</dl>");

        htmlB.append("<br>");
        //////////////////////////////////////
        htmlB.append("</div><br>");

        //-----------------------------------------------------------------------------
        //categories
        //-----------------------------------------------------------------------------
        Logger.log("printContactFields 2");
        // Each panel has the same shape: a panel div, a localized heading, a rule, its fields, and
        // a closing div followed by a break.
        htmlB.append("<div class=\"panel\" >");
        htmlB.append("<br>");

        htmlB.append(HtmlFragments.localizedLabel(context, R.string.categories));  
        htmlB.append("<hr>");

        htmlB.append("<dl>");
        // The category label is a popup link whose URL is built in the browser from the current
        // hidden categories value, URI-encoded, so the popup sees any choices made since the page
        // loaded.
        htmlB.append("<dt>" + 
                HtmlFragments.newPopupLink(
                        HtmlFragments.localizedLabel(context, R.string.category), 
                        "'itemcate?categories=' + encodeURIComponent(document.getElementById('categories').value)") +    
                        "</dt>");

        // The cell starts with the categories listed in the contact's current string, rendered by
        // printItemCategories.
        htmlB.append("<dd id='category_cell'>" + 
                HtmlFragments.printItemCategories(context, c, contact.categories) + 
                "</dd>");
        
        htmlB.append("</dl>");
        htmlB.append("<br>");  
        htmlB.append("</div><br>");

        //-----------------------------------------------------------------------------
        // internet panel
        //-----------------------------------------------------------------------------
        Logger.log("printContactFields 3");
        htmlB.append("<div class=\"panel\" >");
        htmlB.append("<br>");

        htmlB.append(HtmlFragments.localizedLabel(context, R.string.internet));  
        htmlB.append("<hr>");

        //////E-mail and display name/////////////////
        htmlB.append(buildFieldHtml("Email1Address", R.string.hint_email, contact.email1Address));
        htmlB.append(buildFieldHtml("Email1DisplayName", R.string.hint_email_displayas, contact.email1DisplayName));
        htmlB.append(buildFieldHtml("Email2Address", R.string.hint_email1, contact.email2Address));
        htmlB.append(buildFieldHtml("Email2DisplayName", R.string.hint_email_displayas, contact.email2DisplayName));
        htmlB.append(buildFieldHtml("Email3Address", R.string.hint_email2, contact.email3Address));
        htmlB.append(buildFieldHtml("Email3DisplayName", R.string.hint_email_displayas, contact.email3DisplayName));

        htmlB.append(buildFieldHtml("WebPage", R.string.hint_webpage, contact.webPage));
        htmlB.append(buildFieldHtml("IMAddress", R.string.hint_imaddress, contact.imAddress));

        htmlB.append("<br>");
        htmlB.append("</div><br>");

        //-----------------------------------------------------------------------------
        // phone number panel
        //-----------------------------------------------------------------------------
        htmlB.append("<div class=\"panel\" >");
        htmlB.append("<br>");

        htmlB.append(HtmlFragments.localizedLabel(context, R.string.phone_number)); 
        htmlB.append("<hr>");

        //////assistant/////////////////////////
        htmlB.append(buildFieldHtml("AssistantTelephoneNumber", R.string.hint_CONTACT_AssistantTelephoneNumber, contact.assistantPhone));

        //////office phone//////////
        htmlB.append(buildFieldHtml("BusinessTelephoneNumber", R.string.hint_TEL_WORK, contact.workPhone));
        htmlB.append(buildFieldHtml("Business2TelephoneNumber", R.string.hint_CONTACT_Business2TelephoneNumber, contact.business2Phone));
        htmlB.append(buildFieldHtml("BusinessFaxNumber", R.string.hint_TEL_WORK_FAX, contact.workFax));

        htmlB.append(buildFieldHtml("CallbackTelephoneNumber", R.string.hint_CONTACT_CallbackTelephoneNumber, contact.callbackPhone));
        htmlB.append(buildFieldHtml("CarTelephoneNumber", R.string.hint_CONTACT_CarTelephoneNumber, contact.carPhone));
        htmlB.append(buildFieldHtml("CompanyMainTelephoneNumber", R.string.hint_CONTACT_CompanyMainTelephoneNumber, contact.companyMainPhone));

        //////home phone///////////////
        htmlB.append(buildFieldHtml("HomeTelephoneNumber", R.string.hint_TEL_HOME, contact.homePhone));
        htmlB.append(buildFieldHtml("Home2TelephoneNumber", R.string.hint_CONTACT_Home2TelephoneNumber, contact.home2Phone));
        htmlB.append(buildFieldHtml("HomeFaxNumber", R.string.hint_TEL_HOME_FAX, contact.homeFax));
        htmlB.append(buildFieldHtml("ISDNNumber", R.string.hint_CONTACT_ISDNNumber, contact.isdnNumber));

        //////mobile phone//////////////////
        htmlB.append(buildFieldHtml("MobileTelephoneNumber", R.string.hint_TEL_MOBILE, contact.mobilePhone));

        //////other phone///////////////////
        htmlB.append(buildFieldHtml("OtherTelephoneNumber", R.string.hint_CONTACT_OtherTelephoneNumber, contact.otherPhone));
        htmlB.append(buildFieldHtml("OtherFaxNumber", R.string.hint_CONTACT_OtherFaxNumber, contact.otherFax));
        htmlB.append(buildFieldHtml("PagerNumber", R.string.hint_CONTACT_PagerNumber, contact.pagerNumber));
        htmlB.append(buildFieldHtml("PrimaryTelephoneNumber", R.string.hint_CONTACT_PrimaryTelephoneNumber, contact.primaryPhone));
        htmlB.append(buildFieldHtml("RadioTelephoneNumber", R.string.hint_CONTACT_RadioTelephoneNumber, contact.radioPhone));
        htmlB.append(buildFieldHtml("TelexNumber", R.string.hint_CONTACT_TelexNumber, contact.telexNumber));

        htmlB.append(buildFieldHtml("TTYTDDTelephoneNumber", R.string.hint_CONTACT_TTYTDDTelephoneNumber, contact.ttyTddPhone));

        htmlB.append("<br>");
        htmlB.append("</div><br>");

        //-----------------------------------------------------------------------------
        // addresses panel
        //-----------------------------------------------------------------------------
        htmlB.append("<div class=\"panel\" >");
        htmlB.append("<br>");

        htmlB.append(HtmlFragments.localizedLabel(context, R.string.addresses)); 
        htmlB.append("<hr>");

        // The three address radios share the hidden flag m_SelectedMailingAddress. A change to any
        // of them sets the flag to True, and only then does applyField store the chosen address
        // type.
        htmlB.append(HtmlFragments.hiddenInput("m_" + "SelectedMailingAddress"));
        // The onchange attribute stored here is inserted into each of the three radio inputs
        // below.
        String modified = " onchange=\"document.getElementById('m_" + "SelectedMailingAddress" + "').value='True'\" ";

        //selected mailing address, "olNone" when unknown
        String mailingAddressType = null;
        // Only edits query the stored SelectedMailingAddress. A thrown exception or an empty value
        // falls back to olNone, and new contacts always use olNone. olNone matches none of olHome,
        // olBusiness or olOther, so no radio starts checked.
        if (edit)
        {
            try
            {
                mailingAddressType = c.getFieldValue("SelectedMailingAddress");
                if (AppUtils.isNullOrEmpty(mailingAddressType))
                    mailingAddressType = "olNone";                    
            }
            catch(Exception e)
            {
                mailingAddressType = "olNone";                    
            }
        }
        else
            mailingAddressType = "olNone";   

        //////home address///////////             
        Boolean bHome = mailingAddressType.compareTo("olHome") == 0 ? true : false;

        htmlB.append("<p>");
        // Example: a stored value of olHome adds checked to this radio, and the Business and Other
        // radios below render without it. Each radio posts its own value as the
        // SelectedMailingAddress parameter.
        htmlB.append((bHome ? 
                "<input type='radio' " + modified + " name='SelectedMailingAddress' checked value=" + "olHome" + " >" 
                          : 
                "<input type='radio'  " + modified + " name='SelectedMailingAddress' value=" + "olHome" + " >") );
        htmlB.append(HtmlFragments.labelTag(context.getString( R.string.hint_ADDRESS_HOME )));
        htmlB.append("<br>");

        //////home street/////////////
        htmlB.append(buildFieldHtml("HomeAddressStreet",  R.string.hint_ADDRESS_STREET,  contact.homeStreet));
        htmlB.append(buildFieldHtml("HomeAddressCity",  R.string.hint_ADDRESS_CITY,  contact.homeCity));
        htmlB.append(buildFieldHtml("HomeAddressState",  R.string.hint_ADDRESS_STATE,  contact.homeState));
        htmlB.append(buildFieldHtml("HomeAddressPostalCode",  R.string.hint_ADDRESS_ZIP,  contact.homePostalCode));
        htmlB.append(buildFieldHtml("HomeAddressCountry",  R.string.hint_ADDRESS_COUNTRY,  contact.homeCountry));


        //////business address///////////             
        Boolean bBusiness = mailingAddressType.compareTo("olBusiness") == 0 ? true : false;

        htmlB.append("<p>");
        htmlB.append(bBusiness ? 
                "<input type='radio'  " + modified + " name='SelectedMailingAddress' checked value=" + "olBusiness" + " >" 
                            : 
                "<input type='radio'  " + modified + " name='SelectedMailingAddress' value=" + "olBusiness" + " >");
        htmlB.append(HtmlFragments.labelTag(context.getString( R.string.hint_ADDRESS_BUSINESS )));
        htmlB.append("<br>");

        //////business street/////////////
        htmlB.append(buildFieldHtml("BusinessAddressStreet",  R.string.hint_ADDRESS_STREET,  contact.workStreet));
        htmlB.append(buildFieldHtml("BusinessAddressCity",  R.string.hint_ADDRESS_CITY,  contact.workCity));
        htmlB.append(buildFieldHtml("BusinessAddressState",  R.string.hint_ADDRESS_STATE,  contact.workState));
        htmlB.append(buildFieldHtml("BusinessAddressPostalCode",  R.string.hint_ADDRESS_ZIP,  contact.workPostalCode));
        htmlB.append(buildFieldHtml("BusinessAddressCountry",  R.string.hint_ADDRESS_COUNTRY,  contact.workCountry));


        //////other address///////////             
        Boolean bOther = mailingAddressType.compareTo("olOther") == 0 ? true : false;

        htmlB.append("<p>");
        htmlB.append(bOther ? 
                "<input type='radio'  " + modified + " name='SelectedMailingAddress' checked value=" + "olOther" + " >" 
                          : 
                "<input type='radio'  " + modified + " name='SelectedMailingAddress' value=" + "olOther" + " >");
        htmlB.append(HtmlFragments.labelTag(context.getString( R.string.hint_ADDRESS_OTHER )));
        htmlB.append("<br>");

        //////other street/////////////
        htmlB.append(buildFieldHtml("OtherAddressStreet",  R.string.hint_ADDRESS_STREET,  contact.otherStreet));
        htmlB.append(buildFieldHtml("OtherAddressCity",  R.string.hint_ADDRESS_CITY,  contact.otherCity));
        htmlB.append(buildFieldHtml("OtherAddressState",  R.string.hint_ADDRESS_STATE,  contact.otherState));
        htmlB.append(buildFieldHtml("OtherAddressPostalCode",  R.string.hint_ADDRESS_ZIP,  contact.otherPostalCode));
        htmlB.append(buildFieldHtml("OtherAddressCountry",  R.string.hint_ADDRESS_COUNTRY,  contact.otherCountry));

        htmlB.append("<br>");
        htmlB.append("</div><br>");

        //-----------------------------------------------------------------------------
        // contact note panel
        //-----------------------------------------------------------------------------

        htmlB.append("<div class=\"panel\" >");
        htmlB.append("<br>");

        htmlB.append(HtmlFragments.localizedLabel(context, R.string.note_name));  
        htmlB.append("<hr>");

        // The note gets five rows; every other text field goes through buildFieldHtml and gets
        // one.
        htmlB.append(buildTextAreaHtml("ContactNote", R.string.hint_CONTACT_NOTE, contact.note, 5));

        htmlB.append("<br>");
        htmlB.append("</div><br>");

        //-----------------------------------------------------------------------------
        // extra fields panel
        //-----------------------------------------------------------------------------
        htmlB.append("<div class=\"panel\" >");
        htmlB.append("<br>");

        htmlB.append(HtmlFragments.localizedLabel(context, R.string.details));  
        htmlB.append("<hr>");

        htmlB.append(buildFieldHtml("Department" ,  R.string.hint_KEY_CONTACT_Department ,  contact.department));
        htmlB.append(buildFieldHtml("OfficeLocation" ,  R.string.hint_KEY_CONTACT_OfficeLocation ,  contact.officeLocation));
        htmlB.append(buildFieldHtml("Profession" ,  R.string.hint_KEY_CONTACT_Profession ,  contact.profession));

        htmlB.append(buildFieldHtml("ManagerName" ,  R.string.hint_KEY_CONTACT_ManagerName ,  contact.managerName));
        htmlB.append(buildFieldHtml("AssistantName" ,  R.string.hint_KEY_CONTACT_AssistantName ,  contact.assistantName));

        htmlB.append(buildFieldHtml("NickName" ,  R.string.hint_KEY_CONTACT_NickName ,  contact.nickName));
        htmlB.append(buildFieldHtml("Spouse" ,  R.string.hint_KEY_CONTACT_Spouse ,  contact.spouse));

        //---------------
        htmlB.append(buildDateFieldHtml("Birthday" ,  R.string.hint_KEY_CONTACT_Birthday,  contact.birthday));
        // The two dates go through buildDateFieldHtml, which formats the stored value for display.
        // On save they are normalized and compared, without checking their m_ flags.
        htmlB.append(buildDateFieldHtml("Anniversary" ,  R.string.hint_KEY_CONTACT_Anniversary,  contact.anniversary));

        htmlB.append(buildFieldHtml("Children" ,  R.string.hint_CONTACT_Children,  contact.children));

        htmlB.append(buildFieldHtml("InternetFreeBusyAddress" ,  R.string.hint_KEY_CONTACT_InternetFreeBusyAddress ,  contact.internetFreeBusyAddress));

        htmlB.append("<br>");

        htmlB.append("</div><br>");

        // Returns the same text the caller already holds in htmlB.
        return htmlB.toString();
    }

    /**
     * Single-line form of buildTextAreaHtml: same flag, label and encoding, one row.
     */
    private String buildFieldHtml(String fieldName, int fieldLabelId, String fieldValue)
    {
        return buildTextAreaHtml(fieldName, fieldLabelId, fieldValue, 1);
    }

    /**
     * In plain-text mode it emits "Label: value<br>". Otherwise it emits a definition list with a
     * hidden m_<fieldName> input and a textarea whose onchange sets that input to True. A null
     * value renders as empty. The textarea's id and name both equal fieldName, which is the
     * parameter applyFieldValue reads back.
     */
    private String buildTextAreaHtml(String fieldName, int fieldLabelId, String fieldValue, int rows)
    {
        if (fieldValue == null)
            fieldValue = "";
        // TextUtils.htmlEncode escapes markup characters, so a value such as A<B&C becomes
        // A&lt;B&amp;C. It then shows as text inside the textarea or the plain line instead of
        // being parsed as markup.
        fieldValue = TextUtils.htmlEncode(fieldValue);

        StringBuilder html = new StringBuilder();

        if (plainText)
        {
            html.append(HtmlFragments.localizedLabel(context, fieldLabelId) + ": ");
            html.append(fieldValue + "<br>");
        }
        else
        {
            html.append("<dl>");
            // The onchange handler below is what sets this input to True. A field the user never
            // edits is not reported as modified, and its stored value is kept on save.
            html.append(HtmlFragments.hiddenInput("m_" + fieldName));
            html.append("<dt>" + HtmlFragments.localizedLabel(context, fieldLabelId) +"</dt>");
            html.append("<dd><textarea " +
                    "id=\"" + fieldName + "\" name=\"" + fieldName + "\" rows=\"" + rows + "\" cols=\"40\" style=\"width:100%\" " +
                    "onchange=\"document.getElementById('m_" + fieldName + "').value='True'\">" + 
                    fieldValue + 
                    "</textarea></dd>");
            html.append("</dl>");
        }

        return html.toString();
    }


    /**
     * The body is not built here. The EntityTemplate is given a ListContentWriter made from this
     * handler and the URI to write the content later. An exception while building either one
     * leaves the entity null.
     */
    private HttpEntity createResponseEntity(Uri uri, HttpResponse response)
    {
        HttpEntity entity;

        try {
            entity = new EntityTemplate(new ListContentWriter(this, uri));
        } catch (Exception e) {
            entity = null;
        }

        return entity;
    }
    
    
    /**
     * Maps a form field name to the matching ContactData property by exact, case-sensitive
     * comparison. Every test runs rather than stopping at the first match, but the names are
     * distinct, so at most one assignment happens. An unknown name leaves contact unchanged. The
     * value is assigned as given, so a flagged field submitted empty stores empty text.
     */
    private void setContactField(ContactDatabase c, ContactData contact, String fieldName, String fieldValue)
    {
        if (fieldName.compareTo("FullName") == 0)
            contact.fullName = fieldValue; 
        if (fieldName.compareTo("FirstName") == 0)
            contact.firstName = fieldValue; 
        if (fieldName.compareTo("MiddleName") == 0)
            contact.middleName = fieldValue; 
        if (fieldName.compareTo("LastName") == 0)
            contact.lastName = fieldValue; 
        if (fieldName.compareTo("CompanyName") == 0)
            contact.company = fieldValue; 
        if (fieldName.compareTo("JobTitle") == 0)
            contact.jobTitle = fieldValue; 
        if (fieldName.compareTo("Email1Address") == 0)
            contact.email1Address = fieldValue; 
        if (fieldName.compareTo("Email2Address") == 0)
            contact.email2Address = fieldValue; 
        if (fieldName.compareTo("HomeTelephoneNumber") == 0)
            contact.homePhone = fieldValue; 
        if (fieldName.compareTo("BusinessTelephoneNumber") == 0)
            contact.workPhone = fieldValue; 
        if (fieldName.compareTo("MobileTelephoneNumber") == 0)
            contact.mobilePhone = fieldValue; 
        if (fieldName.compareTo("HomeFaxNumber") == 0)
            contact.homeFax = fieldValue; 
        if (fieldName.compareTo("BusinessFaxNumber") == 0)
            contact.workFax = fieldValue; 
        if (fieldName.compareTo("HomeAddress") == 0)
            contact.homeAddress = fieldValue; 
        if (fieldName.compareTo("HomeAddressStreet") == 0)
            contact.homeStreet = fieldValue; 
        if (fieldName.compareTo("HomeAddressCity") == 0)
            contact.homeCity = fieldValue; 
        if (fieldName.compareTo("HomeAddressState") == 0)
            contact.homeState = fieldValue; 
        if (fieldName.compareTo("HomeAddressPostalCode") == 0)
            contact.homePostalCode = fieldValue; 
        if (fieldName.compareTo("HomeAddressCountry") == 0)
            contact.homeCountry = fieldValue; 
        if (fieldName.compareTo("WorkAddress") == 0)
            contact.workAddress = fieldValue; 
        if (fieldName.compareTo("BusinessAddressStreet") == 0)
            contact.workStreet = fieldValue; 
        if (fieldName.compareTo("BusinessAddressCity") == 0)
            contact.workCity = fieldValue; 
        if (fieldName.compareTo("BusinessAddressState") == 0)
            contact.workState = fieldValue; 
        if (fieldName.compareTo("BusinessAddressPostalCode") == 0)
            contact.workPostalCode = fieldValue; 
        if (fieldName.compareTo("BusinessAddressCountry") == 0)
            contact.workCountry = fieldValue; 
        if (fieldName.compareTo("WebPage") == 0)
            contact.webPage = fieldValue; 
        if (fieldName.compareTo("Title") == 0)
            contact.title = fieldValue; 
        if (fieldName.compareTo("Suffix") == 0)
            contact.suffix = fieldValue; 
        if (fieldName.compareTo("Email3Address") == 0)
            contact.email3Address = fieldValue; 
        if (fieldName.compareTo("Email1DisplayName") == 0)
            contact.email1DisplayName = fieldValue; 
        if (fieldName.compareTo("Email2DisplayName") == 0)
            contact.email2DisplayName = fieldValue; 
        if (fieldName.compareTo("Email3DisplayName") == 0)
            contact.email3DisplayName = fieldValue; 
        if (fieldName.compareTo("IMAddress") == 0)
            contact.imAddress = fieldValue; 

        if (fieldName.compareTo("OtherAddressStreet") == 0)
            contact.otherStreet = fieldValue; 
        if (fieldName.compareTo("OtherAddressCity") == 0)
            contact.otherCity = fieldValue; 
        if (fieldName.compareTo("OtherAddressState") == 0)
            contact.otherState = fieldValue; 
        if (fieldName.compareTo("OtherAddressPostalCode") == 0)
            contact.otherPostalCode = fieldValue; 
        if (fieldName.compareTo("OtherAddressCountry") == 0)
            contact.otherCountry = fieldValue; 
        if (fieldName.compareTo("SelectedMailingAddress") == 0)
            contact.selectedMailingAddress = fieldValue; 
        if (fieldName.compareTo("AssistantTelephoneNumber") == 0)
            contact.assistantPhone = fieldValue; 
        if (fieldName.compareTo("Business2TelephoneNumber") == 0)
            contact.business2Phone = fieldValue; 
        if (fieldName.compareTo("CallbackTelephoneNumber") == 0)
            contact.callbackPhone = fieldValue; 
        if (fieldName.compareTo("CarTelephoneNumber") == 0)
            contact.carPhone = fieldValue; 
        if (fieldName.compareTo("CompanyMainTelephoneNumber") == 0)
            contact.companyMainPhone = fieldValue; 
        if (fieldName.compareTo("Home2TelephoneNumber") == 0)
            contact.home2Phone = fieldValue; 
        if (fieldName.compareTo("ISDNNumber") == 0)
            contact.isdnNumber = fieldValue; 
        if (fieldName.compareTo("OtherTelephoneNumber") == 0)
            contact.otherPhone = fieldValue; 
        if (fieldName.compareTo("OtherFaxNumber") == 0)
            contact.otherFax = fieldValue; 
        if (fieldName.compareTo("PagerNumber") == 0)
            contact.pagerNumber = fieldValue; 
        if (fieldName.compareTo("PrimaryTelephoneNumber") == 0)
            contact.primaryPhone = fieldValue; 
        if (fieldName.compareTo("RadioTelephoneNumber") == 0)
            contact.radioPhone = fieldValue; 
        if (fieldName.compareTo("TelexNumber") == 0)
            contact.telexNumber = fieldValue; 
        if (fieldName.compareTo("TTYTDDTelephoneNumber") == 0)
            contact.ttyTddPhone = fieldValue; 

        if (fieldName.compareTo("Department") == 0)
            contact.department = fieldValue; 
        if (fieldName.compareTo("OfficeLocation") == 0)
            contact.officeLocation = fieldValue; 
        if (fieldName.compareTo("Profession") == 0)
            contact.profession = fieldValue; 
        if (fieldName.compareTo("ManagerName") == 0)
            contact.managerName = fieldValue; 
        if (fieldName.compareTo("AssistantName") == 0)
            contact.assistantName = fieldValue; 
        if (fieldName.compareTo("NickName") == 0)
            contact.nickName = fieldValue; 
        if (fieldName.compareTo("Spouse") == 0)
            contact.spouse = fieldValue; 
        if (fieldName.compareTo("InternetFreeBusyAddress") == 0)
            contact.internetFreeBusyAddress = fieldValue; 
        if (fieldName.compareTo("MailingAddress") == 0)
            contact.mailingAddress = fieldValue; 
        if (fieldName.compareTo("MailingAddressStreet") == 0)
            contact.mailingStreet = fieldValue; 
        if (fieldName.compareTo("MailingAddressCity") == 0)
            contact.mailingCity = fieldValue; 
        if (fieldName.compareTo("MailingAddressState") == 0)
            contact.mailingState = fieldValue; 
        if (fieldName.compareTo("MailingAddressPostalCode") == 0)
            contact.mailingPostalCode = fieldValue; 
        if (fieldName.compareTo("MailingAddressCountry") == 0)
            contact.mailingCountry = fieldValue; 

        if (fieldName.compareTo("Children") == 0)
            contact.children = fieldValue; 

        if (fieldName.compareTo("ContactNote") == 0)
            contact.note = fieldValue;

        if (fieldName.compareTo("FileAs") == 0)
            contact.fileAs = fieldValue;

    }

    
    /**
     * Reads the m_<fieldName> parameter, with "False" when it is absent. Example: m_Title=True, as
     * set by the page script, marks Title as modified; a missing m_Title parses the default and
     * leaves Title unchanged.
     */
    private boolean isFieldModified(Uri uri, String fieldName)
    {           
        String modified = WebUtils.getParameter(uri, "m_" + fieldName, "False");
        Logger.log("isFieldMdified m_" + fieldName + ":" + modified);

        return AppUtils.parseBoolean(modified);
    }


    /**
     * Walks the editable fields and returns true if any of them was written into contact. Text
     * fields go through applyField, so only those with their m_ flag set change. Sensitivity and
     * the two dates are compared directly against the current values instead.
     */
    private boolean applyFormChanges(ContactDatabase c, Uri uri, ContactData contact, boolean edit)
    {
        boolean changed = false;

        //-----------------------------------------------------------------------------
        // apply values that are submited in the form.
        //-----------------------------------------------------------------------------
        changed = applyField(c, contact, uri, "Title" ) ? true : changed;
        // The ternary keeps changed true once any field has set it, while applyField still runs
        // for every field. A short-circuiting || would skip copying the later flagged fields.
        changed = applyField(c, contact, uri, "FirstName" ) ? true : changed;
        changed = applyField(c, contact, uri, "MiddleName" ) ? true : changed;
        changed = applyField(c, contact, uri, "LastName" ) ? true : changed;
        changed = applyField(c, contact, uri, "Suffix" ) ? true : changed;

        changed = applyField(c, contact, uri, "FileAs" ) ? true : changed;

        changed = applyField(c, contact, uri, "CompanyName" ) ? true : changed; 
        changed = applyField(c, contact, uri, "JobTitle" ) ? true : changed; 

        // An unticked checkbox is not submitted, so the parameter falls back to the empty default.
        String ssens = WebUtils.getParameter(uri, "sensitivity", "");
        if (AppUtils.parseBoolean(ssens))
        {
            // Only a real transition counts. Ticking sets olPrivate. Unticking a private contact
            // sets olNormal. Any other stored sensitivity is left untouched when the box is
            // unticked.
            if (!AppUtils.isEqualNullSafe(contact.sensitivity, "olPrivate"))
            {
                contact.sensitivity = "olPrivate";
                changed = true;
            }
        }
        else
        {
            if (AppUtils.isEqualNullSafe(contact.sensitivity, "olPrivate")) 
            {
                contact.sensitivity = "olNormal";
                changed = true;
            }
        }




        changed = applyField(c, contact, uri, "Email1Address" ) ? true : changed;
        changed = applyField(c, contact, uri, "Email1DisplayName" ) ? true : changed;
        changed = applyField(c, contact, uri, "Email2Address" ) ? true : changed;
        changed = applyField(c, contact, uri, "Email2DisplayName" ) ? true : changed;
        changed = applyField(c, contact, uri, "Email3Address" ) ? true : changed;
        changed = applyField(c, contact, uri, "Email3DisplayName" ) ? true : changed;

        changed = applyField(c, contact, uri, "WebPage" ) ? true : changed;
        changed = applyField(c, contact, uri, "IMAddress" ) ? true : changed;

        changed = applyField(c, contact, uri, "AssistantTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "BusinessTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "Business2TelephoneNumber" ) ? true : changed;

        changed = applyField(c, contact, uri, "BusinessFaxNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "CallbackTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "CarTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "CompanyMainTelephoneNumber" ) ? true : changed;

        changed = applyField(c, contact, uri, "HomeTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "Home2TelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "HomeFaxNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "ISDNNumber" ) ? true : changed;


        changed = applyField(c, contact, uri, "MobileTelephoneNumber" ) ? true : changed;

        changed = applyField(c, contact, uri, "OtherTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "OtherFaxNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "PagerNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "PrimaryTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "RadioTelephoneNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "TelexNumber" ) ? true : changed;
        changed = applyField(c, contact, uri, "TTYTDDTelephoneNumber" ) ? true : changed;

        changed = applyField(c, contact, uri, "HomeAddressStreet") ? true : changed;
        changed = applyField(c, contact, uri, "HomeAddressCity") ? true : changed;
        changed = applyField(c, contact, uri, "HomeAddressState") ? true : changed;
        changed = applyField(c, contact, uri, "HomeAddressPostalCode") ? true : changed;
        changed = applyField(c, contact, uri, "HomeAddressCountry") ? true : changed;

        changed = applyField(c, contact, uri, "BusinessAddressStreet") ? true : changed;
        changed = applyField(c, contact, uri, "BusinessAddressCity") ? true : changed;
        changed = applyField(c, contact, uri, "BusinessAddressState") ? true : changed;
        changed = applyField(c, contact, uri, "BusinessAddressPostalCode") ? true : changed;
        changed = applyField(c, contact, uri, "BusinessAddressCountry") ? true : changed;

        changed = applyField(c, contact, uri, "OtherAddressStreet") ? true : changed;
        changed = applyField(c, contact, uri, "OtherAddressCity") ? true : changed;
        changed = applyField(c, contact, uri, "OtherAddressState") ? true : changed;
        changed = applyField(c, contact, uri, "OtherAddressPostalCode") ? true : changed;
        changed = applyField(c, contact, uri, "OtherAddressCountry") ? true : changed;


        // The submitted value is that of the checked radio: olHome, olBusiness or olOther. It is
        // applied only when a radio's onchange set m_SelectedMailingAddress.
        changed = applyField(c, contact, uri, "SelectedMailingAddress") ? true : changed;


        changed = applyField(c, contact, uri, "ContactNote") ? true : changed;

        changed = applyField(c, contact, uri, "Department" ) ? true : changed;
        changed = applyField(c, contact, uri, "OfficeLocation" ) ? true : changed;
        changed = applyField(c, contact, uri, "Profession" ) ? true : changed;
        changed = applyField(c, contact, uri, "ManagerName" ) ? true : changed;
        changed = applyField(c, contact, uri, "AssistantName" ) ? true : changed;
        changed = applyField(c, contact, uri, "NickName" ) ? true : changed;
        changed = applyField(c, contact, uri, "Spouse" ) ? true : changed;

        //----- dates are normalized and compared with the stored values -------
        String birthday = WebUtils.getParameter(uri, "Birthday", "");
        // The dates ignore their m_ flags. The submitted text is normalized with normalizeDate and
        // stored whenever it differs, compared null-safely, from the loaded value, which also sets
        // changed.
        String localizedVal = HtmlFragments.normalizeDate(context, birthday);
        if (!AppUtils.isEqualNullSafe(localizedVal, contact.birthday))
        {
            contact.birthday = localizedVal;
            changed = true;
        }
        String anniversary = WebUtils.getParameter(uri, "Anniversary", "");
        localizedVal = HtmlFragments.normalizeDate(context, anniversary);
        if (!AppUtils.isEqualNullSafe(localizedVal, contact.anniversary))
        {
            contact.anniversary = localizedVal;
            changed = true;
        }

        changed = applyField(c, contact, uri, "Children" ) ? true : changed;
        changed = applyField(c, contact, uri, "InternetFreeBusyAddress" ) ? true : changed;

        return changed;
    }

    /**
     * Text fields need no date normalization, so bLocalize is always false on this path.
     */
    private boolean applyField(ContactDatabase c, ContactData contact, Uri uri, String fieldName)
    {
        return applyFieldValue(c, contact, uri, fieldName, false);
    }
    
    /**
     * When the field's m_ flag is set, it reads the submitted value (empty when absent),
     * normalizes it as a date if bLocalize is true, passes it to setContactField and returns true.
     * Otherwise it leaves contact alone and returns false. It returns true even when the new value
     * equals the old one, so a touched but unchanged field still triggers a save.
     */
    private boolean applyFieldValue(ContactDatabase c, ContactData contact, Uri uri, String fieldName, boolean bLocalize)
    {
        if (isFieldModified(uri, fieldName))
        {
            String fieldValue = WebUtils.getParameter(uri, fieldName, "");
            
            if (bLocalize)
                fieldValue = HtmlFragments.normalizeDate(context, fieldValue);
            
            Logger.log(fieldName + "(new value):" + fieldValue );
            setContactField(c, contact, fieldName, fieldValue);
            return true;
        }

        return false;
    }


    /**
     * Date counterpart of buildTextAreaHtml. Plain mode prints the formatted date. Form mode emits
     * a hidden m_ input, the label, and the HtmlFragments date input holding formatDate of the
     * stored value. A null value becomes empty before it is formatted.
     */
    private String buildDateFieldHtml(String fieldName, int fieldLabelId, String fieldValue)
    {
        if (fieldValue == null)
            fieldValue = "";

        StringBuilder html = new StringBuilder();

        if (plainText)
        {
            html.append(HtmlFragments.localizedLabel(context, fieldLabelId) + ": ");
            html.append(HtmlFragments.formatDate(context, fieldValue) + "<br>");
        }
        else
        {
            html.append("<dl>");
            html.append(HtmlFragments.hiddenInput("m_" + fieldName));
            html.append("<dt>" + HtmlFragments.localizedLabel(context, fieldLabelId) +"</dt>");
            html.append("<dd>" +
                    HtmlFragments.dateField(fieldName, HtmlFragments.formatDate(context, fieldValue)) +
                    "</dd>"
                    );

            html.append("</dl>");
        }

        return html.toString();
    }


    /**
     * Runs for each request routed to this handler. When checkAuthentication fails, it returns
     * without setting an entity or content type here. The HttpContext parameter shadows the field
     * of the same name, which is why the Android context is read as this.context.
     */
    @Override
    public void handle(HttpRequest request, HttpResponse response,
            HttpContext context) {

        if (!WebUtils.checkAuthentication(this.context, request, response))
        {
            WebLog.info("ListItemsHandler handle, not authenticated, return login page.");
            return ;
        }

        Uri uri = WebUtils.getDecodedUri(request); 
        HttpEntity entity = createResponseEntity(uri, response);

        // The same text/html type covers the form, the plain-text view and the reload or
        // trial-expired responses from the save branch.
        response.setHeader("Content-Type", "text/html");
        response.setEntity(entity);

    }


}
