/*
 * Orders contact entries by first name joined to last name, ignoring case.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class LinkContactItemComparator implements Comparator {

    /**
     * Compare two Items By name
     */
    @SuppressWarnings("unchecked")
    public int compareItems(ContactEntry rowItem0, ContactEntry rowItem1) {
        try {
            String str1 = AppUtils.nullToEmpty2(rowItem0.getFirstName());
            str1 += AppUtils.nullToEmpty2(rowItem0.getLastName());
            String str2 = AppUtils.nullToEmpty2(rowItem1.getFirstName());
            str2 += AppUtils.nullToEmpty2(rowItem1.getLastName());

            // Example: "Ann" plus "Lee" gives "AnnLee", and "Anna" plus nothing gives "Anna".
            // After the shared "ann", 'l' sorts above 'a', so the result is positive.
            return (str1.compareToIgnoreCase(str2));
        } catch (Exception e) {
            Logger.log("LinkContactItemComparator Error:" + e.getMessage());
        }
        // Reached only when the try throws. The failure is logged and reported as less-than.
        return (-1);
    }

    public int compare(Object d1, Object d2) {
        return (this.compareItems((ContactEntry) d1, (ContactEntry) d2));
    }
}
