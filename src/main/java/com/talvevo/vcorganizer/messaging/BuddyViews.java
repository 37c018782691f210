/*
 * Builds and refreshes buddy rows for the chat lists, shows the buddy pop-up menu and Outlook sync
 * dialogs, loads profile images and vCards, and posts or cancels chat message notifications. All
 * members are static and work through shared state in MessageHelper: buddyList, buddyMap, isLoaded
 * and currentAccount are read here, and Buddy fields such as pendingCount and stateCode are
 * changed in place. The row methods fill an inflated layout and then attach listener objects,
 * which carry the later work of opening chats, selecting, deleting or changing sync.
 * showBuddyMessageNotification stores each buddy's notification id in stateCode, and
 * hideBuddyNotification reads it back to cancel. Most methods catch their own exceptions and log
 * them rather than throwing.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvevo.vcorganizer.AppSettings;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ListItem;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NotificationChannelHelper;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.RecordingQuickAction;
import com.talvevo.vcorganizer.TaskDatabase;

import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smack.packet.Presence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Holds no instance state; every member is static, and the only field is a lazily created date
 * format.
 */
public class BuddyViews {

    /**
     * Created on the first call of updateBuddyItemLayout and kept for the life of the process. It
     * stays null until then.
     */
    private static SimpleDateFormat dateFormat = null;

    /**
     * Maps the codes returned by getPresenceMode (0 online, 1 away, 3 busy, 5 offline) to status
     * drawables. Code 2 reuses the away icon and 4 the available icon. Any other value, for
     * example -1 or 6, falls through to the offline icon.
     */
    public static int getAvailabilityIcon(int iAvailability) {
        switch (iAvailability) {
            case 0://online
                return R.drawable.buddy_available;
            case 1://away
                return R.drawable.buddy_away;
            case 3://busy
                return R.drawable.buddy_busy;
            case 2:
                return R.drawable.buddy_away;
            case 5://offline
                return R.drawable.buddy_offline;
            case 4:
                return R.drawable.buddy_available;
        }

        return R.drawable.buddy_offline;
    }


    /**
     * Converts an XMPP presence into the code space read by getAvailabilityIcon. Do-not-disturb
     * wins over the online flag, so dnd with bOnline false still gives 3. Both away and xa give 1.
     * Any other mode, including null, falls back to the flag. For example, mode chat with bOnline
     * true gives 0 and the available icon. Codes 2 and 4 are never produced here.
     */
    public static int getPresenceMode(Presence.Mode pPresenceMode, boolean bOnline) {

        if (pPresenceMode == Presence.Mode.dnd) {
            return 3;//busy
        } else if (pPresenceMode == Presence.Mode.away || pPresenceMode == Presence.Mode.xa) {
            return 1;//away
        } else {
            if (bOnline) {
                return 0;//online
            } else {
                return 5;//offline
            }
        }
    }

    /**
     * Decodes the whole stored profile image at full size, with no scaling. Returns null when the
     * file does not exist, when BitmapFactory cannot decode it, or when an exception is caught and
     * logged. The notification builder uses it for the large icon.
     */
    public static Bitmap loadBuddyImage(Context context, String strUser) {
        try {
            String strFilePath = MessageHelper.getProfileImagePath(context, strUser);

            File fileImage;
            fileImage = new File(strFilePath);

            if (fileImage.exists()) {
                return BitmapFactory.decodeFile(strFilePath);
            }

        } catch (Exception ex) {
            Logger.log("LgetBuddyImage error:" + ex.getMessage());

        }
        return null;

    }

    /**
     * Inflates a fresh row for the share-selection list. Returns null for a null buddy or a failed
     * inflation. If an exception occurs after inflation, the partly filled layout is still
     * returned. The checkbox is always hidden here, and the read/write badge depends on both
     * flags: shareType 1 uses the share2readwrite or share2readonly icon, and any other shareType
     * uses the receiver variants.
     */
    public static LinearLayout createSelectItemLayout(Context context, TaskDatabase mTaskDb, Buddy buddy,boolean writable,int shareType) {
        if (buddy == null) {
            return null;
        }
        LinearLayout buddyLayout = null;
        try {

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent means the root's XML layout parameters are not applied;
            // the caller adds the row to its container.
            buddyLayout = (LinearLayout)mInflater.inflate(R.layout.chat_tab_buddies_select_item, null);


            if (buddyLayout == null)
                return null;
            Logger.log("getBuddyLayout getName:" + buddy.getDisplayName());
            buddy.logDetails();

            buddyLayout.setBackgroundResource(R.drawable.custom_contact_row);
            TextView mBuddyName = (TextView) buddyLayout.findViewById(R.id.buddyName);
            ImageView mBuddyImage = (ImageView) buddyLayout.findViewById(R.id.buddyImage);
            TextView mBuddyUserId = (TextView) buddyLayout.findViewById(R.id.buddy_userid);
            ImageView mBuddyReadWrite =(ImageView) buddyLayout.findViewById(R.id.buddyReadWrite);
            CheckBox mbuddyCheck = (CheckBox) buddyLayout.findViewById(R.id.checkSelected);

            mbuddyCheck.setVisibility(View.GONE);

            mBuddyUserId.setVisibility(View.VISIBLE);
            mBuddyReadWrite.setVisibility(View.VISIBLE);
            if (shareType==1){
                if (writable){
                    mBuddyReadWrite.setImageResource(R.drawable.share2readwrite);
                }else{
                    mBuddyReadWrite.setImageResource(R.drawable.share2readonly);
                }
            }else{
                if (writable){
                    mBuddyReadWrite.setImageResource(R.drawable.share2receiver_readwrite);
                }else{
                    mBuddyReadWrite.setImageResource(R.drawable.share2receiver_readonly);
                }
            }
            // The second line shows a group's member count, so 3 children give "<member>: 3". A
            // group with null children shows a single space. A person whose display name equals
            // the user id also gets a space, so the id is not shown twice. Everyone else gets the
            // user id without its domain, in parentheses.
            if (buddy.group) {
                if (buddy.children == null) {
                    mBuddyUserId.setText(" ");
                } else {
                    mBuddyUserId.setText(context.getString(R.string.member) + ": " + buddy.children.size());
                }
            } else if (MessageHelper.isEqualString(buddy.getDisplayName(), buddy.getUserId())) {
                Logger.log("UpdateBuddyItemLayout set buddy_userid blank");
                mBuddyUserId.setText(" ");
            } else {
                Logger.log("UpdateBuddyItemLayout set buddy_userid: " + MessageHelper.getUserIdWithoutDomain(buddy.getUserId()));
                mBuddyUserId.setText("(" + MessageHelper.getUserIdWithoutDomain(buddy.getUserId()) + ")");
            }
            String strImageFile = MessageHelper.getProfileImagePath(context, buddy.getUserId());
            File fileImage = new File(strImageFile);

            // RelativeLayout parameters assume that the image's parent is a RelativeLayout; the
            // image is stretched to fill it.
            mBuddyImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (buddy.group) {
                mBuddyImage.setImageResource(R.drawable.buddy_group_default);
            } else {
                // Groups always use the fixed group drawable and never read a profile file.
                // Individuals use their stored image when the file exists, and the default avatar
                // otherwise.
                Rect rectImageBounds = new Rect();
                if (fileImage.exists()) {
                    // With left and top at 0 and right and bottom at -1, width() and height() both
                    // return -1, so loadBitmap receives -1 for both sizes.
                    rectImageBounds.set(0, 0, -1,-1);
                    BitmapWorkerTask.loadBitmap(strImageFile, -1,rectImageBounds.width(), rectImageBounds.height(), mBuddyImage);
                } else {
                    mBuddyImage.setImageResource(R.drawable.buddy_default);
                }
            }

            mBuddyName.setText(buddy.getDisplayName());
            // The listener keeps the buddy, the database handle and the context, so whatever it
            // does later uses the objects passed to this call.
            buddyLayout.setOnClickListener(
                   new BuddyRowClickListener
                           (buddy, mTaskDb, context));


        } catch (Exception ex) {
            Logger.log("getBuddyLayout Error:" + ex.getMessage());


        }
        return buddyLayout;

    }

