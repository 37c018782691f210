package com.talvevo.vcorganizer;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;
import java.util.ArrayList;

public class VCEventpad extends VCOBaseActivity {
    private EditText titleEdit;
    private TextView startDateText, endDateText;
    private int startHourOfDay, endHourOfDay, endMinuteOfTime;
    private CheckBox allDayCheck;
    LinearLayout detailLayout, editLayout, readOnlyLayout, notesLayout;

    private TableLayout locationFrame;
    ActivityHeader headerBar;

    private TextView highImportanceButton, normalImportanceButton, lowImportanceButton, startTimeText, endTimeText;


    EditText locationEdit;


    TextView importanceText;
    TextView categoryText;
    TextView attendeeText;
    TextView recurrenceText;
    TextView linkText;
    TextView timeZoneText;

    private com.android.vending.licensing.f licenseChecker;

    TextView descText;


    private TableLayout  bodyFrame;

    private TableLayout titleFrame;

    TextView reminderText;

    private ScrollView scrollView;
    BroadcastReceiver updateReceiver;
    EventData eventData;
    DbHelper dbHelper;
    long reminderTime;
    int pickedYear;
    int pickedMonth;
    int pickedDay;
    ProgressDialog saveProgress;
    ProgressDialog loadProgress;
    int viewMode;
    LinearLayout locationLayout;
    LinearLayout attendeeLayout;
    LinearLayout folderLayout;
    LinearLayout headerLayout;
    LinearLayout footerLayout;
    ImageView priorityIcon;
    ImageView timeZoneIcon;

    final Handler priorityHandler = new PriorityHandler(this);
    boolean isCopy = false, isMove = false;
    int defaultSetting = 2;
    boolean isReadOnly = false;
    String pendingText = null;
    ShareItem sharedEvent = null;
    boolean isAllDay = false;
    boolean attachmentsChanged = false;
    boolean hasReminder2 = false;

    boolean hasImage = false, hasImMessage = false, isSaveHidden = false;
    boolean callFromWidget = false;
    boolean isDirty = false;

