/*
 * Builds the search filter, runs the sorted note-list query, and fills one list row's views from a
 * note's fields. executeDisplayQuery gets its WHERE snippet from buildSearchWhere and its sort
 * column from sortBy, then calls db.query and db.loadRows on the same database object.
 * bindContactRow works only on the passed row layout, and each visual part sits in its own try
 * block. A failure in one part is logged and the other parts are still set. Every method catches
 * its exceptions and logs them instead of throwing.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Note list helpers: search and sort queries and row binding.
 */
public class NoteListRenderer
{

    /**
     * Get the SQL WHERE clause used to filter note rows based on the search text.
     * @param db Database to search in.
     * @param searchText Search text to match.
     * @return SQL WHERE clause snippet, or empty string if none.
     */
    public static String buildSearchWhere(ContactDatabase db,String searchText)
    {
        try
        {
            String where = "";

            // A search text of exactly "%" gets the same empty snippet as null or empty text, so
            // no search filter is applied.
            if (AppUtils.isNullOrEmpty(searchText)) //no search
                return where;
            else if (searchText.compareTo("%") == 0) //search deleted item
                return where;

            //escape quotes to prevent sql injections
            String safeSearch = searchText.trim().replace("'", "''");
            // Spaces become SQL wildcards, so the words must appear in order with anything between
            // them. For example, "bob's red car" becomes " like '%bob''s%red%car%' COLLATE NOCASE
            // ", with the quote doubled by the line above.
            String condition = " like '%" + safeSearch.replace(" ", "%") + "%' COLLATE NOCASE  ";

            // In mode 1 the LIKE condition is not used. Matching is left to db.searchRowIds, and
            // its result is placed inside an IN (...) list on notes._id.
            if (AppUtils.encryptionMode == 1)
            {
                String note_ids = db.searchRowIds("notes", safeSearch);
                // When no ids match, the snippet is the always-false "( 1=0 )" rather than "". An
                // empty string would mean no filter and would list every note.
                if (AppUtils.isNullOrEmpty(note_ids))
                    where = " ( 1=0 ) ";
                else
                    where = "notes._id in (" + note_ids + ")";
            }
            else
                where = "body" + condition;

            return where;

        }
        catch (Exception ex)
        {
            Logger.log("getSearchWhere Error:" + ex.getMessage());
            // On any error the empty snippet is returned, so the list falls back to unfiltered
            // instead of failing.
            return "";
        }
    }

