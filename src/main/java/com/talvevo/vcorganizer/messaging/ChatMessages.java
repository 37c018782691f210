/*
 * Runs the chat screen for one conversation, which onCreate picks from the intent extras: a direct
 * chat with one buddy (USERID), a comment thread or group broadcast keyed by message_guid, or the
 * account's message history (HISTORY). onCreate resolves that mode and the buddy, initViews builds
 * the header, input bar and wallpaper, and a MessageAdapter feeds the list; onStart clears the
 * buddy's pending count and starts a ReQueryTask refresh, while onStop and onDestroy undo the
 * visible and registered state. Outgoing text, voice notes, files and organizer items all end in
 * SyncMessageSender, and whether messageGuid is set decides between a direct message, a group
 * broadcast and an item comment. Attachments and item links leave through startActivityForResult
 * with the menu action index (2 to 10) as the request code and come back through onActivityResult.
 * Voice notes are recorded with MediaRecorder into a timestamped .3gp file inside the static
 * mediaDirectory, driven from a popup and a Handler.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.Contact;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.IconManager;
import com.talvevo.vcorganizer.ItemEntity;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.PopupMenu;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.ScreenReceiver;
import com.talvevo.vcorganizer.TaskItem;
import com.talvevo.vcorganizer.VCCalendar;
import com.talvevo.vcorganizer.VCContactdetail;
import com.talvevo.vcorganizer.VCContactpad;
import com.talvevo.vcorganizer.VCEventpad;
import com.talvevo.vcorganizer.VCNotedetail;
import com.talvevo.vcorganizer.VCNotepad;
import com.talvevo.vcorganizer.VCTaskdetail;
import com.talvevo.vcorganizer.VCTaskpad;
import com.talvevo.vcorganizer.ViewUtils;
import com.talvevo.vcorganizer.WidgetHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The chat app message list class, called when user click on a buddy list
 */
@SuppressLint("NewApi")
@TargetApi(5)
public class ChatMessages extends Activity {
    /**
     * Avatar Cache
     */
    SmileyParser avatarCache;

    /**
     * Instance Count
     */
    static public int instanceCount = 0;
    /**
     * Holds the value of the static instanceCount right after this instance incremented it in
     * onCreate; instanceCount is decremented again in onDestroy, so it follows how many of these
     * activities are alive, while instanceIndex keeps its creation-time number and is only written
     * to the log.
     */
    public int instanceIndex = 0;
    /**
     * Static folder for voice recordings and, on comment or broadcast screens, for the reduced
     * image copy named in confirmSendFile. onCreate sets it to the share directory when no buddy
     * was found or to that buddy's voice directory otherwise; because it is static, the instance
     * created last decides the value for every open instance.
     */
    private static String mediaDirectory;

    /**
     * Contact Database
     */
    ContactDatabase db;

    /**
     * XMPP Account
     */
    private ChatSettings vcAccount;
    /**
     * Read once from ChatSettings in onCreate; compared with MessageHelper.currentAccount to
     * decide whether buddies must be reloaded, used as the user id in history mode and passed to
     * every MessageAdapter created here.
     */
    String accountName;

    /**
     * Current Buddy the user is chatting with
     */
    String userId = "";
    /**
     * Display name handed to setActivityTitle for a direct chat; it stays empty when the user id
     * is blank or the getBuddy lookup throws.
     */
    String buddyName = "";
    /**
     * Null when MessageHelper.buddyMap holds no entry for userId; in history mode it is
     * MessageHelper.emptyBuddy instead. Many methods test it for null before use, and the rest sit
     * inside try blocks.
     */
    Buddy buddy;

    /**
     * Schedule each recording by current time
     */
    private static String recordingFile;

    /**
     * Layout object
     */
    LinearLayout backgroundLayout;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Handed from loadBackground to displayWallpaper; displayWallpaper sets it back to null after
     * use, so each display needs a fresh load first.
     */
    Bitmap wallpaperBitmap;
    ImageView buddyImage;
    ImageView statusIcon;
    TextView titleText;
    TextView statusText;
    TextView syncSeeBar;

    /**
     * Used by attachment
     */
    String pendingFilePath = "";
    /**
     * Path given to the camera as EXTRA_OUTPUT by executeAction(6); onActivityResult reads it back
     * for request code 6 and offers the photo only if a file exists there.
     */
    String capturePath = "";

    /**
     * Chat menu
     */
    LinearLayout chatMenuLayout;
    GridView gridView;
    IconAdapter iconAdapter;
    /**
     * Tracks whether the emoticon panel is open so showIconMenu can toggle it; hideIconMenu clears
     * it.
     */
    boolean iconMenuShown = false;
    /**
     * Grid column width in pixels; onCreate replaces the default with 45 dp scaled by screen
     * density, so a density of 2.0 gives 90 px, and every IconAdapter built in selectIconTab gets
     * the same value.
     */
    int iconColumnWidth = 45;
    ArrayList<String> iconList = new ArrayList<String>();
    /**
     * Re-entry guard for convertIcons: setText inside that method notifies every TextWatcher on
     * the input, and while this flag is true a nested call returns without converting.
     */
    boolean convertingIcons = false;

    /**
     * Message List
     */
    ListView messageList;
    /**
     * Created in onCreate with the user id, guid and share mode, or with no user id or guid for
     * history; closed and detached from the list in onDestroy.
     */
    MessageAdapter messageAdapter;
    /**
     * True when the buddy syncs with Outlook or has VC client level 2; set in onCreate and again
     * in every onStart. When true at setup it adds the sync button to the header and makes
     * canAttach return false, which removes the attach button and hides the icon bar.
     */
    boolean showSyncButton = false;
    boolean syncInProgress = false;
    boolean resumedFromState = false;
    /**
     * Set from the HISTORY extra; it replaces the buddy with MessageHelper.emptyBuddy, uses the
     * account as the user id, blocks attachments through canAttach and makes the adapter load with
     * no user id or guid.
     */
    boolean isHistoryMode = false;

    /**
     * Voice recorder
     */
    int maxRecordSeconds = 90;
    LinearLayout recordingPlayLayout;
    LinearLayout recordingStopLayout;
    LinearLayout recordingSendLayout;
    ImageView recordingIcon;
    ImageView stopIcon;
    ImageView sendingIcon;
    ImageView recordButton;
    SeekBar recordingSeekBar;
    TextView recordingTimeText;
    /**
     * Built once by showRecordingMenu and reused; it is set to null when a voice note is auto-sent
     * or the help hint replaces it, so the next showRecordingMenu builds a new popup.
     */
    PopupMenu recordingPopup = null;
    /**
     * While true, updateMessageList starts no new ReQueryTask; handleEnterKey and onResume set it
     * back to false.
     */
    boolean refreshListInProgress = false;
    /**
     * Created by each startPlaying and released and cleared by stopPlaying; startRecording and
     * onDestroy call stopPlaying first, so a player does not stay open across a recording or past
     * the screen.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Non-null only between startRecording and stopRecording; startRecording also releases and
     * clears it when setup or start throws.
     */
    MediaRecorder mediaRecorder = null;
    /**
     * True while a recording is meant to be running; updateRecordingButtons shows the stop control
     * when true and the send control when false.
     */
    boolean recordingMode = true;
    boolean playbackMode = true;
    boolean isPlaying = false;
    /**
     * Read from item_share_mode after the commented item row is loaded in onCreate and passed on
     * to MessageAdapter; stays 0 for direct chats and history.
     */
    int shareMode = 0;
    /**
     * SystemClock.uptimeMillis() when the current recording began; stopVCChatRecording subtracts
     * it from the current uptime to get the recorded length in milliseconds.
     */
    long recordStartTime = 0;
    /**
     * Runs stopRecordingRunnable on the main thread; stopUpdateThread removes any pending post, so
     * the runnable stops when the recording does.
     */
    Handler updateHandler = new Handler();
    private Handler handler = new Handler();
    long delayBase = 0;
    long delayMarker = 0;
    /**
     * Defaults to true; onCreate reads the imAutoSendVoice preference, and only when auto send is
     * on does stopVCChatRecording send the voice note as soon as recording ends.
     */
    boolean autoSendVoice = true;

    /**
     * Activity header
     */
    com.talvevo.vcorganizer.ActionBar activityHeader;
    LinearLayout attachButtonLayout;
    LinearLayout syncButtonLayout;
    LinearLayout recordButtonLayout;
    LinearLayout sendButtonLayout;
    LinearLayout emoticonButtonLayout;
    LinearLayout moreButtonLayout;
    LinearLayout menuButtonLayout;
    LinearLayout sendTextLayout;
    EditText messageInput;

    /**
     * Chat message ID
     */
    String messageGuid = null;
    /**
     * Kind of the commented item: -1 for none, then 1 note, 2 event, 3 task and 4 contact, as the
     * icon and screen switches in this class use them; getItemTypeByGUID returning 10 marks a
     * group broadcast instead.
     */
    int itemType = -1;
    /**
     * Row id of the commented item; openCommentItem acts only when it is positive, and -1 means
     * none.
     */
    long itemRowId = -1;
    String itemOwner = null;
    String itemTitle = null;

    /**
     * Flags used onStop/onStart
     */
    boolean stoppedInBackground = false;
    /**
     * When true at onStart, the refresh there scrolls to the bottom even if this is not the first
     * start; onStart and onStop both reset it to false.
     */
    boolean receivedUpdateWhenStopped = false;
    /**
     * True until the first onStart finishes; that first start hides the list, shows the load
     * progress and asks for a refresh that scrolls to the bottom.
     */
    boolean firstStart = true;

    /**
     * Xmpp IM Receiver object
     */
    private final BroadcastReceiver mXmppreceiver = new ChatMessagesPresenceReceiver(this);

    /**
     * User message Receiver object
     */
    private final BroadcastReceiver mMessageReceiver = new ChatMessageListReceiver(this);

    /**
     * Screen on/off receiver
     */
    BroadcastReceiver screenReceiver;

    /**
     * Handlers
     */
    private Runnable updateTimerRunnable = new UpdateTimerRunnable(this);
    /**
     * Posted to updateHandler with zero delay by startVCChatRecording and removed by
     * stopUpdateThread.
     */
    private Runnable stopRecordingRunnable = new StopRecordingRunnable(this);

    /**
     * Asks whether to cancel the Outlook sync in progress; one OutlookSyncCancelListener instance
     * is attached to both the yes and the no button, so any difference between the two answers
     * lies in that listener.
     */
    final void confirmCancelSync() {
        // show confirmation dialog
        OutlookSyncCancelListener handler = new OutlookSyncCancelListener(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.sync_outlook_in_progress).setMessage(R.string.sync_outlook_in_progress_cancel).setPositiveButton(R.string.yes, handler).setNegativeButton(R.string.no, handler)
                .show();
    }

    /**
     * Shows the action button row only when the buddy has a non-blank machine name; otherwise it
     * hides the row and makes the message list visible. A null buddy throws inside the try, so
     * neither visibility changes then.
     */
    final void updateActionButtons() {
        try {
            LinearLayout l = (LinearLayout) findViewById(R.id.ll_action_buttons);

            if (!MessageHelper.isBlank(buddy.machineName)) {
                l.setVisibility(View.VISIBLE);
                return;
            }
            l.setVisibility(View.GONE);
            showList();
        } catch (Exception ex) {
        }
    }

