/*
 * Collects the static helpers that the app's screens, widgets and services share, plus app-wide
 * state held in public static fields. Dates move between layers as digit keys (yyyyMMdd,
 * optionally followed by HHmm and ss): parseKey reads them into a Calendar in a given zone, and
 * fmt writes them back in that calendar's own zone. Text fields travel inside vc_-prefixed XML
 * tags, which the wrap, extract and split helpers build and read by plain string search. Settings
 * live in TaskDatabase as "True"/"False" strings through flag and setFlag. Screens, services and
 * alarms start through screen, start, startSvc and the alarm helpers, which log failures instead
 * of throwing. initialize or initCommon must run before anything that reads appContext; until
 * then, helpers such as startDateMillis and setLicenseValid fall back or skip their work.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.Buddy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by all screens: date keys and formats, the app's XML tag format, text and
 * view helpers, intents that open screens, and app-wide state flags.
 */
public class AppUtils {

    // ---------------------------------------------------------------- app-wide state

    public static final String BANNER_DATE_FORMAT = "EEE, MMM d";
    /**
     * Patterns for SimpleDateFormat display. loadDateFormats later replaces dateDisplayFormat,
     * timeFormat and timeDisplayFormat with the device's choices, so those three hold these
     * defaults only until an activity has been set up.
     */
    public static String dateFormat = "yyyy-MM-dd";
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String dateDisplayFormat = "EEE, MMM d, yyyy";
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm";
    public static String longDateFormat = "EEEE, MMMM d, yyyy";
    public static String timeFormat = "HH:mm";
    public static String timeDisplayFormat = "HH:mm";
    public static String dayMonthFormat = "d MMM";
    public static String monthDayFormat = "MMM d";
    public static String monthYearFormat = "MMMM yyyy";
    public static String groupDateFormat = "EEE, MMM d";

    /**
     * The getAccount... helpers fill these from the contacts settings on first use. null means not
     * read yet; after the first read, a later change to the stored setting is not picked up while
     * the field keeps its value.
     */
    public static String accountName, accountNameImport, accountType, accountTypeImport;
    public static String appVersion = "1.0";
    public static String currentAccount, currentCalendarName, currentOwner, currentStatus, currentTitle, currentSubject;
    public static String currentPriority = "", currentRecurrence = "", currentReminder = "", currentUrl = "", currentSource;
    public static String deviceModel;
    public static String lastSyncTime;
    /**
     * currentDate holds the last login time that isLoggedIn measures against, and
     * extendLoginFromWidget renews it. lastChkTime is the mark that isNewsRunRecently and
     * setRetryTimeLong share.
     */
    public static Calendar currentDate, lastChkTime;
    public static boolean alarmScheduled, autoSyncLicensed, autoSyncPending, busyFlag, checkedFlag, contactsChanged;
    public static boolean eventsChanged, notesChanged, tasksChanged, widgetChanged, isActive, isAlarmOn, isAllDay;
    public static boolean isCalendarLoaded, isDirty, isFirstRun, isLedOn, isLicensed, isMonthView, isNightMode;
    public static boolean isNotifyEnabled, isReadOnly, isRestored, isSyncDirtyTasks, isSyncInProgress, isSyncingGoogle;
    public static boolean isUpdateAvailable, isWeekView, keepScreenOn, needRestart, needsCleanup, needsRefresh;
    public static boolean refreshPending, refreshRequired, searchAutostart, showBirthdays = true, showEvents = true;
    public static boolean showHolidays, showNotes = true, showTasks = true, tasksSyncing, trackChanges = true;
    /**
     * Defaults used before the database settings are read; initCommon overwrites
     * defaultReminderMinutes from the stored "event_reminder_min" setting.
     */
    public static int defaultReminderMinutes = 15, encryptionMode = 0, eventCount = 0, googleSyncDelay = 60;
    public static int maxCacheSize = 200, pageSize = 50, specialBuildFlag = 0, themeCode = 0;

    /** Days a first install may be used before a licence is needed. */
    public static final int TRIAL_DAYS = 30;

    /**
     * The package name, read once and kept until resetCache clears it.
     */
    private static String cachedPackage;
    /**
     * Counters for nextNotificationId and nextRequestCode. They are not stored, so each new
     * process starts again at 1001 and 5001.
     */
    private static int notificationId = 1000;
    private static int requestCode = 5000;
    /**
     * Holds only the value last passed to setTag.
     */
    private static String lastTag;

    // ---------------------------------------------------------------- strings

    public static boolean isNullOrEmpty(String s) { return s == null || s.length() == 0; }
    /**
     * Unlike isNullOrEmpty, whitespace-only text counts as empty here, so "  " is empty for
     * isEmpty but not for isNullOrEmpty.
     */
    public static boolean isEmpty(String s) { return s == null || s.trim().length() == 0; }
    public static boolean isBlank(String s) { return isEmpty(s); }
    public static String nullToEmpty(String s) { return s == null ? "" : s; }
    public static String nullToEmpty2(String s) { return s == null ? "" : s; }
    public static String safeText(String s) { return s == null ? "" : s; }
    public static boolean isEqualNullSafe(String a, String b) { return nullToEmpty(a).equals(nullToEmpty(b)); }
    public static boolean sameText(String a, String b) { return isEqualNullSafe(a, b); }
    public static boolean isSameText(String a, String b) { return isEqualNullSafe(a, b); }
    public static boolean isSame(String a, String b) { return isEqualNullSafe(a, b); }
    public static boolean textEquals(String a, String b) { return isEqualNullSafe(a, b); }
    /**
     * Accepts "true" and "yes" in any case, and "1". The "True"/"False" strings that setFlag
     * writes therefore read back correctly, and anything else, including null, is false.
     */
    public static boolean parseBoolean(String s) { return s != null && (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes")); }
    public static boolean isTrue(String s) { return parseBoolean(s); }
    /**
     * The -1 limit keeps trailing empty pieces, so "a\n" counts as 2 lines and "a" as 1.
     */
    public static int countLines(String s) { return isNullOrEmpty(s) ? 0 : s.split("\n", -1).length; }
    public static String extractTitle(String s) { return firstLineTruncated(s); }
    /**
     * Trims first, so leading blank lines are dropped before the first line is taken. The result
     * is capped at 50 characters: a 70-character first line returns its first 50.
     */
    public static String firstLineTruncated(String s) {
        if (s == null) return "";
        String t = s.trim();
        int nl = t.indexOf('\n');
        if (nl >= 0) t = t.substring(0, nl);
        return t.length() > 50 ? t.substring(0, 50) : t;
    }
    /**
     * Compares only the digits, and at most the last seven of them. "+1 (555) 123-4567" gives
     * 15551234567 and "555-123-4567" gives 5551234567; n = min(7, 10) = 7, and both end in
     * 1234567, so they match. Text with no digits never matches.
     */
    public static boolean numbersMatch(String a, String b) {
        String x = nullToEmpty(a).replaceAll("[^0-9]", ""), y = nullToEmpty(b).replaceAll("[^0-9]", "");
        if (x.length() == 0 || y.length() == 0) return false;
        // When either number has fewer than seven digits, n shrinks to that length. "4567" then
        // matches any number ending in 4567.
        int n = Math.min(7, Math.min(x.length(), y.length()));
        return x.substring(x.length() - n).equals(y.substring(y.length() - n));
    }
    /**
     * Each address the platform's email pattern finds is appended, comma-separated, in order of
     * appearance. Text with none gives "".
     */
    public static String extractEmails(String s) {
        StringBuilder b = new StringBuilder();
        java.util.regex.Matcher m = android.util.Patterns.EMAIL_ADDRESS.matcher(nullToEmpty(s));
        while (m.find()) { if (b.length() > 0) b.append(','); b.append(m.group()); }
        return b.toString();
    }
    /** The part of a licence key that starts at start and is length characters long ("" past its end). */
    public static String computeChecksumLetter(String s, int start, int length) {
        // A start past the end, or null text, gives "". A length that runs past the end is cut at
        // the end: "ABCDEFG" with start 5 and length 4 gives "FG".
        if (s == null || start >= s.length()) return "";
        return s.substring(start, Math.min(s.length(), start + length));
    }
    public static String formatFullName(int mode, String a, String b, String c, String d) { return formatName(mode, a, b, c, d); }
    public static String getContactName(int mode, String a, String b, String c, String d) { return formatName(mode, a, b, c, d); }

    /** Joins the non-empty name parts; mode 1 puts the last part first ("Last, First Middle"). */
    public static String formatName(int mode, String first, String middle, String last, String company) {
        StringBuilder b = new StringBuilder();
        // The "Last, First Middle" form is used only when a last name exists. Otherwise mode 1
        // falls through to the plain order.
        if (mode == 1 && !isEmpty(last)) {
            b.append(last.trim());
            String rest = join(" ", first, middle);
            if (rest.length() > 0) b.append(", ").append(rest);
        } else {
            b.append(join(" ", first, middle, last));
        }
        // The company is used only when every name part is empty, so a contact with just a company
        // still gets a label.
        if (b.length() == 0 && !isEmpty(company)) b.append(company.trim());
        return b.toString();
    }
    /**
     * Skips empty and whitespace-only parts and trims the rest, so join(" ", " Ann ", "", "Lee")
     * gives "Ann Lee", with no doubled separators.
     */
    static String join(String sep, String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) if (!isEmpty(p)) { if (b.length() > 0) b.append(sep); b.append(p.trim()); }
        return b.toString();
    }
    public static int getNameFormat() { return 0; }
    public static int getContactNameMode() { return 0; }

    // ---------------------------------------------------------------- dates: keys are yyyyMMdd[HHmm[ss]]

    static String fmt(String pattern, Calendar c) {
        // Locale.US keeps the key's digits and layout the same whatever the device language, so
        // stored keys stay comparable.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        // Formatting in the calendar's own zone writes its wall-clock time. A UTC calendar
        // therefore yields a UTC key, which getUtcTimestamp relies on.
        f.setTimeZone(c.getTimeZone());
        return f.format(c.getTime());
    }
    /**
     * A null calendar gives "" rather than failing. The same holds for the 12- and 14-digit forms
     * below, but not for formatHourMinute or getYearMonthKey.
     */
    public static String formatDateKey(Calendar c) { return c == null ? "" : fmt("yyyyMMdd", c); }
    public static String toDateString(Calendar c) { return formatDateKey(c); }
    public static String formatDate(Calendar c) { return formatDateKey(c); }
    public static String formatDateTimeNoSeconds(Calendar c) { return c == null ? "" : fmt("yyyyMMddHHmm", c); }
    public static String formatDateTimeWithSeconds(Calendar c) { return c == null ? "" : fmt("yyyyMMddHHmmss", c); }
    public static String formatDateTime(Calendar c) { return formatDateTimeWithSeconds(c); }
    public static String formatDateTime(String key) { return nullToEmpty(key); }
    public static String formatTimestamp(Calendar c) { return formatDateTimeWithSeconds(c); }
    public static String formatHourMinute(Calendar c) { return fmt("HHmm", c); }
    public static String getYearMonthKey(Calendar c) { return fmt("yyyyMM", c); }
    public static Calendar formatCalendar(Calendar c) { return c; }
    public static String nowTimestamp() { return formatDateTimeWithSeconds(Calendar.getInstance()); }
    public static String getCurrentTime() { return nowTimestamp(); }
    public static String getCurrentDateTimeString() { return nowTimestamp(); }
    /**
     * Fourteen digits of the current UTC wall-clock time, in the same key form the rest of this
     * class parses.
     */
    public static String getUtcTimestamp() { return formatDateTimeWithSeconds(Calendar.getInstance(TimeZone.getTimeZone("UTC"))); }
    /**
     * Milliseconds since the epoch as decimal text, not a date key.
     */
    public static String getUtcTimestamp2() { return Long.toString(System.currentTimeMillis()); }
    /**
     * Seconds since the epoch in base 36, uppercased, which makes a short code. The ...Long form
     * does the same with milliseconds.
     */
    public static String buildTimestampCode() { return Long.toString(System.currentTimeMillis() / 1000L, 36).toUpperCase(Locale.US); }
    public static String buildTimestampCodeLong() { return Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.US); }