    /**
     * Rebinds a reused selection row. The checkbox state is rebuilt from selectedBuddies, keyed by
     * user id, each time the row is bound, so a recycled row never keeps the tick of the buddy it
     * showed before. The row click listener and the checkbox listener both get the same map,
     * checkbox and buddy, and are replaced on every rebind. A null map or a missing view throws,
     * and the exception is logged, leaving the row only partly refreshed.
     */
    public static void updateSelectItemLayout(final Context context, LinearLayout buddyItemLayout, final Buddy buddy,final TreeMap<String, Buddy> selectedBuddies,final boolean multiSelect) {

        try {

            buddyItemLayout.setBackgroundResource(R.drawable.custom_contact_row);

            TextView mBuddyName = (TextView) buddyItemLayout.findViewById(R.id.buddyName);
            ImageView mBuddyImage = (ImageView) buddyItemLayout.findViewById(R.id.buddyImage);
            TextView mBuddyUserId = (TextView) buddyItemLayout.findViewById(R.id.buddy_userid);


            final CheckBox mbuddyCheck = (CheckBox) buddyItemLayout.findViewById(R.id.checkSelected);

            // Calling setChecked does not fire click listeners, so this sync does not change
            // selectedBuddies. It also runs before the new listeners are attached.
            mbuddyCheck.setChecked( selectedBuddies.containsKey(buddy.getUserId()));

            // In single-select mode the checkbox is hidden, but it is still updated and handed to
            // both listeners.
            if (multiSelect) {
                mbuddyCheck.setVisibility(View.VISIBLE);
            } else {
                mbuddyCheck.setVisibility(View.GONE);
            }
            mBuddyUserId.setVisibility(View.VISIBLE);

            if (buddy.group) {
                if (buddy.children == null) {
                    mBuddyUserId.setText(" ");
                } else {
                    mBuddyUserId.setText(context.getString(R.string.member) + ": " + buddy.children.size());
                }
            } else if (MessageHelper.isEqualString(buddy.getDisplayName(), buddy.getUserId())) {
                mBuddyUserId.setText(" ");
            } else {
                mBuddyUserId.setText("(" + MessageHelper.getUserIdWithoutDomain(buddy.getUserId()) + ")");
            }
            // Unlike createSelectItemLayout, the image layout parameters are reset only for
            // non-group rows here.
            if (buddy.group) {
                mBuddyImage.setImageResource(R.drawable.buddy_group_default);
            } else {
                String strImageFile = MessageHelper.getProfileImagePath(context, buddy.getUserId());

                File fileImage = new File(strImageFile);
                mBuddyImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                Rect rectImageBounds = new Rect();
                if (fileImage.exists()) {
                    rectImageBounds.set(0, 0, -1,-1);

                    BitmapWorkerTask.loadBitmap(strImageFile, -1,rectImageBounds.width(), rectImageBounds.height(), mBuddyImage);
                } else {
                    mBuddyImage.setImageResource(R.drawable.buddy_default);
                }
            }

            mBuddyName.setText(buddy.getDisplayName());


            // The row click and the checkbox click both go through listeners sharing one map, so
            // selection through either path is reflected in the same selectedBuddies.
            buddyItemLayout.setOnClickListener(
                    new CheckedRowClickListener
                        (multiSelect,
                        mbuddyCheck,
                        selectedBuddies,
                        buddy,
                        context));


            mbuddyCheck.setOnClickListener(
                    new RowCheckListener
                            (mbuddyCheck,
                                    selectedBuddies,
                                    buddy
                                  ));


        } catch (Exception ex) {
            Logger.log("UpdateBuddyItemLayout Error:" + ex.getMessage());

        }
    }