    /**
     * Empties the input and the saved draft for the current mode, the buddy's statusSuffix in a
     * direct chat or the name override stored under messageGuid, which are the same two places
     * initViews restores a draft from, then hides the emoticon panel.
     */
    final void clearInput() {
        messageInput.setText("");

        if (buddy != null) {
            buddy.statusSuffix = null;
        }
        if (!AppUtils.isNullOrEmpty(messageGuid)) {
            MessageHelper.setNameOverride(messageGuid, "");
        }

        if (chatMenuLayout != null) {
            chatMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the typed text unless it is blank: no messageGuid means a direct message to userId, a
     * group-type guid means a group broadcast, and any other guid means a comment on the item
     * given by itemType and itemRowId. The input and draft are cleared only after the send call
     * returns; if it throws, the error is logged and the text stays in the input.
     */
    final void handleEnterKey() {
        try {
            Logger.log("HandleEnterKey");
            // Clearing the refresh guard lets the next updateMessageList call start a query.
            refreshListInProgress = false;
            String messageBody = messageInput.getText().toString();

            if (!MessageHelper.isBlank(messageBody)) {
                if (AppUtils.isNullOrEmpty(messageGuid)) {
                    SyncMessageSender.sendMessageText(db, messageBody, userId, ChatMessages.this, null);
                } else {
                    if (isGroupBroadcast()) {
                        SyncMessageSender.sendGroupBroadcast(db, messageBody, messageGuid, null);
                    } else {
                        SyncMessageSender.sendItemComment(db, itemType, itemRowId, messageBody, 4, -1, null);
                    }
                }

                clearInput();
            }
        } catch (Exception e) {
            Logger.log("HandleEnterKey Error:" + e.getMessage());
        }
    }

    /**
     * Builds the screen in a fixed order: setActivityHeader runs first because it creates
     * titleText, buddyImage and the other header views that setActivityTitle later fills, and
     * recordButton is found here before setItemView sets its image. A saved draft is restored and
     * run through convertIcons, then the wallpaper is decoded on the main thread, shown, and
     * WallpaperLoadTask is started.
     */
    private void initViews() {
        // setup activity header
        setActivityHeader();

        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_background);
        messageInput = (EditText) findViewById(R.id.editTextMessage);
        sendButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_send);
        menuButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_menu);
        messageList = (ListView) findViewById(R.id.ListViewMessages);
        messageList.setCacheColorHint(Color.TRANSPARENT);
        recordButton = (ImageView) findViewById(R.id.img_record);
        syncSeeBar = (TextView) findViewById(R.id.tv_sync_see_bar);
        sendTextLayout = (LinearLayout) findViewById(R.id.ll_send_text);

        try {
            // Draft restore: a direct chat takes the buddy's statusSuffix, a comment or broadcast
            // takes the override name stored under messageGuid; clearInput resets the same two
            // places.
            if (AppUtils.isNullOrEmpty(messageGuid)) {
                if (buddy != null && buddy.statusSuffix != null) {
                    messageInput.setText(buddy.statusSuffix);
                    convertIcons();
                }
            } else {
                messageInput.setText(MessageHelper.getOverrideName(messageGuid));
                convertIcons();
            }
        } catch (Exception ex) {
        }

        // and set click / other listeners
        sendTextLayout.setOnClickListener(new ChatMessagesSendClickListener(this));
        messageInput.addTextChangedListener(new InputTextWatcher(this));
        cancelButton.setOnClickListener(new ChatMessagesCancelSyncClickListener(this));
        updateActionButtons();

        sendButtonLayout.setOnTouchListener(new SendButtonTouchListener(this));
        menuButtonLayout.setOnClickListener(new ChatMessagesIconMenuClickListener(this));

        // show the commented item title
        setItemView();

        // load the wallpaper
        loadBackground(true);

        displayWallpaper();

