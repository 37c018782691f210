package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.talvevo.vcorganizer.messaging.MessageHelper;

// Activity for viewing and editing a calendar event.
public class VCEventpad extends VCOBaseActivity {

    EditText locationEdit;
    private EditText titleEdit;

    TextView startDateView;
    private TextView startTimeView;
    TextView endDateView;
    private TextView endTimeView;

    TextView reminderTimeView;
    TextView calendarListView;
    private TextView importanceText;
    private TextView recurrenceText;
    TextView headerText;
    TextView groupView;

    boolean isCopy = false;
    boolean isMove = false;

    boolean isReadOnly = false;

    LinearLayout notesLayout;
    LinearLayout detailLayout;
    TableLayout detailsTable;
    LinearLayout attendeeContainer;
    LinearLayout linksList;
    LinearLayout attendeesLayout2;
    LinearLayout attachmentLayout;
    LinearLayout attachmentLayout2;
    LinearLayout attachButtonLayout;
    LinearLayout lockButtonLayout;
    LinearLayout contentLayout;
    LinearLayout friendsLayout;
    LinearLayout colorBarLayout;
    LinearLayout commentButton;
    private CheckBox allDayCheck;

    LinearLayout extraDetailsLayout = null;
    LinearLayout readOnlyLayout = null;
    private boolean hasReminder = false;

    String pendingText = null;
    private String categories = "";
    boolean isDiary = false;

    boolean updateOnServer = false;

    String participantsSummary = "";

    boolean isEditOccurrence = true;
    EventData eventData2 = new EventData();
    TaskDatabase dbHelper;
    long rowId2 = -1L;

    long existingId = -1L;

    boolean isModified = false;
    boolean isEventModified = false;

    String draftKey = "";
    String attendeesXml = "";
    int pendingCount;

