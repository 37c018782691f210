package com.talvevo.vcorganizer;

import android.content.Context;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Helpers of the sync connection: the flat XML fields of the sync protocol, written as
 * <vc_tag>value</vc_tag> and read back by tag, and the 14-digit UTC yyyyMMddHHmmss timestamps that the
 * lmtime fields hold.
 */
public class CommonUtils {
    private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

    /**
     * A null value gives an empty string, so an optional field drops out of the message.
     */
    public static String toXml(String tag, String value) {
        if (value == null) {
            return "";
        }
        tag = AppUtils.vcTag(tag);
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    /**
     * The content of the first element with this tag, or an empty string when there is none.
     */
    public static String getXmlValue(String xml, String tag) {
        if (xml == null) {
            return "";
        }
        tag = AppUtils.vcTag(tag);
        String startTag = "<" + tag + ">";
        int start = xml.indexOf(startTag);
        if (start < 0) {
            return "";
        }
        start += startTag.length();
        int end = xml.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return "";
        }
        return xml.substring(start, end);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Null and empty count as the same value.
     */
    public static boolean isSame(String a, String b) {
        if (isEmpty(a)) {
            return isEmpty(b);
        }
        return a.equals(b);
    }

    public static boolean isTrue(String value) {
        return value != null && value.trim().equalsIgnoreCase("true");
    }

    /**
     * Table of an item type of the sync protocol: 1 notes, 2 events, 3 tasks, 4 contacts,
     * 7 categories.
     */
    public static String getTableName(int itemType) {
        switch (itemType) {
            case 1:
                return "notes";
            case 2:
                return "events";
            case 3:
                return "tasks";
            case 4:
                return "contacts";
            case 7:
                return "categories";
            default:
                return "";
        }
    }

    /**
     * Shows null as an empty string in messages.
     */
    public static String toDisplayText(String value) {
        return value == null ? "" : value;
    }

    private static SimpleDateFormat timestampFormat() {
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static boolean isValidTimestamp(String value) {
        if (value == null || !value.matches("\\d{14}")) {
            return false;
        }
        try {
            timestampFormat().parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Fixed-width timestamps order as text, so a is newer when it sorts after b.
     */
    public static boolean isNewer(String a, String b) {
        if (isEmpty(a)) {
            return false;
        }
        if (isEmpty(b)) {
            return true;
        }
        return a.compareTo(b) > 0;
    }

    public static String getCurrentTimestamp() {
        return formatTimestamp(Calendar.getInstance());
    }

    public static String formatTimestamp(Calendar time) {
        return timestampFormat().format(time.getTime());
    }

    public static Calendar parseTimestamp(String value) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(timestampFormat().parse(value));
        return c;
    }

    /**
     * The key this device stores its sync state under on the other side: its Android id.
     */
    public static String getDeviceStoreKey(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, else the loopback
     * address.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("getLocalIpAddress Error:" + e.getMessage());
        }
        return "127.0.0.1";
    }
}
