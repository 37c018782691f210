/*
 * Saves and loads the settings of one event widget, keyed by the widget id, as a tagged text value
 * in the "events" records of ContactDatabase. saveEventConfigWithTheme either builds a new value
 * from the arguments or merges the arguments into the stored one. In both cases it rewrites the
 * whole value. loadEventConfig parses that value into the instance fields, supplying defaults for
 * missing or bad entries and clamping mode, seq and theme. The getters then expose the parsed
 * fields. Both methods log any failure and return without throwing.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import java.util.Calendar;

public class EventWidgetConfig {
    /**
     * Defaults used when no record exists; loadEventConfig keeps mode in 0 to 2, keeps seq at 0 or
     * more, and resets a theme at or above ThemeStyles.getThemeCount() to 0.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private String filterBy = "";
    private String showButtons = "False";
    private String showPopup = "False";
    private int mode = 0;
    private int seq = 0;
    private int theme = 0;

    /**
     * Passes theme -1, which keeps a stored theme or leaves the theme out of a new record.
     */
    public static void saveEventConfig(Context context, int appWidgetId, String strFilter, Calendar currentCal, String sShow, int pMode, int seq, String sPopup) {
        saveEventConfigWithTheme(context, appWidgetId, strFilter, currentCal, sShow, pMode, seq, sPopup, -1);
    }

    /**
     * The arguments mean "leave unchanged" when they are null (strings and calendar), when pMode
     * or theme is negative, or when seq is 0 or less. For example, seq 0 with theme -1 on an
     * existing record keeps the stored seq and theme.
     */
    public static void saveEventConfigWithTheme(Context context, int appWidgetId, String strFilter, Calendar currentCal, String sShow, int pMode, int seq, String sPopup, int theme) {
        try {

            Logger.log("saveEventConfig:" + appWidgetId);
            Logger.log("saveEventConfig strFilter:" + strFilter);
            Logger.log("saveEventConfig sShow:" + sShow);
            Logger.log("saveEventConfig sPopup:" + sPopup);
            Logger.log("saveEventConfig pMode:" + pMode);
            Logger.log("saveEventConfig seq:" + seq);
            Logger.log("saveEventConfig theme:" + theme);
            if (currentCal != null)
                Logger.log("saveEventConfig cal:" + AppUtils.formatDateKey(currentCal));

            ContactDatabase db = new ContactDatabase(context);
            db.open();
            // Selects the record for this widget id; a count of 0 means the widget has no saved
            // settings yet.
            db.selectRecords("events", appWidgetId);
            String dbXMLValue, dbFilter, dbCal, dbShow, dbPopup, dbseq, dbMode, dbTheme, dbValue = null;
            if (db.getCount() == 0) {

                dbXMLValue = "";

                // A new record contains only the values actually supplied; omitted ones are later
                // filled with defaults by loadEventConfig.
                if (currentCal != null)
                    dbXMLValue = dbXMLValue + "<vc_field_currentCalendar>" + AppUtils.formatDateKey(currentCal) + "</vc_field_currentCalendar>";
                if (strFilter != null)
                    dbXMLValue = dbXMLValue + "<vc_field_FilterBy>" + strFilter + "</vc_field_FilterBy>";
                if (sShow != null)
                    dbXMLValue = dbXMLValue + "<vc_field_showbuttons>" + sShow + "</vc_field_showbuttons>";
                if (sPopup != null)
                    dbXMLValue = dbXMLValue + "<vc_field_showPopup>" + sPopup + "</vc_field_showPopup>";
                if (seq > 0)
                    dbXMLValue = dbXMLValue + "<vc_field_seq>" + seq + "</vc_field_seq>";
                if (pMode >= 0)
                    dbXMLValue = dbXMLValue + "<vc_field_mode>" + pMode + "</vc_field_mode>";
                if (theme >= 0)
                    dbXMLValue = dbXMLValue + "<vc_field_theme>" + theme + "</vc_field_theme>";

                Logger.log("saveEventConfig 0 XML:" + dbXMLValue);

                // Reused as the widget id string that saveRecord receives along with the new
                // value.
                dbValue = Integer.toString(appWidgetId);
            } else {
                // Column data1 holds the tagged settings text; each field is pulled out by its tag
                // name.
                dbValue = db.getString("data1");
                dbFilter = AppUtils.getXMLValue(dbValue, "vc_field_FilterBy");
                dbCal = AppUtils.getXMLValue(dbValue, "vc_field_currentCalendar");
                dbShow = AppUtils.getXMLValue(dbValue, "vc_field_showbuttons");
                dbPopup = AppUtils.getXMLValue(dbValue, "vc_field_showPopup");
                dbMode = AppUtils.getXMLValue(dbValue, "vc_field_mode");
                dbseq = AppUtils.getXMLValue(dbValue, "vc_field_seq");
                dbTheme = AppUtils.getXMLValue(dbValue, "vc_field_theme");

                // Supplied arguments override the stored values one by one; the rest are carried
                // over as read.
                if (strFilter != null)
                    dbFilter = strFilter;
                if (currentCal != null)
                    dbCal = AppUtils.formatDateKey(currentCal);
                if (sShow != null)
                    dbShow = sShow;
                if (sPopup != null)
                    dbPopup = sPopup;
                if (pMode >= 0)
                    dbMode = Integer.toString(pMode);
                if (theme >= 0)
                    dbTheme = Integer.toString(theme);
                if (seq > 0)
                    dbseq = Integer.toString(seq);

                // The tag order differs from the new-record branch (seq is last here);
                // loadEventConfig looks each field up by tag, not by position.
                dbXMLValue = "";
                if (dbCal != null)
                    dbXMLValue = dbXMLValue + "<vc_field_currentCalendar>" + dbCal + "</vc_field_currentCalendar>";
                if (dbFilter != null)
                    dbXMLValue = dbXMLValue + "<vc_field_FilterBy>" + dbFilter + "</vc_field_FilterBy>";
                if (dbShow != null)
                    dbXMLValue = dbXMLValue + "<vc_field_showbuttons>" + dbShow + "</vc_field_showbuttons>";
                if (dbPopup != null)
                    dbXMLValue = dbXMLValue + "<vc_field_showPopup>" + dbPopup + "</vc_field_showPopup>";
                if (dbMode != null)
                    dbXMLValue = dbXMLValue + "<vc_field_mode>" + dbMode + "</vc_field_mode>";
                if (dbTheme != null)
                    dbXMLValue = dbXMLValue + "<vc_field_theme>" + dbTheme + "</vc_field_theme>";
                if (dbseq != null)
                    dbXMLValue = dbXMLValue + "<vc_field_seq>" + dbseq + "</vc_field_seq>";

                Logger.log("saveEventConfig 1 XML:" + dbXMLValue);

                // dbValue held the stored text until here; it now becomes the widget id for
                // saveRecord.
                dbValue = Integer.toString(appWidgetId);
            }
            // Both branches end in this one call with the full rebuilt value.
            db.saveRecord("events", dbValue, null, null, dbXMLValue, null);
            db.close();
        } catch (Exception ex) {
            Logger.log("saveEventConfig Error:" + ex.getMessage());
        }
    }

    public int getTheme() {
        return theme;
    }

    /**
     * With emptyAsBlank set, a null filter is returned as "".
     */
    public String getFilterBy(boolean emptyAsBlank) {
        if (emptyAsBlank) {
            return (filterBy == null) ? "" : filterBy;
        } else {
            return filterBy;
        }
    }

    public void loadEventConfig(Context context, int appWidgetId) {
        try {
            Logger.log("EventWidgetConf getEventConfig:" + appWidgetId);
            ContactDatabase db = new ContactDatabase(context);
            db.open();
            String tempString;
            String tempNull = null;
            db.selectRecords("events", appWidgetId);
            // No stored record: every field is reset to its default rather than kept from an
            // earlier load.
            if (db.getCount() == 0) {
                Logger.log("Count=0");
                currentCalendar = Calendar.getInstance();
                filterBy = "";
                showButtons = "False";
                showPopup = "False";
                mode = 0;
                theme = 0;
                seq = 0;
            } else {
                tempString = db.getString("data1");
                Logger.log("getEventConfig XML:" + tempString);
                filterBy = AppUtils.getXMLValue(tempString, "vc_field_FilterBy");
                // A missing tag yields null here; it is replaced so callers receive "" or "False"
                // rather than null.
                if (filterBy == null)
                    filterBy = "";
                showButtons = AppUtils.getXMLValue(tempString, "vc_field_showbuttons");
                if (showButtons == null)
                    showButtons = "False";
                showPopup = AppUtils.getXMLValue(tempString, "vc_field_showPopup");
                if (showPopup == null)
                    showPopup = "False";
                // Each date or number is parsed in its own try, so one bad entry resets only that
                // field.
                try {
                    tempNull = AppUtils.getXMLValue(tempString, "vc_field_currentCalendar");
                    if (AppUtils.isNullOrEmpty(tempNull))
                        currentCalendar = Calendar.getInstance();
                    else
                        currentCalendar = AppUtils.parseDate2(tempNull);
                } catch (Exception ex0) {
                    currentCalendar = Calendar.getInstance();
                    Logger.log("Get currentCalendar Error:" + ex0.getMessage());
                }
                try {
                    tempNull = AppUtils.getXMLValue(tempString, "vc_field_theme");
                    if (AppUtils.isNullOrEmpty(tempNull))
                        theme = 0;
                    else
                        theme = Integer.parseInt(tempNull);
                    if (theme >= ThemeStyles.getThemeCount())
                        theme = 0;
                } catch (Exception ex0) {
                    theme = 0;
                    Logger.log("Get theme Error:" + ex0.getMessage());
                }
                try {
                    tempNull = AppUtils.getXMLValue(tempString, "vc_field_mode");
                    if (AppUtils.isNullOrEmpty(tempNull))
                        mode = 0;
                    else
                        mode = Integer.parseInt(tempNull);
                } catch (Exception ex0) {
                    mode = 0;
                    Logger.log("Get mode Error:" + ex0.getMessage());
                }
                // Clamps out-of-range modes, e.g. a stored 5 becomes 2 and -1 becomes 0.
                if (mode > 2)
                    mode = 2;
                if (mode < 0)
                    mode = 0;

                try {
                    tempNull = AppUtils.getXMLValue(tempString, "vc_field_seq");
                    if (AppUtils.isNullOrEmpty(tempNull))
                        seq = 0;
                    else
                        seq = Integer.parseInt(tempNull);
                } catch (Exception ex0) {
                    seq = 0;
                    Logger.log("Get seq Error:" + ex0.getMessage());
                }
                // A negative stored seq is treated as 0.
                if (seq < 0)
                    seq = 0;
            }
            db.close();
            Logger.log("currentCalendar:" + AppUtils.formatDateKey(currentCalendar));
            Logger.log("strCatFilter:" + filterBy);
        } catch (Exception ex) {
            Logger.log("getEventConfig Error:" + ex.getMessage());
        }
    }

    public int getSeq() {
        return seq;
    }

    public int getMode() {
        return mode;
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public String getShowPopup() {
        return showPopup;
    }

    public String getShowButtons() {
        return showButtons;
    }
}
