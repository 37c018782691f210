/*
 * Keeps an in-memory, process-wide list of session tokens, each with an expiry in epoch seconds.
 * createCookie purges expired entries and then issues a new random token valid for an hour, and
 * isValidCookie checks a presented token against the list. Because the list is static, every
 * caller shares the same tokens until the process ends.
 */
package com.talvevo.web2phone.webserver;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Random;
import java.security.SecureRandom;

public class CookieStore {

    /**
     * In each entry, label holds the token and code holds its expiry as whole epoch seconds.
     */
    private static ArrayList<RequestEntry> cookies = new ArrayList<RequestEntry>();

    public static void removeInvalidCookies(){
        try {
            WebLog.info("RemoveInvalidCookies count(before):" + cookies.size());
            // Walks from the end so that removing an entry does not shift the entries still to be
            // checked; an entry with code 1000 is dropped once the clock reads 1000.
            for (int i = cookies.size() -1; i >= 0; i--) {
                if ((int)(System.currentTimeMillis()/1000) >= cookies.get(i).code ){
                    WebLog.info("Cookies Removed:" + cookies.get(i).label);
                    cookies.remove(i);
                }
            }
            WebLog.info("RemoveInvalidCookies count(after):" + cookies.size());
        } catch (Exception err){
            WebLog.info("RemoveInvalidCookies Error:" + err.getMessage());
        }
    }

    public static boolean isValidCookie(String cookieValue){
        try {
            WebLog.info("isValidCookies value:" + cookieValue);
            if (cookieValue == null) return false;
            WebLog.info("isValidCookies arrCookies.size():" + cookies.size());
            for (int i = 0; i < cookies.size(); i++) {
                // The first entry with an equal label decides the result. An expired match returns
                // false but stays in the list until the next purge.
                if ((cookies.get(i).label.compareTo(cookieValue)==0)) {
                    WebLog.info("isValidCookies found");
                    if ((int) (System.currentTimeMillis() / 1000) < cookies.get(i).code) {
                        WebLog.info("isValidCookies valid");
                        return true;
                    } else {
                        WebLog.info("isValidCookies expired");
                    }
                    return false;
                }
            }
        }catch (Exception err){
            WebLog.info("isValidCookies Error:"+err.getMessage());
            return false;
        }
        WebLog.info("isValidCookies not found");
        return false;
    }

    public static String createCookie() {
        removeInvalidCookies();
        Random rand = new SecureRandom();
        // The token is two SecureRandom longs, one written in base 36 and one in base 32, joined
        // together, so its length varies from call to call.
        String label=Long.toString(Math.abs(rand.nextLong()), 36) + Long.toString(Math.abs(rand.nextLong()), 32);
        WebLog.info("getCookie:"+label);
        RequestEntry entry = new RequestEntry();
        entry.label = label;
        entry.code = (int) (System.currentTimeMillis() / 1000) + 3600; //valid in 1 hour

        ContentValues values = new ContentValues();
        values.put("name", "id");
        values.put("value", entry.label);
        values.put("expiry", entry.code);
        cookies.add(entry);
        return label;
    }

}
