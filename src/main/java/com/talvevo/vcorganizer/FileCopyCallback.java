package com.talvevo.vcorganizer;

import java.io.File;

/**
 * Receives each backup file while attachments are copied between the backup folder and the vault;
 * the path is relative to the backup folder.
 */
public interface FileCopyCallback {
    void copyFileToVault(File file, String relativePath);

    void downloadFileFromGoogleToVault(File file, String relativePath);
}
