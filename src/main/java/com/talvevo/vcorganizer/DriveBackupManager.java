/*
 * Backs up local files to Google Drive and restores them through the Drive Android API clients
 * built in the constructor. Drive tasks are mostly blocked on with Tasks.await, so these methods
 * must run off the main thread. An init method comes first: initNewBackupFolder finds or creates
 * vc_backup/<device name>/{vault, ContactPhotos, data/<timestamp>} for writing, initRestoreFolders
 * resolves the same tree for a chosen backup name without creating anything, and initBackupFolder
 * only locates vc_backup so getBackupNames can list it. Those calls fill the folder id fields,
 * lastUploadTime and the contact image size map that the copy and download methods read
 * afterwards. Folder lookups share findOrCreateFolder and its cache, and uploads share
 * copyFileToGoogleDrive, which stores each file's byte length as a custom property.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DriveBackupManager implements FileCopyCallback {



    /**
     * Upper bound on timestamp folders kept under data; when cleanup is requested,
     * getBackupDataHistory trashes the oldest names beyond this count.
     */
    private static final int MAX_BACKUP_HISTORY = 90;


    /**
     * Timeout for metadata queries, folder creation and the root lookup; longTimeoutSeconds (600,
     * ten minutes) covers sync requests and opening, creating or committing file contents.
     */
    private static final int timeoutSeconds = 10;
    private static final int longTimeoutSeconds = 600;
    /**
     * Custom property holding an uploaded file's byte length as a decimal string;
     * copyFileToGoogleDrive writes and compares it, and loadContactImagesSize reads it back.
     */
    private static final CustomPropertyKey sizeKey = new CustomPropertyKey("size", 0);
    private DriveClient driveClient;
    private DriveResourceClient driveResourceClient;

    /**
     * Id of the vc_backup folder in the Drive root, set by the init methods; it is null when the
     * lookup finds no such folder and nothing created it.
     */
    DriveId backupFolderId;

    /**
     * Folders under the chosen backup: vault receives copyFileToVault uploads, ContactPhotos the
     * contact images, and data holds one subfolder per backup run.
     */
    private DriveId vaultFolderId;
    private DriveId contactPhotosFolderId;
    private DriveId dataFolderId;
    /**
     * Subfolder of data for the current run, named by AppUtils.formatDateKey for a new backup or
     * the largest existing name on restore; copyFileToBackup and downloadFileFromBackup use it.
     */
    private DriveId timestampFolderId;
    /**
     * Largest folder name found under data by getBackupDataHistory, treated as the last upload's
     * date key; copyFileToVault skips files modified before it.
     */
    private String lastUploadTime;
    private Context context;

    /**
     * Cache of folder lookups.
     * Key is "parent folder Id:folder name"
     * Value is the driveId
     */
    private Map<String, DriveId> driveIdCache = new HashMap<>();
    /**
     * Contact image title to byte length, filled from the size property by loadContactImagesSize
     * so copyContactImageToGoogleDrive can skip unchanged images.
     */
    private Map<String, Long> contactImageSizes = new HashMap<String, Long>();

    /**
     * Both clients are bound to the account that was last signed in when this object is built;
     * GoogleSignIn returns null for that account if nobody has signed in.
     */
    public DriveBackupManager(Context context) {
        this.driveClient = Drive.getDriveClient(context,
                GoogleSignIn.getLastSignedInAccount(context));
        this.driveResourceClient = Drive.getDriveResourceClient(context,
                GoogleSignIn.getLastSignedInAccount(context));
        this.context = context;
    }

    /**
     * Create a new folder in the Google Drive app.
     */
    private DriveId createBackupFolder(DriveFolder prentFolder, String name) {
        try {
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(name)
                    .setMimeType(DriveFolder.MIME_TYPE).build();

            DriveFolder driveFolder =
                    Tasks.await(driveResourceClient.createFolder(prentFolder, changeSet), timeoutSeconds, TimeUnit.SECONDS);

            Logger.log("vc_backup created: " + driveFolder.getDriveId().encodeToString());
            return driveFolder.getDriveId();
        } catch (Exception e) {
            Logger.log("Unable to create vc_backup " + e.getMessage());
        }
        return null;
    }

    /**
     * Uploads a file into the given folder and returns its Drive id, or null on any failure. With
     * updateIfExist false, an existing file of the same title is reused: returned untouched if its
     * stored size matches, otherwise overwritten in place. With updateIfExist true, the first
     * match is trashed and a new file is created.
     */
    private DriveId copyFileToGoogleDrive(DriveId vcBackupFolderId, File file, boolean updateIfExist) {
        Logger.log("copyFileToGoogleDrive: " + file.getPath());
        if (vcBackupFolderId == null) {
            Logger.log("copyFileToGoogleDrive, vcBackupFolderId is null, skipping backup " + file.getPath());
            return null;
        }
        if (file == null) {
            Logger.log("copyFileToGoogleDrive, file is null, skipping backup");
            return null;
        }

        DriveContents contents = null;
        DriveId existingDriveId = null;
        MetadataBuffer metadataBuffer = null;
        try {
            // Each call that gets past the null checks waits one second, so a batch of 100 files
            // spends at least 100 seconds here.
            Thread.sleep(1000);

            //find file by name and parent folder id

            ArrayList<Filter> filters = new ArrayList<Filter>();
            // Matches non-trashed children of the folder with the same title; when several match,
            // only the first result is used.
            filters.add(Filters.in(SearchableField.PARENTS, vcBackupFolderId));
            filters.add(Filters.eq(SearchableField.TRASHED, false));
            filters.add(Filters.eq(SearchableField.TITLE, file.getName()));

            Query query = new Query.Builder()
                    .addFilter(Filters.and(filters))
                    .build();
            metadataBuffer = Tasks.await(driveResourceClient.query(query),
                    timeoutSeconds, TimeUnit.SECONDS);

            if (metadataBuffer.getCount() > 0 && !updateIfExist) {
                existingDriveId = metadataBuffer.get(0).getDriveId();
                Logger.log(file.getName() + " found: " + existingDriveId);
                // Files with an xml extension are always rewritten, because the size check is
                // skipped for them.
                if (org.apache.commons.io.FilenameUtils.getExtension(file.getAbsolutePath()).equals("xml")) {
                    Logger.log(file.getName() + " is xml file, skip size check.");
                } else {
                    Map<CustomPropertyKey, String> properties = metadataBuffer.get(0).getCustomProperties();
                    if (properties != null) {
                        String fileSize = properties.get(sizeKey);
                        // Example: a 2048-byte file whose stored property is "2048" returns the
                        // existing id with no upload; a missing or different value falls through
                        // to the overwrite.
                        if (fileSize != null && fileSize.equals(Long.toString(file.length()))) {
                            Logger.log(file.getName() + " with same size " + fileSize + ", skip backup this file. ");
                            return existingDriveId;
                        }
                    }
                }
                // Write-only mode gives empty contents, so the commit below replaces the file's
                // data with the whole local file.
                contents = Tasks.await(driveResourceClient.openFile(existingDriveId.asDriveFile(),
                        DriveFile.MODE_WRITE_ONLY), longTimeoutSeconds, TimeUnit.SECONDS);
            } else {
                // In this branch existingDriveId stays null, so the upload below creates a new
                // file instead of committing into the matched one.
                if (updateIfExist && metadataBuffer.getCount() > 0) {
                    DriveId toDeleteId = metadataBuffer.get(0).getDriveId();

                    driveResourceClient.trash(toDeleteId.asDriveResource());

                }


                // Fresh contents for a new file, used both when nothing matched and after trashing
                // a match in update mode.
                contents = Tasks.await(driveResourceClient.createContents(), longTimeoutSeconds, TimeUnit.SECONDS);

                Logger.log(file.getName() + " not found.");
            }

        } catch (Exception e) {
            Logger.log("Unable to init contents " + e.getMessage());
        } finally {
            // The buffer is released on every path, including the early return for an unchanged
            // file and any exception.
            if (metadataBuffer != null) {
                metadataBuffer.release();
            }
        }

        // Null contents means the query or the open step failed; the exception was already logged.
        if (contents == null) {
            return null;
        }

        try {

            // The whole file is read into memory in 1 KB chunks and then written in one call, so
            // memory use grows with file size.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int n;
            try (FileInputStream input = new FileInputStream(file)) {
                while (-1 != (n = input.read(buf))) {
                    baos.write(buf, 0, n);
                }
            }
            byte[] content = baos.toByteArray();

            contents.getOutputStream().write(content);

            // Title and size property are set on every upload, so the next size check compares
            // against this file's current length.
            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                    .setTitle(file.getName())
                    .setCustomProperty(sizeKey, Long.toString(file.length()))
                    .build();

            // Null here means the create-contents path was taken; otherwise the contents opened on
            // the existing file are committed back to it.
            if (existingDriveId == null) {

                // create new contents resource
                DriveFile createdFile = Tasks.await(driveResourceClient.createFile(vcBackupFolderId.asDriveFolder(),
                        metadataChangeSet, contents), longTimeoutSeconds, TimeUnit.SECONDS);

                return createdFile.getDriveId();
            } else {
                Tasks.await(driveResourceClient.commitContents(contents, metadataChangeSet),
                        longTimeoutSeconds, TimeUnit.SECONDS);

                return existingDriveId;
            }

        } catch (Exception e) {
            Logger.log("Unable to copy file to GoogleDrive:" + file.getPath() + " ," + e.getMessage());
        }

        return null;
    }



    /**
     * Lists the timestamp folders under the data folder, returns a title-to-id map and sets
     * lastUploadTime to the largest title. A failed query leaves the map empty and lastUploadTime
     * unchanged. With cleanup, folders beyond MAX_BACKUP_HISTORY are trashed, smallest names
     * first.
     */
    private Map<String, DriveId> getBackupDataHistory(DriveId timestampFolderId, boolean cleanup) {
        List<String> backupHistory = new ArrayList<>();
        Map<String, DriveId> driveIds = new HashMap<String, DriveId>();

        try {

            ArrayList<Filter> filters = new ArrayList<Filter>();
            filters.add(Filters.in(SearchableField.PARENTS, timestampFolderId));
            filters.add(Filters.eq(SearchableField.TRASHED, false));
            filters.add(Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE));

            Query query = new Query.Builder()
                    .addFilter(Filters.and(filters))
                    .build();

            MetadataBuffer metadataBuffer = Tasks.await(driveResourceClient.query(query),
                    timeoutSeconds, TimeUnit.SECONDS);

            for (int i = 0; i < metadataBuffer.getCount(); i++) {
                backupHistory.add(metadataBuffer.get(i).getTitle());
                driveIds.put(metadataBuffer.get(i).getTitle(), metadataBuffer.get(i).getDriveId());
            }
            metadataBuffer.release();
        } catch (Exception e) {
            Logger.log("getBackupDataHistory Failed: " + e.getMessage());
        }

        Collections.sort(backupHistory);
        Logger.log("getBackupDataHistory: " + backupHistory);
        // With no folders found, lastUploadTime keeps whatever value it already had.
        if (backupHistory.size() > 0)
            lastUploadTime = backupHistory.get(backupHistory.size() - 1);
        Logger.log("lastUploadTime: " + lastUploadTime);

        if (cleanup) {
            try{
                Logger.log("checking for deletion, driveIds.size(): " + driveIds.size());
                Logger.log("checking for deletion, MAX_BACKUP_HISTORY: " + MAX_BACKUP_HISTORY);
                Logger.log("checking for deletion, backupHistory.size(): " + backupHistory.size());
                if (backupHistory.size() > MAX_BACKUP_HISTORY) {
                    // Example: 95 folders give i from 4 down to 0, trashing the five smallest
                    // names and keeping the largest 90.
                    for (int i = backupHistory.size() - MAX_BACKUP_HISTORY - 1; i >= 0; i--) {
                        driveResourceClient.trash(driveIds.get(backupHistory.get(i)).asDriveResource());
                        Logger.log("Folder deleted: " + backupHistory.get(i));
                    }
                }
            }catch (Exception e) {
                Logger.log("delete old backup error: " + e.getMessage());
            }
        }
        return driveIds;
    }

    /**
     * Copies a Drive file's contents into localFile, creating its parent directories; errors are
     * only logged, so the caller gets no signal that a download failed.
     */
    private void downloadFileFromGoogleDrive(final DriveFile file, final File localFile) {
        try {
            Logger.log("downloadFileFromGoogleDrive copy file to: " + localFile.getPath());

            Thread.sleep(1000);
            localFile.getParentFile().mkdirs();

            final DriveContents contents = Tasks.await(driveResourceClient.openFile(file, DriveFile.MODE_READ_ONLY),
                    longTimeoutSeconds, TimeUnit.SECONDS);
            Logger.log("downloadFileFromGoogleDrive start copying: " + localFile.getPath());

            try (InputStream in = contents.getInputStream();
                 FileOutputStream out = new FileOutputStream(localFile)) {
                org.apache.commons.io.IOUtils.copy(in, out);
            } finally {
                // Read-only contents are discarded rather than committed, and this runs even when
                // the copy throws.
                Tasks.await(driveResourceClient.discardContents(contents), timeoutSeconds, TimeUnit.SECONDS);
            }
            Logger.log("downloadFileFromGoogleDrive file copied: " + localFile.getPath());

        } catch (Exception e) {
            Logger.log("downloadFileFromGoogleDrive Error: " + e.getMessage());
        }

    }

    /**
     * Resolves a slash-separated path below rootFolderId: every segment but the last is a folder,
     * looked up or created as createIfNotExist says, and the last is found by title. Example:
     * "a/b/c.txt" walks a, then b, and searches b for c.txt.
     */
    private DriveFile getDriveFileByPath(DriveId rootFolderId, String path, boolean createIfNotExist) {

        Logger.log("getDriveFileByFile:" + path);
        String[] segments = path.split("/");
        DriveId parentFolderId = rootFolderId;
        for (int i = 0; i < segments.length - 1; i++) {
            String folderName = segments[i];
            Logger.log("getDriveFileByFile segment:" + folderName);

            parentFolderId = findOrCreateFolder(parentFolderId, folderName, createIfNotExist);
            if (parentFolderId == null) {
                Logger.log("Cannot file file:" + path);
                return null;
            }
        }

        String fileName = segments[segments.length - 1];
        return findFileByTitle(parentFolderId, fileName);
    }

    /**
     * Returns the folder that would hold the last path segment, creating folders on the way when
     * asked. A path with no slash returns rootFolderId; a folder that is not found gives null,
     * caught at the start of the next step or returned at the end.
     */
    private DriveId findParentFolderId(DriveId rootFolderId, String path, boolean createIfNotExist) {

        String[] segments = path.split("/");
        DriveId parentFolderId = rootFolderId;
        for (int i = 0; i < segments.length - 1; i++) {
            String folderName = segments[i];
            if (parentFolderId == null) {
                return null;
            }
            parentFolderId = findOrCreateFolder(parentFolderId, folderName, createIfNotExist);
        }

        return parentFolderId;
    }

    /**
     * Returns the first non-trashed child of the folder with this title as a DriveFile, or null
     * when none matches or the query fails; unlike folder lookups, the result is not cached.
     */
    public DriveFile findFileByTitle(DriveId parentFolderId, String fileName) {
        String driveIdKey = parentFolderId.encodeToString() + ":" + fileName;
        try {
            ArrayList<Filter> filters = new ArrayList<Filter>();
            filters.add(Filters.in(SearchableField.PARENTS, parentFolderId));
            filters.add(Filters.eq(SearchableField.TRASHED, false));
            filters.add(Filters.eq(SearchableField.TITLE, fileName));
            Query query = new Query.Builder()
                    .addFilter(Filters.and(filters))
                    .build();
            MetadataBuffer metadataBuffer = Tasks.await(driveResourceClient.query(query),
                    timeoutSeconds, TimeUnit.SECONDS);

            if (metadataBuffer.getCount() > 0) {
                Logger.log(fileName + " found: " + metadataBuffer.get(0).getDriveId().encodeToString());
                DriveFile driveFile = metadataBuffer.get(0).getDriveId().asDriveFile();
                metadataBuffer.release();
                return driveFile;
            } else {
                metadataBuffer.release();
                Logger.log(fileName + " not found: ");
                return null;
            }


        } catch (Exception e) {
            Logger.log("Unable to find:" + fileName + "," + e.getMessage());

        }
        return null;
    }

    /**
     * Finds the folder with the given name under the parent folder; creates it when
     * createIfNotExist is set and it does not exist.
     */
    public DriveId findOrCreateFolder(DriveId parentFolderId, String folderName, boolean createIfNotExist) {

        //check cache first;
        String driveIdKey = parentFolderId.encodeToString() + ":" + folderName;
        // A cached id skips the Drive query; only non-null results are stored, so a folder not
        // found in lookup-only mode is queried again on the next call.
        if (this.driveIdCache.containsKey(driveIdKey)) {
            Logger.log(folderName + ") mapping found.");
            return this.driveIdCache.get(driveIdKey);
        }

        DriveId driveId;
        try {

            ArrayList<Filter> filters = new ArrayList<Filter>();
            filters.add(Filters.in(SearchableField.PARENTS, parentFolderId));
            filters.add(Filters.eq(SearchableField.TRASHED, false));
            filters.add(Filters.eq(SearchableField.TITLE, folderName));
            filters.add(Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE));

            Query query = new Query.Builder()
                    .addFilter(Filters.and(filters))
                    .build();
            MetadataBuffer metadataBuffer = Tasks.await(driveResourceClient.query(query),
                    timeoutSeconds, TimeUnit.SECONDS);

            if (metadataBuffer.getCount() > 0) {
                Logger.log(folderName + " found: " + metadataBuffer.get(0).getDriveId().encodeToString());
                driveId = metadataBuffer.get(0).getDriveId();
                metadataBuffer.release();

            } else {
                metadataBuffer.release();
                Logger.log(folderName + " not found: ");
                // Lookup-only callers get null here, and no folder is created.
                if (!createIfNotExist)
                    return null;
                driveId = createBackupFolder(parentFolderId.asDriveFolder(), folderName);
            }
            if (driveId != null)
                this.driveIdCache.put(driveIdKey, driveId);
            return driveId;

        } catch (Exception e) {
            Logger.log("Unable to find driveId:" + folderName + "," + e.getMessage());
            return null;
        }
    }

    /**
     * Find the vc_backup folder in the Google Drive root
     */
    public void initBackupFolder() {

        // A failed or timed-out sync request is only logged, and the root lookup below still runs.
        try {
            //request latest data from Google Drive
            Tasks.await(this.driveClient.requestSync(), longTimeoutSeconds, TimeUnit.SECONDS);


        } catch (Exception e) {
            Logger.log("initBackupFolder requestSync" + e.getMessage());

        }
        try {

            Task<DriveFolder> getRootFolderTask = driveResourceClient.getRootFolder();
            DriveFolder rootFolder = Tasks.await(getRootFolderTask, timeoutSeconds, TimeUnit.SECONDS);
            // Passing false means vc_backup is never created here; backupFolderId becomes null if
            // the lookup finds no such folder.
            backupFolderId = this.findOrCreateFolder(rootFolder.getDriveId(), "vc_backup", false);

        } catch (Exception e) {
            Logger.log("Unable to find root " + e.getMessage());
        }
    }

    /**
     * Records the size property of each non-trashed file in the folder into contactImageSizes,
     * keyed by title, on top of any entries already there. A size value that does not parse
     * throws, which ends the scan but keeps the sizes already recorded.
     */
    public void loadContactImagesSize(DriveId contactPhotosFolderId) {
        try {
            //find all file with title

            ArrayList<Filter> filters = new ArrayList<Filter>();
            filters.add(Filters.in(SearchableField.PARENTS, contactPhotosFolderId));
            filters.add(Filters.eq(SearchableField.TRASHED, false));

            Query query = new Query.Builder()
                    .addFilter(Filters.and(filters))
                    .build();
            MetadataBuffer metadataBuffer = Tasks.await(driveResourceClient.query(query),
                    timeoutSeconds, TimeUnit.SECONDS);

            for (int i = 0; i < metadataBuffer.getCount(); i++) {
                final Map<CustomPropertyKey, String> properties = metadataBuffer.get(i).getCustomProperties();
                if (properties != null) {
                    String fileSize = properties.get(sizeKey);
                    contactImageSizes.put(metadataBuffer.get(i).getTitle(), Long.parseLong(fileSize));
                }
            }
            metadataBuffer.release();
        } catch (Exception e) {
            Logger.log("getContactImagesSize Failed: " + e.getMessage());
        }
        Logger.log("getContactImagesSize size: " + contactImageSizes.size());
    }

    /**
     * fileName is a slash-separated path relative to the vault folder, resolved without creating
     * folders; nothing is downloaded when any part of it is missing.
     */
    public void downloadFileFromGoogleToVault(final File localFile, String fileName) {
        Logger.log("downloadFileFromGoogleToVault:" + localFile.getAbsolutePath());
        Logger.log("downloadFileFromGoogleToVault:" + fileName);
        DriveFile driveFile = getDriveFileByPath(vaultFolderId, fileName, false);
        if (driveFile == null) {
            Logger.log("Cannot file file from GoogleDrive:" + fileName);
            return;
        }
        Logger.log("downloadFileFromGoogleToVault:" + fileName + ", " + driveFile.getDriveId().encodeToString());

        downloadFileFromGoogleDrive(driveFile, localFile);
    }

    /**
     * Resolves vc_backup, the named backup and its vault, ContactPhotos and data folders without
     * creating any of them, then picks the largest timestamp folder for restore; no cleanup runs.
     * If a folder along the chain is missing, the next lookup fails on its null parent and the
     * catch logs it, leaving the later ids unset.
     */
    public void initRestoreFolders(String backupName) {

        try {
            //request latest data from Google Drive
            com.google.android.gms.tasks.Tasks.await(driveClient.requestSync(), longTimeoutSeconds, TimeUnit.SECONDS);

        } catch (Exception e) {
            Logger.log("initBackupFolder requestSync" + e.getMessage());

        }

        try {

            Task<DriveFolder> getRootFolderTask = driveResourceClient.getRootFolder();
            DriveFolder rootFolder = Tasks.await(getRootFolderTask, timeoutSeconds, TimeUnit.SECONDS);

            backupFolderId = this.findOrCreateFolder(rootFolder.getDriveId(), "vc_backup",  false);
            DriveId parentFolder = this.findOrCreateFolder(backupFolderId, backupName, false);

            vaultFolderId = this.findOrCreateFolder(parentFolder, "vault", false);
            contactPhotosFolderId = this.findOrCreateFolder(parentFolder, "ContactPhotos", false);
            loadContactImagesSize(contactPhotosFolderId);
            dataFolderId = this.findOrCreateFolder(parentFolder, "data", false);
            getBackupDataHistory(dataFolderId, false);
            // With no timestamp folders, timestampFolderId is not set here, and
            // downloadFileFromBackup returns early while it is null.
            if(lastUploadTime != null) {
                timestampFolderId = findOrCreateFolder(dataFolderId, lastUploadTime, false);
            }

        } catch (Exception e) {
            Logger.log("Unable to find root " + e.getMessage());
        }

    }

    /**
     * Finds or creates vc_backup, a folder named after this device, and its vault, ContactPhotos
     * and data folders, then a timestamp folder for this run. History is read with cleanup before
     * the new folder is made, so lastUploadTime names the previous run and at most 90 older
     * folders remain.
     */
    public void initNewBackupFolder() {
        try {
            //request latest data from Google Drive
            Tasks.await(driveClient.requestSync(), longTimeoutSeconds, TimeUnit.SECONDS);


        } catch (Exception e) {
            Logger.log("initBackupFolder requestSync" + e.getMessage());

        }
        try {

            Task<DriveFolder> getRootFolderTask = driveResourceClient.getRootFolder();
            DriveFolder rootFolder = Tasks.await(getRootFolderTask, timeoutSeconds, TimeUnit.SECONDS);

            backupFolderId = this.findOrCreateFolder(rootFolder.getDriveId(), "vc_backup", true);

            String deviceName = AppUtils.getDeviceName(this.context);
            DriveId parentFolder = this.findOrCreateFolder(backupFolderId, deviceName, true);
            vaultFolderId = this.findOrCreateFolder(parentFolder, "vault", true);
            contactPhotosFolderId = this.findOrCreateFolder(parentFolder, "ContactPhotos", true);
            loadContactImagesSize(contactPhotosFolderId);
            dataFolderId = this.findOrCreateFolder(parentFolder, "data", true);
            getBackupDataHistory(dataFolderId, true);
            // If a folder with the current key already exists it is reused, and in that case
            // lastUploadTime already equals that key.
            timestampFolderId = findOrCreateFolder(dataFolderId, AppUtils.formatDateKey(Calendar.getInstance()), true);

        } catch (Exception e) {
            Logger.log("Unable to find root " + e.getMessage());
        }
    }

    /**
     * Downloads the file of the same name from the current timestamp folder, which is set by the
     * init methods.
     */
    public void downloadFileFromBackup(File localFile) {
        if (timestampFolderId == null) {
            Logger.log("downloadFileFromBackup, backup folder not found: " + localFile.getName());
            return;
        }
        DriveFile driveFile = this.findFileByTitle(timestampFolderId, localFile.getName());
        this.downloadFileFromGoogleDrive(driveFile, localFile);

    }

    /**
     * Copy the file to the vault, overwriting an existing copy; files last modified
     * before the last upload are skipped.
     */
    public void copyFileToVault(File file, String googleDrivePath) {
        // Skips files whose modification date key sorts before lastUploadTime, using the same
        // string ordering that picked lastUploadTime; with no history, every file is uploaded.
        if (lastUploadTime != null) {
            Calendar lmt = Calendar.getInstance();
            lmt.setTimeInMillis(file.lastModified());
            String fileLMT = AppUtils.formatDateKey(lmt);
            Logger.log("fileLMT:" + fileLMT + ", lastUploadTime:" + lastUploadTime);
            if (fileLMT.compareTo(lastUploadTime) < 0) {
                Logger.log("CopyFileToVault ignore this file due to fileLMT: " + googleDrivePath);
                return;
            }
        }
        // Missing folders along the vault path are created.
        DriveId parentFolderId = findParentFolderId(vaultFolderId, googleDrivePath, true);
        if (parentFolderId == null) {
            Logger.log("CopyFileToVault, folder not found: " + googleDrivePath);
            return;
        }
        Logger.log("CopyFileToVault:" + googleDrivePath + ", " + parentFolderId.encodeToString());
        // Update mode trashes any existing copy and uploads a new one, with no size check.
        this.copyFileToGoogleDrive(parentFolderId, file, true);
    }

    /**
     * Update mode off: a file of the same name already in the timestamp folder is kept when its
     * size matches and is otherwise overwritten in place.
     */
    public DriveId copyFileToBackup(File file) {
        return copyFileToGoogleDrive(timestampFolderId, file, false);
    }

    /**
     * Lists the folder names directly under vc_backup, sorted; it needs backupFolderId from an
     * init method, and a failed query returns an empty list.
     */
    public ArrayList<String> getBackupNames() {

        ArrayList<String> backupNames = new ArrayList<>();
        try {

            ArrayList<Filter> filters = new ArrayList<Filter>();
            filters.add(Filters.in(SearchableField.PARENTS, this.backupFolderId));
            filters.add(Filters.eq(SearchableField.TRASHED, false));
            filters.add(Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE));

            Query query = new Query.Builder()
                    .addFilter(Filters.and(filters))
                    .build();

            MetadataBuffer metadataBuffer = Tasks.await(driveResourceClient.query(query),
                    timeoutSeconds, TimeUnit.SECONDS);

            for (int i = 0; i < metadataBuffer.getCount(); i++) {
                backupNames.add(metadataBuffer.get(i).getTitle());
            }
            metadataBuffer.release();
        } catch (Exception e) {
            Logger.log("getBackupNames Failed: " + e.getMessage());
        }
        Collections.sort(backupNames);
        Logger.log("getBackupNames: " + backupNames);
        return backupNames;
    }


    /**
     * Looks the file up by name in ContactPhotos and downloads it only when it is present.
     */
    public void downloadContactImage(File file) {

        DriveFile driveFile = this.findFileByTitle(this.contactPhotosFolderId, file.getName());
        if (driveFile == null) {
            Logger.log("downloadContactImageFromGoogle, file doesn't exist in GoogleDrive:" + file.getName());
            return;
        }
        this.downloadFileFromGoogleDrive(driveFile, file);
    }


    /**
     * Returns null both when the image is skipped because contactImageSizes holds its exact length
     * and when the upload fails; otherwise it returns the new file's id.
     */
    public DriveId copyContactImageToGoogleDrive(File file) {


        // Example: an image of 5120 bytes with a cached size of 5120 is skipped; any other length,
        // or no entry, is uploaded in update mode.
        if (this.contactImageSizes.containsKey(file.getName()) &&
                this.contactImageSizes.get(file.getName()) == file.length()) {
            Logger.log("copyContactImageToGoogleDrive, file with same size, skip copying:" + file.getName());
            return null;
        }

        DriveId imageFileId = this.copyFileToGoogleDrive(this.contactPhotosFolderId, file, true);

        return imageFileId;

    }

}
