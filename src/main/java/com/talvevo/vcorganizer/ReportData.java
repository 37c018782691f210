/*
 * Keeps each report line's type and title in parallel lists, and a list of indexes into them that
 * the filter selects and sort orders. Adapters read entries through that index list, so position i
 * means the i-th visible entry.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** The lines of a sync report (entry type 1 added, 5 updated, 2 deleted), with a type filter (0 all) and order. */
public class ReportData {
    public int addCount, updateCount, deleteCount;
    public int sortOrder;
    private int filter = 0;
    private int source;
    /**
     * Each type sits in a one-element array, read at index 0.
     */
    private final ArrayList<int[]> types = new ArrayList<int[]>();
    private final ArrayList<String> titles = new ArrayList<String>();
    /**
     * Indexes into types and titles, in display order.
     */
    private final ArrayList<Integer> visible = new ArrayList<Integer>();

    public void add(int type, String title) {
        types.add(new int[] {type}); titles.add(title);
        if (type == 1) addCount++; else if (type == 5) updateCount++; else if (type == 2) deleteCount++;
        // Every add rebuilds the visible list in insertion order, so an earlier sort must be
        // repeated.
        rebuild();
    }
    /**
     * The filter, sort order and source are kept.
     */
    public void clear() { types.clear(); titles.clear(); visible.clear(); addCount = updateCount = deleteCount = 0; }
    public void setFilter(int f) { filter = f; rebuild(); }
    public void setSource(int s) { source = s; }
    public int getSource() { return source; }
    public int getVisibleCount() { return visible.size(); }
    public int getEntryType(int i) { return types.get(visible.get(i)).length == 0 ? 0 : types.get(visible.get(i))[0]; }
    public String getEntryTitle(int i) { return titles.get(visible.get(i)); }
    public void sort() {
        Collections.sort(visible, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                // sortOrder 0 sorts by title ignoring case; any other value sorts by type
                // ascending, so types 1, 5, 2 come out as 1, 2, 5.
                int c = sortOrder == 0 ? titles.get(a).compareToIgnoreCase(titles.get(b)) : types.get(a)[0] - types.get(b)[0];
                return c;
            }
        });
    }
    private void rebuild() {
        visible.clear();
        // Filter 0 keeps every entry; any other value keeps only entries of that type.
        for (int i = 0; i < types.size(); i++) if (filter == 0 || types.get(i)[0] == filter) visible.add(i);
    }
}
