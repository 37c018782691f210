/*
 * Shows one contact in a read-only detail screen and lets the user act on it. It works in one of
 * two modes, chosen by messageRowId. When messageRowId is above zero, the contact is rebuilt from
 * a shared message's XML content, and saving it writes it into the local contacts table. Otherwise
 * the contact is read by rowId from ContactDatabase. onCreate parses the launch extras, builds the
 * header and attachment strip, then either builds the tab bar or calls showContactDetails
 * directly. The flags isModified, linksChanged and attachmentsAdded decide whether a back press
 * finishes with RESULT_OK. Several methods depend on the database's currently fetched record, so
 * fetchRecord must run before getLinks or getValue.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.MainService;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VCContactdetail extends VCOBaseActivity {
    
    /**
     * Set from the readonly extra. In shared-message mode a true value leaves out the save action,
     * both in the header and in the action menu.
     */
    boolean readOnly = false;
    
    ActionBarHelper actionBar;
    
    private static final byte[] encodedKey = {0, 0, 0, 0, 0, 0,
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	    0
    };
    
    LinearLayout editButton;

    /**
     * Written into the saved instance state under the key mCurrentActivity.
     */
    private int currentActivity;
    
    LinearLayout linksSection;

    /**
     * Text from the SEARCH extra. addDetailRow highlights it inside each detail value it creates.
     */
    String searchKey = "";
    /**
     * isModified, linksChanged and attachmentsAdded are the three flags handleBack checks. If any
     * one is true, the activity finishes with RESULT_OK.
     */
    boolean isModified = false;
    boolean linksChanged = false;
    boolean attachmentsAdded = false;
    /**
     * Each flag below is set from a launch extra whose string value is True. calledFromWidgetEvent
     * makes onDestroy notify that the contacts table changed. calledFromNotification triggers a
     * password check on first creation.
     */
    boolean calledFromWidget = false;
    boolean calledFromWidgetEvent = false;
    boolean calledFromWidgetContact = false;
    boolean calledFromNotification = false;
    String category;
    
    private String widgetId = "";
    /**
     * Row id in the contacts table. It stays -1 when the ROWID extra is absent, and becomes -1
     * when the extra is not a number.
     */
    long rowId = -1;
    
    private boolean spareEnabled = false;

    /**
     * The contact being shown. showContactDetails reads it from the database in local mode.
     * onCreate builds it from the share message in message mode.
     */
    Contact contact;
    
    /**
     * The message loaded when msg_rowid is above zero. saveContact and saveSharedContact use its
     * uid to look for an existing local copy.
     */
    MessageEntity shareRecord;
    
    /**
     * A value above zero switches nearly every method into shared-message mode. The default -1
     * selects local mode.
     */
    long messageRowId = -1;
    
    ContactDatabase database;

    int screenWidth;
    int screenHeight;
    LinearLayout linksLayout;
    LinearLayout commentsLayout;
    LinearLayout friendsLayout;
    LinearLayout categoriesLayout;
    /**
     * Only one adapter exists at a time, shared by the call-history and message-history tabs. The
     * old one is closed before it is replaced, and again in onDestroy.
     */
    ContactCallLogAdapter callLogAdapter = null;

    HorizontalListView attList;
    /**
     * Holds the attachment list for this item. attachAdapter wraps the buffer's attachedFiles
     * list, so notifyDataSetChanged shows changes made through the buffer.
     */
    AttachmentBuffer attachmentBuffer = new AttachmentBuffer(this);
    AttachmentAdapter attachAdapter = null;
    /**
     * Links string that is re-read from the database after a link activity returns.
     * sendChatIfNecessary compares it with contact.linkLinks.
     */
    String newLink = null;
    /**
     * Becomes 0 for ACTION CREATE and 1 for ACTION EDIT, and stays -1 otherwise.
     * sendChatIfNecessary only proceeds when the value is 1.
     */
    int actionMode = -1;
    private boolean showDelete = false;
    String spareTextD = "";
    String spareTextAm = "";
    int spareCount = 0;

    /**
     * Taken from getContactApiLevel. A value of 1 shows the stored full name unchanged; any other
     * value builds the name from its parts in sortBy order.
     */
    int nameFormat = 1;
    /**
     * Name order passed to formatFullName. It is reset to 5 only when reading the SortBy extra
     * throws.
     */
    private int sortBy = 5;
    boolean isTablet = false;

    /**
     * Text of the TextView whose context menu opened most recently. Context item 16 copies it to
     * the clipboard.
     */
    String copiedText = "";

    /**
     * Dark grey used as the default. printBanner replaces it with the item's category colour, and
     * buildTabBar paints the tab backgrounds with it.
     */
    int headerColor = 0xff555555;
    /**
     * addDetailRow sets valueView to each value view it creates. lastValueView copies it right
     * after the note row; if the note is empty, that copy is the value view created before the
     * note.
     */
    TextView valueView;
    TextView lastValueView;

    ProgressDialog progressDialog;

    /**
     * flagStatus is "0" for cleared and "1" for completed, and printFlag also handles "2" for due.
     * flagText is the label shown for a set flag.
     */
    String flagText = "";
    String flagStatus = "0";

    ImageView favIcon;
    ImageView linksIcon;
    boolean hasLinks = false;
    
    BroadcastReceiver screenReceiver;

    /**
     * Date strings that printFlag compares lexically against "45010101". setFlagStatus writes that
     * same string when a flag is cleared, so a cleared date is never displayed.
     */
    String dueDate = "";
    String completedDate = "";
    String reminderFlag = "";
    private String spareTextAa = "";
    private String spareTextAc = "";

    /**
     * Created while the activity is being constructed and passed to SaveContactThread and
     * ProgressMessageThread. Messages they post are therefore handled on the thread that created
     * this activity.
     */
    final Handler handler = new ContactdetailMessageHandler(this);
    
    /**
     * Add a detail row to the detail layout
     * 
     * @param strKey
     * @param strValue
     * @param itemType
     */
    private int addDetailRow(String strKey, String strValue, int itemType, LinearLayout mDetailLayout, int format) {

	// Returns 1 when a row was added. It returns 0 for an empty value, an out-of-range date, or
	// any exception, so callers can add up the results and hide a section header that got no rows.
	try {

	    if (AppUtils.isNullOrEmpty(strValue))
		return 0;

	    LinearLayout ll2 = new LinearLayout(this);
	    ll2.setOrientation(LinearLayout.VERTICAL);

	    // Types 3 and 5 hold date-only values. parseDate2 parses them and the long date format
	    // prints them; type 5 also appends the age in whole years.
	    if (itemType == 3
		    || itemType == 5) {
		if (AppUtils.isNullOrEmpty(strValue))
		    return 0;
		if (AppUtils.isDateOutOfRange(strValue))
		    return 0;
		SimpleDateFormat sdf = new SimpleDateFormat(
			AppUtils.longDateFormat);
		Calendar occDate = AppUtils.parseDate2(strValue);
		String strDate = sdf.format(occDate.getTime());

		if (itemType == 5) {
		    // For example, a birthday 34 full years ago becomes "<date> (34 yrs)". A count of -1,
		    // from a future date or a failure, leaves the bare date.
		    int numOfYears = countYearsSince(occDate);
		    if (numOfYears >= 0)
			strDate += " (" + numOfYears + " yrs)";
		}
		strValue = strDate;
	    }

	    // Type 4 holds a date and time. It is parsed with parseDateKey and printed with both the
	    // long date format and the time format.
	    if (itemType == 4) {
		if (AppUtils.isNullOrEmpty(strValue))
		    return 0;
		if (AppUtils.isDateOutOfRange(strValue))
		    return 0;
		SimpleDateFormat sdf = new SimpleDateFormat(
			AppUtils.longDateFormat + " " + AppUtils.timeFormat);
		Calendar pDate = AppUtils.parseDateKey(strValue);
		strValue = sdf.format(pDate.getTime());
	    }

	    // set key
	    if (!AppUtils.isNullOrEmpty(strKey)) {
		// The key label is left out when strKey is empty, as it is for the note row.
		TextView tv = new TextView(this);
		tv.setText(strKey);
		if (isTablet)
		    tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		else
		    tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
		// The key colour depends on whether sync mode is automatic: dark grey if so, grey if not.
		tv.setTextColor(AppUtils.isSyncModeAuto() ? Color.DKGRAY : Color.GRAY);
		tv.setGravity(Gravity.CENTER_VERTICAL
			| Gravity.LEFT);
		ll2.addView(tv);
	    }

	    TextView tv = new TextView(this);
	    // The view is remembered in valueView before highlighting. makeCopyable then registers it
	    // for the copy context menu.
	    valueView = tv;
	    // set value
	    AppUtils.setTextHighlight(valueView, strValue,
		    searchKey);
	    if (isTablet)
		tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
	    else
		tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
	    makeCopyable(valueView);

	    // format the value
	    if (format == 1)
		AppUtils.addLinks(valueView, true);

	    // format 1 turns the text into tappable links, format 2 treats it as a postal address, and
	    // format 0 leaves it plain.
	    if (format == 2)
		AppUtils.addLinksToAddress(valueView);

	    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    ll2.addView(tv);

	    // The sp4 dimension gives the same top and bottom margin around every key/value block.
	    int spm = getResources().getDimensionPixelSize(
		    R.dimen.sp4);

	    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    p.setMargins(0, spm, 0, spm);

	    mDetailLayout.addView(ll2, p);

	    return 1;

	} catch (Exception ex) {
	    Logger.log("addDetailRow Error:" + ex.getMessage());
	    return 0;
	}
    }

    /**
     * Counts whole years by stepping a copy of the date forward one year at a time until it passes
     * now. For a date exactly 2 years and 1 day ago, the offsets 0, 1 and 2 are not after today,
     * so count goes 0, 1, 2; offset 3 passes today and the result is 2. A future date returns -1,
     * and the loop stops at 300.
     */
    private int countYearsSince(Calendar dateOfBirth) {
	int count = -1;

	try {
	    Calendar today = Calendar.getInstance();
	    // Cloning keeps the caller's Calendar unchanged, because add() mutates the calendar it is
	    // called on.
	    Calendar testDate = (Calendar) dateOfBirth.clone();

	    while (!testDate.after(today) && count < 300) {
		count++;
		testDate.add(Calendar.YEAR, 1);
	    }
	} catch (Exception ex) {
	    Logger.log("getNumOfYears Error:" + ex.getMessage());
	}

	return count;
    }

    /**
     * A private bar is a group bar with the private-contact icon. Any other bar is a plain
     * container with the text.
     */
    private LinearLayout createBar(String strText, boolean isTablet, boolean isPrivate) {

	LinearLayout ll;
	if (isPrivate)
	    ll = AppUtils.createGroupBar(this, strText,
		    R.drawable.privatecontact, null, true);
	else
	    ll = AppUtils.createContainerLayout(this, strText);
	return ll;
    }
    
    /**
     * Gives "Label: value" followed by a newline, or an empty string for a null or empty value, so
     * buildShareText drops empty fields.
     */
    private String formatField(int resId, String value) {
	if (!AppUtils.isNullOrEmpty(value)) {
	    return getString(resId) + ": " + value + "\n";
	}
	return "";
    }

    /**
     * One listener object handles both buttons and carries the item and its position, so it can
     * tell yes from no and knows which attachment to delete.
     */
    void showDeleteConfirm(int itemPosition,
	    AttachEntity item) {

	DialogInterface.OnClickListener dialogClickListener = new ConfirmDeleteClickListener(this,
		item, itemPosition);

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(R.string.menu_delete)
		.setPositiveButton(R.string.yes, dialogClickListener)
		.setNegativeButton(R.string.no, dialogClickListener).show();
    }
    
    /**
     * Popup with a recorder row. The dismiss listener is given the popup itself so it can read
     * what was recorded.
     */
    void showEditPopup(View anchor) {
	QuickActionPopup mEditMenu = new QuickActionPopup(this, 1,
		true);
	mEditMenu.addRecorder(1);

	mEditMenu.setOnDismissListener(new ContactDetailEditPopupDismissListener(this, mEditMenu));

	// add action listener
	mEditMenu.setOnActionItemClickListener(new ContactSourceListener(this));

	mEditMenu.showAtAnchor(anchor);
	mEditMenu.setAnimStyle(4);
    }

    /**
     * Delete (id 1) and Share (id 3) are always offered. Set-as-default (id 2) is added only when
     * there are two or more attachments and the item is not already at position 0.
     * ItemActionListener receives the item and its position.
     */
    void showAttachmentMenu(View anchor, AttachEntity item, int itemPosition) {

	try {
	    QuickActionPopup mAttActionPopup;
	    mAttActionPopup = new QuickActionPopup(this, 1,
		    false);

	    ListItem actionItem = new ListItem(1,
		    getString(R.string.menu_delete), getResources()
			    .getDrawable(R.drawable.delete24));
	    actionItem.setChecked(false);
	    mAttActionPopup.addActionItem(actionItem);

	    actionItem = new ListItem(3, getString(R.string.share),
		    getResources().getDrawable(R.drawable.share24));
	    actionItem.setChecked(false);
	    mAttActionPopup.addActionItem(actionItem);
	    
	    if (attachmentBuffer.attachedFiles.size() > 1 && itemPosition > 0) {
		actionItem = new ListItem(2,
			getString(R.string.set_as_default), getResources()
				.getDrawable(R.drawable.check24));
		actionItem.setChecked(false);

		// add the action item
		mAttActionPopup.addActionItem(actionItem);
	    }

	    // add action listener
	    mAttActionPopup.setOnActionItemClickListener(new ItemActionListener(this, item,
		    itemPosition));

	    mAttActionPopup.showAtAnchor(anchor);
	    mAttActionPopup.setAnimStyle(4);
	} catch (Exception ex) {
	    Logger.log("showListMenu Error:" + ex.getMessage());
	}
    }

    /**
     * Popup with a playback row for the given recording text. The dismiss listener gets the popup
     * so it can clean up after playback.
     */
    void showVoicePlayer(View anchor, String strText) {
	QuickActionPopup copyMenu = new QuickActionPopup(this, 1,
		true);
	copyMenu.addRecordingRow(1, strText);

	copyMenu.setOnDismissListener(new ItemDoneCallback(this, copyMenu));

	copyMenu.showAtAnchor(anchor);
	copyMenu.setAnimStyle(4);
    }

    private void makeCopyable(TextView tv) {
	tv.setBackgroundResource(R.drawable.custom_bar_text_bg);
	// Registering a context menu means a long press calls onCreateContextMenu, which stores this
	// view's text in copiedText.
	registerForContextMenu(tv);
    }

    /**
     * Add contact information rows to a group layout and assign action to them if
     * necessary
     * 
     * @param strKey --- dictionary key to the row value
     * @param strValue --- dictionary value to the row
     * @param actionType --- 0: phone; 1: email; 2: address; 3: URL
     */
    private void addContactRow(String strKey, String strValue, int actionType, LinearLayout mDetailLayout) {

	// Builds a row made of a main area, ll3, holding the label and value, and a secondary button,
	// ll4, on the right. Both carry the raw value as their tag so the listeners can read it.
	// actionType 0 calls and texts, 1 emails, 2 maps, and 3 opens the web page. Any other type
	// gets no click handlers and an empty ll4.
	try {

	    if (AppUtils.isNullOrEmpty(strValue))
		return;

	    // main layout
	    LinearLayout ll1 = new LinearLayout(this);
	    // main action
	    LinearLayout ll3 = new LinearLayout(this);
	    // secondary action
	    LinearLayout ll4 = new LinearLayout(this);

	    // The tag on both areas is the value itself, such as the phone number or address, not the
	    // label.
	    ll3.setTag(strValue);
	    ll4.setTag(strValue);

	    // Hidden label views tagged tvPhoneTypeTel and tvPhoneTypeSMS travel inside each area.
	    // Listeners can find them by tag, and because they are GONE they are never drawn.
	    TextView tempTV = new TextView(this);
	    tempTV.setTag("tvPhoneTypeTel");
	    tempTV.setVisibility(View.GONE);
	    tempTV.setText(strKey);
	    ll3.addView(tempTV);

	    tempTV = new TextView(this);
	    tempTV.setTag("tvPhoneTypeSMS");
	    tempTV.setVisibility(View.GONE);
	    tempTV.setText(strKey);
	    ll4.addView(tempTV);

	    // set long click listener for copy
	    ll3.setOnLongClickListener(new CopyLongClickListener(this));

	    // assign clicking listener
	    if (actionType == 0) {

		// For phone numbers, a tap on the main area places a call and the secondary button starts
		// a text message.
		ll3.setOnClickListener(new TelClickListener(this));

		// compose sms
		ll4.setOnClickListener(new SmsClickListener(this));

	    } else if (actionType == 1) {
		// email action listener
		ll3.setOnClickListener(new ContactDetailEmailClickListener(this));
		// For e-mail addresses, the main area composes a message and the secondary button has its
		// own tag-based action.
		ll4.setOnClickListener(new ContactTagClickListener(this));

	    } else if (actionType == 2) {
		// For addresses, the main area opens a map and the secondary button has a separate tag
		// action.
		ll3.setOnClickListener(new ContactMapClickListener(this));
		ll4.setOnClickListener(new TagActionListener(this));
	    } else if (actionType == 3) {
		// browse website
		ll3.setOnClickListener(new TagOpenListener(this));
		// For web pages, the main area opens the page and the secondary button selects the tag
		// value.
		ll4.setOnClickListener(new TagSelectListener(this));
	    }

	    // assign text view for each of the row
	    int spl = getResources().getDimensionPixelSize(
		    R.dimen.sp10);
	    int sps = getResources().getDimensionPixelSize(
		    R.dimen.sp8);
	    int spsh = getResources().getDimensionPixelSize(
		    R.dimen.sp6);

	    // Only ll3 gets the row background and centring here. ll4 is styled below, in the branch
	    // for its action type.
	    ll3.setBackgroundResource(R.drawable.custom_contact_row);
	    ll3.setGravity(Gravity.CENTER);
	    ll3.setOrientation(LinearLayout.HORIZONTAL);

	    LinearLayout ll5 = new LinearLayout(this);
	    ll5.setOrientation(LinearLayout.VERTICAL);

	    TextView tv = new TextView(this);
	    tv.setText(strKey);
	    if (isTablet)
		tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
	    else
		tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
	    tv.setTextColor(AppUtils.isSyncModeAuto() ? Color.DKGRAY : Color.GRAY);
	    tv.setGravity(Gravity.CENTER_VERTICAL
		    | Gravity.LEFT);

	    // Weight 1 for the label, the value and the text column, so the column fills ll3 next to
	    // any icon.
	    int rsl = 1;
	    ll5.addView(tv, new LinearLayout.LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
		    rsl));

	    tv = new TextView(this);
	    tv.setText(strValue);
	    if (isTablet) {
		tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
	    } else {
		tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
	    }
	    // The value text is black in automatic sync mode and white otherwise, matching the scroll
	    // background set in onCreate.
	    if (AppUtils.isSyncModeAuto())
		tv.setTextColor(Color.BLACK);
	    else
		tv.setTextColor(Color.WHITE);
	    tv.setGravity(Gravity.CENTER_VERTICAL
		    | Gravity.LEFT);
	    ll5.addView(tv, new LinearLayout.LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
		    rsl));

	    ll3.addView(ll5, new LinearLayout.LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
		    rsl));

	    // Shared margins for every icon in the row, using sp10 left and right and sp8 top and
	    // bottom.
	    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT,
		    LayoutParams.WRAP_CONTENT);
	    p.setMargins(spl, sps, spl, sps);

	    // Only phone rows also show a voice icon inside the main area.
	    if (actionType == 0) {
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.voice);
		ll3.addView(iv, p);
	    }

	    if (actionType == 0) {

		ll4.setBackgroundResource(R.drawable.custom_contact_row);
		ll4.setGravity(Gravity.CENTER);
		// setMinimumWidth takes raw pixels, so the secondary button is at least 80 px wide
		// whatever the screen density.
		ll4.setMinimumWidth(80);

		ImageView sms = new ImageView(this);
		sms.setBackgroundResource(R.drawable.message);
		ll4.addView(sms, p);

	    }

	    if (actionType == 1) {
		ll4.setBackgroundResource(R.drawable.custom_contact_row);
		ll4.setGravity(Gravity.CENTER);
		ll4.setMinimumWidth(80);

		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.gmail);
		ll4.addView(iv, p);
	    }

	    if (actionType == 2) {
		ll4.setBackgroundResource(R.drawable.custom_contact_row);
		ll4.setGravity(Gravity.CENTER);
		ll4.setMinimumWidth(80);

		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.map);
		ll4.addView(iv, p);
	    }

	    if (actionType == 3) {
		ll4.setBackgroundResource(R.drawable.custom_contact_row);
		ll4.setGravity(Gravity.CENTER);
		ll4.setMinimumWidth(80);

		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.internet);
		ll4.addView(iv, p);
	    }

	    // ll3 takes weight 1 and fills the width ll4 leaves free. ll4 wraps its icon and matches
	    // the row height.
	    ll1.addView(ll3, new LinearLayout.LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
		    1));

	    ll1.addView(ll4, new LinearLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT,
		    LayoutParams.MATCH_PARENT));

	    LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
		    LayoutParams.MATCH_PARENT,
		    LayoutParams.MATCH_PARENT);
	    // The row gets 2 px side margins and sp6 vertical margins.
	    int sph = 2;
	    p2.setMargins(sph, spsh, sph, spsh);

	    mDetailLayout.addView(ll1, p2);

	} catch (Exception ex) {
	    Logger.log("getPhoneLayout Error:" + ex.getMessage());
	}
    }

    /**
     * Attach an item to buffer
     * 
     * @param strFullFileName
     */
    void addAttachment(String strFullFileName, boolean skipCopy) {

	// Setting attachmentsAdded makes handleBack update the cache and return RESULT_OK. When the
	// buffer's addFile returns true, startImport shows a spinner and starts SaveContactThread.
	try {

	    Logger.log("strFile:" + strFullFileName);

	    attachmentsAdded = true;
	    boolean shouldImport = attachmentBuffer.addFile(
		    strFullFileName, skipCopy);
	    if (shouldImport) {
		startImport();
	    }

	} catch (Exception ex) {
	    Logger.log("AddToAttList Error:" + ex.getMessage());
	}
    }
    
    /**
     * Plain-format detail row, with format 0 and no links.
     */
    private int addDetail(String strKey, String strValue, int itemType,
	    LinearLayout mDetailLayout) {

	return addDetailRow(strKey, strValue, itemType, mDetailLayout, 0);
    }

    /**
     * Print information on each tab
     * 
     * @param nTab --- current tab id
     */
    void buildTabBar(int nTab) {

	// Tabs 0 and 1 use the ll_tab container; higher numbers use ll_tab_hist. When
	// WidgetHelper.isAvailable is false, the tabs are hidden and only the details are shown.
	LinearLayout tab;
	if (nTab <= 1)
	    tab = (LinearLayout) findViewById(R.id.ll_tab);
	else
	    tab = (LinearLayout) findViewById(R.id.ll_tab_hist);
	
	if (!WidgetHelper.isAvailable(this)) {
	    tab.setVisibility(View.GONE);
	    showContactDetails(rowId);
	    return;
	}
	
	// The container is cleared first, so calling this again to switch tabs rebuilds the three tabs
	// instead of adding more.
	tab.removeAllViews();

	tab.setBackgroundColor(Color.DKGRAY);

	// load main layout
	LayoutInflater inflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// Zero width with weight 1 gives each of the three tabs an equal share of the bar.
	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
		LayoutParams.WRAP_CONTENT, 1);

	// 1st tab
	LinearLayout ll_tab = (LinearLayout) inflater.inflate(
		R.layout.contact_tab, null);
	ImageView imageTab = (ImageView) ll_tab.findViewById(R.id.img_photo);
	LinearLayout llBar = (LinearLayout) ll_tab.findViewById(R.id.ll_bar);
	imageTab.setImageResource(R.drawable.contact_people);
	// Only the selected tab shows its bar and loads its content. Tab 1 shows details, tab 2 the
	// call log and tab 3 the message log.
	if (nTab == 1) {
	    llBar.setVisibility(View.VISIBLE);
	    showContactDetails(rowId);
	} else {
	    llBar.setVisibility(View.INVISIBLE);
	}
	LinearLayout llBg = (LinearLayout) ll_tab
		.findViewById(R.id.ll_background);
	llBg.setBackgroundColor(headerColor);
	llBg.setAlpha(200);
	
        // Each tab has its own listener, presumably to call buildTabBar again with its number.
        ll_tab.setOnClickListener(new ActionOneClickListener(this));	
	tab.addView(ll_tab, p);

	// 2nd tab
	ll_tab = (LinearLayout) inflater.inflate(R.layout.contact_tab,
		null);
	imageTab = (ImageView) ll_tab.findViewById(R.id.img_photo);
	llBar = (LinearLayout) ll_tab.findViewById(R.id.ll_bar);
	imageTab.setImageResource(R.drawable.contact_call);
	if (nTab == 2) {
	    llBar.setVisibility(View.VISIBLE);
	    showCallLog(rowId);
	} else {
	    llBar.setVisibility(View.INVISIBLE);
	}
	llBg = (LinearLayout) ll_tab.findViewById(R.id.ll_background);
	llBg.setBackgroundColor(headerColor);
	llBg.setAlpha(200);
        ll_tab.setOnClickListener(new ActionTwoClickListener(this));
	tab.addView(ll_tab, p);

	// 3rd tab
	ll_tab = (LinearLayout) inflater.inflate(R.layout.contact_tab,
		null);
	imageTab = (ImageView) ll_tab.findViewById(R.id.img_photo);
	llBar = (LinearLayout) ll_tab.findViewById(R.id.ll_bar);
	imageTab.setImageResource(R.drawable.contact_msg);
	if (nTab == 3) {
	    llBar.setVisibility(View.VISIBLE);
	    showMessageLog(rowId);
	} else {
	    llBar.setVisibility(View.INVISIBLE);
	}
	llBg = (LinearLayout) ll_tab.findViewById(R.id.ll_background);
	llBg.setBackgroundColor(headerColor);
	llBg.setAlpha(200);
        ll_tab.setOnClickListener(new ActionThreeClickListener(this));
	tab.addView(ll_tab, p);

    }
    
    /**
     * Hides the attachment strip and the details scroll view, then shows an emptied history area.
     * The history stays empty when the contact has no mobile number.
     */
    private void showCallLog(long rowId) {
	try {

	    hideAttachList();

	    ScrollView scr = (ScrollView) findViewById(R.id.contact_details_sv);
	    scr.setVisibility(View.GONE);
	    LinearLayout lHist = (LinearLayout) findViewById(R.id.ll_hist);
	    lHist.setVisibility(View.VISIBLE);

	    LinearLayout detailView = (LinearLayout) findViewById(R.id.contact_tel_ll_history);
	    detailView.setVisibility(View.VISIBLE);
	    detailView.removeAllViews();
	    
	    if (AppUtils.isNullOrEmpty(contact.mobilePhone))
		return;
	    
	    String strWhere = "";
	    String mobile = contact.mobilePhone;
	    // Numbers of six characters or fewer must match exactly. Longer numbers match on their
	    // last six characters, so 0123456789 gives number like '%456789'. Single quotes are
	    // doubled before being put into the filter.
	    if (mobile.length() <= 6) {
		strWhere = "number = '"
			+ mobile.replace("'", "''") + "'";
	    } else {
		strWhere = "number like '%" + mobile.substring(mobile.length() - 6).replace("'", "''") + "'";
	    }
	    
	    ListView listView = new ListView(this);
	    detailView.addView(listView, new ViewGroup.LayoutParams(
		    ViewGroup.LayoutParams.FILL_PARENT,
		    ViewGroup.LayoutParams.FILL_PARENT));
	    
	    listView.setDivider(null);
	    listView.setDividerHeight(0);

	    listView.setCacheColorHint(Color.TRANSPARENT);
	    
	    // The adapter built for the previous tab is closed before it is replaced.
	    if (callLogAdapter != null) {
		callLogAdapter.close();
	    }
	    // Mode 0 filters on the number column, for the call log.
	    callLogAdapter = new ContactCallLogAdapter(this, 0, strWhere);
	    listView.setAdapter(callLogAdapter);
	} catch (Exception ex) {
	    Logger.log("printCallLog Error:" + ex.getMessage());
	}
    }
    
    /**
     * Only tablet screens show the title text; phones get an empty title.
     */
    private void setHeaderTitle(String strTitle) {
	if (AppUtils.isTabletScreen(this))
	    actionBar.setTitle(strTitle);
	else
	    actionBar.setTitle("");
    }
    
    /**
     * Fills categoriesLayout, so the caller must create that layout before calling this.
     */
    private void showCategories(String category, String flag) {
	AppUtils.printItemCategories(this.database, this, this.categoriesLayout, category);
    }

    /**
     * Section bars are always non-private container bars.
     */
    private LinearLayout createSection(String strText) {
	return createBar(strText, false,
		false);
    }
    
    /**
     * Mirrors showCallLog, but filters on the address column and builds the adapter in mode 1.
     */
    private void showMessageLog(long rowId) {
	try {

	    hideAttachList();

	    ScrollView scr = (ScrollView) findViewById(R.id.contact_details_sv);
	    scr.setVisibility(View.GONE);
	    LinearLayout lHist = (LinearLayout) findViewById(R.id.ll_hist);
	    lHist.setVisibility(View.VISIBLE);

	    LinearLayout detailView = (LinearLayout) findViewById(R.id.contact_tel_ll_history);
	    detailView.setVisibility(View.VISIBLE);
	    detailView.removeAllViews();
	    
	    if (AppUtils.isNullOrEmpty(contact.mobilePhone))
		return;
	    
	    String strWhere = "";
	    String mobile = contact.mobilePhone;
	    if (mobile.length() <= 6) {
		strWhere = "address = '"
			+ mobile.replace("'", "''") + "'";
	    } else {
		strWhere = "address like '%" + mobile.substring(mobile.length() - 6).replace("'", "''") + "'";
	    }
	    
	    ListView listView = new ListView(this);
	    detailView.addView(listView, new ViewGroup.LayoutParams(
		    ViewGroup.LayoutParams.FILL_PARENT,
		    ViewGroup.LayoutParams.FILL_PARENT));
	    
	    listView.setDivider(null);
	    listView.setDividerHeight(0);

	    listView.setCacheColorHint(Color.TRANSPARENT);
	    
	    if (callLogAdapter != null) {
		callLogAdapter.close();
	    }
	    callLogAdapter = new ContactCallLogAdapter(this, 1, strWhere);
	    listView.setAdapter(callLogAdapter);
	} catch (Exception ex) {
	    Logger.log("printCallLog Error:" + ex.getMessage());
	}
    }
    
    /**
     * When showList is true, the strip scrolls to its last item. Any exception, including a null
     * adapter, is logged.
     */
    private void refreshAttachList(boolean showList) {

	try {
	    attachAdapter.notifyDataSetChanged();
	    if (showList)
		attList.scrollToEnd();
	} catch (Exception ex) {
	    Logger.log("RefreshAttachList Error:" + ex.getMessage());
	}

    }
    
    /**
     * Maps action ids to commands and returns false for any other id, so onMenuItemSelected passes
     * it to the superclass. The ids match those added in buildActionMenu and setActivityHeader.
     */
    boolean handleMenuAction(int itemId) {
	switch (itemId) {
	case 4:
	    saveContact();
	    return true;
	case 5:
	    finish();
	    return true;
	case 6:
	    openEditor(false);
	    return true;
	case 7:
	    setFlagStatus("1");
	    return true;
	case 8:
	    setFlagStatus("0");
	    return true;
	case 15: // SMS
	    openContactSms(rowId);
	    return true;
	case 17:
	    confirmDelete();
	    return true;
	case 18:
	    AppUtils.startAction(this, buildShareText(rowId));
	    return true;
	case 19:
	    openEditor(true);
	    return true;
	case 20:
	    MessageHelper.showSelectUsersDialog(database, 4, contact.extraId,
		    contact.shareMode);
	    return true;
	case 21:
	    MessageHelper.openEditComment(this, 4, contact.extraId);
	    return true;
	case 22:
	    MessageHelper.showSendOptions(database, 4, contact.extraId, 3);
	    return true;
	}
	return false;
    }
    
    /**
     * addrType 0 reads the work address, 1 the home address and 2 the other address. Any other
     * value leaves every part empty and returns an empty string.
     */
    private String getAddress(int addrType) {
	String address1 = "";
	String city = "";
	String state = "";
	String zipCode = "";
	String country = "";
	try {
	    switch (addrType) {
	    case 0:
		address1 = contact.workStreet;
		city = contact.workCity;
		state = contact.workState;
		country = contact.workCountry;
		zipCode = contact.workPostalCode;
		break;
	    case 1:
		address1 = contact.homeStreet;
		city = contact.homeCity;
		state = contact.homeState;
		country = contact.homeCountry;
		zipCode = contact.homePostalCode;
		break;
	    case 2:
		address1 = contact.otherStreet;
		city = contact.otherCity;
		state = contact.otherState;
		country = contact.otherCountry;
		zipCode = contact.otherPostalCode;
		break;
	    }

	    String address = "";
	    // Parts are joined in the order street, city, state, postal code, country, with a comma
	    // and no space, and empty parts are skipped. A city A and country B with no street give
	    // A,B.
	    if (AppUtils.isNullOrEmpty(address1))
		address = "";
	    else
		address = address1;

	    if (AppUtils.isNullOrEmpty(city)) {
	    } else if (AppUtils.isNullOrEmpty(address)) {
		address = city;
	    } else {
		address = address + "," + city;
	    }

	    if (AppUtils.isNullOrEmpty(state)) {
	    } else if (AppUtils.isNullOrEmpty(address)) {
		address = state;
	    } else {
		address = address + "," + state;
	    }

	    if (AppUtils.isNullOrEmpty(zipCode)) {
	    } else if (AppUtils.isNullOrEmpty(address)) {
		address = zipCode;
	    } else {
		address = address + "," + zipCode;
	    }

	    if (AppUtils.isNullOrEmpty(country)) {
		// do nothing
	    } else if (AppUtils.isNullOrEmpty(address)) {
		address = country;
	    } else {
		address = address + "," + country;
	    }

	    return address;

	} catch (Exception ex) {
	    Logger.log("getAddress Error:" + ex.getMessage());
	    return "";
	}
    }
    
    /**
     * The spinner is stored in progressDialog, which handleSaveTask dismisses. The import thread
     * reports back through handler.
     */
    private void startImport() {
	try {

	    progressDialog = new ProgressDialog(this);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setTitle(R.string.importing_file);
	    progressDialog.setMessage(getString(R.string.please_wait));

	    progressDialog.show();

	    new SaveContactThread(this, handler).start();

	} catch (Exception ex) {
	    Logger.log("DeleteEvent Error: " + ex.getMessage());
	}
    }
    
    /**
     * Load information from database and display
     * 
     * @param rowId
     */
    private void showContactDetails(long rowId) {

	// In message mode the already-built contact is reused. Otherwise the contact is read from the
	// database and its attachments are loaded. The scroll and history visibility is switched on
	// every call, but the rows are built only once until refreshAll resets detailsPrinted.
	try {

	    Contact contact = new Contact();
	    if (messageRowId > 0) {
		contact = this.contact;
	    } else {
		// fetchRecord must come before readContact. printBanner's getLinks below also reads
		// whatever record the database last fetched.
		database.fetchRecord("contacts", rowId);
		database.readContact(contact, true);

		this.contact = contact;
		
		// The attachFiles list and the deleteFiles list are both loaded into the buffer for this
		// row as item type 4.
		this.attachmentBuffer.attachedFilesToBuffer(rowId,
			4, contact.attachFiles, false);
		this.attachmentBuffer.attachedFilesToBuffer(rowId,
			4, contact.deleteFiles);
	    }
	    
	    ScrollView scr = (ScrollView) findViewById(R.id.contact_details_sv);
	    scr.setVisibility(View.VISIBLE);
	    LinearLayout lHist = (LinearLayout) findViewById(R.id.ll_hist);
	    lHist.setVisibility(View.GONE);

	    LinearLayout mDetailLayout = (LinearLayout) findViewById(R.id.contact_tel_ll_readonly);

	    // On later calls, such as switching back to tab 1, the existing rows are kept and not
	    // rebuilt.
	    if (detailsPrinted)
		return;
	    
	    detailsPrinted = true;

	    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    p.setMargins(2, 2, 2, 2);

	    mDetailLayout.removeAllViews();

	    // Phone rows come first, one per number field. addContactRow skips empty values, so only
	    // the numbers that are present appear.
	    addContactRow(getString(R.string.hint_TEL_MOBILE), contact.mobilePhone, 0,
		    mDetailLayout);
	    addContactRow(getString(R.string.hint_TEL_HOME), contact.homePhone, 0,
		    mDetailLayout);
	    addContactRow(getString(R.string.hint_CONTACT_Home2TelephoneNumber),
		    contact.home2Phone, 0, mDetailLayout);
	    addContactRow(getString(R.string.hint_TEL_WORK),
		    contact.workPhone, 0, mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_Business2TelephoneNumber),
		    contact.business2Phone, 0, mDetailLayout);
	    addContactRow(getString(R.string.hint_company),
		    contact.companyMainPhone, 0,
		    mDetailLayout);

	    addContactRow(
		    getString(R.string.hint_CONTACT_PagerNumber),
		    contact.pagerNumber, 0, mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_AssistantTelephoneNumber),
		    contact.assistantPhone, 0,
		    mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_OtherTelephoneNumber),
		    contact.otherPhone, 0, mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_CallbackTelephoneNumber),
		    contact.callbackPhone, 0,
		    mDetailLayout);
	    addContactRow(getString(R.string.hint_CONTACT_CarTelephoneNumber),
		    contact.carPhone, 0, mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_PrimaryTelephoneNumber),
		    contact.primaryPhone, 0,
		    mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_RadioTelephoneNumber),
		    contact.radioPhone, 0, mDetailLayout);
	    addContactRow(getString(R.string.hint_CONTACT_TelexNumber),
		    contact.telexNumber, 0,
		    mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_TTYTDDTelephoneNumber),
		    contact.ttyTddPhone, 0,
		    mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_ISDNNumber),
		    contact.isdnNumber, 0,
		    mDetailLayout);

	    addContactRow(getString(R.string.hint_TEL_HOME_FAX),
		    contact.homeFax, 0,
		    mDetailLayout);
	    addContactRow(getString(R.string.hint_TEL_WORK_FAX),
		    contact.workFax, 0,
		    mDetailLayout);
	    addContactRow(
		    getString(R.string.hint_CONTACT_OtherFaxNumber),
		    contact.otherFax, 0, mDetailLayout);

	    // Up to three e-mail rows, with action type 1.
	    addContactRow(getString(R.string.hint_email),
		    contact.email1Address, 1,
		    mDetailLayout);
	    addContactRow(getString(R.string.hint_email1),
		    contact.email2Address, 1,
		    mDetailLayout);
	    addContactRow(getString(R.string.hint_email2),
		    contact.email3Address, 1,
		    mDetailLayout);

	    // Address rows use the comma-joined strings from getAddress and action type 2.
	    addContactRow(getString(R.string.hint_ADDRESS_BUSINESS),
		    getAddress(0), 2, mDetailLayout);
	    addContactRow(getString(R.string.hint_ADDRESS_HOME),
		    getAddress(1), 2, mDetailLayout);
	    addContactRow(getString(R.string.hint_ADDRESS_OTHER),
		    getAddress(2), 2, mDetailLayout);
	    
	    addContactRow(getString(R.string.hint_webpage),
		    contact.webPage, 3,
		    mDetailLayout);
	    
	    printBanner(1);

	    int spl = getResources().getDimensionPixelSize(
		    R.dimen.sp10);
	    // Layout parameters for section bars, which add an sp10 gap above each section.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    lp.setMargins(0, spl, 0, 0);

	    addDetail(getString(R.string.hint_company),
		    contact.company, 0, mDetailLayout);

	    addDetail(getString(R.string.hint_job), contact.jobTitle, 0, mDetailLayout);
	    
	    // The categories section is only added when the contact has categories. categoriesLayout
	    // is created before showCategories fills it.
	    if (!AppUtils.isNullOrEmpty(contact.categories)) {
		mDetailLayout.addView(createSection(getString(R.string.categories)),
			lp);

		categoriesLayout = new LinearLayout(this);
		categoriesLayout.setOrientation(LinearLayout.VERTICAL);
		showCategories(contact.categories, "");
		mDetailLayout.addView(categoriesLayout);
	    }

	    // Each section bar is added before its rows, and the returned values are added up. A
	    // section whose rows were all empty hides its bar.
	    LinearLayout othersSection = createSection(getString(R.string.others));
	    mDetailLayout.addView(othersSection, lp);
	    int othersCnt = 0;
	    
	    othersCnt += addDetail(
		    getString(R.string.hint_KEY_CONTACT_Department),
		    contact.department, 0, mDetailLayout);

	    othersCnt += addDetail(
		    getString(R.string.hint_KEY_CONTACT_OfficeLocation),
		    contact.officeLocation, 0, mDetailLayout);
	    othersCnt += addDetail(
		    getString(R.string.hint_KEY_CONTACT_Profession),
		    contact.profession, 0, mDetailLayout);
	    othersCnt += addDetail(
		    getString(R.string.hint_KEY_CONTACT_ManagerName),
		    contact.managerName, 0, mDetailLayout);
	    othersCnt += addDetail(
		    getString(R.string.hint_KEY_CONTACT_AssistantName),
		    contact.assistantName, 0, mDetailLayout);
	    
	    if (othersCnt == 0) {
		othersSection.setVisibility(View.GONE);
	    }
	    
	    // personal info
	    int personalCnt = 0;
	    LinearLayout personalSection = createSection(getString(R.string.personal));
	    mDetailLayout.addView(personalSection, lp);
	    
	    personalCnt += addDetail(getString(R.string.hint_KEY_CONTACT_NickName),
		    contact.nickName, 0, mDetailLayout);
	    
	    personalCnt += addDetail(getString(R.string.hint_KEY_CONTACT_Spouse),
		    contact.spouse, 0, mDetailLayout);
	    
	    // Birthday and anniversary use type 5, which shows the date plus the age in years.
	    personalCnt += addDetail(getString(R.string.hint_KEY_CONTACT_Birthday),
		    contact.birthday, 5, mDetailLayout);

	    personalCnt += addDetail(getString(R.string.hint_KEY_CONTACT_Anniversary),
		    contact.anniversary, 5, mDetailLayout);
	    
	    personalCnt += addDetail(getString(R.string.hint_CONTACT_Children),
		    contact.children, 0, mDetailLayout);
	    
	    if (personalCnt == 0) {
		personalSection.setVisibility(View.GONE);
	    }

	    // flag information
	    int flagCnt = 0;
	    LinearLayout followSection = createSection(getString(R.string.follow_up));
	    mDetailLayout.addView(followSection, lp);
	    
	    flagCnt += addDetail(
		    getString(R.string.message),
		    contact.flagRequest, 0, mDetailLayout);
	    
	    // The follow-up dates use type 3, date only; the reminder below uses type 4, date and
	    // time.
	    flagCnt += addDetail(
		    getString(R.string.start_date),
		    contact.taskStartDate, 3, mDetailLayout);

	    flagCnt += addDetail(
		    getString(R.string.title_duedate),
		    contact.dueDate, 3, mDetailLayout);

	    flagCnt += addDetail(
		    getString(R.string.completed_date),
		    contact.taskCompletedDate, 3, mDetailLayout);

	    flagCnt += addDetail(
		    getString(R.string.title_Reminder),
		    contact.reminderTime, 4,
		    mDetailLayout);

	    if (flagCnt == 0) {
		followSection.setVisibility(View.GONE);
	    }

	    LinearLayout webCalSection = createSection(getString(R.string.hint_KEY_CONTACT_InternetFreeBusyAddress));
	    mDetailLayout.addView(webCalSection, lp);
	    
	    int webCnt = 0;
	    
	    // The free/busy address uses format 1 so it is shown as a tappable link.
	    webCnt += addDetailRow(
		    getString(R.string.address),
		    contact.internetFreeBusyAddress, 1, mDetailLayout,
		    1);
	    
	    if (webCnt == 0)
		webCalSection.setVisibility(View.GONE);
	    
	    p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    // Links are only read for local contacts; shared-message mode has no local row to link
	    // from.
	    if (messageRowId < 0) {
		
		try {
		    linksLayout = LinkUtils
			    .getLinksLayout(this,
				    database, rowId,
				    2, null);
		    if (linksLayout != null) {
			String strStart = "";
			// defaultLinkState 0 labels the bar with the due-date title and 13 with the start
			// title; other states give no label. The count is then appended, as in " ( 3 ) ".
			if (LinkUtils.defaultLinkState == 0)
			    strStart = getString(R.string.title_duedate);
			if (LinkUtils.defaultLinkState == 13)
			    strStart = getString(R.string.title_start);
			strStart += " ( " + linksLayout.getChildCount() + " ) ";

			linksSection = AppUtils.createGroupBar(this, getString(R.string.links), -1, strStart, true);
			mDetailLayout.addView(linksSection, p);
			mDetailLayout.addView(linksLayout, p);

			// The bar and the list are hidden together when there are no links. onActivityResult
			// toggles them the same way after links are edited.
			if (linksLayout.getChildCount() > 0) {
			    linksSection.setVisibility(View.VISIBLE);
			    linksLayout.setVisibility(View.VISIBLE);
			} else {
			    linksSection.setVisibility(View.GONE);
			    linksLayout.setVisibility(View.GONE);
			}
		    }
		} catch (Exception ignore) {}
	    }

	    // Both layouts are created before their refresh calls, because refreshComments and
	    // refreshFriends return early while their layout is null.
	    commentsLayout = new LinearLayout(this);
	    mDetailLayout.addView(commentsLayout, p);
	    refreshComments();

	    friendsLayout = new LinearLayout(this);
	    mDetailLayout.addView(friendsLayout, p);
	    refreshFriends(false);
	    
	    // notes
	    LinearLayout noteSection = createSection(getString(R.string.title_note));
	    mDetailLayout.addView(noteSection, lp);

	    int noteCount = 0;
	    
	    // The note has no key label and uses format 1 links.
	    noteCount += addDetailRow("",
		    contact.note, 1, mDetailLayout, 1);
	    
	    lastValueView = valueView;
	    if (noteCount == 0) {
		noteSection.setVisibility(View.GONE);
	    }

	    // The attachment strip refresh is posted 300 ms later instead of running inside this
	    // build.
	    if (attachmentBuffer.getAttachedFileCount() > 0) {
		attList.postDelayed(
			new RefreshContactRunnable(this), 300);
	    }
	    
	    if (mDetailLayout.getChildCount() > 0) {
		LinearLayout temp = (LinearLayout) mDetailLayout.getChildAt(0);
		temp.setFocusableInTouchMode(true);
	    }

	} catch (Exception ex) {
	    Logger.log("printInfo Error:" + ex.getMessage());
	}
    }
    
    /**
     * Builds plain text for sharing from the row's stored columns. Only the three addresses come
     * from the contact object, through getAddress.
     */
    private String buildShareText(long rowId) {
	String name, result;

	// Moves the database to this row. getAddress below reads the shown contact, read from this row.
	database.fetchRecord("contacts", rowId);

	// The name is composed with the same rules as printBanner: the title goes in front and the
	// suffix goes after. Title Dr, formatted name First Last and suffix Jr give Dr First Last Jr.
	if (nameFormat == 1) {
	    name = database.getValue("FullName");
	} else {
	    String firstName = database.getValue("FirstName");
	    String middleName = database.getValue("MiddleName");
	    String lastName = database.getValue("LastName");
	    String fullName = database.getValue("FullName");
	    String title = database.getValue("Title");
	    String suffix = database.getValue("Suffix");

	    name = AppUtils.formatFullName(sortBy, firstName, middleName,
		    lastName, fullName);

	    if (!AppUtils.isNullOrEmpty(title)) {
		if (AppUtils.isNullOrEmpty(name))
		    name = title;
		else
		    name = title + " " + name;
	    }

	    if (!AppUtils.isNullOrEmpty(suffix)) {
		if (AppUtils.isNullOrEmpty(name))
		    name = suffix;
		else
		    name = name + " " + suffix;
	    }
	}

	result = "";
	result += formatField(R.string.fullname, name);
	result += formatField(R.string.hint_company,
		database.getValue("CompanyName"));
	result += formatField(R.string.hint_job, database.getValue("JobTitle"));
	result += formatField(R.string.hint_email,
		database.getValue("Email1Address"));
	result += formatField(R.string.hint_email1,
		database.getValue("Email2Address"));
	result += formatField(R.string.hint_email2,
		database.getValue("Email3Address"));
	result += formatField(R.string.hint_webpage,
		database.getValue("WebPage"));
	result += formatField(R.string.hint_imaddress,
		database.getValue("IMAddress"));
	result += formatField(R.string.hint_TEL_HOME,
		database.getValue("HomeTelephoneNumber"));
	result += formatField(R.string.hint_TEL_MOBILE,
		database.getValue("MobileTelephoneNumber"));
	result += formatField(R.string.hint_CONTACT_Home2TelephoneNumber,
		database.getValue("Home2TelephoneNumber"));
	result += formatField(
		R.string.hint_CONTACT_Business2TelephoneNumber,
		database.getValue("Business2TelephoneNumber"));
	// The company label is also used for the company main phone line.
	result += formatField(R.string.hint_company,
		database.getValue("CompanyMainTelephoneNumber"));
	result += formatField(R.string.hint_CONTACT_PagerNumber,
		database.getValue("PagerNumber"));
	result += formatField(
		R.string.hint_CONTACT_AssistantTelephoneNumber,
		database.getValue("AssistantTelephoneNumber"));
	result += formatField(
		R.string.hint_CONTACT_OtherTelephoneNumber,
		database.getValue("OtherTelephoneNumber"));
	result += formatField(
		R.string.hint_CONTACT_CallbackTelephoneNumber,
		database.getValue("CallbackTelephoneNumber"));
	result += formatField(R.string.hint_CONTACT_CarTelephoneNumber,
		database.getValue("CarTelephoneNumber"));
	result += formatField(
		R.string.hint_CONTACT_PrimaryTelephoneNumber,
		database.getValue("PrimaryTelephoneNumber"));
	result += formatField(
		R.string.hint_CONTACT_RadioTelephoneNumber,
		database.getValue("RadioTelephoneNumber"));
	result += formatField(R.string.hint_CONTACT_TelexNumber,
		database.getValue("TelexNumber"));
	result += formatField(
		R.string.hint_CONTACT_TTYTDDTelephoneNumber,
		database.getValue("TTYTDDTelephoneNumber"));
	result += formatField(R.string.hint_CONTACT_ISDNNumber,
		database.getValue("ISDNNumber"));
	result += formatField(R.string.hint_TEL_HOME_FAX,
		database.getValue("HomeFaxNumber"));
	result += formatField(R.string.hint_TEL_WORK_FAX,
		database.getValue("BusinessFaxNumber"));
	result += formatField(R.string.hint_CONTACT_OtherFaxNumber,
		database.getValue("OtherFaxNumber"));

	result += formatField(R.string.hint_ADDRESS_BUSINESS, getAddress(0));
	result += formatField(R.string.hint_ADDRESS_HOME, getAddress(1));
	result += formatField(R.string.hint_ADDRESS_OTHER, getAddress(2));

	result += formatField(
		R.string.hint_KEY_CONTACT_Department, database.getValue("Department"));
	result += formatField(
		R.string.hint_KEY_CONTACT_OfficeLocation,
		database.getValue("OfficeLocation"));
	result += formatField(
		R.string.hint_KEY_CONTACT_Profession,
		database.getValue("Profession"));
	result += formatField(
		R.string.hint_KEY_CONTACT_ManagerName,
		database.getValue("ManagerName"));
	result += formatField(
		R.string.hint_KEY_CONTACT_AssistantName,
		database.getValue("AssistantName"));
	result += formatField(
		R.string.hint_KEY_CONTACT_NickName,
		database.getValue("NickName"));
	result += formatField(
		R.string.hint_KEY_CONTACT_Spouse,
		database.getValue("Spouse"));

	// A birthday or anniversary that isDateOutOfRange rejects is kept as its raw stored string
	// instead of being reformatted.
	SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.longDateFormat);
	String strDate = database.getValue("Birthday");
	if (!AppUtils.isDateOutOfRange(strDate)) {
	    Calendar dateBirth = AppUtils.parseDate2(strDate);
	    strDate = sdf.format(dateBirth.getTime());
	}
	result += formatField(
		R.string.hint_KEY_CONTACT_Birthday,
		strDate);

	strDate = database.getValue("Anniversary");
	if (!AppUtils.isDateOutOfRange(strDate)) {
	    Calendar dateAnn = AppUtils.parseDate2(strDate);
	    strDate = sdf.format(dateAnn.getTime());
	}
	result += formatField(
		R.string.hint_KEY_CONTACT_Anniversary,
		strDate);

	result += formatField(
		R.string.hint_CONTACT_Children,
		database.getValue("Children"));

	result += formatField(R.string.title_note,
		database.getValue("ContactNote"));

	return result;
    }

    /**
     * Inserts the attachment and microphone buttons into the action bar. It is only called for
     * local contacts.
     */
    private void addAttachButtons() {
	try {
	    actionBar.insertAction(R.drawable.ic_attachment, -1).setOnClickListener(new DelegatedViewClickListener(this));
	    actionBar.insertAction(
		    R.drawable.ic_mic32, -1).setOnClickListener(new ViewActionClickListener(this));

	} catch (Exception ex) {
	    Logger.log("AddAttButtonsError:" + ex.getMessage());
	}
    }
    
    private void setupAttachList() {
	try {

	    int itemWidth = 0;

	    if (AppUtils.isTabletScreen(this))
		itemWidth = getResources().getDimensionPixelSize(
			R.dimen.attach_item_width_tab);
	    else
		itemWidth = getResources().getDimensionPixelSize(
			R.dimen.attach_item_width);

	    // The strip fills the width, and its height is the item-width dimension, which is larger
	    // on tablets.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		    LayoutParams.FILL_PARENT, itemWidth);

	    attList = (HorizontalListView) findViewById(R.id.att_hlv);
	    attList.setLayoutParams(lp);

	    // The adapter is bound to the buffer's own attachedFiles list, so later buffer changes
	    // appear after refreshAttachList.
	    attachAdapter = new AttachmentAdapter(this,
		    attachmentBuffer.attachedFiles);
	    attList.setAttachmentAdapter(attachAdapter);

	    attList.setOnItemClickListener(new OpenItemClickListener(this));

	    attList.setOnItemLongClickListener(new ItemLongClickListener(this));
	    
	} catch (Exception ex) {
	    Logger.log("SetAttachedFileViews Error:" + ex.getMessage());
	}
    }

    /**
     * Does nothing on API level ECLAIR or lower; newer versions get the slide-right transition.
     */
    final void applySlideTransition() {
	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR)
	    return;
	WidgetHelper.applySlideRightTransition(this);
    }

    /**
     * Every action id added here is handled by handleMenuAction.
     */
    final void buildActionMenu() {
	try {
	    
	    // manually add menu
	    actionBar.initDefaultMenu();
	    
	    // Message mode offers only save, and only when not read-only and the current account owns
	    // the share, plus cancel, then returns.
	    if (messageRowId > 0) {
		
		if (!readOnly && MessageHelper.isOwnerUser(this, contact.shareOwner)) {
		    actionBar.addAction(4, R.string.menu_syncmobile, R.drawable.ic_save32);
		}
		actionBar.addAction(5, R.string.cancel, R.drawable.ic_cancel32);
		
		return;
	    }
	    
	    boolean add;
	    
	    // Send, resend and comment each appear only when the matching sharing check on the
	    // contact's owner, mode and rights passes.
	    add = MessageHelper.isAllowedSender(this, contact.shareOwner, contact.shareMode, contact.shareReadWrite);
	    if (add)
		actionBar.addAction(20, R.string.send_to_friend, R.drawable.share2users);
	    
	    add = MessageHelper.isOwnerBuddy(this, contact.shareOwner, contact.shareMode);
	    if (add)
		actionBar.addAction(22, R.string.resend_item, R.drawable.update_share);
	    
	    add = MessageHelper.isShareModeAllowed(this, contact.shareOwner, contact.shareMode, contact.shareReadWrite, contact.shareUid);
	    if (add) {
		actionBar.addAction(21, R.string.add_comment, R.drawable.comment32);
	    }
	    
	    // add manual defined menu
	    actionBar.addAction(6, R.string.menu_edit, R.drawable.ic_edit32);
	    actionBar.addAction(5, R.string.cancel, R.drawable.ic_cancel32);
	    actionBar.addAction(19, R.string.edit_note, R.drawable.new_note32);
	    // Delete appears only when the SHOW_DELETE extra was true. SMS below appears only when
	    // WidgetHelper.isAvailable returns true.
	    if (showDelete)
		actionBar.addAction(17, R.string.menu_delete, R.drawable.ic_delete32);
	    actionBar.addAction(18, R.string.share, R.drawable.share32);

	    // add SMS menu
	    if (WidgetHelper.isAvailable(this))
		actionBar.addAction(15, R.string.menu_sms, R.drawable.sms32);

	} catch (Exception ex) {
	    Logger.log("BuildActionMenu Error:" + ex.getMessage());
	}
    }

    /**
     * Creates actionBar, so it must run before setHeaderTitle and buildActionMenu, which both use
     * it; onCreate calls it before either.
     */
    private void setActivityHeader() {

	actionBar = new ActionBarHelper();
	
	LinearLayout llHead = (LinearLayout) findViewById(R.id.ll_activity_header);
	Display display = getWindowManager().getDefaultDisplay();

	View actionBar2 = actionBar.createBar(this, R.drawable.contacts,
		getString(R.string.contact_name),
		display.getWidth(), display.getHeight(), true);
	llHead.addView(actionBar2);
	
	// set manual add menu listener
	actionBar.setMenuListener(new ContactDetailMenuListener(this));
	actionBar.setItemListener(new ContactDetailMenuItemListener(this));
	
	// set back button listener
	try {
	    actionBar.getLeftButton().setOnClickListener(new ContactdetailBackClickListener(this));
	} catch (Exception ex) {
	    Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
	}

	// Message mode gets save and cancel buttons. Local mode gets the edit button, kept in
	// editButton for the draft check in onCreate, plus the attachment buttons.
	if (messageRowId > 0) {
	    if (!readOnly) {
		try {
		    actionBar.insertAction(R.drawable.ic_save32, R.string.menu_syncmobile)
			    .setOnClickListener(new ActionClickListener(this));
		} catch (Exception ex) {
		    Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
		}
	    }
	    try {
		actionBar.insertAction(R.drawable.ic_cancel32, R.string.cancel)
			.setOnClickListener(new ContactDetailCancelButtonListener(this));
	    } catch (Exception ex) {
		Logger.log("setActivityHeader SetDelete Error:" + ex.getMessage());
	    }
	} else {
	    try {
		editButton = actionBar.insertAction(
			R.drawable.ic_edit32, R.string.menu_edit);
		editButton.setOnClickListener(new ContactDetailEditClickListener(this));
	    } catch (Exception ex) {
		Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
	    }
	}
	
	// setup 2nd row buttons
	if (messageRowId < 0)
	    addAttachButtons();
    }

    /**
     * Called from onDestroy, while database is still open.
     */
    private void sendChatIfNecessary() {
	
	try {
	    // Only runs in EDIT mode, and only after links were reloaded or the attachment buffer
	    // marked the row as updated.
	    if (actionMode != 1 || (newLink == null && !this.attachmentBuffer.rowUpdated)) {
	        return;
	    }

	    Logger.log("SendChatIfNecessary link_links: " + contact.linkLinks);
	    Logger.log("SendChatIfNecessary strNewLink: " + newLink);

	    // Sends an update for item type 4 when the host address is valid and either the links
	    // changed or the attachments changed.
	    if (AppUtils.isValidHost(database.hostAddress)
		    && (!AppUtils.isEqualNullSafe(contact.linkLinks, newLink) || this.attachmentBuffer.rowUpdated)) {

	        SyncMessageSender.sendItemWhenUpdate(database, 4, rowId, null);
	    }

	    // Paired clients are synced whenever at least one is active, whether or not an update was
	    // sent above.
	    if (V2vSyncHelper.countActivePairedClients() > 0) {
	        AppUtils.syncWithPairedClients(database, true, -1, true);
	    }

	} catch (Exception ex) {
	    Logger.log("SendChatIfNecessary Error:" + ex.getMessage());
	}
    }
	
    /**
     * One listener handles both buttons of the delete question.
     */
    private void confirmDelete() {

	DialogInterface.OnClickListener dialogClickListener = new ConfirmResultListener(this);

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(getString(R.string.menu_delete) + "?")
		.setPositiveButton(R.string.yes, dialogClickListener)
		.setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Opens the link menu for item type 2 in the current category.
     */
    final void editLinks() {
	LinkUtils.showLinkMenu(this, rowId, 2, category);
    }

    /**
     * Builds the header title from the flag state and sets the reminder icon.
     */
    private void printFlag() {

	Logger.log("printFlag");
	try {

	    // An empty flag status, or one that is neither "1" nor "2", leaves the generic contact
	    // title.
	    String strFlag = getString(R.string.contact);
	    if (!AppUtils.isNullOrEmpty(flagStatus)) {
		if (flagStatus.compareTo("1") == 0) {
		    strFlag = flagText + ".";
		    // The date is shown only when it compares lexically below "45010101", the string
		    // setFlagStatus writes for cleared dates.
		    if (!AppUtils.isNullOrEmpty(completedDate)
			    && completedDate.compareTo("45010101") < 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.longDateFormat);
			Calendar pDate = AppUtils.parseDate2(completedDate);
			strFlag += " " + getString(R.string.completed_on)
				+ " " + sdf.format(pDate.getTime());
		    }

		}

		if (flagStatus.compareTo("2") == 0) {
		    strFlag = flagText + ".";
		    if (!AppUtils.isNullOrEmpty(dueDate)
			    && dueDate.compareTo("45010101") < 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.longDateFormat);
			Calendar pDate = AppUtils.parseDate2(dueDate);
			strFlag += " " + getString(R.string.due_by) + " "
				+ sdf.format(pDate.getTime());
		    }

		}

	    }
	    
	    setHeaderTitle(strFlag);

	    // "True" shows the reminder bell icon in the window's right icon slot. Any other non-empty
	    // value removes the icon, and an empty value leaves it unchanged.
	    if (!AppUtils.isNullOrEmpty(reminderFlag)) {
		Window window = getWindow();

		if (reminderFlag.compareTo("True") == 0) {
		    window.setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON,
			    R.drawable.reminder_bell);
		} else {
		    window.setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON,
			    0);
		}

	    }

	} catch (Exception ex) {
	    Logger.log("printFlag Flag Error:" + ex.getMessage());
	}
    }

    private void refreshAll() {

	try {
	    Logger.log("refreshAll");
	    // Clearing detailsPrinted is what lets showContactDetails rebuild every row instead of
	    // returning early.
	    detailsPrinted = false;
	    detailsRefreshed = false;
	    historyRefreshed = false;
	    linksRefreshed = false;
	    showContactDetails(rowId);

	} catch (Exception ex) {
	    Logger.log("refreshAll Error:" + ex.getMessage());
	}

    }
    
    /**
     * Returning true tells onKeyDown that back was handled. Returning false lets the default back
     * behaviour close the screen without a result.
     */
    final boolean handleBack() {

	Logger.log("onKeyDown isModified:" + isModified);
	Logger.log("onKeyDown attachedFiles.isAdded:" + attachmentsAdded);
	try {
	    // When attachments were added, the cached calendar entry for this row is updated; failures
	    // are ignored.
	    if (attachmentsAdded) {
		CalendarCache.modifyItemInCache(this, database,
			-1, rowId, 2, false);
	    }
	} catch (Exception ignore) {
	}

	// The result carries an empty bundle; only RESULT_OK matters to the caller.
	if (isModified || linksChanged || attachmentsAdded) {
	    Bundle extras = new Bundle();
	    Intent intent = new Intent();
	    intent.putExtras(extras);
	    setResult(RESULT_OK, intent);
	    finish();
	    return true;
	}
	return false;
    }

    /**
     * Starts the password login only when contacts are set to require a login.
     */
    private void checkPasswordLogin() {

	if (NetworkUtils.isContactsLogin(database)) {
	    AppUtils.startPasswordLogin(this, database);
	}

    }

    /**
     * The listener decides what happens on yes and no, such as going on with executeSave.
     */
    private void confirmOverwrite() {

	DialogInterface.OnClickListener dialogClickListener = new ConfirmDialogClickListener(this);

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(getString(R.string.overwrite_item))
		.setPositiveButton(R.string.yes, dialogClickListener)
		.setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Start a save task
     */
    final void executeSave() {

	// The save runs on ProgressMessageThread, which reports through handler.
	try {

	    new ProgressMessageThread(this,
		    handler).start();

	} catch (Exception ex) {
	    Logger.log("ExecuteSave Error: " + ex.getMessage());
	}
    }

    /**
     * Use background thread to save an item to database. Ask for confirmation if there is
     * a local item with the same UID
     */
    final void saveContact() {
	
	// In message mode, an existing local contact with the same uid needs confirmation before it is
	// overwritten. Otherwise the save starts directly.
	try {
	    if (messageRowId > 0) {
		long rowId = database.findRowIdByUid("contacts", shareRecord.uid);
		if (rowId > 0) {
		    confirmOverwrite();
		    return;
		}
	    }

	    executeSave();
	    
	} catch (Exception ex) {
	    Logger.log("SaveTask Error: " + ex.getMessage());
	}
    }

    /**
     * Returns true after saving and closing. It returns false when the local copy exists but the
     * sender may not update it; in that case a warning is shown and the activity stays open.
     */
    private boolean saveSharedContact() {

	long newId = database.findRowIdByUid("contacts", shareRecord.uid);
	
	ItemDetails options = new ItemDetails();
	options.category = 3;
	options.body = shareRecord.creator;
	options.title = shareRecord.fromUser;
	options.rowId = shareRecord.rowId;
	
	// A row id of 0 or less means no local contact has this uid, so a new one is inserted.
	if (newId <= 0) {
	    
	    // For messageType 2 or subType 14, the owner, rights, recipients and share mode are
	    // cleared, so the contact is stored as unshared.
	    if (shareRecord.messageType == 2
		    || shareRecord.subType == 14) {
		contact.shareOwner = null;
		contact.shareReadWrite = false;
		contact.shareWith = null;
		contact.shareMode = 0;
	    }
	    
	    newId = database.insertContact(contact, -1L, null, null, 0, null, false, options);
	    
	    // Status 12 is written to the message row, and the uid is recorded as imported.
	    database.updateColumn("im_message", shareRecord.rowId, "msg_status", 12);
	    database.markUidImported(shareRecord.uid);

	    Logger.log("share contact created newid:" + newId);
	    
	} else if (MessageHelper.isSenderAllowUpdate(database, 4, newId, shareRecord.fromUser)) {
	    
	    // On update, the attachment buffer travels in options, attachFiles is cleared and the
	    // contact is marked flagged.
	    options.sensitivityTag = attachmentBuffer;
	    contact.attachFiles = null;
	    contact.flagged = true;

	    // update contact in database
	    database.updateContact(newId, contact, null, null, 0, null, true, options);
	    database.updateColumn("im_message", shareRecord.rowId, "msg_status", 12);

	    if (shareRecord.messageType != 2 && shareRecord.subType != 14) {

		int rw = database.getColumnInt("contacts", newId, "item_share_readwrite", 0);
		
		int sharingFlag = database.getColumnInt("contacts", newId, "item_share_mode", 0);
		// When the stored share mode is 2, the stored read/write flag, kept as 1 or 0, is brought
		// in line with the message's flag.
		if (sharingFlag == 2) {
		    if (shareRecord.readWrite != (rw == 1)) {
			// need to modify share mode
			database.updateColumn("contacts", newId, "item_share_readwrite", shareRecord.readWrite ? 1 : 0);
		    }
		}
	    }

	    Logger.log("share contact is updated");
	    
	} else {
	    AppUtils.showMessageDialog(this,
		    getString(R.string.warning),
		    getString(R.string.no_permission_to_update));
	    return false;
	}
	
	// skipUpdateCheck is set before the files are transferred and the activity finishes.
	if (attachmentBuffer != null) {
	    attachmentBuffer.skipUpdateCheck = true;
	}
	
	// transfer files
	AttachmentUtils.syncFilesWhenImport(database, 4, newId, shareRecord,
		true);

	Bundle extras = new Bundle();
	Intent intent = new Intent();
	intent.putExtras(extras);
	setResult(RESULT_OK, intent);
	finish();
	return true;
    }

    /**
     * Save the shared contact and close the progress dialog.
     */
    final void handleSaveTask() {

	// Saves the shared contact, then dismisses the spinner. If saving throws, the exception is
	// logged and the dialog stays open.
	Logger.log("HandleSaveTask");
	try {

	    saveSharedContact();
	    
	    Logger.log("HandleSaveTask dismiss");
	    progressDialog.dismiss();

	} catch (Exception ex) {
	    Logger.log("saveTaskToDB() Error:" + ex.getMessage());
	}
    }

    /**
     * Does nothing when the strip is missing or already visible. Otherwise it plays the grow
     * animation and shows the strip.
     */
    public void showAttachList() {

	// exit if attachment is null
	if (attList == null)
	    return;

	if (attList.getVisibility() == View.VISIBLE)
	    return;
	
	Logger.log("ShowContextMenu");

	Animation aniFadeIn = AnimationUtils
		.loadAnimation(this, R.anim.grow_from_bottom);
	aniFadeIn.reset();
	attList.clearAnimation();
	attList.startAnimation(aniFadeIn);
	attList.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a new banner on every call and replaces the old one, so favIcon and linksIcon
     * always point to the current banner.
     */
    void printBanner(int nTab) {

	LinearLayout lsBanner = (LinearLayout) findViewById(R.id.ll_banner);

	LayoutInflater inflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	LinearLayout bannerLayout = (LinearLayout) inflater.inflate(
		R.layout.contact_banner, null);

	lsBanner.removeAllViews();
	lsBanner.addView(bannerLayout);

	ImageView imgView = (ImageView) bannerLayout
		.findViewById(R.id.img_photo);
	TextView tvTitle = (TextView) bannerLayout.findViewById(R.id.tv_title);
	TextView tvJob = (TextView) bannerLayout.findViewById(R.id.tv_job);
	TextView tvCompany = (TextView) bannerLayout
		.findViewById(R.id.tv_company);
	LinearLayout ll_bg = (LinearLayout) bannerLayout
		.findViewById(R.id.ll_background);
	LinearLayout llFav = (LinearLayout) bannerLayout
		.findViewById(R.id.ll_fav);
	LinearLayout llLinks = (LinearLayout) bannerLayout
		.findViewById(R.id.ll_links); 

	// Kept in fields so that onActivityResult and the click listeners can change the icons later.
	favIcon = (ImageView) bannerLayout.findViewById(R.id.img_fav);
	linksIcon = (ImageView) bannerLayout.findViewById(R.id.img_links);

	AppUtils.applyTextAppearance(this, tvTitle);
	AppUtils.setTextAppearance(this, tvJob);
	AppUtils.setTextAppearance(this, tvCompany);

	tvTitle.setTextColor(Color.WHITE);
	tvJob.setTextColor(Color.WHITE);
	tvCompany.setTextColor(Color.WHITE);

	// set banner text
	String strTitle = "";
	// The name rules match buildShareText, but read the contact's fields instead of the database.
	if (nameFormat == 1) {
	    strTitle = contact.fullName;
	} else {
	    String firstName = contact.firstName;
	    String middleName = contact.middleName;
	    String lastName = contact.lastName;
	    String fullName = contact.fullName;
	    String title = contact.title;
	    String suffix = contact.suffix;

	    strTitle = AppUtils.formatFullName(sortBy, firstName,
		    middleName, lastName, fullName);

	    if (!AppUtils.isNullOrEmpty(title)) {
		if (AppUtils.isNullOrEmpty(strTitle))
		    strTitle = title;
		else
		    strTitle = title + " " + strTitle;
	    }

	    if (!AppUtils.isNullOrEmpty(suffix)) {
		if (AppUtils.isNullOrEmpty(strTitle))
		    strTitle = suffix;
		else
		    strTitle = strTitle + " " + suffix;
	    }
	}

	// The name, company and job lines are each hidden when empty, so no blank line is left.
	if (AppUtils.isNullOrEmpty(strTitle))
	    tvTitle.setVisibility(View.GONE);
	else {
	    tvTitle.setVisibility(View.VISIBLE);
	    tvTitle.setText(strTitle);
	}

	if (AppUtils.isNullOrEmpty(contact.company))
	    tvCompany.setVisibility(View.GONE);
	else {
	    tvCompany.setVisibility(View.VISIBLE);
	    tvCompany.setText(contact.company);
	}

	if (AppUtils.isNullOrEmpty(contact.jobTitle))
	    tvJob.setVisibility(View.GONE);
	else {
	    tvJob.setVisibility(View.VISIBLE);
	    tvJob.setText(contact.jobTitle);
	}

	try {
	    // The photo is decoded only when hasPicture parses as true and the bytes are present;
	    // decode errors are logged.
	    if (AppUtils.parseBoolean(contact.hasPicture) && contact.picture != null) {
		imgView.setImageBitmap(BitmapFactory.decodeByteArray(
			contact.picture, 0, contact.picture.length));
	    }
	} catch (Exception ex) {
	    Logger.log("Print photo error:" + ex.getMessage());
	}

	// assign background color
	try {
	    // When the row has a category colour, it replaces headerColor; the tab bar uses the same
	    // colour.
	    CategoryColor categoryColor = CategoryColors.findItemCategory(this, "contacts", rowId);
	    if (categoryColor != null)
		headerColor = CategoryColors.resolveColorName(categoryColor.getColor());

	    ll_bg.setBackgroundColor(headerColor);
	    ll_bg.setAlpha((float) 200);

	} catch (Exception ex) {
	    Logger.log("Set catcolor Error:" + ex.getMessage());
	}
	
	// getLinks reads the database's currently fetched record, which decides the links icon and
	// hasLinks.
	if (AppUtils.isNullOrEmpty(database.getLinks())) {
	    linksIcon.setImageResource(R.drawable.links_off);
	    hasLinks = false;
	} else {
	    linksIcon.setImageResource(R.drawable.links_on);
	    hasLinks = true;
	}

	llLinks.setOnClickListener(new EditButtonListener(this));

	// set favorite listener
	if (AppUtils.parseBoolean(contact.favorite)) {
	    // The tag True or False on the icon stores the favourite state for the toggle listener.
	    favIcon.setImageResource(R.drawable.start_white_full);
	    favIcon.setTag("True");
	} else {
	    favIcon.setImageResource(R.drawable.start_white);
	    favIcon.setTag("False");
	}
	
	llFav.setOnClickListener(new FavoriteToggleClickListener(this));
    }

    protected void openContactSms(long rowId) {
	Intent smsActivityIntent = new Intent(this, ContactSMS.class);

	smsActivityIntent.putExtra("ROWID", Long.toString(rowId));
	smsActivityIntent.putExtra("HAS_LINK", hasLinks);

	// Passes the row id as a string and hasLinks, using request code 6.
	startActivityForResult(smsActivityIntent, 6);
    }

    /**
     * Writes the new flag to the database first, then updates the local state and the header. It
     * sets isModified so back returns RESULT_OK.
     */
    public void setFlagStatus(String strFlagStatus) {

	try {
	    database.updateFlagStatus("contacts", rowId, strFlagStatus);

	    flagStatus = strFlagStatus;
	    isModified = true;

	    // Clearing sets both dates to "45010101", which printFlag treats as no date, and turns the
	    // reminder off.
	    if (flagStatus.compareTo("0") == 0) {
		flagText = "";

		dueDate = "45010101";
		completedDate = "45010101";
		reminderFlag = "False";
	    }

	    // Completing stores the current time, converted by convertTimeZone, as the completed date.
	    if (flagStatus.compareTo("1") == 0) {
		completedDate = AppUtils.convertTimeZone(Calendar
			.getInstance());
		reminderFlag = "False";
	    }

	    printFlag();

	} catch (Exception ex) {
	    Logger.log("setFlagStatus Error:" + ex.getMessage());
	}
    }

    protected void showAlert(String mTitle, String mBody) {
	AppUtils.showMessageDialog(this, mTitle, mBody);
    }

    /**
     * Guard that lets showContactDetails build its rows only once; refreshAll clears it.
     */
    boolean detailsPrinted = false;
    boolean detailsRefreshed = false;
    boolean historyRefreshed = false;
    boolean linksRefreshed = false;
    String spareTextM = null;
    String spareTextN = null;
    String spareTextO = null;
    String spareTextP = null;
    String spareTextQ = null;
    String spareTextR = null;
    String spareTextS = null;
    String spareTextT = null;
    String spareTextU = null;
    String spareTextV = null;
    String spareTextW = null;
    String spareTextX = null;
    String spareTextY = null;
    String spareTextZ = null;
    String spareTextAa2 = null;
    String spareTextAb = null;
    String spareTextAc2 = null;
    String spareTextAd = null;
    String spareTextAe = null;
    String spareFlag = "0";

    /**
     * Returns without changes when the layout is missing, in message mode, or with no network. An
     * unshared contact hides the layout.
     */
    public void refreshFriends(boolean start) {
	Logger.log("RefreshFriends");
	if (friendsLayout == null)
	    return;
	if (messageRowId > 0)
	    return;
	
	if (!AppUtils.isNetworkAvailable(this))
	    return;
	
	if (!MessageHelper.isContactShared(this, contact)) {
	    friendsLayout.setVisibility(View.GONE);
	    return;
	}
	
	// With start true, the recipient list is first re-read from the item_share_with column.
	if (start) {
	    String shareWith = database.getColumnString("contacts", contact.extraId, "item_share_with");
	    contact.shareWith = shareWith;
	}

	int numOfRecepient = MessageHelper.getFriendsLayout(
		this, database, 4, contact.extraId, contact.shareWith,
		contact.shareOwner, contact.shareUid,
		16, contact.shareReadWrite, contact.shareMode, contact.categories, true,
		friendsLayout);
	
	Logger.log("ll_friends Count:" + numOfRecepient);
	// The layout stays visible for a shared contact even with no recipients; it is hidden only
	// when share mode is 0 and the count is 0.
	if (contact.shareMode == 0 && numOfRecepient == 0)
	    friendsLayout.setVisibility(View.GONE);
	else
	    friendsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors showAttachList: does nothing when the strip is missing or already gone, and shrinks
     * it otherwise.
     */
    public void hideAttachList() {

	// exit if attachment is null
	if (attList == null)
	    return;

	if (attList.getVisibility() == View.GONE)
	    return;

	Animation aniFadeOut = AnimationUtils.loadAnimation(this,
		R.anim.shrink_from_top);
	aniFadeOut.reset();

	attList.clearAnimation();
	attList.startAnimation(aniFadeOut);
	attList.setVisibility(View.GONE);

    }

    protected void openEditor(boolean openNote) {
	try {
	    Intent detailIntent = new Intent(this,
		    ContactEdit.class);
	    detailIntent.putExtra("ROWID", rowId);
	    detailIntent.putExtra("OPEN_NOTE", openNote);
	    // Request code 1; onActivityResult rebuilds the details when the editor returns RESULT_OK.
	    // ROWID is sent as a long here.
	    startActivityForResult(detailIntent, 1);
	} catch (Exception ex) {
	    showAlert("Error ", ex.getMessage());
	}
    }
    
    /**
     * Does nothing without a layout, without a share uid, or in message mode. The layout is hidden
     * when there are no comments.
     */
    public void refreshComments() {

	if (commentsLayout == null || AppUtils.isNullOrEmpty(contact.shareUid))
	    return;
	if (messageRowId > 0)
	    return;

	int count = MessageHelper.getCommentLayout(this, database,
		contact.shareUid, 16, commentsLayout,
		5, contact.shareMode, 4, rowId);
	
	Logger.log("GetComment Count:" + count);
	if (count <= 0)
	    commentsLayout.setVisibility(View.GONE);
	else
	    commentsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The request-code checks below are separate if statements, not else-if branches, so each
     * check runs for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);

	Logger.log("Contactdetails onActivityResult requestCode:" + requestCode);
	Logger.log("Contactdetails  onActivityResult resultCode:" + resultCode);

	// Request 109 finishing with anything but RESULT_OK closes this screen too, with result code
	// 3.
	if (requestCode == 109) {
	    if (resultCode != RESULT_OK) {
		setResult(3, new Intent());        
                finish();
	    }
	}
	
	// Request 11 with RESULT_OK or 5 rebuilds all details and marks the contact modified.
	if (requestCode == 11
		&& (resultCode == RESULT_OK || resultCode == 5)) {

	    refreshAll();
	    isModified = true;

	} 

	try {

	    // A returned attachment file is added without skipping the copy; request 506 also
	    // refreshes the captured image.
	    if (AttachmentUtils.isAttachmentRequestCode(requestCode)) {

		// get return file name
		String strFilePath = AttachmentUtils.getReturnFile(this, requestCode,
			resultCode, intent);
		if (!AppUtils.isNullOrEmpty(strFilePath)) {
	
		    addAttachment(strFilePath, false);
	
		    if (requestCode == 506) {
			AttachmentUtils.refreshCapturedImage(this);
		    }
		}
	    }

	} catch (Exception ex) {
	    Logger.log("Error:" + ex.getMessage());
	}
	
	// Returning from the editor, opened with request 1, with RESULT_OK rebuilds the details.
	if (requestCode == 1 && resultCode == RESULT_OK) {

	    refreshAll();
	    isModified = true;

	}

	boolean linkChanged = LinkUtils.isLinkRequest(requestCode) && (resultCode == RESULT_OK || resultCode == 2);
	if (linkChanged) {

	    // fetchRecord must run before getLinks, because getLinks reads the record fetched last.
	    Logger.log("onActivityResult load link from mRowId:" + rowId);

	    // reload links in database
	    database.fetchRecord("contacts", rowId);

	    // reset the link button
	    newLink = database.getLinks();
	    if (AppUtils.isNullOrEmpty(newLink)) {

		hasLinks = false;
		linksIcon.setImageResource(R.drawable.links_off);
	    } else {

		hasLinks = true;
		linksIcon.setImageResource(R.drawable.links_on);
	    }

	    // The existing links layout is refilled in place and its bar is updated, using the same
	    // label and count rules as showContactDetails.
	    if (linksLayout != null) {
		try {
		    // re-print links
		    LinkUtils.getLinksLayout(this, database,
			    rowId, 2, linksLayout);
		    
		    String strStart = "";
		    if (LinkUtils.defaultLinkState == 0)
			strStart = getString(R.string.title_duedate);
		    if (LinkUtils.defaultLinkState == 13)
			strStart = getString(R.string.title_start);
		    strStart += " ( " + linksLayout.getChildCount() + " )";
		    
		    AppUtils.updateGroupBar(this, getString(R.string.links), -1, strStart, true, linksSection);
		    if (linksLayout.getChildCount() > 0) {
			linksSection.setVisibility(View.VISIBLE);
			linksLayout.setVisibility(View.VISIBLE);
		    } else {
			linksSection.setVisibility(View.GONE);
			linksLayout.setVisibility(View.GONE);
		    }
		} catch (Exception ignore) {
		}
	    }

	    // Makes handleBack return RESULT_OK even when no other change was made.
	    linksChanged = true;
	}
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

	switch (item.getItemId()) {

	// Item 16 is the copy entry added in onCreateContextMenu, and copies copiedText.
	case 16: // copy menu
	    AppUtils.copyToClipboard(this, copiedText);
	    return true;

	}
	return super.onContextItemSelected(item);
    }    
    
    /**
     * Order matters: the content view comes before any findViewById, the database opens before
     * extras are parsed, the header comes before the title, and the attachment list comes before
     * the details that use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

	AppUtils.promptLicense(this);

	super.onCreate(savedInstanceState);

	nameFormat = AppUtils.getContactApiLevel();
	
	// A window feature must be requested before setContentView; Android rejects the request once
	// content has been added.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.contacts_detail);

	// Screen on and off broadcasts go to ScreenReceiver; onResume uses its wasScreenOff to ask for
	// the password again.
	IntentFilter filter = new IntentFilter(
		Intent.ACTION_SCREEN_ON);
	filter.addAction(Intent.ACTION_SCREEN_OFF);
	screenReceiver = new ScreenReceiver();
	registerReceiver(screenReceiver, filter);

	isTablet = AppUtils.isTabletScreen(this);

	// Opened here and closed in onDestroy, after the last method that uses it.
	database = new ContactDatabase(this);

	database.open();

	AppUtils.initCommon(this, database);

	boolean screenRotated = false;

	AppUtils.isFirstRun = false;

	Bundle extras = getIntent().getExtras();
	if (extras != null) {

	    try {

		// If loading or parsing the shared message throws, messageRowId is reset to -1 and the
		// screen falls back to local mode.
		messageRowId = extras.getLong("msg_rowid", -1);
		readOnly = extras.getBoolean("readonly", false);
		if (messageRowId > 0) {
		    shareRecord = new MessageEntity();
		    database.loadMessage(messageRowId, shareRecord);
		    contact = new Contact();
		    contact.loadXml(database, shareRecord.content, -1, true, false, false);
		    contact.flagged = true;
		    contact.shareUid = shareRecord.uid;
		    ChatSettings account = ChatSettings.getInstance(this);
		    contact.shareOwner = account.getAccountName();
		    contact.shareReadWrite = shareRecord.readWrite;
		    contact.shareWith = shareRecord.getShareWith();
		}
	    } catch (Exception ex) {
		messageRowId = -1;
	    }
	    
	    try {
		// A missing ACTION extra throws on compareTo; the error is logged and actionMode stays -1.
		String action = extras.getString("ACTION");
		if (action.compareTo("CREATE") == 0)
		    actionMode = 0;

		if (action.compareTo("EDIT") == 0)
		    actionMode = 1;
	    } catch (Exception ex) {
		Logger.log("Cannot get ACTION:" + ex.getMessage());
	    }
	    
	    try {
		// Bundle.getInt returns 0 for a missing key, so sortBy becomes 0 rather than 5 unless the
		// call throws.
		sortBy = extras.getInt("SortBy");
	    } catch (Exception ex) {
		Logger.log("Cannot get searchKey" + ex.getMessage());
		sortBy = 5;
	    }
	    
	    try {
		showDelete = extras.getBoolean("SHOW_DELETE");
	    } catch (Exception ex) {
		showDelete = false;
	    }
	    
	    try {
		searchKey = extras.getString("SEARCH");
	    } catch (Exception ex) {
		Logger.log("Cannot get searchKey"
			+ ex.getMessage());
		searchKey = "";
	    }
	    
	    Logger.log("VCContactDetails strSearchKey:"
		    + searchKey);
	    
	    try {	    	
		// A missing or non-true value leaves calledFromWidgetContact false.
		if (AppUtils.parseBoolean(extras.getString("CallFromWidgetContact")))
		    calledFromWidgetContact = true;
		else
		    calledFromWidgetContact = false;
	    } catch (Exception ex) {
		calledFromWidgetContact = false;
	    }

	    try {
		// ROWID arrives as a string and is parsed here. If it is missing, rowId stays -1; if it is
		// not a number, rowId is set to -1.
		String strRow = extras.getString("ROWID");
		if (strRow != null)
		    rowId = Long.parseLong(strRow);

	    } catch (Exception ex) {
		Logger.log("Cannot get ROWID:" + ex.getMessage());
		rowId = -1;
	    }

	    try {
		// On first launch savedInstanceState is null; the exception is ignored and screenRotated
		// stays false.
		screenRotated = savedInstanceState.getBoolean("isResumedActivity");
	    } catch (Exception ignore) {}

	    try {
		String cat = extras.getString("CATEGORY");
		if (cat == null)
		    cat = "";
		category = cat;
	    } catch (Exception ignore) {}

	    try {
		widgetId = extras.getString("WIDGETID");
	    } catch (Exception ex) {
		widgetId = "";
	    }

	    try {
		// A missing key gives null, which throws on compareTo, so the flag becomes false.
		if (extras.getString("CallFromWidget").compareTo("True") == 0)
		    calledFromWidget = true;
	    } catch (Exception ignore) {
		calledFromWidget = false;
	    }

	    try {
		if (extras.getString("CallFromWidgetEvent").compareTo("True") == 0)
		    calledFromWidgetEvent = true;
	    } catch (Exception ignore) {
		calledFromWidgetEvent = false;
	    }
	    
	    try {
		if (extras.getString("CallFromNotification").compareTo("True") == 0)
		    calledFromNotification = true;
	    } catch (Exception ignore) {
		calledFromNotification = false;
	    }
	}
	
	try {
	    // set main frame size
	    LinearLayout ll_main = (LinearLayout) findViewById(R.id.main_ll);
	    AppUtils
		    .setMainFrameSize(this, ll_main);
	} catch (Exception ex) {
	    Logger.log("Set main size error:" + ex.getMessage());
	}

	LinearLayout llCrossPromotion = (LinearLayout) findViewById(R.id.main_ll_vco_ad);
	llCrossPromotion.setOnClickListener(new AdToggleListener(this));
 
	// setActivityHeader must come first because setHeaderTitle uses actionBar.
	setActivityHeader();
	
	setHeaderTitle(getString(R.string.contact_name));

	Logger.log("strWidgetID:" + widgetId);

	Display display = getWindowManager().getDefaultDisplay();
	screenWidth = display.getWidth();
	screenHeight = display.getHeight();

	// fill scroll pane
	LinearLayout ll_scroll = (LinearLayout) findViewById(R.id.ll_scroll);
	// White background in automatic sync mode, black otherwise, matching the value text colours in
	// addContactRow.
	int screenColor = AppUtils.isSyncModeAuto() ? Color.WHITE : Color.BLACK;
	ll_scroll.setBackgroundColor(screenColor);

	// set up attachment list
	setupAttachList();

	// Local mode builds the tab bar, which also shows the details. If a saved draft differs from
	// the note, the edit icon turns red. Message mode shows the details directly.
	if (messageRowId <= 0) {
	    buildTabBar(1);
	    try {
		if (AppSettings.isDraftEnabled(this)) {
		    String draft = DraftStore.loadDraft(this, 4, rowId);
		    if (!AppUtils.isNullOrEmpty(draft)
			    && !AppUtils.isEqualNullSafe(draft, contact.note)) {
			ImageView iv = (ImageView) editButton.findViewWithTag("img");
			iv.setImageResource(R.drawable.ic_edit32red);
		    }
		}
	    } catch (Exception ex) {
		Logger.log("Set Edit Icon Error:" + ex.getMessage());
	    }

	} else {
	    showContactDetails(rowId);
	}
	
	// The password check runs only when launched from a notification and not after the activity
	// was recreated.
	if (!screenRotated) {
	    if (calledFromNotification)
		checkPasswordLogin();
	}

	// register XMPP presence and connection receiver
	try {

	    // Presence and connection change broadcasts from MainService go to mXmppReceiver; it is
	    // unregistered in onDestroy.
	    IntentFilter intentFilter = new IntentFilter(
		    MainService.ACTION_XMPP_PRESENCE_CHANGED);
	    intentFilter.addAction(MainService.ACTION_XMPP_CONNECTION_CHANGED);
	    registerReceiver(mXmppReceiver, intentFilter);

	} catch (Exception ignore) {
	}

	// register messages receiver
	try {
	    // messageReceiver listens for refresh and refresh_download; registration errors are
	    // logged.
	    IntentFilter intentfilter = IntentFilter.create("refresh",
		    "content://messagelist");
	    intentfilter.addAction("refresh_download");
	    registerReceiver(this.messageReceiver, intentfilter);
	} catch (Exception ex) {
	    Logger.log("registerReceiver Error:" + ex.getMessage());
	}

	try {
	    // In message mode, attachments come from the share record, and the strip refresh is posted
	    // 300 ms later.
	    if (messageRowId > 0) {
		attachmentBuffer.v2vLoadToBuffer(database, shareRecord);
		if (attachmentBuffer.getAttachedFileCount() > 0) {
		    attList.postDelayed(
			    new ReloadContactRunnable(this), 300);
		}
	    }
	} catch (Exception ex) {
	    Logger.log("Call V2VLoadToBuffer Error:" + ex.getMessage());
	}

	AppUtils.restartCheckService(this, database);
	
	PermissionUtils.hasStorageAudioPermissions(this);
    }
    
    /**
     * Created when the activity is constructed, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver mXmppReceiver = new ContactDetailXmppReceiver(this);

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {

	super.onCreateContextMenu(menu, v, menuInfo);

	try {

	    // Only views passed to makeCopyable register for a context menu, and all of them are
	    // TextViews; any other view is caught and logged.
	    TextView tv = (TextView) v;
	    copiedText = tv.getText().toString();
	    Logger.log("onCreateContextMenu copiedText:" + copiedText);

	    menu.add(0, 16, 0, R.string.copy);

	} catch (Exception ex) {
	    Logger.log("onCreateContextMenu Error:" + ex.getMessage());
	}
    }
    
    /**
     * Runs cleanup in a set order: the adapter, the attachment check, the pending update, the
     * receivers, and last the database close, because the earlier steps still read the database.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();

	try {
	    if (callLogAdapter != null) {
		callLogAdapter.close();
	    }
	} catch (Exception ignore) {
	}
	try {
	    // Checks this row's attachment files against the database before it closes.
	    attachmentBuffer.checkFilesOnDestroy(this.database, "contacts", rowId);
	} catch (Exception ignore) {
	}
	
	try {
	    sendChatIfNecessary();

	    // unregister receiver
	    try {
		unregisterReceiver(this.mXmppReceiver);
	    } catch (Exception ex) {
		Logger.log("mXmppreceiver onStop Error:" + ex.getMessage());
	    }

	    try {
		unregisterReceiver(this.messageReceiver);
	    } catch (Exception ex) {
		Logger.log("messageReceiver onStop Error:" + ex.getMessage());
	    }

	    // screenReceiver is unregistered only when it is non-null; any error in this block is
	    // ignored.
	    if (screenReceiver != null)
		unregisterReceiver(screenReceiver);

	    if (calledFromWidgetEvent) {
		database.notifyTableChanged("contacts");
	    }

	    // database is set to null after closing, so a second close cannot happen.
	    if (database != null) {
		database.close();
		database = null;
	    }

	} catch (Exception ignore) {
	}
    }
    
    /**
     * Handles the refresh broadcasts registered in onCreate.
     */
    private final BroadcastReceiver messageReceiver = new RefreshReceiver(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent mEvent) {

	if (keyCode == KeyEvent.KEYCODE_BACK) {

	    // Back first closes a zoomed attachment. Only when nothing is zoomed does handleBack run.
	    if (attachAdapter != null && attachAdapter.zoomed) {
		attachAdapter.clickZoomedView();
		return true;
	    }
	    
	    if (handleBack())
		return true;	    
	}

	return super.onKeyDown(keyCode, mEvent);
    }
    
    /**
     * The app's own action ids take priority; everything else goes to the superclass.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem mi) {
	
	// handle manual add menu item
	if (handleMenuAction(mi.getItemId()))
	    return true;
	
	if (super.onMenuItemSelected(featureId, mi))
	    return true;

	return false;
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    /**
     * Returning false stops the system options menu from showing; the action bar's own menu is
     * shown instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

	super.onPrepareOptionsMenu(menu);

	Logger.log("onPrepareOptionsMenu");

	actionBar.showMenu();

	return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	
    }

    /**
     * Asks for the password again when the screen was turned off since the last check.
     */
    @Override
    protected void onResume() {
	
	if (ScreenReceiver.wasScreenOff())
	    checkPasswordLogin();
	
	super.onResume();
    }
    
    /**
     * Setting isResumedActivity to true lets onCreate tell a recreation apart from a first launch
     * and skip the password check.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
	// save the current activity and mark the activity as resumed
	outState.putInt("mCurrentActivity", currentActivity);
	outState.putBoolean("isResumedActivity", true);
	super.onSaveInstanceState(outState);
    }
 
}