        // load wallpaper in another thread
        new WallpaperLoadTask(this).execute();
    }

    /**
     * Puts the decoded wallpaper on the background layout as a tile repeated in both directions,
     * or the default chat background when none was decoded, then drops the bitmap reference. It
     * also clears buddy.selected, which onActivityResult checks after the settings screen (request
     * code 1) to decide whether to load the wallpaper again.
     */
    final void displayWallpaper() {
        try {
            if (wallpaperBitmap != null) {
                // set chat background
                BitmapDrawable bd = new BitmapDrawable(wallpaperBitmap);
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundLayout.setBackgroundDrawable(bd);
            } else {
                backgroundLayout.setBackgroundResource(R.drawable.chat_background);
            }

            if (buddy != null) {
                buddy.selected = false;
            }

            // free reference to decoded bitmap
            wallpaperBitmap = null;
        } catch (Exception e) {
            Logger.log("displayWallpaper Error:" + e.getMessage());
        }
    }

    /**
     * Send voice note
     * 
     */
    final void sendVoiceMessage() {
        // Sends recordingFile with any typed text as the body, along the same three routes as
        // handleEnterKey. A direct chat needs a non-null buddy and may send an empty body, while
        // comment and broadcast sends replace an empty body with the [FILE] marker. The input is
        // cleared afterwards even when no buddy was present and nothing was sent.
        try {
            String messageBody = messageInput.getText().toString();

            if (AppUtils.isNullOrEmpty(messageGuid)) {
                if (buddy != null) {
                    SyncMessageSender.sendVoiceMessage(db, recordingFile, messageBody, buddy.getUserId(), this);
                }
            } else {
                if (AppUtils.isNullOrEmpty(messageBody)) {
                    messageBody = "[FILE]";
                }

                if (isGroupBroadcast()) {
                    SyncMessageSender.sendGroupBroadcast(db, messageBody, messageGuid, recordingFile);
                } else {
                    SyncMessageSender.sendItemComment(db, itemType, itemRowId, messageBody, 4, -1, recordingFile);
                }
            }

            clearInput();

        } catch (Exception e) {
            Logger.log("showLocationMenu Error:" + e.getMessage());
        }
    }

    /**
     * Shows the loading indicator; onStart calls it on the first start while the list is hidden.
     */
    private void showLoadProgress() {
        try {
            LinearLayout progressLayout = (LinearLayout) findViewById(R.id.ll_load_progress);
            progressLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // do nothing
        }
    }

    final void hideLoadProgress() {
        try {
            LinearLayout progressLayout = (LinearLayout) findViewById(R.id.ll_load_progress);
            progressLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            // do nothing
        }
    }

    private void pauseUpdates() {
    }

    /**
     * Makes the message list visible; it is hidden in onCreate, in onStop and on the first onStart
     * while the list loads.
     */
    final void showList() {
        try {
            messageList.setVisibility(View.VISIBLE);
            Logger.log("showList:" + titleText.getText());
        } catch (Exception e) {
            Logger.log("showList Error:" + e.getMessage());
        }
    }

    /**
     * Shows an OK/Cancel dialog holding the item's type icon and its title from getItemTitle; the
     * OK listener receives the type, row id and title and does the send. Types follow the 1 note,
     * 2 event, 3 task, 4 contact scheme of itemType, and any other value leaves the image view
     * empty.
     */
    private void confirmSendItem(final int itemType, final long rowid) {
        try {
            // create layout
            final LinearLayout f = new LinearLayout(ChatMessages.this);
            f.setOrientation(LinearLayout.HORIZONTAL);
            f.setGravity(Gravity.CENTER);

            // set layout to container
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 20, 20, 20);
            f.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconLayoutParams.setMargins(20, 20, 10, 20);

            ImageView iv = new ImageView(ChatMessages.this);
            if (itemType == 1) {
                iv.setImageResource(R.drawable.note32);
            } else if (itemType == 3) {
                iv.setImageResource(R.drawable.task32);
            } else if (itemType == 2) {
                iv.setImageResource(R.drawable.calendar32);
            } else if (itemType == 4) {
                iv.setImageResource(R.drawable.contacts32);
            }

            f.addView(iv, iconLayoutParams);

            // create a text view inside the layout
            String title = db.getItemTitle(itemType, rowid);
            TextView tv = new TextView(ChatMessages.this);
            tv.setText(title);
            tv.setTextSize(16);
            tv.setPadding(10, 10, 10, 10);
            f.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // show confirmation dialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatMessages.this);
            alertDialogBuilder.setView(f);
            alertDialogBuilder.setTitle(R.string.send).setPositiveButton(R.string.ok, new SendFileDialogListener(ChatMessages.this, itemType, rowid, title)).setNegativeButton(R.string.cancel,
                    new EmptyDialogListenerTwo(ChatMessages.this));
            alertDialogBuilder.create().show();
        } catch (Exception ex) {
            Logger.log("ConfirmSendFile Error:" + ex.getMessage());
        }
    }

    /**
     * Updates the progress display of one message row without a requery: it walks only the rows
     * currently attached to the ListView, reads each row's message id through
     * MessageAdapter.getMessageRowId and stops at the first match. Encryption state wins over
     * waiting for approval, which wins over byte progress; a row that cannot be read is logged and
     * skipped, and nothing changes when the message is not on screen.
     */
    final void updateListDownload(long rowId, long progress, long fileSize, boolean waitingApproval, boolean encryptsDecrypts) {
        try {
            Logger.log("updateListDownload rowid:" + rowId);
            int count = messageList.getChildCount();
            Logger.log("updateListDownload count:" + count);

            for (int i = 0; i < count; i++) {
                try {
                    LinearLayout mainLayout = (LinearLayout) messageList.getChildAt(i);
                    long list_rowid = MessageAdapter.getMessageRowId(mainLayout);
                    Logger.log("updateListDownload list_rowid:" + list_rowid);

                    if (list_rowid == rowId) {
                        if (encryptsDecrypts) {
                            MessageAdapter.updateProgressEncryptDecrypt(mainLayout);
                        } else if (waitingApproval) {
                            MessageAdapter.updateProgressWaitingConfirm(mainLayout);
                        } else {
                            MessageAdapter.updateProgress(mainLayout, progress, fileSize);
                        }

                        return;
                    }
                } catch (Exception e) {
                    Logger.log("Get child layout Error:" + e.getMessage());
                }
            }

        } catch (Exception e) {
            Logger.log("mListViewMesssages Error:" + e.getMessage());
        }
    }

    /**
     * True starts the recorder and false stops it; callers in this class set recordingMode first
     * and pass that value, keeping the two in step.
     */
    void setRecording(boolean roleReversed) {
        // start or stop the voice recorder
        if (roleReversed) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Handle a header menu action, 2 opens the settings
     * 
     * @return true if the action was handled
     */
    boolean handleHeaderAction(int requestCode) {
        // Action id 2 is the settings item that prepareHeaderMenu adds for direct chats and
        // history; every other id is reported as not handled.
        if (requestCode != 2) {
            return false;
        }
        openSettings();
        return true;
    }

    /**
     * Plays recordingFile from the start with a new MediaPlayer; if setup throws, the error is
     * only logged and the player stays in mediaPlayer until stopPlaying releases it.
     */
    private void startPlaying() {
        mediaPlayer = new MediaPlayer();

        try {
            Logger.log("startPlaying");
            mediaPlayer.setDataSource(recordingFile);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Logger.log("startPlaying prepare() failed:" + e.getMessage());
        }
    }

    /**
     * Show the emoticon tab (0) or the animated icon tab
     * 
     * @param index
     */
    void selectIconTab(int index) {
        // Stores the tab in the static MessageHelper.selectedIndex, which showIconMenu passes back
        // in when it first builds the grid, so a new chat screen opens on the tab used last. Tab 0
        // fills the list from SmileyParser.smileyTexts and any other index from IconManager; each
        // gets a fresh IconAdapter whose mode matches, and the selected tab button is painted dark
        // grey.
        MessageHelper.selectedIndex = index;

        // clear and set array of icons
        if (index == 0) {
            // show emoticons
            emoticonButtonLayout.setBackgroundColor(Color.DKGRAY);
            moreButtonLayout.setBackgroundColor(Color.BLACK);

            // clear and set array of icons
            iconList.clear();

            for (int i = 0; i < SmileyParser.smileyTexts.length; i++) {
                iconList.add(SmileyParser.smileyTexts[i]);
            }

            iconAdapter = new IconAdapter(this, iconList, iconColumnWidth);
            iconAdapter.mode = 0;
        } else {
            // show icons
            emoticonButtonLayout.setBackgroundColor(Color.BLACK);
            moreButtonLayout.setBackgroundColor(Color.DKGRAY);

            // clear and set array of icons
            iconList.clear();
            IconManager.loadIconList(ChatMessages.this, iconList, IconManager.defaultType);
            iconAdapter = new IconAdapter(this, iconList, iconColumnWidth);
            iconAdapter.mode = 1;
        }

        gridView.setAdapter(iconAdapter);
    }

    void setActivityTitle(String title) {
        // The title argument only goes to the header's own title; in a direct chat or the history
        // view the inflated title layout is then filled from the buddy. Comment and broadcast
        // screens skip the rest, so their title views, which setActivityHeader never created, are
        // not touched.
        try {
            activityHeader.setTitle(title);

            if (AppUtils.isNullOrEmpty(messageGuid)) {
                // show image
                if (buddy != null || isHistoryMode) {
                    // History mode shows the account's own image and a fixed title; otherwise an
                    // Outlook-synced buddy with a machine name is shown as that machine with the
                    // Outlook icon, and any other buddy with its avatar and display name.
                    if (isHistoryMode) {
                        BuddyViews.loadBuddyImageView(this, vcAccount.getAccountName(), buddyImage);
                        titleText.setText(getString(R.string.message_history));
                    } else {
                        if (buddy.syncOutlook && !AppUtils.isNullOrEmpty(buddy.machineName)) {
                            buddyImage.setImageResource(R.drawable.outlook32);
                            titleText.setText(buddy.machineName);
                        } else {
                            BuddyViews.loadBuddyImageView(this, buddy.getUserId(), buddyImage);
                            titleText.setText(buddy.getDisplayName());
                        }
                    }

                    // show status and status icon?
                    if (isHistoryMode) {
                        if (MessageHelper.isConnected(this)) {
                            statusText.setVisibility(View.VISIBLE);
                            String status = buddy.getStatusMessage();
                            if (MessageHelper.isBlank(status)) {
                                // State 5 maps to the offline text, 3 to do-not-disturb, 1 to away
                                // and any other value to available, matching the string each
                                // branch picks.
                                if (MessageHelper.emptyBuddy.getState() == 5) {
                                    statusText.setText(getString(R.string.status_offline));
                                } else if (MessageHelper.emptyBuddy.getState() == 3) {
                                    statusText.setText(getString(R.string.status_dnd));
                                } else if (MessageHelper.emptyBuddy.getState() == 1) {
                                    statusText.setText(getString(R.string.status_away));
                                } else {
                                    statusText.setText(getString(R.string.status_available));
                                }
                            } else {
                                statusText.setText(status);
                            }
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource((BuddyViews.getAvailabilityIcon(buddy.getState())));
                        } else {
                            // offline
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.status_offline);
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource(R.drawable.buddy_offline);
                        }
                    } else if (buddy.isOffline()) {
                        // offline, show the last seen time if known
                        if (buddy.lastSeen == null) {
                            statusText.setVisibility(View.GONE);
                            statusIcon.setVisibility(View.GONE);
                        } else {
                            statusText.setVisibility(View.VISIBLE);
                            SimpleDateFormat dff = new SimpleDateFormat(AppUtils.dateFormat);
                            SimpleDateFormat tff = new SimpleDateFormat(AppUtils.timeFormat);
                            // Formats lastSeen twice, once with the app's date pattern and once
                            // with its time pattern, joined by a comma and a space.
                            statusText.setText(dff.format(buddy.lastSeen.getTime()) + ", " + tff.format(buddy.lastSeen.getTime()));
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource(R.drawable.ic_history);
                        }
                    } else {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(buddy.getStatusMessage());
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource((BuddyViews.getAvailabilityIcon(buddy.getState())));
                    }
                } else {
                    // no buddy, only show the user id
                    titleText.setText(userId);
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                }

                // enable voice record
                recordButton.setImageResource(R.drawable.vc_record_enable);
                recordButton.setVisibility(View.VISIBLE);

                // header color
                if (buddy != null && !buddy.isVCClient()) {
                    // non-VC client, use white background
                    activityHeader.setHeaderColor(Color.WHITE);
                } else {
                    activityHeader.setHeaderColor(0xFF000099);
                }
            }
        } catch (Exception e) {
            Logger.log("setActivityTitle Error:" + e.getMessage());
        }
    }

    /**
     * True starts playback of recordingFile and false releases the player.
     */
    void setPlaying(boolean roleReversed) {
        // start or stop the voice playback
        if (roleReversed) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Releases the player and clears the field, so repeated calls do nothing after the first.
     */
    private void stopPlaying() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Logger.log("stopPlaying Error:" + e.getMessage());
        }
    }

    /**
     * Opens the notes, tasks, calendar or contacts screen for indexes 7 to 10 in link-selection
     * mode, using the index itself as the request code so onActivityResult can recognise the
     * reply; any other index does nothing.
     */
    void openItemPicker(int applicationIndex) {
        // open the item picker
        Intent activityIntent = null;
        switch (applicationIndex) {
        case 7:
            activityIntent = new Intent(this, VCNotepad.class);
            break;
        case 8:
            activityIntent = new Intent(this, VCTaskpad.class);
            break;
        case 9:
            activityIntent = new Intent(this, VCCalendar.class);
            break;
        case 10:
            activityIntent = new Intent(this, VCContactpad.class);
            break;
        }

        if (activityIntent == null) {
            return;
        }

        activityIntent.putExtra("SELECT_LINK", true);

        // start the activity and wait for the selected item
        startActivityForResult(activityIntent, applicationIndex);
    }

    /*
     * Load the buddy or the global wallpaper; when requested it is
     * down-sampled and scaled to the screen width.
     */
    @TargetApi(5)
    void loadBackground(boolean backgroundSpecified) {
        // Looks for a wallpaper path first in the buddy's own preferences and then in the global
        // ones, and leaves wallpaperBitmap null when neither is set, the file is missing or
        // decoding throws. With backgroundSpecified the file is decoded at one eighth of its size
        // and scaled to the screen width keeping its aspect ratio: a 4000 by 3000 photo decodes to
        // 500 by 375 and on a 1080 px wide screen becomes 1080 by 810. Without it the file is
        // decoded at full size.
        try {
            wallpaperBitmap = null;

            String backgroundPath = null;
            if (buddy != null) {
                backgroundPath = MessageHelper.getPrefString(this, buddy.getUserId(), "wallpaper", null);
            }

            if (MessageHelper.isBlank(backgroundPath)) {
                // use the global wallpaper
                backgroundPath = MessageHelper.getPrefString(this, null, "wallpaper", null);
            }

            if (MessageHelper.isBlank(backgroundPath)) {
                return;
            }

            File initFile = new File(backgroundPath);
            if (initFile.exists()) {
                // get screen size
                DisplayMetrics dm = getResources().getDisplayMetrics();

                Bitmap bitmap = null;
                if (backgroundSpecified) {
                    BitmapFactory.Options wallOptions = new BitmapFactory.Options();
                    wallOptions.inJustDecodeBounds = false;
                    wallOptions.inSampleSize = 8;
                    wallpaperBitmap = BitmapFactory.decodeFile(backgroundPath, wallOptions);

                    // scale the image to the screen width
                    bitmap = Bitmap.createScaledBitmap(wallpaperBitmap, dm.widthPixels, dm.widthPixels * wallpaperBitmap.getHeight() / wallpaperBitmap.getWidth(), true);
                } else {
                    // decode in full size
                    bitmap = BitmapFactory.decodeFile(backgroundPath);
                }
                wallpaperBitmap = bitmap;
            }

        } catch (Exception e) {
            Logger.log("setBackground Error:" + e.getMessage());
            wallpaperBitmap = null;
        }
    }

    /**
     * True for a voice or image file; any exception from the two checks counts as false.
     */
    private boolean isVoiceOrImage(String filepath) {
        try {
            return SyncSessionManager.isVoiceFile(filepath) || MessageHelper.isImageFile(filepath);
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }

    /**
     * Releases any player, then records microphone audio as AMR narrowband in a 3GP container. The
     * file is mediaDirectory plus a UTC timestamp, then the buddy's user id without its domain in
     * a direct chat or the messageGuid otherwise, ending in -vc_voice.3gp, so each recording gets
     * its own name. A failed prepare is only logged and start is still called; if start or any
     * earlier step throws, the recorder is released and mediaRecorder set back to null.
     */
    private void startRecording() {
        try {
            // stop any playback
            stopPlaying();

            Logger.log("startRecording");

            String fileName;
            if (AppUtils.isNullOrEmpty(messageGuid)) {
                fileName = MessageHelper.getUserIdWithoutDomain(buddy.getUserId());
            } else {
                fileName = messageGuid;
            }
            recordingFile = mediaDirectory + "/" + AppUtils.getUtcTimestamp() + "-" + fileName + "-vc_voice.3gp";

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(recordingFile);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mediaRecorder.prepare();
            } catch (Exception e) {
                Logger.log("startRecording prepare() failed:" + e.getMessage());
            }

            // start recording
            mediaRecorder.start();
        } catch (Exception e) {
            Logger.log("startRecording Error:" + e.getMessage());
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Starts the picker for one attachment kind, using the index as the request code: 2 any file,
     * 3 image, 4 video, 5 audio, 6 camera. For the camera the output path comes from
     * getCaptureImagePath, per buddy in a direct chat or without a user id when messageGuid is
     * set, and is kept in capturePath because onActivityResult looks for the photo at that path.
     * Other indexes do nothing.
     */
    void executeAction(int index) {
        Intent sfIntent = null;

        try {
            switch (index) {
            case 2:
                // attach general file
                sfIntent = new Intent(Intent.ACTION_GET_CONTENT);
                sfIntent.setType("file/*");
                startActivityForResult(sfIntent, 2);
                return;
            case 3:
                // attach image file
                sfIntent = new Intent(Intent.ACTION_PICK);
                sfIntent.setType("image/*");
                startActivityForResult(sfIntent, 3);
                return;
            case 4:
                // attach video
                sfIntent = new Intent(Intent.ACTION_PICK);
                sfIntent.setType("video/*");
                startActivityForResult(sfIntent, 4);
                return;
            case 5:
                // attach audio
                sfIntent = new Intent(Intent.ACTION_GET_CONTENT);
                sfIntent.setType("audio/*");
                startActivityForResult(sfIntent, 5);
                return;
            case 6:
                // take a picture
                try {
                    sfIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String imgPath = null;
                    if (hasMessageGuid()) {
                        imgPath = MessageHelper.getCaptureImagePath(this, null);
                    } else {
                        imgPath = MessageHelper.getCaptureImagePath(this, buddy.getUserId());
                    }

                    capturePath = imgPath;
                    Uri initUri = Uri.fromFile(new File(capturePath));
                    Logger.log("uri :" + initUri.getPath());
                    sfIntent.putExtra(MediaStore.EXTRA_OUTPUT, initUri);
                    startActivityForResult(Intent.createChooser(sfIntent, "Take Picture"), 6);
                } catch (Exception ex) {
                    // ignore
                }
                return;
            }
        } catch (Exception ex) {
            Logger.log("ExecuteAction Error:" + ex.getMessage());
        }
    }

    /**
     * Previews a chosen file and asks before sending. In quick send mode only voice or image files
     * pass; anything else gets a toast and no dialog. The path for a reduced jpg copy is built
     * here and handed, with the original path and the small-file checkbox, to
     * ConfirmSendFileListener, which runs when Send is tapped.
     */
    private void confirmSendFile(String sendingFilePath) {
        try {
            if (isQuickSendMode() && !SyncSessionManager.isVoiceFile(sendingFilePath) && !MessageHelper.isImageFile(sendingFilePath)) {
                Toast.makeText(ChatMessages.this, "You can only attach voice or image in Quick Send mode.", Toast.LENGTH_SHORT).show();
                return;
            }

            File f = new File(sendingFilePath);
            String mediumFilePath = null;

            if (hasMessageGuid()) {
                // Comment and broadcast copies go into mediaDirectory, named by guid and
                // timestamp; direct chat copies go into the buddy's image directory, named by user
                // id and timestamp.
                mediumFilePath = mediaDirectory + "/" + messageGuid + "-" + AppUtils.getUtcTimestamp() + "-vc-small.jpg";
            } else {
                mediumFilePath = MessageHelper.getImagesDirectory(this, buddy.getUserId()) + "/" + buddy.getUserId() + "-" + AppUtils.getUtcTimestamp() + "-vc-small.jpg";
            }

            double fs = f.length();
            StringBuilder displayFileSize = new StringBuilder();
            // bigger than 1M
            if (fs > 1024 * 1024) {
                displayFileSize.append(String.format("%.1f M", fs / (1024.0 * 1024.0)));
                // <= 1M
            } else {
                displayFileSize.append(String.format("%.1f K", fs / 1024.0));
            }

            // create layout
            ScrollView sv = new ScrollView(this);
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER);
            mainLayout.setBackgroundColor(Color.WHITE);
            sv.setPadding(20, 20, 20, 20);
            sv.addView(mainLayout);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 20, 10, 20);

            // create a image view inside the layout
            ImageView iv = new ImageView(this);
            // A null preview, for a file that is neither an image nor a video or that fails to
            // load, falls back to the generic send-file icon.
            Bitmap bitmap = getImageFromFile(sendingFilePath);
            if (bitmap == null) {
                iv.setImageResource(R.drawable.sendfile);
            } else {
                iv.setImageBitmap(bitmap);
            }

            mainLayout.addView(iv, layoutParams);

            // create a text view inside the layout
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.setMargins(20, 0, 20, 0);

            String messageBody = messageInput.getText().toString();
            if (messageBody != null) {
                messageBody = messageBody.trim();
            }

            // In quick send mode a voice or image file can only go as a small file, so the size
            // text and checkbox are hidden below and the listener is told so.
            boolean bOnlySmallFile = isQuickSendMode() && isVoiceOrImage(sendingFilePath);

            TextView tv = new TextView(ChatMessages.this);
            String sizeText = getString(R.string.file_size) + ": " + displayFileSize.toString();
            tv.setText(sizeText);
            tv.setTextSize(18);
            tv.setTextColor(Color.DKGRAY);
            tv.setGravity(Gravity.CENTER);
            mainLayout.addView(tv, textLayoutParams);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 0, 30, 40);

            CheckBox cb = new CheckBox(ChatMessages.this);
            cb.setText(R.string.small_file);
            cb.setTextColor(Color.DKGRAY);
            // The small-file option starts checked for VC clients and unchecked otherwise; it is
            // shown only for image files.
            if (buddy != null && buddy.isVCClient()) {
                cb.setChecked(true);
            }
            mainLayout.addView(cb, layoutParams);

            // only images can be sent as small files
            if (MessageHelper.isImageFile(sendingFilePath)) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }

            if (bOnlySmallFile) {
                cb.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
            }

            // create a list dialog and set it to activity content view
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatMessages.this);
            alertDialogBuilder.setView(sv);

            alertDialogBuilder.setPositiveButton(R.string.send, new ConfirmSendFileListener(ChatMessages.this, sendingFilePath, mediumFilePath, bOnlySmallFile, cb)).setNegativeButton(
                    R.string.cancel, new EmptyDialogListener(ChatMessages.this));

            alertDialogBuilder.create().show();
        } catch (Exception ex) {
            Logger.log("ConfirmSendFile Error:" + ex.getMessage());
        }
    }

    /**
     * Starts a ReQueryTask unless the refresh guard is set; backgroundLoad becomes the task's
     * scrollToBottom flag. From Honeycomb on the task goes through ViewUtils.executeTask, and
     * older systems call execute directly.
     */
    void updateMessageList(boolean backgroundLoad) {
        if (titleText != null) {
            Logger.log("@@@@@@@@@@@@@@@@@@@@@@ updateMessageList Title: " + titleText.getText());
        }
        Logger.log("@@@@@@@@@@@@@@@@@@@@@@ updateMessageList refreshListInProgress: " + refreshListInProgress);

        // skip while a refresh is running
        if (!refreshListInProgress) {
            ReQueryTask requeryTask = new ReQueryTask(this);
            requeryTask.scrollToBottom = backgroundLoad;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ViewUtils.executeTask(requeryTask);
            } else {
                requeryTask.execute((Void[]) null);
            }
        }
    }

    /**
     * Stops and releases the recorder; the finally block releases it and clears the field even
     * when stop throws, and that exception still reaches the caller. Does nothing when no recorder
     * is active.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            Logger.log("stopRecording");
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Pick the buddy location to send the attachment to, then run the action
     * 
     * @param index
     */
    final void showLocationMenu(final int index) {
        // Picks where a direct-chat attachment should go, storing the buddy's location id in
        // pendingFilePath before running executeAction. Quick send mode skips the choice;
        // otherwise the buddy's default location wins, a single location is used without asking,
        // and with several the user chooses from a dialog whose labels drop the leading user id
        // and slash, so a location id userId/phone shows as phone. With no buddy nothing happens.
        try {
            // no location needed for quick send mode
            if (isQuickSendMode()) {
                executeAction(index);
                return;
            }
            // no buddy, nothing to send to
            if (buddy == null) {
                return;
            }

            String defaultLocation = buddy.getDefaultLocation();
            if (!AppUtils.isNullOrEmpty(defaultLocation)) {
                pendingFilePath = defaultLocation;
                executeAction(index);
                return;
            }

            if (buddy.getLocations().size() == 1) {
                String loc = "";

                try {
                    // Takes only the first value; with exactly one location this is that location.
                    for (BuddyLocation l : buddy.getLocations().values()) {
                        loc = l.fullId;
                        break;
                    }
                } catch (Exception ex) {
                }

                if (!MessageHelper.isBlank(loc)) {
                    pendingFilePath = loc;
                    executeAction(index);
                }
                return;
            }

            int celem = 0;
            final String[] lstMenuItems = new String[buddy.getLocations().size()];
            final String[] lstLocations = new String[buddy.getLocations().size()];

            for (BuddyLocation l : buddy.getLocations().values()) {
                lstMenuItems[celem] = l.fullId.replace(buddy.getUserId() + "/", "");
                lstLocations[celem] = l.fullId;
                celem++;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.select_location).setItems(lstMenuItems, new ChatLocationChoiceDialogListener(this, lstLocations, index));
            alertDialogBuilder.create().show();
        } catch (Exception e) {
            Logger.log("showLocationMenu Error:" + e.getMessage());
        }
    }

    /**
     * Opens Preferences on the full chat panel for this userId under request code 1, which
     * onActivityResult checks when deciding to reload the wallpaper.
     */
    private void openSettings() {
        // start prefs
        Intent settingsActivity = new Intent(this, Preferences.class);
        settingsActivity.putExtra("panel", R.xml.chat_prefs_all);
        settingsActivity.putExtra("buddy", userId);
        startActivityForResult(settingsActivity, 1);
    }

    /**
     * Opens the detail screen of the commented item in edit mode, choosing the screen from
     * itemType (1 note, 2 event, 3 task, 4 contact) and passing the row id as a string; nothing
     * opens when the row id is not positive or the type is unknown. Events and tasks are also
     * asked to hide their delete option.
     */
    final void openCommentItem() {
        try {
            int folderId = itemType;
            long dataId = itemRowId;

            if (dataId > 0) {
                Logger.log("rowid:" + dataId);
                Logger.log("itemType:" + folderId);

                // open screen
                Intent vcIntent = null;

                switch (folderId) {
                case 1:
                    // note
                    vcIntent = new Intent(this, VCNotedetail.class);
                    vcIntent.putExtra("ACTION", "EDIT");
                    vcIntent.putExtra("ROWID", Long.toString(dataId));
                    break;
                case 2:
                    // event
                    vcIntent = new Intent(this, VCEventpad.class);
                    vcIntent.putExtra("ACTION", "EDIT");

                    // prevent go back to calendar select screen
                    vcIntent.putExtra("SKIP_SELECT", true);
                    vcIntent.putExtra("HideDelete", true);
                    vcIntent.putExtra("ROWID", Long.toString(dataId));
                    break;
                case 3:
                    // task
                    vcIntent = new Intent(this, VCTaskdetail.class);
                    vcIntent.putExtra("ACTION", "EDIT");
                    vcIntent.putExtra("HideDelete", true);
                    vcIntent.putExtra("ROWID", Long.toString(dataId));
                    break;
                case 4:
                    // contact
                    vcIntent = new Intent(this, VCContactdetail.class);
                    vcIntent.putExtra("ACTION", "EDIT");
                    vcIntent.putExtra("ROWID", Long.toString(dataId));
                    break;
                default:
                    return;
                }

                this.startActivity(vcIntent);
            }
        } catch (Exception e) {
            Logger.log("OpenCommentItem Error:" + e.getMessage());
        }
    }

    /**
     * True only when a messageGuid is set and getItemTypeByGUID returns 10 for it.
     */
    final boolean isGroupBroadcast() {
        if (AppUtils.isNullOrEmpty(messageGuid)) {
            return false;
        }
        return (MessageHelper.getItemTypeByGUID(messageGuid) == 10);
    }

    final boolean hasMessageGuid() {
        return !AppUtils.isNullOrEmpty(messageGuid);
    }

    /**
     * Creates the header bar with the chat, broadcast or comment icon chosen from messageGuid,
     * sized from the display dimensions. For direct chats and history it replaces the header title
     * with the chat_activity_title layout and keeps its image and text views for setActivityTitle;
     * comment screens keep the plain header, so those fields stay null. Attach and sync buttons
     * are added only when canAttach or showSyncButton allow them.
     */
    private void setActivityHeader() {
        activityHeader = new com.talvevo.vcorganizer.ActionBar();
        int icon = R.drawable.chat;
        if (!AppUtils.isNullOrEmpty(messageGuid)) {
            if (isGroupBroadcast()) {
                icon = R.drawable.boardcast32;
            } else {
                icon = R.drawable.comment32;
            }
        }

        // get screen definition
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.ll_activity_header);
        Display display = getWindowManager().getDefaultDisplay();

        // setup activity header
        headerLayout.addView(
                activityHeader.createView(ChatMessages.this, icon, getString(R.string.chat_app_name), display.getWidth(), display.getHeight(), !hasMessageGuid() && !isHistoryMode, hasMessageGuid() ? false : true));

        try {
            if (AppUtils.isNullOrEmpty(messageGuid)) {
                View v = getLayoutInflater().inflate(R.layout.chat_activity_title, null);

                LinearLayout titleView = activityHeader.getTitleLayout();
                titleView.removeAllViews();
                titleView.addView(v, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

                buddyImage = (ImageView) v.findViewById(R.id.buddyImage);
                statusIcon = (ImageView) v.findViewById(R.id.img_status);
                titleText = (TextView) v.findViewById(R.id.tv_title);
                statusText = (TextView) v.findViewById(R.id.tv_status);

                activityHeader.hideHomeIcon();

                // show lock if nickname is set
                ImageView buddyLock = (ImageView) v.findViewById(R.id.buddyLock);
                if (buddy != null && !AppUtils.isNullOrEmpty(buddy.nickname)) {
                    buddyLock.setVisibility(View.VISIBLE);
                } else {
                    buddyLock.setVisibility(View.GONE);
                }

                // show VC icon if the user is VC client
                ImageView buddyVCClient = (ImageView) v.findViewById(R.id.buddyVCClient);
                if (buddy != null) {
                    // Level 1 shows the VC client badge, level 2 the Outlook badge and any other
                    // level none.
                    if (buddy.getVcClientLevel() == 1) {
                        buddyVCClient.setImageResource(R.drawable.vcclient24);
                        buddyVCClient.setVisibility(View.VISIBLE);
                    } else if (buddy.getVcClientLevel() == 2) {
                        buddyVCClient.setImageResource(R.drawable.outlook24);
                        buddyVCClient.setVisibility(View.VISIBLE);
                    } else {
                        // non-VC client, no image
                        buddyVCClient.setVisibility(View.GONE);
                    }
                } else {
                    buddyVCClient.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // just ignore it
        }

        activityHeader.setItemListener(new ChatMessagesHeaderActionListener(this));
        activityHeader.setMenuListener(new ChatMessagesShowListener(this));

        // setup close button
        try {
            activityHeader.getLeftButton().setOnClickListener(new ChatMessagesCloseClickListener(this));
        } catch (Exception ex) {
            Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
        }

        if (canAttach()) {
            // setup attach button
            try {
                attachButtonLayout = activityHeader.insertAction(R.drawable.ic_attachment, -1);
                attachButtonLayout.setOnClickListener(new ChatMessagesClickListener(this));
            } catch (Exception ex) {
                Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
            }
        }

        // setup sync button
        try {
            // The sync button is added whenever showSyncButton is true but shown only for a level
            // 2 client with a machine name; onStart applies the same rule again on every start.
            if (showSyncButton) {
                syncButtonLayout = activityHeader.insertAction(R.drawable.sync32, -1);
                syncButtonLayout.setOnClickListener(new ChatMessagesSyncClickListener(this));
                // show sync to outlook button
                if (buddy != null && buddy.getVcClientLevel() == 2 && !AppUtils.isNullOrEmpty(buddy.machineName)) {
                    syncButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    syncButtonLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // just ignore it
        }
    }

    /**
     * Rewrites the input text with icons inserted by MessageHelper.addIcons and puts the cursor
     * back at the offset it had before setText moved it; the flag blocks a nested call from the
     * text watcher that setText triggers.
     */
    final void convertIcons() {
        try {
            if (!convertingIcons) {
                convertingIcons = true;
                CharSequence message = MessageHelper.addIcons(this, messageInput.getText().toString());
                SpannableString converted = new SpannableString(message);
                int sel = messageInput.getSelectionStart();
                messageInput.setText(converted);
                messageInput.setSelection(sel, sel);
                convertingIcons = false;
            }
        } catch (Exception ex2) {
            Logger.log("ConvertIcon Error:" + ex2.getMessage());
        }
    }

    /**
     * Toggles the emoticon panel. The first call builds it under ll_chat_menu: a tab row with
     * emoticon and animated icon buttons, a filler taking the spare width and a delete button,
     * then a grid a quarter of the screen high whose contents come from selectIconTab. Later calls
     * reuse it, hiding it when shown and sliding it up when hidden.
     */
    final void showIconMenu() {
        try {
            // build the icon menu once
            if (chatMenuLayout == null) {
                chatMenuLayout = (LinearLayout) findViewById(R.id.ll_chat_menu);

                LinearLayout l = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(25, 10, 25, 10);

                LinearLayout ll = new LinearLayout(this);

                // show icon menu button
                ImageView iv = new ImageView(ChatMessages.this);
                iv.setImageResource(R.drawable.ic_menu_emoticons);
                LinearLayout llayout = new LinearLayout(ChatMessages.this);
                llayout.addView(iv, layoutParams);
                llayout.setBackgroundColor(Color.DKGRAY);
                ll.addView(llayout);
                emoticonButtonLayout = llayout;
                emoticonButtonLayout.setOnClickListener(new ChatMessagesTabZeroClickListener(this));

                // show animated icons button
                iv = new ImageView(ChatMessages.this);
                iv.setImageResource(R.drawable.ic_menu_more);
                llayout = new LinearLayout(ChatMessages.this);
                llayout.addView(iv, layoutParams);
                llayout.setBackgroundColor(Color.BLACK);
                ll.addView(llayout);
                moreButtonLayout = llayout;
                moreButtonLayout.setOnClickListener(new ChatMessagesTabOneClickListener(this));

                // padding to align right button
                TextView t = new TextView(ChatMessages.this);
                t.setText(" ");
                t.setBackgroundColor(Color.BLACK);
                // Weight 1 lets this blank cell take the leftover width, which pushes the delete
                // button to the right edge.
                ll.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));

                iv = new ImageView(ChatMessages.this);
                iv.setImageResource(R.drawable.ic_delete);
                llayout = new LinearLayout(ChatMessages.this);
                llayout.addView(iv, layoutParams);
                llayout.setBackgroundColor(Color.BLACK);
                ll.addView(llayout);
                llayout.setOnClickListener(new ChatMessagesReloadClickListener(this));

                l.setGravity(Gravity.CENTER_VERTICAL);
                l.setBackgroundColor(0xFF333333);

                int w = getResources().getDisplayMetrics().widthPixels;
                // A quarter of the screen height, for example 480 px on a 1920 px tall screen,
                // used as the grid height below.
                int h = (int) (getResources().getDisplayMetrics().heightPixels * 0.25);
                gridView = new GridView(this);
                gridView.setNumColumns(GridView.AUTO_FIT);
                gridView.setColumnWidth(iconColumnWidth);
                gridView.setVerticalFadingEdgeEnabled(false);
                gridView.setHorizontalFadingEdgeEnabled(false);
                gridView.setBackgroundColor(Color.DKGRAY);
                selectIconTab(MessageHelper.selectedIndex);

                gridView.setOnItemClickListener(new EmoticonItemClickListener(this));

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h);
                l.addView(gridView, layoutParams2);

                // add icon menu
                chatMenuLayout.removeAllViews();
                chatMenuLayout.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                chatMenuLayout.addView(l, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            if (iconMenuShown) {
                hideIconMenu();
            } else {
                iconMenuShown = true;
                final Animation slide = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
                slide.reset();
                chatMenuLayout.clearAnimation();
                chatMenuLayout.startAnimation(slide);
                chatMenuLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log("ShowIconMenu Error:" + e.getMessage());
        }
    }

    /**
     * Hides the panel, clears iconMenuShown and plays the slide-out animation; the keyboard is
     * brought back only when the input already holds text.
     */
    final void hideIconMenu() {
        try {
            if (chatMenuLayout != null) {
                // animate menu off screen
                chatMenuLayout.setVisibility(View.GONE);
                iconMenuShown = false;

                final Animation slide = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
                slide.reset();
                chatMenuLayout.clearAnimation();
                chatMenuLayout.startAnimation(slide);

                // focus on text input
                if (messageInput.getText().length() > 0) {
                    AppUtils.showKeyboard(this, messageInput);
                }
            }
        } catch (Exception e) {
            // just ignore it
        }
    }

    /**
     * Shows the stop control while recordingMode is true and the send control otherwise; before
     * showRecordingMenu has built those layouts the access throws and is ignored.
     */
    final void updateRecordingButtons() {
        try {
            if (recordingMode) {
                // show stop icon
                recordingStopLayout.setVisibility(View.VISIBLE);
                recordingSendLayout.setVisibility(View.GONE);
            } else {
                recordingStopLayout.setVisibility(View.GONE);
                recordingSendLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // just ignore it
        }

    }

    /**
     * Start recording voice message
     */
    private void startVCChatRecording() {
        // Restarts recording from a clean state: it cancels any pending timer post, stops a
        // recording still running, starts a new one, notes the start time and posts
        // stopRecordingRunnable at once.
        try {
            // start new recording
            stopUpdateThread();
            if (recordingMode) {
                // stop the running recording first
                recordingMode = false;
                setRecording(recordingMode);
            }

            // always start recording
            recordingMode = true;
            setRecording(recordingMode);

            // reset timer and start the updater thread
            recordStartTime = SystemClock.uptimeMillis();
            updateHandler.postDelayed(stopRecordingRunnable, 0);
            updateRecordingButtons();
        } catch (Exception ex) {
            Logger.log("startVCChatRecording Error:" + ex.getMessage());
        }
    }

    /**
     * Removes any pending stopRecordingRunnable post and resets the seek bar; before the popup
     * exists the seek bar is null, and the exception is ignored.
     */
    final void stopUpdateThread() {
        try {
            Logger.log("StopUpdateThread");
            updateHandler.removeCallbacks(stopRecordingRunnable);
            Logger.log("StopUpdateThread done");
            recordingSeekBar.setProgress(0);
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Runs only after the recording popup has been built: stops the recorder, switches the icon to
     * play, starts the sending animation of the spinning_send drawable and cancels the timer.
     * onDestroy calls it too, so leaving the screen ends a recording.
     */
    private void stopRecordingThread() {
        try {
            if (recordingIcon != null) {
                recordingMode = false;
                setRecording(recordingMode);
                recordingIcon.setImageResource(R.drawable.play);

                // start sending animation
                playbackMode = false;
                AnimationDrawable mAnimation = (AnimationDrawable) sendingIcon.getDrawable();
                mAnimation.start();

                // stop the update thread
                stopUpdateThread();
                updateRecordingButtons();
            }
        } catch (Exception e) {
            Logger.log("StartStopRecordingThread Error:" + e.getMessage());
        }
    }

    /**
     * Ends the recording and decides what to do from its length in whole seconds. Under one
     * second, such as 950 ms, the popup is replaced by the help hint and nothing is sent. With
     * auto send on and fewer than maxRecordSeconds seconds, such as 45,300 ms giving 45, the note
     * is sent and the popup closed; otherwise the popup stays open.
     */
    final void stopVCChatRecording() {
        try {
            stopRecordingThread();
            long spentTime = SystemClock.uptimeMillis() - recordStartTime;
            int sentTime = (int) (spentTime / 1000);

            Logger.log("stopVCChatRecording rec_time:" + spentTime);
            Logger.log("stopVCChatRecording secs:" + sentTime);

            // show hint for very short recording
            if (sentTime < 1) {
                showRecordingHelp();
                return;
            }

            // send the recording
            if (autoSendVoice && sentTime < maxRecordSeconds) {
                sendVoiceMessage();
                recordingPopup.dismiss();
                recordingPopup = null;
            }

        } catch (Exception e) {
            Logger.log("startVCChatRecording Error:" + e.getMessage());
        }
    }

    /**
     * Shows the recording popup above the send button and starts recording. The popup is built
     * once and kept until a send or the help hint clears it, and each showing resets the bar, icon
     * and time text. The bar is a third of the screen's shorter side long, for example 360 px on a
     * 1080 by 1920 screen, with a progress range of 0 to 32767 and no thumb.
     */
    final void showRecordingMenu() {
        try {
            if (recordingPopup == null) {
                recordingPopup = new PopupMenu(this, 1);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);

                LinearLayout menuLayout = new LinearLayout(ChatMessages.this);
                menuLayout.setGravity(Gravity.CENTER_VERTICAL);

                // show recording button
                recordingIcon = new ImageView(ChatMessages.this);
                recordingIcon.setImageResource(R.drawable.recording);
                LinearLayout ll = new LinearLayout(ChatMessages.this);
                ll.addView(recordingIcon, layoutParams);
                ll.setBackgroundResource(R.drawable.custom_contact_row);
                menuLayout.addView(ll);
                recordingPlayLayout = ll;
                recordingPlayLayout.setOnClickListener(new ChatMessagesUpdateClickListener(this));

                LinearLayout seekLayout = new LinearLayout(ChatMessages.this);
                seekLayout.setOrientation(LinearLayout.VERTICAL);
                recordingSeekBar = new SeekBar(ChatMessages.this);
                recordingSeekBar.setMax(32767);
                recordingSeekBar.setIndeterminate(false);
                recordingSeekBar.setThumb(null);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                int barLen = width;

                // check the screen orientation and set the control width accordingly
                if (height < width) {
                    // use the short side for landscape mode
                    barLen = height;
                }

                // set the seek bar width to a small value
                barLen = barLen / 3;
                LinearLayout.LayoutParams seekLayoutParams = new LinearLayout.LayoutParams(barLen, LinearLayout.LayoutParams.WRAP_CONTENT);
                seekLayout.addView(recordingSeekBar, seekLayoutParams);

                recordingTimeText = new TextView(ChatMessages.this);
                recordingTimeText.setText("00:00");
                recordingTimeText.setGravity(Gravity.CENTER);
                recordingTimeText.setTextSize(16);
                recordingTimeText.setTextColor(Color.WHITE);
                recordingTimeText.setPadding(10, 10, 10, 10);
                LinearLayout.LayoutParams seekTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                seekLayout.addView(recordingTimeText, seekTextLayoutParams);
                menuLayout.addView(seekLayout);

                // show send icon
                sendingIcon = new ImageView(ChatMessages.this);
                // An animation drawable; stopRecordingThread casts it to AnimationDrawable and
                // starts it.
                sendingIcon.setImageResource(R.anim.spinning_send);
                recordingSendLayout = new LinearLayout(ChatMessages.this);
                recordingSendLayout.addView(sendingIcon, layoutParams);
                recordingSendLayout.setBackgroundResource(R.drawable.custom_contact_row);
                menuLayout.addView(recordingSendLayout);
                recordingSendLayout.setOnClickListener(new ChatMessagesSubmitClickListener(this));
                recordingSendLayout.setVisibility(View.GONE);

                // show stop icon
                stopIcon = new ImageView(ChatMessages.this);
                stopIcon.setImageResource(R.drawable.stopplay);
                ll = new LinearLayout(ChatMessages.this);
                ll.addView(stopIcon, layoutParams);
                ll.setBackgroundResource(R.drawable.custom_contact_row);
                menuLayout.addView(ll);
                recordingStopLayout = ll;

                recordingStopLayout.setOnClickListener(new PlayToggleClickListener(this));
                recordingStopLayout.setVisibility(View.GONE);

                recordingPopup.setContentView(menuLayout);
            }

            recordingSeekBar.setProgress(0);
            recordingIcon.setImageResource(R.drawable.recording);
            recordingTimeText.setText("00:00");
            updateRecordingButtons();

            recordingPopup.showAtAnchor(sendButtonLayout);
            recordingPopup.setAnimStyle(2);

            // start recording
            startVCChatRecording();
        } catch (Exception e) {
            Logger.log("ShowRecordingMenu Error:" + e.getMessage());
        }
    }

    /**
     * Closes the recording popup, clearing the field so the next showRecordingMenu builds a new
     * one, and shows a hint whose text depends on autoSendVoice.
     */
    private void showRecordingHelp() {
        try {
            Logger.log("ShowRecordingHelp");
            if (recordingPopup != null) {
                recordingPopup.dismiss();
                recordingPopup = null;
            }

            PopupMenu helpPopup = new PopupMenu(this, 1);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 10, 20, 10);

            // update menuLayout
            LinearLayout menuLayout = new LinearLayout(ChatMessages.this);
            menuLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView helpTextView = new TextView(ChatMessages.this);
            if (autoSendVoice) {
                helpTextView.setText(R.string.record_help_auto);
            } else {
                helpTextView.setText(R.string.record_help);
            }
            helpTextView.setTextSize(18);
            helpTextView.setTextColor(Color.WHITE);
            menuLayout.addView(helpTextView);
            helpPopup.setContentView(menuLayout);
            helpPopup.showAtAnchor(sendButtonLayout);
            helpPopup.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("ShowRecordingMenu Error:" + e.getMessage());
        }
    }

    /**
     * True when the input holds anything other than whitespace.
     */
    private boolean hasInputText() {
        String txt = messageInput.getText().toString();
        if (txt != null) {
            txt = txt.trim();
        }

        return !AppUtils.isNullOrEmpty(txt);
    }

    /**
     * Quick send mode applies on comment and broadcast screens, whenever the input holds text, or
     * when the buddy is not accepting messages; it limits attachments to pictures and the camera
     * and skips the location choice.
     */
    private boolean isQuickSendMode() {
        return (hasMessageGuid() || hasInputText() || (buddy != null && !buddy.isAcceptingMessages()));
    }

    /**
     * Builds a new popup each time: quick send mode offers only picture and camera, otherwise
     * video, audio, any file and the four organizer item kinds are added. Item ids reuse the codes
     * of executeAction (2 to 6) and openItemPicker (7 to 10).
     */
    final void showAttachmentMenu() {
        try {
            PopupMenu popupWindow = new PopupMenu(this, 1);

            boolean bOnlySmallFile = true;

            if (buddy != null && buddy.isAcceptingMessages()) {
                bOnlySmallFile = false;
            }

            // attach files in quick send mode
            if (isQuickSendMode()) {
                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(3, getString(R.string.action_picture), getResources().getDrawable(R.drawable.chat_photo)));
                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(6, getString(R.string.action_camera), getResources().getDrawable(R.drawable.chat_camera)));
            } else {

                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(3, getString(R.string.action_picture), getResources().getDrawable(R.drawable.chat_photo)));

                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(4, getString(R.string.action_video), getResources().getDrawable(R.drawable.chat_video)));

                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(5, getString(R.string.action_audio), getResources().getDrawable(R.drawable.chat_audio)));

                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(2, getString(R.string.action_file), getResources().getDrawable(R.drawable.chat_file)));

                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(6, getString(R.string.action_camera), getResources().getDrawable(R.drawable.chat_camera)));
            }

            if (!isQuickSendMode()) {
                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(7, getString(R.string.note_name), getResources().getDrawable(R.drawable.note32)));
                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(8, getString(R.string.task_name), getResources().getDrawable(R.drawable.task32)));
                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(9, getString(R.string.event_name), getResources().getDrawable(R.drawable.calendar32)));
                popupWindow.addActionItem(new com.talvevo.vcorganizer.ListItem(10, getString(R.string.contact_name), getResources().getDrawable(R.drawable.contacts32)));
            }

            popupWindow.setOnActionItemClickListener(new ChatMessagesMenuListener(this));
            popupWindow.showAtAnchor(attachButtonLayout);
            popupWindow.setAnimStyle(4);
        } catch (Exception e) {
            Logger.log("ShowAttachementMenu Error:" + e.getMessage());
        }
    }

    /**
     * The slide transition is applied only above Eclair.
     */
    final void applyTransition() {
        // use the slide transition where supported
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            WidgetHelper.applySlideRightTransition(this);
        }
    }

    /**
     * Attaching needs a target, a messageGuid or a buddy, and is refused when the sync button is
     * shown or in the history view.
     */
    private boolean canAttach() {
        return (!showSyncButton && (hasMessageGuid() || buddy != null) && !isHistoryMode);
    }

    /**
     * Applies the comment parts of the layout: hides the icon bar when canAttach is false, shows
     * the item title bar only when both messageGuid and itemTitle are set, and for a non-broadcast
     * item makes that bar open the item and shows its type icon. A broadcast shows just the title
     * text.
     */
    private void setItemView() {
        try {
            Logger.log("SetItemView comment_item_title:" + itemTitle);
            Logger.log("SetItemView message_guid:" + messageGuid);

            // show or hide action bar
            LinearLayout l1 = (LinearLayout) findViewById(R.id.ll_icon_menu);
            if (!canAttach()) {
                l1.setVisibility(View.GONE);
            }

            // show or hide title
            LinearLayout l = (LinearLayout) findViewById(R.id.ll_title);
            if (AppUtils.isNullOrEmpty(messageGuid) || AppUtils.isNullOrEmpty(itemTitle)) {
                l.setVisibility(View.GONE);
            } else {
                l.setVisibility(View.VISIBLE);
                ImageView imgType = (ImageView) findViewById(R.id.img_type);
                TextView tvTitle = (TextView) findViewById(R.id.tv_title);
                tvTitle.setText(itemTitle);

                if (isGroupBroadcast()) {
                    imgType.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout ib = (LinearLayout) findViewById(R.id.ll_title_btn);
                    ib.setBackgroundResource(R.drawable.buttonimg);
                    ib.setOnClickListener(new CommentItemClickListener(this));

                    // set image
                    if (itemType == 1) {
                        imgType.setImageResource(R.drawable.note32);
                    } else if (itemType == 3) {
                        imgType.setImageResource(R.drawable.task32);
                    } else if (itemType == 2) {
                        imgType.setImageResource(R.drawable.calendar32);
                    } else if (itemType == 4) {
                        imgType.setImageResource(R.drawable.contacts32);
                    }
                }
            }

            // show audio icon
            recordButton.setImageResource(R.drawable.vc_record_enable);
            recordButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Load a preview bitmap of an image or video file
     * 
     * @param filepath
     * @return
     */
    Bitmap getImageFromFile(String filepath) {
        // Returns a preview sized to 60% of the screen's shorter side, for example 648 px on a
        // 1080 by 1920 screen, or null for other file types or on any error. Images are decoded
        // with a sample size taken from a bounds-only pass, cropped square by squareImage when
        // scaled down, then rotated or flipped to match their EXIF orientation; videos from Froyo
        // on use a thumbnail cropped the same way.
        Logger.log("getImageFromFile filepath:" + filepath);
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        // scale the image portrait or landscape mode
        int targetSize = w > h ? h : w;

        targetSize = (int) (targetSize * .6);

        Bitmap resizedBitmap = null;

        try {
            if (MessageHelper.isImageFile(filepath)) {
                ExifInterface exif = new ExifInterface(filepath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                Logger.log("orientation:" + orientation);

                boolean mirror = false;
                Matrix matrix = new Matrix();
                // EXIF orientation values 2 to 8 each get a matrix that flips, rotates or both; 1
                // or any other value leaves the matrix empty and mirror false, so the bitmap is
                // used as decoded.
                switch (orientation) {
                case 2:
                    matrix.setScale(-1, 1);
                    mirror = true;
                    break;
                case 3:
                    matrix.setRotate(180);
                    mirror = true;
                    break;
                case 4:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    mirror = true;
                    break;
                case 5: {
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    mirror = true;
                    break;
                }
                case 6: {
                    matrix.setRotate(90);
                    mirror = true;
                    break;
                }
                case 7:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    mirror = true;
                    break;
                case 8:
                    matrix.setRotate(-90);
                    mirror = true;
                    break;
                }

                // Decode bounds
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filepath, options);

                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                Logger.log("Loading Image: " + filepath);
                Logger.log("Loading width: " + imageWidth);
                Logger.log("Loading height: " + imageHeight);

                // When a transform applies, the height is measured against the target instead of
                // the width: a 4000 by 3000 photo with orientation 6 gives ceil(3000 / 648) = 5.
                int imageSize = mirror ? options.outHeight : options.outWidth;
                int scale = (int) Math.ceil((float) imageSize / (float) targetSize);
                Logger.log("sampleSize:" + scale);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

                // crop and downsize
                if (scale > 1) {
                    bitmap = MessageHelper.squareImage(bitmap, targetSize);
                }

                // apply the orientation
                if (mirror) {
                    resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    resizedBitmap = bitmap;
                }
            } else if (MessageHelper.isMediaFile(filepath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // get video thumbnail
                resizedBitmap = MessageHelper.squareImage(MediaUtils.createVideoThumbnail(filepath), targetSize);
            }
        } catch (Exception e) {
            Logger.log("Load image Error:" + e.getMessage());
            resizedBitmap = null;
        }

        return resizedBitmap;
    }

    /**
     * Resets the header menu and adds the settings action, id 2 for handleHeaderAction, only for
     * direct chats and history, not for comment or broadcast screens.
     */
    void prepareHeaderMenu() {
        try {
            activityHeader.initMenu(false);
            if (AppUtils.isNullOrEmpty(messageGuid)) {
                activityHeader.addAction(2, R.string.settings_name, R.drawable.set32);
            }
        } catch (Exception ex) {
            // ** do nothing - just silent the exception
        }
    }

    /**
     * Handles every sub-screen this activity starts, keyed by request code: 1 settings, 2 file, 3
     * to 5 media, 6 camera, 7 to 10 organizer item pickers. A result code of 3 from any child, or
     * a non-OK result for request 109, passes result 3 up and finishes this screen, but the code
     * below still runs for that call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("onActivityResult requestCode: " + requestCode);
        Logger.log("onActivityResult resultCode: " + resultCode);

        if (resultCode == 3 || (requestCode == 109 && resultCode != Activity.RESULT_OK)) {
            this.setResult(3, new Intent());
            finish();
        }

        try {
            if (requestCode == 1 && buddy != null && buddy.selected) {
                new WallpaperLoadTask(this).execute();
            }

            // Organizer item pick: the picker's ITEM_TYPE is mapped to this class's item types, 3
            // to 1 note, 1 to 3 task, 0 to 2 event and 2 to 4 contact; any other value stays -1
            // and nothing is sent. A single occurrence of a recurring event is replaced by the row
            // of its original event.
            if (resultCode == Activity.RESULT_OK && (requestCode == 10 || requestCode == 9 || requestCode == 7 || requestCode == 8)) {
                long rID = data.getExtras().getLong("ROWID");
                int selectedType = data.getExtras().getInt("ITEM_TYPE");

                int itemType;
                if (selectedType == 3) {
                    itemType = 1;
                } else {
                    itemType = -1;
                }

                if (selectedType == 1) {
                    itemType = 3;
                }

                // check if is recurring event, if it is then use the original event
                if (selectedType == 0) {
                    // get original event if it is recurring and single event
                    EventData event = db.getEvent(rID, false);
                    if (event != null) {
                        Logger.log("onActivityResult, this is a recurring event:" + rID);

                        if (event.isRecurring() && event.isSingleOccurrence()) {
                            rID = event.originalRowId;
                        }
                    }
                    itemType = 2;
                }

                if (selectedType == 2) {
                    itemType = 4;
                }

                Logger.log("onActivityResult rID:" + rID);
                Logger.log("onActivityResult itemType:" + itemType);

                if (rID > 0 && itemType >= 0) {
                    confirmSendItem(itemType, rID);
                }
            }
        } catch (Exception e) {
            Logger.log("onActivityResult Error:" + e.getMessage());
        }

        // try capture image?
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            try {
                Logger.log("capturePickPath:" + capturePath);

                File captureFile = new File(capturePath);
                Logger.log("captureFile.exists():" + captureFile.exists());
                Logger.log("captureFile.isFile():" + captureFile.isFile());

                // only send image file when it is set
                if (captureFile.exists() && captureFile.isFile()) {
                    confirmSendFile(captureFile.getAbsolutePath());

                    // update the gallery so the new file will appear
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(captureFile)));
                }
            } catch (Exception e) {
                Logger.log("Capture Image error: " + e.getMessage());
            }
        }

        // File pick: runs only when showLocationMenu stored a target in pendingFilePath and an
        // intent came back; the returned URI's path is used as a file path, and the file is
        // offered only if it exists there.
        if (requestCode == 2 && !MessageHelper.isBlank(pendingFilePath) && data != null) {
            // pick file response
            try {
                Uri sendFileUri = data.getData();
                Logger.log("sendFileLocation:" + pendingFilePath);

                Logger.log("uri.getPath():" + sendFileUri.getPath());

                File newFile = new File(sendFileUri.getPath());

                // only send file when it exists
                if (newFile.exists() && newFile.isFile()) {
                    confirmSendFile(sendFileUri.getPath());
                }
            } catch (Exception e) {
                Logger.log("File select error: " + e.getMessage());
            }
        }

        // pick media file?
        if (requestCode == 3 || requestCode == 4 || requestCode == 5) {
            // pick media response
            try {
                String imageFilePath = "";
                Uri imageUri = data.getData();
                String[] filePathColumn = {
                    MediaStore.Images.Media.DATA
                };

                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast()) {
                        imageFilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    }
                } finally {
                    cursor.close();
                }

                File newFile = new File(imageFilePath);
                Logger.log("mediaFile.getAbsolutePath():" + newFile.getAbsolutePath());

                Logger.log("mediaFile.exists():" + newFile.exists());
                Logger.log("mediaFile.isFile():" + newFile.isFile());
                Logger.log("sendFileLocation:" + pendingFilePath);

                // only send file when it is set
                if (newFile.exists() && newFile.isFile()) {
                    confirmSendFile(imageFilePath);
                }
            } catch (Exception e) {
                Logger.log("Media select error: " + e.getMessage());
            }
        }

    }

    /**
     * Order matters here: db is opened and the account read before the extras, because resolving a
     * comment item needs both; the buddy is looked up before initViews, because the header and
     * draft restore read it; the adapter is created after initViews has found the list view; and
     * mediaDirectory is set last from the resolved buddy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Devices up to Honeycomb MR1 are held in sensor portrait; newer ones may rotate.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.chat);

        instanceCount++;
        instanceIndex = instanceCount;

        Logger.log("onCreate ChatMessagesCount: " + instanceCount);
        Logger.log("onCreate ChatMessagesIndex: " + instanceIndex);

        // load avatars
        avatarCache = new SmileyParser(this);

        // initialize the contact/message database
        db = new ContactDatabase(this);
        db.open();
        AppUtils.initCommon(this, db);

        vcAccount = ChatSettings.getInstance(this);
        accountName = vcAccount.getAccountName();

        // set column width to control image size
        iconColumnWidth = (int) (45 * getResources().getDisplayMetrics().density);

        // Buddy data lives in static MessageHelper buffers; they are reloaded, and the bitmap
        // worker initialised, only when the account differs from MessageHelper.currentAccount.
        if (!MessageHelper.isEqualString(accountName, MessageHelper.currentAccount)) {
            // load buddies if user changed
            db.loadBuddiesToBuffer(accountName);

            BitmapWorkerTask.init(this);

            Logger.log("ChatMessage, load buddies, COMM.mBuddyArray.size():" + MessageHelper.buddyList.size());
        }

        try {
            // Only a recreated activity has a saved bundle; on a fresh start the bundle is null,
            // the call throws and the flag is false.
            resumedFromState = savedInstanceState.getBoolean("isResumedActivity");
        } catch (Exception e) {
            resumedFromState = false;
        }

        // get parameters passed in
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // get item data id and data type - if it comes from chat message
            try {
                messageGuid = extras.getString("message_guid");
                itemType = extras.getInt("comment_item_type", -1);
                itemRowId = extras.getLong("comment_item_rowid", -1);

                Logger.log("onCreate message_guid:" + messageGuid);
                Logger.log("onCreate comment_item_type:" + itemType);
                Logger.log("onCreate comment_item_rowid:" + itemRowId);

                // if this is a group based message, then show everyone
                if (!AppUtils.isNullOrEmpty(messageGuid) && MessageHelper.getItemTypeByGUID(messageGuid) == 10) {
                    itemOwner = accountName;
                    itemTitle = MessageHelper.stripFirstWord(messageGuid);

                    Logger.log("onCreate getGroupNameFromGUID comment_item_title: " + itemTitle);
                } else {
                    // Any other guid is turned into an item type and a row id. When the row is
                    // positive, loadItem and refreshItemState run and the share mode is read; if
                    // isItemLoaded then reports false, loadEntity fills an entity of the matching
                    // type whose fields replace messageGuid, itemOwner and itemTitle, a contact
                    // using its two spare text fields for guid and owner.
                    if (!AppUtils.isNullOrEmpty(messageGuid)) {
                        itemType = MessageHelper.getItemTypeByGUID(messageGuid);
                        itemRowId = db.findRowId(itemType, messageGuid);
                    }

                    if (itemRowId > 0) {
                        if (itemRowId > 0) {
                            // get item indicated
                            db.loadItem(AppUtils.getTableName(itemType), itemRowId);
                            db.refreshItemState();

                            // load the saved item share mode
                            shareMode = db.getInt("item_share_mode");

                            // get item from one of the content providers?
                            if (!db.isItemLoaded()) {
                                if (itemType == 1) {
                                    ItemEntity nt = new ItemEntity();
                                    db.loadEntity(nt, false);
                                    messageGuid = nt.folderName;
                                    itemOwner = nt.parentGuid;
                                    itemTitle = nt.title;
                                }

                                if (itemType == 3) {
                                    TaskItem ti = new TaskItem();
                                    db.loadEntity(ti, false);
                                    messageGuid = ti.guid;
                                    itemOwner = ti.shareOwner;
                                    itemTitle = ti.subject;
                                }

                                if (itemType == 2) {
                                    EventData ev = new EventData();
                                    db.loadEntity(ev, false);
                                    messageGuid = ev.guid;
                                    itemOwner = ev.shareOwner;
                                    itemTitle = ev.title;
                                }

                                if (itemType == 4) {
                                    Contact ct = new Contact();
                                    db.loadEntity(ct, false);
                                    messageGuid = ct.spareTextOne;
                                    itemOwner = ct.spareTextTwo;
                                    itemTitle = ct.fileAs;
                                }
                            }
                        }

                        Logger.log("message_guid:" + messageGuid);
                    }
                }
            } catch (Exception e) {
                // do nothing
            }

            // save userid if exists
            if (AppUtils.isNullOrEmpty(messageGuid)) {
                try {
                    userId = extras.getString("USERID");
                    Logger.log("strTo:" + userId);

                    // remove extra information from the userid
                    userId = MessageHelper.getUserId(userId);
                } catch (Exception e) {
                }

                // get the display name if know user
                try {
                    if (!AppUtils.isNullOrEmpty(userId)) {
                        buddyName = MessageHelper.getBuddy(userId).getDisplayName();
                    }
                } catch (Exception ex) {
                }
            }

            try {
                // is history mode?
                isHistoryMode = extras.getBoolean("HISTORY", false);
                if (isHistoryMode) {
                    userId = accountName;
                    // save the fake local buddy
                    buddy = MessageHelper.emptyBuddy;
                    buddyName = buddy.getDisplayName();

                    db.loadHistory();
                }
            } catch (Exception ex) {
                // do nothing
            }

            Logger.log("isHistoryMode:" + isHistoryMode);
        }

        decodeOptions.inSampleSize = 2;

        // get the buddy object loaded
        try {
            // The buddy comes from the static buddyMap, and the sync button flag follows its
            // Outlook settings; history mode keeps emptyBuddy and leaves showSyncButton false.
            if (!isHistoryMode && userId != null) {
                buddy = MessageHelper.buddyMap.get(userId);
                if (buddy != null) {
                    buddy.selected = false;

                    // get sync buddy update
                    if (buddy.syncOutlook || buddy.getVcClientLevel() == 2) {
                        showSyncButton = true;
                    } else {
                        showSyncButton = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Get Buddy Error:" + e.getMessage());
        }

        // setup the application user interface
        initViews();

        // get the remaining extras data
        try {
            // set the source adapter for event list
            messageList.setVisibility(View.INVISIBLE);
            if (isHistoryMode) {
                messageAdapter = new MessageAdapter(ChatMessages.this, accountName, null, null, 0);
            } else {
                messageAdapter = new MessageAdapter(ChatMessages.this, accountName, userId, messageGuid, shareMode);
            }
            messageList.setAdapter(messageAdapter);
            messageList.setDivider(null);

            messageList.requestFocusFromTouch();
            // make list invisible to suppress onscroll error message
            messageList.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Logger.log("Set Adapter Error:" + e.getMessage());
        }

        // set the activity title
        if (AppUtils.isNullOrEmpty(messageGuid)) {
            setActivityTitle(buddyName);
        } else {
            setActivityTitle(getString(isGroupBroadcast() ? R.string.group_broadcast : R.string.comment));
        }

        // move focus to the menu button
        menuButtonLayout.requestFocusFromTouch();
        menuButtonLayout.requestFocus();

        // hide keyboard for now
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // listen for presence message
        try {
            // Three receivers are registered here and unregistered in onDestroy: presence and
            // connection changes, list refresh and download progress, and screen on and off.
            IntentFilter intentFilter = new IntentFilter(MainService.ACTION_XMPP_PRESENCE_CHANGED);
            intentFilter.addAction(MainService.ACTION_XMPP_CONNECTION_CHANGED);
            registerReceiver(mXmppreceiver, intentFilter);
        } catch (Exception e) {
            // do nothing
        }

        // register receiver for new message
        try {
            IntentFilter intentFilter = IntentFilter.create("refresh", "content://messagelist");
            intentFilter.addAction("refresh_download");
            registerReceiver(mMessageReceiver, intentFilter);
        } catch (Exception e) {
            Logger.log("ChatMessages onStart Error:" + e.getMessage());
        }

        // register receiver for screen on events
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screen);

        // set voice files location
        if (buddy == null) {
            mediaDirectory = MessageHelper.getShareDirectory();
        } else {
            mediaDirectory = MessageHelper.getVoiceDirectory(this, buddy.getUserId());
        }

        // set auto send by default
        try {
            // Any stored value other than exactly on, compared case-sensitively, turns automatic
            // sending off.
            if (MessageHelper.getPrefString(this, null, "imAutoSendVoice", "on").compareTo("on") == 0) {
                autoSendVoice = true;
            } else {
                autoSendVoice = false;
            }
        } catch (Exception e) {
            Logger.log("Get Auto Send Voice Error:" + e.getMessage());
        }
    }

    /**
     * Tears down in reverse of setup: recording, timer and playback first so the microphone and
     * player are freed, then the adapter is closed and detached from the list, the two message
     * receivers are unregistered, db is closed and finally the screen receiver is removed.
     */
    @Override
    public void onDestroy() {
        Logger.log("ChatMessages OnDestory");
        Logger.log("OnDestory ChatMessagesCount : " + instanceCount);
        Logger.log("OnDestory ChatMessagesIndex: " + instanceIndex);

        // Balances the increment in onCreate.
        instanceCount--;

        // cancel any recording session
        stopRecordingThread();
        stopUpdateThread();
        stopPlaying();

        try {
            if (messageAdapter != null) {
                messageAdapter.close();
            }
        } catch (Exception ex) {
            // do nothing
        }

        try {
            messageList.setAdapter(null);
            messageAdapter = null;
        } catch (Exception e) {
            // do nothing
        }

        try {
            // Unregister the presence receiver
            unregisterReceiver(mXmppreceiver);
        } catch (Exception e) {
            Logger.log("UnRegister mXmppreceiver Error:" + e.getMessage());
        }

        try {
            // Unregister the message receiver
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            Logger.log("UnRegister messageReceiver Error:" + e.getMessage());
        }

        // free database connection
        if (db != null) {
            db.close();
            db = null;
        }

        // clear screen receiver
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        super.onDestroy();
    }

    /**
     * The hardware menu key opens the header's own menu; returning false keeps the system options
     * menu from appearing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // call the super class handling
        super.onPrepareOptionsMenu(menu);

        Logger.log("onPrepareOptionsMenu");
        // show the header menu instead
        activityHeader.showMenu();

        // false to prevent display
        return false;
    }

    /**
     * Re-enables list refreshes and, when ScreenReceiver reports the screen was turned off, starts
     * the password login before this screen is used again.
     */
    @Override
    protected void onResume() {
        Logger.log("ChatMessage onResume");

        // allow list refresh again
        refreshListInProgress = false;

        // start login activity
        if (ScreenReceiver.wasScreenOff()) {
            AppUtils.startPasswordLogin(this, db);
        }

        super.onResume();
    }

    /**
     * Marks the bundle so onCreate can tell a recreated activity from a fresh one through
     * resumedFromState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("isResumedActivity", true);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each start marks the buddy as read and hidden, refreshes the sync button, publishes
     * messageGuid as MessageHelper.currentUser and asks for a list refresh; onStop reverses the
     * hidden flag and the current user.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            // no longer in background when started
            stoppedInBackground = false;

            if (Logger.isEnabled()) {
                Logger.log("ChatMessages onStart isResumedActivity:" + resumedFromState);
                Logger.log("ChatMessages onStart fistStart:" + firstStart);

                if (titleText != null) {
                    Logger.log("ChatMessages onStart ChatMessagesCount:" + titleText.getText());
                }
                Logger.log("ChatMessages onStart ChatMessagesCount:" + instanceCount);
                Logger.log("ChatMessages onStart ChatMessagesIndex:" + instanceIndex);
                Logger.log("ChatMessages onStart receivedUpdateWhenStop:" + receivedUpdateWhenStopped);
            }

            try {
                // reset buddy visibility if current buddy
                Buddy bb = MessageHelper.getBuddy(userId);
                bb.pendingCount = 0;
                bb.hidden = true;

                db.saveBuddy(bb);
                BuddyViews.hideBuddyNotification(this, bb.getUserId());

                // get sync buddy update
                if (bb.syncOutlook || bb.getVcClientLevel() == 2) {
                    showSyncButton = true;
                } else {
                    showSyncButton = false;
                }

                // show sync to outlook button
                if (syncButtonLayout != null) {
                    if (bb != null && bb.getVcClientLevel() == 2 && !AppUtils.isNullOrEmpty(bb.machineName)) {
                        syncButtonLayout.setVisibility(View.VISIBLE);
                    } else {
                        syncButtonLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ee) {
                Logger.log("onStart Get Outlook client Error:" + ee.getMessage());
            }
            updateActionButtons();

            // Holds the guid, or null when none was given; onStop sets it back to null.
            MessageHelper.currentUser = messageGuid;

            // hide list and show waiting animation
            if (firstStart) {
                if (messageList != null) {
                    messageList.setVisibility(View.INVISIBLE);
                }
                showLoadProgress();
            }

            // refresh on first start or after an update arrived while stopped
            updateMessageList(firstStart || receivedUpdateWhenStopped);

            // set flags to false
            firstStart = false;
            receivedUpdateWhenStopped = false;
        } catch (Exception e) {
            Logger.log("onStart Error:" + e.getMessage());
        }
    }

    /**
     * Clears the buddy's hidden flag, hides the list so a background update does not draw into it,
     * clears MessageHelper.currentUser and records that the screen is stopped, with
     * receivedUpdateWhenStopped starting from false for this stop.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (Logger.isEnabled()) {
            if (titleText != null) {
                Logger.log("ChatMessages onStop ChatMessagesCount:" + titleText.getText());
            }
            Logger.log("ChatMessages onStop ChatMessagesCount:" + instanceCount);
            Logger.log("ChatMessages onStop ChatMessagesIndex:" + instanceIndex);
        }

        pauseUpdates();

        try {
            // reset buddy visibility if current buddy
            Buddy bb = MessageHelper.getBuddy(userId);
            bb.hidden = false;
        } catch (Exception ee) {
            // do nothing
        }

        // hide as the buddy list may not be correct after returning
        try {
            // hide the current list so the list does not show error while
            // background update
            messageList.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }

        MessageHelper.currentUser = null;
        stoppedInBackground = true;
        receivedUpdateWhenStopped = false;
    }
}
