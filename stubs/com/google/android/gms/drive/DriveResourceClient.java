// Stand-in for com.google.android.gms.drive.DriveResourceClient (Drive is not served here): files
// and folders of the Drive are files and folders under one local folder; custom properties and
// mime types sit beside each file in a hidden ".<title>.props" file, and trashed items move to
// the hidden ".trash" folder, where no query finds them.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class DriveResourceClient {
    private static final String MIME_KEY = "mimeType";
    final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    private IllegalStateException notSignedIn() {
        return new IllegalStateException("Not signed in");
    }

    public Task<DriveFolder> getRootFolder() {
        if (root == null) return Tasks.forException(notSignedIn());
        return Tasks.forResult(new DriveFolder(new DriveId(root)));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changes) {
        if (root == null) return Tasks.forException(notSignedIn());
        // An existing folder with that title is reused here, whereas Drive creates another folder
        // with the same title.
        File dir = new File(parent.getDriveId().file, changes.title);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return Tasks.forException(new IOException("Cannot create folder " + dir));
        }
        return Tasks.forResult(new DriveFolder(new DriveId(dir)));
    }

    public Task<DriveContents> createContents() {
        if (root == null) return Tasks.forException(notSignedIn());
        return Tasks.forResult(new DriveContents(null));
    }

    /**
     * The mode is ignored, so these contents offer both streams; Drive's contents only allow the
     * stream that matches the open mode.
     */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        if (root == null) return Tasks.forException(notSignedIn());
        if (!file.getDriveId().file.isFile()) {
            return Tasks.forException(new IOException("No such file " + file.getDriveId().file));
        }
        return Tasks.forResult(new DriveContents(file.getDriveId().file));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changes, DriveContents contents) {
        if (root == null) return Tasks.forException(notSignedIn());
        // A file with the same title in that folder is overwritten here, whereas Drive would
        // create a second file beside it.
        File target = new File(parent.getDriveId().file, changes.title);
        try {
            write(target, contents, changes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DriveFile(new DriveId(target)));
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changes) {
        if (root == null) return Tasks.forException(notSignedIn());
        try {
            write(contents.file, contents, changes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            if (contents.input != null) contents.input.close();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> trash(DriveResource resource) {
        if (root == null) return Tasks.forException(notSignedIn());
        File f = resource.getDriveId().file;
        File bin = new File(new File(root, ".trash"), UUID.randomUUID().toString());
        bin.mkdirs();
        File props = propsFile(f);
        if (props.exists()) props.renameTo(new File(bin, props.getName()));
        if (!f.renameTo(new File(bin, f.getName()))) {
            return Tasks.forException(new IOException("Cannot trash " + f));
        }
        return Tasks.forResult(null);
    }

    public Task<MetadataBuffer> query(Query query) {
        if (root == null) return Tasks.forException(notSignedIn());
        List<Metadata> found = new ArrayList<>();
        collect(root, query, found);
        return Tasks.forResult(new MetadataBuffer(found));
    }

    private void collect(File dir, Query query, List<Metadata> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            Metadata m = metadata(child);
            if (query.matches(m)) found.add(m);
            if (child.isDirectory()) collect(child, query, found);
        }
    }

    private Metadata metadata(File f) {
        Map<CustomPropertyKey, String> custom = new LinkedHashMap<>();
        String mime = f.isDirectory() ? DriveFolder.MIME_TYPE : "application/octet-stream";
        Properties p = readProps(f);
        for (String key : p.stringPropertyNames()) {
            if (key.equals(MIME_KEY)) {
                mime = p.getProperty(key);
            } else {
                // Every stored property comes back as PUBLIC because only its key is kept on disk;
                // Drive keeps private and public properties apart.
                custom.put(new CustomPropertyKey(key, CustomPropertyKey.PUBLIC), p.getProperty(key));
            }
        }
        return new Metadata(new DriveId(f), new DriveId(f.getParentFile()), mime, custom);
    }

    private static File propsFile(File f) {
        return new File(f.getParentFile(), "." + f.getName() + ".props");
    }

    private static Properties readProps(File f) {
        Properties p = new Properties();
        File pf = propsFile(f);
        if (pf.isFile()) {
            try (InputStream in = new FileInputStream(pf)) {
                p.load(in);
            } catch (IOException ignored) {
                // unreadable properties count as none
            }
        }
        return p;
    }

    private static void write(File target, DriveContents contents, MetadataChangeSet changes) throws IOException {
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            contents.written.writeTo(out);
        }
        Properties p = readProps(target);
        if (changes != null) {
            if (changes.mimeType != null) p.setProperty(MIME_KEY, changes.mimeType);
            for (Map.Entry<CustomPropertyKey, String> e : changes.properties.entrySet()) {
                p.setProperty(e.getKey().getKey(), e.getValue());
            }
        }
        try (OutputStream out = new FileOutputStream(propsFile(target))) {
            p.store(out, null);
        }
    }
}
