package com.talvevo.web2phone.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The phone's data in a browser: WebActivity starts HTTPService, an HTTP client on loopback uses it. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessTest {
    private int port;
    private ServiceController<HTTPService> service;

    @Before
    public void startServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefServerPort", Integer.toString(port)).commit();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        activity.findViewById(R.id.btnStartStop).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(HTTPService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(HTTPService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 50; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() {
        service.destroy();
        WebUtils.password = null;
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void notesAreListedAndTasksCreatedFromTheBrowser() throws Exception {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.insertNote("Shopping list", "Shopping list\nmilk", "", -1, "", "", 0, "", null);
        db.close();

        assertTrue(get("/listnotes").contains("Shopping list"));

        // As the edit form submits it: the status select always sends a value.
        get("/edittask?action=create&subject=Call%20the%20plumber&status=olTaskNotStarted&importance=olImportanceNormal");
        assertTrue(get("/listtasks").contains("Call the plumber"));
    }

    @Test
    public void aPasswordSendsTheBrowserToTheLoginPage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefPasswordPort", "secret").commit();
        WebUtils.password = null;
        String page = get("/listnotes");
        assertTrue(page.contains("/login/login.html"));
        assertFalse(page.contains("<table"));
    }
}
