/*
 * Drives the chat end to end in Robolectric against a running XMPP server: the program signs in
 * through its own screens, while a second, raw Smack connection plays the friend and collects each
 * message that has a body into a blocking queue. setUp clears the process-wide singletons and
 * stores fixed server settings. The tests then chain helpers in a set order: signIn builds
 * MainService and the launch path to ChatActivity, friendSignsIn connects the friend, and
 * addFriendOnBuddiesTab makes them buddies before any message flows. Work arrives on network
 * threads, so idle and await keep draining the main looper and handing queued service intents to
 * MainService until a condition holds or about twenty seconds pass.
 */
package com.talvevo.vcorganizer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Contact;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.ItemEntity;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.Screens;
import com.talvevo.vcorganizer.StartApp;
import com.talvevo.vcorganizer.TaskItem;
import com.talvevo.vcorganizer.VCContactdetail;
import com.talvevo.vcorganizer.VCMain;
import com.talvevo.vcorganizer.VCNotedetail;
import com.talvevo.vcorganizer.VCTaskdetail;
import com.talvevo.vcorganizer.WorkManager.ChatConnectWorker;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The chat against the local prosody (bash scripts/start-xmpp.sh): on a fresh install the phone
 * signs in as test1 on ChatActivity's Connection tab, through MainService; test2 is a plain Smack
 * client that announces itself as a chat client (MSG_VC 1), the way the program's presence does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Address the friend's raw connection logs in under; buddy rows, stored messages and the
     * roster entry are all matched against it.
     */
    static final String FRIEND = "test2@localhost";

    /**
     * The Robolectric application, used as context for intents, preferences and the database.
     */
    Context app;
    /**
     * Controller of the ChatActivity that signIn starts; tearDown takes it through pause, stop and
     * destroy.
     */
    ActivityController<ChatActivity> chat;
    /**
     * Created in signIn, or lazily in idle if a start intent for MainService comes first;
     * destroyed in tearDown.
     */
    ServiceController<MainService> service;
    /**
     * Last start id given to onStartCommand; idle increments it before each call, so ids run 1, 2,
     * 3 through a test.
     */
    int startId;
    /**
     * The friend's own Smack connection, opened by friendSignsIn and disconnected in tearDown if
     * it is still connected.
     */
    XMPPConnection friend;
    /**
     * Filled on Smack's listener thread and drained by friendReceives on the test thread, so a
     * blocking queue carries the hand-off.
     */
    final LinkedBlockingQueue<Message> friendInbox = new LinkedBlockingQueue<Message>();

    @Before
    public void setUp() throws Exception {
        // Each test starts the program afresh; a file manager kept from an earlier test holds
        // that test's closed database.
        Field files = XmppFileManager.class.getDeclaredField("instance");
        // The field is private, so access has to be opened before it can be cleared.
        files.setAccessible(true);
        // The field is static, so set takes null as its target object.
        files.set(null, null);
        // Nor are the account and the buddies of an earlier test kept: this is a fresh install.
        Field account = ChatSettings.class.getDeclaredField("instance");
        account.setAccessible(true);
        account.set(null, null);
        // The buddy list is held statically, so without clearing it buddies added by earlier tests
        // would still be listed.
        MessageHelper.clearBuddyList();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the settings are in place before any later
        // step reads them.
        app.getSharedPreferences("vcChat", Context.MODE_PRIVATE).edit()
                .putBoolean("manuallySpecifyServerSettings", true)
                .putString("serverHost", "127.0.0.1")
                .putString("serviceName", "localhost")
                .commit();
    }

    /**
     * Shuts things down in reverse of setup: first the friend's socket, then the chat screen, then
     * the service; each null check covers tests that never reached that step.
     */
    @After
    public void tearDown() {
        if (friend != null && friend.isConnected())
            friend.disconnect();
        if (chat != null)
            chat.pause().stop().destroy();
        if (service != null)
            service.destroy();
    }

    @Test
    public void signsInToTheLocalServer() {
        signIn();
        XmppConnectionHolder holder = XmppConnectionHolder.getInstance(app);
        // The resource after the slash is not checked here, but the action bar subtitle below must
        // show the full address with the vcChat resource.
        assertTrue(holder.getConnection().isAuthenticated());
        assertTrue(holder.getConnection().getUser().startsWith("test1@localhost/"));
        assertEquals("test1@localhost/vcChat", String.valueOf(chat.get().actionBar.getSubtitle()));
    }

    @Test
    public void connectsAutomaticallyAfterTheDeviceStarts() {
        signIn();
        // Taps the switch on the Connection tab; the started-activity check below depends on what
        // follows from that tap and from the worker.
        Screens.tap(chat.get().connectionTab.getView().findViewById(R.id.switchConnection));
        idle();
        // The boot receiver schedules this half a minute after the start; here it is due now.
        ChatConnectWorker.scheduleNext(Calendar.getInstance());
        // Each poll consumes one started intent, so earlier intents are passed over until one
        // carries START_SERVICE_ONLY set to true.
        await("chat service started", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getBooleanExtra("START_SERVICE_ONLY", false);
        });
    }

    @Test
    public void addsABuddyAndExchangesMessages() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        // The friend's row is one line: name and button beside the picture, no taller than two of it.
        idle();
        // Taking child 0 relies on the friend being the only buddy, which holds because setUp
        // cleared the buddy list.
        View friendRow = chat.get().buddiesTab.buddyList.getChildAt(0);
        assertTrue(friendRow.getHeight() < 2 * friendRow.findViewById(R.id.buddyImage).getHeight());

        // The conversation is opened directly by intent, with the friend's address as USERID,
        // rather than through the buddy row.
        Intent open = new Intent(app, ChatMessages.class);
        open.putExtra("USERID", FRIEND);
        ChatMessages conversation = Robolectric.buildActivity(ChatMessages.class, open).setup().get();
        conversation.messageInput.setText("hello from test1");
        Screens.tap(conversation.sendTextLayout);
        assertNotNull(friendReceives("hello from test1"));

        // Addressed to the bare address of test1, so the server routes it to the program's
        // signed-in session.
        Message reply = new Message("test1@localhost", Message.Type.chat);
        reply.setBody("hello back from test2");
        friend.sendPacket(reply);
        await("reply stored", () -> conversationHas("hello back from test2"));
        assertTrue(conversationHas("hello from test1"));
        // Each text message is a row as tall as its date line and bubble, with no voice player.
        await("messages listed", () -> conversation.messageAdapter.getCount() >= 2 && conversation.messageList.getChildCount() > 0);
        for (int i = 0; i < conversation.messageList.getChildCount(); i++) {
            View row = conversation.messageList.getChildAt(i), date = row.findViewById(R.id.tv_date);
            assertFalse(row.findViewById(R.id.sb_voice).isShown());
            // Worked example: a row whose shown date line is 20 high and whose bubble is 60 high
            // must be exactly 80 high; with the date hidden it must equal the bubble alone.
            assertEquals((date.isShown() ? date.getHeight() : 0) + row.findViewById(R.id.ll_chat_container).getHeight(), row.getHeight());
        }
        // The history, opened from the buddies tab, lists its own rows; the conversation keeps its.
        Screens.tap(((ViewGroup) ((ViewGroup) chat.get().buddiesTab.getView()).getChildAt(1)).getChildAt(2));
        ChatMessages history = Robolectric.buildActivity(ChatMessages.class, nextStarted(ChatMessages.class)).setup().get();
        await("history listed", () -> history.messageList.getVisibility() == View.VISIBLE);
        // Checked again after the history screen starts, so history rows that replaced the
        // conversation's own adapter contents would show up here.
        assertTrue(conversation.messageAdapter.getCount() >= 2);
    }

    @Test
    public void sendsANoteToAFriend() throws Exception {
        Message got = signInAndSendNote();
        // The program sets MSG_VC to 1 on its own messages, the same value friendSignsIn puts in
        // the friend's presence.
        assertEquals("1", got.getProperty("MSG_VC"));
        // The note's body must appear inside a vc_body tag of the decoded metadata.
        assertTrue(meta(got).contains("<vc_body>apples, pears</vc_body>"));
    }

    @Test
    public void aMessageWrittenWhileTheFriendIsOfflineArrivesWhenTheFriendComesBack() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        // Drops the friend's session; the await below waits until the program marks the friend
        // offline, so the message is written while no session of the friend is online.
        friend.disconnect();
        await("friend offline", () -> MessageHelper.isBuddyOffline(FRIEND));
        Intent open = new Intent(app, ChatMessages.class);
        open.putExtra("USERID", FRIEND);
        ChatMessages conversation = Robolectric.buildActivity(ChatMessages.class, open).setup().get();
        conversation.messageInput.setText("are you there?");
        Screens.tap(conversation.sendTextLayout);
        idle();
        // A new connection for the friend; the server then delivers the waiting message, which
        // arrives in the same inbox that friendReceives reads.
        friendSignsIn();
        assertNotNull(friendReceives("are you there?"));
    }

    @Test
    public void aNoteFromAFriendArrivesAsANote() throws Exception {
        // Set before any sign-in, so the incoming note can be imported as the await below expects.
        app.getSharedPreferences("vcChat", Context.MODE_PRIVATE).edit().putString("imMsgAutoAccept", "on").commit();
        friendSendsNote();
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        // queryItems moves the database cursor on every poll; the note counts as imported once a
        // notes row titled Recipes exists.
        await("note imported", () -> {
            db.queryItems("notes", "title=?", new String[] {"Recipes"});
            return !db.isCursorAfterLast();
        });
        // Reads body from the row the last query left the cursor on.
        assertEquals("apples, pears", db.getCursorString("body"));
    }

    @Test
    public void tappingAReceivedNotesMessageOpensTheNote() throws Exception {
        friendSendsNote();
        Intent note = tapTheFriendsLastMessage();
        assertEquals(VCNotedetail.class.getName(), note.getComponent().getClassName());
    }

    /**
     * Signs in and sends a note to the friend; the friend's organizer answers with its own note
     * the same way: the same message with its own note (title "Recipes", guid) and share id.
     */
    void friendSendsNote() throws Exception {
        // The friend's answer is built from the message the program just sent, so it has the same
        // shape as a real one.
        Message got = signInAndSendNote();
        String plain = meta(got);
        // The guid and share id are read out so they can be swapped, and the answer carries ids
        // different from the note just sent.
        String guid = AppUtils.extractVcTagValue(plain, "item_guid");
        String shareId = AppUtils.extractVcTagValue(plain, "MSG_SHARE_ID");
        // Worked example: metadata holding <vc_title>Groceries</vc_title> and the sent guid
        // becomes metadata titled Recipes with guid friend-note-1 and share id friend-share-1,
        // then base64 encoded.
        String meta = AesCrypto.toBase64(plain.replace("<vc_title>Groceries</vc_title>", "<vc_title>Recipes</vc_title>")
                .replace(guid, "friend-note-1").replace(shareId, "friend-share-1"));
        Message back = new Message("test1@localhost", Message.Type.chat);
        // The body is reused unchanged; only the item in MSG_META differs from what was sent.
        back.setBody(got.getBody());
        // MSG_ENCRYPTED is 0 because the metadata is plain base64 rather than encrypted.
        back.setProperty("MSG_ENCRYPTED", "0");
        back.setProperty("MSG_VC", "1");
        back.setProperty("MSG_META", meta);
        // The size is the length of the base64 text, not of the decoded item.
        back.setProperty("MSG_META_SIZE", Integer.toString(meta.length()));
        friend.sendPacket(back);
    }

    @Test
    public void createsAGroupWithTheBuddy() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        // Groups stay on the server between runs, so each run makes its own.
        String name = "Family " + System.currentTimeMillis();
        // Selects the groups tab by index and idles so its fragment is created before its fields
        // are used.
        chat.get().actionBar.getTabAt(1).select();
        idle();
        GroupsTabFragment groups = chat.get().groupsTab;
        groups.commandText.setText(name);
        Screens.tap(groups.getView().findViewById(R.id.ll_buttonGroupAdd));
        idle();
        // The add button opens a member chooser; the friend's row is clicked in that dialog's list
        // before OK.
        AlertDialog members = ShadowAlertDialog.getLatestAlertDialog();
        // performClick on a freshly inflated row fires that view's own click listener, not the
        // list's item-click listener.
        friendRow(members.getListView()).performClick();
        members.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passes when the group carrying this run's name lists exactly one child, the friend.
        await("group listed with the friend", () -> {
            for (int i = 0; i < groups.groupListAdapter.getGroupCount(); i++)
                if (name.equals(groups.groupListAdapter.groupAt(i).getGroupName()))
                    return groups.groupListAdapter.getChildrenCount(i) == 1
                            && FRIEND.equals(groups.groupListAdapter.childAt(i, 0).getUserId());
            return false;
        });
        // Removes the friend's entry from this run's group on the server after the check.
        Roster roster = XmppConnectionHolder.getInstance(app).getRoster();
        roster.getGroup(name).removeEntry(roster.getEntry(FRIEND));
    }

    @Test
    public void sendsAFileToTheFriend() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        File received = new File(app.getCacheDir(), "received.txt");
        // Every incoming transfer is accepted into received.txt on Smack's thread; exceptions are
        // rethrown unchecked because the listener cannot throw checked ones.
        new FileTransferManager(friend).addFileTransferListener(request -> {
            try {
                request.accept().recieveFile(received);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        File list = new File(app.getFilesDir(), "list.txt");
        // The file to send, holding a short known text that is compared after transfer.
        Files.write(list.toPath(), "milk, bread".getBytes());

        Intent open = new Intent(app, ChatMessages.class);
        open.putExtra("USERID", FRIEND);
        ChatMessages conversation = Robolectric.buildActivity(ChatMessages.class, open).setup().get();
        // The attach button opens a popup menu, and its file item starts a picker.
        Screens.tap(conversation.attachButtonLayout);
        clickPopupItem(app.getString(R.string.action_file));
        Intent pick = shadowOf(conversation).getNextStartedActivity();
        // The picker's start intent is answered with RESULT_OK and a file URI to list.txt, as a
        // picker would answer.
        shadowOf(conversation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(list)));
        idle();
        // Confirms the send in the dialog that appears after the file is picked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Completion is judged by matching length, because the received file grows while the
        // transfer runs.
        await("file received", () -> received.length() == list.length());
        assertEquals("milk, bread", new String(Files.readAllBytes(received.toPath())));
        // The conversation must also store a row saying the file was sent, with its name.
        assertTrue(conversationHas(app.getString(R.string.sent_file) + ": list.txt"));
    }

    @Test
    public void receivesAFileFromTheFriend() throws Exception {
        // Marks external storage as mounted, since the received file is written to the public
        // downloads folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        File list = new File(app.getCacheDir(), "shopping.txt");
        Files.write(list.toPath(), "eggs, cheese".getBytes());
        // Sent to the full address from getUser, resource included, because a file transfer
        // targets one session.
        new FileTransferManager(friend).createOutgoingFileTransfer(
                XmppConnectionHolder.getInstance(app).getConnection().getUser()).sendFile(list, "list");
        // Files are accepted unless the user turns that off; they go to the public downloads.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vcChat Downloads/shopping.txt");
        await("file received", () -> saved.length() == list.length());
        assertEquals("eggs, cheese", new String(Files.readAllBytes(saved.toPath())));
        Intent open = new Intent(app, ChatMessages.class);
        open.putExtra("USERID", FRIEND);
        ChatMessages conversation = Robolectric.buildActivity(ChatMessages.class, open).setup().get();
        String row = app.getString(R.string.file_received) + ": shopping.txt";
        // Each row is inflated afresh from the adapter and searched for the text, because rows
        // that are off screen are not children of the list.
        await("row shown", () -> {
            ArrayList<View> found = new ArrayList<View>();
            for (int i = 0; i < conversation.messageAdapter.getCount(); i++)
                conversation.messageAdapter.getView(i, null, conversation.messageList).findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    @Test
    public void aBuddysMessagePasswordIsShownAgainInItsDialog() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        Intent open = new Intent(app, ChatMessages.class);
        open.putExtra("USERID", FRIEND);
        // This header action starts the Preferences screen, which nextStarted finds on the next
        // line.
        Robolectric.buildActivity(ChatMessages.class, open).setup().get().handleHeaderAction(2);
        Preferences settings = Robolectric.buildActivity(Preferences.class, nextStarted(Preferences.class)).setup().get();
        // Types the password into the dialog that passwordDialogField opened.
        passwordDialogField(settings).setText("tulip");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Calling passwordDialogField again reopens the dialog, which must show the saved value.
        assertEquals("tulip", passwordDialogField(settings).getText().toString());
    }

    /** Taps the message password in the settings; returns the password field of the dialog it opens. */
    static EditText passwordDialogField(Preferences settings) {
        ListView list = settings.getListView();
        // Finds the preference by identity among the list's items and clicks its row, which opens
        // the edit dialog.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == settings.findPreference("imBuddyMessagePassword"))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The dialog is shown through the looper, so the looper is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The field is taken as the first child of the dialog's view.
        return (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
    }

    /** Clicks the item with the given title in the popup menu last shown. */
    static void clickPopupItem(String title) {
        ArrayList<View> found = new ArrayList<View>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // The first view carrying the title is used; found.get(0) throws if none carries it.
        View item = found.get(0);
        // Climbs from the text view to the nearest ancestor with a click listener, since the text
        // view itself may have none.
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        item.performClick();
    }

    /**
     * Signs in, adds the friend, opens a new note and sends it as the user does: "send to friend"
     * in the note's menu, "edit" in the share dialog, the friend's row ticked and OK with the
     * dialog's plain send (spinner position 1); returns the message the friend gets.
     */
    Message signInAndSendNote() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        ItemEntity note = new ItemEntity();
        note.title = "Groceries";
        note.body = "apples, pears";
        // The note is written straight to the database, and the returned row id opens it in edit
        // mode.
        long noteId = db.insertNote(note, -1L, "", "", 0, "", new ItemDetails());
        Intent edit = new Intent(app, VCNotedetail.class);
        edit.putExtra("ACTION", "EDIT");
        edit.putExtra("ROWID", Long.toString(noteId));
        VCNotedetail noteScreen = Robolectric.buildActivity(VCNotedetail.class, edit).setup().get();
        idle();
        // clickMenuItem returns true only if the item was found and handled.
        assertTrue(shadowOf(noteScreen).clickMenuItem(21));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The test asserts the default position instead of choosing it, so it checks that plain
        // send is preselected.
        assertEquals(1, ((Spinner) choose.findViewById(R.id.spinner_share_mode)).getSelectedItemPosition());
        friendRow((ListView) choose.findViewById(R.id.ListViewMessages)).performClick();
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the note's title in the body or the decoded metadata.
        return friendReceives("Groceries");
    }

    /** The friend's row, as the list draws it, in a list of buddies that a dialog shows. */
    static View friendRow(ListView buddies) {
        // Items are cast to Buddy and compared by user id; the first match is inflated afresh,
        // with no recycled view.
        for (int i = 0; i < buddies.getCount(); i++)
            if (FRIEND.equals(((Buddy) buddies.getItemAtPosition(i)).getUserId()))
                return buddies.getAdapter().getView(i, null, buddies);
        // fail throws, so the return after it is never reached.
        fail("friend not listed");
        return null;
    }

    /**
     * Starts the program, opens the chat from VCMain's tile (MainService is created as binding with
     * BIND_AUTO_CREATE does), then its Connection tab, types the login and password there and
     * presses connect.
     */
    void signIn() {
        // The service is created first and its binder registered with the shadow application, so a
        // later bind to MainService receives this very instance.
        service = Robolectric.buildService(MainService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainService.class), service.get().onBind(new Intent(app, MainService.class)));
        // Launched with the launcher intent, as a tap on the app icon would start it.
        Robolectric.buildActivity(StartApp.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartApp.class.getName())).setup();
        // Skips any other screens StartApp started, up to VCMain.
        Activity main = Robolectric.buildActivity(VCMain.class, nextStarted(VCMain.class)).setup().get();
        idle();
        // Breadth-first walk: views grows as each visited group appends its children, and grid
        // advances until it reaches the first GridView, the tile grid.
        ArrayList<View> views = new ArrayList<View>();
        views.add(main.getWindow().getDecorView());
        int grid = 0;
        for (; !(views.get(grid) instanceof GridView); grid++)
            for (int j = 0; views.get(grid) instanceof ViewGroup && j < ((ViewGroup) views.get(grid)).getChildCount(); j++)
                views.add(((ViewGroup) views.get(grid)).getChildAt(j));
        GridView tiles = (GridView) views.get(grid);
        // Each tile is inflated and searched for the chat app's name; the matching tile is clicked
        // by its position, which starts ChatActivity.
        for (int i = 0; i < tiles.getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            ArrayList<View> found = new ArrayList<View>();
            tile.findViewsWithText(found, app.getString(R.string.chat_app_name), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                tiles.performItemClick(tile, i, 0);
        }
        chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(ChatActivity.class)).setup();
        // Selects the Connection tab by index, and idles so its fragment exists before its fields
        // are filled.
        chat.get().actionBar.getTabAt(3).select();
        idle();
        ConnectionTabFragment tab = chat.get().connectionTab;
        tab.loginText.setText("test1");
        tab.passwordText.setText("test1pass");
        Screens.tap(tab.getView().findViewById(R.id.buttonConnect));
        // Sign-in finishes on another thread, so the test polls until the holder reports state 3.
        await("signed in", () -> XmppConnectionHolder.getInstance(app).getState() == 3);
        idle();
    }

    /** The next screen started of that type, passing over others (the trial reminder, say). */
    static Intent nextStarted(Class<? extends Activity> type) {
        Intent next;
        // Each call consumes one started intent; the loop throws away intents for other screens
        // until one names the wanted class, so such a screen must have been started.
        while (!type.getName().equals((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getComponent().getClassName()))
            ;
        return next;
    }

    void friendSignsIn() throws Exception {
        // Plain connection to port 5222 of the local server, with security disabled below.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // Automatic presence is off, so the presence sent below, which carries MSG_VC, is the
        // first one the friend sends.
        config.setSendPresence(false);
        friend = new XMPPConnection(config);
        friend.connect();
        friend.login("test2", "test2pass", "vcChat");
        // accept_all grants the program's subscription request without a prompt, so the friend can
        // appear online.
        friend.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        friend.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                // Only messages with a body are queued; the filter admits only Message packets, so
                // the cast holds.
                if (((Message) packet).getBody() != null)
                    friendInbox.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        Presence presence = new Presence(Presence.Type.available);
        presence.setProperty("MSG_VC", "1");
        friend.sendPacket(presence);
    }

    /** Types the friend's address on the buddies tab and presses "+" below it; the friend shows up online. */
    void addFriendOnBuddiesTab() {
        chat.get().actionBar.getTabAt(0).select();
        idle();
        BuddiesTabFragment tab = chat.get().buddiesTab;
        tab.buddyNameEdit.setText(FRIEND);
        // The first child of the tab's second child is the plus button below the name field.
        Screens.tap(((ViewGroup) ((ViewGroup) tab.getView()).getChildAt(1)).getChildAt(0));
        // Requires both a buddy record and an online state, because the subscription and the
        // presence arrive separately.
        await("friend online", () -> {
            Buddy b = MessageHelper.getBuddy(FRIEND);
            return b != null && !MessageHelper.isBuddyOffline(FRIEND);
        });
        // Refreshes the tab so its buddies list includes the new buddy before the check below.
        chat.get().buddiesTab.refresh();
        boolean listed = false;
        // With |=, listed stays true once any buddy matches.
        for (Buddy b : tab.buddies)
            listed |= FRIEND.equals(b.getUserId());
        assertTrue("buddy listed", listed);
    }

    /** The first message the friend gets whose body contains text; others (device info) are passed over. */
    Message friendReceives(String text) throws InterruptedException {
        // Twenty-second deadline; each poll waits up to 100 ms and then idles the main looper, so
        // the program can keep working meanwhile.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Message m = friendInbox.poll(100, TimeUnit.MILLISECONDS);
            // Matches on the body or the decoded metadata; messages that match neither are dropped
            // from the queue for good.
            if (m != null && (m.getBody().contains(text) || meta(m).contains(text)))
                return m;
            idle();
        }
        fail("friend did not receive " + text);
        return null;
    }

    /** The item a message carries: its MSG_META property, base64 when no buddy password is set. */
    static String meta(Message m) {
        String meta = (String) m.getProperty("MSG_META");
        // A missing property gives an empty string, so contains checks on plain messages simply
        // fail.
        return meta == null ? "" : AesCrypto.fromBase64(meta);
    }

    boolean conversationHas(String text) {
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        ArrayList<MessageEntity> out = new ArrayList<MessageEntity>();
        // Loads the stored messages between test1 and the friend into out; a message counts only
        // if its text equals the string exactly.
        db.loadMessages("test1@localhost", FRIEND, null, 0, out);
        for (MessageEntity m : out)
            if (text.equals(m.message))
                return true;
        return false;
    }

    /** Runs the main looper and hands the intents started for MainService to it, as Android would. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        // Drains every queued started service; intents for other services are skipped, and the
        // first MainService intent creates the service if signIn has not.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!MainService.class.getName().equals(i.getComponent().getClassName()))
                continue;
            if (service == null)
                service = Robolectric.buildService(MainService.class, i).create();
            // startId is bumped before each call, so each delivery gets a new id.
            service.get().onStartCommand(i, 0, ++startId);
        }
    }

    /**
     * Polls the condition, idling and sleeping 100 ms between checks, and fails after about twenty
     * seconds; a condition that is already true returns at once, without idling.
     */
    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out: " + what);
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so await needs no throws clause for the sleep.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A contact with a business address goes to the friend through "send to friend" on its
     * detail; the friend answers with its own contact (another name, address, guid and share id).
     * Tapping that message shows the friend's contact with its address, not a stored one.
     */
    @Test
    public void tappingAReceivedContactsMessageShowsThatContact() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        Contact ada = new Contact();
        ada.firstName = "Ada";
        ada.lastName = "Lovelace";
        ada.workStreet = "12 Baker St";
        ada.workCity = "London";
        // The contact is written straight to the database, and its row id opens its detail screen.
        long adaId = db.insertContact(ada, -1L, "", "", 0, "", false, new ItemDetails());
        Intent show = new Intent(app, VCContactdetail.class);
        show.putExtra("ROWID", Long.toString(adaId));
        VCContactdetail adaScreen = Robolectric.buildActivity(VCContactdetail.class, show).setup().get();
        idle();
        // The pairs swap last name, street and city: the first name stays, and the last name,
        // street and city become Byron, 5 Via Roma and Turin; Lovelace appears twice because it is
        // both the text to wait for and the first value to replace.
        Intent shared = friendAnswersWithItsOwn(adaScreen, 20, "Lovelace", "Lovelace", "Byron", "12 Baker St", "5 Via Roma", "London", "Turin");
        VCContactdetail sharedScreen = Robolectric.buildActivity(VCContactdetail.class, shared).setup().get();
        idle();
        View shown = sharedScreen.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<View>();
        shown.findViewsWithText(found, "Ada Byron", View.FIND_VIEWS_WITH_TEXT);
        assertFalse("the friend's contact is not shown", found.isEmpty());
        found.clear();
        // The address is searched as street and city joined by a comma with no space.
        shown.findViewsWithText(found, "5 Via Roma,Turin", View.FIND_VIEWS_WITH_TEXT);
        assertFalse("the friend's address is not shown", found.isEmpty());
        // saved once, the same message saved again asks to overwrite that copy
        assertTrue(shadowOf(sharedScreen).clickMenuItem(4));
        // Saving finishes the screen, so isFinishing marks a completed save.
        await("saved", () -> sharedScreen.isFinishing());
        // A second screen built from the same intent shows the same message's item again.
        VCContactdetail again = Robolectric.buildActivity(VCContactdetail.class, shared).setup().get();
        idle();
        assertTrue(shadowOf(again).clickMenuItem(4));
        idle();
        // The second save must ask first, with the overwrite_item text as the dialog's message.
        assertEquals(app.getString(R.string.overwrite_item), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** The same for a task: sent through "send to friend", answered with the friend's task, which its message opens. */
    @Test
    public void tappingAReceivedTasksMessageShowsThatTask() throws Exception {
        signIn();
        friendSignsIn();
        addFriendOnBuddiesTab();
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        TaskItem task = new TaskItem();
        task.subject = "Oil the loom";
        long taskId = db.insertTask(task, -1L, "", 0, new ItemDetails());
        Intent show = new Intent(app, VCTaskdetail.class);
        show.putExtra("ACTION", "EDIT");
        show.putExtra("ROWID", Long.toString(taskId));
        VCTaskdetail taskScreen = Robolectric.buildActivity(VCTaskdetail.class, show).setup().get();
        idle();
        // The subject is both the text to wait for and the one value replaced, becoming Mend the
        // shuttle.
        Intent shared = friendAnswersWithItsOwn(taskScreen, 11, "Oil the loom", "Oil the loom", "Mend the shuttle");
        // The tap on a task message must start the task detail screen.
        assertEquals(VCTaskdetail.class.getName(), shared.getComponent().getClassName());
        VCTaskdetail sharedScreen = Robolectric.buildActivity(VCTaskdetail.class, shared).setup().get();
        idle();
        ArrayList<View> found = new ArrayList<View>();
        sharedScreen.getWindow().getDecorView().findViewsWithText(found, "Mend the shuttle", View.FIND_VIEWS_WITH_TEXT);
        assertFalse("the friend's task is not shown", found.isEmpty());
    }

    /**
     * Sends the item that screen shows to the friend by its "send to friend" menu item; the friend
     * answers with its own item (the pairs in replace swapped, its own guid and share id), and the
     * user taps that answer in the conversation. Returns what the tap starts.
     */
    Intent friendAnswersWithItsOwn(Activity screen, int sendMenu, String sent, String... replace) throws Exception {
        assertTrue(shadowOf(screen).clickMenuItem(sendMenu));
        idle();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Here the chooser's own list view holds the buddies, unlike the note flow, which looks up
        // a named list inside the dialog.
        friendRow(choose.getListView()).performClick();
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Message got = friendReceives(sent);
        String plain = meta(got);
        // The guid and share id are replaced before the pairs, so the answer gets its own ids
        // whatever the pairs hold.
        plain = plain.replace(AppUtils.extractVcTagValue(plain, "item_guid"), "friend-item-1").replace(AppUtils.extractVcTagValue(plain, "MSG_SHARE_ID"), "friend-share-2");
        // Applies each pair in turn, first element 0 with 1, then 2 with 3, and so on; replace
        // must hold an even count.
        for (int i = 0; i < replace.length; i += 2)
            plain = plain.replace(replace[i], replace[i + 1]);
        // Base64 encoded after all edits, matching the plain, unencrypted form sent below.
        String meta = AesCrypto.toBase64(plain);
        Message back = new Message("test1@localhost", Message.Type.chat);
        back.setBody(got.getBody());
        back.setProperty("MSG_ENCRYPTED", "0");
        back.setProperty("MSG_VC", "1");
        back.setProperty("MSG_META", meta);
        back.setProperty("MSG_META_SIZE", Integer.toString(meta.length()));
        friend.sendPacket(back);
        return tapTheFriendsLastMessage();
    }

    /** Waits for the friend's last message to be stored and taps it in the conversation; returns what the tap starts for that message. */
    Intent tapTheFriendsLastMessage() {
        ContactDatabase db = new ContactDatabase(app);
        db.open();
        ArrayList<MessageEntity> stored = new ArrayList<MessageEntity>();
        // Polls until the newest stored message comes from the friend; the list is cleared each
        // time so it reflects a single load.
        await("friend's message stored", () -> {
            stored.clear();
            db.loadMessages("test1@localhost", FRIEND, null, 0, stored);
            return FRIEND.equals(stored.get(stored.size() - 1).fromUser);
        });
        Intent open = new Intent(app, ChatMessages.class);
        open.putExtra("USERID", FRIEND);
        ChatMessages conversation = Robolectric.buildActivity(ChatMessages.class, open).setup().get();
        // The row id of that newest message identifies its row in the adapter.
        long messageRow = stored.get(stored.size() - 1).rowId;
        View row = null;
        // Rows are inflated one by one and the loop stops at the first whose row id matches.
        for (int i = 0; row == null && i < conversation.messageAdapter.getCount(); i++) {
            View v = conversation.messageAdapter.getView(i, null, conversation.messageList);
            if (MessageAdapter.getMessageRowId((LinearLayout) v) == messageRow)
                row = v;
        }
        assertNotNull("message listed", row);
        // The user taps the message's text: the first view around it that listens takes the tap.
        View tapped = row.findViewById(R.id.tv_chat_message);
        // Climbs parents until one has a click listener, and stops at null once it runs past the
        // row's top.
        while (tapped != null && !tapped.hasOnClickListeners())
            tapped = tapped.getParent() instanceof View ? (View) tapped.getParent() : null;
        assertNotNull("nothing takes a tap on the message", tapped);
        tapped.performClick();
        Intent shown = shadowOf(conversation).getNextStartedActivity();
        // The intent the tap starts must carry that message's row id as msg_rowid.
        assertEquals(messageRow, shown.getLongExtra("msg_rowid", -1));
        return shown;
    }
}
