/*
 * Builds its layout in code, creates the five tab fragments once, and links the action bar tabs
 * and the pager through ChatTabListener and ChatPagerAdapter. It starts and binds MainService. The
 * service connection and both broadcast receivers are constructed with the activity. Pending
 * subscription requests live in MessageHelper.subscriptions: the bar and the dialog read them, and
 * acceptRejectUsers answers and removes them.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.util.ArrayList;

/**
 * The chat screen: one action bar tab per page (buddies, groups, messages, connection, log) over a
 * pager, a bar for pending subscription requests, and the bound MainService. Started with
 * START_SERVICE_ONLY it only starts the service and closes.
 */
public class ChatActivity extends AppCompatActivity {
    ActionBar actionBar;
    ViewPager pager;
    BuddiesTabFragment buddiesTab;
    GroupsTabFragment groupsTab;
    MessagesTabFragment messagesTab;
    ConnectionTabFragment connectionTab;
    LogTabFragment logTab;
    /**
     * acceptRejectUsers returns early while this is null, so no request is answered until the
     * service is available.
     */
    MainService mainService;
    TextView subscribeBar;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean bound = false;
    private final ServiceConnection serviceConnection = new MainServiceConnection(this);
    private final BroadcastReceiver xmppReceiver = new XmppStateReceiver(this);
    private final BroadcastReceiver messageReceiver = new ChatMessagesReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar tabs need AppCompat's theme, which comes with the library's resources.
        int theme = getResources().getIdentifier("Theme.AppCompat.Light.DarkActionBar", "style", getPackageName());
        // getIdentifier returns 0 when the style is not found, and the default theme then stays.
        // setTheme runs before super.onCreate so the theme applies to the views created
        // afterwards.
        if (theme != 0)
            setTheme(theme);
        super.onCreate(savedInstanceState);
        // finish and return skip the layout, so pager stays null. onDestroy uses that to skip
        // unregistering and unbinding.
        if (getIntent().getBooleanExtra("START_SERVICE_ONLY", false)) {
            startService(new Intent(MainService.ACTION_CONNECT).setClass(this, MainService.class));
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        subscribeBar = new TextView(this);
        subscribeBar.setPadding(10, 10, 10, 10);
        subscribeBar.setVisibility(View.GONE);
        subscribeBar.setOnClickListener(new ChatActivityClickListener(this));
        root.addView(subscribeBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(this);
        // A ViewPager created in code has no id by default. generateViewId gives it one that does
        // not clash with resource ids, and it needs API 17 or later.
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        buddiesTab = new BuddiesTabFragment();
        groupsTab = new GroupsTabFragment();
        messagesTab = new MessagesTabFragment();
        connectionTab = new ConnectionTabFragment();
        logTab = new LogTabFragment();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(buddiesTab);
        fragments.add(groupsTab);
        fragments.add(messagesTab);
        fragments.add(connectionTab);
        fragments.add(logTab);

        // The pager's page count follows the tab count, so the tabs come first.
        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Each title's index goes to its ChatTabListener and matches the fragment at the same
        // index; for example, tab 2, "Messages", goes with messagesTab.
        String[] titles = {getString(R.string.panel_buddies), "Groups", "Messages", "Connection", "Log"};
        for (int i = 0; i < titles.length; i++) {
            actionBar.addTab(actionBar.newTab().setText(titles[i]).setTabListener(new ChatTabListener(this, pager, i)));
        }
        pager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager(), actionBar, fragments));
        pager.addOnPageChangeListener(new ChatPageChangeListener(this));

