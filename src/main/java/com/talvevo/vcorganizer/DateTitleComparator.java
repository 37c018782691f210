/*
 * Orders report entries by their date string followed by their title. ImportReport.sortEntries
 * uses it when sortOrder is 0. Dates compare as text, so the order is chronological only when the
 * date keys share one fixed-width form.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

class DateTitleComparator implements Comparator {

    final ImportReport report;

    DateTitleComparator(ImportReport report) {
        this.report = report;
    }

    public int compareByDateTitle(ReportEntry e1, ReportEntry e2) {
        int result = -1;
        try {
            // A null date or title concatenates as the text "null" and does not throw; only a null
            // entry reaches the catch, which logs and leaves the result at -1.
            result = (e1.date + e1.title).compareTo(e2.date + e2.title);
        } catch (Exception er) {
            try {
                Logger.log("ReportComparator Error e1.Title1()" + e1.title);
                Logger.log("ReportComparator Error e2.Title1()" + e2.date);
            } catch (Exception xr) {
            }
            Logger.log("EventComparator Error:" + er.getMessage());
        }
        return result;
    }

    public int compare(Object o1, Object o2) {
        return compareByDateTitle((ReportEntry) o1, (ReportEntry) o2);
    }
}