    /**
     * Fills a main buddy-list row in either full or compact form. Compact view blanks the user-id
     * line, hides the last message, uses a wrap-content image, shows the bare user id in the
     * status slot, hides the state icon and attaches no chat-opening listener. The delete/action
     * icon is shown only when funcAction is non-null, and bStatusDialogue is only passed on to its
     * listener. Any exception is logged, and the steps finished before it stay applied.
     */
    public static void updateBuddyItemLayout(final Context context, LinearLayout buddyItemLayout, final Buddy buddy, final Callable<Void> funcAction, boolean compactView, boolean bStatusDialogue) {

        try {
            // The shared format is created on first use only.
            if (dateFormat == null)
                dateFormat = new SimpleDateFormat("dd/MM/yyyy");


            Logger.log("UpdateBuddyItemLayout getName:" + buddy.getDisplayName());

            TextView mBuddyName = (TextView) buddyItemLayout.findViewById(R.id.buddyName);
            TextView mBuddyStatus = (TextView) buddyItemLayout.findViewById(R.id.buddyStatus);
            ImageView mBuddyState = (ImageView) buddyItemLayout.findViewById(R.id.buddyState);
            ImageView mBuddyStateDelete = (ImageView) buddyItemLayout.findViewById(R.id.buddyToDelete);
            ImageView mBuddyImage = (ImageView) buddyItemLayout.findViewById(R.id.buddyImage);
            LinearLayout mBuddyVCState = (LinearLayout) buddyItemLayout.findViewById(R.id.buddyVCState);
            ImageView mBuddyLock = (ImageView) buddyItemLayout.findViewById(R.id.buddyLock);
            ImageView mBuddyVCClient = (ImageView) buddyItemLayout.findViewById(R.id.buddyVCClient);

            TextView mBuddyUserId = (TextView) buddyItemLayout.findViewById(R.id.buddy_userid);
            TextView tvUnread = (TextView) buddyItemLayout.findViewById(R.id.tv_unread_count);
            ImageView IvState = (ImageView) buddyItemLayout.findViewById(R.id.img_message_status);
            TextView tvLastMessage = (TextView) buddyItemLayout.findViewById(R.id.tv_last_message);
            LinearLayout lastMessageLayout = (LinearLayout) buddyItemLayout.findViewById(R.id.ll_last_message);


            // The colour strip follows the client level: 1 gives onlineColor, 2 gives
            // highlightColor, and anything else gives offlineColor. In compact view the strip is
            // not touched and keeps whatever colour it had.
            if (!compactView) {
                if (buddy.getVcClientLevel() == 1) {
                    mBuddyVCState.setBackgroundColor(MessageHelper.onlineColor);
                } else if (buddy.getVcClientLevel() == 2) {//supports outlook sync
                    mBuddyVCState.setBackgroundColor(MessageHelper.highlightColor);
                } else {
                    mBuddyVCState.setBackgroundColor(MessageHelper.offlineColor);
                }
            }
            // The client badge is set in both views. If the layout has no buddyVCClient view, the
            // null reference throws, and the local catch keeps the rest of the row from being
            // skipped.
            try {
                if (buddy.getVcClientLevel() == 1) {
                    mBuddyVCClient.setImageResource(R.drawable.vcclient24);
                    mBuddyVCClient.setVisibility(View.VISIBLE);
                } else if (buddy.getVcClientLevel() == 2) {
                    mBuddyVCClient.setImageResource(R.drawable.outlook24);
                    mBuddyVCClient.setVisibility(View.VISIBLE);
                } else {
                    mBuddyVCClient.setVisibility(View.GONE);
                }
            }catch(Exception ex){};


            // The lock appears only when the buddy has a non-empty nickname. The null check lets
            // layouts without a buddyLock view skip this step.
            if (mBuddyLock!=null) {
                try {
                    if (AppUtils.isNullOrEmpty(buddy.nickname)){
                        mBuddyLock.setVisibility(View.GONE);
                    }else{
                        mBuddyLock.setVisibility(View.VISIBLE);
                    }
                }catch(Exception ex){};
            }

            // The unread badge is hidden at zero. Any other count is shown as its decimal text, so
            // a pendingCount of 3 shows "3".
            if (buddy.pendingCount == 0) {
                tvUnread.setVisibility(View.GONE);
            } else {
                tvUnread.setVisibility(View.VISIBLE);
                tvUnread.setText(Integer.toString(buddy.pendingCount));
            }
            mBuddyUserId.setVisibility(View.VISIBLE);

            if (MessageHelper.isEqualString(buddy.getDisplayName(), buddy.getUserId()) || compactView) {
                mBuddyUserId.setText(" ");
            } else {
                mBuddyUserId.setText(" (" + MessageHelper.getUserIdWithoutDomain(buddy.getUserId()) + ")");
            }

            // The last-message line needs a non-blank message and the full view. The text goes
            // through MessageHelper.addIcons with the value 16 before display, and the status icon
            // comes from the buddy.
            if (MessageHelper.isBlank(buddy.getLastMessage()) || compactView) {
                lastMessageLayout.setVisibility(View.GONE);
            } else {
                lastMessageLayout.setVisibility(View.VISIBLE);

                CharSequence chatMessage = MessageHelper.addIcons(context, buddy.getLastMessage(), 16);
                SpannableString chatSpannableString = new SpannableString(chatMessage);

                tvLastMessage.setText(chatSpannableString);
                IvState.setImageResource(buddy.getStatusIcon());
            }


            String strImageFile = MessageHelper.getProfileImagePath(context, buddy.getUserId());

            File fileImage = new File(strImageFile);

            // Compact rows let the image keep its own size; full rows stretch it to fill the
            // RelativeLayout parent.
            mBuddyImage.setLayoutParams(compactView ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            Rect rectImageBounds = new Rect();

            // Image precedence: a buddy synced with Outlook that has a machine name gets the
            // Outlook drawable (32 in compact view, 64 in full view) even when a profile file
            // exists. Otherwise the stored file is used, and the default avatar only when neither
            // applies.
            if (buddy.syncOutlook && !AppUtils.isNullOrEmpty(buddy.machineName)){
                if (compactView) {
                    mBuddyImage.setImageResource(R.drawable.outlook32);
                }else{
                    mBuddyImage.setImageResource(R.drawable.outlook64);

                }
            } else if (fileImage.exists()) {
                rectImageBounds.set(0, 0, -1, -1);
                BitmapWorkerTask.loadBitmap(strImageFile, -1, rectImageBounds.width(), rectImageBounds.height(), mBuddyImage);
            } else {
                mBuddyImage.setImageResource(R.drawable.buddy_default);
            }


            // A location suffix is added only when there are more than one location: 3 locations
            // give " (3)", while 0 or 1 give nothing. getLocations must not return null, or the
            // row update stops here.
            String locationCount="";
            int cnt=buddy.getLocations().size();
            if (cnt>1)
                locationCount=" ("+cnt+")";
            // The same Outlook condition as the image decides the name, so synced buddies are
            // shown under their machine name.
            if (buddy.syncOutlook && !AppUtils.isNullOrEmpty(buddy.machineName)) {
                mBuddyName.setText(buddy.machineName + locationCount);
            } else {
                mBuddyName.setText(buddy.getDisplayName() + locationCount);
            }

            if (compactView) {
                mBuddyStatus.setVisibility(View.VISIBLE);
                mBuddyStatus.setText(MessageHelper.getUserIdWithoutDomain(buddy.getUserId()));
                mBuddyState.setVisibility(View.GONE);
            } else {
                // An offline buddy with no lastSeen shows neither status text nor icon. With
                // lastSeen set, the status shows the AppUtils date and time patterns joined by ",
                // " plus a history icon. New formatters are built for each row, and the shared
                // dateFormat field is not used here.
                if (buddy.isOffline()) {
                    if (buddy.lastSeen == null) {
                        mBuddyStatus.setVisibility(View.GONE);
                        mBuddyState.setVisibility(View.GONE);
                    } else {
                        mBuddyStatus.setVisibility(View.VISIBLE);
                        SimpleDateFormat sDate = new SimpleDateFormat(AppUtils.dateFormat);
                        SimpleDateFormat sTime = new SimpleDateFormat(AppUtils.timeFormat);
                        String dateTimeString = sDate.format(buddy.lastSeen.getTime()) + ", " + sTime.format(buddy.lastSeen.getTime());
                        mBuddyStatus.setText(dateTimeString);
                        mBuddyState.setVisibility(View.VISIBLE);
                        mBuddyState.setImageResource(R.drawable.ic_history);
                    }
                } else {
                    // An online buddy shows its status message and the availability icon for its
                    // state code.
                    mBuddyStatus.setVisibility(View.VISIBLE);
                    mBuddyStatus.setText(buddy.getStatusMessage());
                    mBuddyState.setVisibility(View.VISIBLE);
                    mBuddyState.setImageResource(getAvailabilityIcon(buddy.getState()));
                }
            }
            // Only full rows open a chat on click. In compact view the row's existing click
            // listener is left as it is.
            if (!compactView)
                buddyItemLayout.setOnClickListener(
                        new OpenChatListener(context, buddy));

            // The action icon's visibility depends only on whether a callback was given.
            if (funcAction == null)
                mBuddyStateDelete.setVisibility(View.GONE);
            else
                mBuddyStateDelete.setVisibility(View.VISIBLE);

            // A listener is attached even when the icon is hidden, and it holds the callback and
            // the dialog flag for the later click.
            mBuddyStateDelete.setOnClickListener(
                    new ActionClickListener(
                    context,
                    buddy,
                    funcAction,
                    bStatusDialogue)
            );



        } catch (Exception ex) {
            Logger.log("UpdateBuddyItemLayout Error:" + ex.getMessage());
        }
    }








    /**
     * Shows a one-checkbox dialog for the Outlook filter, pre-checked from buddy.blocked. The
     * ScrollView wrapper lets the content scroll. OK hands the checkbox itself to
     * SyncRealTimeDialogListener, which can read the final tick state when pressed. Cancel goes to
     * WarningDialogListener. Failures while building or showing are logged.
     */
    public static void showOutlookSyncFilterDialog(final Context context, final Buddy buddy) {
        try {

            Logger.log("SelectOutlookSyncFilter buddy.getUserId(): " + buddy.getUserId());



            ScrollView svFilter = new ScrollView(context);
            LinearLayout layoutFilter = new LinearLayout(context);
            svFilter.addView(layoutFilter);

            layoutFilter.setOrientation(LinearLayout.VERTICAL);
            layoutFilter.setPadding(20, 20, 20, 20);

            final CheckBox cbFilter = new CheckBox(context);
            cbFilter.setText(R.string.set_outlook_filter_enable);
            cbFilter.setChecked(buddy.blocked);

            layoutFilter.addView(cbFilter);




            AlertDialog.Builder dialogFilter = new AlertDialog.Builder(context);

            dialogFilter.setInverseBackgroundForced(true);
            dialogFilter.setView(svFilter).
                    setTitle(R.string.set_outlook_filter).
                            setPositiveButton(R.string.ok, new SyncRealTimeDialogListener(buddy, cbFilter,context)).
                    setNegativeButton(R.string.cancel, new WarningDialogListener());


            AlertDialog alRegister = dialogFilter.create();
            alRegister.show();

        } catch (Exception ex) {
            Logger.log("SelectMembers Error:" + ex.getMessage());
        }
    }

    /**
     * Asks whether to stop Outlook sync. Yes goes to FilterDialogListener, which receives the
     * callback so the caller can refresh afterwards. Cancel goes to InfoDialogListener.
     */
    public static void confirmOutlookUnsync(final Context context, final Buddy buddy, final Callable<Void> funcAction) {
        try {

            AlertDialog.Builder SelectDialog = new AlertDialog.Builder(context);
            SelectDialog.setTitle(context.getString(R.string.menu_not_sync_with_outlook) + "?").
                            setPositiveButton(R.string.yes, new FilterDialogListener(context, buddy,funcAction)).
                    setNegativeButton(R.string.cancel, new InfoDialogListener());
            SelectDialog.create().show();
        } catch (Exception ex) {
            Logger.log("SelectCategories Error:" + ex.getMessage());
        }
    }

    /**
     * Package-private pass-through to setOutlookClient with the same arguments.
     */
    static void setOutlookClientFlag(Context context,Buddy buddy,boolean setOn){
        setOutlookClient(context, buddy, setOn);
    }

    /**
     * Sets a profile image on the given view synchronously, on the calling thread. A missing file
     * gives the default avatar. Otherwise the whole file is read into a byte array sized from its
     * length and then decoded. Any read or decode exception falls back to the default avatar and
     * logs the error, and the outer catch logs failures in building the path.
     */
    public static void loadBuddyImageView(Context context, String strUser, ImageView imageView){
        try {
            String strFilePath = MessageHelper.getProfileImagePath(context, strUser);
            File file = new File(strFilePath);

            if (!file.exists()) {
                imageView.setImageResource(R.drawable.buddy_default);
            } else {
                try {
                    Logger.log("Loading fileImage:" + file.getAbsolutePath());


                    byte[] b = new byte[(int) file.length()];
                    // The stream is closed in finally, so a failed read still releases the file
                    // handle before the exception reaches the inner catch.
                    FileInputStream fileInputStream = new FileInputStream(file.getAbsolutePath());
                    try {
                        // convert file into array of bytes
                        fileInputStream.read(b);
                    } finally {
                        fileInputStream.close();
                    }

                    if (b != null) {
                        imageView.setImageBitmap( BitmapFactory.decodeByteArray(b, 0, b.length));
                    }
                } catch (Exception ex) {
                    imageView.setImageResource(R.drawable.buddy_default);
                    Logger.log("List Bitmap error:" + ex.getMessage());
                }
            }



        }catch (Exception ex){
            Logger.log("List view load image error:" + ex.getMessage());
        }
    }




    /**
     * Fetches the buddy's vCard through the shared XMPP connection and mirrors it locally. A
     * non-blank FN field replaces the buddy's name. The avatar bytes either overwrite the stored
     * profile image or, when absent, remove it. After writing, the bitmap cache entry for that
     * path is removed, so the cached copy of the old image is dropped. The call blocks on the
     * network, and all failures are logged.
     */
    public static void loadVCardProfile(Context context, String strEncoded, Buddy buddy) {
        try {
            String strUser = buddy.getUserId();
            Logger.log("LoadVCard strUser:" + strUser);



            VCard vcard = new VCard();


            XmppConnectionHolder xmppServiceHolder = XmppConnectionHolder.getInstance(context);

            Logger.log("LoadVCard before load:" + xmppServiceHolder.getConnection().getServiceName());
            // A user id with "@" after its first character is used as is. Otherwise "@" and the
            // connection's service name are appended, so "alice" becomes "alice@<service>". An id
            // starting with "@" also gets the suffix, since indexOf returns 0.
            if (strUser.indexOf("@")>0) {
                vcard.load(xmppServiceHolder.getConnection(), strUser);
            }else{
                vcard.load(xmppServiceHolder.getConnection(), strUser + "@" + xmppServiceHolder.getConnection().getServiceName());

            }
            Logger.log("Vcard getFirstName: " + vcard.getFirstName());

            Logger.log("Vcard getMiddleName: " + vcard.getMiddleName());
            Logger.log("Vcard getLastName: " + vcard.getLastName());
            Logger.log("Vcard getNickName: " + vcard.getNickName());



            String strFullName=vcard.getField("FN");
            if (!MessageHelper.isBlank(strFullName)) {
                buddy.setName(strFullName);
            }
            Logger.log("Vcard FN: " + strFullName);
            Logger.log("Vcard XML: " + vcard.toXML());

            byte[] bytes = vcard.getAvatar();
            String strFilePath = MessageHelper.getProfileImagePath(context, strUser);
            File file = new File(strFilePath);

            // A vCard without an avatar means the stored image should go. The method returns early
            // when there is no file to delete.
            if (bytes == null) {
                if (!file.exists()) return;//no image exists
                file.delete();
                Logger.log("Image is deleted");
            } else {

                Logger.log("Vcard set bitmap length: " + bytes.length);
                // Writing to the same path replaces the previous image entirely; the stream is
                // flushed and then closed in finally.
                FileOutputStream fileOuputStream =
                        new FileOutputStream(file.getAbsolutePath());
                try {
                    fileOuputStream.write(bytes);
                    fileOuputStream.flush();
                } finally {
                    fileOuputStream.close();
                }
                Logger.log("Image is save:" + file.getAbsolutePath());

                // The cache class depends on the platform level: API 12 (HONEYCOMB_MR1) and above
                // use BitmapCache, and older devices use SupportBitmapCache. Both are keyed by the
                // file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    BitmapCache.remove(strFilePath);
                }else{
                    SupportBitmapCache.remove(strFilePath);
                }

                Logger.log("Remove image from cache: " + strFilePath);
            }




        } catch (Exception ex) {
            Logger.log("GetProfileImage Error:" + ex.getMessage());


        }
    }




