package com.talvevo.vcorganizer;

import android.content.Context;

import java.io.File;

/**
 * An attached file as the event screen and the sync list it: the attachment record plus whether it
 * is new, its sync time key, and its file time in milliseconds (lastModified here hides the
 * record's text form; -1 until read from the file). Embedded ones live in the item text.
 */
public class AttachmentItem extends AttachEntity {
    public boolean isNew;
    public String lastModTime;
    public long lastModified = -1L;
    public String embeddedText;

    public boolean isEmbedded() { return file == null && embeddedText != null; }
    public String getExtractedPath(Context c) { return new File(c.getCacheDir(), androidKey == null ? "attachment" : androidKey).getAbsolutePath(); }
    /** Writes an embedded attachment out to its extracted path. */
    public void extract(Context c) {
        if (!isEmbedded()) return;
        File out = new File(getExtractedPath(c));
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(out)) {
            os.write(android.util.Base64.decode(embeddedText, android.util.Base64.DEFAULT));
            file = out; lastModified = out.lastModified();
        } catch (java.io.IOException | IllegalArgumentException e) {
            Logger.log("extract " + androidKey + ": " + e.getMessage());
        }
    }
}
