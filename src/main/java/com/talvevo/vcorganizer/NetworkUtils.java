/*
 * Thin static helpers over two stores: TaskDatabase properties, addressed by a name and a section
 * and stored as strings, and the default SharedPreferences. Booleans in the database go through
 * flag and setFlag as "True" or "False", and numbers go through num with a fallback default.
 * Further helpers find invited chat friends by bare JID, check connectivity, list this machine's
 * IPv4 addresses and send a plain HTTP POST.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * The settings helpers of AppSettings under the name the sync, backup and web screens use, plus the
 * few that only they read, and this machine's network address for the app's own servers.
 */
public class NetworkUtils extends AppSettings {

    /** Port of the licence server that the "license_host" setting names. */
    public static final int LICENSE_PORT = 8089;

    /**
     * The default is turned into "True" or "False" as well, so a missing property passes through
     * the same parseBoolean call as a stored one.
     */
    static boolean flag(TaskDatabase db, String name, String section, boolean def) { return AppUtils.parseBoolean(db.getProperty(name, section, def ? "True" : "False")); }
    /**
     * The write side of flag, storing the same "True" and "False" strings that flag reads.
     */
    static void setFlag(TaskDatabase db, String name, String section, boolean on) { db.setProperty(name, section, on ? "True" : "False"); }
    /**
     * def serves twice, as the default string for a missing property and as the fallback that
     * parseIntSafe receives.
     */
    static int num(TaskDatabase db, String name, String section, int def) { return TaskDatabase.parseIntSafe(db.getProperty(name, section, Integer.toString(def)), def); }
    static SharedPreferences prefs(Context c) { return PreferenceManager.getDefaultSharedPreferences(c); }

    // ---------------------------------------------------------------- list settings

    public static int getSortBy(TaskDatabase db) { return num(db, "SortBy", "tasks", 0); }
    public static void setSortBy(TaskDatabase db, int v) { db.setProperty("SortBy", "tasks", Integer.toString(v)); }
    /**
     * Group by defaults to -1, while sort by defaults to 0 and sort direction to 1.
     */
    public static int getGroupBy(TaskDatabase db) { return num(db, "GroupBy", "tasks", -1); }
    public static void setGroupBy(TaskDatabase db, int v) { db.setProperty("GroupBy", "tasks", Integer.toString(v)); }
    public static int getSortDirection(TaskDatabase db) { return num(db, "SortDirection", "tasks", 1); }
    public static void setSortDirection(TaskDatabase db, int v) { db.setProperty("SortDirection", "tasks", Integer.toString(v)); }
    public static boolean getHideEmpty(TaskDatabase db) { return flag(db, "HideEmpty", "tasks", false); }
    /**
     * The write goes through the inherited setHideEmptyTasks, while getHideEmpty reads HideEmpty
     * in the tasks section directly.
     */
    public static void setHideEmpty(TaskDatabase db, boolean v) { setHideEmptyTasks(db, v); }
    public static int getNoteViewMode(TaskDatabase db) { return num(db, "view_mode", "notes", 1); }
    public static void setNoteViewMode(TaskDatabase db, int v) { db.setProperty("view_mode", "notes", Integer.toString(v)); }
    /**
     * Returns the stored sort_order number itself, 0 by default, not a boolean.
     */
    public static int isTaskSortOrderEnabled(TaskDatabase db) { return num(db, "sort_order", "tasks", 0); }
    public static boolean isFavoriteFilterOn(TaskDatabase db) { return flag(db, "favorite_filter", "contacts", false); }
    public static void setFavoriteFilterOn(TaskDatabase db, boolean v) { setFlag(db, "favorite_filter", "contacts", v); }
    public static boolean isFlagFilterOn(TaskDatabase db) { return flag(db, "flag_filter", "contacts", false); }
    public static void setFlagFilterOn(TaskDatabase db, boolean v) { setFlag(db, "flag_filter", "contacts", v); }
    /**
     * The table name is used as the section, so each table keeps its own filter string, empty by
     * default.
     */
    public static String loadFilter(TaskDatabase db, String table) { return db.getProperty("filter", table, ""); }
    public static void saveFilter(TaskDatabase db, String table, String filter) { db.setProperty("filter", table, filter); }

    // ---------------------------------------------------------------- sync and import settings

    public static String getDeviceUid(TaskDatabase db) { return getDeviceUniqueId(db); }

    public static boolean isFolderSync(TaskDatabase db) { return flag(db, "folder_sync", "", false); }
    /**
     * Alias of isFolderSync, so both names read the same folder_sync flag.
     */
    public static boolean foldersEnabled(TaskDatabase db) { return isFolderSync(db); }
    /**
     * import_mode is stored once under contacts and once under events, so the two modes are kept
     * apart.
     */
    public static int getContactImportMode(TaskDatabase db) { return num(db, "import_mode", "contacts", 0); }
    public static int getEventImportMode(TaskDatabase db) { return num(db, "import_mode", "events", 0); }
    /**
     * This method and the next two all read the same isSyncGoogleTask setting.
     */
    public static boolean isGoogleSyncEnabled(TaskDatabase db) { return isSyncGoogleTask(db); }
    public static boolean isGoogleTaskSyncEnabled(TaskDatabase db) { return isSyncGoogleTask(db); }
    public static boolean isGoogleTasksEnabled(TaskDatabase db) { return isSyncGoogleTask(db); }
    public static boolean isCheckServiceDisabled(TaskDatabase db) { return flag(db, "check_service_disabled", "", false); }
    public static boolean isObserverDisabled(TaskDatabase db) { return flag(db, "observer_disabled", "", false); }
    public static boolean isBackupToGoogleDrive(TaskDatabase db) { return isBackupGoogleDrive(db); }
    public static void setInitialSyncDone(TaskDatabase db, boolean v) { setFlag(db, "initial_sync_done", "", v); }
    public static void setOutlookSyncDone(TaskDatabase db, boolean v) { setFlag(db, "outlook_sync_done", "", v); }
    public static void setSyncedWithOutlook(TaskDatabase db, boolean v) { setFlag(db, "synced_with_outlook", "", v); }
    public static void setSyncCompleted(TaskDatabase db, boolean v) { setSyncSucceeded(db, v); }
    /**
     * Sync counts as enabled until the preference is set to false.
     */
    public static boolean isSyncEnabled(Context c) { return prefs(c).getBoolean("sync_enabled", true); }