    /**
     * Fills one note row: background, id, category strip, text color, attachment and share icons,
     * title, dates and picture frame. Each part has its own catch so a missing view skips only
     * that part. The outer catch stops whatever follows the failing step.
     */
    public static void bindContactRow(Context ctx, LinearLayout row, long contactID,
                                      String strText,
                                      String strDateKey,
                                      String contactType,
                                      int rowStyle,
                                      boolean hasPictures,
                                      boolean isUserColor,
                                      boolean isRowSelected,
                                      boolean isRowDone,
                                      boolean showPicturesMode,
                                      int clr_id, int sourcetype)
    {
        try
        {
            // Every view below is looked up under ll_onclick, except rl_frame, which is taken from
            // the row itself.
            LinearLayout ll = (LinearLayout) row.findViewById(R.id.ll_onclick);

            String strPicture = null;

            // strPicture stays null unless hasPictures is set. Its emptiness later decides the
            // text color, the attachment icon and which title view shows.
            if (hasPictures)
                strPicture = AttachmentUtils.getItemDefaultPicture(ctx,contactID, 1, contactType);

            String strName = (strText == null) ? "" : strText;

            // A 250-character text is cut to its first 200 characters plus "...", 203 in all. The
            // trim afterwards only removes leading whitespace in that case.
            if (strName.length() > 200)
                strName = strName.substring(0, 200)+"...";

            strName=strName.trim();

            //show default or selected color of the row
            if (isRowSelected)
                ll.setBackgroundResource(R.drawable.custom_contact_row_selected);
            else
                ll.setBackgroundResource(R.drawable.custom_contact_row);

            //Show id
            try
            {
                TextView id = (TextView) ll.findViewById(R.id.txtRowID);
                id.setText(Long.toString(contactID));
            }
            catch (Exception ex)
            {
                Logger.log("Get txtRowID Error:" + ex.getMessage());
            }

            //show the category color on the list
            CategoryColor catColor = CategoryColors.findItemCategory(ctx, "notes", contactID);
            // Stays 0 if the category lookup below throws, and the picture frame then gets that
            // color when isUserColor is set.
            int /*rgb*/ catColorRGB = 0;

            try
            {
                LinearLayout ll_cate = (LinearLayout) ll.findViewById(R.id.ll_cate);
                // A note without a category is looked up by the name "".
                catColorRGB = CategoryColors.getDefaultColorByName((catColor == null) ? "" : catColor.getText());
                ll_cate.setBackgroundColor(catColorRGB);
            }
            catch (Exception ex)
            {
                Logger.log("Set catcolor Error:" + ex.getMessage());
            }

            //text color: white for picture rows, user colors or when sync is not auto
            int nColor;

            // White is chosen in three cases: the title is drawn over a picture (not
            // showPicturesMode, a picture exists, rowStyle not 1), the row uses user colors, or
            // sync is not automatic. Otherwise the text is black. The first part repeats the test
            // at 235 that picks the title view.
            if ((!showPicturesMode && !AppUtils.isNullOrEmpty(strPicture) && rowStyle != 1) || isUserColor || !AppUtils.isSyncModeAuto())
                nColor = Color.WHITE;
            else
                nColor = Color.BLACK;

            //set the note icon to be displayed on rows that have attachments
            try
            {
                ImageView img_att = (ImageView) ll.findViewById(R.id.img_att);

                // Rows that show a picture hide the attachment icon even when attachments exist.
                if (!AttachmentUtils.hasAttachments(contactType) || !AppUtils.isNullOrEmpty(strPicture)) //it has no attachments or it has pictures
                    img_att.setVisibility(View.GONE);
                else
                    img_att.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
                Logger.log("set Att Error:" + ex.getMessage());
            }

            //set share icon visibility
            try
            {
                ImageView img_share = (ImageView) ll.findViewById(R.id.img_share);

                // The boolean from setShareIcon alone decides whether the share icon is shown.
                if (!MessageHelper.setShareIcon(ctx , img_share, clr_id, sourcetype, catColor))
                    img_share.setVisibility(View.GONE);
                else
                    img_share.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
                Logger.log("set share Error:" + ex.getMessage());
            }

            //text style for tablet and phone, then show the name
            try
            {
                TextView tv_title;
                TextView tv_title_small;

                tv_title = (TextView) ll.findViewById(R.id.tv_title);
                tv_title_small = (TextView) ll.findViewById(R.id.tv_title_small);

                // These 2/2 defaults stay, and no text appearance is set, for any rowStyle other
                // than 1 or 2.
                int defaultLines=2;
                int smallLines=2;

                if(AppUtils.isTabletScreen(ctx))
                {
                    if(rowStyle==1)
                    {
                        defaultLines=1;
                        smallLines=1;
                        tv_title.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                        tv_title_small.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                    }
                    else if(rowStyle==2)
                    {
                        defaultLines=2;
                        smallLines=2;
                        tv_title.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
                        tv_title_small.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
                    }
                }
                else
                {
                    if(rowStyle==1)
                    {
                        defaultLines=2;
                        smallLines=1;
                        tv_title.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
                        tv_title_small.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
                    }
                    else if(rowStyle==2)
                    {
                        defaultLines=2;
                        smallLines=2;
                        tv_title.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                        tv_title_small.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                    }
                }

                tv_title.setTextColor(nColor);
                tv_title.setText(strName);

                //also set the small text view for image displaying mode
                tv_title_small.setTextColor(nColor);
                tv_title_small.setText(strName);

                // This replaces the color set at 214. The small title is always white on
                // 0x55555555, a grey with partial alpha, so it stays readable over a picture.
                tv_title_small.setTextColor(Color.WHITE);
                tv_title_small.setBackgroundColor(0x55555555);

                //set strike through for done rows
                if (isRowDone)
                {
                    AppUtils.setStrikeThrough(tv_title, true);
                    AppUtils.setStrikeThrough(tv_title_small, true);
                }
                else
                {
                    AppUtils.setStrikeThrough(tv_title, false);
                    AppUtils.setStrikeThrough(tv_title_small, false);
                }

                int visSmall;

                //the note has a picture and the row is not small: only the small title shows
                if (!showPicturesMode && !AppUtils.isNullOrEmpty(strPicture) && rowStyle != 1)
                {
                    // tv_title is made INVISIBLE, not GONE, so it still takes up smallLines of
                    // height while tv_title_small is shown.
                    tv_title.setLines(smallLines);
                    tv_title.setVisibility(View.INVISIBLE);

                    visSmall=View.VISIBLE;

                }
                else
                {
                    // rowStyle 1 always gets one line here, whatever defaultLines was set to.
                    if(rowStyle==1)
                        tv_title.setLines(1);
                    else
                        tv_title.setLines(defaultLines);
                    tv_title.setVisibility(View.VISIBLE);

                    visSmall=View.GONE;
                }

                tv_title_small.setVisibility(visSmall);

            }
            catch (Exception ex)
            {
                Logger.log("Get strName Error:" + ex.getMessage());
            }

            //***********Add dates to the list
            try
            {
                TextView tv_date1 = (TextView) ll.findViewById(R.id.tv_date1);
                TextView tv_date2 = (TextView) ll.findViewById(R.id.tv_date2);

                tv_date1.setTextColor(nColor);
                tv_date2.setTextColor(nColor);
                tv_date2.setVisibility(View.GONE);

                Calendar today = Calendar.getInstance();
                int year1 = today.get(Calendar.YEAR);
                int month1 = today.get(Calendar.MONTH);
                int dayofmonth1 = today.get(Calendar.DAY_OF_MONTH);

                int year, month, dayofmonth;

                // An out-of-range date key hides both date views and shows no date.
                if (AppUtils.isDateOutOfRange(strDateKey)) //date is out of normal range
                {
                    tv_date1.setVisibility(View.GONE);
                    tv_date2.setVisibility(View.GONE);
                }
                else
                {
                    Calendar cal = AppUtils.parseDateKey(strDateKey);
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    dayofmonth = cal.get(Calendar.DAY_OF_MONTH);

                    // There are three outcomes. The same day shows the "today" string. A different
                    // year shows "d MMM" in tv_date1 and the year in tv_date2. Any other day of
                    // the current year shows only "d MMM".
                    if (year1 == year && month1 == month && dayofmonth1 == dayofmonth)
                        tv_date1.setText(R.string.today);
                    else if (year1 != year)
                    {
                        // SimpleDateFormat with no locale uses the device's default locale for the
                        // month name.
                        tv_date1.setText(new SimpleDateFormat("d MMM").format(cal.getTime()));
                        tv_date2.setVisibility(View.VISIBLE);
                        tv_date2.setText(Integer.toString(year));
                    }
                    else
                        tv_date1.setText(new SimpleDateFormat("d MMM").format(cal.getTime()));

                    tv_date1.setVisibility(View.VISIBLE);
                    // Sets tv_date2's visibility again from the year test, so it matches the
                    // branch taken above.
                    tv_date2.setVisibility(year1 != year ? View.VISIBLE : View.GONE);
                }
            }
            catch (Exception ex)
            {
                Logger.log("Get strlmt Error:" + ex.getMessage());
            }

            //frame holding the row picture
            RelativeLayout rl_frame = (RelativeLayout) row.findViewById(R.id.rl_frame);

            //show picture only if the style is large
            if (rowStyle == 2)
                DrawRowPictureTask.startDraw(rl_frame, strPicture, false, showPicturesMode);

            //like, date color
            if (isUserColor)
                rl_frame.setBackgroundColor(catColorRGB);
            else
                rl_frame.setBackgroundColor(Color.TRANSPARENT);

       }
        catch (Exception ex)
        {
            // Exceptions from the rl_frame lookup, picture drawing or frame background land here.
            // The parts already set stay as they are.
            Logger.log("setContactRow Error:" + ex.getMessage());
        }
    }

