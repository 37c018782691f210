/*
 * Holds one attachment's metadata and turns it into XML-tagged text wrapped in an outer x_afile
 * tag. The fields are public and are filled either by callers or by loadFileInfo. loadFileInfo
 * reads a '.vc_info' file kept beside the attachment and may rewrite it when the file's
 * last-modified value no longer matches. buildQuery and toKeyString serialize the fields through
 * AppUtils.wrapXMLField, and the remaining methods hand the file to AttachmentUtils helpers. Every
 * field starts at -1, null or false to mean unset.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import java.io.File;

public class AttachEntity {
    public boolean deleteSourceWhenAdded = false;
    public boolean newFile = false;
    public int fileType = -1;
    public File file;
    public String androidKey = null;
    public String outlookKey = null;
    public long size = -1;
    public String lastModified = null;
    public String fileName = null;
    public boolean deleted = false;
    public String orgDate = null;
    public boolean outlookOverflow = false;
    public int outlookStepSize = -1;
    public String name;
    public String md5 = null;
    public long timestamp = -1;
    public boolean modified = false;

    /**
     * Builds the tagged text from the fields. A bodyVersion of 1 writes outlookKey under x_afankey
     * and androidKey under x_afolkey; any other value writes them the other way round. Empty or
     * null keys, md5, orgDate and lastModified are left out, and outlookStepSize is written only
     * when it is 0 or more. fileName is written whenever it is non-null, even if empty, and the
     * two flags are written as 'True' only when set. With only size 2048 and deleted true, the
     * result is x_cfsize 2048 and x_afdeleted True inside x_afile.
     */
    public String buildQuery(int bodyVersion) {

        String strQry = "";
        if (bodyVersion == 1) {
            if (!AppUtils.isNullOrEmpty(this.outlookKey))
                strQry += AppUtils.wrapXMLField("x_afankey", this.outlookKey);
            if (!AppUtils.isNullOrEmpty(this.androidKey))
                strQry += AppUtils.wrapXMLField("x_afolkey", this.androidKey);
        } else {
            if (!AppUtils.isNullOrEmpty(androidKey))
                strQry += AppUtils.wrapXMLField("x_afankey", this.androidKey);
            if (!AppUtils.isNullOrEmpty(this.outlookKey))
                strQry += AppUtils.wrapXMLField("x_afolkey", this.outlookKey);
        }

        if (outlookStepSize >= 0)
            strQry += AppUtils.wrapXMLField("x_afsteps", Integer.toString(outlookStepSize));
        if (!AppUtils.isNullOrEmpty(md5))
            strQry += AppUtils.wrapXMLField("x_cfmd5", md5);
        if (!AppUtils.isNullOrEmpty(orgDate))
            strQry += AppUtils.wrapXMLField("x_afItemOrgDate", orgDate);
        if (!AppUtils.isNullOrEmpty(lastModified))
            strQry += AppUtils.wrapXMLField("x_aflmt", this.lastModified);
        // The size is always written, so an attachment whose size was never loaded appears as -1.
        strQry += AppUtils.wrapXMLField("x_cfsize", Long.toString(size));
        if (fileName != null)
            strQry += AppUtils.wrapXMLField("x_afname", fileName);
        if (outlookOverflow)
            strQry += AppUtils.wrapXMLField("x_afoverflow", "True");
        if (deleted)
            strQry += AppUtils.wrapXMLField("x_afdeleted", "True");
        strQry = AppUtils.wrapXMLField("x_afile", strQry);
        return strQry;
    }

    public String getLocalPath(Context context) {
        // Returns whatever AttachmentUtils.getItemCheckoutFile gives for the absolute path; file
        // must be set, or this throws NullPointerException.
        return AttachmentUtils.getItemCheckoutFile(context, file.getAbsolutePath());
    }

    public boolean isFileAvailable() {
        // Reports AttachmentUtils.isEncryptedFile for the file; loadFileInfo rebuilds the info
        // file only when this is false.
        return AttachmentUtils.isEncryptedFile(file);
    }

    /**
     * Reads '<path>.vc_info' and copies step size, size, last-modified and md5 from it; if the
     * info file cannot be read, the error is logged and the fields keep their values.
     */
    public void loadFileInfo() {
        try {
            String strXml = AppUtils.readFileText(file.getAbsolutePath() + ".vc_info");
            try {
                // A bad step number is logged and skipped, so the later fields still load.
                String strStepSize = AppUtils.extractVcTagValue(strXml, "x_afsteps");
                if (!AppUtils.isNullOrEmpty(strStepSize))
                    outlookStepSize = Integer.parseInt(strStepSize);
            } catch (Exception ex) {
                Logger.log("Load Step Size Error:" + ex.getMessage());
            }
            try {
                String strSize = AppUtils.extractVcTagValue(strXml, "x_cfsize");
                // A non-numeric size leaves it unchanged.
                if (!AppUtils.isNullOrEmpty(strSize))
                    size = Long.parseLong(strSize);
            } catch (Exception ex) {
                Logger.log("Load Step Size Error:" + ex.getMessage());
            }
            // These two are assigned without a check, so whatever the tag lookup returns for a
            // missing tag replaces the old value.
            lastModified = AppUtils.extractVcTagValue(strXml, "x_aflmt");
            md5 = AppUtils.extractVcTagValue(strXml, "x_cfmd5");
            if (!isFileAvailable()) {
                if (file.exists()) {
                    String newLMT = AttachmentUtils.getFileLastModified(file);
                    Logger.log("LoadFileInfo newLMT:" + newLMT);
                    Logger.log("LoadFileInfo file_lmt:" + lastModified);
                    // When the file on disk reports a different last-modified value than the
                    // recorded one, the info file is rebuilt from the current file while the
                    // recorded item type and row id are carried over.
                    if (!AppUtils.isEqualNullSafe(newLMT, lastModified)) {

                        String strOldInfo = AppUtils.readFileText(file.getAbsolutePath() + ".vc_info");

                        int ItemType = -1;
                        long ItemRowid = -1;
                        // If a tag is missing or not numeric, the parse throws: both values stay
                        // -1, or only the row id does when the type parsed first, and the rebuilt
                        // info carries them as they are.
                        try {
                            ItemType = Integer.parseInt(AppUtils.extractVcTagValue(strOldInfo, "x_afItemType"));
                            ItemRowid = Long.parseLong(AppUtils.extractVcTagValue(strOldInfo, "x_afItemRowid"));
                        } catch (Exception ex) {
                            Logger.log("checkinFile, Get ItemType and ItemRowid Error:" + ex.getMessage());
                        }

                        String strNewFileInfo = AttachmentUtils.buildFileMetaInfo(ItemType, ItemRowid, file);
                        Logger.log("new File Info saved:" + strNewFileInfo);
                        // The fields loaded above are not re-read from the rewritten file, so
                        // lastModified still holds the old recorded value until the next load.
                        AttachmentUtils.writeToFile(file.getAbsolutePath() + ".vc_info", strNewFileInfo);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("LoadFileInfo Error:" + ex.getMessage());
        }
    }

    public void deleteFile(Context context) {
        // Passes the file to AttachmentUtils.deleteCheckoutFile.
        AttachmentUtils.deleteCheckoutFile(context, file);
    }

    /**
     * Unlike buildQuery, always writes androidKey, outlookKey and fileName in a fixed tag order
     * with no null or empty checks.
     */
    public String toKeyString() {
        String strXml_Inner = "";
        strXml_Inner += AppUtils.wrapXMLField("x_afankey", this.androidKey);
        strXml_Inner += AppUtils.wrapXMLField("x_afolkey", this.outlookKey);
        strXml_Inner += AppUtils.wrapXMLField("x_afname", this.fileName);
        String strXml_Outer;
        strXml_Outer = AppUtils.wrapXMLField("x_afile", strXml_Inner);
        return strXml_Outer;
    }

    public boolean canOpen(Context context) {
        // Returns the result of AttachmentUtils.checkinFile for the file.
        return AttachmentUtils.checkinFile(context, file);
    }

    public void logDetails() {
        // The text is built only when logging is on, so no strings are assembled otherwise.
        if (Logger.isEnabled()) {
            String tmp = "";

            tmp += "newfile:" + newFile + "\n";
            tmp += "deleteSrcWhenAdd:" + deleteSourceWhenAdded + "\n";
            tmp += "fType:" + fileType + "\n";
            tmp += "deleted:" + deleted + "\n";
            // file may be unset, so its path is printed only when present; the other fields print
            // null or -1 as they are.
            if (file != null)
                tmp += "fileAttach:" + file.getAbsolutePath() + "\n";
            tmp += "file_andorid_key:" + androidKey + "\n";
            tmp += "file_outlook_key:" + outlookKey + "\n";
            tmp += "file_MD5:" + md5 + "\n";
            tmp += "file_size:" + size + "\n";
            tmp += "file_lmt:" + lastModified + "\n";
            tmp += "file_name:" + fileName + "\n";
            tmp += "bOutlookOverflow:" + outlookOverflow + "\n";
            tmp += "outlookStepSize:" + outlookStepSize + "\n";
            tmp += "strOrgDate:" + orgDate + "\n";

            Logger.log("<<AttachEntity>>");
            Logger.log(tmp);
        }
    }

    public void clearFile(Context context) {
        // Passes the file to AttachmentUtils.generateFileInfo.
        AttachmentUtils.generateFileInfo(context, file);
    }

    public boolean hasFile(Context context) {
        // Returns the result of AttachmentUtils.checkoutFile for the file.
        return AttachmentUtils.checkoutFile(context, file);
    }
}
