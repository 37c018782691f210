/*
 * Opens a file in another app by sending an ACTION_VIEW intent with a FileProvider content URI and
 * a MIME type guessed from the extension. Any failure, such as no app to handle the type, is
 * logged and swallowed.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileOpener {
    /**
     * Returns the text after the last dot, so 'report.tar.gz' gives 'gz'. It returns an empty
     * string when there is no dot or the last dot is the first character, as in '.profile'.
     */
    private static String getExtension(File file) {
        String ext = "";
        if (file.getName().lastIndexOf(".") != -1
                && file.getName().lastIndexOf(".") != 0) {
            ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        }
        return ext;
    }

    public static void openFile(Activity activity, File file) {
        try {

            Logger.log("openFile:" + file.getAbsolutePath());

            String strMime = "*/*";

            String extension = getExtension(file);
            if ((extension != null) && (extension.length() > 0))
                strMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (AppUtils.isNullOrEmpty(strMime)) {
                Logger.log("openFile: mine is null.");
                strMime = "*/*";
            }

            Logger.log("openFile mime:" + strMime);


            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared for this app, and the read-grant
            // flag lets the receiving app open the content URI.
            intent.setDataAndType(FileProvider.getUriForFile(activity, "com.talvevo.vcorganizer", file), strMime);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception ex) {
            Logger.log("openFile Error:" + ex.getMessage());
        }
    }
}