    // ---------------------------------------------------------------- display settings kept in preferences

    public static boolean isAndroidCalendarEnabled(Activity a) { return prefs(a).getBoolean("android_calendar", true); }
    /**
     * Compact layout defaults to off, while the other display switches here default to on.
     */
    public static boolean isCompactLayout(Activity a) { return prefs(a).getBoolean("compact_layout", false); }
    public static boolean isMarkKeywords(Context c) { return prefs(c).getBoolean("mark_keywords", true); }
    public static boolean isRowColor(Context c) { return prefs(c).getBoolean("row_color", true); }
    public static boolean isShowPhoto(Context c) { return prefs(c).getBoolean("show_photo", true); }

    // ---------------------------------------------------------------- chat friends invited from this phone

    /** A friend is known when this phone invited them (the "FriendInviteList" preference). */
    public static boolean isKnownBuddy(Context c, String jid) {
        // A missing preference gives an empty list, which matches no friend.
        String list = prefs(c).getString("FriendInviteList", "");
        // Each entry is expected between commas. For example, "a@x/phone" becomes "a@x", and
        // ",a@x," is found in ",a@x,b@y,", so the result is true.
        return list != null && jid != null && list.indexOf("," + bareJid(jid) + ",") >= 0;
    }

    /** A friend who unsubscribed is taken off the invite list. */
    public static void handleUnsubscribe(Context c, String jid) {
        // A null JID is ignored. Otherwise the bare JID is removed by the inherited
        // removeFromInviteList.
        if (jid != null) removeFromInviteList(c, bareJid(jid));
    }

    /**
     * Cuts at the first slash, so "a@x/phone/1" gives "a@x", and a JID with no slash comes back
     * unchanged. The argument must not be null.
     */
    static String bareJid(String jid) {
        int i = jid.indexOf('/');
        return i < 0 ? jid : jid.substring(0, i);
    }

    // ---------------------------------------------------------------- this machine on the network

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected is true only for a network that is already connected, not for one that is
        // still connecting.
        return ni != null && ni.isConnected();
    }

    /** This machine's first non-loopback IPv4 address, or 127.0.0.1 when it has none. */
    public static String getLocalIpAddress() {
        // An empty result from the scan falls back to the loopback address.
        String all = getLocalIpAddresses(",");
        // The first address found is used, and its order follows the order of the interfaces.
        return all.length() == 0 ? "127.0.0.1" : all.split(",")[0];
    }

    public static String getLocalIpAddresses(String separator) {
        StringBuilder b = new StringBuilder();
        try {
            // Collections.list turns each Enumeration into a list. A null enumeration throws
            // NullPointerException, which the catch below handles.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so IPv6 addresses (16 bytes) and loopback are
                    // skipped.
                    if (a.isLoopbackAddress() || a.getAddress().length != 4) continue;
                    // The separator goes only between entries, so one address gives no separator.
                    if (b.length() > 0) b.append(separator);
                    b.append(a.getHostAddress());
                }
            }
        } catch (java.net.SocketException | NullPointerException e) {
            // Addresses collected before the error are still returned.
            Logger.log("getLocalIpAddresses: " + e.getMessage());
        }
        return b.toString();
    }

    /** Port of the app's own web server (HTTPService), from its preference. */
    public static int getWebServerPort(Context c) {
        // The port is kept as a string preference, so a non-numeric value falls back to 8080.
        try { return Integer.parseInt(prefs(c).getString("web_port", "8080")); } catch (NumberFormatException e) { return 8080; }
    }

    /** POSTs a body and returns the reply, or "error:<reason>" when the server cannot be reached. */
    public static String postForm(String url, String body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds, and setDoOutput lets the body be
            // written.
            con.setConnectTimeout(10000); con.setReadTimeout(10000); con.setDoOutput(true); con.setRequestMethod("POST");
            // The body is sent as UTF-8, and the output stream is closed before the reply is read.
            try (OutputStream os = con.getOutputStream()) { os.write(body.getBytes("UTF-8")); }
            // HttpURLConnection throws IOException here for error status codes, so a server error
            // also comes back as an "error:" string.
            try (InputStream is = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
                // The reply is always decoded as UTF-8, whatever charset the server states.
                return out.toString("UTF-8");
            }
        } catch (java.io.IOException e) {
            // An exception without a message gives "error:null".
            return "error:" + e.getMessage();
        } finally {
            // The connection is released after the reply or the error string has been produced.
            if (con != null) con.disconnect();
        }
    }
}
