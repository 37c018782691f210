/*
 * Builds the HTML, CSS and JavaScript fragments that the phone's web server joins into pages:
 * forms, selects, striped table rows, navigation tabs, category and filter pickers, popup result
 * pages and the recurrence editor. Almost every method is a static string builder that takes the
 * current value and marks the matching option selected, so nothing is kept between calls. The
 * emitted scripts reach elements that other methods here create, such as the form named mainform,
 * its act field, recurring_type and the div_* blocks, so names must change together. setRecurring
 * runs the reverse path, reading the recurrence editor's submitted parameters from a Uri back into
 * an EventData. normalizeDate and formatDate convert between the locale's slash dates and the
 * app's date keys, and both follow isMonthFirst.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.CategoryInfo;
import com.talvevo.vcorganizer.ContactRow;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.FilterStorage;
import com.talvevo.vcorganizer.FolderEntity;
import com.talvevo.vcorganizer.FolderEntityComparator;
import com.talvevo.vcorganizer.IconManager;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.RecurrenceUtils;
import com.talvevo.vcorganizer.SyncKey;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.TimeZoneHelper;
import com.talvevo.vcorganizer.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HtmlFragments {

    public static String appSignature = "w2PLUSymSign";

        /**
         * Gives a close button (the ✖ entity) that closes the popup window, plus a script that
         * sets showSelected as the window's load handler. showSelected is defined by recurScripts,
         * so a page using this toolbar must also include that script.
         */
        public static String recurToolbar()
        {
            return "<input type='button' value='&#x2716;' onclick='self.close();'> <script> window.onload = showSelected; </script>";
        }
        /**
         * Gives a whole small page returned after a popup has saved. Its script reloads the opener
         * page from the server with reload(true) and then closes the popup, and the text is shown
         * while that happens.
         */
        public static String reloadParentHtml()
        {
            return "<html><script type=\"text/javascript\"> function reloadparent(){ window.opener.location.reload(true);self.close(); } window.onload=reloadparent(); </script> Loading ..... </html>";
        }

        /**
         * Defines confirmDelete(): after the browser's confirm dialog returns true, it writes
         * 'delete' into mainform's act field and the given number into its itemtype field, then
         * submits the form. The page therefore needs a form named mainform (see getFormStart and
         * postFormStart) holding inputs named act and itemtype. itemtype goes into the script as a
         * bare numeric literal.
         */
        public static String confirmDeleteScript(int itemtype)
        {
            return "<SCRIPT LANGUAGE=\"JavaScript\"> function confirmDelete() {  if  (confirm(\"Do you want to delete the selected item(s)?\")==true) {         document.mainform.act.value='delete';         document.mainform.itemtype.value="
                    + itemtype + ";         document.mainform.submit();    }} </SCRIPT>";
        }

        /**
         * Builds a page chooser whose option values are zero-based and whose labels are one-based;
         * choosing an entry submits the enclosing form through the element's form property. For
         * example, selectedpage 1 and lastpage 2 give Page 1, Page 2 (selected, value 1) and Page
         * 3. A lastpage of -1 gives an empty select, and a selectedpage outside 0..lastpage leaves
         * no option marked.
         */
        public static String pageSelect(int selectedpage, int lastpage)
        {
            StringBuilder result = new StringBuilder();
            result.append("<select  onchange='form.submit();'  name='page'>");
            // lastpage is the index of the last page, not a count, so the loop runs one past it to
            // include that page.
            for (int i = 0; i < lastpage + 1; i++)
            {
                result.append((i == selectedpage) ? "<option  selected='selected' value='" : "<option value='");
                result.append(i);
                result.append("'>Page ");
                result.append(i + 1);
                result.append("</option>\n");
            }
            result.append("</select>");
            return result.toString();
        }

        /**
         * Emits one table row whose background alternates by row index: even rows are grey (#CCC)
         * and odd rows white (#FFF), so row 0 is grey and row 1 white. cells[0] is a category name
         * shown only as a 10px colour swatch; every later cell becomes a td written unescaped, so
         * callers pass ready-made HTML. widecolumn counts the swatch as column 0, and the cell at
         * that index gets width 99% to take up the spare width while the others stay on one line.
         */
        public static String stripedTableRow(int rowindex, int widecolumn, String... cells)
        {
            StringBuilder result = new StringBuilder();
            result.append("<tr " + ((rowindex % 2 == 0) ? " style=\"background-color:#CCC \" " : " style=\"background-color:#FFF \" ") + " >");
            int column = 0;
            for (String cell : cells)
            {
                // The first cell must not be null, because its length is read; an empty string
                // gives a white swatch instead of a category colour.
                if (column == 0)
                {
                    // the first cell carries the category color
                    result.append((cell.length() > 0) ? "<td width=10px  bgcolor='" + toHexColor(CategoryInfo.getDefaultColorByName(cell)) + "'>" : "<td width=10px bgcolor='#ffffff'>");
                    result.append("&nbsp;</td>");
                }
                else
                {
                    result.append((column == widecolumn) ? "<td width=99%>" : "<td style=\"white-space: nowrap\">");
                    result.append(cell);
                    result.append("</td>");
                }
                column++;
            }
            result.append("</tr>\n");
            return result.toString();
        }

        /**
         * Builds the same row as stripedTableRow with the same column rules, only without the
         * alternating background; cells[0] must be non-null and is turned into a swatch through
         * CategoryInfo.getDefaultColorByName and toHexColor.
         */
        public static String tableRow(int widecolumn, String... cells)
        {
            StringBuilder result = new StringBuilder();
            result.append("<tr>");
            int column = 0;
            for (String cell : cells)
            {
                if (column == 0)
                {
                    // the first cell carries the category color
                    result.append((cell.length() > 0) ? "<td width=10px  bgcolor='" + toHexColor(CategoryInfo.getDefaultColorByName(cell)) + "'>" : "<td width=10px bgcolor='#ffffff'>");
                    result.append("&nbsp;</td>");
                }
                else
                {
                    // With widecolumn 2 and cells (name, a, b, c), cell b gets width 99% and cells
                    // a and c are kept from wrapping.
                    result.append((column == widecolumn) ? "<td width=99%>" : "<td style=\"white-space: nowrap\">");
                    result.append(cell);
                    result.append("</td>");
                }
                column++;
            }
            result.append("</tr>\n");
            return result.toString();
        }

        /**
         * Opens a GET form named mainform with UTF-8 submission. The scripts in this class reach
         * their fields as document.mainform, so pages that use them must build their form through
         * this method or postFormStart.
         */
        public static String getFormStart(String actionurl)
        {
            return "<form name='mainform' action='" + actionurl + "' method='get' accept-charset='utf-8'>";
        }

        /**
         * Opens a POST form named mainform and adds an onsubmit handler only when one is given, so
         * a null or empty handler leaves the attribute out. The handler sits between double
         * quotes, so its code may only use single quotes for its own strings.
         */
        public static String postFormStart(String actionurl, String onsubmit)
        {
            String onsubmitstring = "";
            if (!AppUtils.isNullOrEmpty(onsubmit)) {
                onsubmitstring = " onsubmit=\""+ onsubmit +"\" ";
            }

            return "<form name='mainform' " + onsubmitstring + " action='" + actionurl + "' method='post' accept-charset='utf-8'>";
        }

        /**
         * Gives the POST form with no onsubmit handler.
         */
        public static String postForm(String actionurl)
        {
            return postFormStart(actionurl,null);
        }

        /**
         * Closes a form opened by getFormStart, postFormStart or postForm.
         */
        public static String formEnd()
        {
            return "</form>";
        }


        /**
         * Always asks styleSheetWithFlag for the variant with the flag set to true.
         */
        public static String styleSheet(Context context)
        {
            boolean isicscal = true;
            return styleSheetWithFlag(context, isicscal);

        }


        /**
         * Returns one inline style element, built by plain concatenation, that holds every rule
         * the generated pages use. The parts are the #pagination-clean page list, the document
         * defaults for body, paragraphs and headings, lists, a definition-list layout, .panel
         * boxes, inline elements, links, the hover classes and the hidden .showme class.
         */
        public static String styleSheetWithFlag (Context context, boolean isicscal)
        {
            String ret = "" ;
            ret += " <style type=\"text/css\" title=\"vco theme\">ul{border:0; margin:0; padding:0;}";
            ret += "";
            ret += "";
            ret += "";
            // Rules for a list with id pagination-clean: items and links sit side by side with
            // float:left, and the active page is bold.
            ret += "#pagination-clean li{";
            ret += "border:0; margin:0; padding:0;";
            ret += "font-size:11px;";
            ret += "list-style:none;";
            ret += "}";

            ret += "#pagination-clean li, #pagination-clean a{";
            ret += "border:solid 1px #DEDEDE";
            ret += "margin-right:2px;";
            ret += "}";

            ret += "#pagination-clean .previous-off,";
            ret += "#pagination-clean .next-off {";
            ret += "color:#888888";
            ret += "display:block;";
            ret += "float:left;";
            ret += "font-weight:bold;";
            ret += "padding:3px 4px;";
            ret += "}";

            ret += "#pagination-clean .next a,";
            ret += "#pagination-clean .previous a {";
            ret += "font-weight:bold;";
            ret += "border:solid 1px #FFFFFF;";
            ret += "} ";

            ret += "#pagination-clean .active{";
            ret += "color:#00000";
            ret += "font-weight:bold;";
            ret += "display:block;";
            ret += "float:left;";
            ret += "padding:4px 6px;";
            ret += "}";

            ret += "#pagination-clean a:link,";
            ret += "#pagination-clean a:visited {";
            ret += "color:#0033CC";
            ret += "display:block;";
            ret += "float:left;";
            ret += "padding:3px 6px;";
            ret += "text-decoration:none;";
            ret += "}";

            ret += "#pagination-clean a:hover{";
            ret += "text-decoration:none;";
            ret += "}";
            ret += "";
            ret += "";
            
            // Default typography for the whole page: an 11pt sans-serif font, black on white, and
            // 2em side margins.
            ret += "/* default rules for the whole document */";
            ret += "body {";
            ret += "    font-size: 11pt;";
            ret += "    font-family: Helvetica, Arial, sans-serif;";
            ret += "    font-weight: normal;";
            ret += "    font-style: normal;";
            ret += "    color: black;";
            ret += "    background-color: white;";
            ret += "    line-height: 1.2em;";
            ret += "    margin-left: 2em;";
            ret += "    margin-right: 2em;";
            ret += "   }";
            ret += "";
            ret += "/* paragraphs */";
            ret += "p  {";
            ret += "    padding: 0;";
            ret += "    margin-top: 1em;";
            ret += "    margin-bottom: 1em;";
            ret += "    text-align: left;";
            ret += "   }";
            ret += "";
            ret += "/* headings */";
            ret += "h1 {";
            ret += "    font-size: 180%;";
            ret += "    font-weight: bold;";
            ret += "    font-style: normal;";
            ret += "    font-variant: small-caps;";
            ret += "    text-align: left;";
            ret += "    padding: 0;";
            ret += "    margin-top: 1.7em;";
            ret += "    margin-bottom: 1.7em;";
            ret += "   }";
            ret += "h2 {";
            ret += "    font-size: 150%;";
            ret += "    font-weight: bold;";
            ret += "    font-style: normal;";
            ret += "    padding: 0;";
            ret += "    margin-top: 1.5em;";
            ret += "    margin-bottom: 1.1em;";
            ret += "   }";
            ret += "h3 {";
            ret += "    font-size: 130%;";
            ret += "    font-weight: bold;";
            ret += "    font-style: normal;";
            ret += "    padding: 0;";
            ret += "    margin-top: 1.3em;";
            ret += "    margin-bottom: 1.1em;";
            ret += "   }";
            ret += "h4 {";
            ret += "    font-size: 110%;";
            ret += "    font-weight: bold;";
            ret += "    font-style: normal;";
            ret += "    padding: 0;";
            ret += "    margin-top: 1.1em;";
            ret += "    margin-bottom: 1.1em;";
            ret += "   }";
            ret += "h5 {";
            ret += "    font-size: 100%;";
            ret += "    font-weight: bold;";
            ret += "    font-style: italic;";
            ret += "    padding: 0;";
            ret += "    margin-top: 1em;";
            ret += "    margin-bottom: 1em;";
            ret += "   }";
            ret += "h6 {";
            ret += "    font-size: 100%;";
            ret += "    font-weight: normal;";
            ret += "    font-style: italic;";
            ret += "    padding: 0;";
            ret += "    margin-top: 1em;";
            ret += "    margin-bottom: 1em;";
            ret += "   }";
            ret += "";
            ret += "/* divisions */";
            ret += "div {";
            ret += "    padding: 0;";
            ret += "    margin-top: 0em;";
            ret += "    margin-bottom: 0em;";
            ret += "   }";
            ret += "";
            ret += "/* lists */";
            ret += "ul, ol {";
            ret += "    padding: 0 0 0 3em;";
            ret += "    margin-top: 1em;";
            ret += "    margin-bottom: 1em;";
            ret += "   }";
            ret += "ul ul, ol ol, ul ol, ol ul {";
            ret += "    margin-top: 1em;";
            ret += "    margin-bottom: 1em;";
            ret += "   }";
            ret += "li {";
            ret += "    padding: 0;";
            ret += "    margin-top: 1em;";
            ret += "    margin-bottom: 1em;";
            ret += "    text-align: left;";
            ret += "   }";
            ret += "li p {";
            ret += "    margin-top: 1em;";
            ret += "    margin-bottom: 1em;";
            ret += "   }";
            // Definition lists act as a two-column label/value grid: each dt floats left at 20%
            // width and each dd starts at 21%, so labels and values line up. recurrenceForm builds
            // its start, end and duration rows this way.
            ret += "dl {";
            ret += "    padding: 0;";
            ret += "    margin-top: 0em;";
            ret += "    margin-bottom: 0.5em;";
            ret += "    margin-left: 0em;";
            ret += "   }";
            ret += "dl dl {";
            ret += "    margin-top: 0em;";
            ret += "    margin-bottom: 0em;";
            ret += "   }";
            ret += " dt { ";      
            ret += " \tfloat: left; ";
            ret += " \twidth: 20%; ";
            ret += " \ttext-align: left; ";
            ret += " \tfont-size: 0.8em; ";
            ret += " \tdisplay: block; ";
            ret += " } ";
            ret += "  ";
            ret += " dd { ";
            ret += " \tmargin-left: 21%; ";
            ret += " \tvertical-align: top; ";
            ret += " \tmargin-bottom: 0em; ";
            ret += " } ";
            ret += " .panel { ";
            ret += " \tmargin-bottom: 4px; ";
            ret += " \tpadding: 0 10px; ";
            ret += " \tbackground-color: #f3f3f3; ";
            ret += " \tcolor: #3f3f3f; ";
            ret += " } ";
            ret += "dl p {";
            ret += "    margin-top: .3em;";
            ret += "    margin-bottom: .3em;";
            ret += "   }";
            ret += "";
            ret += "/* inline */";
            ret += "strong {";
            ret += "    font-weight: bold;";
            ret += "   }";
            ret += "em {";
            ret += "    font-style: italic;";
            ret += "   }";
            ret += "code {";
            ret += "    font-family: Courier New, Courier, monospace;";
            ret += "   }";
            ret += "ins {";
            ret += "    background-color: yellow;";
            ret += "    text-decoration: underline;";
            ret += "   }";
            ret += "del {";
            ret += "    text-decoration: line-through;";
            ret += "   }";
            ret += "";
            ret += "/* anchors */";
            ret += "a[href] {";
            ret += "    color: blue;";
            ret += "    text-decoration: underline;";
            ret += "   }";
            // Hover colours for links and cells given the selectitem or selectcell class;
            // navigationMenu and contactsTabs give their links selectitem.
            ret += " .selectitem:hover{ ";
            ret += "    background-color:#A9E2F3;  ";
            ret += " } ";
            ret += " .selectcell:hover{ ";
            ret += "    background-color:#819FF7;  ";
            ret += " } ";
            ret += "";
            // Elements with class showme are hidden until a script changes their display.
            ret += " .showme{ ";
            ret += "  margin-top: 1px;";
            ret += "  margin-left: 3px;";
            ret += "  margin-right: 3px;";
            ret += " font-size: .7em;";
            ret += " display: none;";
            ret += " }";
            ret += " a.menulink {";
            ret += " text-decoration: none;";
            ret += " }";
            ret += "/* end */";
            ret += "  </style>";

            return ret;
        }


        /**
         * Reads the raw resource style_calendar and replaces every %%MONTH_FIRST%% in it with the
         * text true or false, depending on whether this device writes the month before the day. It
         * uses the same isMonthFirst check as normalizeDate and formatDate, so the calendar's date
         * order matches theirs.
         */
        public static String calendarStyle(Context context)
        {
            return WebUtils.readRawResource(context, R.raw.style_calendar).replace("%%MONTH_FIRST%%", isMonthFirst(context) ? "true" : "false");
        }


        /**
         * Looks up a string resource by id and wraps it in a label element through labelTag; the
         * text is not HTML-escaped.
         */
        public static String localizedLabel(Context context, int resid)
        {
            return labelTag(context.getString(resid));
        }


        /**
         * Wraps the text, unescaped, in a label element.
         */
        public static String labelTag(String text)
        {
            return "<label>" + text + "</label>";
        }


        /**
         * Hidden input whose id and name are the same, so a script can find it with getElementById
         * and the form still submits it under that name. It has no value attribute, so it submits
         * empty until something like updateValue or setValue fills it.
         */
        public static String  hiddenInput(String name)
        {
            String ret = "<input type=hidden id='" + name + "' name='" + name + "'>";
            return ret ;
        }

        /**
         * Same as hiddenInput but with a starting value. The value is placed unchanged between
         * single quotes; escapeQuote turns each ' into &#39; for text that holds one.
         */
        public static String  hiddenValueInput(String name, String value)
        {
            String ret = "<input type=hidden id='" + name + "' name='" + name + "' value='" + value + "'>";
            return ret ;
        }

        /**
         * Checkbox whose name gets [] appended, so several boxes sharing one name submit as a
         * list. filterScript clears boxes by these bracketed names, such as category[].
         */
        public static String  checkboxField(String name, String value)
        {
            String ret = "<input type=\"checkbox\" name=\"" + name + "[]\" value=\"" + value + "\" />";
            return ret ;
        }


        /**
         * Read-only text box whose click calls a GetDate function that the page must define.
         * GetDate is passed true as a second argument when selecttime is set, so it can also offer
         * a time. value is placed as given, normally a date already turned into the locale's order
         * by formatDate.
         */
        public static String  dateInput(String name, String value, boolean selecttime)
        {
            String ret ;
            if (selecttime)
                ret = " <input type='text' id='" + name + "' name='" + name + "' readonly onClick=\"GetDate(this,true);\" value ='" + value + "' size=10 >";
            else
                ret = " <input type='text' id='" + name + "' name='" + name + "' readonly onClick=\"GetDate(this);\" value ='" + value + "' size=10 >";
            return ret ;
        }


        /**
         * Date picker box without time selection.
         */
        public static String  dateField(String name, String value)
        {
            return dateInput(name, value, false);
        }


        /**
         * Builds an h3 heading that starts with a 3em square icon when an icon name is given.
         * IconManager.iconIdForIndex turns the name into a number, and that number is used both in
         * the /images/ path and in the imgid query parameter. Any exception while resolving the
         * icon is only logged, and the heading is then returned without an image; a null or empty
         * icon name also gives a plain heading.
         */
        public static String  headingWithIcon(String title, String icon)
        {
                    String iconHTML ="";
                    try
                    {
                        if (!AppUtils.isNullOrEmpty(icon))
                        {
                            int index = IconManager.iconIdForIndex(icon);
                            iconHTML = " <img style=\"width:3em; height:3em;\" src=\"/images/" + index + "?imgid=" + index + "\"> " ;

                        }

                    }
                    catch(Exception e)
                    {

                        Logger.log( "Add Icon Error:" + e.getMessage());
                    }
                    return "<h3>" + iconHTML + title + "</h3>";
        }


        /**
         * Plain h3 heading; the title is not escaped.
         */
        public static String  heading(String title)
        {
            return "<h3>" + title + "</h3>";
        }


        /**
         * Puts the footer text in a small address element below a horizontal rule, with blank
         * lines before and after.
         */
        public static String pageFooter(String footer)
        {
            return "<br><br><hr /><address style=\"font-size:0.7em;\">" + footer + "</address><br><br>";
        }


        /**
         * Opens the head element with a UTF-8 content-type meta tag and the title, but leaves head
         * unclosed so the caller can add style sheets and scripts before closing it.
         */
        public static String  htmlHead(String title)
        {
            String s = "<head> <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />  <title>";
            return s + title + "</title>";
        }


        /**
         * Builds the top menu of section links plus a closing rule; the link matching activepage
         * gets the larger blue style and all others stay grey. The codes are 3 notes, 1 tasks, 0
         * calendar, 2 contacts, 107 the directory listing, 106 the SMS list and 105 the SMS popup.
         * For example, activepage 1 enlarges only the tasks link, and an unknown code leaves every
         * link grey.
         */
        public static String navigationMenu(Context context, int activepage)
        {
            String style = " class=\"selectitem\" style=\"font-size:1em; text-decoration:none; font-weight:bold; color: gray;margin:20px 10px 15px 10px;\"";
            String style_active = " class=\"selectitem\"  style=\"font-size:1.5em; text-decoration:none; font-weight:bold; color: blue;margin:20px 10px 15px 10px;\"";
            String menu = " <a  href=\"/listnotes\" "+ ((activepage == 3) ? style_active : style)+">" + context.getString(R.string.note_name) + "</a> ";
            menu += " <a href=\"/listtasks\" "+ ((activepage == 1) ? style_active : style) + ">" + context.getString(R.string.task_name) +"</a> ";
            menu += " <a href=\"/calendar\" "+ ((activepage == 0) ? style_active : style)  + ">" + context.getString(R.string.calendar_name) +"</a> ";
            
            menu += " <a href=\"/listcontacts\" "+ ((activepage == 2) ? style_active : style)  + ">" + context.getString(R.string.contact_name) +"</a> ";
            menu += " <a  href=\"/dir\" "+ ((activepage == 107) ? style_active : style) +">" + context.getString(R.string.pref_dirlisting_section_title) + "</a> ";
            
            // The two SMS links are added only when WidgetHelper.isAvailable(context) returns
            // true.
            if (WidgetHelper.isAvailable(context))
            {
                menu += " <a  href=\"/listsms\" "+ ((activepage == 106) ? style_active : style) +">" + context.getString(R.string.sms_logs) + "</a> ";
                // The SMS link opens in a popup through newPopup, so the page must also include
                // newPopupScript. The path is passed with its own single quotes because popupLink
                // pastes it into the script call as a string literal.
                menu += popupLink(context.getString(R.string.menu_sms), "'/sms'", ((activepage == 105) ? style_active : style));
                
            }

            menu+= "<hr>";
            return menu;
        }


        /**
         * Builds two tabs for the /cts page, type 0 for contacts and type 1 for links; activetype
         * picks which one is enlarged, and any other value leaves both grey. It uses the same two
         * link styles as navigationMenu and ends with a rule.
         */
        public static String contactsTabs(Context context, int activetype)
        {
            String style = " class=\"selectitem\" style=\"font-size:1em; text-decoration:none; font-weight:bold; color: gray;margin:20px 10px 15px 10px;\"";
            String style_active = " class=\"selectitem\"  style=\"font-size:1.5em; text-decoration:none; font-weight:bold; color: blue;margin:20px 10px 15px 10px;\"";
            String menu = " <a  href=\"/cts?type=0\" " + ((activetype == 0) ? style_active : style) + ">" + context.getString(R.string.contacts) + "</a> ";
            menu += " <a href=\"/cts?type=1\" " + ((activetype == 1) ? style_active : style) + ">" + context.getString(R.string.links) + "</a> ";
            menu += "<hr>";
            return menu;
        }


        /**
         * Opening html tag.
         */
        public static String htmlOpen()
        {
        	return "<html>";
        }


        /**
         * Closing html tag.
         */
        public static String htmlClose()
        {
            return "</html>";
        }
                

        /**
         * Defines a global newPopup(url) that opens url in a resizable window with scroll bars,
         * without toolbar, menu or location bar, at the given height and width. Every call uses
         * the same window name popupname, so later links load into the window already open instead
         * of creating a new one.
         */
        public static String  newPopupScript (int height, int width, String popupname)
        {
            return "  <script>  function newPopup(url) {   \tpopupWindow = window.open(  \t\turl,'" + popupname + "','height=" + height + ",width=" + width + ",resizable=yes,scrollbars=yes,toolbar=no,menubar=no,location=no,directories=no,status=yes')  }   </script> ";
        }


        /**
         * Popup link with no extra attributes on the anchor.
         */
        public static String newPopupLink(String linktext, String filename)
        {
           return popupLink (linktext, filename, "");
        }


        /**
         * Makes an anchor whose click calls newPopup with filename pasted in as a script
         * expression, so the caller must quote it, as in "'editcategory?rowid=5'". The returned
         * false stops the browser from following the '#' href. style is pasted in as raw attribute
         * text.
         */
        public static String popupLink(String linktext, String filename, String style)
        {
             return "<a href=\"#\" " + style + " onclick=\"JavaScript:newPopup(" +  filename + "); return false\">" + linktext + "</a>";
        }

        
        /**
         * Line break written as an open and close pair.
         */
        public static String lineBreakTag()
        {
            return "<br></br>";
        }


        /**
         * Defines confirmDeleteItem(): after the confirm dialog returns true, it writes 'delete'
         * into mainform.action and submits. That reaches a field only when mainform holds an input
         * named action; this script does not use the act field that confirmDeleteScript uses.
         */
        public static String confirmDeleteItemScript()
        {
            return "<SCRIPT LANGUAGE=\"JavaScript\"> function confirmDeleteItem() {  if  (confirm(\"Delete?\")==true) {         document.mainform.action.value='delete';         document.mainform.submit();    }} </SCRIPT>";
        }


        /**
         * Defines changeStatus(select, rowid): it puts 'status' in act, the select's chosen value
         * in status and the row id in rowid, then submits mainform. freeBusySelect and
         * taskStatusSelect call it from their onchange when given a hint, and the hint becomes the
         * rowid argument, so the form needs hidden fields act, status and rowid.
         */
        public static String changeStatusScript()
        {
            return "<SCRIPT LANGUAGE=\"JavaScript\"> function changeStatus(select, rowid) {        document.mainform.act.value='status';         document.mainform.status.value=select.value;         document.mainform.rowid.value=rowid;         document.mainform.submit(); } </SCRIPT>";
        }


        /**
         * Returns an opening html tag followed by two functions. showhidefilter() switches
         * filter_div between shown and hidden; a div with no inline display starts at '', which is
         * not 'block', so the first call shows it. clearfilter() unchecks every category[] and
         * categorynotin[] box, resets folderid and tasklistid to their first option, categoryInOr
         * to index 0 and categoryNotInOr to index 1. In categoryCheckboxes both selects list OR
         * first and AND second, so this resets them to OR and AND. The folder, tasklist and
         * operator selects are checked for null first, so pages may leave them out.
         */
        public static String filterScript()
        {
            return "<html><script type=\"text/javascript\"> function showhidefilter(){ if (document.getElementById('filter_div').style.display == 'block')  {  \tdocument.getElementById('filter_div').style.display = 'none'; } else { \tdocument.getElementById('filter_div').style.display = 'block'; } } function clearfilter(){    var checkfilter = document.getElementsByName('category[]');   for (i = 0; i < checkfilter.length; i++) \tcheckfilter[i].checked = false ;  if (document.getElementById('folderid')!=null)  \t document.getElementById('folderid').selectedIndex =0;   if (document.getElementById('tasklistid')!=null)  \t document.getElementById('tasklistid').selectedIndex =0;     var checkfilterNotIn = document.getElementsByName('categorynotin[]');   for (i = 0; i < checkfilterNotIn.length; i++) \tcheckfilterNotIn[i].checked = false ;  if (document.getElementById('categoryInOr')!=null)  \t document.getElementById('categoryInOr').selectedIndex =0;   if (document.getElementById('categoryNotInOr')!=null)  \t document.getElementById('categoryNotInOr').selectedIndex =1;  } </script>";
        }


        /**
         * Defines showEndBy(flag), which shows or hides div_end_by, and showSelected(), which runs
         * on load and whenever recurring_type changes. For the values 0, 1, 2 and 5 (daily,
         * weekly, monthly, yearly), showSelected shows the matching block (div_dialy, div_weekly,
         * div_monthly or div_yearly), div_range and time_range if present, and hides the other
         * three. It shows the end-by row only when that pattern's regenerate radio, such as
         * daily_type_regen, is not checked. Any other value, including -1 for none, hides all the
         * pattern blocks, the range and the time range.
         */
        public static String recurScripts()
        {
            return " <script>  function showEndBy(showendby)  {     var div_end_by = document.getElementById('div_end_by');     if (showendby==true)     {    \t div_end_by.style.display = 'block';     }     else     {    \t div_end_by.style.display = 'none';     }     }  function showSelected()  {        var div_end_by = document.getElementById('div_end_by');     var selected = document.getElementById('recurring_type');     var range = document.getElementById('div_range');     var time_range = document.getElementById('time_range');           var div_daily = document.getElementById('div_dialy');      var div_weekly = document.getElementById('div_weekly');      var div_monthly = document.getElementById('div_monthly');      var div_yearly = document.getElementById('div_yearly');                   if (selected.value == 0)     {       \t\t\tif (time_range!=null)           \t\t {          \t\t\t time_range.style.display = 'block';   \t\t\t \t }    \t div_daily.style.display = 'block';    \t div_weekly.style.display = 'none';    \t div_monthly.style.display = 'none';    \t div_yearly.style.display = 'none';    \t range.style.display = 'block';     \t var daily_type_regen = document.getElementById('daily_type_regen');    \t if (daily_type_regen.checked)     \t\t{    \t\t\t div_end_by.style.display = 'none';     \t\t}     \t\telse     \t\t{    \t\t\t div_end_by.style.display = 'block';     \t\t}    \t return;     }               if (selected.value == 1)        {       \t\t\tif (time_range!=null)           \t\t {          \t\t\t time_range.style.display = 'block';   \t\t\t \t }       \t div_daily.style.display = 'none';       \t div_weekly.style.display = 'block';       \t div_monthly.style.display = 'none';       \t div_yearly.style.display = 'none';    \t range.style.display = 'block';     \t var weekly_type_regen = document.getElementById('weekly_type_regen');    \t if (weekly_type_regen.checked)     \t\t{    \t\t\t div_end_by.style.display = 'none';     \t\t}     \t\telse     \t\t{    \t\t\t div_end_by.style.display = 'block';     \t\t}    \t return;       \t         }         \t if (selected.value == 2)        {       \t\t\tif (time_range!=null)           \t\t {          \t\t\t time_range.style.display = 'block';   \t\t\t \t }       \t div_daily.style.display = 'none';       \t div_weekly.style.display = 'none';       \t div_monthly.style.display = 'block';       \t div_yearly.style.display = 'none';    \t range.style.display = 'block';     \t var monthly_type_regen = document.getElementById('monthly_type_regen');    \t if (monthly_type_regen.checked)     \t\t{    \t\t\t div_end_by.style.display = 'none';     \t\t}     \t\telse     \t\t{    \t\t\t div_end_by.style.display = 'block';     \t\t}    \t return;       \t         }           if (selected.value == 5)           {       \t\t\tif (time_range!=null)           \t\t {          \t\t\t time_range.style.display = 'block';   \t\t\t \t }          \t div_daily.style.display = 'none';          \t div_weekly.style.display = 'none';          \t div_monthly.style.display = 'none';          \t div_yearly.style.display = 'block';    \t\t range.style.display = 'block';     \t\t var yearly_type_regen = document.getElementById('yearly_type_regen');    \t\t if (yearly_type_regen.checked)     \t\t{    \t\t\t div_end_by.style.display = 'none';     \t\t}     \t\telse     \t\t{    \t\t\t div_end_by.style.display = 'block';     \t\t}    \t return;          \t         }       if (time_range!=null)            {          \t time_range.style.display = 'none';   \t\t\t  }          \t div_daily.style.display = 'none';          \t div_weekly.style.display = 'none';          \t div_monthly.style.display = 'none';          \t div_yearly.style.display = 'none';    \t\t range.style.display = 'none';       }    </script> ";
        }


        /**
         * Reads the recurrence editor's submitted parameters from uri into te, in three stages.
         * First a switch on recurring_type sets the pattern fields, then the range start, end and
         * occurrence count are read with the times when ischangerecurring is false, and last
         * RecurrenceUtils recomputes the start, end and occurrence count. The regenerate choices
         * and rangeType are only read when ischangerecurring is true, and the start and end times
         * only when it is false. Any exception is logged and stops the method, leaving te partly
         * updated.
         */
        public static void  setRecurring(Context context, EventData te, Uri uri, boolean ischangerecurring)
        {

            try
            {

                // A missing recurring_type gives -1, which matches no case, so the pattern fields
                // and isRecurring are left unchanged; the range handling below still runs.
                te.recurrenceType = WebUtils.getIntParameter(uri, "recurring_type",-1);
                switch (te.recurrenceType)
                {

                                    case 0:
                                       te.isRecurring = "True";
                                       // daily_type 2 is the regenerate radio, which
                                       // dailyRecurrencePattern only emits in change mode. Its
                                       // interval comes from the dialy_regenerate field, spelt as
                                       // the form spells it.
                                       if (WebUtils.getIntParameter(uri,"daily_type",1) == 2 && ischangerecurring)
                                       {
                                           te.regenerate = "True";
                                           te.interval = WebUtils.getIntParameter(uri,"dialy_regenerate",1);
                                       }
                                       else
                                       {
                                            te.regenerate = "False";
                                            // Every weekday is stored as the phone stores it: weekly, interval 0, Monday to Friday.
                                            te.interval = WebUtils.getIntParameter(uri, "daily_type",0) == 1 ? 0 : WebUtils.getIntParameter(uri,"interval_dialy",1);
                                            // interval_dialy is also read when daily_type is 0, so
                                            // a typed interval of 0 ends up here too and is stored
                                            // as a Monday-to-Friday pattern. The mask 62 is
                                            // 2+4+8+16+32, the Monday to Friday bits of
                                            // weekdayMask's scheme.
                                            if (te.interval == 0)
                                            {
                                                te.recurrenceType =  1;
                                                te.dayOfWeekMask = 62;
                                            }

                                       }
                                       break;

                                    case 1:
                                        te.isRecurring = "True";

                                        // weekly_type 2 with change mode sets regenerate, with the
                                        // interval read from weekly_regenerate; otherwise the
                                        // interval and the day checkboxes are read.
                                        if (WebUtils.getIntParameter(uri, "weekly_type",1) == 2 && ischangerecurring)
                                        {
                                            te.regenerate = "True";
                                            te.interval = WebUtils.getIntParameter(uri, "weekly_regenerate",1);
                                        }
                                        else
                                        {
                                            te.regenerate =  "False";
                                            te.interval = WebUtils.getIntParameter(uri, "interval_weekly",1);
                                            // Each checked day box adds its bit (Sunday 1, Monday
                                            // 2, up to Saturday 64); checking Monday, Wednesday
                                            // and Friday gives 2|8|32 = 42. With no box checked
                                            // the mask is 0.
                                            int mweekly_day = 0;
                                            if (WebUtils.getIntParameter(uri, "recur_weekly_sun",0) == 1)
                                           {
                                               mweekly_day = 1;
                                           }
                                            if (WebUtils.getIntParameter(uri, "recur_weekly_mon",0) == 1)
                                           {
                                               mweekly_day = mweekly_day | 2;
                                           }

                                            if (WebUtils.getIntParameter(uri, "recur_weekly_tue",0) == 1)
                                           {
                                               mweekly_day = mweekly_day | 4;
                                           }
                                           if (WebUtils.getIntParameter(uri, "recur_weekly_wed",0) == 1)
                                           {
                                               mweekly_day = mweekly_day | 8;
                                           }
                                           if (WebUtils.getIntParameter(uri, "recur_weekly_thu",0) == 1)
                                           {
                                               mweekly_day = mweekly_day | 16;
                                           }
                                           if (WebUtils.getIntParameter(uri, "recur_weekly_fri",0) == 1)
                                           {
                                               mweekly_day = mweekly_day | 32;
                                           }
                                           if (WebUtils.getIntParameter(uri, "recur_weekly_sat",0) == 1)
                                           {
                                               mweekly_day = mweekly_day | 64;
                                           }

                                            te.dayOfWeekMask = mweekly_day;
                                       }

                                        break;
                                     case 2:
                                         te.isRecurring = "True";
                                         // monthly_type defaults to 1 when missing, so without a
                                         // chosen radio the nth-weekday branch below is taken
                                         // rather than the day-of-month one.
                                         if (WebUtils.getIntParameter(uri,"monthly_type",1) == 2 && ischangerecurring)
                                         {
                                             te.regenerate = "True";
                                             te.recurrenceType =  2;
                                             te.interval = WebUtils.getIntParameter(uri,"monthly_regenerate",1);
                                         }
                                         else
                                         {
                                              te.regenerate =  "False";
                                              int mradregentype = WebUtils.getIntParameter(uri, "monthly_type",1);
                                              // Type 0 is "day N every M months" and stores
                                              // recurrence type 2; any other value is "the Nth
                                              // weekday every M months" and stores type 3. For
                                              // type 3, instance is 1 to 4 or 5 for last (see
                                              // dayOrdinalSelect), and the weekday comes as one of
                                              // weekdayMaskSelect's masks.
                                              if (mradregentype == 0)
                                              {
                                                  te.recurrenceType =  2;
                                                  te.dayOfMonth = WebUtils.getIntParameter(uri, "monthly_on_date",1);
                                                  te.interval = WebUtils.getIntParameter(uri, "interval_monthly",1);

                                              }
                                              else
                                              {
                                                  te.recurrenceType =  3;
                                                  te.instance = WebUtils.getIntParameter(uri, "monthly_th",1);
                                                  te.dayOfWeekMask = WebUtils.getIntParameter(uri, "monthly_weekday",1);
                                                  te.interval = WebUtils.getIntParameter(uri, "interval_monthly1",1);
                                              }

                                         }
                                         break;
                                     case 5:
                                         te.isRecurring = "True";
                                         // Yearly intervals are stored in months. The form gives
                                         // years, so interval_yearly 2 becomes 24. The change form
                                         // has no interval_yearly field (yearlyRecurrencePattern
                                         // only adds it when ischangerecurring is false), so
                                         // change mode always stores 12.
                                         if (WebUtils.getIntParameter(uri, "yearly_type",1) == 2 && ischangerecurring)
                                         {
                                             te.regenerate = "True";
                                             te.recurrenceType =  5;
                                             te.interval = WebUtils.getIntParameter(uri, "yearly_regenerate",1);
                                         }
                                         else
                                         {
                                              te.regenerate =  "False";
                                              int mradregentype = WebUtils.getIntParameter(uri, "yearly_type",1);

                                              // yearly_type 0 is a month plus a day of month and
                                              // stores type 5; any other value is the Nth weekday
                                              // of a month and stores type 6, using the
                                              // yearly_month_th, yearly_weekday and yearly_month2
                                              // fields.
                                              if (mradregentype == 0)
                                              {
                                                  te.recurrenceType =  5;
                                                  if (ischangerecurring)
                                                  {
                                                      te.interval =  12;
                                                  }
                                                  else
                                                  {
                                                    te.interval = WebUtils.getIntParameter(uri, "interval_yearly",1) * 12;
                                                  }
                                                  te.monthOfYear = WebUtils.getIntParameter(uri, "yearly_month1",1);
                                                  te.dayOfMonth = WebUtils.getIntParameter(uri, "yearly_on_date",1);


                                              }
                                              else
                                              {
                                                  te.recurrenceType =  6;
                                                  if (ischangerecurring)
                                                  {
                                                      te.interval =  12;
                                                  }
                                                  else
                                                  {
                                                      te.interval = WebUtils.getIntParameter(uri, "interval_yearly", 1) * 12;
                                                  }
                                                  te.instance = WebUtils.getIntParameter( uri, "yearly_month_th",1);
                                                  te.dayOfWeekMask = WebUtils.getIntParameter(uri, "yearly_weekday",1);
                                                  te.monthOfYear = WebUtils.getIntParameter(uri, "yearly_month2",1);

                                              }

                                         }

                                         break;
                    
                     }

                            // The range dates come in the locale's slash order and normalizeDate
                            // turns them into date keys; a missing or unreadable date becomes
                            // null. end_after_occurrence defaults to 1.
                            String startdate = WebUtils.getParameter(uri,"recur_startdate","");
                            startdate = normalizeDate(context,startdate);
                            te.patternStartDate = startdate;
                            te.occurrences = WebUtils.getIntParameter(uri,"end_after_occurrence",1);
                            String enddate = WebUtils.getParameter(uri,"recur_enddate","");
                            enddate = normalizeDate(context,enddate);
                            te.patternEndDate = enddate;

                            if (!ischangerecurring)
                            {
                                // Builds fromTime from the first eight characters of the start key
                                // plus a two-digit hour and minute: hour "9" and minute "5" give
                                // the 8-digit date followed by 0905. A null start date throws
                                // here; the empty catch below then leaves the time fields as they
                                // were.
                                try
                                {
                                    String hstring  = WebUtils.getParameter(uri,"starthr","0");
                                    if (hstring.length() == 1) hstring = "0" + hstring;
                                    String mstring =  WebUtils.getParameter(uri,"startmin","0");
                                    if (mstring.length() == 1) mstring = "0" + mstring;
                                    te.fromTime = te.patternStartDate.substring(0,8)+ hstring +mstring;
                                    int endTimeType = WebUtils.getIntParameter(uri,"endtime_type",1);
                                    Logger.log("endTimetype:" + endTimeType);
                                    // endtime_type 1, which is also the default because
                                    // recurrenceForm checks the duration radio first, takes the
                                    // duration in minutes from the duration select. Any other
                                    // value builds an end time on the start date from endhr and
                                    // endmin.
                                    if (endTimeType == 1)
                                    {
                                        int strDuration = WebUtils.getIntParameter(uri,"duration",60);
                                        Logger.log("strDuration" + strDuration);
                                        te.setDuration(strDuration);
                                    }
                                    else
                                    {
                                        hstring =  WebUtils.getParameter(uri,"endhr","0");
                                        if (hstring.length() == 1) hstring = "0" + hstring;
                                        mstring =  WebUtils.getParameter(uri,"endmin","0");
                                        if (mstring.length() == 1) mstring = "0" + mstring;

                                        te.setPatternEndTime(te.patternStartDate.substring(0,8)+ hstring +mstring);
                                        Logger.log("getPatternEndTime"+ te.getPatternEndTime());
                                        // An end before the start is the next day's (an overnight series), as EditRecurrence keeps it.
                                        Calendar end = te.getEndCalendar();
                                        if (te.computeDuration() < 0) { end.add(Calendar.DATE, 1); te.setPatternEndTime(AppUtils.formatDateTimeNoSeconds(end)); }

                                        // The duration is stored as text, and only when it is not
                                        // negative.
                                        int duration =  te.computeDuration();
                                        if (duration >=0) te.duration = Integer.toString(duration);
                                    }

                                }
                                catch(Exception e)
                                {

                                }
                            }

                            // recur_end holds the chosen range radio. In change mode it also sets
                            // rangeType: 0 for no end date, 1 for end after N occurrences and 2
                            // for end by a date. A missing or unknown value leaves noEndDate
                            // unchanged.
                            String endtype = WebUtils.getParameter(uri,"recur_end","");
                            
                            if (endtype.compareTo("no_enddate")==0)
                            {
                                te.noEndDate = "True";
                                if (ischangerecurring)
                                {
                                    te.rangeType = 0;
                                }

                            }

                            if (endtype.compareTo("end_after")==0 )
                            {
                                te.noEndDate = "False";
                                if (ischangerecurring)
                                {
                                    te.rangeType = 1;
                                }

                            }

                            if (endtype.compareTo("end_by")== 0)
                            {
                                te.noEndDate = "False";
                                if (ischangerecurring)
                                {
                                    te.rangeType = 2;
                                }
                            }

                            // Replaces patternStartDate with what RecurrenceUtils.getEndDate
                            // computes from the fields set above; the calls below measure from
                            // this value.
                            te.patternStartDate = RecurrenceUtils.getEndDate(te);
                            Logger.log(" te.PatternStartDate:"+ te.patternStartDate);

                             // With no end date, the count is fixed at 10 and the end date is
                             // computed from it, which matches the 10 that recurrenceRange shows
                             // for this case. With end_after, the end date comes from the
                             // submitted count. With end_by, the occurrences between start and end
                             // are counted instead.
                             if (AppUtils.parseBoolean(te.noEndDate))
                             {
                                 te.occurrences = 10;
                                 enddate = RecurrenceUtils.getPatternEndDate(te, te.patternStartDate);
                                 te.patternEndDate = enddate;
                                 
                                }
                                else
                                {
                                    if (endtype.compareTo("end_after")==0 )
                                    {
                                         enddate = RecurrenceUtils.getPatternEndDate(te, te.patternStartDate);
                                         te.patternEndDate = enddate;
                                    }
                                    else
                                    {
                                         // An end-by date outside AppUtils' valid range ends the
                                         // method here, keeping the occurrence count read from the
                                         // form.
                                         if (AppUtils.isDateOutOfRange(te.patternEndDate)) return;

                                         int count =  RecurrenceUtils.countOccurrences(te, te.patternStartDate, te.patternEndDate);
                                         te.occurrences = count;
                                         // The count is capped at 999: a range holding 1500
                                         // occurrences is stored as 999, with the end date moved
                                         // back to the 999th.
                                         if (te.occurrences > 999)
                                         {
                                           te.occurrences = 999;
                                           enddate = RecurrenceUtils.getPatternEndDate(te, te.patternStartDate);
                                           te.patternEndDate = enddate;
                                         }

                                    }
                                }

                            return ;

            }
            catch(Exception e)
            {
                Logger.log( "setRecurringXML Error:" +  e.getMessage());
            }

        }


        /**
         * Renders a comma-separated category string as one line per name, each a colour swatch
         * followed by the HTML-escaped name. The colour is looked up by name in the database, then
         * turned into a colour int and a #rrggbb string. A null or empty string returns the
         * localized "not categorized" text. Empty pieces are skipped, so "A,,B" gives two lines.
         * An exception is logged and the lines built so far are returned.
         */
        public static String printItemCategories(Context context, TaskDatabase db, String categoriesstr)
        {
            if (AppUtils.isNullOrEmpty(categoriesstr)) return context.getString(R.string.not_categorized);
            StringBuilder ret = new StringBuilder();

            try
            {
                String[] r = categoriesstr.split(",");
                for (int i = 0; i < r.length; i++)
                {
                    if (!AppUtils.isNullOrEmpty(r[i]))
                    {
                        ret.append("<dl style=\"padding: 1px 0; margin-bottom: 1px;\">");

                        String col = htmlText(r[i].trim());

                        ret.append("<dt style=\"width:10px;display:inline; background-color: " + toHexColor(CategoryInfo.getDefaultColorByName(db.getCategoryColor(r[i]))) + "\">");
                        ret.append("&nbsp;</dt>");
                        ret.append("<dd style=\"margin-left: 2px; display:inline; float: none; width: 99%\">" + col + "</dd>");
                        ret.append("</dl>");

                    }
                }
            }
            catch (Exception e)
            {
                Logger.log("PrintItemCategories Error:" + e.getMessage());
            }

            return ret.toString();

        }


        /**
         * Builds the category picker: one checkbox row per stored category plus one per selected
         * name not found among them, all sorted by name, with selected rows checked. Each checkbox
         * calls addCategory(value), so the page needs addCategoryScript. Stored rows link to the
         * editcategory popup; extras have no row id. With no rows at all the localized "no
         * categories" text is returned.
         */
        public static String categoryList(Context context, TaskDatabase tasksData, String categoryselection)
        {
            int selectionsize = 0 ;
            String[] SelectedItems = null;
            StringBuilder ret = new StringBuilder();
            if (!AppUtils.isNullOrEmpty(categoryselection))
            {
               SelectedItems = categoryselection.split(",");
               selectionsize = SelectedItems.length;
            }


            // queryTable loads every categories row, and the cursor is walked with isEof and
            // moveNext. The arrays get room for the rows plus one slot per selected name, which is
            // the most extras that can be added.
            tasksData.queryTable("categories","","");
            Integer[] Itemsel = new Integer[tasksData.getRowCount() +selectionsize];
            String[] ItemNames = new String[tasksData.getRowCount() +selectionsize];
            String[] ItemColors = new String[tasksData.getRowCount() +selectionsize];
            String[] ItemRows = new String[tasksData.getRowCount() +selectionsize];
            
            int i = 0;
            while (!tasksData.isEof())
            {
                Itemsel[i]=0;
                ItemNames[i] = tasksData.getColumnString("name");
                ItemColors[i] = tasksData.getColumnString("olcolorcode");
                ItemRows[i] = tasksData.getColumnString("_id");
                i++;
                tasksData.moveNext();
            }

            // selected names are only looked up among the stored categories
            int storedcount = i;
            int arraysize = i;
            // A found name gets Itemsel = selectionsize - j + 1, which is always at least 2 and so
            // counts as checked below. For the selection "B,X" with stored A and B, B gets 2 - 0 +
            // 1 = 3, and X is not found, so it is added as an extra with 2 and an empty colour.
            for (int j = 0; j <selectionsize; j++)
            {
                boolean found = false;
                for (i = 0; i <storedcount; i++)
                {

                    if (ItemNames[i].compareTo(SelectedItems[j])==0)
                    {
                        found = true;
                        Itemsel[i] = selectionsize-j+1;
                        break;
                    }


                }

                if (!found)
                {
                    ItemColors[arraysize] = "";
                    ItemNames[arraysize] = SelectedItems[j];
                    Itemsel[arraysize] = selectionsize-j+1;
                    arraysize +=1;

                }

            }

            // Exchange sort by String.compareTo, which is case-sensitive, so "Zeta" comes before
            // "alpha". All four parallel arrays are swapped together so each row's name, colour,
            // selection and id stay aligned.
            int iTemp;
            for (i = 0; i < arraysize; i++)
            {
                for (int j = i + 1; j < arraysize; j++)
                {

                    if (ItemNames[i].compareTo(ItemNames[j])>0)
                    {
                        iTemp = Itemsel[j];
                        String cTemp = ItemNames[j];
                        String cTemp1 = ItemColors[j];
                        String cTemp2 = ItemRows[j];
                        Itemsel[j] = Itemsel[i];
                        ItemNames[j] = ItemNames[i];
                        ItemColors[j] = ItemColors[i];
                        ItemRows[j] = ItemRows[i];
                        Itemsel[i] = iTemp;
                        ItemNames[i] = cTemp;
                        ItemColors[i] = cTemp1;
                        ItemRows[i] = cTemp2;
                    }
                }


            }

            if (arraysize > 0)
            {
                ret.append("<table  border=\"0\" style=\"width: 100%\">");
                for (i = 0; i < arraysize; i++)
                {
                   // The name is escaped once and used both as the checkbox value and as the link
                   // text.
                   String escapeditemname = htmlText(ItemNames[i]);
                   String rowid = ItemRows[i];
                   String editlink = escapeditemname;
                   if (!AppUtils.isNullOrEmpty(rowid))
                   {
                        editlink = newPopupLink( escapeditemname, "'editcategory?rowid=" + rowid + "'");
                   }

                   String itemcolor = ItemColors[i];
                   String checked = "";
                   if (Itemsel[i]>0)
                   {
                       checked = " checked ";
                   }

                   // The stored colour code string, or "" for an extra, is turned into a colour
                   // int for the swatch.
                   int itemindex = CategoryInfo.getDefaultColorByName(itemcolor);
                   ret.append( "<tr>");
                   
                   ret.append("<td><input type=\"checkbox\" name=\"category[]\" value='" + escapeditemname + "' " + checked + "  onchange=\"addCategory(this.value);\"  ></td><td width=10px  bgcolor=\"" + toHexColor(itemindex) + "\">");

                   ret.append("&nbsp;</td>");
                   ret.append( "<td style=\"width: 99%\">" + editlink + "</td>");
                   ret.append( "</tr>");
                }

                ret.append("</table>");

            }
            else
            {
                    ret.append(context.getString(R.string.no_categories));
            }



            return ret.toString();

        }
        

        /**
         * Converts a slash date in the device's order to a date key. The first two parts are
         * padded to two digits and put in year, month, day order, then parsed and formatted again
         * by AppUtils. In a month-first locale, "3/7/" plus a four-digit year gives that year
         * followed by 0307; in a day-first locale the same text gives 0703. Null input, fewer than
         * three parts or a failed parse all return null.
         */
        public static String normalizeDate(Context context, String olddate)
        {
            Calendar d = null;
            String newdate = null;
            try
            {
               String[] strsplit = olddate.split("/");
               if (strsplit[0].length() == 1)
               {
                   strsplit[0] = "0" + strsplit[0];
               }

               if (strsplit[1].length() == 1)
               {
                   strsplit[1] = "0" + strsplit[1];
               }

               if (isMonthFirst(context))
               {
                   newdate = strsplit[2] + strsplit[0] + strsplit[1];
               }
               else
               {
                   newdate = strsplit[2] + strsplit[1] + strsplit[0];
               }

               d = AppUtils.parseDate2(newdate);
               newdate = AppUtils.formatDateKey(d);
            }
            catch(Exception e)
            {
                newdate = null;
            }

            return newdate;
        }


        /**
         * Builds the whole recurrence editor: the type select, then (outside change mode) the
         * start time, the end time and duration choice, then the four pattern blocks and the range
         * block. prepareRecurrence runs first so te's pattern fields are set before they are read.
         * Which blocks show is decided in the browser by showSelected from recurScripts.
         */
        public static String recurrenceForm(Context context, EventData te, boolean ischangerecurring)
        {
            StringBuilder ret = new StringBuilder();
            Logger.log("getRecurring");
            te.prepareRecurrence();
            // The pattern builders keep the stored values only for a loaded pattern; a new one starts from its start date.
            boolean loaded = AppUtils.parseBoolean(te.patternLoaded);

            // A weekly pattern with interval 0 is shown as daily, which undoes setRecurring's
            // storing of "every weekday" as weekly; a non-recurring item selects -1, none.
            ret.append(recurrenceTypeSelect(context, "recurring_type",(AppUtils.parseBoolean(te.isRecurring)) ? (te.recurrenceType == 1 && te.interval == 0 ? 0 : te.recurrenceType) : -1));
            ret.append("<br>");
            if (!ischangerecurring)
            {
                // The time rows are shown or hidden by showSelected, through their id time_range.
                ret.append("<div id='time_range' style.display = 'none'>");
                ret.append("<dl>");
                ret.append("<dt>" + localizedLabel(context,R.string.start) + "</dt>");
                ret.append("<dd>" + hourSelect(context,"starthr",startHour(te.fromTime)) + " " + minuteSelect(context,"startmin",startMinute(te.fromTime)) + " ");
                ret.append("</dd>");
                ret.append("</dl>");

                ret.append("<dl>");
                ret.append("<dt>" + localizedLabel(context,R.string.end) + "</dt>");
                // Changing the end hour or minute checks the end-time radio (value 0). The
                // duration radio starts checked, so unless the user touches the end time,
                // setRecurring reads the duration.
                String onchangeendtime = "document.getElementById('endtime_type_0').checked=true";
                ret.append("<dd><input type='radio' id='endtime_type_0' name='endtime_type' value=0 >"
                		+ hourSelectWithHandler(context,"endhr",startHour(te.getEndTime()), onchangeendtime) + " "
                		+ minuteSelectWithHandler(context,"endmin",startMinute(te.getEndTime()), onchangeendtime) + " ");
                ret.append("</dd>");
                ret.append("</dl>");

                ret.append("<dl>");
                ret.append("<dt>" + localizedLabel(context,R.string.duration) + "</dt>");
                onchangeendtime = "document.getElementById('endtime_type_1').checked=true";
                // reminderSelect's first, preselected option carries the current duration in
                // minutes and its label.
                ret.append("<dd><input type='radio' id='endtime_type_1' name='endtime_type' value=1 checked >"
                		+ reminderSelect(context, "duration", te.getDurationMinutes(), te.getDurationLabel(context), onchangeendtime) + " ");
                ret.append("</dd>");
                ret.append("</dl>");
                ret.append("</div>");

            }

            ret.append("<div id='div_dialy' style.display = 'none'>");
            ret.append(localizedLabel(context, R.string.recurrence_patten)+ "<p>");

            // Each pattern builder gets loaded as its first flag, so they only trust te's stored
            // pattern for a loaded pattern and otherwise start from patternStartDate.
            ret.append(dailyRecurrencePattern(context,loaded,te.recurrenceType, te.interval,AppUtils.parseBoolean(te.regenerate), ischangerecurring));
            ret.append("</div>");

            ret.append("<div id='div_weekly' style.display = 'none'>");
            ret.append(localizedLabel(context, R.string.recurrence_patten)+ "<p>");

            ret.append(weeklyRecurrencePattern(context,loaded,te.patternStartDate,te.recurrenceType, te.interval,te.dayOfWeekMask,AppUtils.parseBoolean(te.regenerate), ischangerecurring));
            ret.append("</div>");

            ret.append("<div id='div_monthly' style.display = 'none'>");
            ret.append(localizedLabel(context, R.string.recurrence_patten)+ "<p>");

            ret.append(monthlyRecurrencePattern(context,loaded,te.patternStartDate,te.recurrenceType, te.interval,te.dayOfMonth, te.dayOfWeekMask, te.instance, AppUtils.parseBoolean(te.regenerate), ischangerecurring));

            ret.append("</div>");

            ret.append("<div id='div_yearly' style.display = 'none'>");
            ret.append(localizedLabel(context, R.string.recurrence_patten)+ "<p>");

            ret.append(yearlyRecurrencePattern(context,loaded,te.patternStartDate,te.recurrenceType, te.interval,te.dayOfMonth, te.monthOfYear, te.dayOfWeekMask, te.instance, AppUtils.parseBoolean(te.regenerate), ischangerecurring));

            ret.append("</div>");
            // Runs showSelected after the page has loaded, so only the block for the current type
            // is visible; the page must include recurScripts.
            ret.append("<script>window.onload=showSelected;</script>");

            // The range block is the div_range element that showSelected hides when the type is
            // none.
            ret.append("<div id='div_range'>");
            ret.append("<p>" + localizedLabel(context, R.string.recurrenc_range) + "<br>");
            ret.append(recurrenceRange(context,te,ischangerecurring));
            ret.append("</div>");


            return ret.toString();

        }


        /**
         * Builds the range part of the editor: start and end date fields in the locale's order and
         * three radios for no end date, end after N occurrences, and end by a date. Dates outside
         * AppUtils' range are shown as today. Occurrences shows 10 when no end date is chosen,
         * matching the 10 setRecurring stores in that case. The end-by row sits in div_end_by,
         * which showEndBy hides when a regenerate option is picked.
         */
        public static String recurrenceRange(Context context, EventData te, boolean ischangerecurring)
        {
            StringBuilder ret = new StringBuilder();

            boolean checked_enddate_0=false;
            boolean checked_enddate_1=false;
            boolean checked_enddate_2=false;
            int occurrences = te.occurrences;

            String strpatternstartdate = formatDate(context, AppUtils.isDateOutOfRange(te.patternStartDate) ? AppUtils.formatDateKey(Calendar.getInstance()) : te.patternStartDate);
            String strpatternenddate = formatDate(context, AppUtils.isDateOutOfRange(te.patternEndDate) ? AppUtils.formatDateKey(Calendar.getInstance()) : te.patternEndDate);

            ret.append("<table border=0><tr>");
            ret.append("<td>" + localizedLabel(context, R.string.start) + " </td><td>" + dateField("recur_startdate", strpatternstartdate) +"</td>");
            ret.append("<td>");

            // In change mode the checked radio comes straight from rangeType 0, 1 or 2; any other
            // rangeType leaves all three unchecked.
            if (ischangerecurring)
            {
                    if (te.rangeType == 0)
                    {
                        checked_enddate_0 = true;
                        occurrences = 10;
                    }
                    else if (te.rangeType == 1)
                    {
                        checked_enddate_1 = true;
                    }
                    else if (te.rangeType == 2)
                    {
                        checked_enddate_2 = true;
                    }
                }            
                else if (AppUtils.parseBoolean(te.noEndDate))
                {
                    checked_enddate_0 = true;
                    occurrences = 10;

                }
                else
                {
                 // When there is an end date, the end date computed from te.occurrences is
                 // compared with the stored one on their first eight characters, the date part. If
                 // they match, the range is shown as "end after N"; otherwise it is shown as "end
                 // by" the stored date.
                 String strend = RecurrenceUtils.getPatternEndDate(te, te.patternStartDate);
                 Logger.log("strEnd:"+strend);
                 if (te.patternEndDate.substring(0,8).compareTo(strend.substring(0,8)) == 0)
                 {
                    checked_enddate_1 = true;
                 }
                 else
                 {
                     checked_enddate_2 = true;
                 }


                }

            ret.append("<input type='radio' name='recur_end' value='no_enddate' " + (checked_enddate_0 ? " checked " : "") + ">" + localizedLabel(context, R.string.no_end_date) + "<br>");
            ret.append( "<input type='radio' name='recur_end' value='end_after' " + (checked_enddate_1 ? " checked " : "") + ">" + localizedLabel(context, R.string.end_after)
            + " <input type='text' name='end_after_occurrence' value="+occurrences +" size=4> "+ context.getString(R.string.occurrences) + "<br>");
            ret.append( "<div id='div_end_by'><input type='radio' name='recur_end' value='end_by' " + (checked_enddate_2 ? " checked " : "") + ">" + localizedLabel(context, R.string.end_by)
            + dateField("recur_enddate", strpatternenddate) + "<br></div>");
            ret.append("</td>");
            ret.append("</tr></table>");

            return ret.toString();
        }


        /**
         * Turns a date key into the locale's slash form without zero padding, the inverse of
         * normalizeDate; a key for the 7th of March shows as 3/7/ plus the year when the month
         * comes first. A date outside AppUtils' range gives "", and any parse failure returns the
         * input unchanged.
         */
        public static String formatDate(Context context, String olddate)
        {
            try
            {
                if (AppUtils.isDateOutOfRange(olddate))
                {
                    return "";
                }

                String newdate = olddate ;
                 Calendar d = AppUtils.parseDate2(olddate.substring(0,8));
                 if (isMonthFirst(context))
                 {
                   SimpleDateFormat fmt = new SimpleDateFormat("M/d/yyyy");
                   newdate = fmt.format(d.getTime()) ;
                 }
                 else
                 {
                   SimpleDateFormat fmt = new SimpleDateFormat("d/M/yyyy");
                   newdate = fmt.format(d.getTime()) ;
                 }


                return newdate;

            }
            catch(Exception e)
            {
                return olddate;
            }

        }


        /**
         * Checks whether the device's date order starts with the month ('M'). Any exception gives
         * false, so day-first is the fallback; normalizeDate, formatDate and calendarStyle all use
         * this, so they always agree.
         */
        private static boolean isMonthFirst(Context context)
        {
            boolean monthfirst = false;
            try
            {
                if (DateFormat.getDateFormatOrder(context)[0] == 'M')
                {
                    monthfirst = true;
                }
            }
            catch (Exception e)
            {
            }
            return monthfirst;
        }


        /**
         * Returns a page for the category popup. It writes categories into the opener's
         * 'categories' field, sets 'categories_modified' to True, replaces the inner HTML of
         * 'category_cell' with celltext and closes itself. Both strings are placed inside
         * single-quoted script strings as given, and the opener must include updateValueScript.
         */
        public static String getCategoriesUpdaterHtml(String categories,String celltext)
        {
            StringBuilder ret = new StringBuilder();
            ret.append("<html><script type=\"text/javascript\"> function reloadparent(){ window.opener.updateValue('categories','");
            ret.append(categories);
            ret.append("');window.opener.updateValue('categories_modified','True');window.opener.updateCell('category_cell','");
            ret.append(celltext);
            ret.append("');self.close(); } window.onload=reloadparent(); </script> Updating parent .... </html>");

            return ret.toString();
        }



        /**
         * Returns the same kind of page for the recurrence popup, filling 'recur_pattern', setting
         * 'recur_modified' to True and replacing 'recur_cell'. The range text goes through
         * escapeQuote so an apostrophe cannot close the script string; because it lands in
         * innerHTML, &#39; still shows as an apostrophe.
         */
        public static String recurrenceResult(String patternstring,String recurr_range_info)
        {
            StringBuilder ret = new StringBuilder();
            ret.append("<html><script type=\"text/javascript\"> function reloadparent(){ window.opener.updateValue('recur_pattern','");
            ret.append(patternstring);
            ret.append("');window.opener.updateValue('recur_modified','True');window.opener.updateCell('recur_cell','");
            ret.append(escapeQuote(recurr_range_info));
            ret.append("');self.close(); } window.onload=reloadparent(); </script> Updating parent .... </html>");

            return ret.toString();
        }


        /**
         * Replaces each single quote with the entity &#39;, so "it's" becomes "it&#39;s"; null
         * gives "".
         */
        public static String escapeQuote(String text)
        {
            if (text == null)
            {
                return "";
            }
            return text.replace("'", "&#39;");
        }


        /**
         * Escapes text with TextUtils.htmlEncode so names from the database show as text; null
         * gives "".
         */
        private static String htmlText(String text)
        {
            return (text == null) ? "" : TextUtils.htmlEncode(text);
        }


        /**
         * Reverses escapeQuote: "it&#39;s" becomes "it's" again. An &#39; that was in the text
         * before escaping also turns into an apostrophe, and null gives "".
         */
        public static String unescapeQuote(String text)
        {
            if (text == null)
            {
                return "";
            }
            return text.replace("&#39;", "'");
        }
    

        /**
         * Defines updateValue(id, value), which sets a field's value, and updateCell(id, value),
         * which sets an element's inner HTML. The popup result pages call both on window.opener,
         * so the opening page must include this script.
         */
        public static String updateValueScript()
        {
            String str = " <script>   function updateValue(id, value)    {          \t  document.getElementById(id).value =  value;   }  function updateCell(id, value)    {   \t document.getElementById(id).innerHTML = value;    }  </script> ";
            return str;

        }


        /**
         * Defines setValue(id, value), which sets the value of the element with that id.
         */
        public static String setValueScript()
        {
            String str = "  <script>  function setValue(id, value)  {      document.getElementById(id).value =  value;  }  </script> ";
            return str;

        }


        /**
         * Defines addCategory(value), which puts value and a comma in front of the field with the
         * given id each time it runs; with the field holding "A", addCategory('B') leaves "B,A".
         * categoryList's checkboxes call it from onchange.
         */
        public static String addCategoryScript(String id)
        {
            return "  <script>  function addCategory(value)  {  document.getElementById('" +id+"').value = value + \",\" + document.getElementById('" +id+"').value;  }   </script> ";

        }


        /**
         * Hour of a date-time key; a key outside AppUtils' range gives 8, the default start hour.
         */
        public static int startHour(String patternstarttime)
        {
            if (AppUtils.isDateOutOfRange(patternstarttime)) return 8;
            return AppUtils.parseDateKey2(patternstarttime).get(Calendar.HOUR_OF_DAY);
        }

      
        /**
         * Minute of a date-time key; a key outside AppUtils' range gives 0.
         */
        public static int startMinute(String patternstarttime)
        {
            if (AppUtils.isDateOutOfRange(patternstarttime)) return 0;
            return AppUtils.parseDateKey2(patternstarttime).get(Calendar.MINUTE);
        }


        /**
         * Minute select with no onchange handler.
         */
        public static String minuteSelect(Context context, String selectname, int min)
        {
        	return minuteSelectWithHandler(context, selectname, min, null);
        }
        

        /**
         * Builds 60 options, numbered 0 to 59 with two-digit labels; a negative minidx becomes 0.
         * A value above 59 marks nothing, so the browser shows 00. id and name are both
         * selectname, and onChange is only added when not empty.
         */
        public static String minuteSelectWithHandler(Context context, String selectname, int minidx, String onChange)
        {
            if (minidx < 0) minidx=0;            
            String result = "<select id=\""+selectname+"\" name =\""+selectname+"\" " + ((!AppUtils.isNullOrEmpty(onChange)) ? " onchange=\""+onChange+"\" " : "")+ ">";            
            for (int i=0; i<60; i++)
            {
                String amStr = Integer.toString(i);
                if (amStr.length() == 1) amStr="0" + amStr;
                
                result += (i==minidx) ? "<option  selected='selected' value='"+i+"'>" : "<option value='"+i+"'>";
                result += amStr+"</option>" ;
                
            }
            result += "</select>";

            return result;
        }

        
        public static String hourSelect(Context context, String selectname, int hourIdx)
        {
        	return hourSelectWithHandler(context, selectname, hourIdx, null);
        }

        /**
         * Builds 24 options whose values are always the hours 0 to 23, while the labels follow the
         * device's 12 or 24 hour setting. In 24-hour mode the labels are 00 to 23. In 12-hour mode
         * hours 0 to 11 read "00 AM" to "11 AM", 12 reads "12 PM" and 13 to 23 read "01 PM" to "11
         * PM", so hour 15 is "03 PM". A negative hourIdx becomes 8.
         */
        public static String hourSelectWithHandler(Context context, String selectname, int hourIdx, String onChange)
        {
            if (hourIdx < 0) hourIdx=8;

            String hourOfDay;
            String maxString ;
            boolean is24Hour = DateFormat.is24HourFormat(context);

            String result = "<select id=\""+selectname+"\" name =\""+selectname+"\" " + ((!AppUtils.isNullOrEmpty(onChange)) ? " onchange=\""+onChange+"\" " : "")+ ">";
            for (int i=0; i<24; i++)
            {
                if (is24Hour)
                {
                    maxString = Integer.toString(i);
                    hourOfDay = "" + maxString;
                    if (maxString.length() == 1) hourOfDay="0" + maxString;
                }
                else
                {
                    if (i<12)
                    {
                        String amStr = Integer.toString(i);
                        if (amStr.length() == 1) amStr="0" + amStr;
                        hourOfDay = amStr + " AM";
                    }
                    else
                    {
                        if (i==12)
                        {
                            maxString = "12";
                        }
                        else
                        {
                            int h = i-12;
                            maxString = Integer.toString(h);
                        }
                        if (maxString.length() == 1) maxString="0" + maxString;
                        hourOfDay = maxString + " PM";
                    }
                }
                result += (i==hourIdx) ? "<option  selected='selected' value='"+i+"'>" : "<option value='"+i+"'>";
                result += hourOfDay+"</option>";

            }
            result += "</select>";

            return result;
        }
        

        /**
         * Builds a duration or reminder select whose first entry is the current value; the rest is
         * a fixed list from 0 minutes to 2 weeks (20160 minutes). The first entry stays selected
         * whatever the value, so an untouched form resends the current value even when it is not
         * in the list, such as 45 minutes. The name is added only when given, and the select has
         * no id.
         */
        public static String reminderSelect(Context context, String selectname, int remindermin, String selectLabel, String onChange)
        {
            int[] minutes = {-1,0,5,10,15,30,60,120,180,240,300,360,420,480,540,600,660,720,1080,1440,2880,4320,5760, 10080,20160};

            String[] minuteStr = { "---",
                                   "0 " + context.getString(R.string.opt_minute),
                                   "5 " + context.getString(R.string.opt_minute),
                                   "10 " + context.getString(R.string.opt_minute),
                                   "15 " + context.getString(R.string.opt_minute),
                                   "30 " + context.getString(R.string.opt_minute),
                                   "1 " + context.getString(R.string.opt_hour),
                                   "2 " + context.getString(R.string.opt_hours),
                                   "3 " + context.getString(R.string.opt_hours),
                                   "4 " + context.getString(R.string.opt_hours),
                                   "5 " + context.getString(R.string.opt_hours),
                                   "6 " + context.getString(R.string.opt_hours),
                                   "7 " + context.getString(R.string.opt_hours),
                                   "8 " + context.getString(R.string.opt_hours),
                                   "9 " + context.getString(R.string.opt_hours),
                                   "10 " + context.getString(R.string.opt_hours),
                                   "11 " + context.getString(R.string.opt_hours),
                                   "0.5 " + context.getString(R.string.opt_days),
                                   "18 " + context.getString(R.string.opt_hours),
                                   "1 " + context.getString(R.string.opt_day),
                                   "2 " + context.getString(R.string.opt_days),
                                   "3 " + context.getString(R.string.opt_days),
                                   "4 " + context.getString(R.string.opt_days),
                                   "1 " + context.getString(R.string.opt_week),
                                   "2 " + context.getString(R.string.opt_weeks)
                                  };

            String result = "";

            // the first, preselected entry shows the current value
            minutes[0] = remindermin;
            minuteStr[0] = selectLabel;
            
            result += "<select " + ((!AppUtils.isNullOrEmpty(selectname)) ? " name=\""+selectname+"\" " : "")+ ((!AppUtils.isNullOrEmpty(onChange)) ? " onchange=\""+onChange+"\" " : "")+ ">";
            for (int i = 0 ; i < minuteStr.length; i++)
            {
                result += (i==0) ? "<option  selected='selected' value='"+minutes[i]+"'>" : "<option value='"+minutes[i]+"'>";
                result += minuteStr[i]+"</option>";

            }
            result += "</select>";

            return result;

        }


        /**
         * Builds the recurrence type select, with values -1, 0, 1, 2 and 5. The stored types 3 and
         * 6 (Nth weekday forms) show as monthly and yearly, and setRecurring tells them apart
         * again from monthly_type and yearly_type. Any other value marks nothing, so the browser
         * shows the first entry, none. Changing it calls showSelected from recurScripts.
         */
        public static String recurrenceTypeSelect(Context context, String selectname, int pattern)
        {
           String result="<select id='" + selectname + "'  name='" + selectname + "' onchange=\"showSelected();\">";

           result += "<option value='-1'>" + localizedLabel(context, R.string.opt_none) +"</option>\n";
           result += "<option value='0' " + ((pattern == 0) ? " selected='selected' " : "") + ">" + localizedLabel(context, R.string.daily)+ "</option>\n";
           result += "<option value='1' " + ((pattern == 1) ? " selected='selected' " : "") + ">" + localizedLabel(context, R.string.weekly)+ "</option>\n";
           result += "<option value='2' " + ((pattern == 2 || pattern == 3) ? " selected='selected' " : "") + ">" + localizedLabel(context, R.string.monthly) + "</option>\n";
           result += "<option value='5' " + ((pattern == 5 || pattern == 6) ? " selected='selected' " : "") + ">" + localizedLabel(context, R.string.yearly) + "</option>\n";
           result += "</select>";

           return result;
         }


        
          /**
           * Builds the daily pattern block with radios "every N days", "every weekday" and, in
           * change mode, "regenerate N days after completion". apptisalldayevent receives
           * recurrenceForm's loaded flag: unless that flag is set and the pattern is daily or the
           * weekday form (type 1, interval 0), regenerate is cleared and the interval reset to 1.
           * The checked radio is regenerate when that is set in change mode, else "every weekday"
           * for type 1 with interval 0, else "every N days".
           */
          public static String dailyRecurrencePattern(Context context, boolean apptisalldayevent,int patterntype, int interval, boolean isdailyregenerate, boolean ischangerecurring)
          {
              StringBuilder ret = new StringBuilder();
              boolean isdaily = (apptisalldayevent && patterntype==0);
              boolean isalldaynotworkday = (apptisalldayevent && patterntype==1 && interval==0);
              if (!(isdaily || isalldaynotworkday))
              {
                  isdailyregenerate = false;
                  interval = 1;
              }

              // In the regenerate layout, the every-days box shows 1 and the stored interval goes
              // into dialy_regenerate.
              if (isdailyregenerate && ischangerecurring)
              {
                      ret.append("<input type='radio'  name='daily_type' value=0  onClick=\"showEndBy(true)\"  >");
                      ret.append(localizedLabel(context, R.string.every) + "  <input type='text' name='interval_dialy' value=1 size=3> ");
                      ret.append(localizedLabel(context, R.string.days));
                      ret.append("<br>");

                      ret.append( "<input type='radio' name='daily_type' value=1   onClick=\"showEndBy(true)\" >");
                      ret.append(localizedLabel(context, R.string.every_weekday));
                      ret.append("<br>");

                      if (ischangerecurring)
                      {
                          ret.append("<input type='radio' id='daily_type_regen' name='daily_type' value=2 checked   onClick=\"showEndBy(false)\" >");
                          ret.append(localizedLabel(context, R.string.regenerate_new_task));
                          ret.append( " <input type='text'  name='dialy_regenerate' value=" +interval +"  size=3> ");
                          ret.append(localizedLabel(context, R.string.regenerate_new_task_day));
                          ret.append("<br>");
                      }

              }
              else if (patterntype == 1 && interval == 0)
              {
                      ret.append("<input type='radio' name='daily_type' value=0   onClick=\"showEndBy(true)\"  >");
                      ret.append(localizedLabel(context, R.string.every) + "  <input type='text' name='interval_dialy' value=1 size=3> ");
                      ret.append(localizedLabel(context, R.string.days));
                      ret.append("<br>");

                      ret.append( "<input type='radio' name='daily_type' value=1 " +"checked "+"  onClick=\"showEndBy(true)\" >");
                      ret.append(localizedLabel(context, R.string.every_weekday));
                      ret.append("<br>");

                      // Outside change mode the regenerate radio is left out and the block ends
                      // here.
                      if (!ischangerecurring)
                      {
                          return ret.toString();
                      }

                      ret.append("<input type='radio'  id='daily_type_regen' name='daily_type' value=2   onClick=\"showEndBy(false)\" >");
                      ret.append(localizedLabel(context, R.string.regenerate_new_task));

                      ret.append( " <input type='text' name='dialy_regenerate' value=" +interval +"  size=3> ");
                      ret.append(localizedLabel(context, R.string.regenerate_new_task_day));
                      ret.append("<br>");

              }
              else
              {

                      ret.append("<input type='radio' name='daily_type' value=0 " +"checked "+"  onClick=\"showEndBy(true)\"  >");
                      ret.append(localizedLabel(context, R.string.every) + "  <input type='text' name='interval_dialy' value=" +interval+" size=3> ");
                      ret.append(localizedLabel(context, R.string.days));
                      ret.append("<br>");

                      ret.append("<input type='radio' name='daily_type' value=1   onClick=\"showEndBy(true)\" >");
                      ret.append(localizedLabel(context, R.string.every_weekday));
                      ret.append("<br>");

                      if (!ischangerecurring)
                      {
                          return ret.toString();
                      }

                      ret.append("<input type='radio'  id='daily_type_regen' name='daily_type' value=2  onClick=\"showEndBy(false)\" >");

                      ret.append(localizedLabel(context, R.string.regenerate_new_task));

                      ret.append( " <input type='text' name='dialy_regenerate' value=" +interval +"  size=3> ");
                      ret.append(localizedLabel(context, R.string.regenerate_new_task_day));
                      ret.append("<br>");
              }

              return ret.toString();

          }


         /**
          * Builds the monthly pattern block with a "day N every M months" radio, an "Nth weekday
          * every M months" radio and, in change mode, a regenerate radio. Unless apptisalldayevent
          * (the loaded flag) is set and the type is 2 or 3, the values come from patternStartDate:
          * its day of month, its weekday bit, interval 1, ordinal 0 and no regenerate.
          * maxinstances carries the interval and monthly_weekdaycount the ordinal.
          */
         public static String monthlyRecurrencePattern(Context context, boolean apptisalldayevent, String patternstartdate,int patterntype, int maxinstances,int monthly_dayofmonth,
                                                       int monthly_weekday, int monthly_weekdaycount, boolean ismonthlyregenerate, boolean ischangerecurring)
          {
                StringBuilder ret = new StringBuilder();
                if (!(apptisalldayevent && (patterntype == 2 || patterntype == 3)))
                {
                    Logger.log("getRecurrMonthlyPattern patternStartDate:" + patternstartdate);
                    try
                    {
                        // If the start date cannot be parsed, today's day of month is used
                        // instead.
                        Calendar eventDate = AppUtils.parseDate2(patternstartdate.substring(0, 8));
                        monthly_dayofmonth = eventDate.get(Calendar.DAY_OF_MONTH);

                    }
                    catch(Exception e)
                    {
                        monthly_dayofmonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    }

                    Logger.log("getRecurrMonthlyPattern DayOfMonth:"+monthly_dayofmonth);

                     monthly_weekday = weekdayMask(patternstartdate);
                     maxinstances = 1;
                     monthly_weekdaycount = 0;
                     ismonthlyregenerate = false;
             }

             // A stored type 3 checks the Nth-weekday radio with its stored ordinal and weekday
             // and shows its interval in interval_monthly1, while the day-of-month box shows 1.
             if (patterntype == 3)
             {

                        String temp = "<input type='radio' name='monthly_type' value=0  onClick=\"showEndBy(true)\" >";
                        temp += localizedLabel(context, R.string.day) + "<input type='text' name='monthly_on_date' value=" +monthly_dayofmonth+"  size=2> ";
                        temp += localizedLabel(context, R.string.every) + " <input type='text' name='interval_monthly' value=1  size=3> ";
                        temp +=  localizedLabel(context, R.string.months);
                        temp += "<br>";
                        ret.append(temp);

                        String odstr = dayOrdinalSelect(context, "monthly_th", monthly_weekdaycount);
                        String weekstr = weekdayMaskSelect(context, "monthly_weekday", monthly_weekday);
                        temp = "<input type='radio' name='monthly_type' value=1 checked  onClick=\"showEndBy(true)\" >";

                        temp+= odstr + weekstr + localizedLabel(context, R.string.every) + " <input type='text' name='interval_monthly1' value=" + maxinstances +"  size=3> " +localizedLabel(context, R.string.months);
                        temp +="<br>";
                        ret.append(temp);

                        if (ischangerecurring)
                        {
                            temp="<input type='radio'   id='monthly_type_regen' name='monthly_type' value=2  onClick=\"showEndBy(false)\" >";
                            temp+= localizedLabel(context, R.string.regenerate_new_task);
                            temp+= " <input type='text'  name='monthly_regenerate' value=1  size=3> ";
                            temp+=localizedLabel(context, R.string.regenerate_new_task_month);
                            temp+="<br>";
                            ret.append(temp);
                        }

             }
             else
             {
                    // For every type other than 3 the ordinal select starts at "first".
                    String odstr = dayOrdinalSelect(context, "monthly_th", 1);
                    String weekstr = weekdayMaskSelect(context, "monthly_weekday", monthly_weekday);
                    String temp = "";
                    // When regenerate is set in change mode, the regenerate radio is checked and
                    // its box below gets the stored interval; otherwise day-of-month is checked
                    // with the interval in both interval boxes.
                    if (ismonthlyregenerate && ischangerecurring)
                    {
                            temp = "<input type='radio' name='monthly_type' value=0  onClick=\"showEndBy(true)\" >";
                            temp += localizedLabel(context, R.string.day) + "<input type='text' name='monthly_on_date' value=" +monthly_dayofmonth+" size=2> ";
                            temp +=localizedLabel(context, R.string.every) +" <input type='text' name='interval_monthly' value=1  size=3> ";
                            temp+= localizedLabel(context, R.string.months);
                            temp+="<br>";
                            ret.append(temp);

                            temp = "<input type='radio' name='monthly_type' value=1  onClick=\"showEndBy(true)\" >";
                            temp += odstr + weekstr + localizedLabel(context, R.string.every)+ " <input type='text' name='interval_monthly1' value=" + maxinstances +"  size=3> "+localizedLabel(context, R.string.months);
                            temp+="<br>";
                            ret.append(temp);

                            if (!ischangerecurring)
                            {
                                return ret.toString();
                            }

                            temp = "<input type='radio'   id='monthly_type_regen' name='monthly_type' value=2 checked  onClick=\"showEndBy(false)\" >";
                            temp+= localizedLabel(context, R.string.regenerate_new_task);
                            ret.append(temp);
                    }
                    else
                    {
                    	   temp = "<input type='radio' name='monthly_type' value=0 checked  onClick=\"showEndBy(true)\" >";
                           temp += localizedLabel(context, R.string.day) + "<input type='text' name='monthly_on_date' value=" +monthly_dayofmonth+"  size=2> ";
                           temp += localizedLabel(context, R.string.every) + " <input type='text' name='interval_monthly' value=" + maxinstances +"  size=3> ";
                           temp +=  localizedLabel(context, R.string.months);
                           temp += "<br>";
                           ret.append(temp);

                           temp = "<input type='radio' name='monthly_type' value=1  onClick=\"showEndBy(true)\" >";
                           temp += odstr + weekstr + localizedLabel(context, R.string.every)+ " <input type='text' name='interval_monthly1' value=" + maxinstances +"  size=3> "+localizedLabel(context, R.string.months);
                           temp+="<br>";
                           ret.append(temp);

                            if (!ischangerecurring)
                               {
                                  return ret.toString();
                               }
                           
                           temp = "<input type='radio'   id='monthly_type_regen' name='monthly_type' value=2  onClick=\"showEndBy(false)\" >";
                           temp+= localizedLabel(context, R.string.regenerate_new_task);
                           ret.append(temp);
                    }

                    // The regenerate interval box is added after either radio layout of the
                    // non-type-3 branch.
                    temp = " <input type='text'  name='monthly_regenerate' value=" + maxinstances + "  size=3> ";
                    temp+=localizedLabel(context, R.string.regenerate_new_task_month);
                    temp+="<br>";
                    ret.append(temp);
             }


             return ret.toString();

          }
          
          // Weekday bit of the start date: Sunday=1, Monday=2, ... Saturday=64
          private static int weekdayMask(String startdate)
          {
              // Maps the start date's Calendar weekday to the single bit that weekdayMaskSelect
              // and the weekly checkboxes use. If the date cannot be parsed, today's weekday is
              // used, so a valid Calendar day always gives one of 1 to 64.
              int monthly_weekday = 8;
              int tdayOfWeek=8;
              try
              {
                  Calendar eventDate = AppUtils.parseDate2(startdate.substring(0, 8));
                  tdayOfWeek = eventDate.get(Calendar.DAY_OF_WEEK);

              }
              catch(Exception e)
              {
                  tdayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
              }

              switch(tdayOfWeek)
              {
                  case Calendar.SUNDAY:
                           monthly_weekday = 1;
                           break;
                  case Calendar.MONDAY:
                           monthly_weekday = 2;
                           break;
                  case Calendar.TUESDAY:
                           monthly_weekday = 4;
                           break;
                  case Calendar.WEDNESDAY:
                           monthly_weekday = 8;
                           break;
                  case Calendar.THURSDAY:
                           monthly_weekday = 16;
                           break;
                  case Calendar.FRIDAY:
                           monthly_weekday = 32;
                           break;
                  case Calendar.SATURDAY:
                           monthly_weekday = 64;
                           break;
                  default:
                           monthly_weekday = 0;
                           break;
              }

              return monthly_weekday;
          }


          /**
           * Builds the weekly pattern block with "every N weeks on" and seven day checkboxes and,
           * in change mode, a regenerate radio. Unless the loaded flag is set with type 1 and a
           * non-zero interval, only the start date's weekday is checked and the interval is 1.
           * Interval 0 is the weekday form, which the daily block shows.
           */
          public static String weeklyRecurrencePattern(Context context, boolean apptisalldayevent, String patternstartdate,int patterntype, int maxinstances, int weekly_day, boolean isweeklyregenerate, boolean ischangerecurring)
          {
              StringBuilder ret = new StringBuilder();

              if (!(apptisalldayevent && patterntype == 1 && maxinstances != 0))
              {
                   weekly_day = weekdayMask(patternstartdate);
                   isweeklyregenerate = false;
                   maxinstances = 1;
              }

              String chunk = "";
              // The regenerate layout leaves every day box unchecked and shows 1 weeks; only the
              // regenerate box gets the stored interval.
              if (isweeklyregenerate && ischangerecurring)
              {

                chunk = "<input type='radio' name='weekly_type' value=0  onClick=\"showEndBy(true)\" >";
                chunk += localizedLabel(context, R.string.every) + " <input type='text' name='interval_weekly' value=1  size=3> ";
                chunk +=  localizedLabel(context, R.string.weeks);
                chunk+=": ";
                chunk+="<input type=\"checkbox\" name=\"recur_weekly_sun\" value=1>" + localizedLabel(context, R.string.sun) + " ";
                chunk+="<input type=\"checkbox\" name=\"recur_weekly_mon\" value=1>" + localizedLabel(context, R.string.mon) + " ";
                chunk+="<input type=\"checkbox\" name=\"recur_weekly_tue\" value=1>" + localizedLabel(context, R.string.tue)+ " ";
                chunk+="<input type=\"checkbox\" name=\"recur_weekly_wed\" value=1>" + localizedLabel(context, R.string.wed) + " ";
                chunk+="<input type=\"checkbox\" name=\"recur_weekly_thu\" value=1>" + localizedLabel(context, R.string.thu) + " ";
                chunk+="<input type=\"checkbox\" name=\"recur_weekly_fri\" value=1>" + localizedLabel(context, R.string.fri) + " ";
                chunk+="<input type=\"checkbox\" name=\"recur_weekly_sat\" value=1>" + localizedLabel(context, R.string.sat) + " ";
                chunk +="<br>";
                ret.append(chunk);

                if (ischangerecurring)
                {
                        chunk = "<input type='radio'   id='weekly_type_regen'  name='weekly_type' value=2 checked  onClick=\"showEndBy(false)\" >";
                        chunk += localizedLabel(context, R.string.regenerate_new_task);
                        chunk+=" <input type='text' name='weekly_regenerate' value=" + maxinstances + "  size=3> ";
                        chunk += localizedLabel(context, R.string.regenerate_new_task_week);
                        chunk+="<br>";
                        ret.append(chunk);
                }
              }
              else
              {
                  chunk = "<input type='radio' name='weekly_type' value=0 checked  onClick=\"showEndBy(true)\" >";
                  chunk += localizedLabel(context, R.string.every) + " <input type='text' name='interval_weekly' value=" + maxinstances +"  size=3> ";
                  chunk +=  localizedLabel(context, R.string.weeks);
                  chunk+=": ";


                    // Each box is checked when its bit is in the mask; mask 42 checks Monday (2),
                    // Wednesday (8) and Friday (32). The names match the recur_weekly_* parameters
                    // that setRecurring reads.
                    chunk += "<input type=\"checkbox\" name=\"recur_weekly_sun\" " + ((((weekly_day & 1) == 1) ? " checked ":"")) + "  value=1>" + localizedLabel(context, R.string.sun)+" ";
                    chunk += "<input type=\"checkbox\" name=\"recur_weekly_mon\" "  + ((((weekly_day & 2) == 2) ? " checked ":"")) + " value=1>" + localizedLabel(context, R.string.mon)+" ";
                    chunk += "<input type=\"checkbox\" name=\"recur_weekly_tue\" "  +   ((((weekly_day & 4) == 4) ? " checked ":""))  +" value=1>" + localizedLabel(context, R.string.tue)+" ";
                    chunk += "<input type=\"checkbox\" name=\"recur_weekly_wed\" " + ((((weekly_day & 8) == 8) ? " checked ":""))  +" value=1>" + localizedLabel(context, R.string.wed) +" ";
                    chunk += "<input type=\"checkbox\" name=\"recur_weekly_thu\" "+ ((((weekly_day & 16) == 16) ? " checked ":""))  +" value=1>" + localizedLabel(context, R.string.thu)+" ";
                    chunk += "<input type=\"checkbox\" name=\"recur_weekly_fri\" "+ ((((weekly_day & 32) == 32) ? " checked ":""))  + " value=1>" + localizedLabel(context, R.string.fri)+" ";
                    chunk += "<input type=\"checkbox\" name=\"recur_weekly_sat\" "+((((weekly_day & 64) == 64) ? " checked ":""))  + " value=1>" + localizedLabel(context, R.string.sat)+" ";
                    chunk+="<br>";
                    ret.append(chunk);

                    if (ischangerecurring)
                    {
                        chunk = "<input type='radio'   id='weekly_type_regen'  name='weekly_type' value=2   onClick=\"showEndBy(false)\" >";
                        chunk += localizedLabel(context, R.string.regenerate_new_task);
                        chunk+=" <input type='text' name='weekly_regenerate' value=" + maxinstances + "  size=3> ";
                        chunk += localizedLabel(context, R.string.regenerate_new_task_week);
                        chunk+="<br>";
                        ret.append(chunk);
                    }

              }
                
            return ret.toString();


          }

          
         /**
          * Ordinal select with values 1 to 4 and 5 for "last". Any other value, such as the 0 the
          * monthly and yearly builders use for a new pattern, marks nothing, so the browser shows
          * "first".
          */
         public static String dayOrdinalSelect(Context context, String selectname, int day)
         {
           String result="<select  name='" + selectname + "'>";
           result+="<option value=1 "+ ((day ==1) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.day_first)+"</option>\n";
           result+="<option value=2 "+ ((day ==2) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.day_second)+"</option>\n";
           result+="<option value=3 "+ ((day ==3) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.day_third)+"</option>\n";
           result+="<option value=4 "+ ((day ==4) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.day_fourth)+"</option>\n";
           result+="<option value=5 "+ ((day ==5) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.day_last)+"</option>\n";
           result+="</select>";

           return result;
         }


        /**
         * Builds the yearly pattern block. Unless the loaded flag is set with type 5 or 6, the
         * month, day and weekday bit come from patternStartDate, or from today if it cannot be
         * parsed. In that case the interval is 1 in change mode and 12 months otherwise, and the
         * ordinal is 0. maxinstances carries the interval in months, yearly_day the weekday mask
         * and yearly_monthcount the ordinal.
         */
        public static String yearlyRecurrencePattern(Context context, boolean apptisalldayevent, String patternstartdate,int patterntype, int maxinstances,int monthly_dayofmonth,
                                                      int yearly_month, int yearly_day, int yearly_monthcount, boolean isyearlyregenerate, boolean ischangerecurring)
        {
            StringBuilder ret = new StringBuilder();

            if (!(apptisalldayevent && (patterntype == 5 ||  patterntype == 6)))
            {

                try
                {
                    Calendar eventDate = AppUtils.parseDate2(patternstartdate.substring(0, 8));
                    // Calendar.MONTH is zero-based, so 1 is added to match the 1 to 12 values of
                    // monthSelect.
                    yearly_month = eventDate.get(Calendar.MONTH) + 1;
                    monthly_dayofmonth = eventDate.get(Calendar.DAY_OF_MONTH);
                }
                catch(Exception e)
                {
                    yearly_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    monthly_dayofmonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                }

                 yearly_day = weekdayMask(patternstartdate);
                 if (ischangerecurring)
                 {
                     maxinstances = 1;
                 }
                 else
                 {
                     maxinstances = 12;
                 }
                 yearly_monthcount = 0;
                 isyearlyregenerate = false;
            }

            // A stored day of month of 0 is replaced by the start date's day, or today's if that
            // cannot be parsed.
            if (monthly_dayofmonth == 0)
            {
                try
                {
                    monthly_dayofmonth = AppUtils.parseDate2(patternstartdate.substring(0, 8)).get(Calendar.DAY_OF_MONTH);
                }
                catch(Exception e)
                {
                    monthly_dayofmonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                }
            }

            // Outside change mode the interval box shows whole years: 24 months shows as 2, and
            // integer division turns 18 months into 1.
            if (!ischangerecurring)
            {
                // the interval is stored in months
                maxinstances /= 12;
                ret.append(localizedLabel(context, R.string.every) + "  <input type='text' name='interval_yearly' value=" + maxinstances + " size=3> ");
                ret.append(localizedLabel(context, R.string.years));
                ret.append("<br>");
            }

                // A stored type 6 checks the Nth-weekday radio with the stored ordinal, weekday
                // and month; the date radio's month select then starts at January.
                if (patterntype == 6)
                {

                        String temp = "<input type='radio' name='yearly_type' value=0  onClick=\"showEndBy(true)\" >";
                        temp += monthSelect(context,"yearly_month1",1) + "<input type='text' name='yearly_on_date' value=" + monthly_dayofmonth + "  size=2>";

                        temp +="<br>";
                        ret.append(temp);

                        temp = "<input type='radio' name='yearly_type' value=1 checked  onClick=\"showEndBy(true)\" >";
                        temp += dayOrdinalSelect(context, "yearly_month_th", yearly_monthcount) + weekdayMaskSelect(context, "yearly_weekday", yearly_day) + monthSelect(context, "yearly_month2",yearly_month);
                        temp+="<br>";
                        ret.append(temp);

                        if (ischangerecurring)
                        {
                            temp = "<input type='radio'  id='yearly_type_regen'  name='yearly_type' value=2  onClick=\"showEndBy(false)\" >";
                            temp+= localizedLabel(context, R.string.regenerate_new_task);
                            temp+=" <input type='text'   name='yearly_regenerate' value=1  size=3> ";
                            temp+= localizedLabel(context, R.string.regenerate_new_task_year);
                            temp+="<br>";
                            ret.append(temp);
                        }
                }
                else
                {

                        String temp ="";
                        // When regenerate is set in change mode, its radio is checked and shows
                        // the stored interval; otherwise the month-and-day radio is checked and
                        // the regenerate box shows 1.
                        if (isyearlyregenerate && ischangerecurring)
                        {


                                temp = "<input type='radio' name='yearly_type' value=0  onClick=\"showEndBy(true)\" >";
                                temp += monthSelect(context,"yearly_month1",yearly_month)  + "<input type='text' name='yearly_on_date' value=" + monthly_dayofmonth + "  size=2>";

                                temp +="<br>";
                                ret.append(temp);

                                temp = "<input type='radio' name='yearly_type' value=1  onClick=\"showEndBy(true)\" >";

                                temp +=  dayOrdinalSelect(context, "yearly_month_th", 1) + weekdayMaskSelect(context, "yearly_weekday", yearly_day) + monthSelect(context,"yearly_month2",yearly_month);
                                temp+="<br>";
                                ret.append(temp);

                                if (ischangerecurring)
                                {
                                    temp = "<input type='radio' id='yearly_type_regen'   name='yearly_type' value=2 checked  onClick=\"showEndBy(false)\" >";
                                    temp +=  localizedLabel(context, R.string.regenerate_new_task);
                                    temp+=" <input type='text' name='yearly_regenerate' value=" + maxinstances + "  size=3> ";
                                    temp += localizedLabel(context, R.string.regenerate_new_task_year);
                                    temp+="<br>";
                                    ret.append(temp);
                                }
                        }
                        else
                        {

                                temp = "<input type='radio' name='yearly_type' value=0 checked  onClick=\"showEndBy(true)\" >";
                                temp +=  monthSelect(context,"yearly_month1",yearly_month) + "<input type='text' name='yearly_on_date' value=" + monthly_dayofmonth + "  size=2>";

                                temp +="<br>";
                                ret.append(temp);


                                temp = "<input type='radio' name='yearly_type' value=1  onClick=\"showEndBy(true)\" >";
                                temp +=  dayOrdinalSelect(context, "yearly_month_th", 1) + weekdayMaskSelect(context, "yearly_weekday", yearly_day) + monthSelect(context,"yearly_month2",yearly_month);
                                temp+="<br>";
                                ret.append(temp);

                                    if (ischangerecurring)
                                    {
                                        temp = "<input type='radio'  id='yearly_type_regen'  name='yearly_type' value=2  onClick=\"showEndBy(false)\" >";
                                        temp+= localizedLabel(context, R.string.regenerate_new_task);
                                        temp+=" <input type='text' name='yearly_regenerate' value=1  size=3> ";
                                        temp +=  localizedLabel(context, R.string.regenerate_new_task_year);
                                        temp+="<br>";
                                        ret.append(temp);
                                    }
                        }



                }

                return ret.toString();


          }


           /**
            * Weekday select whose values are masks in weekdayMask's bit scheme: 127 is all seven
            * bits (any day), 62 is Monday to Friday, 65 is Saturday plus Sunday (64 + 1), then the
            * single days. A mask not in the list, such as 42, marks nothing, so the browser shows
            * the first entry.
            */
           public static String weekdayMaskSelect(Context context, String selectname, int weekday)
           {
              String result="<select  name='" + selectname + "'>";
              result+="<option value=127 "+ ((weekday ==127) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.day)+"</option>\n";
              result+="<option value=62 "+ ((weekday ==62) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.weekday)+"</option>\n";
              result+="<option value=65 "+ ((weekday ==65) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.weekendday)+"</option>\n";
              result+="<option value=1 "+ ((weekday ==1) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.sunday)+"</option>\n";
              result+="<option value=2 "+ ((weekday ==2) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.monday)+"</option>\n";
              result+="<option value=4 "+ ((weekday ==4) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.tuesday)+"</option>\n";
              result+="<option value=8 "+ ((weekday ==8) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.wednesday)+"</option>\n";
              result+="<option value=16 "+ ((weekday ==16) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.thursday)+"</option>\n";
              result+="<option value=32 "+ ((weekday ==32) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.friday)+"</option>\n";
              result+="<option value=64 "+ ((weekday ==64) ? "selected='selected'" : "")+ ">"+localizedLabel(context, R.string.saturday)+"</option>\n";
              result+="</select>";

               return result;
           }

         
         /**
          * Month select with no extra attributes.
          */
         public static String monthSelect(Context context, String selectname, int month)
         {
           return monthSelectWithAttributes(context, selectname, month, null);
         }


         /**
          * Builds options 1 to 12 labelled with AppUtils.getMonthName inside a label element; a
          * month outside 1 to 12 marks nothing. attributes, when not null, are pasted raw before
          * the name.
          */
         public static String monthSelectWithAttributes(Context context, String selectname, int month, String attributes)
         {
           String result = (attributes == null) ? "<select  name='" + selectname + "'>" : "<select  " + attributes + " name='" + selectname + "'>";

           for (int i = 1; i <=12;i++)
           {
            result+="<option value=" + i +" "+ ((month ==i) ? "selected='selected'" : "")+ ">"+labelTag(AppUtils.getMonthName(i));
            result+="</option>\n";

           }
           result+="</select>";
           return result;
         }

         
         /**
          * Builds the saved-filter select, with the filter names loaded by FilterStorage. It
          * returns "" when no filter is stored, so the page shows no menu. Option -1 is the "user
          * defined" entry and each saved filter's value is its position in the list, so
          * selectedfilterid must be such a position. Changing it calls loadfilter() from
          * loadFilterScript.
          */
         public static String filtersMenu(Context context,TaskDatabase db, int selectedfilterid)
         {
            Logger.log("getFiltersMenu selectedFilterID:"+ selectedfilterid);
            ArrayList<String>  filternames = new ArrayList<String>();
            FilterStorage.loadFilterNames(context,filternames);
            if (filternames.size() == 0)
            {
                return "";
            }

            StringBuilder result = new StringBuilder();
            String menuname = "selected_filter";
            result.append("<select  onchange=\"loadfilter();\"  style=\"float:right;\" id='" + menuname + "' name='" + menuname + "'>");
            result.append( (selectedfilterid == -1) ? "<option selected='selected' value='-1'>" : "<option  value='-1'>");
            result.append(context.getString(R.string.user_defined_filters));
            result.append("</option>");

            for (int i = 0 ; i < filternames.size(); i++)
            {
                result.append((i==selectedfilterid) ? "<option  selected='selected' value='" +i+"'>" : "<option value='" + i +"'>");
                result.append(htmlText(filternames.get(i))+"</option>");

            }
            result.append("</select>") ;

            return result.toString();
         }


        /**
         * Builds a two-column table: the left column has include boxes named category[], the right
         * has exclude boxes named categorynotin[], each headed by an OR/AND select. Every category
         * from loadCategories appears in both columns with its row id as the value. A box is
         * checked when that id is in filterparams.categories or filterparams.categoriesNotIn.
         */
        public static String categoryCheckboxes(Context context, TaskDatabase db, FilterParams filterparams)
        {
           StringBuilder result = new StringBuilder();

                      ArrayList<ContactRow> alist = new ArrayList<ContactRow>();
                      db.loadCategories(alist);


                      // The ids are joined as ",1,5," and each row looks for ",id,", so id 1
                      // matches but 15 does not; an empty list gives "," and checks nothing.
                      String strIDs = "";
                      for (int i=0; i < filterparams.categories.size(); i++)
                      {
                         strIDs += "," + filterparams.categories.get(i);
                      }
                      strIDs+=",";
                      Logger.log("strIDS:"+strIDs);

                    
                      result.append("<table  border=\"0\" style=\"width: 100%\">");
                      for (int i = 0; i < alist.size(); i++)
                      {
                         String col = alist.get(i).name;
                         long rowid = alist.get(i).rowId;
                         String itemcolor = alist.get(i).colorCode;
                         String checked = "";
                         if (strIDs.indexOf("," + alist.get(i).rowId + ",") >=0)
                         {
                             checked = " checked ";
                         }

                         int index = CategoryInfo.getDefaultColorByName(itemcolor);

                         result.append( "<tr>");
                           
                         result.append("<td><input type=\"checkbox\" name=\"category[]\" value=\"" + rowid + "\" " + checked +" ></td><td width=10px  bgcolor=\"" + toHexColor(index) + "\">");

                       result.append("&nbsp;</td>");
                       result.append( "<td style=\"width: 99%\">" + htmlText(col) + "</td>");
                      result.append( "</tr>");

                      }

                     result.append("</table>");

                     String checkerHtml1 = result.toString();

                     StringBuilder checkerhtml2 = new StringBuilder();


                      strIDs = "";
                      for (int i=0; i < filterparams.categoriesNotIn.size(); i++)
                      {
                         strIDs += "," + filterparams.categoriesNotIn.get(i);
                      }
                      strIDs+=",";
                      Logger.log("strIDS:"+strIDs);


                      checkerhtml2.append("<table  border=\"0\" style=\"width: 100%\">");
                      for (int i = 0; i < alist.size(); i++)
                      {
                         String col = alist.get(i).name;
                         long rowid = alist.get(i).rowId;
                         String itemcolor = alist.get(i).colorCode;

                         String checked = "";
                         if (strIDs.indexOf("," + alist.get(i).rowId + ",") >=0)
                         {
                             checked = " checked ";
                         }


                         int index = CategoryInfo.getDefaultColorByName(itemcolor);

                         checkerhtml2.append( "<tr>");
                         
                         checkerhtml2.append("<td><input type=\"checkbox\" name=\"categorynotin[]\" value=\"" + rowid + "\" " + checked + " ></td><td width=10px  bgcolor=\"" + toHexColor(index) + "\">");

                       checkerhtml2.append("&nbsp;</td>");
                       checkerhtml2.append("<td style=\"width: 99%\">" + htmlText(col) + "</td>");
                       checkerhtml2.append("</tr>");

                      }

                      checkerhtml2.append("</table>");

                      String checkerHtml2 = checkerhtml2.toString();

               StringBuilder inandor = new StringBuilder();
               inandor.append("<select  id='categoryInOr'  name='categoryInOr'>");
              // The include operator is OR unless the filter stores exactly "AND"; the exclude
              // operator below is AND unless it stores exactly "OR". Both selects list OR first,
              // which clearfilter relies on when it resets them by index.
              if (AppUtils.isEqualNullSafe(filterparams.categoryOper,"AND") == true)
              {
                  inandor.append("<option value='OR'>");
                  inandor.append(context.getString(R.string.filter_or));
                  inandor.append("</option>\n");
                  inandor.append("<option   selected='selected'  value='AND'>");
                  inandor.append(context.getString(R.string.filter_and));
                  inandor.append("</option>\n");
         

              }
              else
              {
                  inandor.append("<option  selected='selected' value='OR'>");
                  inandor.append(context.getString(R.string.filter_or));
                  inandor.append("</option>\n");
                  inandor.append("<option  value='AND'>");
                  inandor.append(context.getString(R.string.filter_and));
                  inandor.append("</option>\n");
              }
              inandor.append("</select>");

              String inandorStr = inandor.toString();

              StringBuilder notinandor = new StringBuilder();
              notinandor.append("<select id='categoryNotInOr' name='categoryNotInOr'>");
              if (AppUtils.isEqualNullSafe(filterparams.categoryNotInOper,"OR") == true)
              {
                notinandor.append("<option  selected='selected' value='OR'>");
                notinandor.append(context.getString(R.string.filter_or));
                notinandor.append("</option>\n");
                notinandor.append("<option  value='AND'>");
                notinandor.append(context.getString(R.string.filter_and));
                notinandor.append("</option>\n");
              }
              else
              {
                notinandor.append("<option  value='OR'>");
                notinandor.append(context.getString(R.string.filter_or));
                notinandor.append("</option>\n");
                notinandor.append("<option   selected='selected' value='AND'>");
                notinandor.append(context.getString(R.string.filter_and));
                notinandor.append("</option>\n");
              }
              notinandor.append("</select>");

              String notinandorStr = notinandor.toString();

              StringBuilder checkerhtml3 = new StringBuilder();


             String category_in = "<td style=\"width: 50%; background-color:#CCC \">" + context.getString(R.string.filter_category_in) + " " + inandorStr + "</td>";
             String category_not_in = "<td style=\"width: 50%; background-color:#CCC \">" + context.getString(R.string.filter_category_not_in) + " "+notinandorStr+"</td>";

             String category_in_html = "<td style=\"width: 50%\">" + checkerHtml1 + "</td>";
             String category_not_in_html = "<td style=\"width: 50%\">" + checkerHtml2 + "</td>";
             checkerhtml3.append("<table  border=\"0\" style=\"width: 100%\"><tr>");

                     checkerhtml3.append(category_in +category_not_in);
                     checkerhtml3.append("</tr>");
               checkerhtml3.append("<tr>"+category_in_html );
               checkerhtml3.append(category_not_in_html)  ;
               checkerhtml3.append("</tr></table>");

                 return checkerhtml3.toString();

        }


         /**
          * Defines loadfilter(), which puts 'filter' in act and submits mainform, and
          * submitfilter(), which puts 'filter_submit' there instead.
          */
         public static String loadFilterScript()
         {
               return "<SCRIPT LANGUAGE=\"JavaScript\"> function loadfilter() {        document.mainform.act.value='filter';         document.mainform.submit();       }     function submitfilter() {        document.mainform.act.value='filter_submit';         document.mainform.submit(); } </SCRIPT>";
         }


         /**
          * Task sort select whose values are the sort codes submitted as sortby, shown in the
          * order 13, 0, 1, 3, 11; choosing one submits the form. An unknown code marks nothing, so
          * the browser shows the first entry.
          */
         public static String sortBySelect(Context context, int sortby)
         {
           StringBuilder result = new StringBuilder();
           result.append("<select  onchange='form.submit();'  name='sortby'>");
           result.append((sortby == 13) ? "<option  selected='selected' value='" : "<option value='");
           result.append(13+"'>");
           result.append(context.getString(R.string.start_date)+"</option>\n");

           result.append((sortby ==0) ? "<option  selected='selected' value='" : "<option value='");
           result.append(0+"'>");
           result.append(context.getString(R.string.sort_by_duedate)+"</option>\n");
           result.append((sortby ==1) ? "<option  selected='selected' value='" : "<option value='");
           result.append(1+"'>");
           result.append(context.getString(R.string.sort_by_title)+"</option>\n");

           result.append((sortby ==3) ? "<option  selected='selected' value='" : "<option value='");
           result.append(3+"'>");
           result.append(context.getString(R.string.sort_by_priority)+"</option>\n");


           result.append((sortby ==11) ? "<option  selected='selected' value='" : "<option value='");
           result.append(11+"'>");
           result.append(context.getString(R.string.sort_by_due_date_no_overdue)+"</option>\n");

           result.append("</select>");

           return result.toString();
         }


         /**
          * Contact sort select with codes 8, 14, 5, 7, 4 and 9, submitted as sortby when changed;
          * it follows the same pattern as sortBySelect.
          */
         public static String contactSortSelect(Context context, int sortby)
         {
           StringBuilder result = new StringBuilder();
           result.append("<select  onchange='form.submit();'  name='sortby'>");
           result.append((sortby ==8) ? "<option  selected='selected' value='" : "<option value='");
           result.append(8+"'>");
           result.append(context.getString(R.string.sort_all_contacts)+"</option>\n");

           result.append((sortby ==14) ? "<option  selected='selected' value='" : "<option value='");
           result.append(14+"'>");
           result.append(context.getString(R.string.contact_file_as)+"</option>\n");

           result.append((sortby ==5) ? "<option  selected='selected' value='" : "<option value='");
           result.append(5+"'>");
           result.append(context.getString(R.string.hint_firstname)+"</option>\n");

           result.append((sortby ==7) ? "<option  selected='selected' value='" : "<option value='");
           result.append(7+"'>");
           result.append(context.getString(R.string.hint_lastname)+"</option>\n");
           
           result.append((sortby ==4) ? "<option  selected='selected' value='" : "<option value='");
           result.append(4+"'>");
           result.append(context.getString(R.string.hint_company)+"</option>\n");
           
           result.append((sortby ==9) ? "<option  selected='selected' value='" : "<option value='");
           result.append(9+"'>");
           result.append(context.getString(R.string.country)+"</option>\n");
           
           result.append("</select>");

           return result.toString();
         }


         /**
          * Sort select offering only codes 12 and 1, submitted as sortby when changed.
          */
         public static String sortByLmtSelect(Context context, int sortby)
         {
           StringBuilder result = new StringBuilder();
           result.append("<select  onchange='form.submit();'  name='sortby'>");
           result.append((sortby == 12) ? "<option  selected='selected' value='" : "<option value='");
           result.append(12+"'>");
           result.append(context.getString(R.string.sort_by_lmt)+"</option>\n");

           result.append((sortby ==1) ? "<option  selected='selected' value='" : "<option value='");
           result.append(1+"'>");
           result.append(context.getString(R.string.sort_by_title)+"</option>\n");

           result.append("</select>");

           return result.toString();
         }


         /**
          * Builds the task list select with the same id and name, menuname. When addAll is set it
          * starts with option 0 (all tasks), then option -1 (local tasks), then one option per
          * list from loadTaskLists. Each list option uses the list's version as its value and
          * rowid is compared against it; labels read "name: id", both escaped.
          */
         public static String taskListMenu(Context context, TaskDatabase db, String menuname, long rowid, boolean addAll)
         {
            Logger.log("getTasklistMenu selectedListRowId:" + rowid);
            StringBuilder result = new StringBuilder();
              result.append("<select  id='" + menuname +"' name='" + menuname +"'>");

              ArrayList<SyncKey> tasklist = new ArrayList<SyncKey>();
              db.loadTaskLists(tasklist, null, false) ;

              if (addAll)
              {
                  result.append((rowid ==0) ? "<option  selected='selected' value='0'>" : "<option value='0'>");
                  result.append(context.getString(R.string.all_tasks));
                  result.append("</option>");
                  
              }

            result.append((rowid ==-1) ? "<option  selected='selected' value='-1'>" : "<option value='-1'>");
            result.append(context.getString(R.string.local_tasks));
            result.append("</option>");


             for (int i = 0 ; i < tasklist.size(); i++)
             {
                result.append((tasklist.get(i).version == rowid) ? "<option  selected='selected' value='" +tasklist.get(i).version+"'>" : "<option value='" + tasklist.get(i).version +"'>");

                result.append(htmlText(tasklist.get(i).name) + ": " + htmlText(tasklist.get(i).id)+"</option>");
            }
            result.append("</select>") ;
            return result.toString();
         }


         /**
          * Folder select without the "all" entry.
          */
         public static String folderMenu(Context context, TaskDatabase db, String menuname, String foldertype, long rowid)
         {
            return folderMenuWithAll(context, db, menuname, foldertype, rowid, false);
         }


         /**
          * Builds the folder select: folders of foldertype are loaded and sorted with
          * FolderEntityComparator, then a primary entry with rowId -1 is put first. When addAll is
          * set an "all" entry with rowId 0 is put ahead of it, so the order is All, Primary, then
          * the sorted folders. The selected option is the one whose rowId equals rowid, and labels
          * come from getDisplayName without escaping.
          */
         public static String folderMenuWithAll(Context context, TaskDatabase db, String menuname, String foldertype, long rowid, boolean addAll)
         {
            Logger.log("getFolderMenu selectedFolderRowId:" + rowid);
            StringBuilder result = new StringBuilder();
            result.append("<select  id='" + menuname + "' name='" + menuname + "'>");

            ArrayList<FolderEntity> folders = new ArrayList<FolderEntity>();
            db.loadFolders(folders, foldertype);
            Collections.sort(folders, new FolderEntityComparator(db));

            FolderEntity primary = new FolderEntity("", "");
            primary.itemType = foldertype;
            primary.rowId = -1L;
            primary.displayName = context.getString(R.string.title_primary_group);
            primary.machineRowId = 0L;
            folders.add(0, primary);

            if (addAll)
            {
                FolderEntity all = new FolderEntity("", "");
                all.itemType = foldertype;
                all.rowId = 0L;
                all.displayName = context.getString(R.string.all);
                all.machineRowId = 0L;
                folders.add(0, all);
            }

            for (int i = 0; i < folders.size(); i++)
            {
                result.append((folders.get(i).rowId == rowid) ? "<option  selected='selected' value='" : "<option value='");
                result.append(folders.get(i).rowId + "'>");
                result.append(folders.get(i).getDisplayName(db, true) + "</option>");
            }
            result.append("</select>");
            return result.toString();
         }


         public static String timeZoneSelect(Context context, String menuname, String timezoneid)
         {
            // Each list entry is a map with name, gmt and id keys; the label reads "name ( gmt )"
            // and the value is the id.
            List<?> timezonelist = TimeZoneHelper.getZonesSortedByGMT(context);
             String[] timezoneStr = new String[timezonelist.size()];
             for (int i =0; i<timezonelist.size(); i++)
             {
                 timezoneStr[i] = ((HashMap<?, ?>)timezonelist.get(i)).get("name").toString() + " ( " + ((HashMap<?, ?>)timezonelist.get(i)).get("gmt").toString()+" ) ";

             }

            // An event stored without a zone (the calendar import's) is in the device's zone.
            if (AppUtils.isNullOrEmpty(timezoneid)) timezoneid = java.util.TimeZone.getDefault().getID();
            String result = "<select " + ((!AppUtils.isNullOrEmpty(menuname)) ? " name=\""+menuname+"\" " : "") + ">";

            for (int i = 0; i < timezoneStr.length; i++)
            {
                result += (timezoneid.compareTo(((HashMap<?, ?>)timezonelist.get(i)).get("id").toString())==0) ? "<option  selected='selected' value='"+((HashMap<?, ?>)timezonelist.get(i)).get("id").toString()+"'>" : "<option value='"+((HashMap<?, ?>)timezonelist.get(i)).get("id").toString()+"'>";
                result += timezoneStr[i] +"</option>";

            }
            // A zone the list lacks (a device in Etc/UTC) is offered and chosen too, or the form would send the list's first.
            if (!result.contains("selected='selected'")) result += "<option  selected='selected' value='"+timezoneid+"'>"+timezoneid+" ( "+TimeZoneHelper.getGmtOffsetString(timezoneid)+" ) </option>";
            result += "</select>";

            return result;
        }

        
	      /**
	       * Importance select whose values are the olImportance ids, with a null or empty value
	       * treated as normal; an unknown id marks nothing, so the browser shows Low.
	       */
	      public static String importanceSelect(Context context, String selectname, String impt)
	      {
	                 if (AppUtils.isNullOrEmpty(impt)) impt = "olImportanceNormal";


	                 String[] importanceStr = {   context.getString(R.string.low),
	                                              context.getString(R.string.normal),
	                                              context.getString(R.string.high)};
	                 String[] importanceIDList = {"olImportanceLow","olImportanceNormal","olImportanceHigh"};

	                 String result = "<select name='" + selectname+"'>";
	                 for (int i = 0; i < importanceStr.length; i++)
	                 {
	                     result += (impt.compareTo(importanceIDList[i])== 0) ? "<option  selected='selected' value='" +importanceIDList[i]+"'>" : "<option value='" + importanceIDList[i] +"'>";
	                     result += importanceStr[i] +"</option>";

	                 }
	                 result += "</select>";

	                 return result;
	             }


	            /**
	             * Free/busy select with a null or empty status treated as olBusy. The name is left
	             * out when selectname is empty. When hintstr is not null the select calls
	             * changeStatus(this, hintstr), and hintstr is pasted as raw script, so it is
	             * normally a row id number.
	             */
	            public static String freeBusySelect(Context context, String selectname, String status, String hintstr)
	            {
	                if (AppUtils.isNullOrEmpty(status)) status = "olBusy";


	                String result="";
	                String[] freebusyArray = {  context.getString(R.string.value_show_as_free),
	                                             context.getString(R.string.value_show_as_tentative),
	                                             context.getString(R.string.value_show_as_busy),
	                                             context.getString(R.string.value_show_as_OutOfOffice)};

	                String[] freebusyStr = {"olFree","olTentative","olBusy","olOutOfOffice"};


	                if (AppUtils.isNullOrEmpty(selectname))
	                {
	                    selectname = "";
	                }
	                else
	                {
	                    selectname = " name=\"" + selectname + "\" ";
	                }


	                if (hintstr == null)
	                {
	                   result += "<select " + selectname + ">";
	                }
	                else
	                {
	                    result += "<select " + selectname + " onchange='changeStatus(this," + hintstr + ");' >";
	                }

	                for (int i = 0; i < freebusyArray.length; i++)
	                {
	                    result += (status.compareTo(freebusyStr[i])== 0) ? "<option  selected='selected' value='" +freebusyStr[i]+"'>" : "<option value='" +freebusyStr[i] +"'>";
	                    result += freebusyArray[i] +"</option>";

	                }
	                result += "</select>";

	                return result;
	            }


	      /**
	       * Returns the localized label of a task status id with two non-breaking spaces on each
	       * side; a null or empty status counts as not started, and an unknown id gives "".
	       */
	      public static String taskStatusLabel(Context context, String status)
	      {
	                 if (AppUtils.isNullOrEmpty(status)) status = "olTaskNotStarted";

	                 String[] statusArray = { context.getString(R.string.task_status_not_started),
	                                              context.getString(R.string.task_status_in_progress),
	                                              context.getString(R.string.task_status_completed),
	                                              context.getString(R.string.task_status_waiting),
	                                              context.getString(R.string.task_status_deferred)};

	                 String[] statusStr = {"olTaskNotStarted","olTaskInProgress","olTaskComplete","olTaskWaiting","olTaskDeferred"};

	                 for (int i = 0; i < statusArray.length; i++)
	                 {
	                     if (status.compareTo(statusStr[i]) == 0)
	                     {
	                         return "&nbsp;&nbsp;" + statusArray[i] + "&nbsp;&nbsp;";
	                     }
	                 }
	                 return "";
	      }


	      /**
	       * Task status select built like freeBusySelect, over the five status ids, with a null or
	       * empty status treated as not started.
	       */
	      public static String taskStatusSelect(Context context, String selectname, String status, String hintstr)
	      {
	                 if (AppUtils.isNullOrEmpty(status)) status = "olTaskNotStarted";


	                 String result="";
	                 String[] statusArray = { context.getString(R.string.task_status_not_started),
	                                              context.getString(R.string.task_status_in_progress),
	                                              context.getString(R.string.task_status_completed),
	                                              context.getString(R.string.task_status_waiting),
	                                              context.getString(R.string.task_status_deferred)};

	                 String[] statusStr = {"olTaskNotStarted","olTaskInProgress","olTaskComplete","olTaskWaiting","olTaskDeferred"};


	                 if (AppUtils.isNullOrEmpty(selectname))
	                 {
	                     selectname = "";
	                 }
	                 else
	                 {
	                     selectname = " name=\"" + selectname + "\" ";
	                 }


	                 if (hintstr == null)
	                 {
	                    result += "<select " + selectname + ">";
	                 }
	                 else
	                 {
	                     result += "<select " + selectname + " onchange='changeStatus(this," + hintstr + ");' >";
	                 }

	                 for (int i = 0; i < statusArray.length; i++)
	                 {
	                     result += (status.compareTo(statusStr[i])== 0) ? "<option  selected='selected' value='" +statusStr[i]+"'>" : "<option value='" +statusStr[i] +"'>";
	                     result += statusArray[i] +"</option>";

	                 }
	                 result += "</select>";

	                 return result;
	             }


	    /**
	     * Turns a colour int into #rrggbb: the mask drops the alpha byte, and the hex is
	     * left-padded to six digits by adding zeros in front and keeping the last six. For example
	     * 0xFF00FF00 gives "ff00" and then #00ff00, while -1 gives #ffffff.
	     */
	    public static String toHexColor(int colorInt)
		{
	    	
			String hexstr = Integer.toHexString(colorInt & 0x00ffffff);

			try
			{
					hexstr= "000000" +hexstr;
					hexstr = hexstr.substring(hexstr.length()-6);
			}
			catch (Exception e)
			{
								
			}

			
			hexstr = "#" + hexstr;			
			return hexstr;
		}
  
	   
	     /**
	      * Reminder select whose first option is "none" with value -1, followed by the fixed
	      * minute list. The entry selected is the first from index 1 whose minutes equal
	      * reminderValue parsed as an int, so "30" selects 30 minutes. When isselected is false,
	      * or the value is not a number or not in the list (such as "45"), nothing is marked and
	      * the browser shows "none".
	      */
	     public static String reminderSelectByMinutes(Context context, String selectname, boolean isselected,  String reminderValue)
	      {

	                  int[] minutes = {-1,
	                                   0,
	                                   5,
	                                   10,
	                                   15,
	                                   30,
	                                   60,
	                                   120,
	                                   180,
	                                   240,
	                                   300,
	                                   360,
	                                   420,
	                                   480,
	                                   540,
	                                   600,
	                                   660,
	                                   720,
	                                   1080,
	                                   1440,
	                                   2880,
	                                   4320,
	                                   5760, 
	                                   10080,
	                                   20160};

	                   String[] minuteStr = { context.getString(R.string.opt_none),
	                                          "0 " + context.getString(R.string.opt_minute),
	                                          "5 " + context.getString(R.string.opt_minute),
	                                          "10 " + context.getString(R.string.opt_minute),
	                                          "15 " + context.getString(R.string.opt_minute),
	                                          "30 " + context.getString(R.string.opt_minute),
	                                          "1 " + context.getString(R.string.opt_hour),
	                                          "2 " + context.getString(R.string.opt_hours),
	                                          "3 " + context.getString(R.string.opt_hours),
	                                          "4 " + context.getString(R.string.opt_hours),
	                                          "5 " + context.getString(R.string.opt_hours),
	                                          "6 " + context.getString(R.string.opt_hours),
	                                          "7 " + context.getString(R.string.opt_hours),
	                                          "8 " + context.getString(R.string.opt_hours),
	                                          "9 " + context.getString(R.string.opt_hours),
	                                          "10 " + context.getString(R.string.opt_hours),
	                                          "11 " + context.getString(R.string.opt_hours),
	                                          "0.5 " + context.getString(R.string.opt_days),
	                                          "18 " + context.getString(R.string.opt_hours),
	                                          "1 " + context.getString(R.string.opt_day),
	                                          "2 " + context.getString(R.string.opt_days),
	                                          "3 " + context.getString(R.string.opt_days),
	                                          "4 " + context.getString(R.string.opt_days),
	                                          "1 " + context.getString(R.string.opt_week),
	                                          "2 " + context.getString(R.string.opt_weeks)
	                                         };

	                  int selectedIndex = -1;
	                  if (isselected)
	                  {
	                      try
	                      {
	                          int reminderTime = Integer.parseInt(reminderValue);
	                          for (int i = 1; i < minutes.length; i++)
	                          {
	                              if (reminderTime == minutes[i])
	                              {
	                                  selectedIndex = i;
	                                  break;
	                              }
	                          }
	                      }
	                      catch (Exception e)
	                      {
	                      }
	                  }

	                  String result = "<select " + ((!AppUtils.isNullOrEmpty(selectname)) ? " name=\""+selectname+"\" " : "") + ">";
	                  for (int i = 0 ; i < minuteStr.length; i++)
	                  {
	                      if (i==selectedIndex)
	                      {
	                         result += "<option  selected='selected' value='" + minutes[i]+"'>";
	                      }
	                      else
	                      {
	                         result += "<option value='"+minutes[i]+"'>";
	                      }

	                      result += minuteStr[i]+"</option>";

	                  }
	                  result += "</select>";

	                  return result;
	       }
		
	}
