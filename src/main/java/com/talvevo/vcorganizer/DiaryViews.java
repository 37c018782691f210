/*
 * Builds diary list queries and rows for the events table. getSearchWhere turns search text into
 * an SQL condition over body, location and title, or over matching row ids when bodies are
 * encrypted. executeDisplayQuery adds a cutoff keeping only entries that start up to now and
 * selects them newest first. setContactRow fills one row layout from a record's fields: colours
 * from the date key, the title, a date label, the icon, attachment and share markers, and a
 * picture handed to DrawRowPictureTask. Most steps have their own try block that logs and moves
 * on, so one failing view leaves the rest of the row filled.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DiaryViews {

    /**
     * Returns an empty string for a null, empty or lone "%" search, which callers treat as no
     * filter; otherwise a parenthesised OR condition that can be ANDed with other clauses. On any
     * exception it logs and returns an empty string.
     */
    public static String getSearchWhere(ContactDatabase mStore, String whStr){
        String mWhere="";
        try {
            if (AppUtils.isNullOrEmpty(whStr)) return "";
            if (whStr.compareTo("%")==0) return "";
            whStr = whStr.trim();
            // Doubles single quotes so the text stays inside the SQL string literal, for example
            // O'Neil becomes O''Neil.
            whStr = whStr.replace("\'", "\'\'");
            // Spaces become % wildcards, so the words must appear in order with anything between
            // them: "team lunch" gives like '%team%lunch%' COLLATE NOCASE, which matches "Team
            // weekly lunch" whatever the case.
            String mLike =" like '%"+whStr.replace(" ","%")+"%' COLLATE NOCASE  ";
            // The body column is searched only when AppUtils.checkedFlag is set; otherwise only
            // location and title are compared.
            if (AppUtils.checkedFlag) {
                mWhere = "body" + mLike + " or ";
                if (AppUtils.encryptionMode==1) {
                    // encrypted bodies are matched by row ids instead of a LIKE clause
                    String keyiv = mStore.findMatchingIds("events", whStr);
                    // findMatchingIds gets the quote-escaped text with its spaces intact, not the
                    // wildcard form. Its id list replaces the body clause, and when it is empty
                    // the body term is dropped, not made to match nothing.
                    if (!AppUtils.isNullOrEmpty(keyiv)) {
                        mWhere = "events" + "._id in (" + keyiv + ") or ";
                    } else {
                        mWhere = "";
                    }
                }
            } else mWhere="";
            // For the unencrypted search "a b" with body enabled, the result is ( body like
            // '%a%b%' ... or location like '%a%b%' ... or title like '%a%b%' ... ), with the
            // COLLATE NOCASE suffix on each term.
            String fullWhere = mWhere + "location" +mLike+" or title"+mLike;
            mWhere =" ("+fullWhere+") ";
        } catch (Exception e) {
            Logger.log("getSearchWhere Error:" +e.getMessage());
            mWhere="";
        }
        return mWhere;
    }
    /**
     * Fills one diary row view. ll is the row layout, lRowID the record id, strName the title
     * text, iconIndex an optional icon key, strlmt a date key whose first eight characters also
     * set the colours, and attachments the record's attachment field. isSelected, isStriked and
     * isTabletMode change the background, the strike-through and the text colour. remoteUserNum,
     * hostSrc and the category colour decide the share icon.
     */
    static public void setContactRow(Context context, LinearLayout ll,
                                     long lRowID, String strName, String iconIndex,
                                     String strlmt,
                                     String attachments, int colRow, boolean isSend,
                                     boolean isTabletMode, boolean isSelected,
                                     boolean isStriked, boolean isRemote,
                                     int remoteUserNum, int hostSrc)
    {
        try {
            // The first eight characters of strlmt, read as a number, pick a palette colour by
            // remainder: a prefix of 12345678 with 10 palette colours gives index 8. A key that is
            // shorter or not numeric throws, and the error is only logged.
            int item_themeid= (int) Long.parseLong(strlmt.substring(0,8))% ColorPalette.getColorCount();
            ll.setBackgroundColor(ColorPalette.getColor(item_themeid).first);
        }catch (Exception ex) {
            // If logging this error also fails, the method returns without filling any part of the
            // row.
            try {
                Logger.log("Set diary theme error :" + ex.getMessage());
            } catch (Exception exx) {
                Logger.log("setContactRow Error:" + exx.getMessage());
                return;
            }
        }
        try{
            LinearLayout ll_onclick =(LinearLayout)ll.findViewById(R.id.ll_onclick);
            String pictureUri = AttachmentUtils.getItemDefaultPicture(context, lRowID,2,attachments);
            String strName2;
            if (strName==null) strName2="";
            else strName2 =strName;
            // Long titles are cut before trimming: a 250-character name shows its first 200
            // characters followed by "...".
            if (strName2.length() > 200) {
                strName2=strName2.substring(0,200)+"...";
            }
            strName2=strName2.trim();
            if (isSelected) {
                ll_onclick.setBackgroundResource(R.drawable.custom_contact_row_selected);
            }else {
                ll_onclick.setBackgroundResource(R.drawable.custom_contact_row);
            }

            try {
                TextView txtRowID = (TextView)ll_onclick.findViewById(R.id.txtRowID);
                txtRowID.setText(Long.toString(lRowID));
            } catch (Exception ex) {
                Logger.log("Get txtRowID Error:" + ex.getMessage());
            }

            // The category colour is looked up once here and passed to setShareIcon further down.
            CategoryColor catcolor = CategoryColors.findItemCategory(context,"events",lRowID);


            try{
                LinearLayout catcol=(LinearLayout)ll_onclick.findViewById(R.id.ll_cate);
                // The category strip takes the same palette colour as the row background, computed
                // again from strlmt.
                int item_themeid2= (int) Long.parseLong(strlmt.substring(0,8))% ColorPalette.getColorCount();
                catcol.setBackgroundColor(ColorPalette.getColor(item_themeid2).first);
            } catch (Exception ex) {
                Logger.log("Set catcolor Error:" + ex.getMessage());
            }


            // Title and date text are white unless the row has no picture, is not in tablet mode
            // and sync mode is automatic; then they are black.
            int remoteColor=0xFFFFFFFF;
            if (AppUtils.isNullOrEmpty(pictureUri) && !isTabletMode && AppUtils.isSyncModeAuto()) remoteColor=0xFF000000;
            try {


                ImageView img_att = (ImageView)ll_onclick.findViewById(R.id.img_att);
                // The attachment marker shows only when the record has attachments but no picture.
                if(AttachmentUtils.hasAttachments(attachments) && AppUtils.isNullOrEmpty(pictureUri)){
                    img_att.setVisibility(View.VISIBLE);
                }else {
                    img_att.setVisibility(View.GONE);
                }                                    
            } catch (Exception ex) {
                Logger.log("set Att Error:" + ex.getMessage());
            }

            try {
                ImageView img_share = (ImageView)ll_onclick.findViewById(R.id.img_share);
                // setShareIcon both prepares the icon and reports whether one applies, and that
                // result alone decides whether the icon is visible.
                boolean exists = MessageHelper.setShareIcon(context, img_share,remoteUserNum,hostSrc,catcolor);
                if (exists){
                    img_share.setVisibility(View.VISIBLE);
                }else {
                    img_share.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Logger.log("set share Error:" + ex.getMessage());
            }


            try {
                TextView tv_title=(TextView)ll_onclick.findViewById(R.id.tv_title);
                TextView tv_title_small=(TextView)ll_onclick.findViewById(R.id.tv_title_small);


            if (AppUtils.isTabletScreen(context)) {
                tv_title.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                tv_title_small.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            } else {
                tv_title.setTextAppearance(context, android.R.style.TextAppearance_Small);
                tv_title_small.setTextAppearance(context, android.R.style.TextAppearance_Small);
            }

            tv_title.setTextColor(remoteColor);
            tv_title.setText(strName2);

            tv_title_small.setTextColor(remoteColor);
            tv_title_small.setText(strName2);
            // Overrides the remoteColor set just above, so the overlay title is always white on a
            // translucent grey band.
            tv_title_small.setTextColor(0xFFFFFFFF);
            tv_title_small.setBackgroundColor(0x55555555);

                if (isStriked){
                    AppUtils.setStrikeThrough(tv_title,true);
                    AppUtils.setStrikeThrough(tv_title_small,true);
                }else{
                    AppUtils.setStrikeThrough(tv_title,false);
                    AppUtils.setStrikeThrough(tv_title_small,false);
                }

                // With a picture, the main title is INVISIBLE, so it still reserves three lines of
                // space, and the small overlay title shows. Without one, the two-line title shows
                // and the overlay leaves the layout entirely.
                if(!AppUtils.isNullOrEmpty(pictureUri)){
                    tv_title.setLines(3);
                    tv_title.setVisibility(View.INVISIBLE);
                    tv_title_small.setVisibility(View.VISIBLE);
                }else{
                    tv_title.setLines(2);
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title_small.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                Logger.log("Get strName Error:" +ex.getMessage());
            }

            try {
                TextView tv_date1=(TextView)ll_onclick.findViewById(R.id.tv_date1);
                TextView tv_date2=(TextView)ll_onclick.findViewById(R.id.tv_date2);
                tv_date1.setTextColor(remoteColor);
                tv_date2.setTextColor(remoteColor);
                tv_date2.setVisibility(View.GONE);//hide year

                // Today's date is read once and compared field by field with the parsed date key.
                Calendar today_cal=Calendar.getInstance();
                int cyear=today_cal.get(Calendar.YEAR);
                int cmonth=today_cal.get(Calendar.MONTH);
                int cday=today_cal.get(Calendar.DAY_OF_MONTH);

                // Date keys that AppUtils reports as out of range hide both date labels.
                if (AppUtils.isDateOutOfRange(strlmt)) {
                    tv_date1.setVisibility(View.GONE);
                    tv_date2.setVisibility(View.GONE);
                }else {

                    Calendar cal = AppUtils.parseDateKey(strlmt);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    // The same day shows the Today string; another day in this year shows day and
                    // short month only; a day in another year shows day and month plus the year in
                    // the second label.
                    if (cyear == year && cmonth == month && cday == day) {
                        tv_date1.setText(R.string.today);
                        tv_date1.setVisibility(View.VISIBLE);
                        tv_date2.setVisibility(View.GONE);
                    } else {
                        if (cyear != year) {
                            // SimpleDateFormat with no locale argument uses the device's default
                            // locale for the month name.
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM");
                            tv_date1.setText(dateFormatter.format(cal.getTime()));
                            tv_date2.setText(Integer.toString(year));
                            tv_date1.setVisibility(View.VISIBLE);
                            tv_date2.setVisibility(View.VISIBLE);
                        } else {
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM");
                            tv_date1.setText(dateFormatter.format(cal.getTime()));
                            tv_date1.setVisibility(View.VISIBLE);
                            tv_date2.setVisibility(View.GONE);
                        }
                    }
                }

            } catch (Exception ex) {
                Logger.log("Get strlmt Error:" + ex.getMessage());
            }

            try {
                ImageView icon = (ImageView)ll.findViewById(R.id.img_icon);
                // Rows with no icon key hide the icon. Otherwise the resource for that key is
                // decoded with inSampleSize 2, half its width and height, which keeps the bitmap
                // to a quarter of the pixels.
                if (AppUtils.isNullOrEmpty(iconIndex)) {
                    icon.setVisibility(View.GONE);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();                    
                    icon.setVisibility(View.VISIBLE);
                    options.inSampleSize = 2;
                    Resources r=context.getResources();
                    int iconId=IconManager.iconIdForIndex(iconIndex);
                    Bitmap bmp = BitmapFactory.decodeResource(r, iconId,options);
                    icon.setImageBitmap(bmp);
                }
            } catch (Exception ex) {
                Logger.log("Set Icon Error:" + ex.getMessage());
            }
            RelativeLayout rl_frame = (RelativeLayout)ll.findViewById(R.id.rl_frame);

            // startDraw receives pictureUri even when it is empty, and the frame background is set
            // transparent after the draw is started.
            DrawRowPictureTask.startDraw(rl_frame, pictureUri,false, false);
            rl_frame.setBackgroundColor(Color.TRANSPARENT);

        }catch (Exception ex) {
            Logger.log("setContactRow Error:" + ex.getMessage());
        }
    }

    /**
     * Runs the diary list query on the events table: the search condition from getSearchWhere
     * ANDed with a time cutoff, sorted by start descending. selectItems and endSelection are
     * called back to back on the same store.
     */
    static public void executeDisplayQuery(ContactDatabase mStore,
                                           int category_id, String where_string,
                                           String selected_month) {
        try {
            String selected_column_name="start";
            String sortOrder=" desc";
            Logger.log("COMM_DIARY ExecuteDisplayQuery");

            // The fourth selectItems argument is built by wrapXMLField from a fixed field name and
            // value.
            String categories= AppUtils.wrapXMLField("cate_names","vcDiary");
            String mWhere;
            String mTable = "events";
            String where_text = where_string;
            mWhere = getSearchWhere(mStore,where_text);

            // The cutoff compares start with the current time formatted to the minute, so entries
            // dated later than now are left out; it depends on that string format ordering like
            // time.
            String currentWhere = "start <= '"+ AppUtils.formatDateTimeNoSeconds(Calendar.getInstance())+
                    "' ";
                // With no search text the cutoff alone is the WHERE clause; otherwise the
                // parenthesised search condition comes first and the cutoff is ANDed after it.
                if (mWhere != null && mWhere.length() != 0 ) {
                    mWhere = mWhere+"  and "+ currentWhere;
                } else {
                    mWhere = currentWhere;
                }

            mStore.selectItems(mTable,
                    mWhere,
                    selected_column_name + sortOrder,
                    categories);
            mStore.endSelection();
        } catch (Exception ex) {
            Logger.log("ExecuteDisplayQuery Error:" +ex.getMessage());
        }
    }

}