    /**
     * Loads buddies, the bitmap worker and groups for the logged-in account, at most once per
     * loaded list. Three guards come first, in order: no login returns, a non-empty buddyList
     * returns, and a login equal to MessageHelper.currentAccount returns. Only after all three
     * pass are buddies loaded into the buffer, then BitmapWorkerTask is initialised, then groups
     * are loaded. Exceptions are logged and the remaining steps are skipped.
     */
    public static void initBuddyList(TaskDatabase mTaskDb) {
        try {
            Logger.log("InitBuddyListIfNecessary");


            String strAccountEmail= ChatSettings.getInstance(mTaskDb.context).getLogin();
            Logger.log("InitBuddyListIfNecessary loginID:" + strAccountEmail);




            if (AppUtils.isNullOrEmpty(strAccountEmail)) return;

            //load buddies and groups if necessary
            Logger.log("InitBuddyListIfNecessary COMM_CHAT.mBuddyArray.size():" +MessageHelper. buddyList.size());
            if (MessageHelper.buddyList.size() > 0) return;//no re-init

            if (MessageHelper.isEqualString(strAccountEmail, MessageHelper.currentAccount)) {
                return;
            }

            Logger.log("InitBuddyListIfNecessary loadBuddy2Buffer");
            mTaskDb.loadBuddiesToBuffer(strAccountEmail);

            Logger.log("InitBuddyListIfNecessary BitmapWorkerTask Init");
            BitmapWorkerTask.init(mTaskDb.context);

            Logger.log("InitBuddyListIfNecessary LoadGroupEntries");
            GroupStore groupStore = GroupStore.getInstance(mTaskDb.context);
            groupStore.loadGroups();



            Logger.log("SelectItemMembers, load buddies, COMM.mBuddyArray.size():" + MessageHelper.buddyList.size());


        } catch (Exception ex) {
            Logger.log("InitBuddyListIfNecessary Error:" + ex.getMessage());
        }
    }