        // The service is started as well as bound, so it keeps running after onDestroy unbinds it.
        Intent service = new Intent(MainService.ACTION_CONNECT).setClass(this, MainService.class);
        startService(service);
        bound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter xmppFilter = new IntentFilter(MainService.ACTION_XMPP_PRESENCE_CHANGED);
        xmppFilter.addAction(MainService.ACTION_XMPP_CONNECTION_CHANGED);
        xmppFilter.addAction(MainService.ACTION_XMPP_LOGIN_PRESENCE_CHANGED);
        xmppFilter.addAction(MainService.ACTION_XMPP_SUBSCRIBE);
        registerReceiver(xmppReceiver, xmppFilter);
        try {
            // IntentFilter.create throws on a malformed type, so this registration has its own
            // try. A failure is logged, and the XMPP receiver stays registered.
            IntentFilter messageFilter = IntentFilter.create("refresh", "content://messagelist");
            messageFilter.addAction("refresh_download");
            registerReceiver(messageReceiver, messageFilter);
        } catch (Exception ex) {
            Logger.log("ChatActivity register Error:" + ex.getMessage());
        }
        updateTitle();
        // With false, the bar shows the current request count without opening the dialog.
        updateSubscribeBar(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pager is null after a START_SERVICE_ONLY start, when nothing was registered or bound.
        if (pager == null)
            return;
        try {
            unregisterReceiver(xmppReceiver);
            unregisterReceiver(messageReceiver);
        } catch (Exception ex) {
            Logger.log("ChatActivity unregister Error:" + ex.getMessage());
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    /** Shows the connection state in the action bar and on the connection tab. */
    void setStatus(int state, String text) {
        actionBar.setSubtitle(text);
        // The update is skipped while the connection tab is not added to the activity.
        if (connectionTab.isAdded())
            connectionTab.updateConnectionState(state, text);
    }

    /** Shows the bar while subscription requests wait; a new request (notify) opens the dialog. */
    void updateSubscribeBar(boolean notify) {
        int count = MessageHelper.subscriptions.size();
        subscribeBar.setText(getString(R.string.subscribe_request) + " (" + count + ")");
        subscribeBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Example: two waiting requests with notify true show "(2)" on the bar and open the
        // dialog. Zero requests hide the bar.
        if (notify && count > 0)
            showSubscribeDialog();
    }

    void refreshTabs() {
        if (groupsTab.isAdded())
            groupsTab.refreshList();
        if (messagesTab.isAdded())
            messagesTab.updateMessageList(false);
    }

    void updateTitle() {
        actionBar.setTitle(getString(R.string.chat_app_name) + " " + ChatSettings.getInstance(this).getLogin());
    }

    /** Lists the waiting requests to tick: OK accepts the ticked ones, reject refuses them. */
    void showSubscribeDialog() {
        int count = MessageHelper.subscriptions.size();
        // No dialog opens when nothing is waiting, for example after acceptRejectUsers has removed
        // the last request.
        if (count == 0)
            return;
        String[] users = new String[count];
        // checked[i] belongs to users[i] and starts false. All three listeners share this array,
        // so the buttons see the ticks the user made.
        boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++)
            users[i] = MessageHelper.subscriptions.get(i).getFrom();
        new AlertDialog.Builder(this)
                .setTitle(R.string.subscribe_request)
                .setMultiChoiceItems(users, checked, new UserMultiChoiceListener(this, checked))
                .setPositiveButton(android.R.string.ok, new UserSelectionConfirmListener(this, checked))
                .setNegativeButton(R.string.reject, new UserSelectionInviteListener(this, checked))
                .show();
    }

    /**
     * Grants (accept) or refuses each comma-separated user's subscription and drops the request.
     * Without the service nothing can be answered, so the requests stay.
     */
    void acceptRejectUsers(String users, boolean accept) {
        if (users == null || users.length() == 0 || mainService == null)
            return;
        // Example: "a@x,b@y" with accept false rejects a@x, then b@y, and deletes both requests.
        // Each jid is used exactly as split, without trimming.
        for (String jid : users.split(",")) {
            if (accept)
                XmppBuddies.grantSubscription(jid, mainService.getXmppConnection());
            else
                XmppBuddies.rejectSubscription(jid, mainService.getXmppConnection());
            // The request is removed whether it was granted or refused.
            MessageHelper.deleteSubscription(jid);
        }
        // The bar count and the buddy list are refreshed after the loop, so they include every
        // answered request.
        updateSubscribeBar(false);
        buddiesTab.refresh();
    }
}
