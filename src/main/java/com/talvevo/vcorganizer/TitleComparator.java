/*
 * Orders report entries by title alone; ImportReport.sortEntries uses it when sortOrder is 2.
 * Titles are compared with plain String.compareTo, so the order is case-sensitive. A null title is
 * handled by a fallback in the catch, which orders entries by whether they have a title.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

class TitleComparator implements Comparator {

    final ImportReport report;

    TitleComparator(ImportReport report) {
        this.report = report;
    }

    /**
     * If either title is null, the error is logged and entries without a title sort first.
     */
    public int compareByTitle(ReportEntry e1, ReportEntry e2) {
        // The result stays -1 only if the fallback itself throws, which happens when an entry is
        // null.
        int result = -1;
        try {
            result = e1.title.compareTo(e2.title);
        } catch (Exception er) {
            try {
                // Worked example: a null title against "Bob" gives 0 - 1 = -1, and two null titles
                // give 0 - 0 = 0.
                result = (e1.title == null ? 0 : 1) - (e2.title == null ? 0 : 1);
                Logger.log("ReportContactComparator Error e1.Title1()" + e1.title);
                Logger.log("ReportContactComparator Error e2.Title1()" + e2.date);
            } catch (Exception xr) {
            }
            Logger.log("ReportContactComparator Error:" + er.getMessage());
        }
        return result;
    }

    public int compare(Object o1, Object o2) {
        return compareByTitle((ReportEntry) o1, (ReportEntry) o2);
    }
}