    /**
     * Builds the read-only view of the event. The title row goes into eventtitle_ll_readonly and
     * every other row is appended to readOnlyLayout in this fixed order. Each shown value is also
     * appended to participantsSummary. Any exception is logged and ends the build early, so rows
     * already added stay on screen. useFingers is only logged.
     */
    private void fillReadOnlyView(boolean useFingers) {

        try {

            LinearLayout.LayoutParams layoutData2n = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams layoutData2nw = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            LinearLayout.LayoutParams layoutData3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutData3.setMargins(10, 5, 5, 0);

            float fontSize = 16;

            {
                TextView tx = new TextView(this);
                ViewGroup.LayoutParams layoutData5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setLayoutParams(layoutData5);
                tx.setTextSize(fontSize);
                tx.setTypeface(Typeface.DEFAULT_BOLD);

                String titleValue = titleEdit.getText().toString();
                if (titleValue != null) {
                    titleValue = titleValue.trim();
                }
                AppUtils.setTextHighlight(tx, titleValue, attendeesXml);
                AppUtils.addLinks(tx, true);
                showAddMenu(tx);

                LinearLayout mainll = (LinearLayout) VCEventpad.this.findViewById(R.id.eventtitle_ll_readonly);

                LinearLayout titleLayout = new LinearLayout(this);
                titleLayout.setGravity(Gravity.CENTER_VERTICAL);

                titleLayout.addView(tx, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // participantsSummary is only appended to here and never reset, so a second call
                // repeats all the text.
                participantsSummary = participantsSummary + titleValue + "\n";

                ImageView icon = new ImageView(this);

                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(5, 0, 15, 0);
                titleLayout.addView(icon, ll);
                // Icon errors are caught here so the title row is still added. An empty icon hides
                // the view, a valid index uses a bundled resource, and anything else is loaded by
                // IconManager.
                try {


                    if (AppUtils.isNullOrEmpty(eventData2.icon)) {
                        icon.setVisibility(View.GONE);
                    } else if (IconManager.isValidIconIndex(eventData2.icon)) {
                        icon.setImageResource(eventData2.getIconResource());
                    } else {
                        IconManager.loadIntoView(icon, eventData2.icon);
                    }

                } catch (Exception eIcon) {
                    Logger.log("setIcon Error:" + eIcon.getMessage());
                }

                // The private marker appears only outside diary mode.
                if (!isDiary && isPrivate()) {
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(R.drawable.privatecontact);

                    LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll2.setMargins(4, 0, 2, 0);
                    titleLayout.addView(iv, ll2);
                }

                mainll.addView(titleLayout);

            }

            // The location row is added only when the location is non-empty.
            if (!AppUtils.isNullOrEmpty(locationEdit.getText().toString())) {
                TextView tx = new TextView(this);


                tx.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                AppUtils.setTextHighlight(tx, locationEdit.getText().toString(), attendeesXml);
                tx.setTextSize(fontSize);
                tx.setTypeface(Typeface.DEFAULT_BOLD);
                readOnlyLayout.addView(tx);
                AppUtils.addLinksToAddress(tx);
                showAddMenu(tx);
                participantsSummary = participantsSummary + locationEdit.getText().toString() + "\n";

            }


            // The group row is added only when groupId is positive.
            if (!isDiary && eventData2.groupId > 0) {

                LinearLayout ll_group = new LinearLayout(this);
                ll_group.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll_group.setOrientation(LinearLayout.HORIZONTAL);
                {
                    TextView tx = new TextView(this);
                    tx.setText(R.string.title_group);
                    tx.setText(tx.getText() + ": ");
                    tx.setTextSize(fontSize);
                    tx.setTypeface(Typeface.DEFAULT_BOLD);
                    ll_group.addView(tx);
                }

                {
                    TextView tx = new TextView(this);
                    tx.setText(groupView.getText());
                    tx.setTextSize(fontSize);
                    ll_group.addView(tx, layoutData2nw);
                    showAddMenu(tx);
                }

                readOnlyLayout.addView(ll_group);

            }


            if (!isDiary && !AppUtils.isNullOrEmpty(eventData2.showAs)) {

                LinearLayout ll_showas = new LinearLayout(this);
                ll_showas.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll_showas.setOrientation(LinearLayout.HORIZONTAL);

                {
                    TextView tx = new TextView(this);
                    tx.setText(R.string.title_show_as);
                    tx.setText(tx.getText() + ": ");
                    tx.setTextSize(fontSize);
                    tx.setTypeface(Typeface.DEFAULT_BOLD);
                    ll_showas.addView(tx);
                }

                {
                    TextView tx = new TextView(this);

                    // Any value other than tentative, free or out of office shows as busy,
                    // including olBusy and values that are not recognised.
                    if (eventData2.showAs.compareTo("olTentative") == 0) {
                        tx.setText(R.string.value_show_as_tentative);
                    } else if (eventData2.showAs.compareTo("olFree") == 0) {
                        tx.setText(R.string.value_show_as_free);
                    } else if (eventData2.showAs.compareTo("olOutOfOffice") == 0) {
                        tx.setText(R.string.value_show_as_OutOfOffice);
                    } else {
                        tx.setText(R.string.value_show_as_busy);
                    }


                    tx.setTextSize(fontSize);
                    ll_showas.addView(tx, layoutData2nw);
                    showAddMenu(tx);
                }

                readOnlyLayout.addView(ll_showas);

            }


            String allday = "False";
            if (allDayCheck.isChecked()) {
                allday = "True";
            }

            // In diary mode the all-day row is omitted, even when the box is checked.
            if (!isDiary && allday.compareTo("True") == 0) {

                TextView tx = new TextView(this);

                tx.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tx.setText(R.string.title_alldayevent);
                tx.setTextSize(fontSize);
                tx.setTypeface(Typeface.DEFAULT_BOLD);
                readOnlyLayout.addView(tx);
                participantsSummary = participantsSummary + getString(R.string.title_alldayevent) + "\n";

            }

            {

                String startDateStr = (String) startDateView.getTag();
                // 450101010000 is the placeholder for an unset date
                if (!AppUtils.isNullOrEmpty(startDateStr) && startDateStr.compareTo("450101010000") != 0) {

                    LinearLayout ll_startstop = new LinearLayout(this);
                    ll_startstop.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_startstop.setOrientation(LinearLayout.HORIZONTAL);

                    {
                        if (!isDiary) {
                            TextView tx = new TextView(this);
                            tx.setText(R.string.title_start);
                            tx.setText(tx.getText() + ": ");
                            tx.setTextSize(fontSize);
                            tx.setTypeface(Typeface.DEFAULT_BOLD);
                            ll_startstop.addView(tx);
                        }
                    }

                    TextView tx2 = new TextView(this);
                    CharSequence startEventDate;

                    // All-day events show the date alone. Others show "date, time".
                    if (allday.compareTo("True") == 0) {
                        startEventDate = startDateView.getText();
                    } else {
                        startEventDate = startDateView.getText() + ", " + startTimeView.getText();

                    }
                    tx2.setText(startEventDate);

                    tx2.setTextSize(fontSize);
                    ll_startstop.addView(tx2, layoutData2nw);
                    showAddMenu(tx2);


                    readOnlyLayout.addView(ll_startstop);
                    // Each summary line reads "<label> :<value>". The label is the start string,
                    // not the "Start: " row title.
                    participantsSummary = participantsSummary + getString(R.string.start) + " :" + tx2.getText().toString() + "\n";

                    // The zone label row is added only when AppUtils.isTimeZoneChanged reports
                    // true for the event's start zone.
                    if (AppUtils.isTimeZoneChanged(eventData2.startTimeZone)) {
                        TextView tx3 = new TextView(this);
                        tx3.setText(AppUtils.getTimeZoneLabel(eventData2.startTimeZone));
                        readOnlyLayout.addView(tx3);
                        participantsSummary = participantsSummary + tx3.getText().toString() + "\n";
                    }

                }
            }
            {

                String endDateStr = (String) endDateView.getTag();
                String startDateStr = (String) startDateView.getTag();
                // The end row is left out in diary mode, when the end tag is empty, and when the
                // start date is the unset placeholder.
                if (!isDiary && !AppUtils.isNullOrEmpty(endDateStr) && startDateStr.compareTo("450101010000") != 0) {

                    LinearLayout ll_startstop = new LinearLayout(this);
                    ll_startstop.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_startstop.setOrientation(LinearLayout.HORIZONTAL);

                    {
                        TextView tx = new TextView(this);
                        tx.setText(R.string.title_end);
                        tx.setText(tx.getText() + ": ");
                        tx.setTextSize(fontSize);
                        tx.setTypeface(Typeface.DEFAULT_BOLD);
                        ll_startstop.addView(tx);
                    }

                    TextView tx2 = new TextView(this);
                    CharSequence stopEventDate;

                    if (allday.compareTo("True") == 0) {
                        stopEventDate = endDateView.getText();

                    } else {
                        stopEventDate = endDateView.getText() + ", " + endTimeView.getText();

                    }
                    tx2.setText(stopEventDate);
                    tx2.setTextSize(fontSize);
                    ll_startstop.addView(tx2, layoutData2nw);
                    showAddMenu(tx2);


                    readOnlyLayout.addView(ll_startstop);
                    participantsSummary = participantsSummary + getString(R.string.end) + " :" + tx2.getText().toString() + "\n";

                    if (AppUtils.isTimeZoneChanged(eventData2.endTimeZone)) {
                        TextView tx3 = new TextView(this);
                        tx3.setText(AppUtils.getTimeZoneLabel(eventData2.endTimeZone));
                        readOnlyLayout.addView(tx3);
                        participantsSummary = participantsSummary + tx3.getText().toString() + "\n";
                    }

                }
            }
            {
                // The reminder row is added only when hasReminder is set and not in diary mode.
                if (!isDiary && hasReminder) {
                    LinearLayout ll_reminder = new LinearLayout(this);
                    ll_reminder.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_reminder.setOrientation(LinearLayout.HORIZONTAL);
                    {
                        TextView tx = new TextView(this);
                        tx.setText(R.string.title_Reminder);
                        tx.setText(tx.getText() + ": ");
                        tx.setTextSize(fontSize);
                        tx.setTypeface(Typeface.DEFAULT_BOLD);
                        ll_reminder.addView(tx);
                    }
                    {
                        TextView tx = new TextView(this);
                        tx.setText(reminderTimeView.getText());
                        tx.setTextSize(fontSize);
                        ll_reminder.addView(tx, layoutData2nw);
                        showAddMenu(tx);
                    }
                    readOnlyLayout.addView(ll_reminder);
                }
            }

            {
                // getTag() must already be set on importanceText; if it is null, toString() throws
                // and the outer catch skips every row below this one, including links, friends,
                // note and attendees.
                String tag = importanceText.getTag().toString();

                // Only high and low importance are shown. Normal or any other tag adds no row.
                if (!isDiary && !AppUtils.isNullOrEmpty(tag) && (tag.compareTo("olImportanceHigh") == 0 || tag.compareTo("olImportanceLow") == 0)) {
                    LinearLayout ll_reminder = new LinearLayout(this);
                    ll_reminder.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll_reminder.setOrientation(LinearLayout.HORIZONTAL);
                    {
                        TextView tx = new TextView(this);
                        tx.setText(R.string.title_priority);
                        tx.setText(tx.getText() + ": ");
                        tx.setTextSize(14);
                        tx.setTypeface(Typeface.DEFAULT_BOLD);
                        ll_reminder.addView(tx);
                    }

                    TextView tx = new TextView(this);

                    tx.setTextSize(fontSize);
                    if (tag.compareTo("olImportanceHigh") == 0) {
                        tx.setTextColor(Color.RED);
                        tx.setText(R.string.high);
                    } else if (tag.compareTo("olImportanceLow") == 0) {
                        // The low-priority colour follows the theme so the text stays readable.
                        // High is always red.
                        if (AppUtils.isLightTheme()) {
                            tx.setTextColor(Color.BLACK);
                        } else {
                            tx.setTextColor(Color.WHITE);
                        }
                        tx.setText(R.string.low);
                    }
                    ll_reminder.addView(tx, layoutData2nw);
                    showAddMenu(tx);

                    readOnlyLayout.addView(ll_reminder);

                    participantsSummary = participantsSummary + getString(R.string.title_priority) + " :" + tx.getText().toString() + "\n";

                }
            }

            // A new empty container is made on every non-diary call. In diary mode none is made,
            // and the field keeps its previous value.
            if (!isDiary) {
                extraDetailsLayout = new LinearLayout(this);
                extraDetailsLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                extraDetailsLayout.setOrientation(LinearLayout.VERTICAL);
                readOnlyLayout.addView(extraDetailsLayout);
            }
            if (eventData2.isRecurring()) {
                int image = R.drawable.repeat16;
                if (!eventData2.isRecurring()) {
                    image = R.drawable.repeat16e;
                }
                // The recurrence text is copied from recurrenceText, so that view must already be
                // filled.
                LinearLayout bar = AppUtils.createGroupBar(this, getString(R.string.recurrence), image, null, true);
                readOnlyLayout.addView(bar, layoutData2n);

                TextView tx = new TextView(this);
                ViewGroup.LayoutParams layoutData5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setLayoutParams(layoutData5);
                tx.setText(recurrenceText.getText());
                tx.setTextSize(fontSize);
                readOnlyLayout.addView(tx);
                showAddMenu(tx);
                AppUtils.addLinks(tx, true);
            }

            Logger.log("hasLinks:" + useFingers);
            // linksList, colorBarLayout and friendsLayout are built only while still null, so
            // calling this again does not add them twice. The rows above have no such guard.
            if (linksList == null) {

                linksList = LinkUtils.getLinksLayout(this, dbHelper, rowId2, 0, linksList);


                if (linksList != null) {
                    String grouptitle = "";
                    // Only link states 0 and 13 get a label. Any other state leaves it empty, so
                    // the title is just the count. For example, 3 links with state 13 give "<start
                    // label> ( 3 )", and state 5 gives " ( 3 )".
                    if (LinkUtils.defaultLinkState == 0) {
                        grouptitle = getString(R.string.title_duedate);
                    }
                    if (LinkUtils.defaultLinkState == 13) {
                        grouptitle = getString(R.string.title_start);
                    }
                    grouptitle = grouptitle + " ( " + linksList.getChildCount() + " )";

                    int attendeeImage = -1;

                    attendeesLayout2 = AppUtils.createGroupBar(this, getString(R.string.links), attendeeImage, grouptitle, true);
                    readOnlyLayout.addView(attendeesLayout2, layoutData2n);
                    readOnlyLayout.addView(linksList, layoutData2n);
                    // The bar and list are always added but stay hidden while the list is empty.
                    if (linksList.getChildCount() > 0) {
                        attendeesLayout2.setVisibility(View.VISIBLE);
                        linksList.setVisibility(View.VISIBLE);
                    } else {
                        attendeesLayout2.setVisibility(View.GONE);
                        linksList.setVisibility(View.GONE);
                    }
                }
            }

            if (colorBarLayout == null) {
                colorBarLayout = new LinearLayout(this);
                readOnlyLayout.addView(colorBarLayout, layoutData2n);
                updateCommentCount();
            }

            // friendsLayout must be non-null before refreshFriends runs, because that method
            // returns at once when it is null.
            if (friendsLayout == null) {
                friendsLayout = new LinearLayout(this);
                readOnlyLayout.addView(friendsLayout, layoutData2n);
                refreshFriends(false);
            }

            if (!AppUtils.isNullOrEmpty(eventData2.note)) {

                boolean mybackupRequest = false;

                String backupsString = null;
                // The draft is looked up only when AppSettings.isAlwaysAvailable is true. An empty
                // draft counts as no draft.
                if (AppSettings.isAlwaysAvailable(this)) {
                    backupsString = DraftStore.loadDraftVersion(this, 2, rowId2, draftKey);
                    mybackupRequest = !AppUtils.isNullOrEmpty(backupsString);
                }

                // a saved draft that differs from the note is marked in red
                int image;
                if (mybackupRequest && !AppUtils.isEqualNullSafe(eventData2.note, backupsString)) {
                    image = R.drawable.editfield_red;
                } else {
                    image = R.drawable.editfield;
                }

                LinearLayout bar = AppUtils.createGroupBar(this, getString(R.string.title_note), image, null, true);
                bar.setBackgroundResource(R.drawable.button_bg);


                readOnlyLayout.addView(bar, layoutData2n);

                TextView tx = new TextView(this);
                // headerText ends up holding the note text view, not a header.
                headerText = tx;
                ViewGroup.LayoutParams layoutData5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setLayoutParams(layoutData5);
                AppUtils.setTextHighlight(tx, eventData2.note, attendeesXml);
                tx.setTextSize(fontSize);
                readOnlyLayout.addView(tx);
                showAddMenu(tx);
                AppUtils.addLinks(tx, true);
                participantsSummary = participantsSummary + getString(R.string.title_note) + " :\n" + eventData2.note + "\n";

                // The bar's image is found by its "img" tag and handed to the click listener.
                ImageView imgView = (ImageView) bar.findViewWithTag("img");
                bar.setOnClickListener(new ImageClickListener(this, imgView));


            }


            if (!isDiary && !AppUtils.isNullOrEmpty(eventData2.attendees)) {
                LinearLayout tmp = CalendarEventHelper.getAttendeesLayout(this, eventData2.attendees);
                if (tmp != null) {
                    // The attendee count in the title is the number of child views in the built
                    // layout.
                    String tmpPart = " ( " + tmp.getChildCount() + " )";
                    int attendeeImage = -1;
                    LinearLayout bar = AppUtils.createGroupBar(this, getString(R.string.attendees), attendeeImage, tmpPart, true);
                    readOnlyLayout.addView(bar, layoutData2n);

                    readOnlyLayout.addView(tmp, layoutData2n);
                }
            }

        } catch (Exception e) {
            Logger.log("fillReadOnly Error:" + e.getMessage());
        }

    }

    final void openAttendeeEditor() {
        Intent intent = new Intent(this, EditAttendee.class);

        // The result comes back to onActivityResult with request code 7.
        this.startActivityForResult(intent, 7);
    }

    /**
     * Fills friendsLayout with the people the event is shared with. The exits are checked in
     * order: no layout, an existingId above zero, an inactive account, then an unshared event.
     * Only the unshared case hides the layout. The others leave visibility as it was.
     */
    final void refreshFriends(boolean update) {
        Logger.log("RefreshFriends");


        if (friendsLayout == null) {
            return;
        } else if (existingId > 0) {
            return;
        } else if (!AppUtils.isAccountActive(this)) {
            return;
        } else if (!MessageHelper.isEventShared(this, eventData2)) {
            friendsLayout.setVisibility(View.GONE);
            return;
        }

        // With update set, item_share_with is re-read from the events table first, so the list
        // reflects the stored value and not the one in memory.
        if (update) {
            String item_share_with = dbHelper.getColumnValue("events", eventData2.itemId, "item_share_with");
            eventData2.shareWith = item_share_with;
        }


        pendingCount = MessageHelper.getFriendsLayout(this, dbHelper, 2, eventData2.itemId, eventData2.shareWith,
                eventData2.ownerName, eventData2.ownerId, 16, eventData2.shareRights,
                eventData2.shareCount, eventData2.shareReadOnly, true, friendsLayout);


        Logger.log("ll_friends Count:" + pendingCount);
        // The comment button follows pendingCount alone. The layout is hidden only when both
        // shareCount and pendingCount are zero.
        if (pendingCount > 0) {
            commentButton.setVisibility(View.VISIBLE);
        } else {
            commentButton.setVisibility(View.GONE);
        }

        if (eventData2.shareCount == 0 && pendingCount == 0) {
            friendsLayout.setVisibility(View.GONE);
        } else {
            friendsLayout.setVisibility(View.VISIBLE);
        }
    }


    final void openContactPicker() {
        Intent intent = new Intent(this, VCContactpad.class);

        intent.putExtra("SELECT_ATTENDEE", true);
        // SELECT_ATTENDEE opens the contact list for picking. The result returns with request code
        // 9.
        this.startActivityForResult(intent, 9);
    }

    /**
     * Categories cannot be changed while editing one occurrence of a series, so the user is warned
     * instead.
     */
    final void openCategoryPicker() {
        if (isEditOccurrence && eventData2.isOccurrence()) {
            showAlert(getString(R.string.warning), getString(R.string.change_in_series));
            return;
        }

        Intent intent = new Intent(this, VCCategorize.class);
        intent.putExtra("ACTION", 2);
        // The current categories are passed as FILTER. The result returns with request code 4.
        intent.putExtra("FILTER", categories);
        this.startActivityForResult(intent, 4);

    }

    final void showShowAsDialog() {
        // events from the device calendar offer fewer choices
        if (eventData2.providerEventId >= 0) {
            // On SDK 14 and below, device-calendar events offer only free and busy. Above that,
            // every choice except out of office is offered. Other events get all four.
            if (Build.VERSION.SDK_INT <= 14) {
                showShowAsDialogFreeBusy();
                return;
            }
            showShowAsDialogNoOutOfOffice();
            return;
        }

        CharSequence[] items = new CharSequence[]{getString(R.string.value_show_as_free), getString(R.string.value_show_as_tentative), getString(R.string.value_show_as_busy), getString(R.string.value_show_as_OutOfOffice)};
        // items and tagItems must stay in the same order, because the listener maps the chosen
        // index to the tag at that position.
        String[] tagItems = new String[]{"olFree", "olTentative", "olBusy", "olOutOfOffice"};

        // This stays -1 when showAs is empty or matches no tag, so no choice is preselected.
        int checked = -1;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_show_as);

        if (!AppUtils.isNullOrEmpty(eventData2.showAs)) {
            if (eventData2.showAs.compareTo(tagItems[0]) == 0) {
                checked = 0;
            } else if (eventData2.showAs.compareTo(tagItems[1]) == 0) {
                checked = 1;
            } else if (eventData2.showAs.compareTo(tagItems[2]) == 0) {
                checked = 2;
            } else
            if (eventData2.showAs.compareTo(tagItems[3]) == 0) {
                checked = 3;
            }
        }

        builder.setSingleChoiceItems(items, checked, new EventpadChoiceClickListener(this, items, tagItems));
        builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener2(this));