    /** Reads a date key of 8, 12 or 14 digits in the given zone; null when it is no date. */
    static Calendar parseKey(String s, TimeZone tz) {
        // Only the first eight characters must be digits; anything after them is read as hour,
        // minute and second only when the key is long enough.
        if (s == null) return null;
        String d = s.trim();
        // Trimmed text shorter than eight characters, or not starting with eight digits, is not a
        // date, so the callers return the key unchanged or treat it as empty.
        if (d.length() < 8 || !d.substring(0, 8).matches("\\d{8}")) return null;
        Calendar c = Calendar.getInstance(tz);
        // Clearing first zeroes every field, so a date-only key yields midnight and a 12-digit key
        // has zero seconds and milliseconds.
        c.clear();
        try {
            // Calendar months count from 0, so "03" becomes 2 (March).
            c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6, 8)));
            // Characters 9 to 12 are read as hour and minute only for keys of 12 or more
            // characters. A non-numeric tail there ends in the catch, which returns null.
            if (d.length() >= 12) { c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.substring(8, 10))); c.set(Calendar.MINUTE, Integer.parseInt(d.substring(10, 12))); }
            if (d.length() >= 14) c.set(Calendar.SECOND, Integer.parseInt(d.substring(12, 14)));
        } catch (NumberFormatException e) {
            return null;
        }
        return c;
    }
    public static Calendar parseDate(String s) { return parseKey(s, TimeZone.getDefault()); }
    public static Calendar parseDate2(String s) { return parseKey(s, TimeZone.getDefault()); }
    public static Calendar parseDateKey(String s) { return parseKey(s, TimeZone.getDefault()); }
    public static Calendar parseDateKey2(String s) { return parseKey(s, TimeZone.getDefault()); }
    public static Calendar parseDateTime(String s) { return parseKey(s, TimeZone.getDefault()); }
    public static Calendar toCalendar(String s) { return parseKey(s, TimeZone.getDefault()); }

    public static String convertFromUtc(String key) { return utcToLocal(key); }
    /**
     * Reads the key as UTC wall time and rewrites the same instant in the device zone.
     */
    public static String utcToLocal(String key) {
        Calendar c = parseKey(key, TimeZone.getTimeZone("UTC"));
        if (c == null) return key;
        Calendar l = Calendar.getInstance(); l.setTimeInMillis(c.getTimeInMillis());
        // The result keeps the input's length between 8 and 14 digits. "202403051030" (12 digits)
        // read as UTC, on a device two hours ahead of UTC, gives "202403051230"; a longer key is
        // cut to 14 digits.
        return formatDateTimeWithSeconds(l).substring(0, Math.min(14, Math.max(key.trim().length(), 8)));
    }
    public static String parseTime(String utcKey) { return utcToLocal(utcKey); }
    /**
     * The reverse of utcToLocal: reads the key in the device zone and writes the UTC wall time.
     */
    public static String convertToUtc(String key) {
        Calendar c = parseKey(key, TimeZone.getDefault());
        if (c == null) return key;
        Calendar u = Calendar.getInstance(TimeZone.getTimeZone("UTC")); u.setTimeInMillis(c.getTimeInMillis());
        // The length is kept, so a date-only key can move to another day. "20240305" is local
        // midnight; on a device two hours ahead of UTC that instant is 22:00 on the 4th in UTC,
        // which gives "20240304".
        return formatDateTimeWithSeconds(u).substring(0, Math.min(14, Math.max(key.trim().length(), 8)));
    }
    public static String toUtcDateTime(String key) { return convertToUtc(key); }
    /**
     * The key is read as UTC, but SimpleDateFormat created here uses the device zone, so the text
     * shows local time in the dateTimeFormat pattern.
     */
    public static String printDateFromUtc(String key) {
        Calendar c = parseKey(key, TimeZone.getTimeZone("UTC"));
        if (c == null) return nullToEmpty(key);
        return new SimpleDateFormat(dateTimeFormat, Locale.getDefault()).format(c.getTime());
    }
    /** Moves a key from one zone to another (empty zone names mean the device zone). */
    public static String convertTimeZone(String key, String fromTz, String toTz) {
        // An unknown zone id given to TimeZone.getTimeZone falls back to GMT, so only isEmpty
        // selects the device zone.
        Calendar c = parseKey(key, isEmpty(fromTz) ? TimeZone.getDefault() : TimeZone.getTimeZone(fromTz));
        if (c == null) return key;
        Calendar o = Calendar.getInstance(isEmpty(toTz) ? TimeZone.getDefault() : TimeZone.getTimeZone(toTz));
        o.setTimeInMillis(c.getTimeInMillis());
        // The result is always 12 digits, whatever the input length. "20240305" moved from UTC to
        // a zone two hours ahead gives "202403050200".
        return formatDateTimeNoSeconds(o);
    }
    public static String convertTimeFromUtc(String key, String tz) { return convertTimeZone(key, "UTC", tz); }
    public static String convertTimeZone2(String key, String tz) { return convertTimeZone(key, tz, null); }
    public static String convertTimeZoneToDefault(String key, String tz) { return convertTimeZone(key, tz, null); }
    public static String adjustForDst(String key, String tz) { return convertTimeZone(key, tz, null); }
    public static String convertTimeZone(Calendar c) { Calendar l = Calendar.getInstance(); l.setTimeInMillis(c.getTimeInMillis()); return formatDateTimeNoSeconds(l); }

    /** A stored date is "none" when empty or set to the far-future marker (year 4500 and later). */
    public static boolean isDateOutOfRange(String key) {
        // Covers three cases: text that is no date, the far-future marker (years 4500 and later),
        // and years before 1900. Each of them means the stored date is unset.
        Calendar c = parseKey(key, TimeZone.getDefault());
        return c == null || c.get(Calendar.YEAR) >= 4500 || c.get(Calendar.YEAR) < 1900;
    }
    public static boolean isEmptyDate(String key) { return isDateOutOfRange(key); }
    /**
     * Needs 12 to 14 digits with nothing else, so a date-only key or one with separators is
     * rejected even when it parses.
     */
    public static boolean isValidLmt(String key) { return key != null && key.trim().matches("\\d{12,14}") && !isDateOutOfRange(key); }
    public static boolean isSameDate(String a, String b) {
        // When either date is unset, the two match only if both are unset. Otherwise only the
        // yyyyMMdd prefix is compared, so times are ignored.
        if (isEmptyDate(a) || isEmptyDate(b)) return isEmptyDate(a) == isEmptyDate(b);
        return a.substring(0, 8).equals(b.substring(0, 8));
    }
    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
    public static boolean isSameMonth(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }
    /**
     * Plain string order. For keys of equal length this is time order; a shorter key that is a
     * prefix counts as earlier, so "202403051030" is later than "20240305".
     */
    public static boolean isLaterThan(String a, String b) { return nullToEmpty(a).compareTo(nullToEmpty(b)) > 0; }
    /**
     * Both ends are inclusive: a range that ends exactly when the other starts still counts as
     * overlapping. Any null bound gives false.
     */
    public static boolean overlapsRange(Calendar s1, Calendar e1, Calendar s2, Calendar e2) {
        return s1 != null && e1 != null && s2 != null && e2 != null && !s2.after(e1) && !e2.before(s1);
    }
    /**
     * Changes the calendar in place to midnight of its own day, in its own zone.
     */
    public static void clearTimeOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
    }
    public static void normalizeTime(Calendar c) { c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0); }
    /** The same instant, read in UTC: the sync marks and their logs are kept in UTC to the second. */
    public static Calendar normalizeCalendar(Calendar c) { if (c != null) c.setTimeZone(TimeZone.getTimeZone("UTC")); return c; }
    /** key moved by target less base; a target that is a date alone moves by whole days, so key keeps its time of day (a paste's day). */
    public static String moveDateBy(String base, String target, String key) {
        // When the target is a bare date, the base is also cut to its date. This way the move is
        // counted in whole days from day to day, and the time in base does not leak into the
        // shift.
        if (base != null && target != null && target.trim().length() == 8 && base.length() > 8) base = base.substring(0, 8);
        Calendar b = parseKey(base, TimeZone.getDefault()), t = parseKey(target, TimeZone.getDefault()), k = parseKey(key, TimeZone.getDefault());
        if (b == null || t == null || k == null) return key;
        // Dividing the millisecond difference by a day's length and rounding gives whole days even
        // across a 23- or 25-hour daylight-saving day. With base "20240305", target "20240310" and
        // key "202403061500", the shift is 5 days and key becomes 11 March at 15:00.
        if (target.trim().length() == 8) k.add(Calendar.DATE, (int) Math.round((t.getTimeInMillis() - b.getTimeInMillis()) / 86400000.0));
        else k.setTimeInMillis(k.getTimeInMillis() + (t.getTimeInMillis() - b.getTimeInMillis()));
        // The output form follows key: 12 or more digits come back as 12 (seconds dropped), and
        // anything shorter comes back as a bare date.
        return key.trim().length() >= 12 ? formatDateTimeNoSeconds(k) : formatDateKey(k);
    }
    public static String shiftDate(String base, String target, String key, boolean keepTime) { return moveDateBy(base, target, key); }
    /**
     * Integer division rounds down, so 29.9 days since the first start count as 29 and the 30-day
     * trial is still on.
     */
    public static long daysSinceStartDate() {
        long start = startDateMillis();
        return (System.currentTimeMillis() - start) / 86400000L;
    }
    private static long startDateMillis() {
        // Without appContext, the start is taken as now, so the day count is 0 and the trial reads
        // as just begun.
        if (appContext == null) return System.currentTimeMillis();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        long s = p.getLong("first_start", 0L);
        // The first call stores the current time as the first start; every later call reads back
        // that same stored value.
        if (s == 0L) { s = System.currentTimeMillis(); p.edit().putLong("first_start", s).apply(); }
        return s;
    }
    /**
     * day is a Calendar.DAY_OF_WEEK value (1 is Sunday), shown in the device language.
     */
    public static String getDayName(int day) {
        Calendar c = Calendar.getInstance(); c.set(Calendar.DAY_OF_WEEK, day);
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(c.getTime());
    }
    public static String getMonthName(int month) {
        // The day is set to 1 before the month. Otherwise, on the 31st, a move to a shorter month
        // would roll forward into the next month. month counts from 1 here, so 2 gives February.
        Calendar c = Calendar.getInstance(); c.set(Calendar.DAY_OF_MONTH, 1); c.set(Calendar.MONTH, month - 1);
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(c.getTime());
    }
    /**
     * Accepts only ids the runtime lists exactly, so a valid id spelt differently is rejected.
     */
    public static boolean isValidTimeZone(String id) { return !isEmpty(id) && java.util.Arrays.asList(TimeZone.getAvailableIDs()).contains(id); }
    public static boolean isTimeZoneChanged(String id) { return isValidTimeZone(id) && !TimeZone.getDefault().getID().equals(id); }
    public static String getTimeZoneDisplayName(String id) { return isValidTimeZone(id) ? TimeZone.getTimeZone(id).getDisplayName(Locale.getDefault()) : ""; }
    public static String getTimeZoneLabel(String id) { return isValidTimeZone(id) ? id + " (" + getTimeZoneDisplayName(id) + ")" : nullToEmpty(id); }
    /**
     * Compares only the language, so a locale for the same language in another country still
     * matches.
     */
    public static boolean isDefaultLocale(Locale l) { return Locale.getDefault().getLanguage().equals(l.getLanguage()); }

    // ---------------------------------------------------------------- the app's XML: <vc_tag>value</vc_tag>

    /** The app's tags carry the vc_ prefix; a name given with it already stays as it is. */
    public static String vcTag(String tag) { return tag.startsWith("vc_") ? tag : "vc_" + tag; }
    /** Values go in as they are, so a field may hold more fields (the sync messages nest them). */
    public static String wrapXMLField(String tag, String value) { tag = vcTag(tag); return "<" + tag + ">" + (value == null ? "" : value) + "</" + tag + ">"; }
    public static String makeTag(String tag, String value) { return wrapXMLField(tag, value); }
    public static String xmlElement(String tag, String value) { return wrapXMLField(tag, value); }
    public static String buildParam(String tag, String value) { return wrapXMLField(tag, value); }

    /** The text inside the first tag of that name, "" when the tag is missing. */
    public static String extractVcTagValue(String xml, String tag) {
        if (xml == null || tag == null) return "";
        tag = vcTag(tag);
        int s = xml.indexOf("<" + tag + ">");
        if (s < 0) return "";
        // Skips past the opening tag: "<", the tag and ">" make tag.length() + 2 characters, which
        // is 10 for "vc_title".
        s += tag.length() + 2;
        int e = xml.indexOf("</" + tag + ">", s);
        return e < 0 ? "" : xml.substring(s, e);
    }
    public static String getXmlValue(String xml, String tag) { return extractVcTagValue(xml, tag); }
    public static String getXMLValue(String xml, String tag) { return extractVcTagValue(xml, tag); }
    public static String getXMLValueSafe(String xml, String tag) { return extractVcTagValue(xml, tag); }
    public static String getTagValue(String xml, String tag) { return extractVcTagValue(xml, tag); }
    public static String getParam(String xml, String tag) { return extractVcTagValue(xml, tag); }
    /**
     * Unlike extractVcTagValue, this runs from the first opening tag to the last closing tag, so a
     * section that holds more tags of the same name comes back whole.
     */
    public static String extractXmlSection(String xml, String tag) {
        if (xml == null) return "";
        tag = vcTag(tag);
        // A missing tag, or a closing tag found only before the opening one, gives "".
        int s = xml.indexOf("<" + tag + ">"), e = xml.lastIndexOf("</" + tag + ">");
        return (s < 0 || e < s) ? "" : xml.substring(s + tag.length() + 2, e);
    }
    /**
     * Removes only the first field of that name, tags included. Without a matching closing tag,
     * the text is returned as it was.
     */
    public static String removeXMLField(String xml, String tag) {
        if (xml == null) return null;
        tag = vcTag(tag);
        int s = xml.indexOf("<" + tag + ">");
        if (s < 0) return xml;
        int e = xml.indexOf("</" + tag + ">", s);
        // Skips the closing tag, whose length is "</", the tag and ">", that is tag.length() + 3.
        return e < 0 ? xml : xml.substring(0, s) + xml.substring(e + tag.length() + 3);
    }
    /** The raw contents of each <vc_tag>...</vc_tag> in turn. */
    public static ArrayList<String> splitXmlItems(String xml, String tag) {
        ArrayList<String> out = new ArrayList<String>();
        if (xml == null) return out;
        tag = vcTag(tag);
        String open = "<" + tag + ">", close = "</" + tag + ">";
        int i = 0;
        // Each search starts after the previous closing tag, so items are read in order and none
        // is read twice. An opening tag with no closing tag after it ends the loop.
        while ((i = xml.indexOf(open, i)) >= 0) {
            int e = xml.indexOf(close, i);
            if (e < 0) break;
            out.add(xml.substring(i + open.length(), e));
            // Items are not nested: an item holding a tag of the same name is cut at its first
            // inner closing tag.
            i = e + close.length();
        }
        return out;
    }
    /** The users an item is shared with, in the form MessageEntity.getShareWithSender writes. */
    public static String getShareXml(ArrayList<Buddy> buddies) {
        // Each user id goes in its own <vc_USER> field inside <USERS>, which splitXmlItems with
        // "USER" reads back in loadSharedUsers.
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><USERS>");
        for (Buddy x : buddies) b.append(wrapXMLField("USER", x.getUserId()));
        return b.append("</USERS>").toString();
    }
    public static void collectSharedUsers(ArrayList<Buddy> buddies, ArrayList<String> ids) {
        // Adds only ids not yet in the list, so merging several buddy lists keeps each id once.
        for (Buddy b : buddies) if (!ids.contains(b.getUserId())) ids.add(b.getUserId());
    }
    public static void loadSharedUsers(Context c, String shareXml, ArrayList<Buddy> out) {
        // Each user id fills the first two Buddy constructor arguments. The context is not used.
        for (String u : splitXmlItems(shareXml, "USER")) out.add(new Buddy(u, u, "", 0));
    }
    public static String getFileVersionKey(String detail) { return extractVcTagValue(detail, "x_aflmt"); }
    /**
     * option 0, or no sync category, lets every item through. 1 keeps only items in the category;
     * any other option keeps only items outside it.
     */
    public static boolean shouldSyncOutlookItem(int option, String syncCategory, String itemCategories) {
        if (option == 0 || isEmpty(syncCategory)) return true;
        // Wrapping both sides in commas matches whole entries only: for "Work,Home" and the
        // category "Home", ",Work,Home," contains ",Home,", while "Homes" would not match.
        boolean inCat = ("," + nullToEmpty(itemCategories) + ",").contains("," + syncCategory + ",");
        return option == 1 ? inCat : !inCat;
    }

    /**
     * Reads the file as UTF-8 in 4096-character chunks. A read failure is logged and gives "", so
     * an unreadable file looks the same as an empty one.
     */
    public static String readFileText(String path) {
        StringBuilder b = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) > 0) b.append(buf, 0, n);
        } catch (java.io.IOException e) {
            Logger.log("readFileText " + path + ": " + e.getMessage());
            return "";
        }
        return b.toString();
    }
    /**
     * Deletes children before their parent, since a directory has to be empty to be deleted. The
     * result reports only whether f itself was removed.
     */
    public static boolean deleteDirectory(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteDirectory(k);
        return f.delete();
    }

    // ---------------------------------------------------------------- item types: 1 notes, 2 events, 3 tasks, 4 contacts, 7 categories

    public static String getTableName(int type) {
        // Any unknown type maps to "notes", whereas getItemType maps an unknown table to 0.
        switch (type) {
            case 1: return "notes";
            case 2: return "events";
            case 3: return "tasks";
            case 4: return "contacts";
            case 7: return "categories";
            default: return "notes";
        }
    }
    public static String tableName(int type) { return getTableName(type); }
    /**
     * The reverse of getTableName for the five known tables.
     */
    public static int getItemType(String table) {
        if ("notes".equals(table)) return 1;
        if ("events".equals(table)) return 2;
        if ("tasks".equals(table)) return 3;
        if ("contacts".equals(table)) return 4;
        if ("categories".equals(table)) return 7;
        return 0;
    }
    public static int getItemTypeCode(String table) { return getItemType(table); }
    public static int tableToItemType(String table) { return getItemType(table); }
    /** View types 0 event, 1 task, 2 contact, 3 note to the item types above. */
    public static int mapViewTypeToId(int viewType) { return viewType == 3 ? 1 : viewType >= 0 && viewType < 3 ? viewType + 2 : viewType; }
    /**
     * Forms "device-type-row": device id "abc", type 3 and row 42 give "abc-3-42". The context is
     * not used.
     */
    public static String buildItemGuid(Context c, String deviceId, int type, long rowId) { return nullToEmpty(deviceId) + "-" + type + "-" + rowId; }
    public static String buildLinkGuid(Context c, int type, long rowId) { return buildItemGuid(c, getAndroidId(c), type, rowId); }
    /**
     * A random UUID after the device id makes each call's share id different.
     */
    public static String getItemShareId(Context c) { return getAndroidId(c) + "-" + UUID.randomUUID().toString(); }

    // ---------------------------------------------------------------- device, system services

    static Context appContext;

    public static void initialize(Activity a) { appContext = a.getApplicationContext(); loadDateFormats(a); }
    /** Also reads back the theme that the Day/night tile stored ("mThemeCode"), the default event reminder that SettingsSyncEvent stored, the search options "Search include note" and autostart that the search screens' options store, and the colours chosen in SettingsCategory. */
    public static void initCommon(Context c, TaskDatabase db) {
        // Keeps the application context rather than the activity, when there is one, so the static
        // field does not hold a screen after it closes.
        appContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        CategoryColors.loadCustomColors(appContext);
        if (db != null) {
            // Non-numeric stored values fall back through parseIntSafe to the defaults given:
            // light theme 0 and a 15-minute reminder.
            themeCode = TaskDatabase.parseIntSafe(db.getProperty("mThemeCode", "", "0"), 0);
            defaultReminderMinutes = TaskDatabase.parseIntSafe(db.getProperty("event_reminder_min", "events", "15"), 15);
            checkedFlag = flag(db, "search_item_note", "", false);
            searchAutostart = flag(db, "search_autostart", "", false);
        }
        // The date and time display formats are refreshed only when the context is an activity.
        if (c instanceof Activity) loadDateFormats((Activity) c);
    }
    /**
     * The database is opened only after the shared settings have been read through it.
     */
    public static void initDatabase(Activity a, TaskDatabase db) { initCommon(a, db); db.open(); }
    public static void registerDatabase(Activity a, TaskDatabase db) { initCommon(a, db); }
    public static void initSettings(Activity a, TaskDatabase db) { initCommon(a, db); }
    public static void releaseCommon(Activity a) { hideKeyboard(a); }
    public static void releaseActivity(Activity a) { hideKeyboard(a); }
    public static void prepareActivity(Activity a) { initCommon(a, null); }

    public static int getSdkVersion() { return Build.VERSION.SDK_INT; }
    public static int getSdkLevel() { return Build.VERSION.SDK_INT; }
    public static int getApiLevel() { return Build.VERSION.SDK_INT; }
    public static int getDeviceApiLevel() { return Build.VERSION.SDK_INT; }
    public static int getContactApiLevel() { return 2; }
    public static boolean supportsApi14() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH; }
    /**
     * When the platform gives no id, a fixed fallback is returned, so the callers never get null.
     */
    public static String getAndroidId(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "0000000000000000" : id;
    }
    public static String getDeviceId(Context c) { return getAndroidId(c); }
    public static String getDeviceName(Context c) { return Build.MANUFACTURER + " " + Build.MODEL; }
    /** This phone's own address, sent as "mlocal_ip" so that peers can reach it. */
    public static String getDefaultFieldValue() { return NetworkUtils.getLocalIpAddress(); }
    /**
     * The first context's package name is kept; resetCache clears it.
     */
    public static String getPackageNameCached(Context c) { if (cachedPackage == null) cachedPackage = c.getPackageName(); return cachedPackage; }
    public static String getPackagePrefix(Context c) { return getPackageNameCached(c); }
    public static String getActionPrefix(Context c) { return getPackageNameCached(c); }
    public static String getBackupPrefix() { return "vcorganizer_backup"; }
    public static String getVcoItemsFolderName() { return "VCOItems"; }
    public static String getCacheKey() { return "vco-cache"; }
    /**
     * synchronized so that two threads never get the same id. Each call moves the counter up by
     * one before returning it.
     */
    public static synchronized int nextNotificationId(Context c) { return ++notificationId; }
    public static synchronized int nextRequestCode(Context c) { return ++requestCode; }
    public static Point getDisplaySize(Display d) { Point p = new Point(); d.getSize(p); return p; }
    /**
     * True for the large and extra-large screen size classes.
     */
    public static boolean isTabletScreen(Context c) { return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE; }
    public static boolean isTablet(Context c) { return isTabletScreen(c); }
    public static boolean isLargeScreen(Context c) { return isTabletScreen(c); }
    public static boolean isCompactScreen(Context c) { return !isTabletScreen(c) && c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; }
    public static boolean isLightTheme() { return themeCode == 0; }
    public static boolean useBlackText() { return isLightTheme(); }
    public static boolean isSyncModeAuto() { return themeCode == 0; }
    /**
     * With no application context it answers true. Otherwise it reports whether the screen is
     * interactive.
     */
    public static boolean isReady() {
        if (appContext == null) return true;
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }
    /**
     * The context is not used; only the two static flags decide.
     */
    public static boolean isBusy(Context c) { return isSyncInProgress || busyFlag; }
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
    /**
     * Connected over Wi-Fi only; a connected mobile network gives false.
     */
    public static boolean isWifiConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }
    public static boolean getIpAddresses(String out) { return !isEmpty(NetworkUtils.getLocalIpAddress()); }
    public static String getIpAddresses(char separator) { return NetworkUtils.getLocalIpAddresses(String.valueOf(separator)); }
    /**
     * Accepts letters, digits, dots, colons and hyphens, which covers host names and IPv4 or IPv6
     * literals, but not a URL with a scheme or path.
     */
    public static boolean isValidHost(String host) { return !isEmpty(host) && host.matches("[A-Za-z0-9.:\\-]+"); }
    public static boolean isValidId(long id) { return id > 0; }
    /**
     * The lock is taken with a 10-minute timeout and only when it is not held already. The release
     * helper likewise acts only while the lock is held, so paired calls do not throw.
     */
    public static void acquireWakeLock(PowerManager.WakeLock l) { if (l != null && !l.isHeld()) l.acquire(10 * 60 * 1000L); }
    public static void releaseWakeLock(PowerManager.WakeLock l) { if (l != null && l.isHeld()) l.release(); }
    public static void acquireWifiLock(WifiManager.WifiLock l) { if (l != null && !l.isHeld()) l.acquire(); }
    public static void releaseWifiLock(WifiManager.WifiLock l) { if (l != null && l.isHeld()) l.release(); }
    /**
     * Cuts the HSV value (brightness) to 80% and keeps the alpha.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3]; Color.colorToHSV(color, hsv); hsv[2] *= 0.8f; return Color.HSVToColor(Color.alpha(color), hsv);
    }
    /** The note widgets' background resource (setBackgroundResource) for a note without a category colour: the dark bar, under their white text. */
    public static int getCategoryColorLayout(String colorName) { return R.drawable.custom_bar_dark; }
    /**
     * Two points per level above 14: level 0 is 14 and level 2 is 18.
     */
    public static float getFontSize(int level) { return 14f + 2f * level; }
    /**
     * Reminder choices in minutes, from 0 up to 1440 (one day); getReminderOptions labels them in
     * the same order, such as "15 min".
     */
    public static int[] getReminderMinutesOptions() { return new int[] {0, 5, 10, 15, 30, 60, 120, 1440}; }
    public static String[] getReminderOptions(Activity a) {
        int[] m = getReminderMinutesOptions(); String[] out = new String[m.length];
        for (int i = 0; i < m.length; i++) out[i] = m[i] + " min";
        return out;
    }
    public static void copyToClipboard(Context c, String text) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
    public static void setTag(String tag) { lastTag = tag; }
    public static void extendLoginFromWidget() { currentDate = Calendar.getInstance(); }
    /**
     * A login counts for five minutes after the time given. showPasswordPrompt passes currentDate,
     * which a widget renews through extendLoginFromWidget.
     */
    public static boolean isLoggedIn(Calendar since) { return since != null && System.currentTimeMillis() - since.getTimeInMillis() < 5 * 60 * 1000L; }
    public static void resetCache() { cachedPackage = null; lastSyncTime = null; }
    /**
     * True within 24 hours of the last setRetryTimeLong call.
     */
    public static boolean isNewsRunRecently() { return lastChkTime != null && System.currentTimeMillis() - lastChkTime.getTimeInMillis() < 86400000L; }
    public static void setRetryTimeLong() { lastChkTime = Calendar.getInstance(); }
    public static boolean isAppUrl(String url) { return url != null && url.startsWith("vcorganizer:"); }
    /**
     * NEW_TASK together with CLEAR_TOP lets a widget or service start the screen and brings an
     * open copy forward instead of stacking another.
     */
    public static void applyTaskIntentFlags(Intent i) { i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); }
    public static boolean isActionAllowed(Context c, int action) { return !isReadOnly; }
    public static boolean isAccountActive(Context c) { return !isEmpty(com.talvevo.vcorganizer.messaging.ChatSettings.getInstance(c).getAccountName()); }
    public static boolean isImEnabled(Context c) { return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("im_enabled", true); }

    // ---------------------------------------------------------------- views

    public static void hideKeyboard(Activity a) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View v = a.getCurrentFocus();
        if (v != null) hideKeyboard(a, v);
    }
    public static void hideKeyboard(Context c, View v) {
        InputMethodManager im = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null && v != null) im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    public static void showKeyboard(Context c, View v) {
        InputMethodManager im = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null && v != null) { v.requestFocus(); im.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT); }
    }
    public static void appendCursorMarker(AutoCompleteTextView v) { v.setSelection(v.getText().length()); }
    public static void clearKeepScreenOn(Activity a) { a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); keepScreenOn = false; }
    /**
     * Sets or clears only the strike-through bit and keeps the other paint flags.
     */
    public static void setStrikeThrough(TextView v, boolean on) {
        v.setPaintFlags(on ? v.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : v.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
    /**
     * With phones, every Linkify kind is linked; otherwise only web and email addresses are.
     */
    public static void addLinks(TextView v, boolean phones) { Linkify.addLinks(v, phones ? Linkify.ALL : Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES); }
    public static void addLinksIfEnabled(TextView v, boolean phones, boolean enabled) { if (enabled) addLinks(v, phones); }
    public static void setLinkify(TextView v, boolean on) { if (on) addLinks(v, false); }
    /**
     * The pattern ".+" makes the whole text one link. Linkify adds the matched text after the
     * "geo:0,0?q=" prefix, so a tap opens a map search for the address.
     */
    public static void addLinksToAddress(TextView v) { Linkify.addLinks(v, java.util.regex.Pattern.compile(".+"), "geo:0,0?q="); }
    public static void linkifyLocation(TextView v) { addLinksToAddress(v); }
    /** Marks each occurrence of the search text; returns how many were found. */
    public static int highlightText(TextView v, String search) {
        // The spans are set on a fresh copy of the current text, so highlights from an earlier
        // search are dropped.
        String text = v.getText().toString();
        SpannableString s = new SpannableString(text);
        int n = 0;
        if (!isEmpty(search)) {
            String lt = text.toLowerCase(Locale.getDefault()), ls = search.toLowerCase(Locale.getDefault());
            // The search resumes after each match, so matches never overlap: "aa" in "aaaa" counts
            // 2. Matching is on lowercased copies, so the case does not matter.
            for (int i = lt.indexOf(ls); i >= 0; i = lt.indexOf(ls, i + ls.length())) {
                s.setSpan(new BackgroundColorSpan(Color.YELLOW), i, i + ls.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); n++;
            }
        }
        v.setText(s);
        return n;
    }
    public static void setHighlightedText(TextView v, String text, String search) { v.setText(text); highlightText(v, search); }
    public static void setTextHighlight(TextView v, String text, String search) { setHighlightedText(v, text, search); }
    public static void setViewText(TextView v, String search) { highlightText(v, search); }
    /**
     * Font size 16 and black or white text, chosen only by the light-theme flag (themeCode 0).
     */
    public static void setTextAppearance(Context c, TextView v) { v.setTextSize(16f); v.setTextColor(isLightTheme() ? Color.BLACK : Color.WHITE); }
    public static void applyTextAppearance(Context c, TextView v) { setTextAppearance(c, v); }
    public static void setEditTextAppearance(Activity a, EditText v) { setTextAppearance(a, v); }
    public static void applyStyle(Activity a, LinearLayout l) { l.setBackgroundColor(isLightTheme() ? Color.WHITE : Color.BLACK); }
    public static void applyTheme(Activity a) { applyTheme(a, false); }
    /**
     * The full flag is not used; only the window background changes, white for the light theme and
     * black otherwise.
     */
    public static void applyTheme(Activity a, boolean full) { a.getWindow().setBackgroundDrawable(new ColorDrawable(isLightTheme() ? Color.WHITE : Color.BLACK)); }
    public static void setupMainLayout(Activity a, LinearLayout l) { applyStyle(a, l); }
    public static void setMainFrameSize(Activity a, LinearLayout l) {
        // Only tablets are resized; the frame width is set to the display's shorter side, so it
        // stays the same when the device turns.
        if (!isTabletScreen(a)) return;
        Point p = getDisplaySize(a.getWindowManager().getDefaultDisplay());
        ViewGroup.LayoutParams lp = l.getLayoutParams();
        if (lp != null) { lp.width = Math.min(p.x, p.y); l.setLayoutParams(lp); }
    }
    /**
     * An invisible view tagged with the name holds a value that other code on the screen can find
     * by tag.
     */
    public static void setHiddenTextValue(LinearLayout l, String name, String value) {
        TextView t = new TextView(l.getContext()); t.setTag(name); t.setText(value); t.setVisibility(View.GONE); l.addView(t);
    }
    /**
     * A missing tag, or one that is not a number, gives -1.
     */
    public static long getLongFromTag(TextView v) { Object t = v.getTag(); return t == null ? -1L : TaskDatabase.parseLongSafe(t.toString(), -1L); }
    public static long getLongTag(TextView v) { return getLongFromTag(v); }
    public static long getFolderTag(TextView v) { return getLongFromTag(v); }
    public static void addDividerLine(Activity a, LinearLayout l, int width) {
        // A divider one pixel high across the full width of the layout.
        View d = new View(a); d.setBackgroundColor(Color.LTGRAY); l.addView(d, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
    public static void addSeparator(Activity a, LinearLayout l, int width) { addDividerLine(a, l, width); }
    public static LinearLayout createContainerLayout(Activity a, String title) {
        LinearLayout l = new LinearLayout(a); l.setOrientation(LinearLayout.VERTICAL);
        if (!isEmpty(title)) l.addView(createGroupHeader(a, title));
        return l;
    }
    public static TextView createGroupHeader(Activity a, String title) {
        TextView t = new TextView(a); t.setText(title); t.setTypeface(Typeface.DEFAULT_BOLD); t.setPadding(8, 8, 8, 4); return t;
    }
    public static LinearLayout createGroupBar(Activity a, String title, int icon, String detail, boolean bold) {
        LinearLayout l = new LinearLayout(a); l.setOrientation(LinearLayout.HORIZONTAL); l.setGravity(Gravity.CENTER_VERTICAL);
        if (icon > 0) { ImageView i = new ImageView(a); i.setImageResource(icon); l.addView(i); }
        // The title uses the bold group header unless bold is false, in which case its typeface is
        // reset to plain.
        TextView t = createGroupHeader(a, title); if (!bold) t.setTypeface(Typeface.DEFAULT); l.addView(t);
        if (!isEmpty(detail)) { TextView d = new TextView(a); d.setText(detail); l.addView(d); }
        return l;
    }
    public static LinearLayout createSectionHeader(Activity a, String title, int icon, String detail, boolean bold) { return createGroupBar(a, title, icon, detail, bold); }
    public static void createGroupBarInto(Activity a, String title, int icon, String detail, boolean bold, LinearLayout parent) { parent.addView(createGroupBar(a, title, icon, detail, bold)); }
    public static void updateGroupBar(Activity a, String title, int icon, String detail, boolean bold, LinearLayout parent) { parent.removeAllViews(); createGroupBarInto(a, title, icon, detail, bold, parent); }
    public static void updateSectionHeader(Activity a, String title, int icon, String detail, boolean bold, LinearLayout parent) { updateGroupBar(a, title, icon, detail, bold, parent); }
    public static LinearLayout createIconButton(Activity a, int icon) {
        LinearLayout l = new LinearLayout(a); l.setGravity(Gravity.CENTER); l.setClickable(true);
        // The icon view is tagged "img" for callers that set or change its picture later (icon -1).
        ImageView i = new ImageView(a); i.setTag("img"); if (icon > 0) i.setImageResource(icon); l.addView(i);
        return l;
    }
    public static LinearLayout createToolbarButton(Activity a, int icon) { return createIconButton(a, icon); }
    public static LinearLayout createMenuButton(Activity a, String label, int icon) {
        // The label is added after the icon, so the icon view is child 0 and the label is child 1.
        LinearLayout l = createIconButton(a, icon); l.setOrientation(LinearLayout.VERTICAL);
        TextView t = new TextView(a); t.setText(label); t.setGravity(Gravity.CENTER); l.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return l;
    }
    /** The same with its word in textColor, for a bar whose own background the theme's text colour does not read on. */
    public static LinearLayout createMenuButton(Activity a, String label, int icon, int textColor) {
        // Relies on that order: child 1 is the label TextView that createMenuButton added.
        LinearLayout l = createMenuButton(a, label, icon); ((TextView) l.getChildAt(1)).setTextColor(textColor);
        return l;
    }
    /**
     * The find/replace row's buttons (after its field) lose the platform's minimum width, which no style of the
     * project sets, or the replace field would have no room on a narrow phone.
     */
    public static void fitReplaceButtons(LinearLayout replaceRow) {
        // Starts at 1 to skip the field at index 0. Each later child is cast to TextView, so every
        // child after the field must be one.
        for (int i = 1; i < replaceRow.getChildCount(); i++) {
            TextView button = (TextView) replaceRow.getChildAt(i);
            // TextView keeps its own minimum width apart from View's minimum, so both are zeroed.
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(6, 0, 6, 0);
        }
    }
    public static LinearLayout createMenuItem(Activity a, String label, int icon) { return createMenuButton(a, label, icon); }
    public static void printItemCategories(TaskDatabase db, Activity a, LinearLayout l, String categories) { fillCategories(db, a, l, categories); }
    /**
     * The old views are removed first, so an empty category list leaves the layout empty.
     */
    public static void fillCategories(TaskDatabase db, Activity a, LinearLayout l, String categories) {
        l.removeAllViews();
        if (isEmpty(categories)) return;
        for (String c : categories.split(",")) {
            TextView t = new TextView(a); t.setText(c.trim()); t.setPadding(6, 2, 6, 2);
            // Each name is trimmed and its stored colour looked up, so "Work, Home" shows two
            // tags, each with its own colour.
            t.setBackgroundColor(CategoryInfo.getDefaultColorByName(db.getCategoryColor(c.trim())));
            l.addView(t);
        }
    }
    /**
     * The single OK button has no listener, so pressing it only closes the dialog.
     */
    public static void showMessageDialog(Context c, String title, String message) {
        new AlertDialog.Builder(c).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
    public static void showMessageDialog2(Context c, String title, String message) { showMessageDialog(c, title, message); }
    public static void showAlertDialog(Context c, String title, String message) { showMessageDialog(c, title, message); }
    /**
     * A toast rather than a dialog: it shows the message, or the title when the message is empty.
     */
    public static void showMessage(Context c, String title, String message) { Toast.makeText(c, isEmpty(message) ? title : message, Toast.LENGTH_LONG).show(); }
    public static void showAd(Activity a, ImageView img, TextView txt) { img.setVisibility(View.GONE); txt.setVisibility(View.GONE); }
    public static void loadAd(Activity a, TaskDatabase db) { }

    // ---------------------------------------------------------------- opening screens and other apps

    static Intent screen(Context c, String cls) {
        // Names the screen by class name within this package, so callers pass only the short class
        // name.
        Intent i = new Intent();
        i.setClassName(getPackageNameCached(c), "com.talvevo.vcorganizer." + cls);
        // Starting an activity from a context that is not an activity (a widget, service or
        // receiver) needs a new task.
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }
    static void start(Context c, Intent i) {
        // A missing screen or app is logged instead of crashing the caller.
        try { c.startActivity(i); } catch (android.content.ActivityNotFoundException e) { Logger.log("start " + i + ": " + e.getMessage()); }
    }
    static void openRow(Context c, String cls, long rowId, long widgetId, String extra) {
        Intent i = screen(c, cls);
        // The row and widget ids travel as strings, and CallFromWidget tells the screen that a
        // widget opened it. A row id of -1 is what the create... helpers pass.
        i.putExtra("ROWID", Long.toString(rowId)); i.putExtra("WIDGETID", Long.toString(widgetId)); i.putExtra("CallFromWidget", "True");
        if (extra != null) i.putExtra("CATEGORY", extra);
        start(c, i);
    }
    public static void openEditNote(Context c, long rowId, int widgetId, String size) { openRow(c, "VCNotedetail", rowId, widgetId, size); }
    public static void openEditTask(Context c, long rowId, long widgetId) { openRow(c, "VCTaskdetail", rowId, widgetId, null); }
    public static void openEditContactWidget(Context c, long rowId, long widgetId) { openRow(c, "VCContactdetail", rowId, widgetId, null); }
    /**
     * Unlike openRow, the start and end times and the calendar id travel as longs, and the flag is
     * CallFromWidgetEvent.
     */
    public static void openEditEvent(Context c, long rowId, long widgetId, String date, long start, long end, long calId) {
        Intent i = screen(c, "VCEventpad");
        i.putExtra("ROWID", Long.toString(rowId)); i.putExtra("WIDGETID", Long.toString(widgetId)); i.putExtra("DATE", date);
        i.putExtra("STARTTIME", start); i.putExtra("ENDTIME", end); i.putExtra("calendar_id", calId); i.putExtra("CallFromWidgetEvent", "True");
        start(c, i);
    }
    public static void openCreateNote(Context c, int widgetId, String category) { openRow(c, "VCNotedetail", -1L, widgetId, category); }
    public static void openCreateTask(Context c, long widgetId, Calendar due, String category) {
        Intent i = screen(c, "VCTaskdetail");
        i.putExtra("ROWID", "-1"); i.putExtra("WIDGETID", Long.toString(widgetId)); i.putExtra("CATEGORY", category);
        // The due date goes as an 8-digit key; without one, no DATE extra is sent.
        if (due != null) i.putExtra("DATE", formatDateKey(due));
        start(c, i);
    }
    public static void openCreateEventWidget(Context c, long widgetId, Calendar date, String category) {
        Intent i = screen(c, "VCEventpad");
        i.putExtra("ROWID", "-1"); i.putExtra("WIDGETID", Long.toString(widgetId)); i.putExtra("CATEGORY", category);
        if (date != null) i.putExtra("DATE", formatDateKey(date));
        start(c, i);
    }
    public static void openCalendar(Context c, int widgetId, String dateKey, String category) {
        Intent i = screen(c, "VCCalendar"); i.putExtra("DATE", dateKey); i.putExtra("CATEGORY", category); start(c, i);
    }
    public static void openTaskList(Context c, int widgetId, String category, int sortBy) {
        Intent i = screen(c, "VCTaskpad"); i.putExtra("CATEGORY", category); i.putExtra("SortBy", Integer.toString(sortBy)); start(c, i);
    }
    public static void openTaskWidget2(Context c, int widgetId, String category, int sortBy) { openTaskList(c, widgetId, category, sortBy); }
    /** Opens a linked item's editor as the links list does; view types 0 event, 1 task, 2 contact, 3 note. */
    public static void openItem(Context c, long rowId, int type, String extra) {
        // Any other view type opens VCNotepad.
        String cls = type == 0 ? "VCEventpad" : type == 1 ? "VCTaskdetail" : type == 2 ? "VCContactdetail" : type == 3 ? "VCNotedetail" : "VCNotepad";
        Intent i = screen(c, cls); i.putExtra("ACTION", "EDIT"); i.putExtra("ROWID", Long.toString(rowId));
        if (extra != null) i.putExtra("CATEGORY", extra);
        start(c, i);
    }
    /** The notes widget's sort button (an int widget id, unlike a link's long row id): the sort choice for that widget, as the tasks widget opens it. */
    public static void openItem(Context c, int widgetId, int sortBy, String table) { openSortSelect(c, widgetId, sortBy, table); }
    public static void openCategorize(Activity a, TaskDatabase db, int action, String table, long rowId) {
        // Passes the row's current categories as FILTER. The result comes back with action as its
        // request code, and UPDATE_ON_EXIT is set.
        Intent i = screen(a, "VCCategorize"); i.putExtra("ACTION", action); i.putExtra("TABLE", table); i.putExtra("ROWID", rowId);
        i.putExtra("UPDATE_ON_EXIT", true); i.putExtra("FILTER", nullToEmpty(db.getColumnValue(table, rowId, "categories")));
        a.startActivityForResult(i, action);
    }
    public static void openCategorySelect(Context c, long widgetId, String category, int action) { openSelectCategory(c, widgetId, category, action); }
    /** A widget's category filter; action is the widget type FilterAction hands the choice back to (1 events, 2 tasks, 7 notes). */
    public static void openSelectCategory(Context c, long widgetId, String category, int action) {
        // The widget id travels as a string. TABLENAME is "events" for action 1, "tasks" for 2,
        // and "notes" for any other value, including 7 and the 0 from openWidgetAction.
        Intent i = screen(c, "FilterAction"); i.putExtra("WIDGETID", Long.toString(widgetId)); i.putExtra("FILTER", category); i.putExtra("CallFromWidget", "True");
        i.putExtra("WidgetType", action); i.putExtra("TABLENAME", action == 1 ? "events" : action == 2 ? "tasks" : "notes");
        start(c, i);
    }
    public static void openSortSelect(Context c, int widgetId, int sortBy, String table) {
        // Here SortBy is an int extra, while openTaskList sends it as a string.
        Intent i = screen(c, "SortAction"); i.putExtra("WIDGETID", Integer.toString(widgetId)); i.putExtra("CallFromWidget", "True"); i.putExtra("SortBy", sortBy); i.putExtra("TableName", table);
        start(c, i);
    }
    public static void openWidgetAction(Context c, String category, long widgetId) { openSelectCategory(c, widgetId, category, 0); }
    public static void openTaskAction(Context c, String category, int widgetId) { Intent i = screen(c, "TaskAction"); i.putExtra("CATEGORY", category); i.putExtra("WIDGETID", Integer.toString(widgetId)); start(c, i); }
    public static void openWidgetCompleteTask(Context c, long rowId) { Intent i = screen(c, "WidgetDialogCompleteTask"); i.putExtra("ROWID", rowId); start(c, i); }
    public static void openWidgetDateDialog(Context c, int widgetId, Calendar date) {
        Intent i = screen(c, "WidgetDialog"); i.putExtra("WIDGETID", Integer.toString(widgetId)); i.putExtra("currentCalendar", formatDateKey(date)); start(c, i);
    }
    public static void openNotificationWidget(Context c, int widgetId) { Intent i = screen(c, "VCNotificationpad"); i.putExtra("WIDGETID", Integer.toString(widgetId)); start(c, i); }
    public static void openWebPage(Context c, String url) {
        String u = url == null ? "" : (url.contains("://") ? url : "http://" + url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(c, i);
    }
    public static void openWebsite(Activity a, String url) { openWebPage(a, url); }
    public static void openHelpPage(Activity a) { openWebPage(a, "http://" + NetworkUtils.getLocalIpAddress() + ":" + NetworkUtils.getWebServerPort(a) + "/help"); }
    public static void openAppUrl(Context c, String url) { openWebPage(c, url); }
    /**
     * The address is URI-encoded so that spaces and commas survive inside the query.
     */
    public static void openMapLocation(Context c, String address) { start(c, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(nullToEmpty(address))))); }
    public static void fetchDeviceIp(Activity a, String emails) { sendEmail(a, extractEmails(emails).split(","), NetworkUtils.getLocalIpAddress()); }
    public static void sendEmail(Activity a, String[] to, String text) {
        // The mailto: scheme limits the choice to email apps. The recipients go in EXTRA_EMAIL,
        // not in the URI.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null) i.putExtra(Intent.EXTRA_EMAIL, to);
        i.putExtra(Intent.EXTRA_TEXT, text);
        start(a, i);
    }
    public static void sendSms(Context c, String numbers, String text) {
        // Several numbers may be given in the one smsto: address. A null numbers value gives an
        // empty address.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + nullToEmpty(numbers)));
        i.putExtra("sms_body", text);
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(c, i);
    }
    public static void sendSms(Context c, String number) { sendSms(c, number, ""); }
    public static void sendSmsAndLog(Activity a, long contactId, String number, String type) {
        sendSms(a, number, "");
        logAccess(a, contactId, "sms", number);
    }
    public static void makeCall(Context c, String number) {
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + nullToEmpty(number)));
        if (!(c instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(c, i);
    }
    public static void makeCall(Activity a, long contactId, String number, String type) { makeCall(a, number); logAccess(a, contactId, "call", number); }
    static void logAccess(Context c, long contactId, String type, String number) {
        // Opens and closes its own database connection, so it does not depend on the caller's.
        TaskDatabase db = new TaskDatabase(c);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("LastAccess", nowTimestamp()); v.put("LastAccessType", type); v.put("LastAccessNum", number);
        db.updateValues("contacts", contactId, v);
        db.close();
    }
    public static void startAction(Context c, String text) {
        Intent i = new Intent(Intent.ACTION_SEND); i.setType("text/plain"); i.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the platform's default title.
        Intent ch = Intent.createChooser(i, null);
        if (!(c instanceof Activity)) ch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(c, ch);
    }
    /** Shares an item's text (subject and body) with another app. */
    public static void shareText(Context c, String text, String subject, String table, String draftKey) {
        Intent i = new Intent(Intent.ACTION_SEND); i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, subject); i.putExtra(Intent.EXTRA_TEXT, text);
        Intent ch = Intent.createChooser(i, null);
        if (!(c instanceof Activity)) ch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(c, ch);
    }
    public static void shareFile(Context c, String path) {
        Intent i = new Intent(Intent.ACTION_SEND); i.setType("*/*");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent ch = Intent.createChooser(i, null);
        if (!(c instanceof Activity)) ch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(c, ch);
    }
    public static void shareFile(Activity a, int type, AttachEntity e) { shareFile(a, e.file.getAbsolutePath()); }
    public static void shareAttachment(Activity a, String title, AttachEntity e) { shareFile(a, e.file.getAbsolutePath()); }
    public static void requestPermission(Activity a, String permission) { a.requestPermissions(new String[] {permission}, 1); }

    // ---------------------------------------------------------------- settings kept in the database

    static boolean flag(TaskDatabase db, String name, String section, boolean def) { return parseBoolean(db.getProperty(name, section, def ? "True" : "False")); }
    /**
     * Stored as "True"/"False", which parseBoolean in flag reads back.
     */
    static void setFlag(TaskDatabase db, String name, String section, boolean on) { db.setProperty(name, section, on ? "True" : "False"); }

    /**
     * Each of these four reads its setting once and keeps it in the static field; the section is
     * "contacts" and import accounts default to "ALL".
     */
    public static String getAccountName(TaskDatabase db) { if (accountName == null) accountName = db.getProperty("account_name", "contacts", ""); return accountName; }
    public static String getAccountType(TaskDatabase db) { if (accountType == null) accountType = db.getProperty("account_type", "contacts", ""); return accountType; }
    public static String getAccountNameImport(TaskDatabase db) { if (accountNameImport == null) accountNameImport = db.getProperty("account_name_import", "contacts", "ALL"); return accountNameImport; }
    public static String getAccountTypeImport(TaskDatabase db) { if (accountTypeImport == null) accountTypeImport = db.getProperty("account_type_import", "contacts", ""); return accountTypeImport; }
    public static String getSyncContactCategory(TaskDatabase db) { return db.getProperty("sync_to_mobile_cat", "contacts", ""); }
    public static String getDontSyncContactCategory(TaskDatabase db) { return db.getProperty("dont_sync_to_mobile_cat", "contacts", ""); }
    public static String getSyncEventCategory(TaskDatabase db) { return db.getProperty("sync_to_mobile_cat", "events", ""); }
    public static String getDontSyncEventCategory(TaskDatabase db) { return db.getProperty("dont_sync_to_mobile_cat", "events", ""); }
    public static boolean isSyncContacts(TaskDatabase db) { return flag(db, "sync_to_mobile", "contacts", false); }
    public static boolean isSyncContactNote(TaskDatabase db) { return flag(db, "contacts_note2mobile", "", true); }
    public static boolean isContactGroupSyncEnabled(TaskDatabase db) { return flag(db, "sync_contract_group_to_mobile", "contacts", false); }
    public static boolean isSettingTrue(TaskDatabase db, String name) { return flag(db, name, "", false); }
    public static boolean getShowTasks(TaskDatabase db) { return flag(db, "show_tasks", "events", true); }
    public static void setShowTaskFlag(TaskDatabase db, boolean on) { setFlag(db, "show_tasks", "events", on); }
    public static boolean getShowOverDue(TaskDatabase db) { return flag(db, "show_overdue", "events", false); }
    public static void setShowOverDueFlag(TaskDatabase db, boolean on) { setFlag(db, "show_overdue", "events", on); }
    public static boolean isTaskEnabled(TaskDatabase db) { return getShowTasks(db); }
    public static int getFilterOption(TaskDatabase db) { return TaskDatabase.parseIntSafe(db.getProperty("filter_option", "events", "0"), 0); }
    /**
     * Without a stored choice, the default follows the device locale's first day of the week.
     */
    public static boolean isSundayFirst(TaskDatabase db) { return flag(db, "sundayfirst", "events", Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY); }
    public static boolean isDatePickerEnabled(TaskDatabase db) { return flag(db, "date_picker", "", true); }
    public static void setDatePickerSetting(TaskDatabase db, boolean on) { setFlag(db, "date_picker", "", on); }
    public static boolean useActivityPickers(TaskDatabase db) { return isDatePickerEnabled(db); }
    public static boolean useCalendarDialog(TaskDatabase db) { return isDatePickerEnabled(db); }
    public static boolean isSearchAllEnabled(TaskDatabase db, int type) { return flag(db, "search_all_" + type, "", true); }
    public static void setSearchOption(TaskDatabase db, int type, boolean on) { setFlag(db, "search_all_" + type, "", on); }
    /**
     * The stored "sort_order" flag means descending, so ascending is its negation and the default,
     * false, means ascending.
     */
    public static boolean isTasksSortAscending(TaskDatabase db) { return !flag(db, "sort_order", "tasks", false); }
    public static boolean isTasksSortDescending(TaskDatabase db) { return !isTasksSortAscending(db); }
    public static boolean isNotesSortAscending(TaskDatabase db) { return !flag(db, "sort_order", "notes", false); }
    public static boolean isContactsSortAscending(TaskDatabase db) { return !flag(db, "sort_order", "contacts", false); }
    public static boolean isTaskSortOrderEnabled(TaskDatabase db) { return flag(db, "sort_order", "tasks", false); }
    /** One setting, "sort_order", is the descending direction: SortAction writes it, the task list's views read it. */
    public static void setSortAscending(TaskDatabase db, String table, boolean asc) { setFlag(db, "sort_order", table, !asc); }
    /**
     * Unlike setSortAscending, this writes the flag as given, so on means descending.
     */
    public static void setSortOrder(TaskDatabase db, String table, boolean on) { setFlag(db, "sort_order", table, on); }
    /** Google Tasks sync is allowed while the app is licensed or in its trial; the first sync then turns sync_google_task on. */
    public static boolean loadSyncFlag(TaskDatabase db) { return !canSyncItem(db); }
    /** True once the trial is over without a licence: VCSettings then says so instead of the trial's days. */
    public static boolean isLocationStale(TaskDatabase db) { return canSyncItem(db); }
    /** True once the trial is over without a licence: the callers then refuse the change or the sync. */
    public static boolean canSyncItem(TaskDatabase db) { return !isLicensed(db) && daysSinceStartDate() >= TRIAL_DAYS; }
    /** (Re)schedules AutoSyncServiceRun every autosync_interval (10/15/30/60/120 minutes) while auto sync is on; the service checks days, hours and hosts. */
    public static void setMainIdFlag(Context c, TaskDatabase db) {
        // The same intent and request code 0 give back the same pending intent on each call, which
        // lets cancel remove the alarm set last time.
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(c, 0, new Intent(c, AutoSyncServiceRun.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am == null) return;
        // Cancelled first, so a changed interval or a switch-off takes effect and repeats never
        // stack.
        am.cancel(pi);
        // Auto sync is on by default: without a stored value the setting reads "True".
        if (!parseBoolean(db.getSetting("autosync_enabled", "", "True"))) return;
        int[] minutes = {10, 15, 30, 60, 120};
        // Index 3 (60 minutes) is used when the setting is missing, is not a number, or is out of
        // range.
        int idx = 3;
        try { idx = Integer.parseInt(db.getSetting("autosync_interval", "", "3")); } catch (NumberFormatException e) { }
        // An index picks the interval from the list: "1" gives 15 minutes, or 900000 ms, and "7"
        // falls back to 60 minutes.
        long every = minutes[idx >= 0 && idx < minutes.length ? idx : 3] * 60000L;
        // The first run comes one interval from now, not at once, and RTC_WAKEUP wakes the device
        // for it.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + every, every, pi);
    }
    public static void loadDateFormats(Context c) {
        // The device date pattern is taken only when the platform returns a SimpleDateFormat,
        // since only that type exposes its pattern.
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(c);
        if (df instanceof SimpleDateFormat) dateDisplayFormat = ((SimpleDateFormat) df).toPattern();
        // Follows the device's 12/24-hour setting: "HH:mm" or "h:mm a".
        timeFormat = android.text.format.DateFormat.is24HourFormat(c) ? "HH:mm" : "h:mm a";
        timeDisplayFormat = timeFormat;
    }
    public static void updateItemsCategories(TaskDatabase db, ArrayList<Long> ids, String table, String categories, boolean replace) {
        for (Long id : ids) {
            String cats = categories;
            // When adding, the new categories go after the existing ones with a comma: "Work" plus
            // "Home" gives "Work,Home"; with replace, the old list is overwritten.
            if (!replace) {
                String old = db.getColumnValue(table, id.longValue(), "categories");
                cats = isEmpty(old) ? categories : old + "," + categories;
            }
            db.updateCategories(table, id.longValue(), cats, true);
        }
    }
    public static void updateCalendarItemsCategories(TaskDatabase db, ArrayList<SyncRecord> records, String categories, boolean replace) {
        ArrayList<Long> ids = new ArrayList<Long>();
        // Collects the ids of the records so that the event rows share the same update path as
        // other tables.
        for (SyncRecord r : records) ids.add(Long.valueOf(r.id));
        updateItemsCategories(db, ids, "events", categories, replace);
    }
    public static void deleteRows(TaskDatabase db, ArrayList<Long> ids, String table) {
        // Each row is deleted through deleteItem with false and no item details.
        for (Long id : ids) db.deleteItem(table, id.longValue(), false, (ItemDetails) null);
    }
    public static void deleteCalendarRows(TaskDatabase db, ArrayList<SyncRecord> records) {
        for (SyncRecord r : records) db.deleteItem("events", r.id, false, (ItemDetails) null);
    }

    // ---------------------------------------------------------------- licence (only a stored, server-confirmed state counts)

    public static boolean isLicensed(TaskDatabase db) { return isLicensed || "1".equals(db.getProperty("license_valid", "", "0")); }
    /** True when use must stop: no licence and the trial is over (NoteSync then closes, MainService sends nothing). */
    public static boolean checkLicense(Context c, TaskDatabase db) { isLicensed = isLicensed(db); return !isLicensed && daysSinceStartDate() >= TRIAL_DAYS; }
    /**
     * Does the same as checkLicense: true means use must stop.
     */
    public static boolean requireLicenseForUse(Context c, TaskDatabase db) { return checkLicense(c, db); }
    /** The licence server could not be reached: only a licence confirmed before still counts. */
    public static boolean checkLicense(Context c, TaskDatabase db, com.android.vending.licensing.j reason) { return checkLicense(c, db); }
    /** Stores the licence server's answer. */
    public static void updateMainIdFlag(Context c, TaskDatabase db, boolean licensed) { isLicensed = licensed; db.setProperty("license_valid", "", licensed ? "1" : "0"); }
    /**
     * Stores the result in autoSyncLicensed and returns it.
     */
    public static boolean checkAutoSyncLicense(Context c, TaskDatabase db) { autoSyncLicensed = isLicensed(db); return autoSyncLicensed; }
    /**
     * The static flag changes at once; the stored value is written only once appContext exists.
     */
    public static void setLicenseValid(boolean valid) {
        isLicensed = valid;
        if (appContext != null) { TaskDatabase db = new TaskDatabase(appContext); db.setProperty("license_valid", "", valid ? "1" : "0"); db.close(); }
    }
    /**
     * Only the expiry is stored; the license argument is not used.
     */
    public static void setLicenseExpiry(String license, String expiry) {
        if (appContext != null) { TaskDatabase db = new TaskDatabase(appContext); db.setProperty("license_expiry", "", expiry); db.close(); }
    }
    /** Opens the registration screen when use must stop: no licence and the trial is over. */
    public static void promptLicense(Activity a) {
        // Sets appContext from the activity when nothing has set it yet, which startDateMillis
        // needs.
        if (appContext == null) appContext = a.getApplicationContext();
        TaskDatabase db = new TaskDatabase(a);
        boolean stop = checkLicense(a, db);
        db.close();
        if (stop) start(a, screen(a, "Register"));
    }
    /** Asks the licence server (host from the "license_host" setting) to register a key; returns its reply. */
    public static String registerLicense(Context c, String user, String password, String email) {
        TaskDatabase db = new TaskDatabase(c);
        // The host comes from the "license_host" setting, and the device's own local address is
        // the default.
        String host = db.getProperty("license_host", "", NetworkUtils.getLocalIpAddress());
        db.close();
        // The fields go as vc_ XML to the register path on LICENSE_PORT over plain HTTP, and the
        // device id is added to the fields.
        return NetworkUtils.postForm("http://" + host + ":" + NetworkUtils.LICENSE_PORT + "/register",
                wrapXMLField("user", user) + wrapXMLField("password", password) + wrapXMLField("email", email) + wrapXMLField("device_id", getAndroidId(c)));
    }
    /**
     * True when the caller may go on: no app password or pattern is set, or the last login is recent.
     * Otherwise the login screen opens, for result 109 from a screen; from a widget (mode is its
     * type) the login replays the widget's tap.
     */
    public static boolean showPasswordPrompt(Context c, int mode) {
        TaskDatabase db = new TaskDatabase(c);
        // Two passwords are read: the main one and a guest one. Either being set means a login is
        // needed.
        String pw = db.getProperty("app_password", "", "");
        String guest = db.getProperty("app_passwordguest", "", "");
        db.close();
        // With neither password set, or a login under five minutes old, the caller may go on
        // without a prompt.
        if ((isEmpty(pw) && isEmpty(guest)) || isLoggedIn(currentDate)) return true;
        Intent i = screen(c, "VCChangeGuestPass").putExtra("ACTION", "login").putExtra("PASSWORD", pw).putExtra("PASSWORDGUEST", guest);
        // From an activity, the login screen answers with request code 109 and the caller must
        // wait for that result, so false is returned.
        if (c instanceof Activity) { ((Activity) c).startActivityForResult(i, 109); return false; }
        // From a widget there is no result to wait for, so the widget type travels along for the
        // login screen to replay the tap.
        start(c, i.putExtra("CallFromWidget", "True").putExtra("WIDGET_TYPE", mode));
        return false;
    }
    /** True when the login screen was opened. */
    public static boolean startPasswordLogin(Activity a, TaskDatabase db) { return !showPasswordPrompt(a, 0); }
    public static void handleNotification(Activity a, TaskDatabase db) { db.refreshReminders(); }

    // ---------------------------------------------------------------- services, alarms and sync starts

    static void startSvc(Context c, String cls, String action) {
        // Addresses the service by class name within this package, so callers pass only the short
        // name.
        Intent i = new Intent();
        i.setClassName(getPackageNameCached(c), "com.talvevo.vcorganizer." + cls);
        if (action != null) i.setAction(action);
        // A start the system refuses (a RuntimeException) is logged, not thrown.
        try { c.startService(i); } catch (RuntimeException e) { Logger.log("startService " + cls + ": " + e.getMessage()); }
    }
    static void stopSvc(Context c, String cls) {
        Intent i = new Intent();
        i.setClassName(getPackageNameCached(c), "com.talvevo.vcorganizer." + cls);
        try { c.stopService(i); } catch (RuntimeException e) { Logger.log("stopService " + cls + ": " + e.getMessage()); }
    }
    /**
     * Sends a one-shot broadcast to AlarmReceiver at the given time, with the action on the
     * intent.
     */
    static void setAlarm(Context c, long at, String action) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(action);
        i.setClassName(getPackageNameCached(c), "com.talvevo.vcorganizer.AlarmReceiver");
        // The action's hash code is the request code, so each action keeps one alarm, and a new
        // call with the same action replaces it.
        PendingIntent pi = PendingIntent.getBroadcast(c, action.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am != null) am.set(AlarmManager.RTC_WAKEUP, at, pi);
    }
    /** Starts the service at that time; a later call with the same request code replaces the alarm. */
    static void setServiceAlarm(Context c, int requestCode, Class<?> service, long at) {
        // Pending intents differ by target service as well as by request code, so the import and
        // Google sync alarms can share code 0 without replacing each other.
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(c, requestCode, new Intent(c, service), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am != null) am.set(AlarmManager.RTC_WAKEUP, at, pi);
    }

    public static void startUpdateWidgetsService(Context c) { startSvc(c, "UpdateWidgetsService", null); }
    public static void refreshWidgets(Context c) { startUpdateWidgetsService(c); }
    /**
     * Only widgetChanged is cleared; the events, tasks and notes flags stay set, so later calls
     * start the service again while any of them is true.
     */
    public static void startWidgetServiceIfNeeded(Context c) { if (widgetChanged || eventsChanged || tasksChanged || notesChanged) { widgetChanged = false; startUpdateWidgetsService(c); } }
    public static void startAddNotificationService(Context c, int type) {
        Intent i = new Intent(c, AddNotification2BufferService.class); i.putExtra("ITEM_TYPE", type);
        try { c.startService(i); } catch (RuntimeException e) { Logger.log("startService AddNotification2BufferService: " + e.getMessage()); }
    }
    /**
     * Fires the notification alarm one minute from now and records that it is scheduled.
     */
    public static void scheduleNotificationAlarm(Context c) { setAlarm(c, System.currentTimeMillis() + 60000L, getPackageNameCached(c) + ".action.ALARM"); alarmScheduled = true; }
    public static void rescheduleAlarm(Context c) { scheduleNotificationAlarm(c); }
    /**
     * Reminders are rebuilt in the database first, then the next alarm is set.
     */
    public static void scheduleAllAlarms(Context c) { TaskDatabase db = new TaskDatabase(c); db.refreshReminders(); db.close(); scheduleNotificationAlarm(c); }
    public static void updateReminderSchedule(Context c, int type) { scheduleAllAlarms(c); }
    public static void triggerRecurringWorker(Context c) { com.talvevo.vcorganizer.WorkManager.RecurringWorker.scheduleWork(); }
    /** The import runs a minute from now; a later call moves the alarm. */
    public static void scheduleContactImport(Context c) { setServiceAlarm(c, 0, ImportServiceContacts.class, System.currentTimeMillis() + 60000L); }
    /**
     * Like the contact import: one minute from now, and a later call moves it.
     */
    public static void scheduleEventImport(Context c) { setServiceAlarm(c, 0, ImportServiceEvents.class, System.currentTimeMillis() + 60000L); }
    /** The alarm GoogleTasksSync cancels when it is done: GoogleSyncService, request code 0. */
    public static void setNextGoogleSyncAlarm(TaskDatabase db, Context c, Calendar at) { setServiceAlarm(c, 0, GoogleSyncService.class, at.getTimeInMillis()); }
    /**
     * Starts the content observer service by name.
     */
    public static void startListeners(Context c) { startSvc(c, "VCContentObserver", null); }
    public static void startUsbService(Context c, TaskDatabase db, boolean restart) { startSvc(c, "VCUSBObserver", null); }
    public static void stopUsbService(Context c) { stopSvc(c, "VCUSBObserver"); }
    public static void stopObserverService(Context c) { stopSvc(c, "VCUSBObserver"); }
    /**
     * Stopping before starting makes the service begin anew instead of staying as it ran.
     */
    public static void restartCheckService(Context c, TaskDatabase db) { stopSvc(c, "AttachmentsService"); startSvc(c, "AttachmentsService", null); }
    public static void restartChkService(Context c) { restartCheckService(c, null); }
    public static void startV2VClient(Context c) { startSvc(c, "V2VSyncClient", null); }
    public static void startV2VDiscover(Context c) { startSvc(c, "V2VDiscoverService", null); }
    public static void initSync(Context c, TaskDatabase db) { setMainIdFlag(c, db); }
    /**
     * Marks every idle paired phone and starts the client sync at once; the context is not used.
     */
    public static void runAutoSync(Context c, TaskDatabase db) { delayStartClientSyncDefault(db, true, 0, true); }
    /** Besides the V2V server, restarts the content observers, which register for the import modes now chosen. */
    public static void updateSyncSettings(Context c, TaskDatabase db) {
        // Records when the sync settings last changed, then starts the V2V server.
        db.setProperty("sync_settings_time", "", nowTimestamp()); startSvc(c, "V2VServerService", null);
        // The observers are restarted only when not disabled, so a change of import mode takes
        // effect.
        if (!NetworkUtils.isObserverDisabled(db)) { stopSvc(c, "VCContentObserver"); startListeners(c); }
    }
    public static void updateAppInfo(Context c) { appVersion = versionName(c); }
    /**
     * When the package cannot be found, the current appVersion stays, which is "1.0" until set.
     */
    static String versionName(Context c) {
        try { return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName; } catch (android.content.pm.PackageManager.NameNotFoundException e) { return appVersion; }
    }
    /** Starts V2VSyncClient after delaySeconds (0 or less = now); with all, every idle paired phone (status 1) is first marked to sync (2). */
    public static void delayStartClientSyncDefault(TaskDatabase db, boolean all, int delaySeconds, boolean notify) {
        // With all, idle phones are marked before the client starts, so this run includes them.
        if (all) markPairedClients(db, null);
        // Request code 1 keeps this alarm apart from the code-0 alarms, and a later call with a
        // new delay replaces it. A delay of 0 or less starts it now.
        setServiceAlarm(db.context, 1, V2VSyncClient.class, System.currentTimeMillis() + Math.max(0, delaySeconds) * 1000L);
    }
    /** After a sync that changed items here (summary true, or a desktop sync's summary), the other paired phones get the changes. */
    public static void delayStartClientSyncV2(TaskDatabase db, Object settings, Object summary) {
        // A Boolean summary counts only when true; any other summary counts when it is not null.
        // Otherwise nothing changed here and no sync starts.
        if (summary instanceof Boolean ? !((Boolean) summary) : summary == null) return;
        // The settings passed in, the phone just synced with, are left out, so the changes are not
        // sent straight back to it.
        markPairedClients(db, settings);
        delayStartClientSyncDefault(db, false, 0, false);
    }
    /**
     * except is compared by identity, so only that same settings object is skipped.
     */
    static void markPairedClients(TaskDatabase db, Object except) {
        for (SyncSettings c : V2vSyncHelper.loadPairedClients(db).values()) {
            // Only idle phones (status 1) move to status 2; phones already in another state keep
            // it.
            if (c != except && c.status == 1) c.status = 2;
        }
    }
    public static void syncMessages(TaskDatabase db, boolean all, int delay, boolean notify) { delayStartClientSyncDefault(db, all, delay, notify); }
    public static void syncPairedClients(TaskDatabase db, boolean all, int delay, boolean notify) { delayStartClientSyncDefault(db, all, delay, notify); }
    public static void syncWithPairedClients(TaskDatabase db, boolean all, int delay, boolean notify) { delayStartClientSyncDefault(db, all, delay, notify); }
    /**
     * Marks every item in the database for sync, but only once appContext is set.
     */
    public static void resetSyncFlags() { if (appContext != null) { TaskDatabase db = new TaskDatabase(appContext); db.markAllItemsForSync(); db.close(); } }
    public static void checkFiles(Context c, TaskDatabase db) { startSvc(c, "AttachmentsService", null); }
    /**
     * SQL that picks rows whose date column is null, empty or at least "4500". The string compare
     * works because keys start with a four-digit year, so it matches the far-future marker that
     * isDateOutOfRange uses.
     */
    public static String getEmptyOutOfrangeWhereClause(String col) { return "(ifnull(" + col + ",'')='' or " + col + ">='4500')"; }

    /** The title and text of an ACTION_SEND intent (subject, else the text's first line). */
    public static ShareItem parseSharedItem(Activity a, Intent i) {
        ShareItem s = new ShareItem();
        String subject = i.getStringExtra(Intent.EXTRA_SUBJECT), text = i.getStringExtra(Intent.EXTRA_TEXT);
        // Without a subject, the title is the text's first line, trimmed and capped at 50
        // characters.
        s.title = isEmpty(subject) ? firstLineTruncated(text) : subject;
        s.body = text;
        return s;
    }
    public static ShareItem getSharedItem(Activity a, Intent i) { return parseSharedItem(a, i); }

    // ---------------------------------------------------------------- calendar screen helpers

    public static final String HEADER_DATE_FORMAT = "EEEE, MMMM d";
    public static final String HOUR_MINUTE_FORMAT = "HH:mm";
    public static final String WEEK_DATE_FORMAT = "MMM d";
    public static Calendar startDate, endDate, viewDate, quickRetryTime;
    public static boolean remindersEnabled = true;

    /**
     * month counts from 0, as in Calendar; clearing first leaves seconds and milliseconds at zero.
     */
    public static Calendar getCalendar(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(); c.clear(); c.set(year, month, day, hour, minute); return c;
    }
    /** Moves a due date by the same distance its start moved (from prevStart to newStart). */
    public static Calendar shiftCalendar(Calendar newStart, Calendar prevStart, Calendar prevDue) {
        if (newStart == null || prevStart == null || prevDue == null) return prevDue;
        // A clone keeps the due date's zone and leaves the caller's calendar unchanged.
        Calendar c = (Calendar) prevDue.clone();
        // With the start moved from 10:00 to 12:30, a due time of 15:00 becomes 17:30. Any null
        // argument returns prevDue itself.
        c.setTimeInMillis(prevDue.getTimeInMillis() + newStart.getTimeInMillis() - prevStart.getTimeInMillis());
        return c;
    }
    /**
     * The local key is read in the device zone and written for the event's zone, always as 12
     * digits.
     */
    public static String toEventTimeZone(String localKey, String tz) { return convertTimeZone(localKey, null, tz); }
    public static String toLocalTime(String key, String tz) { return convertTimeZone(key, tz, null); }
    public static String formatDateTimeValue(String key) { return isDateOutOfRange(key) ? "" : key; }
    /**
     * Parses through TaskDatabase.parseLongSafe and falls back to def.
     */
    public static long parseLongOrDefault(String s, int def) { return TaskDatabase.parseLongSafe(s, def); }
    public static int convertItemType(int viewType) { return mapViewTypeToId(viewType); }
    public static int getItemTypeKey(int viewType) { return mapViewTypeToId(viewType); }
    public static String itemTypeName(int type) { return getTableName(type); }
    public static boolean isLocale(Locale l) { return isDefaultLocale(l); }
    public static void clearText(TextView v) { v.setText(""); }
    public static void openActionMenu(Activity a) { a.openOptionsMenu(); }
    /**
     * The week starts on Sunday or Monday, following the stored "sundayfirst" flag.
     */
    public static int getWeekStart(TaskDatabase db) { return isSundayFirst(db) ? Calendar.SUNDAY : Calendar.MONDAY; }
    public static void setMondayFirst(TaskDatabase db, boolean mondayFirst) { setFlag(db, "sundayfirst", "events", !mondayFirst); }
    /**
     * Reminders stay on unless the "no_reminder" setting is true.
     */
    public static void loadSettings(Context c, TaskDatabase db) { initCommon(c, db); remindersEnabled = !flag(db, "no_reminder", "", false); }
    public static void initCalendars(Context c, TaskDatabase db) { initCommon(c, db); }
    /**
     * When Google Tasks sync is on, the sync alarm is set for now, so it runs at once.
     */
    public static void startSync(Context c, TaskDatabase db) { if (AppSettings.isSyncGoogleTask(db)) setNextGoogleSyncAlarm(db, c, Calendar.getInstance()); }
    public static void startReminders(Context c, TaskDatabase db) { scheduleAllAlarms(c); }
    /**
     * Asks the database for the smart links with null and true.
     */
    public static void loadLinks(Context c, TaskDatabase db) { db.querySmartLinks(null, true); }
    public static Calendar shiftDate(Calendar newStart, Calendar prevStart, Calendar prevEnd) { return shiftCalendar(newStart, prevStart, prevEnd); }
    public static LinearLayout createIconButton(Activity a, String label, int icon) { return createMenuButton(a, label, icon); }
    /** The calendar's "categorize" action (41): the category screen, whose result (request 22) refreshes the calendar. */
    public static void openItem(Activity a, TaskDatabase db, int action, String table, long rowId) { openCategorize(a, db, action, table, rowId); }

    // ---------------------------------------------------------------- diary screen helpers

    public static void applyAppSettings(Activity a, TaskDatabase db) { loadSettings(a, db); }
    public static void applyScreenStyle(Activity a, LinearLayout l) { applyStyle(a, l); }
    public static void requestInput(Activity a, AutoCompleteTextView v) { showKeyboard(a, v); }
    public static void hideKeyboard(View v) { hideKeyboard(v.getContext(), v); }
    /** Pending item changes are shown on the home-screen widgets. */
    public static void saveDirtyData(Activity a) { if (isDirty) { widgetChanged = true; isDirty = false; } startWidgetServiceIfNeeded(a); }
    /** The filter field name holding value, as wrapXMLField writes it (the diary's calendar passes its category so). */
    public static String getLabel(String name, String value) { return wrapXMLField(name, value); }
}