    /**
     * Convenience overload: -1 selects the default small icon, and there is no message guid or
     * fallback title.
     */
    public static void showBuddyMessageNotification(TaskDatabase mTaskDb, Context context, String from, String message) {
        showBuddyMessageNotification(mTaskDb,context, from, message, -1, null, null);
    }


    /**
     * Posts a chat notification unless the chat screen is showing or the sender's hidden flag is
     * set. The show, vibrate, sound and LED modes are each read from the sender's preferences
     * first, with a fallback to the global preferences. The sender's pendingCount is incremented
     * and saved, and the count prefixes the text. Each known buddy keeps one notification id in
     * stateCode, so a new message replaces the older one instead of stacking.
     */
    public static void showBuddyMessageNotification(TaskDatabase mTaskDb, Context context, String from, String message, int resIcon, String comment_item_guid, String defaultChatTitle) {
        Logger.log("displayBuddyMessageNotification:" + from);
        String USERID = null;
        if (from != null) {
            USERID = MessageHelper.getUserId(from);
        }

        // This check comes first, so nothing is counted or saved while the main chat screen is
        // loaded.
        if (MessageHelper.isLoaded) {//chat screen is loaded
            Logger.log("user in main chat screen, skip notification.");
            return;
        }

        // An unknown user makes buddyMap.get return null, and the resulting exception is
        // swallowed, so the notification continues.
        if (USERID!=null) {
            try {
                if ((MessageHelper.buddyMap.get(USERID).hidden)) {//chat screen is loaded
                    Logger.log("user in chat screen, skip notification.");
                    return;
                }
            }catch (Exception ex){};
        }


        String notification_service = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(notification_service);

        boolean bDefaultVibration = true;
        boolean bDefaultSound = true;
        boolean bDefaultLED = true;

        boolean bShowNotification;
        // The per-buddy value "default" defers to the global key. Only the exact string "off"
        // suppresses the notification; "show" or any other value shows it, and so does a failed
        // lookup.
        try {
            // get show mode from buddy level
            String strShowNotificationMode = MessageHelper.getPrefString(context, from, "imNotificationModeBuddy", "show");

            //if not defined for the buddy, use the global mode
            if (strShowNotificationMode.compareTo("default") == 0) {
                strShowNotificationMode = MessageHelper.getPrefString(context, null, "imNotificationMode", "show");

            }
            bShowNotification = (strShowNotificationMode.compareTo("off") != 0);



        } catch (Exception ex) {
            Logger.log("Get Show Mode Error:" + ex.getMessage());
            bShowNotification = true;
        }

        if (!bShowNotification) {
            Logger.log("displayBuddyMessageNotification bShowNotification:" + bShowNotification);

            return;
        }

        // The title starts as the bare user id and is replaced by the machine name for client
        // level 2, or by the display name otherwise. A failed lookup leaves the user id.
        String strTickerText = message;
        String title = USERID;


        int notificate_id;
        boolean bOutlookClient = false;
        Buddy buddy = null;
        try {
            buddy = MessageHelper.buddyMap.get(USERID);
            bOutlookClient = buddy.getVcClientLevel() == 2;


            if (bOutlookClient) {
                title = buddy.machineName;
            } else {
                title = buddy.getDisplayName();
            }
        }catch(Exception ex){
        }

        // The count is raised before saving, so the stored buddy already includes this message. If
        // buddy is null, the increment throws and the ticker keeps the plain message. A count that
        // becomes 3 gives "(3) hello".
        try {
            buddy.pendingCount++;
            if ((mTaskDb!=null) && (buddy!=null))
                mTaskDb.updateBuddy(buddy);


            if (buddy != null) {
                if (buddy.pendingCount > 1)
                    strTickerText = "(" + buddy.pendingCount + ") " + message;
            }
        } catch (Exception ex) {
            Logger.log("Buddy not found");
        }


        // The channel is created first with the same id that the builder uses. On platforms with
        // channels, a notification whose channel does not exist is not shown.
        NotificationChannelHelper.createChannel(mNotificationManager,"Chat Buddy");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"Chat Buddy");
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);

        // An empty title uses defaultChatTitle when one is given; otherwise no title is set.
        if (AppUtils.isNullOrEmpty(title)) {
            if (defaultChatTitle != null)
                notificationBuilder.setContentTitle(defaultChatTitle);
        } else {
            notificationBuilder.setContentTitle(title);
        }


        notificationBuilder.setContentText(strTickerText);
        // -1 is the marker for the app's default green icon; any other value is used as a drawable
        // id.
        if (resIcon == -1) {
            notificationBuilder.setSmallIcon(R.drawable.icon_green);
        } else {
            notificationBuilder.setSmallIcon(resIcon);
        }


        // The large icon comes from the Outlook drawable for client level 2, or otherwise from the
        // stored profile image. With no image, no large icon is set. Errors are swallowed so the
        // notification is still posted.
        try {
            if (!AppUtils.isNullOrEmpty(USERID)) {
                Bitmap bmImage=null;
                if ((buddy!=null) && buddy.getVcClientLevel()==2) {
                    bmImage = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.outlook64);
                }else {

                    bmImage = loadBuddyImage(context,USERID);

                }



                if (bmImage!=null) {
                    notificationBuilder.setLargeIcon(bmImage);
                }
            }
        }catch (Exception ex){};


        // Vibrate resolution: the buddy's value, then the global value if that is "default".
        // "default" keeps the system vibration flag. "on" sets a pattern that waits 1 s, vibrates
        // 1 s, pauses 1 s, vibrates 1 s and pauses 1 s. Any other value clears vibration and drops
        // the default flag. A failed lookup also drops the default flag.
        try {
            // get vibrate mode from buddy level
            String strVibrateMode = MessageHelper.getPrefString(context, from, "imNotificationVibrate", "default");

            //if not defined for the buddy, use the global mode
            if (strVibrateMode.compareTo("default") == 0) {
                strVibrateMode = MessageHelper.getPrefString(context, null, "imNotificationVibrate", "default");


            }
            Logger.log("Vibration:" + strVibrateMode);

            //if not defined, use the system default
            if (strVibrateMode.compareTo("default") == 0) {
                Logger.log("Vibration set bDefaultVibration");
                bDefaultVibration = true;
            } else if (strVibrateMode.compareTo("on") == 0) {
                Logger.log("Set Vibration");
                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                bDefaultVibration = false;
            } else {
                Logger.log("Set Vibration to null");
                notificationBuilder.setVibrate(null);
                bDefaultVibration = false;


            }


        } catch (Exception ex) {
            Logger.log("Get Vibration Mode Error:" + ex.getMessage());
            bDefaultVibration = false;
        }


        // For sound, the system default ringtone URI string counts as "not set" at both levels. A
        // buddy without its own value therefore falls through to the global value. If the global
        // value is also the default URI, the system default sound flag is kept; any other string
        // is parsed as the custom sound URI.
        try {
            Logger.log("Settings.System.DEFAULT_RINGTONE_URI:" + Settings.System.DEFAULT_RINGTONE_URI.toString());

            //get current sound from contact
            String strSound = MessageHelper.getPrefString(context, from, "imNotificationSound", Settings.System.DEFAULT_RINGTONE_URI.toString());

            //get sound from global if not available
            if (strSound.compareTo(Settings.System.DEFAULT_RINGTONE_URI.toString()) == 0) {
                strSound = MessageHelper.getPrefString(context, null, "imNotificationSound", Settings.System.DEFAULT_RINGTONE_URI.toString());
            }
            Logger.log("strSound: " + strSound);
            if (strSound.compareTo(Settings.System.DEFAULT_RINGTONE_URI.toString()) == 0) {
                Logger.log("Sound set bDefaultSound");
                bDefaultSound = true;
            } else {
                Logger.log("Soudn set custom sound");
                notificationBuilder.setSound(Uri.parse(strSound));
                bDefaultSound = false;
            }


        } catch (Exception ex) {
            Logger.log("Get Sound Mode Error:" + ex.getMessage());
            bDefaultSound = false;
        }

        // LED resolution: "off" turns the lights off. "blue", "red" and "green" use that ARGB
        // colour with 500 ms on and 5000 ms off. Any other value sets neither custom lights nor
        // the default flag, and so does a lookup error.
        try {
            //get current LED mode from contact
            String strLED = MessageHelper.getPrefString(context, from, "imNotificationLed", "default");

            //if not defined for the contact, use the global mode
            if (strLED.compareTo("default") == 0) {
                strLED = MessageHelper.getPrefString(context, null, "imNotificationLed", "default");
            }

            Logger.log("strLED: " + strLED);

            if (strLED.compareTo("default") == 0) {
                Logger.log("LED set bDefaultLED");

                bDefaultLED = true;

            } else if (strLED.compareTo("off") == 0) {
                notificationBuilder.setLights(0, 0, 0);
                Logger.log("LED off");
                bDefaultLED = false;
            } else if (strLED.compareTo("blue") == 0) {
                Logger.log("LED Blue");

                notificationBuilder.setLights(0xff0000ff, 500, 5000);
                bDefaultLED = false;
            } else if (strLED.compareTo("red") == 0) {
                Logger.log("LED Red");

                notificationBuilder.setLights(0xffff0000, 500, 5000);
                bDefaultLED = false;
            } else if (strLED.compareTo("green") == 0) {
                Logger.log("LED Green");
                notificationBuilder.setLights(0xff00ff00, 500, 5000);
                bDefaultLED = false;
            } else {
                bDefaultLED = false;
            }
        } catch (Exception ex) {
            Logger.log("Get LED Mode Error:" + ex.getMessage());
            bDefaultLED = false;
        }
        // Default flags are collected only for features without a custom setting. For example,
        // vibrate "on" with default sound and LED gives DEFAULT_SOUND | DEFAULT_LIGHTS.
        // setDefaults is skipped entirely when the result is 0.
        int defaultValues = 0;
        if (bDefaultVibration)
            defaultValues = defaultValues | Notification.DEFAULT_VIBRATE;
        if (bDefaultSound)
            defaultValues = defaultValues | Notification.DEFAULT_SOUND;
        if (bDefaultLED)
            defaultValues = defaultValues | Notification.DEFAULT_LIGHTS;
        if(defaultValues !=0) {
            Logger.log("defaultValues:" + defaultValues);
            notificationBuilder.setDefaults(defaultValues);
        }

        // The target depends on the input: a message guid opens ChatMessages with "message_guid",
        // no user id opens ChatActivity, and otherwise ChatMessages opens with "USERID". NEW_TASK
        // allows the launch from outside an activity task, and CLEAR_TOP clears any activities
        // above an existing instance of the target.
        Intent notificationIntent;
        if (!AppUtils.isNullOrEmpty(comment_item_guid)) {
            notificationIntent = new Intent(context, ChatMessages.class);
            notificationIntent.putExtra("message_guid", comment_item_guid);
        } else if (AppUtils.isNullOrEmpty(USERID)) {
            notificationIntent = new Intent(context, ChatActivity.class);
        } else {
            notificationIntent = new Intent(context, ChatMessages.class);
            notificationIntent.putExtra("USERID", USERID);
        }
        if (notificationIntent != null) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // A fresh id is taken on every call but is kept only when the buddy has no id yet, or when
        // there is no buddy at all.
        notificate_id = AppUtils.nextNotificationId(context);

        Logger.log("displayBuddyMessageNotification  notificate_id:" + notificate_id);
        Logger.log("displayBuddyMessageNotification  comment_item_guid:" + comment_item_guid);
        Logger.log("displayBuddyMessageNotification  strMessage:" + strTickerText);
        try {
            // The notification id is kept in buddy.stateCode. A value above 0 cancels the shown
            // notification first, and that same id is then reused below, so one buddy has one
            // notification slot.
            if (buddy != null) {
                // Cancelling the old notification first means the re-posted one with the same id
                // appears as new.
                if (buddy.stateCode > 0) {
                    hideBuddyNotification(context,buddy.getUserId());//remove existing notification
                }
            }

            //new notification
            boolean bNewNotification = ((buddy!=null) && (buddy.stateCode < 0));
            // A buddy with a negative stateCode has no notification slot yet and takes the fresh
            // id. A positive id is reused. A stateCode of exactly 0 is neither cancelled nor
            // replaced, so id 0 is posted.
            if (bNewNotification) {
                    buddy.stateCode = notificate_id;
            }else{//reuse the buddy's existing notification id

                // With no buddy, the fresh id stays, so notifications from unknown senders are
                // never merged.
                if (buddy!=null)
                    notificate_id = buddy.stateCode;

            }
            if (buddy!=null)
                Logger.log("displayBuddyMessageNotification  buddy.notification_id "+buddy.getUserId()+": " + buddy.stateCode);

        } catch (Exception ex) {
            Logger.log("displayBuddyMessageNotification notification_id Error:" + ex.getMessage());
        }

        // The request code is the notification id, so each id keeps its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, an existing PendingIntent for the same request code and an equal
        // intent gets the new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificate_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tapping the notification fires the intent built above; auto-cancel removes the
        // notification on tap.
        notificationBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificate_id, notificationBuilder.getNotification());

    }

    /**
     * Maps a message delivery status code to its icon. Codes -1 to 8 each have their own icon.
     * Codes 9 and 13 keep the initial reject icon, 15 and 19 share tick1, and 12 uses the import
     * icon. Every other value, for example 10, 11 or 14, falls to msg_status_tran.
     */
    public static int getMessageStatusIcon(int ifrom) {
        int id = R.drawable.reject;
        switch (ifrom) {
            case -1://error send message
                id = R.drawable.error17;
                break;
            case 0://message sent but not to server yet
                id = R.drawable.tick_grey;
                break;
            case 1://message sent to server, not yet sent to receiver
                id = R.drawable.tick_green;
                break;
            case 2://message reached the receiver side
                id = R.drawable.tick2;
                break;
            case 3://message received by user
                id = R.drawable.received;
                break;
            case 4://sending message
                id = R.drawable.sending;
                break;
            case 5://receiving message
                id = R.drawable.receiving;
                break;
            case 6://message on wait list
                id = R.drawable.wait;
                break;
            case 7://message on cancel
                id = R.drawable.cancelled;
                break;
            case 8://message confirm received
                id = R.drawable.confirm;
                break;
            case 9:
            case 13:
                break;

            case 15:
            case 19:
                id = R.drawable.tick1;
                break;

            case 12:
                id=R.drawable.status_import;
                break;

            default:
                id = R.drawable.msg_status_tran;
        }
        return id;
    }

    /**
     * Builds a drop-down quick-action menu under mainView. Item 1 (delete) is always present. With
     * bDeleteMode on a supported device, Outlook items follow: 2 toggles sync, 5 opens sync-center
     * settings, 3 is the filter with its check icon showing buddy.blocked, and 4 is a full sync.
     * MenuActionListener receives every chosen item id together with funcAction. A null buddy
     * returns without showing anything.
     */
    static void showBuddyMenu(final Context context,
                              final View mainView,
                              final Buddy buddy,
                              final Callable<Void> funcAction,
                              boolean bDeleteMode) {

        if (buddy == null) return;

        try {
            final RecordingQuickAction mQuickAction = new RecordingQuickAction(context, 1);
            mQuickAction.dropdownMode = true;

            mQuickAction.addActionItem(new ListItem(1,context.getString(R.string.menu_delete_user),context.getResources().getDrawable(R.drawable.ic_delete32)));

            if (bDeleteMode) {
                if (AppSettings.isSupportedDevice(context)) {
                    // Worked cases: a level-2 buddy that is not synced gets only item 2 labelled
                    // "sync". A level-2 buddy synced with a machine name gets 2 labelled "not
                    // sync", then 5, 3 and 4. A level-1 buddy with syncOutlook set but no machine
                    // name gets only item 2 labelled "sync".
                    if ((buddy.getVcClientLevel() == 2) || (buddy.syncOutlook)) {
                        if (buddy.syncOutlook && !AppUtils.isNullOrEmpty(buddy.machineName)) {
                            mQuickAction.addActionItem(new ListItem(2, context.getString(R.string.menu_not_sync_with_outlook),context.getResources().getDrawable(R.drawable.outlookban32)));
                        } else {
                            mQuickAction.addActionItem(new ListItem(2, context.getString(R.string.menu_sync_with_outlook),context.getResources().getDrawable(R.drawable.outlook32)));
                        }

                        if (buddy.syncOutlook && !AppUtils.isNullOrEmpty(buddy.machineName)) {
                            mQuickAction.addActionItem(new ListItem(5, context.getString(R.string.sync_synccenter_settings),context.getResources().getDrawable(R.drawable.synccenter)));
                            if (buddy.blocked) {
                                mQuickAction.addActionItem(new ListItem(3,  context.getString(R.string.set_outlook_filter),context.getResources().getDrawable(R.drawable.btn_check_on)));
                            } else {
                                mQuickAction.addActionItem(new ListItem(3, context.getString(R.string.set_outlook_filter),context.getResources().getDrawable(R.drawable.btn_check_off)));
                            }
                        }
                    }
                }


                if ((AppSettings.isSupportedDevice(context))) {

                    // Full sync needs all three conditions at once: client level 2, sync on and a
                    // machine name.
                    if ((buddy.getVcClientLevel() == 2) &&
                            (buddy.syncOutlook) &&
                            (!AppUtils.isNullOrEmpty(buddy.machineName))) {

                        mQuickAction.addActionItem(new ListItem(4, context.getString(R.string.sync_outlook_full),context.getResources().getDrawable(R.drawable.sync32)));
                    }
                }
            }
            // The menu is shown before its animation style and click listener are set; both are
            // assigned on the same object that is already showing.
            mQuickAction.showAtAnchor(mainView);
            mQuickAction.setAnimStyle(4);
            mQuickAction.setOnActionItemClickListener(new MenuActionListener(context, buddy,funcAction));
        } catch (Exception ex) {
            Logger.log("ShowMenu Error:" + ex.getMessage());
        }
    }


    /**
     * Shows the sync-now dialog. A short-lived database is opened to check whether a full sync has
     * already succeeded, and any error there counts as "not completed". When completed, a
     * pre-checked quick-sync box with a bold-italic label and a description is shown. Otherwise
     * only an info text is shown, and the box is never added. The box is still passed to
     * FilterCheckDialogListener, where it stays unchecked.
     */
    public static void showOutlookFullSyncDialog(final Context context, final Buddy buddy) {
        try {

            Logger.log("SelectOutlookFullSync buddy.getUserId(): " + buddy.getUserId());


            ScrollView svSync = new ScrollView(context);
            LinearLayout layoutSync = new LinearLayout(context);
            // layoutSync keeps LinearLayout's default horizontal orientation, so the checkbox sits
            // beside this vertical label column.
            LinearLayout layoutQuickSync = new LinearLayout(context);

            svSync.addView(layoutSync);
            layoutQuickSync.setOrientation(LinearLayout.VERTICAL);
            layoutSync.setPadding(20, 30, 20, 30);
            layoutSync.setGravity(Gravity.TOP);
            final CheckBox cbQuickSync = new CheckBox(context);

            boolean bFullSyncCompleted = false;
            try {
                // The database is opened, read and flushed, then closed in finally, so the
                // connection is released even when the check throws.
                TaskDatabase mTaskDb = new TaskDatabase(context);
                mTaskDb.open();
                try {
                    bFullSyncCompleted = AppSettings.isFullSyncSucceeded(mTaskDb);
                    mTaskDb.flush();
                } finally {
                    mTaskDb.close();
                }
            } catch (Exception ex) {
            };

            if (bFullSyncCompleted) {
                cbQuickSync.setChecked(true);
                layoutSync.addView(cbQuickSync);

                TextView tvQuickSync = new TextView(context);
                TextView tvWarnIntro = new TextView(context);

                tvQuickSync.setPadding(0, 10, 0, 10);
                tvQuickSync.setTypeface(null, Typeface.BOLD_ITALIC);
                tvQuickSync.setText(R.string.lb_quick_sync);
                tvWarnIntro.setText(R.string.lb_quick_sync_desc);

                layoutQuickSync.addView(tvQuickSync);
                layoutQuickSync.addView(tvWarnIntro);

                layoutSync.addView(layoutQuickSync, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                TextView tvSyncInfo = new TextView(context);
                tvSyncInfo.setText(R.string.select_account_info);
                layoutSync.addView(tvSyncInfo);

            }


            AlertDialog.Builder dialogSync = new AlertDialog.Builder(context);


            dialogSync.setInverseBackgroundForced(true);

            dialogSync.setView(svSync).
                    setTitle(R.string.menu_sync).
                            setPositiveButton(R.string.sync_now, new FilterCheckDialogListener(context, buddy,
                                    cbQuickSync)).

                    setNegativeButton(R.string.cancel, new RetryDialogListener());


            AlertDialog alSync = dialogSync.create();
            alSync.show();


        } catch (Exception ex) {
            Logger.log("SelectMembers Error:" + ex.getMessage());
        }
    }


    /**
     * Asks whether to start Outlook sync. It uses the same filter checkbox, pre-checked from
     * buddy.blocked, as showOutlookSyncFilterDialog. OK hands the box, context and callback to
     * OutlookRegisterDialogListener, and cancel goes to ConfirmDialogListener.
     */
    public static void showOutlookRegisterDialog(final Context context, final Buddy buddy,final Callable<Void> funcAction) {
        try {

            Logger.log("SendOutlookRegisterRequest buddy.getUserId(): " + buddy.getUserId());



            ScrollView svfilterRegister = new ScrollView(context);
            LinearLayout layoutFilterRegister = new LinearLayout(context);
            svfilterRegister.addView(layoutFilterRegister);

            layoutFilterRegister.setOrientation(LinearLayout.VERTICAL);
            layoutFilterRegister.setPadding(20, 20, 20, 20);

            final CheckBox cbFilterRegister = new CheckBox(context);
            cbFilterRegister.setText(R.string.set_outlook_filter_enable);
            cbFilterRegister.setChecked(buddy.blocked);

            layoutFilterRegister.addView(cbFilterRegister);




            AlertDialog.Builder dialogFilter = new AlertDialog.Builder(context);

            dialogFilter.setInverseBackgroundForced(true);

            dialogFilter.setView(svfilterRegister).
                    setTitle(context.getString(R.string.menu_sync_with_outlook)+"?").
                            setPositiveButton(R.string.ok, new OutlookRegisterDialogListener(buddy,cbFilterRegister,context,funcAction)).
                    setNegativeButton(R.string.cancel, new ConfirmDialogListener());


            AlertDialog alRegister = dialogFilter.create();
            alRegister.show();


        } catch (Exception ex) {
            Logger.log("SendOutlookRegisterRequest Error:" + ex.getMessage());
        }
    }


    /**
     * Sends the sync request for this buddy's user id and machine name with the on/off flag and
     * two fixed false flags. Errors are logged, not thrown.
     */
    static void setOutlookClient(Context context, Buddy buddy, boolean bOn) {
        try {
            SyncMessageSender.sendSyncOutlookRequest(context, buddy.getUserId(), buddy.machineName, bOn, false, false);
        } catch (Exception ex) {
            Logger.log("SetOutlookClient Error:" + ex.getMessage());
        }
    }


    /**
     * Cancels the buddy's notification using the id kept in stateCode. An unknown buddy leaves the
     * id at -1, and nothing is cancelled. stateCode is not reset, so the next notification for
     * this buddy cancels and reuses the same id.
     */
    public static void hideBuddyNotification(Context context, String USERID) {
        Logger.log("hideBuddyMessageNotification buddy_userid:" + USERID);
        String notificationService = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(notificationService);


        int notificate_id = -1;
        try {
            Buddy buddy = MessageHelper.getBuddy(USERID);
            notificate_id = buddy.stateCode;
            Logger.log("hideBuddyMessageNotification Buddy found, notificate_id: " + notificate_id);
        } catch (Exception ex) {
            Logger.log("Buddy not found");
        }


        if (notificate_id > 0) {
            mNotificationManager.cancel(notificate_id);
            Logger.log("hideBuddyMessageNotification cancelled, buddy_userid:" + USERID);
        }


    }


    /**
     * Toggles Outlook sync off when it is on. When the buddy is synced and has a machine name, the
     * database flag is cleared, the buddy's sync fields are reset, its preferences are cleared and
     * then funcAction runs. Otherwise the register dialog is shown, so the same menu item turns
     * sync on. The database is closed in finally on both paths, and errors from funcAction are
     * logged without undoing the earlier changes.
     */
    static void unsyncOutlook(Context context, Buddy buddy,Callable<Void> funcAction) {
        try {
            TaskDatabase mTaskDb = new TaskDatabase(context);
            mTaskDb.open();
            try {
            Logger.log("SetOutlookClient");
            buddy.logDetails();
            if (buddy.syncOutlook && !AppUtils.isNullOrEmpty(buddy.machineName)) {
                // The database row is selected by the buddy's getLastUpdate value as passed here.
                mTaskDb.setSyncOutlook(buddy.getLastUpdate(),false);
                buddy.syncOutlook = false;
                buddy.machineName = null;
                buddy.blocked = false;

                // The preferences file is named by the buddy's user id. machineRowID is written
                // back with its current value, while name, profile XML and real-time flag are
                // emptied. commit writes synchronously before funcAction runs.
                SharedPreferences settings = mTaskDb.context.getSharedPreferences(buddy.getUserId(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("machineRowID", buddy.machineRowId);
                editor.putString("machineName", "");
                editor.putString("imSyncProfileXML", "");
                editor.putBoolean("imSyncRealTime", false);
                editor.commit();


                if (funcAction !=null){
                    try {
                        funcAction.call();
                    } catch (Exception ex) {
                        Logger.log("Call funcAction Error:" + ex.getMessage());
                    }
                }

            } else {
                showOutlookRegisterDialog(context, buddy, funcAction);
            }
            } finally {
                mTaskDb.close();
            }
        } catch (Exception ex) {
            Logger.log("SetOutlookClient Error:" + ex.getMessage());
        }
    }


    /**
     * Asks for confirmation, with the buddy's display name formatted into the message. OK passes
     * the buddy, context and callback to DeleteClickListener. Cancel has no listener, and the
     * dialog simply dismisses.
     */
    static void confirmDeleteBuddy(Context context, Buddy buddy, Callable<Void> funcAction) {
        try {
            AlertDialog.Builder confirmDelete = new AlertDialog.Builder(context);
            confirmDelete.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.panel_buddies_popup_button_delete_title).
                    setMessage(String.format(context.getString(R.string.panel_buddies_popup_button_delete), buddy.getDisplayName())).
                    setPositiveButton(R.string.panel_buddies_popup_button_ok, new DeleteClickListener(buddy, context, funcAction)).
                    setNegativeButton(R.string.panel_buddies_popup_button_cancel, null).
                    show();
        } catch (Exception ex) {
            Logger.log("DeleteFriend Error:" + ex.getMessage());
        }
    }




}
