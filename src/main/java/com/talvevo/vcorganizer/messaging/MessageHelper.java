/*
 * Static helpers shared by the chat and sharing screens. They keep the in-memory buddy roster and
 * subscription list, read per-user preferences, and work out storage folders on external storage.
 * They also build chat rows, comment lists and member lists for organizer items, decide whether a
 * sender may read or update a shared item, and push queued messages through the XMPP connection
 * holder. Every roster lookup reads buddyMap, which loadBuddy fills and clearBuddyList empties, so
 * until buddies are loaded those lookups return null, report offline, or report client level 0.
 * The sharing checks load a note, event, task or contact by item type (1, 2, 3, 4) and branch on
 * its share mode: 0 shares by category, and any other value uses the item's own share list.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvevo.vcorganizer.AesCrypto;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.AttachmentRequest;
import com.talvevo.vcorganizer.AttachmentUtils;
import com.talvevo.vcorganizer.CalendarCache;
import com.talvevo.vcorganizer.CategoryColor;
import com.talvevo.vcorganizer.CategoryInfo;
import com.talvevo.vcorganizer.Contact;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.IconManager;
import com.talvevo.vcorganizer.ItemEntity;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.TaskItem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * All fields are static, so every screen and service in the process sees the same roster,
 * subscription list, password cache and name override. A value set in one place is read everywhere
 * else until it is overwritten or cleared.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class MessageHelper {

    /**
     * These are ARGB colours for the buddy name label in chat rows. getChatMessageLayout uses
     * offlineColor for senders missing from buddyMap and for buddies whose isVCClient() is false,
     * and onlineColor for the rest.
     */
    public static int offlineColor = 0xAA666666;
    public static int onlineColor = 0xDD6666FF;
    public static int highlightColor = 0xDDFF6666;
    /**
     * Both lists are matched with endsWith against the lowercased file name. Entries written with
     * a leading dot need the dot, and bare entries match any name ending in those letters. For
     * example, "Clip.MP4" becomes "clip.mp4" and matches "mp4", while "song.flac" matches ".flac"
     * only because the dot is present in the name.
     */
    private static final String[] imageExtensions = {"jpg", "png", "gif", ".jpeg", ".webp"};
    private static final String[] mediaExtensions = {"3gp", "mp4", "m4a", "aac", ".flac", ".mp3", ".xmf", ".mxmf", ".wav", ".webm", ".mkv", ".ts", "ogg"};
    /**
     * globalPassword caches the decrypted value from the shared "vcChat" profile. Once
     * passwordLoaded is true, getGlobalPassword returns this field without touching preferences.
     * setGlobalPassword sets both fields together.
     */
    public static String globalPassword = "";
    public static boolean passwordLoaded = false;
    /**
     * clearBuddyList sets this back to null when the roster is emptied.
     */
    public static String currentAccount = null;
    public static String currentUser = null;
    public static int viewMode = 0;

    public static boolean isLoaded = false;

    /**
     * Pending presence subscription requests, holding at most one entry per sender address.
     * addSubscription re-sorts the list with NameComparator after each insertion, and
     * deleteSubscription removes the first entry whose getFrom matches.
     */
    public static final ArrayList<org.jivesoftware.smack.packet.Presence> subscriptions = new ArrayList<org.jivesoftware.smack.packet.Presence>();
    /**
     * buddyList and buddyMap are filled together by loadBuddy and emptied together by
     * clearBuddyList. The map is keyed by getUserId, so loading the same id twice replaces the map
     * entry but leaves two entries in the list.
     */
    public static final ArrayList<Buddy> buddyList = new ArrayList<Buddy>();
    public static final TreeMap<String, Buddy> buddyMap = new TreeMap<String, Buddy>();
    public static Buddy emptyBuddy = new Buddy();
    /** Failed sends of the current Outlook sync request; reset when a request is built. */
    public static int failedCount = 0;

    /**
     * Created on the first addIcons call with the context of that call, then reused for every
     * later call.
     */
    private static SmileyParser smileyCache = null;
    /**
     * Set as a pair by setNameOverride. getOverrideName returns overrideName only for the id
     * stored in overrideUserId.
     */
    public static String overrideUserId = null;
    public static String overrideName = null;
    public static int selectedIndex = 0;

    /**
     * Each item type refreshes its own slice of CalendarCache and then drops the database's table
     * cache: 2 uses events with kind 0, 3 uses tasks with kind 1, and 4 uses contacts with kind 2.
     * Any other type does nothing. The first id passed to modifyItemInCache is always -1.
     */
    static void invalidateItemCache(ContactDatabase dba, int itemType, long rowId) {
        boolean recur = false;
        if (itemType == 2) {
            // Only events carry a recurring flag into the cache update. It is read from the row's
            // IsRecurring setting through AppUtils.isTrue, and tasks and contacts always pass
            // false.
            recur = AppUtils.isTrue(dba.getStringSetting("events", rowId, "IsRecurring"));
            CalendarCache.modifyItemInCache(dba.context, dba, -1L, rowId, 0, recur);
            dba.invalidateCache("events");
        }

        if (itemType == 3) {
            Logger.log("SelectItemMember Invalidate Task Cache rowid:" + rowId);
            CalendarCache.modifyItemInCache(dba.context, dba, -1L, rowId, 1, false);
            dba.invalidateCache("tasks");
        }

        if (itemType == 4) {
            CalendarCache.modifyItemInCache(dba.context, dba, -1L, rowId, 2, false);
            dba.invalidateCache("contacts");
        }
    }

    /**
     * Returns true only when an active network exists and reports both connected and available. A
     * missing active network, which getActiveNetworkInfo signals with null, counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.isConnected() == false) {
            return false;
        }
        if (networkInfo.isAvailable() == false) {
            return false;
        }
        return true;
    }

    /**
     * Result values: -1 for item types outside 1 to 4, 0 when reading settings throws, and
     * otherwise the broadcast mode. The mode comes from the item's own item_auto_comment_bc
     * setting, or from the database's category-level value when the item is shared by category.
     */
    public static int getItemAutoBroadCastMode(TaskDatabase dba, int item_type, long rowid) {
        int auto_bc_mode = 0;
        int share_mode = 0;
        String tableName;
        try {
            Logger.log("getItemAutoBroadCastMode item_type:" + item_type);
            if ((item_type == 1) || (item_type == 3) || (item_type == 2) || (item_type == 4)) {
                tableName = AppUtils.getTableName(item_type);
            } else {
                Logger.log("getItemAutoBroadCastMode, invalid item type, skip broadcast");
                return -1;
            }
            auto_bc_mode = dba.getIntSetting(tableName, rowid, "item_auto_comment_bc", 0);
            share_mode = dba.getIntSetting(tableName, rowid, "item_share_mode", 0);
            Logger.log("getItemAutoBroadCastMode shareMode:" + share_mode);
            Logger.log("getItemAutoBroadCastMode auto_bc_mode:" + auto_bc_mode);
            // items shared by category take the category's broadcast mode
            if (share_mode == 0) {
                // Example: a task (type 3) with item_share_mode 1 returns its own
                // item_auto_comment_bc value, such as 1. With item_share_mode 0, the stored value
                // is discarded and dba.getAutoBroadcastMode(3, rowid) decides.
                auto_bc_mode = dba.getAutoBroadcastMode(item_type, rowid);
            }
        } catch (Exception ex) {
            Logger.log("getItemAutoBroadCastMode Error:" + ex.getMessage());
            return 0;
        }
        return auto_bc_mode;
    }

    /**
     * Treats null as an empty string, so (null, "") and ("", null) compare equal, while ("a",
     * null) does not. The comparison is case-sensitive because it uses String.compareTo.
     */
    public static boolean isEqualString(String str1, String str2) {
        if ((str1 == null) && (str2 == null)) {
            return true;
        }

        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        return (str1.compareTo(str2) == 0);
    }

    /**
     * Null or empty names are never images. Matching is by suffix only, and the file itself is
     * never opened.
     */
    public static boolean isImageFile(String filename) {
        if (isBlank(filename)) {
            return false;
        }
        try {
            String file = filename.toLowerCase();
            for (String ext : imageExtensions) {
                if (file.endsWith(ext)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Matches the three letters without a dot, so any name ending in "pdf" counts, with or without
     * an extension separator.
     */
    public static boolean isPdfFile(String filename) {
        if (isBlank(filename)) {
            return false;
        }
        try {
            String file = filename.toLowerCase();
            return file.endsWith("pdf");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Uses the same suffix test as isImageFile but against mediaExtensions. getDownloadDirectory
     * uses it to pick the movies folder.
     */
    public static boolean isMediaFile(String filename) {
        if (isBlank(filename)) {
            return false;
        }
        try {
            String file = filename.toLowerCase();
            for (String ext : mediaExtensions) {
                if (file.endsWith(ext)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the length reported by MediaPlayer, which is in milliseconds, or -1 on any failure.
     * MediaPlayer.create returns null when the source cannot be prepared, so getDuration then
     * throws and the catch turns that into -1. The player is released right away because it is
     * only used to read the length.
     */
    public static int getVoiceDuration(Context context, String strFile) {
        int duration = -1;
        try {
            MediaPlayer play = MediaPlayer.create(context, Uri.parse(strFile));
            duration = play.getDuration();
            play.release();
            Logger.log("getVoiceDuration strFile duration:" + duration);
        } catch (Exception ex) {
            Logger.log("getVoiceDuration Error:" + ex.getMessage());
            duration = -1;
        }
        return duration;
    }

    /**
     * Crops to a square whose side is the shorter dimension. A landscape image keeps its
     * horizontal centre: 400x300 gives x offset (400-300)/2 = 50 and a 300x300 crop. A portrait
     * image starts one third of the excess from the top: 300x500 gives y offset 200/3 = 66. Square
     * input and any exception both return the original bitmap.
     */
    public static Bitmap squareImage(Bitmap image, int ratio) {
        Bitmap squareImage;
        try {
            if (image.getWidth() > image.getHeight()) {
                int image_width = image.getHeight();
                Logger.log("COMM_CHAT.squareImage image_width:" + image_width);
                squareImage = Bitmap.createBitmap(image, (image.getWidth() - image_width) / 2, 0, image_width, image_width);
            } else if (image.getWidth() < image.getHeight()) {
                int image_width = image.getWidth();
                int offset = (image.getHeight() - image_width) / 3;
                squareImage = Bitmap.createBitmap(image, 0, offset, image_width, image_width);
            } else {
                squareImage = image;
            }

            return squareImage;
        } catch (Exception ex) {
            Logger.log("squareImage Error:" + ex.getMessage());
        }
        return image;
    }

    public static CharSequence addIcons(Context context, String text) {
        // Uses an icon size of 32 when the caller gives none.
        return addIcons(context, text, 32);
    }

    /**
     * Smiley replacement runs first, and IconManager then adds its own spans on top of that
     * result. If either step throws, the untouched text is returned so the message still displays.
     */
    public static CharSequence addIcons(Context context, String text, int iconSize) {
        try {
            if (smileyCache == null) {
                smileyCache = new SmileyParser(context);
            }
            return IconManager.applyIconSpans(context, smileyCache.applySmileys(text, iconSize), iconSize);
        } catch (Exception ex) {
            Logger.log("addIcons Error:" + ex.getMessage());
        }
        return text;
    }

    /**
     * Fills one chat or comment row from an AttachmentRequest. It inflates chat_msg_row_all when
     * ll is null, otherwise it reuses the given row. The row's visibility, text and alignment are
     * reset first, and then set from the message: direction (own or incoming), file type, the time
     * to show, the sender's roster entry and the avatar. Any exception is logged and the row is
     * returned as far as it was filled.
     */
    public static LinearLayout getChatMessageLayout(Context context, ContactDatabase dba, LinearLayout ll, int image_max_size, String strCurrentUserID, AttachmentRequest me, int item_type, long rowid) {
        if (ll == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ll = (LinearLayout) vi.inflate(R.layout.chat_msg_row_all, null);
        }
        try {
            SimpleDateFormat sdf_today = new SimpleDateFormat(AppUtils.dateTimeFormat);
            SimpleDateFormat sdf_time = new SimpleDateFormat(AppUtils.timeFormat);

            LinearLayout ll_text = (LinearLayout) ll.findViewById(R.id.ll_chat_message);
            TextView messageText = (TextView) ll.findViewById(R.id.tv_chat_message);
            TextView dateString = (TextView) ll.findViewById(R.id.tv_chat_sent_at);
            TextView todayString = (TextView) ll.findViewById(R.id.tv_date);

            ImageView iv_readstatus = (ImageView) ll.findViewById(R.id.msg_status_image);
            ImageView iv_communication = (ImageView) ll.findViewById(R.id.msg_type_image);
            ImageView iv_play = (ImageView) ll.findViewById(R.id.play_image);
            Button btnCancel = (Button) ll.findViewById(R.id.btnCancel);
            Button btnAccept = (Button) ll.findViewById(R.id.btnAccept);

            // Both action buttons are hidden on every call, so a reused row never shows buttons
            // left from an earlier message.
            btnCancel.setVisibility(View.GONE);
            btnAccept.setVisibility(View.GONE);

            iv_play.setVisibility(View.GONE);
            iv_communication.setVisibility(View.GONE);
            LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params_text.setMargins(10, 10, 10, 10);
            messageText.setLayoutParams(params_text);

            // Comment rows show at most two lines of text.
            messageText.setMaxLines(2);

            String message = null;
            int actionStatus = me.status;
            // Stored times are UTC strings and are converted to local time before display. A
            // missing sentAt leaves mstr_senton null, which later selects createAt as the time to
            // show.
            String mstr_date = ConvertTimeFromUTC(me.createAt);
            String mstr_senton = null;
            if (!AppUtils.isNullOrEmpty(me.sentAt))
                mstr_senton = ConvertTimeFromUTC(me.sentAt);

            String strMyUserId = me.fromUser;
            String strSender = me.toUser;
            message = me.message;
            String strCreator = me.creator;

            // The "[FILE]" placeholder is replaced by a readable label. Voice is tested before
            // image, so a file that isVoiceFile accepts is labelled a voice message even when its
            // suffix also looks like an image.
            if (AppUtils.isEqualNullSafe(message, "[FILE]")) {
                if (SyncSessionManager.isVoiceFile(me.strFile)) {
                    message = context.getString(R.string.voice_message);
                } else {
                    if (isImageFile(me.strFile)) {
                        message = context.getString(R.string.photo_message);
                    } else {
                        message = context.getString(R.string.file_message);
                    }
                }
            }

            // The type icon uses INVISIBLE rather than GONE for plain messages. Its space is kept,
            // so text in rows with and without icons lines up.
            if (SyncSessionManager.isVoiceFile(me.strFile)) {
                iv_communication.setVisibility(View.VISIBLE);
                iv_communication.setImageResource(R.drawable.voice16);
            } else if (isImageFile(me.strFile)) {
                iv_communication.setVisibility(View.VISIBLE);
                iv_communication.setImageResource(R.drawable.photo16);
            } else {
                iv_communication.setVisibility(View.INVISIBLE);
            }

            ll_text.setOnClickListener(new MessageClickListener(context, item_type, rowid));
            todayString.setVisibility(View.GONE);

            // isMe stays true unless fromUser differs from the current user. A null fromUser or a
            // null current id makes compareTo throw, the empty catch swallows it, and the row is
            // then drawn as one of the user's own messages.
            boolean isMe = true;
            try {
                if (strMyUserId.compareTo(strCurrentUserID) != 0)

                {
                    isMe = false;
                }
            } catch (Exception ex) {
                // keep isMe when the sender is unknown
            }
            btnCancel.setVisibility(View.GONE);

            // Smileys and icons are applied before wrapping in SpannableString, so the spans added
            // by addIcons reach the TextView.
            CharSequence styledMessage = addIcons(context, message);
            messageText.setText(new SpannableString(styledMessage));

            iv_readstatus.setVisibility(View.GONE);
            dateString.setText(" ");

            // only these statuses carry a time to show
            if ((actionStatus == -1) || (actionStatus == 3) ||
                    (actionStatus == 1) || (actionStatus == 2) ||
                    (actionStatus == 6) || (actionStatus == 7) ||
                    (actionStatus == 12) || (actionStatus == 13) ||
                    (actionStatus == 15) || (actionStatus == 0))
            {
                // Only the statuses listed in the condition above get a time. For every other
                // status the label keeps the single space set just before.
                Calendar sdf_msg_time = null;
                try {
                    // sentAt wins over createAt when present. parseTimestamp reads only the first
                    // 12 characters (yyyyMMddHHmm), so seconds are dropped. A string that is too
                    // short or not numeric throws, and the empty catch leaves the time blank.
                    if (mstr_senton == null) {
                        sdf_msg_time = MessageHelper.parseTimestamp(mstr_date);
                    } else {
                        sdf_msg_time = MessageHelper.parseTimestamp(mstr_senton);
                    }

                    // Messages from today show only the time plus the localized "today" word.
                    // Older ones use the full AppUtils.dateTimeFormat.
                    if (isToday(sdf_msg_time)) {
                        String sDisplay = sdf_time.format(sdf_msg_time.getTime());
                        dateString.setText(sDisplay + ", " + context.getString(R.string.today));
                    } else {
                        String sDisplay = sdf_today.format(sdf_msg_time.getTime());
                        dateString.setText(sDisplay);
                    }

                } catch (Exception ex) {
                    // leave the time blank when it cannot be parsed
                }
            }

            // Incoming messages align left on the incoming bubble and outgoing ones align right.
            // Both sides use identical layout params with 10 px margins.
            if (!isMe) {
                ll_text.setGravity(Gravity.LEFT);
                ll_text.setBackgroundResource(R.layout.chat_msg_incomming);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                params.setMargins(10, 10, 10, 10);
                ll_text.setLayoutParams(params);
            } else {
                ll_text.setGravity(Gravity.RIGHT);
                ll_text.setBackgroundResource(R.layout.chat_msg_outgoing);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                params.setMargins(10, 10, 10, 10);
                ll_text.setLayoutParams(params);
            }

            ImageView iv_buddy_image_left = (ImageView) ll.findViewById(R.id.buddyImageLeft);

            TextView label_buddy_left = (TextView) ll.findViewById(R.id.buddyName);
            ImageView iv_mystate = (ImageView) ll.findViewById(R.id.buddyStateLeft);

            TextView tvSpacer = (TextView) ll.findViewById(R.id.tvSpacer);
            // For incoming rows, the displayed sender is the item's creator, falling back to
            // fromUser when the creator is empty. For the user's own rows, strSender stays toUser,
            // so the avatar lookup below targets the recipient.
            if (isMe == true) {
                tvSpacer.setVisibility(View.VISIBLE);
            } else {
                strSender = strCreator;

                if (AppUtils.isNullOrEmpty(strSender)) {
                    strSender = strMyUserId;
                }
                tvSpacer.setVisibility(View.GONE);
            }

            // Senders missing from buddyMap show their raw id, no availability icon and the
            // offline colour. Known buddies show their display name and the icon for their state.
            try {
                Buddy friend = MessageHelper.getBuddy(strSender);
                int stateValue = 0;
                int buddyColor = MessageHelper.offlineColor;
                if (friend == null) {
                    iv_mystate.setVisibility(View.GONE);
                    label_buddy_left.setText(strSender);
                    buddyColor = MessageHelper.offlineColor;
                } else {
                    stateValue = friend.getState();
                    iv_mystate.setVisibility(View.VISIBLE);
                    label_buddy_left.setText(friend.getDisplayName());
                    int bid = BuddyViews.getAvailabilityIcon(stateValue);
                    iv_mystate.setImageResource(bid);
                    if (friend.isVCClient()) {
                        buddyColor = MessageHelper.onlineColor;
                    } else {
                        buddyColor = MessageHelper.offlineColor;
                    }
                }
                label_buddy_left.setBackgroundColor(buddyColor);
            } catch (Exception ex1) {
                Logger.log("Get BuddyError: " + ex1.getMessage());
            }

            // getProfileImagePath creates the buddy's profile folder and .nomedia file as a side
            // effect, even for rows that never show an avatar.
            String strFile = MessageHelper.getProfileImagePath(context, strSender);
            File fFile = new File(strFile);

            RelativeLayout.LayoutParams sendFileParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            iv_buddy_image_left.setLayoutParams(sendFileParams);

            Logger.log("getChatCommentLayout image file, strFile:" + strFile);

            if (!isMe) {
                try {

                    // Avatars are loaded only for incoming rows, and only when the profile image
                    // file exists. Rect(0,0,-1,-1) has width() and height() of -1, so loadBitmap
                    // receives -1 for both size arguments. When the file is missing, the default
                    // buddy drawable is used.
                    if (fFile.exists()) {
                        Rect nRect = new Rect();
                        nRect.set(0, 0, -1, -1);
                        int i_width = nRect.width();
                        int i_height = nRect.height();
                        BitmapWorkerTask.loadBitmap(strFile, -1, i_width, i_height, iv_buddy_image_left);
                        Logger.log("getChatCommentLayout image exist.");
                    } else {
                        iv_buddy_image_left.setImageResource(R.drawable.buddy_default);
                        Logger.log("getChatCommentLayout image does not exist.");
                    }
                } catch (Exception ex) {
                    Logger.log("getChatCommentLayout load image error:" + ex.getMessage());
                }
            }

            // Tapping the avatar column opens the sender's contact. The column is hidden on the
            // user's own rows, which leaves the spacer visible instead.
            RelativeLayout rl_left = (RelativeLayout) ll.findViewById(R.id.rl_left);
            rl_left.setOnClickListener(new ContactClickListener(context, strSender));
            if (isMe == true) {
                rl_left.setVisibility(View.GONE);
            } else {
                rl_left.setVisibility(View.VISIBLE);

            }
        } catch (Exception ex) {
            Logger.log("MessageAdapter getView Error:" + ex.getMessage());
        }
        return ll;
    }

    /**
     * Builds a 12-character yyyyMMddHHmm string in the calendar's own time zone, padding each part
     * to two digits. Calendar months are 0-based, so month index 2 becomes "03"; an hour of 9
     * becomes "09". The output has the layout parseTimestamp reads back.
     */
    public static String formatTimestamp(Calendar cal)
    {
        String tm_str = "";
        String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
        String mday = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        String minute = Integer.toString(cal.get(Calendar.MINUTE));

        tm_str =  Integer.toString(cal.get(Calendar.YEAR))+
                (month.length()==1?"0"+month:month)+
                (mday.length()==1?"0"+mday:mday)+
                (hour.length()==1?"0"+hour:hour)+
                (minute.length()==1?"0"+minute:minute);
        return tm_str;
    }
    /**
     * Each user id has its own SharedPreferences file. The id first loses any "/resource" part, so
     * "user@host/phone" reads the "user@host" file, and a blank id falls back to the shared
     * "vcChat" profile. A stored value of another type makes getBoolean throw ClassCastException,
     * which the catch turns into defValue.
     */
    public static boolean getPrefBoolean(Context context, String strUserId, String strItemName, boolean defValue) {
        try {
            strUserId = getUserId(strUserId);
            String strProfile;
            if (isBlank(strUserId)) {
                strProfile = "vcChat";
            } else {
                strProfile = strUserId;
            }
            SharedPreferences prefs = context.getSharedPreferences(
                    strProfile, Context.MODE_PRIVATE);
            return prefs.getBoolean(strItemName, defValue);
        } catch (Exception ex) {
            Logger.log("getPrefValue Error:" + ex.getMessage());
        }
        return defValue;
    }

    /**
     * Uses the same profile selection as getPrefBoolean. A type mismatch, or any other failure,
     * yields defValue.
     */
    public static long getPrefLong(Context context, String strUserId, String strItemName, long defValue) {
        try {
            strUserId = getUserId(strUserId);
            String strProfile;
            if (isBlank(strUserId)) {
                strProfile = "vcChat";
            } else {
                strProfile = strUserId;
            }
            SharedPreferences prefs = context.getSharedPreferences(
                    strProfile, Context.MODE_PRIVATE);
            return prefs.getLong(strItemName, defValue);
        } catch (Exception ex) {
            Logger.log("getPrefValue Error:" + ex.getMessage());
        }
        return defValue;
    }

    /**
     * Uses the same profile selection as getPrefBoolean. isAutoAccept relies on the null-user case
     * landing in "vcChat" for its global fallback.
     */
    public static String getPrefString(Context context, String strUserId, String strItemName, String defValue) {
        try {
            strUserId = getUserId(strUserId);
            String strProfile;
            if (isBlank(strUserId)) {
                strProfile = "vcChat";
            } else {
                strProfile = strUserId;
            }
            SharedPreferences prefs = context.getSharedPreferences(
                    strProfile, Context.MODE_PRIVATE);
            return prefs.getString(strItemName, defValue);
        } catch (Exception ex) {
            Logger.log("getPrefValue Error:" + ex.getMessage());
        }
        return defValue;
    }

    /**
     * Returns <app dir>/profiles/<id>, with the id stripped of its resource part and "vcChat" used
     * when it is blank. Missing folders are created, and a .nomedia file is added so Android's
     * media scanner skips the stored images. When creation fails, the bare app directory is
     * returned.
     */
    public static String getBuddyDataPath(Context context, String strBuddy) {
        try {
            if (isBlank(strBuddy)) {
                strBuddy = "vcChat";
            }
            strBuddy = getUserId(strBuddy);
            String strPath = getAppDirectory() + "/profiles/" + strBuddy;
            File fPath = new File(strPath);
            if (!fPath.exists()) {
                fPath.mkdirs();
            }
            File filenomedia = new File(fPath, ".nomedia");
            if (!filenomedia.exists()) {
                filenomedia.createNewFile();
            }
            return strPath;
        } catch (Exception ex) {
            Logger.log("getBuddyDataPath  Error: " + ex.getMessage());
        }
        return MessageHelper.getAppDirectory();
    }

    /**
     * Builds the path only. The image file itself may not exist, which is why getChatMessageLayout
     * checks exists() before loading.
     */
    public static String getProfileImagePath(Context context, String strBuddy) {
        return MessageHelper.getBuddyDataPath(context, strBuddy) + "/profile_image";
    }

    /**
     * Fixed file name per buddy. saveScaledImage overwrites this file on each call.
     */
    public static String getWallpaperPath(Context context, String strBuddy) {
        return MessageHelper.getBuddyDataPath(context, strBuddy) + "/wallpaper.jpg";
    }

    /**
     * Rebuilds ll_friends from scratch. An unshared item gets only a "not shared" note and returns
     * 0. Otherwise a header with the member count, one row per member and a button bar are added,
     * and the member count is returned. Share mode 0 lists the users of the item's categories.
     * Other modes list the item's own share list, sorted by name. Any exception returns 0, and the
     * container may be left partly filled.
     */
    public static int getFriendsLayout(Activity context, ContactDatabase dba, int item_type, long rowid, String strSharedWith, String vcard_userid_owner, String strSummary, int xmlVersion, boolean useSkype, int share_mode, String categories, boolean bSupportEdit, LinearLayout ll_friends) {
        try {
            Logger.log("getFriendsLayout share_mode:" + share_mode);
            Logger.log("getFriendsLayout share_to:" + strSharedWith);
            BuddyViews.initBuddyList(dba);
            ll_friends.removeAllViews();
            if (isShareItem(context, item_type, rowid, share_mode) == false) {
                TextView tvNote = new TextView(context);
                tvNote.setText(R.string.not_shared);
                tvNote.setPadding(10, 20, 10, 20);
                ll_friends.addView(tvNote);
                return 0;
            }

            Context app = dba.context;

            ArrayList<Buddy> buddyBuffer = new ArrayList<Buddy>();
            if (share_mode == 0) {
                // Category members are not re-sorted here, so their order is whatever
                // loadCategoryBuddies produced.
                getUsersInCategory(dba, categories, buddyBuffer);
            } else {
                AppUtils.loadSharedUsers(context, strSharedWith, buddyBuffer);
                Collections.sort(buddyBuffer, new BuddyNameComparator());
            }
            Logger.log("getFriendLayout share_to:" + strSharedWith);

            // The header icon shows why the members are there: the category icon for mode 0,
            // otherwise the icon for the item type. An unknown type keeps -1, which is passed to
            // createGroupBar as is.
            int icon = -1;
            if (share_mode == 0) {
                icon = R.drawable.category16;
            } else {
                if (item_type == 4) {
                    icon = R.drawable.contacts16;
                } else if (item_type == 2) {
                    icon = R.drawable.cal16;
                } else if (item_type == 3) {
                    icon = R.drawable.task16;
                } else if (item_type == 1) {
                    icon = R.drawable.note16;
                }
            }

            String sCount = "" + buddyBuffer.size();

            ll_friends.addView(AppUtils.createGroupBar(context, app.getString(R.string.member), icon, sCount, true), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_friends.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 0, 0);

            // An item marked shared but with no resolved members still shows the header with count
            // 0, followed by the "not shared" note.
            if (buddyBuffer.size() == 0) {
                TextView tvNote = new TextView(context);
                tvNote.setText(R.string.not_shared);
                tvNote.setPadding(10, 20, 10, 20);
                ll_friends.addView(tvNote);
            }

            for (int i = 0; i < buddyBuffer.size(); i++) {
                LinearLayout ll_item = null;
                if (share_mode == 0) {
                    // Category members are drawn with their own vcSupported flag and a fixed mode
                    // of 1, instead of the caller's useSkype and share_mode.
                    ll_item = BuddyViews.createSelectItemLayout(context, dba, buddyBuffer.get(i), buddyBuffer.get(i).vcSupported, 1);
                } else {
                    ll_item = BuddyViews.createSelectItemLayout(context, dba, buddyBuffer.get(i), useSkype, share_mode);
                }
                if (ll_item != null) {
                    ll_friends.addView(ll_item, params);
                }
            }

            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 0, 5);

            LinearLayout.LayoutParams paramsBtnOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            LinearLayout ll_buttons = new LinearLayout(context);

            // The empty text view takes weight 1, which pushes the following buttons to the right
            // edge of the bar.
            TextView tv_blank = new TextView(context);
            tv_blank.setText(" ");

            ll_buttons.addView(tv_blank, paramsBtnOne);
            // The resend button needs all three conditions: the type is not 7, at least one member
            // exists, and the item is owner-shared (mode 1). Its listener resends to the current
            // members.
            if ((item_type != 7) && (buddyBuffer.size() > 0) && (share_mode == 1)) {
                LinearLayout ll_button1 = new LinearLayout(context);
                ll_button1.setPadding(10, 5, 15, 10);
                ll_button1.setBackgroundResource(R.drawable.main_button_center);
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.ic_menu_resend);
                ll_button1.addView(iv);

                ll_buttons.addView(ll_button1);
                ll_button1.setOnClickListener(new SendClickListener(share_mode, dba, categories, item_type, rowid));
                if (share_mode == 1) {
                    TextView tv_ver = new TextView(context);
                    tv_ver.setText("");
                    tv_ver.setBackgroundColor(Color.LTGRAY);
                    LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
                    params_line.setMargins(20, 5, 20, 10);
                    ll_buttons.addView(tv_ver, params_line);
                }
            }

            // The edit-members button is offered only for owner-shared items whose caller allows
            // editing.
            if ((share_mode == 1) && bSupportEdit) {
                LinearLayout ll_button2 = new LinearLayout(context);
                ll_button2.setPadding(15, 5, 0, 10);
                ll_button2.setGravity(Gravity.RIGHT);

                ImageView iv2 = new ImageView(context);
                iv2.setImageResource(R.drawable.ic_menu_edit_group);
                ll_button2.addView(iv2);

                ll_button2.setBackgroundResource(R.drawable.main_button_center);
                ll_button2.setOnClickListener(new SendMessageClickListener(dba, item_type, rowid, strSummary, useSkype, share_mode));

                ll_buttons.addView(ll_button2);
                boolean showEditBtn = true;
                // The button is hidden when an owner id is known and differs from the signed-in
                // user. A null owner leaves it visible.
                if ((vcard_userid_owner != null) && ((AppUtils.isEqualNullSafe(vcard_userid_owner, GroupStore.getInstance(dba.context).getCurrentUserId()) == false))) {
                    showEditBtn = false;
                    ll_button2.setVisibility(View.GONE);
                }
                if (showEditBtn) {
                    ll_button2.setVisibility(View.VISIBLE);
                }
            }

            ll_friends.addView(ll_buttons, params);
            Logger.log("getFriendLayout ll_friends.getChildCount():" + ll_friends.getChildCount());
            return buddyBuffer.size();
        } catch (Exception ex) {
            Logger.log("getFriendLayout Error:" + ex.getMessage());
        }
        return 0;
    }

    /**
     * Shows up to max_count comment rows for the item identified by guid. An empty guid returns 0
     * before touching the view. The return value is the number of messages loaded, which can be
     * larger than the number of rows drawn. Any exception returns 0.
     */
    public static int getCommentLayout(Activity context, ContactDatabase dba, String guid, int display_count, LinearLayout ll_comments, int max_count, int msg_display_count, int RefItemType, long RefItemID) {
        try {
            if (AppUtils.isNullOrEmpty(guid)) {
                return 0;
            }
            Context app = dba.context;
            Logger.log("getCommentLayout guid:" + guid);
            ArrayList<AttachmentRequest> messageBufferAll = new ArrayList<AttachmentRequest>();
            dba.loadMessages(guid, messageBufferAll, max_count, msg_display_count);
            Logger.log("getCommentLayout messageBufferAll.size():" + messageBufferAll.size());
            String sCount = "" + messageBufferAll.size();
            ll_comments.removeAllViews();
            ll_comments.addView(AppUtils.createGroupBar(context, app.getString(R.string.comment), -1, sCount, true), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_comments.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 0, 0);

            BuddyViews.initBuddyList(dba);
            // Half the screen width is passed to each row as its image size limit.
            int maxItemwidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.5);

            String strCurrentUserID = GroupStore.getInstance(dba.context).getCurrentUserId();
            long latestId = -1;
            // The loop stops at whichever is smaller, max_count or the number of loaded messages.
            for (int i = 0; i < max_count; i++) {
                if (i >= messageBufferAll.size()) {
                    break;
                }
                LinearLayout ll_item = MessageHelper.getChatMessageLayout(context, dba, null, maxItemwidth, strCurrentUserID, messageBufferAll.get(i), RefItemType, RefItemID);
                // latestId is taken from the first row only. The open-chat button below appears
                // only when that first message has a positive row id.
                if (latestId < 0) {
                    latestId = messageBufferAll.get(i).rowId;
                }
                if (ll_item != null) {
                    ll_comments.addView(ll_item, params);
                }
            }
            if (latestId > 0) {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 0, 5);
                LinearLayout ll_button2 = new LinearLayout(context);
                ll_button2.setPadding(0, 5, 0, 10);
                ll_button2.setGravity(Gravity.RIGHT);
                ImageView iv2 = new ImageView(context);
                iv2.setImageResource(R.drawable.menu_chat);
                ll_button2.addView(iv2);
                ll_button2.setBackgroundResource(R.drawable.main_button_center);
                // Tapping the button opens the full conversation for the referenced item.
                ll_button2.setOnClickListener(new OpenItemClickListener(context, RefItemType, RefItemID));
                ll_comments.addView(ll_button2, params);
            }

            Logger.log("getCommentLayout ll_comments.getChildCount():" + ll_comments.getChildCount());
            return messageBufferAll.size();
        } catch (Exception ex) {
            Logger.log("getCommentLayout Error:" + ex.getMessage());
        }
        return 0;
    }

    public static void openEditComment(Context context, int comment_ref_type, long comment_ref_id) {
        try {
            // ChatMessages receives the referenced item's row id and type, which it uses to show
            // that item's comments.
            Intent intentMsg = new Intent(context, ChatMessages.class);
            intentMsg.putExtra("comment_item_rowid", comment_ref_id);
            intentMsg.putExtra("comment_item_type", comment_ref_type);
            context.startActivity(intentMsg);
        } catch (Exception ex) {
            Logger.log(" OpenEditComment Error:" + ex.getMessage());
        }
    }

    /**
     * Expects at least 12 leading digits in the form yyyyMMddHHmm. Anything shorter throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException, so callers must
     * catch. The result is in the default time zone, with seconds and milliseconds set to 0.
     */
    public static Calendar parseTimestamp(String sTime) {
        int year, month, day, hour, minute;
        year = Integer.parseInt(sTime.substring(0, 4));
        month = Integer.parseInt(sTime.substring(4, 6));
        day = Integer.parseInt(sTime.substring(6, 8));
        hour = Integer.parseInt(sTime.substring(8, 10));
        minute = Integer.parseInt(sTime.substring(10, 12));

        Calendar cal = new GregorianCalendar(year, month - 1, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Compares day of month, month and year with the current time in the default zone. A null
     * calendar throws inside the try and is treated as not today.
     */
    private static boolean isToday(Calendar cal) {
        try {
            Calendar today = Calendar.getInstance();
            if ((cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) && (cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)))
                return true;
            else
                return false;
        } catch (Exception ex) {
            // treat an unreadable date as not today
        }
        return false;
    }

    public static void broadcastItemRefresh(Context context, int item_type, long rowid) {
        Logger.log("UpdateMessageList itemType:" + item_type);
        Logger.log("UpdateMessageList rowid:" + rowid);
        Intent intent = new Intent("refresh");
        intent.setType("content://messagelist");
        intent.putExtra("rowid", rowid);
        intent.putExtra("itemtype", item_type);
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same action and type as broadcastItemRefresh. The sender and guid extras are added
     * only when non-null, so receivers must allow for either being absent.
     */
    public static void broadcastMessageUpdate(Context context, String noti_from, String msg_guid, boolean bToBottom) {
        Logger.log("UpdateMessageList:" + noti_from);
        Intent intent = new Intent("refresh");
        intent.setType("content://messagelist");
        intent.putExtra("ToBottom", bToBottom);
        if (noti_from != null) {
            intent.putExtra("from", noti_from);
        }
        if (msg_guid != null) {
            intent.putExtra("guid", msg_guid);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Uses the "refresh_download" action so download listeners stay separate from message-list
     * refreshes. The encrypt_decrypt extra is always true here.
     */
    public static void broadcastDownloadRefresh(Context context, String noti_from, long msg_rowid) {
        Intent intent = new Intent("refresh_download");
        intent.setType("content://messagelist");
        intent.putExtra("from", noti_from);
        intent.putExtra("msg_rowid", msg_rowid);
        intent.putExtra("encrypt_decrypt", true);
        context.sendBroadcast(intent);
    }

    public static void broadcastDownloadProgress(Context context, String noti_from, long msg_rowid, long progress, long total) {
        // Progress updates without asking for a received confirmation.
        broadcastDownloadProgressWithConfirm(context, noti_from, msg_rowid, progress, total, false);
    }

    /**
     * progress and total are passed through unchanged. Receivers compute any percentage
     * themselves.
     */
    public static void broadcastDownloadProgressWithConfirm(Context context, String noti_from, long msg_rowid, long progress, long total, boolean sendConfirmReceived) {
        Intent intent = new Intent("refresh_download");
        intent.setType("content://messagelist");
        intent.putExtra("from", noti_from);
        intent.putExtra("msg_rowid", msg_rowid);
        intent.putExtra("progress", progress);
        intent.putExtra("total", total);
        intent.putExtra("confirm", sendConfirmReceived);
        context.sendBroadcast(intent);
    }

    /**
     * Only null and the empty string count as blank. A string of spaces is not blank.
     */
    public static boolean isBlank(String strValue) {
        if (strValue == null) {
            return true;
        }
        return (strValue.compareTo("") == 0);
    }

    /**
     * Returns 14 digits, yyyyMMddHHmmss, in UTC. ConvertTimeFromUTC turns this layout back into
     * local time.
     */
    public static String getUtcTimestamp() {
        Date date = new Date();
        SimpleDateFormat utcFormatDate = new SimpleDateFormat("yyyyMMddHHmmss");
        utcFormatDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormatDate.format(date);
    }

    /**
     * Removes the XMPP resource part after the first "/", so "user@host/phone" becomes
     * "user@host". Input without a slash, and blank input, is returned unchanged. The result is
     * not trimmed.
     */
    public static String getUserId(String strUserID) {
        try {
            if (isBlank(strUserID)) {
                return strUserID;
            }
            String[] strItems = strUserID.split("/");
            String strOut = strItems[0];
            strOut.trim();
            if (strItems.length > 1) {
                return strOut;
            }
        } catch (Exception ex) {
            Logger.log("getUserID Error:" + ex.getMessage());
        }
        return strUserID;
    }

    public static String getUserIdWithoutDomain(String strUserID) {
        try {
            String[] strItems = strUserID.split("@");
            String strOut = strUserID;
            if ((strItems != null) && (strItems.length > 0)) {
                strOut = strItems[0];
            }
            if (strOut != null) {
                strOut = strOut.trim();
            }
            return strOut;
        } catch (Exception ex) {
            Logger.log("getUserIDWithoutDomain Error:" + ex.getMessage());
        }
        return strUserID;
    }

    /**
     * Empties both roster collections together, so buddyList and buddyMap stay in step, and resets
     * currentAccount.
     */
    public static void clearBuddyList() {
        Logger.log("ClearBuddyList =========== ClearBuddyList ============== ");
        currentAccount = null;
        buddyList.clear();
        buddyMap.clear();
    }

    /**
     * Reads the buddy's encrypted "imBuddyMessagePassword" preference and decrypts it with
     * AesCrypto, using the same key expression as getGlobalPassword. The result is stored in
     * buddy.nickname, which getBuddyEffectivePassword reads back as the buddy's password. A
     * decrypt failure keeps the old nickname, and the buddy is still added to both roster
     * collections.
     */
    public static void loadBuddy(Context context, Buddy buddy) {
        String strUserPassword = getPrefString(context, buddy.getUserId(), "imBuddyMessagePassword", null);
        if (!AppUtils.isNullOrEmpty(strUserPassword)) {

            String decPassword2 = null;
            try {
                decPassword2 = AesCrypto.decrypt("10201102" + "vco-items", strUserPassword);
                buddy.nickname = decPassword2;
            } catch (Exception ex3) {
                Logger.log("loadBuddy2Array item Error:" + ex3.getMessage());
            }
        }

        try {

            buddyMap.put(buddy.getUserId(), buddy);
            buddyList.add(buddy);
        } catch (Exception ex) {
            Logger.log("AddBuddyToBuffer Error:" + ex.getMessage());
        }
    }

    /**
     * The first successful call reads the "vcChat" profile, decrypts any stored value, and caches
     * the result, even when the result is "". An exception returns "" without setting
     * passwordLoaded, so the next call reads preferences again.
     */
    public static String getGlobalPassword(Context context) {
        String strGlobalPasscode = "";
        if (passwordLoaded)
        {
            return globalPassword;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "vcChat", Context.MODE_PRIVATE);

            strGlobalPasscode = prefs.getString("imBuddyMessagePassword", "");
            if (!AppUtils.isNullOrEmpty(strGlobalPasscode)) {

                String decPassword = AesCrypto.decrypt("10201102" + "vco-items", strGlobalPasscode);
                strGlobalPasscode = decPassword;
            }
            globalPassword = strGlobalPasscode;
            passwordLoaded = true;
            return strGlobalPasscode;
        } catch (Exception ex) {
            Logger.log("getPrefValue Error:" + ex.getMessage());
            strGlobalPasscode = "";
        }
        return strGlobalPasscode;
    }

    /**
     * Changes only the in-memory cache. Nothing is written to preferences, so a new process reads
     * the stored value again.
     */
    public static void setGlobalPassword(String passcode) {
        try {
            globalPassword = passcode;
            passwordLoaded = true;
        } catch (Exception ex) {
            Logger.log("setGobalPassword Error:" + ex.getMessage());
        }
    }

    /**
     * A buddy with a non-blank decrypted value in nickname uses it. Otherwise the global password
     * applies. The id is stripped of its resource part before the lookup. null is returned only
     * when something throws.
     */
    public static String getBuddyEffectivePassword(Context context, String strBuddyId) {
        try {
            String strGlobalPasscode = getGlobalPassword(context);
            Buddy buddy = getBuddy(getUserId(strBuddyId));
            // a buddy's own password wins over the global one
            if ((buddy != null) && !isBlank(buddy.nickname)) {
                return buddy.nickname;
            }
            return strGlobalPasscode;
        } catch (Exception ex) {
            Logger.log("getBuddyEffectivePassword Error:" + ex.getMessage());
        }
        return null;
    }

    /**
     * True only when the holder reports ready and its connection state equals 3. Any exception
     * counts as not connected.
     */
    public static boolean isConnected(Context context) {
        try {
            if (XmppConnectionHolder.isReady()) {
                if (XmppConnectionHolder.getInstance(context).getConnectionState() == 3) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.log("COMM.isConnected Error:" + ex.getMessage());
        }
        return false;
    }

    /**
     * A buddy missing from buddyMap makes getState throw on null. The catch returns true, so
     * unknown ids count as offline.
     */
    public static boolean isBuddyOffline(String strBuddyID) {
        try {
            strBuddyID = getUserId(strBuddyID);

            Buddy buddy = buddyMap.get(strBuddyID);
            if (BuddyStateUtils.isOfflineState(buddy.getState())) {
                return true;
            }

        } catch (Exception ex) {
            Logger.log("isBuddyOffline Error:" + ex.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Cuts the pattern to the input's length, so 14 digits parse as yyyyMMddHHmmss and 12 as
     * yyyyMMddHHmm. The parsed UTC instant is reformatted in the default zone with the same
     * length. At UTC+2, an hour field of 22 becomes 00 of the next day. Input longer than 14
     * characters, or unparsable input, comes back unchanged.
     */
    public static String ConvertTimeFromUTC(String strTime) {
        if (strTime == null) {
            return null;
        }
        try {
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, strTime.length()));
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date sn = s.parse(strTime);
            s.setTimeZone(TimeZone.getDefault());
            String mstr_senton = s.format(sn);
            return mstr_senton;
        } catch (Exception ex) {
            Logger.log("convTimeFromUTC Error:" + ex.getMessage());
        }
        return strTime;
    }

    /**
     * Known buddies open ChatMessages directly. An unknown id shows the invite dialog only while
     * connected; when offline, nothing happens. getBuddy runs before the try block.
     */
    public static void startChat(Context context, String strBuddyID) {
        Buddy buddy = getBuddy(strBuddyID);
        try {

            if (buddy != null) {
                Intent intentMsg = new Intent(context, ChatMessages.class);
                intentMsg.putExtra("USERID", strBuddyID);
                context.startActivity(intentMsg);
            } else {
                if (isConnected(context) == true) {
                    showNotInFriendListDialog(context, strBuddyID);
                }
            }
        } catch (Exception ex) {
            Logger.log("startChat Error:" + ex.getMessage());
        }
    }

    private static void showNotInFriendListDialog(Context context, String strBuddy) {

        // One listener instance handles both buttons.
        InviteDialogListener listener = new InviteDialogListener(context, strBuddy);

        String sNote = String.format(context.getString(R.string.user_not_in_friend_list), strBuddy);
        new AlertDialog.Builder(context)
                .setMessage(sNote)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    public static boolean isOwnerBuddy(Context context, String strBuddy, int item_type) {
        // Only notes (type 1) can have an owner buddy, and only when the id equals the signed-in
        // user.
        return (item_type == 1) && AppUtils.isEqualNullSafe(strBuddy, GroupStore.getInstance(context).getCurrentUserId());
    }

    /**
     * Exact key lookup with no resource stripping, so callers pass bare ids. buddyMap is a TreeMap
     * with natural ordering, so a null id throws NullPointerException.
     */
    public static Buddy getBuddy(String strBuddyID) {
        if (buddyMap.containsKey(strBuddyID)) {
            return buddyMap.get(strBuddyID);
        }
        return null;
    }

    /**
     * Starts at true and is cleared when the connection is down or the buddy is offline. For item
     * messages (types 1, 2, 3, 4, 6, 9, or type 0 with a file), syncType 1 needs client level 1
     * and syncType 2 needs level 2. For example, an event with syncType 2 sent to a level-1 buddy
     * returns false. An exception keeps the value reached so far.
     */
    public static boolean canSendNow(Context context, String strBuddy, AttachmentRequest me) {

        boolean sendNow = true;
        try {
            if (isConnected(context) && (!isBuddyOffline(strBuddy))) {
                if ((me.itemType == 1) || (me.itemType == 3) || (me.itemType == 2) || (me.itemType == 4) || (me.itemType == 6) || (me.itemType == 9) || ((me.itemType == 0) && (!AppUtils.isNullOrEmpty(me.strFile)))) {
                    int buddy_client_type = getBuddyClientType(strBuddy);
                    Logger.log("canSendNow me.sync_type:" + me.syncType);
                    Logger.log("canSendNow clientType:" + buddy_client_type);
                    if (me.syncType == 1) {
                        if ((buddy_client_type != 1)) {
                            sendNow = false;
                        }
                    }

                    if (me.syncType == 2) {
                        if ((buddy_client_type != 2)) {
                            sendNow = false;
                        }
                    }
                }
            } else {
                sendNow = false;
            }
        } catch (Exception ex3) {
            Logger.log("canSendNow Error:" + ex3.getMessage());
        }
        Logger.log("canSendNow: " + sendNow);
        return sendNow;
    }

    /**
     * Returns <external storage>/vcChat, creating only that last folder. If anything throws, the
     * storage root itself is returned.
     */
    public static String getAppDirectory() {
        try {
            String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vcChat";

            File fPath = new File(strPath);
            if (!fPath.exists()) {
                fPath.mkdir();
            }
            return strPath;
        } catch (Exception ex) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * A new file for a camera picture in the buddy's images folder; a null buddy (group broadcast
     * or comment) uses the shared profile's folder.
     */
    public static String getCaptureImagePath(Context context, String strBuddyID) {
        // Only the path is built here; no file is created. getImagesDirectory does create the
        // folder and its .nomedia file.
        return getImagesDirectory(context, strBuddyID) + "/" + AppUtils.getUtcTimestamp() + "-capture.jpg";
    }

    /**
     * The images subfolder sits under the buddy's profile folder. Any failure falls back to the
     * external storage root, not the buddy folder.
     */
    public static String getImagesDirectory(Context context, String strBuddyID) {
        try {
            String strPath = MessageHelper.getBuddyDataPath(context, strBuddyID) + "/images";
            File fPath = new File(strPath);
            if (!fPath.exists()) {
                fPath.mkdir();
            }
            File filenomedia = new File(fPath, ".nomedia");
            if (!filenomedia.exists())
                filenomedia.createNewFile();
            return strPath;
        } catch (Exception ex) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Unlike the images and temp helpers, a failure to create the folder does not change the
     * returned path. Only the .nomedia step is guarded.
     */
    public static String getVoiceDirectory(Context context, String strBuddyID) {
        String dir = MessageHelper.getBuddyDataPath(context, strBuddyID) + "/voices";
        File path = new File(dir);
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            File filenomedia = new File(path, ".nomedia");
            if (!filenomedia.exists()) {
                filenomedia.createNewFile();
            }
        } catch (Exception ex) {
            Logger.log("Cannot create the nomedia for voices:" + ex.getMessage());
        }
        return dir;
    }

    /**
     * Temp files live per buddy under the profile folder. The fallback is the storage root.
     */
    public static String getTempDirectory(Context context, String strBuddyID) {
        try {

            String strPath = MessageHelper.getBuddyDataPath(context, strBuddyID) + "/temp";
            File fPath = new File(strPath);
            if (!fPath.exists()) {
                fPath.mkdir();
            }
            File filenomedia = new File(fPath, ".nomedia");
            if (!filenomedia.exists()) {
                filenomedia.createNewFile();
            }
            return strPath;
        } catch (Exception ex) {

            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Voice files stay in the buddy's private voices folder. Images, media and all other files go
     * to named subfolders of the public Pictures, Movies and Downloads directories. Voice is
     * tested first, so its routing wins over the suffix lists. Public folders get no .nomedia
     * file, so the media scanner can index them.
     */
    public static String getDownloadDirectory(Context context, String strBuddyID, String strFileName) {
        File my_folder = null;
        if (SyncSessionManager.isVoiceFile(strFileName)) {
            String dir = MessageHelper.getVoiceDirectory(context, strBuddyID);
            return dir;
        } else if (MessageHelper.isImageFile(strFileName)) {
            my_folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "vcChat Images");
        } else if (MessageHelper.isMediaFile(strFileName)) {
            my_folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "vcChat Video");
        } else {
            my_folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vcChat Downloads");
        }
        my_folder.mkdirs();
        return my_folder.getAbsolutePath();

    }

    /**
     * A single shared folder, not tied to any buddy, with .nomedia added.
     */
    public static String getShareDirectory() {
        try {
            String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vcChat/share";
            File fPath = new File(strPath);
            if (!fPath.exists()) {
                fPath.mkdirs();
            }
            File filenomedia = new File(fPath, ".nomedia");
            if (!filenomedia.exists())
                filenomedia.createNewFile();
            return strPath;
        } catch (Exception ex) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Returns <app dir>/login/<profile>/groups_members.xml, creating the two folder levels one at
     * a time. A failure returns a path directly under the app directory.
     */
    public static String getGroupFilePath(Context context, String strProfileId) {
        try {
            String parent = MessageHelper.getAppDirectory() + "/login/";
            File fParent = new File(parent);
            fParent.mkdir();

            String strPath = MessageHelper.getAppDirectory() + "/login/" + strProfileId;
            File fPath = new File(strPath);
            fPath.mkdir();
            return MessageHelper.getAppDirectory() + "/login/" + strProfileId + "/groups_members.xml";
        } catch (Exception ex3) {
            Logger.log("getGroupFilePath Error:" + ex3.getMessage());
        }
        return MessageHelper.getAppDirectory() + "//groups_members.xml";
    }

    /**
     * Wraps the value in a tag named with a "vc_" prefix: ("name", "x") gives
     * "<vc_name>x</vc_name>". A null value gives "", so the field disappears from the XML. The
     * value is inserted as is.
     */
    public static String getXmlField(String strField, String strValue) {
        final String prefix = "vc_";
        try {
            if (strValue != null) {
                return "<" + prefix + strField + ">" + strValue + "</" + prefix + strField + ">";
            } else {
                return "";
            }
        } catch (Exception exMain) {
            Logger.log("getXMLField Error:" + exMain.getMessage());
        }
        return "";
    }

    /**
     * Returns the text between the first start tag and the first end tag. No prefix is added, so
     * ("<vc_a>1</vc_a>", "vc_a") gives "1". A null or empty input, a missing tag, or an end tag
     * before the content start all give null.
     */
    public static String getXmlTagContent(String strValue, String strField) {
        if (strValue == null) {
            return null;
        } else if (strValue.compareTo("") == 0) {
            return null;
        }

        String startTag = "<" + strField + ">";
        String endTag = "</" + strField + ">";
        Integer istart = strValue.indexOf(startTag);
        Integer ifinish;
        java.lang.String strHtml;

        if (istart.intValue() < 0) {
            return null;
        }

        Integer contentStart = istart.intValue() + startTag.length();
        ifinish = strValue.indexOf(endTag);
        if (ifinish.intValue() < 0) {
            return null;
        }

        if (ifinish.intValue() < contentStart.intValue()) {
            return null;
        }

        try {
            strHtml = strValue.substring(contentStart.intValue(), ifinish.intValue());
            return strHtml;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Drops everything up to and including the first space: "a b c" gives "b c". Text without a
     * space is returned whole, and null input returns null through the catch.
     */
    public static String stripFirstWord(String strValue) {
        try {
            int pos = strValue.indexOf(" ");
            if (pos >= 0) {
                return strValue.substring(pos + 1);
            }
        } catch (Exception ex) {
            // fall back to the whole value
        }
        return strValue;
    }

    /**
     * Returns the text between the first "-" and the first space. This reverses buildItemGuid:
     * "10-abc 5" gives "abc". A space before the dash makes substring throw, and like a missing
     * dash or space it yields null.
     */
    public static String extractBetweenDashAndSpace(String strValue) {
        try {
            int pos1 = strValue.indexOf("-");
            int pos2 = strValue.indexOf(" ");
            if ((pos1 >= 0) && (pos2 > 0)) {
                return strValue.substring(pos1 + 1, pos2);
            }
        } catch (Exception ex) {
            // no match
        }
        return null;
    }

    /**
     * Blank ids are ignored. Only the first matching entry is removed, which matches
     * addSubscription keeping one entry per sender.
     */
    public static void deleteSubscription(String strUserId) {
        try {
            Logger.log("DeleteSubscription :" + strUserId);
            if (isBlank(strUserId)) {
                return;
            }

            for (int i = 0; i < subscriptions.size(); i++) {
                if (strUserId.compareTo(subscriptions.get(i).getFrom()) == 0) {
                    subscriptions.remove(i);
                    Logger.log("User is deleted (i):" + i);
                    return;
                }
            }
        } catch (Exception ex) {
            Logger.log("DeleteSubscription Error:" + ex.getMessage());
        }
    }

    /**
     * An existing sender keeps its entry, and only its status is refreshed, and only when the new
     * presence carries one. New senders are appended and the list is re-sorted, so it stays
     * ordered for display.
     */
    public static void addSubscription(org.jivesoftware.smack.packet.Presence subUser) {
        try {
            Logger.log("AddSubscription :" + subUser.getFrom());
            boolean bFound = false;
            for (int i = 0; i < subscriptions.size(); i++) {
                if (subUser.getFrom().compareTo(subscriptions.get(i).getFrom()) == 0) {
                    if (subUser.getStatus() != null) {
                        subscriptions.get(i).setStatus(subUser.getStatus());
                    }

                    bFound = true;
                    break;
                }
            }
            Logger.log("AddSubscription bFound:" + bFound);
            if (bFound == false) {
                subscriptions.add(subUser);
                Collections.sort(subscriptions, new NameComparator());
            }
        } catch (Exception ex) {
            Logger.log("AddSubscription Error:" + ex.getMessage());
        }
    }

    /**
     * A match needs both the same sender and the same presence type. The same sender with another
     * type does not count.
     */
    public static boolean isSubscriptionExist(org.jivesoftware.smack.packet.Presence subUser) {
        try {
            Logger.log("isSubscriptionExist:" + subUser.getFrom());
            for (int i = 0; i < subscriptions.size(); i++) {
                if (subUser.getFrom().compareTo(subscriptions.get(i).getFrom()) == 0) {
                    if (subUser.getType() == subscriptions.get(i).getType()) {
                        Logger.log("isSubscriptionExist, true");
                        return true;
                    }

                }
            }
        } catch (Exception ex) {
            Logger.log("isSubscriptionExist Error:" + ex.getMessage());
        }
        return false;
    }

    /**
     * The id joins "VCI-", the local part of the JID, the device's ANDROID_ID and
     * AppUtils.getUtcTimestamp2, separated by dashes.
     */
    public static String buildVciId(Context context, String strJidFrom) {
        String strId = null;
        strId = "VCI-" + getUserIdWithoutDomain(strJidFrom) + "-" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "-" + AppUtils.getUtcTimestamp2();
        return strId;
    }

    public static String buildItemGuid(String strGUID, String rowKeyId) {
        // The fixed leading "10" is what getItemTypeByGUID reads back, and the space separates the
        // guid from the row key for extractBetweenDashAndSpace.
        return "10-" + strGUID + " " + rowKeyId;
    }

    /**
     * Parses the text before the first "-" as the type. An id from buildItemGuid gives 10, and a
     * non-numeric prefix or null gives -1.
     */
    public static int getItemTypeByGUID(String strGUID) {
        try {
            Logger.log("getItemTypeByGUID:" + strGUID);
            if (strGUID != null) {
                String[] strItems = strGUID.split("-");
                return Integer.parseInt(strItems[0]);
            }
        } catch (Exception ex) {
            Logger.log("getItemTypeByGUID Error:" + ex.getMessage());
        }
        return -1;
    }

    /**
     * Buddies missing from the roster report level 0, which fails both sync-type checks in
     * canSendNow.
     */
    public static int getBuddyClientType(String strBuddy) {
        try {
            Buddy buddy = getBuddy(strBuddy);
            if (buddy != null) {
                return buddy.getVcClientLevel();
            }
        } catch (Exception ex3) {
            Logger.log("isBuddyUsingVCClient Error:" + ex3.getMessage());
        }
        return 0;
    }

    /**
     * The buddy's own setting wins unless it is "default". In that case the global value from the
     * "vcChat" profile applies, which defaults to "off". Only the exact string "on" enables
     * auto-accept.
     */
    public static boolean isAutoAccept(Context context, String strBuddyId) {
        boolean autoAccept = false;
        try {
            String strValue = getPrefString(context, getUserId(strBuddyId), "imMsgAutoAccept", "default");
            if (strValue.compareTo("default") == 0) {
                strValue = getPrefString(context, null, "imMsgAutoAccept", "off");
            }

            if (strValue.compareTo("on") == 0) {
                autoAccept = true;
            }

        } catch (Exception ex3) {
            Logger.log("Get AutoAccept Error:" + ex3.getMessage());
        }
        return autoAccept;
    }

    /**
     * Appends recipients to all_UserInfo without clearing it first. The item's category,
     * read-write flag, share list and share mode come from type-specific fields; notes use
     * isDirty, parentId and syncState, and contacts use spareFlag, spareTextThree and spareCount.
     * A missing item returns with the list untouched. An unknown type leaves the mode at 0 with no
     * categories, so nothing is added.
     */
    public static void getAllSharedUserForSend(TaskDatabase dba, int item_type, long item_id, ArrayList<SharedUser> all_UserInfo, boolean add_readonly) {
        try {
            Logger.log("getAllSharedUserForSend item_type:" + item_type);
            String strCategory = null;
            String shareBuddies = null;
            boolean isReadWrite = false;
            int item_share_mode = 0;

            if (item_type == 3) {
                TaskItem ti = dba.getTask(item_id, true);
                if (ti == null) {
                    Logger.log("getAllSharedUserForSend Cannot get Task");
                    return;
                }
                strCategory = ti.categories;
                isReadWrite = ti.shareReadWrite;
                shareBuddies = ti.shareWith;
                item_share_mode = ti.shareMode;
            }
            if (item_type == 2) {
                EventData ei = dba.getEvent(item_id, true);
                if (ei == null) {
                    Logger.log("getAllSharedUserForSend Cannot get event");
                    return;
                }
                strCategory = ei.categories;
                isReadWrite = ei.shareReadWrite;
                shareBuddies = ei.shareWith;
                item_share_mode = ei.shareMode;
            }
            if (item_type == 1) {
                ItemEntity ni = dba.getNote(item_id, true);
                if (ni == null) {
                    Logger.log("getAllSharedUserForSend Cannot get note.");
                    return;
                }
                strCategory = ni.category;
                isReadWrite = ni.isDirty;
                shareBuddies = ni.parentId;
                item_share_mode = ni.syncState;
            }
            if (item_type == 4) {
                Contact ci = dba.getContact(item_id, true);
                if (ci == null) {
                    Logger.log("getAllSharedUserForSend Cannot get contact.");
                    return;
                }
                strCategory = ci.categories;
                isReadWrite = ci.spareFlag;
                shareBuddies = ci.spareTextThree;
                item_share_mode = ci.spareCount;
            }
            Logger.log("getAllSharedUserForSend shareMode:" + item_share_mode);
            // Mode 0 resolves users through the item's categories and then merges duplicates, so a
            // user in several categories is sent once, with the strictest access.
            if (item_share_mode == 0) {
                Logger.log("getAllSharedUserForSend, get group level users.");
                MessageHelper.getAllSharedUserFromCategories(dba, strCategory, all_UserInfo);
                Logger.log("getAllSharedUserForSend all_UserInfo size:" + all_UserInfo.size());
                MessageHelper.removeDuplicatedSharedUsers(all_UserInfo);
                if (Logger.isEnabled()) {
                    Logger.log("getAllSharedUserForSend, final,  all_UserInfo.size():" + all_UserInfo.size());
                    for (int i = 0; i < all_UserInfo.size(); i++) {
                        Logger.log(i + ") " + all_UserInfo.get(i).userId + ", readwrite=" + all_UserInfo.get(i).readWrite);
                    }
                }
            } else {
                Logger.log("getAllSharedUserForSend, get item level users.");

                ArrayList<Buddy> all_buddies = new ArrayList<Buddy>();
                AppUtils.loadSharedUsers(dba.context, shareBuddies, all_buddies);
                ArrayList<String> all_userid = new ArrayList<String>();
                AppUtils.collectSharedUsers(all_buddies, all_userid);
                for (int i = 0; i < all_buddies.size(); i++) {
                    SharedUser su = new SharedUser();
                    su.userId = all_buddies.get(i).getUserId();
                    // Owner-shared items (mode 1) copy the item's flag to every member. For other
                    // modes, a member is added only when the item is read-write or add_readonly is
                    // set, and is then marked read-write either way.
                    if (item_share_mode == 1) {
                        su.readWrite = isReadWrite;
                    } else {
                        if (isReadWrite || (add_readonly)) {
                            su.readWrite = true;
                        } else {
                            continue;
                        }
                    }
                    all_UserInfo.add(su);
                }
            }
        } catch (Exception ex) {
            Logger.log("getAllSharedUserForSend Error:" + ex.getMessage());
        }
    }

    public static boolean isOwnerUser(Context context, String strUserID) {
        // Compares with the signed-in user's id from GroupStore, without resource stripping.
        return AppUtils.isEqualNullSafe(strUserID, GroupStore.getInstance(context).getCurrentUserId());
    }

    public static void getUsersInCategory(ContactDatabase dba, String strCategory, ArrayList<Buddy> buddyBuffer) {
        dba.loadCategoryBuddies(buddyBuffer, strCategory);
    }

    /**
     * Sorts by user, then walks from the end so removals never shift entries not yet visited. When
     * two copies of a user meet, the survivor is read-only if either copy was. For example, [u
     * rw=true, u rw=false] becomes [u rw=false].
     */
    public static void removeDuplicatedSharedUsers(ArrayList<SharedUser> all_UserInfo) {
        try {
            Collections.sort(all_UserInfo, new SharedUserComparator());
            for (int i = all_UserInfo.size() - 1; i >= 1; i--) {
                try {

                    if (all_UserInfo.get(i).userId.compareTo(all_UserInfo.get(i - 1).userId) == 0) {
                        if (all_UserInfo.get(i).readWrite == false) {
                            all_UserInfo.get(i - 1).readWrite = false;
                        }
                        all_UserInfo.remove(i);
                    }
                } catch (Exception ex2) {
                    Logger.log("removeDuplicatedSharedUsers Check Duplicates Error:" + ex2.getMessage());
                }
            }
        } catch (Exception ex) {
            Logger.log("removeDuplicatedSharedUsers Error:" + ex.getMessage());
        }
    }

    /**
     * Group entries contribute their children's ids instead of their own, and groups with null
     * children add nothing. The ids are then sorted and deduplicated with the same backward walk,
     * so each user appears once.
     */
    public static void getAllUserIds(ArrayList<Buddy> lists, ArrayList<String> all_userid) {
        try {
            for (int i = 0; i < lists.size(); i++) {
                if (!lists.get(i).group) {
                    all_userid.add(lists.get(i).getUserId());
                } else {
                    if (lists.get(i).children != null) {
                        for (int j = 0; j < lists.get(i).children.size(); j++) {
                            all_userid.add(lists.get(i).children.get(j).getUserId());
                        }
                    }
                }
            }
            Collections.sort(all_userid);
            for (int i = all_userid.size() - 1; i >= 1; i--) {

                try {

                    if (all_userid.get(i).compareTo(all_userid.get(i - 1)) == 0) {

                        all_userid.remove(i);
                    }
                } catch (Exception ex2) {
                    Logger.log("getAllUserID Check Duplicates Error:" + ex2.getMessage());
                }
            }

            Logger.log("getAllUserID all_userid.size():" + all_userid.size());
        } catch (Exception ex) {
            Logger.log("getAllUserID Eror: " + ex.getMessage());
        }

    }

    /**
     * Maps known negative sync result codes to localized text. Any other code, including positive
     * ones, gets the generic unknown-error message.
     */
    public static String getSyncResultMessage(Context context, int resultCode) {
        int errorId = R.string.msg_sync_result_unknown_error;
        switch (resultCode) {
            case -220:
                errorId = R.string.msg_sync_result_no_access;
                break;
            case -200:
                errorId = R.string.msg_sync_result_to_mobile_only;
                break;
            case -202:
                errorId = R.string.msg_sync_result_overwrite_mobile_only;
                break;
            case -201:
                errorId = R.string.msg_sync_result_lmt_too_old;
                break;
            case -203:
                errorId = R.string.msg_sync_result_not_in_outlook;
                break;
            case -204:
                errorId = R.string.msg_sync_result_not_in_mobile;
                break;
            case -205:
                errorId = R.string.msg_sync_result_not_updated;
                break;
            case -206:
                errorId = R.string.msg_sync_result_category_filter;
                break;
            case -207:
                errorId = R.string.msg_sync_result_not_sync_note;
                break;
            case -208:
                errorId = R.string.msg_sync_result_not_sync_task;
                break;
            case -209:
                errorId = R.string.msg_sync_result_not_sync_contact;
                break;
            case -210:
                errorId = R.string.msg_sync_result_not_sync_event;
                break;
            case -211:
                errorId = R.string.msg_sync_result_not_sync_category;
                break;
            case -310:
                errorId = R.string.msg_sync_result_invalid_password;
                break;
            case -311:
                errorId = R.string.msg_sync_result_item_not_found;
                break;
            case -303:
                errorId = R.string.msg_sync_result_folder_not_exist;
                break;
            case -302:
                errorId = R.string.msg_sync_result_empty_body;
                break;
            case -301:
                errorId = R.string.msg_sync_result_empty_xml;
                break;
        }
        return context.getString(errorId);
    }

    /**
     * Negative share modes never set an icon. The ImageView is changed only when getShareIcon
     * finds a resource, so otherwise it keeps its previous image.
     */
    public static boolean setShareIcon(Context context, ImageView iv, int share_mode, int isReadWrite, CategoryColor cat) {
        if (share_mode < 0) {
            return false;
        }
        try {

            int resid = getShareIcon(context, share_mode, isReadWrite, cat);
            if (resid >= 0) {
                iv.setImageResource(resid);
                return true;
            }
        } catch (Exception ex) {
            Logger.log("setShareIcon Error:" + ex.getMessage());
        }
        return false;
    }

    /**
     * Tasks use their own rowId and shareMode. Any exception is treated as not shared.
     */
    public static boolean isTaskShared(Context context, TaskItem ti) {
        if (ti == null) {
            return false;
        }
        try {
            return (isShareItem(context, 3, ti.rowId, ti.shareMode));
        } catch (Exception ex) {
            Logger.log("isShareItem Error:" + ex.getMessage());
            return false;
        }
    }

    /**
     * Contacts pass extraId as the row id and spareCount as the share mode to isShareItem.
     */
    public static boolean isContactShared(Context context, Contact ci) {
        if (ci == null) {
            return false;
        }
        try {
            return (isShareItem(context, 4, ci.extraId, ci.spareCount));
        } catch (Exception ex) {
            Logger.log("isShareItem Error:" + ex.getMessage());
            return false;
        }
    }

    /**
     * Events use rowId and shareMode, the same pattern as tasks.
     */
    public static boolean isEventShared(Context context, EventData ei) {
        if (ei == null) {
            return false;
        }
        try {
            return (isShareItem(context, 2, ei.rowId, ei.shareMode));
        } catch (Exception ex) {
            Logger.log("isShareItem Error:" + ex.getMessage());
            return false;
        }
    }

    public static int getShareIcon(Context context, int share_mode, int isReadWrite, CategoryColor cat) {
        try {

            // share mode 0 shares by category, 1 is owner sharing, others are receivers
            if (share_mode == 0) {
                // In category mode an icon is shown only when the category's count is exactly 1,
                // and its flag chooses read-write or read-only. Every other case returns -1, which
                // setShareIcon treats as no icon.
                if ((cat != null) && (cat.count == 1)) {
                    if (cat.flag == true) {
                        return R.drawable.share2readwrite;
                    } else {
                        return R.drawable.share2readonly;
                    }
                }
            } else {
                if (share_mode == 1) {
                    if (isReadWrite == 1) {
                        return R.drawable.share2readwrite;
                    } else {
                        return R.drawable.share2readonly;
                    }
                } else {
                    if (isReadWrite == 1) {
                        return R.drawable.share2receiver_readwrite;
                    } else {
                        return R.drawable.share2receiver_readonly;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("getShareIcon Error:" + ex.getMessage());
        }
        return -1;
    }

    /**
     * Modes 1 and 2 always count as shared. Any other mode asks the item's category, and the item
     * counts as shared only when that category reports a count of exactly 1. A missing category or
     * an exception gives false.
     */
    public static boolean isShareItem(Context context, int item_type, long rowid, int share_mode) {
        if (share_mode == 1) {
            return true;
        }
        if (share_mode == 2) {
            return true;
        }

        try {
            String tableName = AppUtils.getTableName(item_type);
            CategoryColor ci = CategoryInfo.findItemCategory(context, tableName, rowid);

            if (ci == null) {
                return false;
            }
            if (ci.count == 1) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            Logger.log("isShareItem Error:" + ex.getMessage());
        }
        return false;
    }

    /**
     * Returns true only for share modes 1 and 2, and false for everything else.
     */
    public static boolean isShareModeAllowed(Context context, String strUserId, int my_shareMode, boolean readwrite, String my_categories) {
        boolean success = false;

        if (my_shareMode == 1) {
            return true;
        }

        if (my_shareMode == 2) {
            return true;
        }

        return success;
    }

    /**
     * Decides whether an incoming update from strSender may change the local item. The signed-in
     * user never counts as an allowed sender. Owner-shared items that are read-only refuse at
     * once. Items with their own share list need the sender on it: mode 1 then allows, because
     * read-only was already refused; mode 2 allows; other modes refuse. Category-shared items use
     * the sender's merged read-write flag.
     */
    public static boolean isSenderAllowUpdate(TaskDatabase dba, int item_type, long item_id, String strSender) {
        try {
            Logger.log("isSenderAllowUpdate userid:" + strSender);
            String strCurrentUserId = GroupStore.getInstance(dba.context).getCurrentUserId();
            if (AppUtils.isEqualNullSafe(strCurrentUserId, strSender)) {
                return false;
            }

            String strCategory = null;
            String shareBuddies = null;
            int isReadWrite = 0;
            int item_share_mode = 0;
            if (item_type == 3) {
                TaskItem ti = dba.getTask(item_id, true);
                if (ti == null) {
                    Logger.log("isSenderAllowUpdate Cannot get Task");
                    return false;
                }
                strCategory = ti.categories;
                isReadWrite = ti.shareReadWrite ? 1 : 0;
                shareBuddies = ti.shareWith;
                item_share_mode = ti.shareMode;
            }
            if (item_type == 2) {
                EventData ei = dba.getEvent(item_id, true);
                if (ei == null) {
                    Logger.log("isSenderAllowUpdate Cannot get event");
                    return false;
                }
                strCategory = ei.categories;
                isReadWrite = ei.shareReadWrite ? 1 : 0;
                shareBuddies = ei.shareWith;
                item_share_mode = ei.shareMode;
            }
            if (item_type == 1) {
                ItemEntity ni = dba.getNote(item_id, true);
                if (ni == null) {
                    Logger.log("isSenderAllowUpdate Cannot get note.");
                    return false;
                }
                strCategory = ni.category;
                isReadWrite = ni.isDirty ? 1 : 0;
                shareBuddies = ni.parentId;
                item_share_mode = ni.syncState;
            }
            if (item_type == 4) {
                Contact ci = dba.getContact(item_id, true);
                if (ci == null) {
                    Logger.log("isSenderAllowUpdate Cannot get contact.");
                    return false;
                }
                strCategory = ci.categories;
                isReadWrite = ci.spareFlag ? 1 : 0;
                shareBuddies = ci.spareTextThree;
                item_share_mode = ci.spareCount;
            }

            // This early refusal means that, by the time the share-list loop runs, mode 1 always
            // has isReadWrite equal to 1.
            if ((item_share_mode == 1) && (isReadWrite != 1)) {
                Logger.log("Item Share Mode is ownder but readonly, return false");
                return false;
            }
            if (item_share_mode != 0) {
                ArrayList<Buddy> all_buddies = new ArrayList<Buddy>();
                AppUtils.loadSharedUsers(dba.context, shareBuddies, all_buddies);
                ArrayList<String> all_userid = new ArrayList<String>();
                AppUtils.collectSharedUsers(all_buddies, all_userid);
                int i = 0;
                Logger.log("Item all_buddies.size(): " + all_buddies.size());
                Logger.log("Item shareMode: " + item_share_mode);
                Logger.log("Item readwrite: " + (isReadWrite == 1));
                for (i = 0; i < all_buddies.size(); i++) {

                    if (AppUtils.isEqualNullSafe(all_buddies.get(i).getUserId(), strSender)) {
                        Logger.log("find userid in all_buddies:" + strSender);
                        if (item_share_mode == 1) {
                            if (isReadWrite == 1) {
                                return true;
                            }
                            return false;
                        }

                        if (item_share_mode == 2) {
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }

            // Only category sharing (mode 0) gets past this point, because every other mode
            // returned inside the share-list branch.
            ArrayList<SharedUser> all_UserInfo = new ArrayList<SharedUser>();

            String arrGroup[] = null;
            if (AppUtils.isNullOrEmpty(strCategory) == false) {
                arrGroup = strCategory.split(",");
            }
            if (arrGroup != null) {
                for (int i = 0; i < arrGroup.length; i++) {
                    String group = arrGroup[i];
                    if (AppUtils.isNullOrEmpty(group) == false) {
                        group = group.trim();
                    }
                    if (AppUtils.isNullOrEmpty(group) == false) {
                        dba.loadCategoryUsers(group, all_UserInfo);
                    }
                }
            }
            Logger.log("isSenderAllowUpdate all_UserInfo size:" + all_UserInfo.size());
            Collections.sort(all_UserInfo, new SharedUserComparator());
            // The same merge as removeDuplicatedSharedUsers: a user found read-only in any
            // category stays read-only.
            for (int i = all_UserInfo.size() - 1; i >= 1; i--) {
                try {

                    if (all_UserInfo.get(i).userId.compareTo(all_UserInfo.get(i - 1).userId) == 0) {
                        if (all_UserInfo.get(i).readWrite == false) {
                            all_UserInfo.get(i - 1).readWrite = false;
                        }
                        all_UserInfo.remove(i);
                    }
                } catch (Exception ex2) {
                    Logger.log("isSenderAllowUpdate Check Duplicates Error:" + ex2.getMessage());
                }
            }

            if (Logger.isEnabled()) {
                Logger.log("isSenderAllowUpdate, final,  all_UserInfo.size():" + all_UserInfo.size());
                for (int i = 0; i < all_UserInfo.size(); i++) {
                    Logger.log(i + ") " + all_UserInfo.get(i).userId + ", readwrite=" + all_UserInfo.get(i).readWrite);
                }
            }

            // A category-shared item whose categories yield no users refuses every sender.
            if ((item_share_mode == 0) && (all_UserInfo.size() == 0)) {
                return false;
            }

            for (int i = 0; i < all_UserInfo.size(); i++) {
                if (AppUtils.isEqualNullSafe(all_UserInfo.get(i).userId, strSender)) {
                    return all_UserInfo.get(i).readWrite;
                }
            }

        } catch (Exception ex) {
            Logger.log("isSenderAllowUpdate Error:" + ex.getMessage());
        }
        Logger.log("isSenderAllowUpdate, return false");
        return false;
    }

    /**
     * All three conditions must hold. The account must be active, the sender must be empty or the
     * signed-in user, and the share mode must be 0, 1, or 2 with read-write.
     */
    public static boolean isAllowedSender(Context context, String strSender, int shareMode, boolean isReadWrite) {
        return AppUtils.isAccountActive(context)
                && (AppUtils.isNullOrEmpty(strSender) || AppUtils.isEqualNullSafe(strSender, GroupStore.getInstance(context).getCurrentUserId()))
                && ((shareMode == 1) || (shareMode == 0) || ((shareMode == 2) && isReadWrite));
    }

    /**
     * Like isSenderAllowUpdate, but being listed is enough. A sender on the item's share list, or
     * in any of its categories, may read, whatever the read-write flags say. Category users are
     * sorted but not deduplicated, which does not affect a membership test. Unlike the update
     * check, the signed-in user gets no special case.
     */
    public static boolean isSenderAllowRead(TaskDatabase dba, int item_type, long item_id, String strSender) {
        try {
            Logger.log("isSenderAllowRead userid:" + strSender);

            GroupStore.getInstance(dba.context).getCurrentUserId();

            String strCategory = null;
            String shareBuddies = null;
            int isReadWrite = 0;
            int item_share_mode = 0;
            if (item_type == 3) {
                TaskItem ti = dba.getTask(item_id, true);
                if (ti == null) {
                    Logger.log("isSenderAllowRead Cannot get Task");
                    return false;
                }
                strCategory = ti.categories;
                isReadWrite = ti.shareReadWrite ? 1 : 0;
                shareBuddies = ti.shareWith;
                item_share_mode = ti.shareMode;
            }
            if (item_type == 2) {
                EventData ei = dba.getEvent(item_id, true);
                if (ei == null) {
                    Logger.log("isSenderAllowRead Cannot get event");
                    return false;
                }
                strCategory = ei.categories;
                isReadWrite = ei.shareReadWrite ? 1 : 0;
                shareBuddies = ei.shareWith;
                item_share_mode = ei.shareMode;
            }
            if (item_type == 1) {
                ItemEntity ni = dba.getNote(item_id, true);
                if (ni == null) {
                    Logger.log("isSenderAllowRead Cannot get note.");
                    return false;
                }
                strCategory = ni.category;
                isReadWrite = ni.isDirty ? 1 : 0;
                shareBuddies = ni.parentId;
                item_share_mode = ni.syncState;
            }
            if (item_type == 4) {
                Contact ci = dba.getContact(item_id, true);
                if (ci == null) {
                    Logger.log("isSenderAllowRead Cannot get contact.");
                    return false;
                }
                strCategory = ci.categories;
                isReadWrite = ci.spareFlag ? 1 : 0;
                shareBuddies = ci.spareTextThree;
                item_share_mode = ci.spareCount;
            }

            // For any non-category mode, membership in the share list alone decides the result.
            if (item_share_mode != 0) {
                ArrayList<Buddy> all_buddies = new ArrayList<Buddy>();
                AppUtils.loadSharedUsers(dba.context, shareBuddies, all_buddies);
                ArrayList<String> all_userid = new ArrayList<String>();
                AppUtils.collectSharedUsers(all_buddies, all_userid);
                int i = 0;
                Logger.log("Item all_buddies.size(): " + all_buddies.size());
                Logger.log("Item shareMode: " + item_share_mode);
                Logger.log("Item readwrite: " + (isReadWrite == 1));
                for (i = 0; i < all_buddies.size(); i++) {

                    if (AppUtils.isEqualNullSafe(all_buddies.get(i).getUserId(), strSender)) {
                        Logger.log("find userid in all_buddies:" + strSender);

                        return true;
                    }
                }
                return false;
            }

            ArrayList<SharedUser> all_UserInfo = new ArrayList<SharedUser>();

            String arrGroup[] = null;
            if (AppUtils.isNullOrEmpty(strCategory) == false) {
                arrGroup = strCategory.split(",");
            }
            if (arrGroup != null) {
                for (int i = 0; i < arrGroup.length; i++) {
                    String group = arrGroup[i];
                    if (AppUtils.isNullOrEmpty(group) == false) {
                        group = group.trim();
                    }
                    if (AppUtils.isNullOrEmpty(group) == false) {
                        dba.loadCategoryUsers(group, all_UserInfo);
                    }
                }
            }
            Logger.log("isSenderAllowRead all_UserInfo size:" + all_UserInfo.size());
            Collections.sort(all_UserInfo, new SharedUserComparator());

            if (Logger.isEnabled()) {
                Logger.log("isSenderAllowRead, final,  all_UserInfo.size():" + all_UserInfo.size());
                for (int i = 0; i < all_UserInfo.size(); i++) {
                    Logger.log(i + ") " + all_UserInfo.get(i).userId + ", readwrite=" + all_UserInfo.get(i).readWrite);
                }
            }

            if ((item_share_mode == 0) && (all_UserInfo.size() == 0)) {
                return false;
            }

            for (int i = 0; i < all_UserInfo.size(); i++) {
                if (AppUtils.isEqualNullSafe(all_UserInfo.get(i).userId, strSender)) {
                    Logger.log("isSenderAllowRead, user is in the categories list, return true.");
                    return true;
                }
            }

        } catch (Exception ex) {
            Logger.log("isSenderAllowRead Error:" + ex.getMessage());
        }
        Logger.log("isSenderAllowRead, return false");
        return false;
    }

    /**
     * Sends one queued request when the buddy and connection allow it. It returns false unless
     * buddy.getState() is 0. Item messages are held back when the buddy's client level does not
     * match the request's syncType, as in canSendNow. The offline check below uses me.toUser,
     * while the state check above uses the buddy argument.
     */
    public static boolean sendOfflineMessage(TaskDatabase dba, Buddy buddy, AttachmentRequest me, XmppConnectionHolder cm) {
        boolean bResponse = false;
        try {

            if (cm == null) {
                // A null holder falls back to the process-wide instance.
                cm = XmppConnectionHolder.getInstance(dba.context);
            }

            if (buddy.getState() != 0) {
                Logger.log("SendOfflineMessage buddy is not online, skip:" + buddy.getUserId());
                return false;
            }

            // The request travels inside a BuddyId built from its message text.
            BuddyId budId = new BuddyId(me.message);
            budId.setRequest(me);

            me.logDetails();
            boolean sendNow = true;
            boolean addToArchive = true;
            if (me.itemType != 0) {
                if ((me.syncType == 1)) {
                    if ((buddy.getVcClientLevel() != 1)) {
                        sendNow = false;
                    }
                }

                if (me.syncType == 2) {
                    if ((buddy.getVcClientLevel() != 2)) {
                        sendNow = false;
                    }
                }

            }
            Logger.log("SendOfflineMessage sendNow:" + sendNow);
            if (sendNow && isConnected(dba.context) && (MessageHelper.isBuddyOffline(me.toUser) == false)) {

                // file transfers are handed to the attachments service
                if ((me.messageAction == 1021) || (me.messageAction == 1020)) {
                    // Actions 1020 and 1021 are not sent here. The attachments service is started
                    // instead, and false is returned, so the caller keeps the message queued.
                    Logger.log("SendOfflineMessage message:" + me.message);
                    Logger.log("SendOfflineMessage status:" + me.status);
                    AttachmentUtils.startAttachmentsService(dba.context, 20);
                    return false;
                } else {
                    // Only a successful send changes the stored status. Requests in status 6 or 0
                    // move to 15 to wait for an acknowledgement, and every other status moves to
                    // 1.
                    if (cm.sendMessage(budId, buddy.getUserId(), addToArchive)) {
                        if ((me.status == 6) || (me.status == 0)) {
                            dba.setMessageStatus(me.rowId, 15);
                            Logger.log("SendOfflineMessage set status to MSG_STATUS_SENT_BUT_WAIT_ACK.");
                        } else {
                            dba.setMessageStatus(me.rowId, 1);
                            Logger.log("SendOfflineMessage set status to MSG_STATUS_SENT.");
                        }

                        bResponse = true;
                        // The refresh broadcast names the buddy, so an open conversation with them
                        // reloads. The list does not scroll to the bottom.
                        MessageHelper.broadcastMessageUpdate(dba.context, buddy.getUserId(), null, false);
                        return true;
                    }
                }

            }
        } catch (Exception ex) {
            Logger.log("SendOfflineMessage Error:" + ex.getMessage());
        }
        return bResponse;
    }

    /**
     * Wraps ll_content in a new container with 20 px margins and shows it with edit and cancel
     * buttons. ll_content must not already have a parent, because ViewGroup.addView throws
     * IllegalStateException for such a child. Any exception means no dialog appears.
     */
    public static void showEditDialog(ContactDatabase dba, int item_type, long item_id, int item_share_mode, LinearLayout ll_content) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(dba.context);

            LinearLayout.LayoutParams paramsMsg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsMsg.setMargins(20, 20, 20, 20);

            LinearLayout ll_view = new LinearLayout(dba.context);

            ll_view.addView(ll_content, paramsMsg);
            builder.setView(ll_view);

            builder.setPositiveButton(R.string.menu_edit, new SendToFriendDialogListener(dba, item_type, item_id, item_share_mode))
                    .setNegativeButton(R.string.cancel, new ListDialogListener());
            builder.create().show();
        } catch (Exception ex) {
            // dialog could not be shown
        }
    }

    public static void showSendOptions(ContactDatabase dba, int item_type, long item_id, int item_share_mode) {
        // With no sender given, the owner and receiver paths below apply.
        showSendOptions(dba, item_type, item_id, item_share_mode, null);
    }

    /**
     * Chooses the send flow from the share mode. Category-shared items go straight to the member
     * picker. A non-null strSender always refuses with a message. Owner-shared items open the
     * member picker. Receiver items (mode 2) offer "send update" only when read-write. Any other
     * mode reaches the dialog with an empty option list.
     */
    public static void showSendOptions(ContactDatabase dba, int item_type, long item_id, int item_share_mode, String strSender) {
        try {

            ArrayList<String> listItems = new ArrayList<String>();
            ArrayList<Integer> buttonIds = new ArrayList<Integer>();

            int isReadWrite = 0;

            if (item_share_mode == 0) {
                selectItemMembers(dba, item_type, item_id, null, false, item_share_mode);
                return;
            }

            if (strSender != null) {
                AppUtils.showMessageDialog(dba.context, dba.context.getString(R.string.share), dba.context.getString(R.string.cannot_send_shareditem));
                return;
            }
            {
                // Owner-shared items without a stored guid do nothing. Otherwise the guid is
                // passed in the categories argument of selectItemMembers, and the read-write flag
                // is passed as bOpenComment, which preselects spinner entry 2.
                if (item_share_mode == 1) {
                    String guid = dba.getStringSetting(AppUtils.getTableName(item_type), item_id, "item_guid");
                    isReadWrite = dba.getIntSetting(AppUtils.getTableName(item_type), item_id, "item_share_readwrite", 0);
                    if (!AppUtils.isNullOrEmpty(guid)) {
                        selectItemMembers(dba, item_type, item_id, guid, isReadWrite == 1, item_share_mode);
                    }
                    return;
                }

                if (item_share_mode == 2) {
                    isReadWrite = dba.getIntSetting(AppUtils.getTableName(item_type), item_id, "item_share_readwrite", 0);
                    if (isReadWrite != 1) {
                        AppUtils.showMessageDialog(dba.context, dba.context.getString(R.string.share), dba.context.getString(R.string.cannot_send_shareditem));
                        return;
                    }

                    // Option ids are kept in a list parallel to the labels, so ShareOptionListener
                    // can map the tapped position back to id 2.
                    listItems.add(dba.context.getString(R.string.send_update));
                    buttonIds.add(Integer.valueOf(2));
                }

            }

            final CharSequence[] items = listItems.toArray(new String[listItems.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(dba.context);

            builder.setTitle(R.string.send_to_friend).setItems(items, new ShareOptionListener(strSender, item_share_mode, dba, item_type, item_id, buttonIds));

            builder.setNegativeButton(R.string.cancel, new NoOpDialogButtonListener());

            builder.create().show();
        } catch (Exception ex) {
            // dialog could not be shown
        }
    }

    /**
     * Splits the comma-separated category names, trims each one, skips empty ones, and appends
     * each category's users. The result can hold duplicates, which callers merge with
     * removeDuplicatedSharedUsers.
     */
    public static void getAllSharedUserFromCategories(TaskDatabase dba, String strCategories, ArrayList<SharedUser> all_UserInfo) {
        try {
            Logger.log("getAllSharedUserFromCategories categories:" + strCategories);
            String[] arrCategoriesIndex = null;
            if (AppUtils.isNullOrEmpty(strCategories) == false) {
                arrCategoriesIndex = strCategories.split(",");
            }
            if (arrCategoriesIndex != null) {
                for (int i = 0; i < arrCategoriesIndex.length; i++) {
                    String catName = arrCategoriesIndex[i];
                    if (AppUtils.isNullOrEmpty(catName) == false) {
                        catName = catName.trim();
                    }
                    if (AppUtils.isNullOrEmpty(catName) == false) {
                        dba.loadCategoryUsers(catName, all_UserInfo);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("getAllSharedUserFromCategories Error:" + ex.getMessage());
        }
    }

    /**
     * Dispatches one send by send_mode. Modes 0 and 1 first save the buddies as the item's share
     * list, with the flag false or true, and then send the item in that mode. Modes 2 and 3 send
     * to the expanded, deduplicated user ids with the item's stored read-write flag. Mode 7 shares
     * a comment. Any other mode only computes the id list.
     */
    static void sendItemToBuddies(ContactDatabase dba, ArrayList<Buddy> buddies, int send_mode, int item_type, long item_id) {
        try {
            if (send_mode == 0) {
                dba.updateItemShareInfo(AppUtils.getTableName(item_type), item_id, AppUtils.getShareXml(buddies), false, -1);
                SyncMessageSender.sendItem(dba, item_type, item_id, dba.context, 0);
            }

            if (send_mode == 1) {
                dba.updateItemShareInfo(AppUtils.getTableName(item_type), item_id, AppUtils.getShareXml(buddies), true, -1);
                SyncMessageSender.sendItem(dba, item_type, item_id, dba.context, 1);
            }

            ArrayList<String> all_userid = new ArrayList<String>();
            // Groups are expanded into member ids here, so modes 2, 3 and 7 reach each person
            // once, even when they are in several selected groups.
            getAllUserIds(buddies, all_userid);

            if ((send_mode == 3) || (send_mode == 2)) {
                int readWrite = dba.getIntSetting(AppUtils.getTableName(item_type), item_id, "item_share_readwrite", 0) == 1 ? 1 : 0;

                SyncMessageSender.sendItemToUserList(dba, all_userid, item_type, item_id, dba.context, readWrite, 1);
            }

            if (send_mode == 7) {
                SyncMessageSender.shareItemComment(dba, item_id, all_userid);
            }

        } catch (Exception ex) {
            Logger.log("SendItem Error:" + ex.getMessage());
        }
    }

    public static void showSelectUsersDialog(ContactDatabase dba, int item_type, long item_id, int share_mode) {
        showSelectUsersDialog(dba, item_type, item_id, share_mode, (String) null);
    }

    /**
     * Fills the picker by share_mode. Mode 3 lists the item's current buddies, or the category's
     * users for type 7. Mode 7 lists the buddies of the item referenced by a comment message. Any
     * other mode lists the whole roster plus groups. The list is sorted by name, and OK hands the
     * adapter to SendSelectedDialogListener.
     */
    public static void showSelectUsersDialog(ContactDatabase dba, int item_type, long item_id, int share_mode, String strCategory) {
        try {
            BuddyViews.initBuddyList(dba);
            ArrayList<Buddy> buddyBuffer = new ArrayList<Buddy>();
            ArrayList<Buddy> toList = new ArrayList<Buddy>();
            BuddySelectAdapter pAdapter = new BuddySelectAdapter(dba.context, buddyBuffer);

            if (share_mode == 3) {
                if (item_type == 7) {
                    getUsersInCategory(dba, strCategory, toList);
                } else {
                    dba.loadItemBuddies(AppUtils.getTableName(item_type), item_id, toList);
                }
                for (int i = 0; i < toList.size(); i++) {
                    buddyBuffer.add(toList.get(i));
                }
            } else {
                if (share_mode == 7) {
                    try {
                        // The referenced item's id and type come from the "_id" and "itemtype"
                        // tags in the message's commentItemInfo. If either is missing or not
                        // numeric, the parse throws and the method returns without showing a
                        // dialog.
                        AttachmentRequest ms = new AttachmentRequest();
                        dba.loadMessage(item_id, ms);
                        String strID = AppUtils.extractVcTagValue(ms.commentItemInfo, "_id");
                        int ref_type = Integer.parseInt(AppUtils.extractVcTagValue(ms.commentItemInfo, "itemtype"));
                        long ref_id = Long.parseLong(strID);
                        if (item_type == 7) {
                            getUsersInCategory(dba, strCategory, buddyBuffer);
                        } else {
                            dba.loadItemBuddies(AppUtils.getTableName(ref_type), ref_id, buddyBuffer);
                        }
                    } catch (Exception ex) {
                        Logger.log("SelectUsers Comment Error:" + ex.getMessage());
                        return;
                    }
                } else {
                    for (int i = 0; i < buddyList.size(); i++) {
                        buddyBuffer.add(buddyList.get(i));
                    }
                    GroupStore gs = GroupStore.getInstance(dba.context);
                    for (int i = 0; i < gs.groups.size(); i++) {
                        buddyBuffer.add(gs.groups.get(i).getInfo());
                    }
                }
            }
            Collections.sort(buddyBuffer, new BuddyNameComparator());
            String title = dba.context.getString(R.string.send_to_friend);

            if (share_mode == 3) {
                title = dba.context.getString(R.string.resend_item);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(dba.context);
            builder.setTitle(title).setPositiveButton(R.string.ok, new SendSelectedDialogListener(pAdapter, dba, share_mode, item_type, item_id)).setNegativeButton(R.string.cancel, new SendSelectedCancelListener());
            builder.setAdapter(pAdapter, new SilentDialogListener());
            builder.create().show();
        } catch (Exception ex) {
            Logger.log("SelectUsers Error:" + ex.getMessage());
        }
    }

    /**
     * Shows a read-only roster list: selectionMode is false, so rows have no checkboxes. The
     * caller's list is sorted in place with BuddyListComparator.
     */
    public static void showBuddyList(TaskDatabase dba, ArrayList<Buddy> buddies) {
        try {
            Collections.sort(buddies, new BuddyListComparator());
            BuddySelectAdapter pAdapter = new BuddySelectAdapter(dba.context, buddies);
            pAdapter.selectionMode = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(dba.context);
            builder.setTitle(R.string.panel_buddies).setNegativeButton(R.string.cancel, new BuddyListCancelListener());
            builder.setAdapter(pAdapter, new BuddyListClickListener());
            builder.create().show();
        } catch (Exception ex) {
            Logger.log("SelectUsers Error:" + ex.getMessage());
        }
    }

    /**
     * Returns "" unless strBuddyId equals the stored override id, and also "" when either id is
     * null or the override name is null.
     */
    public static String getOverrideName(String strBuddyId) {
        try {
            if ((overrideUserId == null) || (strBuddyId == null)) {
                return "";
            }
            if (AppUtils.isEqualNullSafe(strBuddyId, overrideUserId)) {
                if (overrideName == null) {
                    return "";
                }
                return overrideName;
            }
        } catch (Exception ex) {
            // no override
        }
        return "";
    }

    public static void setNameOverride(String strBuddyId, String strName) {
        overrideUserId = strBuddyId;
        overrideName = strName;
    }

    /**
     * Rows with id 0 or below and blank texts are ignored. The id is stripped of its resource part
     * before the roster lookup, and unknown buddies are skipped. The text, status and row id are
     * stored on the roster entry and persisted with saveBuddy.
     */
    public static void updateBuddyLastMessage(TaskDatabase dba, long rowKeyId, String strBuddyID, int status, String strMessageText) {
        try {
            if ((rowKeyId <= 0) || isBlank(strMessageText)) {
                return;
            }
            Buddy buddy = getBuddy(getUserId(strBuddyID));
            if (buddy != null) {
                buddy.setLastMessage(strMessageText);
                buddy.lastMessageStatus = status;
                buddy.lastMessageRowId = rowKeyId;
                dba.saveBuddy(buddy);
                Logger.log("Last Message is updated.");
            }
        } catch (Exception ex) {
            Logger.log("updateBuddyLastMessage Error:" + ex.getMessage());
        }
    }

    /**
     * Produces a wallpaper exactly as wide as the screen. A bounds-only pass reads the source
     * size, the decode is sampled by ceil(width / screen width), and the result is scaled to
     * screen width at the same aspect ratio. For example, 3000 px on a 1080 px screen gives sample
     * 3 and 1000 px, and a 1000x750 decode then becomes 1080x810. A write failure is only printed,
     * and the path is still returned; a missing source gives null.
     */
    public static String saveScaledImage(Context context, String strBuddy, String sourceFileName) {

        String destinationFileName = MessageHelper.getWallpaperPath(context, strBuddy);
        try {
            File fOri = new File(sourceFileName);

            if (fOri.exists()) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                BitmapFactory.Options opts;
                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills
                // outWidth and outHeight, so the file is read twice.
                BitmapFactory.decodeFile(sourceFileName, opts);
                Logger.log("options.outWidth:" + opts.outWidth);
                Logger.log("options.outHeight:" + opts.outHeight);

                float fx = opts.outWidth;
                float fScreen = displayMetrics.widthPixels;
                int sampleSize = (int) Math.ceil(fx / fScreen);
                Logger.log("sampleSize:" + sampleSize);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = sampleSize;

                Bitmap imageBitmap = BitmapFactory.decodeFile(sourceFileName, opts);

                int height = imageBitmap.getHeight() * displayMetrics.widthPixels / imageBitmap.getWidth();
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, displayMetrics.widthPixels, height, true);

                try {
                    FileOutputStream out = new FileOutputStream(destinationFileName);
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                return destinationFileName;
            }

        } catch (Exception ex) {
            Logger.log("setBackground Error:" + ex.getMessage());
        }
        return null;
    }

    /**
     * Re-encodes a picture, applying its EXIF orientation, until it fits in 200 KB. Each attempt
     * decodes at the current sample size, rotates or mirrors it, saves a JPEG at quality 90, and
     * checks the file size. Too large doubles the sample size and tries again, for up to five
     * attempts: a start of 4 tries 4, 8, 16, 32 and 64. It returns true once a file fits, and
     * false after five oversized files or any save error.
     */
    public static boolean saveRotatedImage(Context context, String sourceFilePath, String destinationFilePath) {

        try {
            File fOri = new File(sourceFilePath);

            if (fOri.exists()) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                BitmapFactory.Options opts;
                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sourceFilePath, opts);
                int sampleSize;
                sampleSize = calculateInSampleSize(opts, displayMetrics.widthPixels, displayMetrics.heightPixels);
                Logger.log("sampleSize:" + sampleSize);
                long maxFileSize = 200 * 1024;
                Logger.log("maxFileSize:" + maxFileSize);
                for (int i = 0; i < 5; i++) {
                    Logger.log("Loop i:" + i);
                    Logger.log("Loop sampleSize:" + sampleSize);
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = sampleSize;

                    Bitmap imageBitmap = BitmapFactory.decodeFile(sourceFilePath, opts);
                    Logger.log("calculateInSampleSize sampled imageBitmap Width:" + imageBitmap.getWidth());
                    Logger.log("calculateInSampleSize sampled imageBitmap Height:" + imageBitmap.getHeight());

                    boolean bRotated = false;
                    ExifInterface exif = new ExifInterface(sourceFilePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Logger.log("orientation:" + orientation);
                    Matrix matrix = new Matrix();

                    // Each EXIF code becomes a matrix. Mirror codes add a horizontal scale of -1,
                    // and the vertical flip is done as a 180 degree rotation followed by a
                    // horizontal mirror, which gives the same result. ORIENTATION_NORMAL and
                    // unknown codes leave the bitmap as decoded.
                    switch (orientation) {

                        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            matrix.setScale(-1, 1);
                            bRotated = true;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.setRotate(180);
                            bRotated = true;
                            break;
                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            matrix.setRotate(180);
                            matrix.postScale(-1, 1);
                            bRotated = true;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.setRotate(90);
                            bRotated = true;
                            break;

                        case ExifInterface.ORIENTATION_TRANSPOSE:
                            matrix.setRotate(90);
                            matrix.postScale(-1, 1);
                            bRotated = true;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.setRotate(-90);
                            bRotated = true;
                            break;
                        case ExifInterface.ORIENTATION_TRANSVERSE:
                            matrix.setRotate(-90);
                            matrix.postScale(-1, 1);
                            bRotated = true;
                            break;
                    }
                    Logger.log("bRotated:" + bRotated);
                    if (bRotated) {
                        imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                    }
                    Logger.log("calculateInSampleSize converted Width:" + imageBitmap.getWidth());
                    Logger.log("calculateInSampleSize converted Height:" + imageBitmap.getHeight());

                    try {
                        FileOutputStream out = new FileOutputStream(destinationFilePath);
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();

                        File fSaved = new File(destinationFilePath);
                        Logger.log("File Size:" + fSaved.length());
                        // too large: retry with a coarser sample size
                        if (fSaved.length() > maxFileSize) {
                            // The oversized file is deleted before the retry, and the next pass
                            // overwrites the same destination.
                            sampleSize = sampleSize * 2;
                            fSaved.delete();
                            Logger.log("File is too big.");
                        } else {

                            return true;
                        }
                    } catch (Exception ex) {
                        Logger.log("Save Dest file error:" + ex.getMessage());
                        return false;
                    }
                }

            }

        } catch (Exception ex) {
            Logger.log("setBackground Error:" + ex.getMessage());
        }
        return false;
    }

    /**
     * Doubles the sample size while both the sampled height and the sampled width are still above
     * the request, then doubles the result once more. Example: 4000x3000 against 1080x1920 gives 2
     * after one step, because 3000/2 = 1500 is not above 1920, and 4 is returned. An image already
     * within bounds returns 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        Logger.log("calculateInSampleSize options.outWidth:" + options.outWidth);
        Logger.log("calculateInSampleSize options.outHeight:" + options.outHeight);
        Logger.log("calculateInSampleSize reqWidth:" + reqWidth);
        Logger.log("calculateInSampleSize reqHeight:" + reqHeight);

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            while (((height / inSampleSize) > reqHeight) && ((width / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize * 2;
    }

    /**
     * Calls reset() on every roster entry. The count is read once before the loop, so entries
     * added meanwhile are not visited.
     */
    public static void refreshBuddies() {
        int cCount = buddyList.size();
        for (int i = 0; i < cCount; i++) {
            buddyList.get(i).reset();

        }
    }

    /**
     * Opens the member picker for one item. The item's current buddies are pre-registered in the
     * adapter's map. The roster, minus buddies whose syncOutlook flag is set, plus all groups,
     * fills the list sorted by name. The auto-broadcast checkbox mirrors item_auto_comment_bc, and
     * the spinner starts at entry 2 when bOpenComment is set, else entry 1. SendToFriendListener
     * receives all of these views and values when OK is pressed.
     */
    public static void selectItemMembers(ContactDatabase dba, int item_type, long item_id, String strCategories, boolean bOpenComment, int item_share_mode) {
        try {
            BuddyViews.initBuddyList(dba);
            Logger.log("SelectMembers itemType/rowid: " + item_type + "/" + item_id);
            ArrayList<Buddy> buddyBuffer = new ArrayList<Buddy>();
            ArrayList<Buddy> toList = new ArrayList<Buddy>();
            BuddySelectAdapter pAdapter = new BuddySelectAdapter(dba.context, buddyBuffer);

            boolean isSelected = bOpenComment;
            dba.loadItemBuddies(AppUtils.getTableName(item_type), item_id, toList);

            for (int i = 0; i < toList.size(); i++) {
                // Keys are user ids, so the adapter can mark existing members as selected when
                // their rows are drawn.
                pAdapter.buddyMap.put(toList.get(i).getUserId(), toList.get(i));
            }
            for (int i = 0; i < buddyList.size(); i++) {
                if (buddyList.get(i).syncOutlook) {
                    continue;
                }
                buddyBuffer.add(buddyList.get(i));
            }
            GroupStore gs = GroupStore.getInstance(dba.context);
            for (int i = 0; i < gs.groups.size(); i++) {
                buddyBuffer.add(gs.groups.get(i).getInfo());
            }
            Collections.sort(buddyBuffer, new BuddyNameComparator());

            LayoutInflater inflater = LayoutInflater.from(dba.context);
            View linkView = inflater.inflate(R.layout.chat_select_buddies, null);
            CheckBox chkBox = (CheckBox) linkView.findViewById(R.id.ckk_auto_bc);
            int send_type = dba.getIntSetting(AppUtils.getTableName(item_type), item_id, "item_auto_comment_bc", 0);
            if (send_type == 1) {
                chkBox.setChecked(true);
            } else {
                chkBox.setChecked(false);
            }
            Spinner cbShareMode = (Spinner) linkView.findViewById(R.id.spinner_share_mode);
            ListView list_select_user = (ListView) linkView.findViewById(R.id.ListViewMessages);
            list_select_user.setAdapter(pAdapter);
            cbShareMode.setAdapter(new ShareTypeAdapter(dba.context));

            if (isSelected) {
                cbShareMode.setSelection(2);
            } else {
                cbShareMode.setSelection(1);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(dba.context);
            // Automatic sync mode forces the inverse dialog background before the custom view is
            // set.
            if (AppUtils.isSyncModeAuto()) {
                builder.setInverseBackgroundForced(true);
            }
            builder.setView(linkView);
            builder.setTitle(R.string.send_to_friend).setPositiveButton(R.string.ok, new SendToFriendListener(cbShareMode, dba, item_type, item_id, pAdapter, item_share_mode, chkBox, strCategories, isSelected, toList)).setNegativeButton(R.string.cancel, new NoOpDialogListener());
            builder.create().show();
        } catch (Exception ex) {
            Logger.log("SelectMembers Error:" + ex.getMessage());
        }
    }

}
