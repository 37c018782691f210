/*
 * Pairs a path in a folder with its date and opens the file for binary writing.
 */
package com.talvevo.vcorganizer.messaging;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A file in a folder that belongs to one date.
 */
public class DatedFile extends File {
    final Date date;

    protected DatedFile(File folder, String name, Date date) {
        super(folder, name);
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Each call opens a new stream for the caller to close; false overwrites existing content.
     */
    protected DataOutputStream openOutputStream(boolean append) throws IOException {
        return new DataOutputStream(new FileOutputStream(this, append));
    }
}
