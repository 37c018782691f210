/*
 * Holds the mutable state of one search: active and loaded flags, a timestamp, an optional date
 * range, the current and last query, and the EventWrapper results.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchState {
    public boolean active = false;
    public boolean loaded = false;
    public Calendar timestamp = Calendar.getInstance();
    public Calendar rangeStart, rangeEnd;
    public String query;
    public ArrayList<EventWrapper> results = new ArrayList<>();
    public String lastQuery = null;

    /**
     * Clears the query, range and results and renews the timestamp, but leaves loaded unchanged
     * and keeps the same results list object.
     */
    public void reset() {
        active = false;
        timestamp = Calendar.getInstance();
        rangeStart = null;
        rangeEnd = null;
        query = null;
        lastQuery = null;
        results.clear();
    }
}