    /**
     * Run the note list query with the given sort order and filters.
     * @param db Database to query.
     * @param sortBy Sort mode.
     * @param strSearch Search text, if any.
     * @param cateWhere Category filter clause, if any.
     */
    public static void executeDisplayQuery(ContactDatabase db, int sortBy, String strSearch, String cateWhere)
    {
        try
        {
            Logger.log("COMM_NOTE ExecuteDisplayQuery");

            //when searching, drop the category filter unless search includes categories
            if(!AppUtils.isNullOrEmpty(strSearch)&&!AppSettings.isSearchIncludeCategories(db.context))
                cateWhere="";

            String sortcolumn;
            // This is called after cateWhere is adjusted. An empty result (no search, "%" or an
            // error) leaves the notes filtered only by cateWhere.
            String whereClause = buildSearchWhere(db, strSearch);

            switch (sortBy)
            {
                // Modes 12 and default both sort by lmtime, newest first. Only mode 1 differs,
                // sorting by title ascending without regard to case.
                case 12:
                {
                    Logger.log("SortBy LMT");
                    sortcolumn = "lmtime" + " desc";
                    break;
                }
                case 1:
                {
                    Logger.log("SortBy Title");
                    sortcolumn = "title" + "  COLLATE NOCASE";
                    break;
                }
                default:
                {
                    Logger.log("SortBy Default");
                    sortcolumn = "lmtime" + " desc";
                    break;
                }
            }

            // loadRows is called after query on the same database object.
            db.query("notes", whereClause, sortcolumn, cateWhere);

            db.loadRows();

        }
        catch (Exception ex)
        {
            // If query or loadRows throws, the error is only logged and the caller gets no signal.
            Logger.log("ExecuteDisplayQuery Error:" + ex.getMessage());
        }
    }


}
