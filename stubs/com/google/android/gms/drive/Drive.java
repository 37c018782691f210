// Stand-in for com.google.android.gms.drive.Drive (Drive is not served here): a small working
// replacement that keeps each signed-in account's files in a folder of this machine, the system
// property "gms.drive.dir" or <java.io.tmpdir>/gms-drive, one subfolder per account.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(getDriveResourceClient(context, account));
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        if (account == null) {
            return new DriveResourceClient(null);
        }
        File base = new File(System.getProperty("gms.drive.dir",
                new File(System.getProperty("java.io.tmpdir"), "gms-drive").getPath()));
        File root = new File(base, account.getEmail());
        root.mkdirs();
        return new DriveResourceClient(root);
    }
}
