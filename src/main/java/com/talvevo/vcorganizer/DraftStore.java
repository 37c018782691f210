/*
 * Keeps unsaved item text as files under the app data folder, one folder per item type. A draft is
 * keyed by rowId and, optionally, an orgDate. Plain drafts use a ".txt" ending and encrypted
 * drafts use ".end". AppUtils.encryptionMode picks the ending and decides whether text is
 * AES-encrypted on save and decrypted on load. Saving broadcasts a "refresh" intent. A discard
 * dialog hands the user's answer to ConfirmDiscardNoteListener. Every file operation catches its
 * own errors and only logs them.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class DraftStore {
    /**
     * Removes the whole drafts folder with every type subfolder. Errors are logged, not thrown.
     */
    public static void deleteAllDrafts(Context context) {

        try {
            Logger.log("deleteAll Drafts");

            String fileName = draftsDirectory(context);
            File file = new File(fileName);

            // Delete complete directory
            AppUtils.deleteDirectory(file);

        } catch (Exception ex) {
            Logger.log("deleteDraft Error:" + ex.getMessage());
        }
    }

    /**
     * Removes only the subfolder for one item type, e.g. "<dataDir>/drafts/3" for type 3.
     */
    public static void deleteDraftsOfType(Context context, int itemType) {

        try {
            Logger.log("deleteType itemType/rowid:" + itemType);

            String fileName = draftsDirectoryForType(context, itemType);
            File file = new File(fileName);

            // Delete complete directory
            AppUtils.deleteDirectory(file);

        } catch (Exception ex) {
            Logger.log("deleteDraft Error:" + ex.getMessage());
        }
    }

    public static void deleteDraft(Context context, int itemType, long rowId) {
        deleteDraftVersion(context, itemType, rowId, null);
    }

    /**
     * Deletes both the ".txt" and the ".end" file for the key, so a draft written under either
     * encryption mode is removed. A missing file is skipped.
     */
    public static void deleteDraftVersion(Context context, int itemType, long rowId,
                                          String orgDate) {

        try {
            Logger.log("deleteDraft itemType/rowid:" + itemType + "/" + rowId);

            String fileName = draftTextPath(context, itemType, rowId, orgDate);
            File file = new File(fileName);

            if (file.exists()) {
                file.delete();
            }

            String fileName2 = draftEndPath(context, itemType, rowId, orgDate);
            File file2 = new File(fileName2);

            if (file2.exists()) {
                file2.delete();
            }

        } catch (Exception ex) {
            Logger.log("deleteDraft Error:" + ex.getMessage());
        }
    }

    public static void showDiscardDialog(Context context, int itemType, long rowId,
                                         String extraMessage, ImageView conflictIcon) {
        showDiscardDialog(context, itemType, rowId, null, extraMessage, conflictIcon);
    }

    /**
     * Writes the draft under the current encryption mode. Empty or null text and negative item
     * types are ignored and write nothing. A successful write is followed by a draft-saved
     * broadcast.
     */
    public static void saveDraft(Context context, int itemType, long rowId, String orgDate,
                                 String text) {

        try {
            if (AppUtils.isNullOrEmpty(text)) {
                // Do nothing
                return;
            }

            Logger.log("SaveDraft itemType/rowid:" + itemType + "/" + rowId + " orgdate:" + orgDate);

            if (itemType < 0) {
                // Do nothing
                return;

            }

            String dir = draftsDirectoryForType(context, itemType);
            File file = new File(dir);
            // Creates the type folder (and "drafts" above it) on first save, so the
            // FileOutputStream below can open the file.
            file.mkdirs();

            String fileName = draftPath(context, itemType, rowId, orgDate);
            Logger.log("SaveDraft fileName:" + fileName);

            // With mode 1 the text is encrypted with the app key and written to the ".end" path
            // chosen by draftPath. Otherwise the plain text goes to the ".txt" path.
            String content = AppUtils.encryptionMode == 1 ? AesCrypto.encrypt(
                    AppSettings.getEncryptionKey(context), text) : text;

            // The inner writer is flushed and closed first. The finally block closes the raw
            // stream even when the write throws.
            FileOutputStream fOut = new FileOutputStream(fileName);
            try {
                OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF-8");

                osw.write(content);
                osw.flush();
                osw.close();
            } finally {
                fOut.close();
            }

            // Only reached after the file is written, so a failed save sends no broadcast.
            broadcastDraftSaved(context, itemType, rowId);

            Logger.log("SaveDraft, saved.");

        } catch (Exception ex) {
            Logger.log("SaveDraft Error:" + ex.getMessage());
        }

    }

    /**
     * Shows a yes/no "discard draft" dialog. The same ConfirmDiscardNoteListener, built with the
     * draft key and the conflict icon, serves both buttons.
     */
    public static void showDiscardDialog(Context context, int itemType, long rowId, String orgDate,
                                         String extraMessage, ImageView conflictIcon) {

        try {

            ConfirmDiscardNoteListener validateListener = new ConfirmDiscardNoteListener(
                    context, itemType, rowId, orgDate, conflictIcon);

            AlertDialog.Builder alert = new AlertDialog.Builder(context).setTitle(
                    R.string.discard_draft).setMessage(extraMessage).setPositiveButton(
                    R.string.yes, validateListener).setNegativeButton(R.string.no,
                    validateListener);

            AlertDialog alertDialog = alert.show();

            TextView messageText = (TextView) alertDialog
                    .findViewById(android.R.id.message);
            // Reduces the message text to the small text style after the dialog is shown. Any
            // error here or above is ignored and no dialog may appear.
            messageText.setTextAppearance(context, android.R.style.TextAppearance_Small);

        } catch (Exception ex) {

        }

    }

    private static String draftsDirectory(Context context) {
        // Drafts sit in the app's private data directory, e.g. "<dataDir>/drafts".
        return context.getApplicationInfo().dataDir + "/drafts";
    }

    private static String draftsDirectoryForType(Context context, int itemType) {
        return draftsDirectory(context) + "/" + itemType;
    }

    public static String loadDraft(Context context, int itemType, long rowId) {
        return loadDraftVersion(context, itemType, rowId, null);
    }

    /**
     * Returns the draft text for the key, or null when the file for the current mode is missing or
     * reading fails. With mode 1 the ".end" file is read and decrypted. Empty content is returned
     * as it is, without decryption.
     */
    public static String loadDraftVersion(Context context, int itemType, long rowId,
                                          String orgDate) {

        try {

            Logger.log("loadDraft itemType/rowid:" + itemType + "/" + rowId + " orgDate:" + orgDate);

            String fileName = draftPath(context, itemType, rowId, orgDate);
            File file = new File(fileName);

            Logger.log("loadDraft file:" + file.getAbsolutePath());

            if (file.exists()) {

                String savedText = AppUtils.readFileText(fileName);
                return AppUtils.encryptionMode == 1 && !AppUtils.isNullOrEmpty(savedText) ? AesCrypto
                        .decrypt(AppSettings.getEncryptionKey(context), savedText) : savedText;
            }

        } catch (Exception ex) {

            Logger.log("loadDraft Error:" + ex.getMessage());
        }

        return null;
    }

    private static String draftPath(Context context, int itemType, long rowId, String orgDate) {
        // The ending depends on the current mode. A draft saved in the other mode is not found by
        // loadDraftVersion, though deleteDraftVersion still removes it.
        return AppUtils.encryptionMode == 1 ? draftEndPath(context, itemType, rowId,
                orgDate) : draftTextPath(context, itemType, rowId, orgDate);
    }

    /**
     * Public so other code can announce a draft. Only the item type and rowId are sent, not the
     * orgDate.
     */
    public static void broadcastDraftSaved(Context context, int itemType, long rowId) {
        Logger.log("ShowDraftIcon itemType/rowid:" + itemType + "/" + rowId);

        // TaskRefreshReceiver matches on this "refresh" action together with the itemtype and rowid
        // extras.
        Intent intent = new Intent("refresh");
        intent.setType("content://draft_saved");

        intent.putExtra("itemtype", itemType);
        intent.putExtra("rowid", rowId);

        context.sendBroadcast(intent);
    }

    private static String draftTextPath(Context context, int itemType, long rowId, String orgDate) {
        // Example: type 3, rowId 42, no orgDate gives "<dataDir>/drafts/3/R42-draft.txt". With
        // orgDate "X" it gives ".../R42_X-draft.txt". The ".end" variant below follows the same
        // pattern.
        return AppUtils.isNullOrEmpty(orgDate) ? draftsDirectoryForType(context, itemType) + "/R" + rowId
                + "-draft.txt" : draftsDirectoryForType(context, itemType) + "/R" + rowId + "_"
                + orgDate + "-draft.txt";
    }

    private static String draftEndPath(Context context, int itemType, long rowId, String orgDate) {
        return AppUtils.isNullOrEmpty(orgDate) ? draftsDirectoryForType(context, itemType) + "/R" + rowId
                + "-draft.end" : draftsDirectoryForType(context, itemType) + "/R" + rowId + "_"
                + orgDate + "-draft.end";
    }

}
