// Stand-in for the Google Tasks service (tasks.googleapis.com, REST API v1), which cannot be had
// here: a small HTTP server on loopback that keeps task lists and tasks in memory, one set per
// account (the bearer token that the sign-in stand-in GoogleAuthUtil hands out), and answers the
// calls the google-api-services-tasks client makes: tasklists list/get/insert/update/patch/delete,
// tasks list/get/insert/update/patch/delete/move/clear. The app reaches it when the system property
// "google.tasks.rootUrl" (GoogleTasksHelper.ROOT_URL_PROPERTY) holds rootUrl(); run it with
// start(port) or main([port]).
package com.talvevo.stubs.tasksserver;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;
import com.google.api.services.tasks.model.Tasks;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class TasksServer {
    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
    private static final String PREFIX = "/tasks/v1/";

    private final HttpServer server;
    /**
     * Accounts, lists and tasks live only in memory and are gone after stop or a restart, unlike
     * the service, which keeps them.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private long nextId = 1;

    private static final class Account {
        final List<TaskList> lists = new ArrayList<>();
        final Map<String, List<Task>> tasks = new HashMap<>();
    }

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private TasksServer(int port) throws IOException {
        // Plain HTTP on the loopback address only, where the service is reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the service on loopback; port 0 takes any free port. */
    public static TasksServer start(int port) throws IOException {
        TasksServer s = new TasksServer(port);
        s.server.start();
        return s;
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TasksServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Google Tasks stand-in at " + s.rootUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            synchronized (this) {
                Object result = dispatch(ex);
                if (result == null) {
                    code = 204;
                    body = "";
                } else {
                    body = JSON.toString(result);
                }
            }
        } catch (HttpError e) {
            code = e.code;
            body = "{\"error\":{\"code\":" + e.code + ",\"message\":\"" + e.getMessage() + "\",\"errors\":[{\"message\":\""
                    + e.getMessage() + "\",\"reason\":\"" + (e.code == 401 ? "authError" : e.code == 404 ? "notFound" : "invalid") + "\"}]}}";
        } catch (Exception e) {
            code = 500;
            body = "{\"error\":{\"code\":500,\"message\":\"" + String.valueOf(e.getMessage()).replace('"', '\'') + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (code == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            throw new HttpError(401, "Login Required");
        }
        // Any nonempty bearer token is taken as an account of its own, made on first use with one
        // list titled My Tasks; the service checks the token and answers 401 when it is not valid.
        Account account = accounts.get(auth.substring(7));
        if (account == null) {
            account = new Account();
            accounts.put(auth.substring(7), account);
            TaskList def = new TaskList();
            def.setTitle("My Tasks");
            insertList(account, def);
        }
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override;
        }
        String path = ex.getRequestURI().getRawPath();
        if (!path.startsWith(PREFIX)) {
            throw new HttpError(404, "Not Found");
        }
        String[] p = path.substring(PREFIX.length()).split("/");
        for (int i = 0; i < p.length; i++) {
            p[i] = URLDecoder.decode(p[i], "UTF-8");
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        InputStream raw = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = new GZIPInputStream(raw);
        }
        String body = read(raw);

        // users/@me/lists[/{tasklist}]
        if (p.length >= 3 && p[0].equals("users") && p[1].equals("@me") && p[2].equals("lists")) {
            if (p.length == 3) {
                if (method.equals("GET")) {
                    TaskLists out = new TaskLists();
                    out.setKind("tasks#taskLists");
                    out.setItems(page(account.lists, q, out));
                    return out;
                }
                if (method.equals("POST")) {
                    return insertList(account, JSON.fromString(body, TaskList.class));
                }
            } else if (p.length == 4) {
                TaskList list = findList(account, p[3]);
                switch (method) {
                    case "GET":
                        return list;
                    case "PUT":
                    case "PATCH":
                        TaskList in = JSON.fromString(body, TaskList.class);
                        if (method.equals("PUT") || in.getTitle() != null) {
                            list.setTitle(in.getTitle());
                        }
                        list.setUpdated(now());
                        return list;
                    case "DELETE":
                        account.lists.remove(list);
                        account.tasks.remove(list.getId());
                        return null;
                    default:
                        break;
                }
            }
            throw new HttpError(400, "Bad Request");
        }

        // lists/{tasklist}/clear, lists/{tasklist}/tasks[/{task}[/move]]
        if (p.length >= 3 && p[0].equals("lists")) {
            TaskList list = findList(account, p[1]);
            List<Task> tasks = account.tasks.get(list.getId());
            if (p.length == 3 && p[2].equals("clear") && method.equals("POST")) {
                for (Task t : tasks) {
                    if ("completed".equals(t.getStatus()) && !Boolean.TRUE.equals(t.getHidden())) {
                        t.setHidden(true);
                        t.setUpdated(now());
                    }
                }
                return null;
            }
            if (!p[2].equals("tasks")) {
                throw new HttpError(404, "Not Found");
            }
            if (p.length == 3) {
                if (method.equals("GET")) {
                    return listTasks(tasks, q);
                }
                if (method.equals("POST")) {
                    Task t = JSON.fromString(body, Task.class);
                    // Ids here are L or T plus one counter shared by every account and both kinds,
                    // and no etag is set; the service hands out opaque ids and an etag with each
                    // task and list.
                    t.setId("T" + (nextId++));
                    t.setKind("tasks#task");
                    t.setParent(q.get("parent"));
                    t.setDeleted(null);
                    t.setHidden(null);
                    applyStatus(t);
                    t.setDue(normalizeDue(t.getDue()));
                    t.setUpdated(now());
                    place(tasks, t, q.get("previous"));
                    return t;
                }
                throw new HttpError(400, "Bad Request");
            }
            Task task = findTask(tasks, p[3]);
            if (p.length == 5 && p[4].equals("move") && method.equals("POST")) {
                tasks.remove(task);
                task.setParent(q.get("parent"));
                task.setUpdated(now());
                place(tasks, task, q.get("previous"));
                return task;
            }
            if (p.length != 4) {
                throw new HttpError(404, "Not Found");
            }
            switch (method) {
                case "GET":
                    return task;
                case "PUT":
                case "PATCH":
                    Task in = JSON.fromString(body, Task.class);
                    boolean put = method.equals("PUT");
                    if (put || in.getTitle() != null) task.setTitle(in.getTitle());
                    if (put || in.getNotes() != null) task.setNotes(in.getNotes());
                    if (put || in.getStatus() != null) task.setStatus(in.getStatus());
                    if (put || in.getDue() != null) task.setDue(normalizeDue(in.getDue()));
                    if (put || in.getCompleted() != null) task.setCompleted(in.getCompleted());
                    if (in.getDeleted() != null) task.setDeleted(in.getDeleted());
                    applyStatus(task);
                    task.setUpdated(now());
                    return task;
                case "DELETE":
                    task.setDeleted(true);
                    task.setUpdated(now());
                    return null;
                default:
                    throw new HttpError(400, "Bad Request");
            }
        }
        throw new HttpError(404, "Not Found");
    }

    private TaskList insertList(Account account, TaskList list) {
        list.setId("L" + (nextId++));
        list.setKind("tasks#taskList");
        list.setUpdated(now());
        account.lists.add(list);
        account.tasks.put(list.getId(), new ArrayList<>());
        return list;
    }

    private static TaskList findList(Account account, String id) throws HttpError {
        if (id.equals("@default") && !account.lists.isEmpty()) {
            return account.lists.get(0);
        }
        for (TaskList l : account.lists) {
            if (l.getId().equals(id)) {
                return l;
            }
        }
        throw new HttpError(404, "Not Found");
    }

    private static Task findTask(List<Task> tasks, String id) throws HttpError {
        for (Task t : tasks) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        throw new HttpError(404, "Not Found");
    }

    private static Tasks listTasks(List<Task> tasks, Map<String, String> q) throws HttpError {
        boolean showCompleted = !"false".equals(q.get("showCompleted"));
        boolean showDeleted = "true".equals(q.get("showDeleted"));
        boolean showHidden = "true".equals(q.get("showHidden"));
        long updatedMin = time(q.get("updatedMin"), Long.MIN_VALUE);
        long dueMin = time(q.get("dueMin"), Long.MIN_VALUE);
        long dueMax = time(q.get("dueMax"), Long.MAX_VALUE);
        List<Task> match = new ArrayList<>();
        for (Task t : tasks) {
            if (!showDeleted && Boolean.TRUE.equals(t.getDeleted())) continue;
            if (!showHidden && Boolean.TRUE.equals(t.getHidden())) continue;
            if (!showCompleted && "completed".equals(t.getStatus())) continue;
            if (DateTime.parseRfc3339(t.getUpdated()).getValue() < updatedMin) continue;
            if (t.getDue() != null) {
                long due = DateTime.parseRfc3339(t.getDue()).getValue();
                if (due < dueMin || due >= dueMax) continue;
            } else if (q.containsKey("dueMin") || q.containsKey("dueMax")) {
                continue;
            }
            match.add(t);
        }
        Tasks out = new Tasks();
        out.setKind("tasks#tasks");
        out.setItems(page(match, q, out));
        return out;
    }

    /** One page of items; the page token is the offset of the next page. */
    private static <T> List<T> page(List<T> all, Map<String, String> q, GenericJson out) throws HttpError {
        try {
            int from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken")) : 0;
            int max = q.containsKey("maxResults") ? Math.min(100, Integer.parseInt(q.get("maxResults"))) : 20;
            int to = Math.min(all.size(), from + max);
            if (to < all.size()) {
                out.set("nextPageToken", Integer.toString(to));
            }
            return new ArrayList<>(all.subList(Math.min(from, to), to));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Invalid Value");
        }
    }

    /** Puts the task after previous (first among its siblings without one) and renumbers positions. */
    private static void place(List<Task> tasks, Task t, String previous) {
        int at = 0;
        if (previous != null) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getId().equals(previous)) {
                    at = i + 1;
                }
            }
        }
        tasks.add(at, t);
        // Positions here number all tasks of the list by index, whatever their parent, so one
        // insert or move renumbers the rest; the service gives a position among the siblings under
        // the same parent only.
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).setPosition(String.format("%020d", i));
        }
    }

    private static void applyStatus(Task t) {
        if (t.getStatus() == null) {
            t.setStatus("needsAction");
        }
        if ("completed".equals(t.getStatus())) {
            if (t.getCompleted() == null) {
                t.setCompleted(now());
            }
        } else {
            t.setCompleted(null);
        }
    }

    /** The service keeps only the date of a due time. */
    private static String normalizeDue(String due) {
        if (due == null || due.length() < 10) {
            return null;
        }
        return due.substring(0, 10) + "T00:00:00.000Z";
    }

    private static long time(String rfc3339, long absent) throws HttpError {
        if (rfc3339 == null) {
            return absent;
        }
        try {
            return DateTime.parseRfc3339(rfc3339).getValue();
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Invalid Value");
        }
    }

    /** Times are written in UTC ("...Z"), as the Tasks service writes them. */
    private static String now() {
        return new DateTime(false, System.currentTimeMillis(), 0).toStringRfc3339();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
