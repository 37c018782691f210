/*
 * Comparator that orders FolderItems by name without regard to case, treating a null name as "" so
 * that nulls sort first and do not throw. The constructors take a store but keep nothing from it.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

/**
 * Orders folders by name, ignoring case.
 */
class FolderSorter implements Comparator<FolderItem> {

    FolderSorter(TaskDatabase store) {
    }

    FolderSorter(ContactDatabase store) {
    }

    @Override
    public int compare(FolderItem folder1, FolderItem folder2) {
        String name1 = folder1.name == null ? "" : folder1.name;
        String name2 = folder2.name == null ? "" : folder2.name;
        // Example: null, "b" and "A" sort as "" then "A" then "b". "Work" and "work" compare as 0.
        return name1.compareToIgnoreCase(name2);
    }
}
