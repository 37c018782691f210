// Stand-in for the desktop sync program (SyncCenter with Outlook), which cannot be had here: a
// small desktop peer that keeps its own categories, notes, events, tasks and contacts and answers
// the line and XML protocol that NoteSync and DesktopSyncThread speak, as the Wi-Fi server the phone
// connects to (port 8182 unless told otherwise) and as the USB client that asks the phone on port
// 38382 and then connects to its sync port 38383. It speaks protocol level 7 in plain (not folder)
// sync, both directions, without attachments or photos. Deletions go both ways: it removes what the
// phone sends as deleted (<vc_deleted>), and answers the phone's list of the entry ids it holds with
// those the desktop no longer has. Items are the phone's record
// XML (<vc_field>value</vc_field>); each carries the desktop's entry id in entryid and its last change
// on the desktop, and goes to the phone wrapped in its type (<vc_note>...</vc_note>), as the phone reads it.
// Run standalone: java DesktopPeer <folder> [port] [password].
package com.talvevo.stubs.desktop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class DesktopPeer {
    public static final String[] TYPES = {"categories", "notes", "events", "tasks", "contacts"};
    private static final String TIME_FORMAT = "yyyyMMddHHmmss";
    private static final String NEVER = "19000101000000";
    private static final int LIST_CHUNK = 2000;

    /** One item the desktop holds. */
    public static final class Item {
        public final String entryId;
        public String xml;
        /** Last change on the desktop, yyyyMMddHHmmss. */
        public String modified;

        Item(String entryId, String xml, String modified) {
            this.entryId = entryId;
            this.xml = xml;
            this.modified = modified;
        }
    }

    private final File folder;
    private final String password;
    private final String hostName;
    private final Map<String, Map<String, Item>> items = new LinkedHashMap<>();
    private final Properties lastSync = new Properties();
    private ServerSocket server;
    private volatile boolean running;
    private int sessions;
    private int received;

    /**
     * folder may be null to keep the items in memory only; an empty password accepts any.
     */
    public DesktopPeer(File folder, String hostName, String password) {
        this.folder = folder;
        this.hostName = hostName;
        this.password = password == null ? "" : password;
        for (String type : TYPES) {
            items.put(type, new LinkedHashMap<>());
        }
        load();
    }

    static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    static String tag(String xml, String name) {
        name = "vc_" + name;
        String open = "<" + name + ">";
        int s = xml.indexOf(open);
        if (s < 0) return "";
        int e = xml.indexOf("</" + name + ">", s);
        return e < 0 ? "" : xml.substring(s + open.length(), e);
    }

    static String withTag(String xml, String name, String value) {
        name = "vc_" + name;
        String open = "<" + name + ">";
        String close = "</" + name + ">";
        int s = xml.indexOf(open);
        int e = s < 0 ? -1 : xml.indexOf(close, s);
        if (s >= 0 && e >= 0) {
            return xml.substring(0, s) + open + value + xml.substring(e);
        }
        return open + value + close + xml;
    }

    /** An item as it goes to the phone: wrapped in its type, categories as category, notes as note. */
    static String wire(String type, Item item) {
        String name = "vc_" + (type.equals("categories") ? "category" : type.substring(0, type.length() - 1));
        return "<" + name + ">" + item.xml + "</" + name + ">";
    }

    /** Adds or changes an item as a desktop user would; returns its entry id. */
    public synchronized String putItem(String type, String entryId, String xml) {
        if (entryId == null || entryId.isEmpty()) {
            entryId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        Item item = new Item(entryId, withTag(xml, "entryid", entryId), now());
        items.get(type).put(entryId, item);
        save(type, item);
        return entryId;
    }

    /** Deletes an item as a desktop user would. */
    public synchronized void deleteItem(String type, String entryId) {
        items.get(type).remove(entryId);
        if (folder != null) new File(new File(folder, type), entryId + ".xml").delete();
    }

    public synchronized List<Item> getItems(String type) {
        return new ArrayList<>(items.get(type).values());
    }

    public synchronized int getSessionCount() {
        return sessions;
    }

    /** How many items and deletions the phone sent in the last finished sync. */
    public synchronized int getReceivedCount() {
        return received;
    }

    // ---------------------------------------------------------------- storage

    private void load() {
        if (folder == null) return;
        try {
            File ls = new File(folder, "lastsync.properties");
            if (ls.isFile()) {
                try (InputStream in = Files.newInputStream(ls.toPath())) {
                    lastSync.load(in);
                }
            }
            for (String type : TYPES) {
                File[] files = new File(folder, type).listFiles();
                if (files == null) continue;
                for (File f : files) {
                    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                    int nl = text.indexOf('\n');
                    String id = f.getName().replace(".xml", "");
                    items.get(type).put(id, new Item(id, text.substring(nl + 1), text.substring(0, nl)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + folder, e);
        }
    }

    private void save(String type, Item item) {
        if (folder == null) return;
        try {
            File dir = new File(folder, type);
            dir.mkdirs();
            Files.write(new File(dir, item.entryId + ".xml").toPath(),
                    (item.modified + "\n" + item.xml).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + folder, e);
        }
    }

    private void saveLastSync() {
        if (folder == null) return;
        try {
            folder.mkdirs();
            try (OutputStream out = Files.newOutputStream(new File(folder, "lastsync.properties").toPath())) {
                lastSync.store(out, null);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + folder, e);
        }
    }

    // ---------------------------------------------------------------- serving

    /** Listens for the phone's Wi-Fi syncs on the port, until stop(). */
    public void start(int port) throws IOException {
        server = new ServerSocket(port);
        running = true;
        Thread t = new Thread(() -> {
            while (running) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (IOException e) {
                    if (running) log("connection failed: " + e.getMessage());
                }
            }
        }, "DesktopPeer");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        running = false;
        if (server != null) server.close();
    }

    /**
     * A USB sync: asks the phone to open its sync screen (port 38382), then connects to its sync
     * port, trying for up to timeoutMillis, and runs the sync.
     */
    public void syncUsb(String host, int observerPort, int syncPort, long timeoutMillis) throws IOException, InterruptedException {
        try (Socket ask = new Socket(host, observerPort); PrintWriter w = new PrintWriter(ask.getOutputStream(), true)) {
            w.println("VCO-USB");
        } catch (IOException e) {
            log("USB request not answered, connecting directly: " + e.getMessage());
        }
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try (Socket s = new Socket(host, syncPort)) {
                serve(s);
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    void serve(Socket socket) throws IOException {
        socket.setSoTimeout(120000);
        Session s = new Session(socket.getInputStream(), socket.getOutputStream());
        String first = s.recv();
        if (first.startsWith("VCO-HOST")) {
            s.send(hostName);
        } else if (first.startsWith("VCO-SYNC")) {
            new SyncRun(s).run();
        }
        // VCO-DUMMY and anything else only test the connection.
    }

    static void log(String msg) {
        System.out.println("DesktopPeer: " + msg);
    }

    /** One message at a time in each direction, as the phone reads and writes them. */
    static final class Session {
        final InputStream in;
        final OutputStream out;

        Session(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void send(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        byte[] recvBytes() throws IOException {
            byte[] buf = new byte[8192];
            int n = in.read(buf);
            if (n < 0) throw new IOException("Phone closed the connection");
            byte[] r = new byte[n];
            System.arraycopy(buf, 0, r, 0, n);
            return r;
        }

        String recv() throws IOException {
            return new String(recvBytes(), StandardCharsets.UTF_8);
        }

        /** The phone's readXmlList: count, chunks each led by one marker character, then done. */
        void sendList(String xml) throws IOException {
            int chunks = Math.max(1, (xml.length() + LIST_CHUNK - 1) / LIST_CHUNK);
            send(Integer.toString(chunks));
            recv();
            for (int i = 0; i < chunks; i++) {
                send("#" + xml.substring(i * LIST_CHUNK, Math.min(xml.length(), (i + 1) * LIST_CHUNK)));
                recv();
            }
            send("END OF LIST");
            String done = recv();
            send("READXML END");
            if (done.startsWith("[ABORT]")) throw new IOException("Phone aborted");
        }

        /** The phone's sendXml: chunk count, byte length, the chunks, then a trailing tag. */
        String recvXml() throws IOException {
            int chunks = Integer.parseInt(recv().trim());
            send("Hello");
            int length = Integer.parseInt(recv().trim());
            send("Hello");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int i = 0; i < chunks; i++) {
                int expected = Math.min(1024, length - data.size());
                int got = 0;
                do {
                    byte[] part = recvBytes();
                    data.write(part);
                    got += part.length;
                } while (got < expected);
                send("Hello");
            }
            recv();
            byte[] bytes = data.toByteArray();
            return new String(bytes, 0, Math.min(length, bytes.length), StandardCharsets.UTF_8);
        }
    }

    /** The desktop side of one sync, step for step with DesktopSyncThread.run. */
    final class SyncRun {
        final Session s;
        final String startTime = now();
        String device = "unknown";
        int fromPhone;

        SyncRun(Session s) {
            this.s = s;
        }

        void run() throws IOException {
            s.send("VCO-SYNC OK");
            String pwd = s.recv();
            if (!password.isEmpty() && !password.equals(pwd)) {
                s.send("FAILED");
                return;
            }
            s.send("OK");
            s.recv();
            s.send("0"); // both directions
            s.recv();
            s.send("SYNC");
            s.recv();
            s.send("7"); // protocol level
            s.recv(); // the phone's version
            s.send("7.0");
            if (s.recv().startsWith("FAILED")) return;
            s.send("False"); // no upgrade
            s.recv();
            s.send("12"); // Outlook version
            boolean folderSync = s.recv().startsWith("True");
            if (folderSync) {
                log("folder sync is not supported; the phone stops");
            }
            s.send(hostName);
            if (folderSync) return;
            device = s.recv().trim();
            s.send("False"); // trace off
            s.recv();
            s.send("True"); // photos in XML
            s.recv(); // API level
            s.send("CATEGORIES");
            s.recv();
            syncCategories();
            syncSection("notes");
            syncEvents();
            syncSection("tasks");
            syncContacts();
            // The phone closes the connection when it is done.
            try {
                while (true) s.recvBytes();
            } catch (IOException end) {
                // closed
            }
            synchronized (DesktopPeer.this) {
                lastSync.setProperty(device, startTime);
                saveLastSync();
                received = fromPhone;
                sessions++;
            }
            log("sync with " + device + " done");
        }

        String since() {
            synchronized (DesktopPeer.this) {
                return lastSync.getProperty(device, NEVER);
            }
        }

        List<Item> changedSince(String type, String since) {
            List<Item> r = new ArrayList<>();
            synchronized (DesktopPeer.this) {
                for (Item i : items.get(type).values()) {
                    if (i.modified.compareTo(since) > 0) {
                        r.add(i);
                    }
                }
            }
            return r;
        }

        /** Stores an item the phone sent and answers with its change time and entry id; deletes one it sent as deleted. */
        String store(String type, String xml) {
            synchronized (DesktopPeer.this) {
                if (xml.contains("<vc_deleted>")) {
                    deleteItem(type, tag(xml, "entryid"));
                    return "[MarkDeleted]";
                }
                String id = tag(xml, "entryid");
                if (id.isEmpty()) {
                    id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                }
                Item item = new Item(id, withTag(xml, "entryid", id), startTime);
                items.get(type).put(id, item);
                save(type, item);
                return startTime + id;
            }
        }

        void syncCategories() throws IOException {
            s.send("True"); // categories changed
            s.recv();
            s.sendList("DESKTOP-STORE");
            s.recv();
            List<Item> out = changedSince("categories", since());
            s.send(Integer.toString(out.size()));
            s.recv();
            for (Item i : out) {
                s.sendList(wire("categories", i));
                s.recv(); // NEXT CATEGORY
            }
            s.send("READY");
            receiveFromPhone("categories", false);
        }

        /** Header of a section as far as the store id; the caller has sent its own fields. */
        String sectionStart(String type) throws IOException {
            s.send(type.toUpperCase());
            s.recv();
            s.send(since());
            return s.recv().trim(); // the time both sides sync from
        }

        void sectionOptions() throws IOException {
            s.sendList("DESKTOP-STORE");
            s.recv(); // plain sync: a tag instead of folder times
            for (String answer : new String[]{"False", "False", "True", "0", "-"}) {
                s.send(answer); // refresh, restore deleted, remove on phone, category filter, category
                s.recv();
            }
        }

        /** Notes and tasks: the desktop's changes, then the phone's. */
        void syncSection(String type) throws IOException {
            String from = sectionStart(type);
            if (type.equals("tasks")) {
                s.send(NEVER); // task start
                s.recv();
            }
            sectionOptions();
            List<Item> out = changedSince(type, from);
            s.send(Integer.toString(out.size()));
            s.recv();
            for (Item i : out) {
                s.sendList(wire(type, i));
                s.recv(); // attachments answer
            }
            s.send("True"); // remove from the desktop what the phone deleted
            receiveFromPhone(type, false);
            checkDeleted(type);
        }

        void syncEvents() throws IOException {
            String from = sectionStart("events");
            for (String answer : new String[]{NEVER, "39000101000000", "2"}) {
                s.send(answer); // calendar start, calendar end, conflict rule
                s.recv();
            }
            sectionOptions();
            sendWithReply("events", from);
            s.send("True");
            receiveFromPhone("events", false);
            checkDeleted("events");
        }

        void syncContacts() throws IOException {
            String from = sectionStart("contacts");
            s.send("2"); // conflict rule
            s.recv();
            s.send("True"); // no photos
            s.recv();
            sectionOptions();
            sendWithReply("contacts", from);
            s.send("True");
            receiveFromPhone("contacts", true);
            checkDeleted("contacts");
        }

        /** The phone lists the entry ids it holds ([empty] for none); the answer names those the desktop has deleted. */
        void checkDeleted(String type) throws IOException {
            s.send("CHECK DELETED");
            String held = s.recvXml();
            StringBuilder gone = new StringBuilder();
            synchronized (DesktopPeer.this) {
                for (String id : held.split(",")) {
                    if (!id.isEmpty() && !id.equals("[empty]") && !items.get(type).containsKey(id)) {
                        gone.append(gone.length() == 0 ? "" : ",").append(id);
                    }
                }
            }
            s.sendList(gone.length() == 0 ? "[empty]" : gone.toString());
            s.recv();
        }

        /** Events and contacts: each item sent is answered once more. */
        void sendWithReply(String type, String from) throws IOException {
            List<Item> out = changedSince(type, from);
            s.send(Integer.toString(out.size()));
            s.recv();
            for (Item i : out) {
                s.sendList(wire(type, i));
                s.recv(); // attachments answer
                s.send("NEXT");
                s.recv(); // a tag, or [conflict] when the phone kept its own version
            }
        }

        /** The phone's changes: a count, then each item as XML, answered with time and id. */
        void receiveFromPhone(String type, boolean contact) throws IOException {
            int count = Integer.parseInt(s.recv().trim());
            for (int n = 0; n < count; n++) {
                if (!type.equals("categories")) {
                    s.send("<vc_x_sync_attachments>False</vc_x_sync_attachments>");
                } else {
                    s.send("NEXT");
                }
                String xml = s.recvXml();
                if (contact) {
                    s.send("XML RECEIVED");
                    s.recv(); // SKIP IMAGE
                }
                s.send(store(type, xml));
                s.recv();
                fromPhone++;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        DesktopPeer peer = new DesktopPeer(new File(args[0]), "DESKTOP-PEER", args.length > 2 ? args[2] : "");
        peer.start(args.length > 1 ? Integer.parseInt(args[1]) : 8182);
        log("listening");
        Thread.currentThread().join();
    }
}