        builder.create().show();


    }


    private void showShowAsDialogNoOutOfOffice() {

        CharSequence[] items = new CharSequence[]{getString(R.string.value_show_as_free), getString(R.string.value_show_as_tentative), getString(R.string.value_show_as_busy)};
        // Same index-for-index pairing of labels and tags, without out of office.
        String[] tagItems = new String[]{"olFree", "olTentative", "olBusy"};

        int checked = -1;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_show_as);

        if (!AppUtils.isNullOrEmpty(eventData2.showAs)) {

            if (eventData2.showAs.compareTo(tagItems[0]) == 0) {
                checked = 0;
            }
            else if (eventData2.showAs.compareTo(tagItems[1]) == 0) {
                checked = 1;
            }
            else if (eventData2.showAs.compareTo(tagItems[2]) == 0) {
                checked = 2;
            }

        }


        builder.setSingleChoiceItems(items, checked, new TagChoiceClickListener(this , items ,tagItems));
        builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener22(this));

        builder.create().show();
    }

    private void showShowAsDialogFreeBusy() {

        CharSequence[] items = new CharSequence[]{getString(R.string.value_show_as_free), getString(R.string.value_show_as_busy)};
        // Only free and busy, paired by index with their labels.
        String[] tagItems = new String[]{"olFree", "olBusy"};

        int checked = -1;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_show_as);

        if (!AppUtils.isNullOrEmpty(eventData2.showAs)) {

            if (eventData2.showAs.compareTo(tagItems[0]) == 0) {
                checked = 0;
            }
            else if (eventData2.showAs.compareTo(tagItems[1]) == 0) {
                checked = 1;
            }

        }


        builder.setSingleChoiceItems(items, checked, new TagChoiceClickListener2(this, items, tagItems));
        builder.setNegativeButton(R.string.cancel, new IgnoreDialogClickListener(this));

        builder.create().show();
    }


    /**
     * Removes the recurrence and brings the editor back to a single event. draftKey is cleared
     * along with the pattern.
     */
    private void clearRecurringPattern() {
        Logger.log("ClearRecurringPattern mRowId:" + rowId2);
        eventData2.clearRecurrence();
        draftKey = "";

        // For a stored row, start and end are reloaded from the database after clearRecurrence, so
        // the stored dates replace whatever clearRecurrence left. A new row with rowId2 below zero
        // keeps its current dates.
        if (rowId2 >= 0) {
            EventData editItem = new EventData();

            // readEvent follows selectRow on the events table for this row, so the two calls must
            // stay in this order.
            dbHelper.selectRow("events", rowId2);
            dbHelper.readEvent(editItem, false);

            eventData2.startDate = editItem.startDate;
            eventData2.endDate = editItem.endDate;
            isEditOccurrence = true;
        }

        // applyStartEnd runs after the dates are restored, so the fields show the reloaded values.
        applyStartEnd(true);

        // Both flags are set so the change counts as an edit of the event itself.
        isModified = true;
        isEventModified = true;

        // These sections are shown again for a non-recurring event.
        attendeeContainer.setVisibility(View.VISIBLE);
        detailsTable.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        updateRecurrenceText();
    }


}