    private static final byte[] keyBytes = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };


    TextView startEndOptions;


    boolean hasLocalEdits = false;
    boolean isEventModified = false;
    boolean isCreateMode = false;


    TableLayout mainTags;

    LinkedItem linkedItem = null;
    long parentId = -1L;
    String parentName = null;
    ArrayList<ListEntry> entries = new ArrayList<>();
    String originalTitle = "";
    String originalBody = "";
    private String originalLocation = "";
    String originalNotes = "";
    CharSequence[] choiceItems = null;
    String selectedText = "";
    boolean showDetails = true;
    int[] choiceIds = null;
    EventInfo eventData2 = new EventInfo();
    String timeZoneId = "";
    long reminderId = -1L;
    String ringtoneUri = null;
    boolean isLocked = false;
    private boolean isSaving = false;
    boolean isFromSearch = false;
    boolean isNewItem = false;
    boolean openedFromNotification = false;
    private boolean keyboardShown = false;
    LinearLayout statusLayout = null;
    LinearLayout highlightLayout = null;
    LinearLayout attendeeListLayout = null;
    LinearLayout linksLayout = null;
    private String startDateValue = "";
    private String endDateValue = "";
    private String recurrenceValue = "";
    boolean isRecurring = false;
    private boolean licenseChecked = false;
    boolean isExpanded = false;
    int selectedPriority = 0;
    boolean isFirstLoad = true;
    String recurrenceRule = null;
    boolean hasAttendees = false;
    String attendeeData = "";
    int reminderMinutes = 0;
    String categoryName = "[NONE]";
    int colorIndex = -1;
    boolean canEdit = true;
    boolean isPrivate = false;
    int repeatIndex = -1;
    String searchText = "";
    String sourceText = "";
    String extraText = "";
    private final BroadcastReceiver eventpadReceiver = new EventpadBroadcastReceiver(this);
    private final BroadcastReceiver stateReceiver = new EventpadStateReceiver(this);
    long alarmId = -1L;
    private TimePickerDialog.OnTimeSetListener startTimeListener = new StartTimeSetListener(this);
    private TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimeSetListener(this);
    private DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this);
    private DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);


    /**
     * resetActions clears the existing actions first, so calling this again does not stack
     * duplicate buttons. Each insert has its own try, so a failure adding Save still lets Cancel
     * be added.
     */
    private void setupHeaderButtons() {
        if (headerBar == null)
            return;
        headerBar.resetActions();
        try {
            headerBar.insertAction(R.drawable.ic_save32, R.string.save)
                    .setOnClickListener(new EventpadDoneClickListener(this));
        } catch (Exception saveEx) {
            Logger.log("setActivityHeader SetEdit Error:" + saveEx.getMessage());
        }
        try {
            headerBar.insertAction(R.drawable.ic_cancel32, R.string.cancel)
                    .setOnClickListener(new EventpadBackClickListener(this));
        } catch (Exception backEx) {
            Logger.log("setActivityHeader SetDelete Error:" + backEx.getMessage());
        }
        setupAttachButtons();
    }

    ////***Attachment Setup***////
    LinearLayout attachButtonLayout, lockButtonLayout, contentLayout,
            attachmentLayout, attachmentLayout2;
    ImageView attachIcon, lockIcon;

    /**
     * Only reached from setupHeaderButtons after its null check on headerBar. Both actions share
     * one try, so if the first insert fails the second is skipped.
     */
    private void setupAttachButtons() {
        try {
            contentLayout = headerBar.insertAction(R.drawable.ic_attachment, -1);
            contentLayout.setOnClickListener(new EventpadViewClickListener(this));

            attachmentLayout = headerBar.insertAction(R.drawable.ic_mic32, -1);
            attachmentLayout.setOnClickListener(new EventpadItemClickListener(this));
        } catch (Exception setEx) {
            Logger.log("AddAttButtonsError:" + setEx.getMessage());
        }
    }

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height.
     */
    LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
            -1, -2);
    ImageView iconPreview;

    LinearLayout linksList;
    String linksData = null;


    long eventId = -1L;
    int folderId = -1;


    ItemAttachments attachmentHandler = new ItemAttachments(this);

    ArrayList<ListItem2> categories2 = null;


    HorizontalListView attachList;


    private void loadCalendarList() {
        try {
            // The list is built only once and then reused. It is assigned before it is filled, so
            // later loops never see null. If the fill throws, the partial list stays cached and is
            // not retried.
            if (categories2 == null) {
                categories2 = new ArrayList<ListItem2>();
                AttendeesViewBuilder.getVisibleCalendars(this, categories2, AppSettings.getSyncCalendar(dbHelper));
            }
        } catch (Exception loadEx) {
        }
    }

    LinearLayout categoriesLayout;

    /**
     * The menu is anchored to calendarListView. Any failure while building or showing it is
     * logged, and no menu appears.
     */
    final void showCalendarMenu() {
        try {
            RecordingQuickAction action = new RecordingQuickAction(this, 1, true);
            action.showColorBar = true;

            // The -1 id on this first entry matches the -1 calendarId used for an event not stored
            // in a device calendar.
            ListItem eventItem = new ListItem(-1, getString(R.string.vco_event), getResources().getDrawable(R.drawable.calendar32));
            action.addActionItem(eventItem);

            loadCalendarList();

            for (int i = 0; i < categories2.size(); i++) {
                // The calendar id is narrowed to int for the menu item. rowId carries the calendar
                // colour so the colour bar can show it.
                ListItem item = new ListItem((int) categories2.get(i).id,  categories2.get(i).text, getResources().getDrawable(R.drawable.android32));
                item.rowId = categories2.get(i).type;
                action.addActionItem(item);
            }

            action.setOnActionItemClickListener(new ReminderSetListener(this));
            action.showAtAnchor(calendarListView);
            action.setAnimStyle(4);
        }
        catch (Exception showEx) {
            Logger.log("showListMenu Error:" + showEx.getMessage());
        }
    }


    TextView calendarListView;
    ImageView reminderIcon;

    LinearLayout bodyLayout;

    final void updateCalendarLabel() {
        try {
            boolean updated = false;

            // A calendarId of -1 means the event is not tied to a device calendar. Any other value
            // must match an entry in the visible calendar list, or it is reset below.
            if (eventData2.calendarId != -1L) {

                loadCalendarList();

                for (int i = 0; i < categories2.size(); i++) {
                    if (categories2.get(i).id == eventData2.calendarId) {
                        bodyLayout.setVisibility(View.VISIBLE);
                        // For calendar entries, type holds the calendar's colour, so it can be
                        // used directly as the background colour.
                        bodyLayout.setBackgroundColor(categories2.get(i).type);

                        calendarListView.setText(categories2.get(i).text);
                        reminderIcon.setImageResource(R.drawable.android32);

                        updated = true;
                        break;
                    }
                }

                if (updated)
                    return;
                // the selected calendar is no longer available
                eventData2.calendarId = -1L;
            }

            // INVISIBLE rather than GONE keeps the colour bar's space in the layout while no
            // calendar is chosen.
            bodyLayout.setVisibility(View.INVISIBLE);
            calendarListView.setText(R.string.vco_event);
            reminderIcon.setImageResource(R.drawable.calendar32);

        }
        catch (Exception ex) {
        }
    }


    LinearLayout commentButton;
    LinearLayout colorBarLayout;


    final void updateLayoutVisibility() {
        try {
            // sections that only apply to the app's own events are hidden for a device calendar
            boolean exists = (eventData2.calendarId >= 0L);
            int visibility =  exists ? View.GONE : View.VISIBLE;


            // The folder frame is changed only under this license check. Otherwise it keeps
            // whatever visibility it already had.
            if (AppSettings.isEntOrUsbLicensed(dbHelper))
                ((TableLayout)findViewById(R.id.tb_folder_frame)).setVisibility(visibility);

            ((LinearLayout)findViewById(R.id.ll_categories)).setVisibility(visibility);
            ((LinearLayout)findViewById(R.id.ll_priority)).setVisibility(visibility);
            ((LinearLayout)findViewById(R.id.ll_attendee)).setVisibility(visibility);

            // These header actions come from setupAttachButtons. If that failed they are null, and
            // the resulting exception is caught and logged, leaving the later views in this method
            // unchanged.
            attachmentLayout.setVisibility(visibility);
            contentLayout.setVisibility(visibility);

            attachList.setVisibility(visibility);
            attachButtonLayout.setVisibility(visibility);
            lockButtonLayout.setVisibility(visibility);

            // In the visible case this replaces the earlier setting. The attachment strip is shown
            // only when at least one attachment exists.
            if (visibility == View.GONE)
                attachList.setVisibility(visibility);
            else if (attachmentHandler.getCount() > 0)
                attachList.setVisibility(View.VISIBLE);
            else
                attachList.setVisibility(View.GONE);
        }
        catch (Exception ex) {
            Logger.log("SwitchLayoutAndroid Error:" + ex.getMessage());
        }
    }


}
