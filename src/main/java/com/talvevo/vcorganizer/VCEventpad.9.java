package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.talvevo.vcorganizer.messaging.MainService;
import java.util.ArrayList;
import java.util.Calendar;

public class VCEventpad extends VCOBaseActivity {
	LinearLayout topLayout;
	LinearLayout bottomLayout;
	ImageView iconView;
	TextView titleView;
	BroadcastReceiver screenReceiver;
	ActionBarHelper headerBar;
	TaskDatabase dbHelper;
	private EditText titleEdit;
	EditText locationEdit;
	private int currentActivity;
	LinearLayout attachmentLayout;
	TableLayout detailsTable;
	int dialogYear;
	int dialogMonth;
	int dialogDay;
	private int startHour;
	private int startMinute;
	TextView startDateView;
	private TextView startTimeView;
	TextView reminderTimeView;
	TextView endDateView;
	private TextView endTimeView;
	private TextView importanceText;
	private CheckBox allDayCheck;
	private com.android.vending.licensing.f licenseChecker;
	TextView statusView;
	LinearLayout commentButton;
	boolean isCopy = false;
	boolean isMove = false;
	int defaultSetting = 2;
	boolean hideDelete = false;
	String pendingText = null;
	ShareItem sharedEvent = null;
	boolean attachmentsChanged = false;
	boolean hasImage = false;
	boolean isReadOnly = false;
	boolean callFromWidget = false;
	String pendingValue = null;
	long linkParentId = -1L;
	int linkParentType = -1;
	boolean hasAttachment = false;
	ItemAttachments attachmentHandler = new ItemAttachments(this);
	AttachmentAdapter attachAdapter = null;
	String copiedText = "";
	private String widgetId = "";
	String draftKey = "";
	CharSequence[] reminderLabels = null;
	String searchKey = "";
	boolean isEditOccurrence = true;
	int[] reminderMinutes = null;
	EventData eventData2 = new EventData();
	long rowId2 = -1L;
	String sensitivity = null;
	boolean isModified = false;
	boolean isAttendeesModified = false;
	boolean isEventModified = false;
	boolean isCreateMode = false;
	private String categories = "";
	private String category = "";
	boolean exitOnEdit = false;
	boolean isDiary = false;
	int dialogId = 0;
	boolean isEditable = true;
	String copyStartTime = null;
	boolean callFromNotification = false;
	boolean skipEditSelect = false;
	int paraAction = -1;
	String date = "";
	String startTime = "";
	String endTime = "";
	private final BroadcastReceiver mXmppReceiver = new XmppPresenceReceiver(this);
	private final BroadcastReceiver messageReceiver = new EventpadMessageReceiver(this);
	long existingId = -1L;
	private TimePickerDialog.OnTimeSetListener startTimeListener = new StartTimeSetListener(this);
	private TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimeSetListener(this);
	private DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this);
	private DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.applyTheme(this);

		super.onCreate(savedInstanceState);
		Logger.log("onCreate");
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The portrait lock applies only up to API 13.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(com.talvevo.vcorganizer.R.layout.events_list);

		// Indices line up with reminderLabels, and both arrays have 26 entries. For example, index
		// 7 is "1 hour" with 60 minutes, index 18 is "0.5 days" with 720, and index 24 is "1 week"
		// with 10080.
		reminderMinutes = new int[]{ 5,0,5,10,15,30,45,60,120,180,240,300,360,420,480,540,600,660,720,1080,1440,2880,4320,5760,10080,20160};
		reminderLabels = new CharSequence[]{
				getString(com.talvevo.vcorganizer.R.string.opt_none),
				"0 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"5 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"10 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"15 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"30 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"45 " + getString(com.talvevo.vcorganizer.R.string.opt_minute),
				"1 " + getString(com.talvevo.vcorganizer.R.string.opt_hour),
				"2 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"3 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"4 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"5 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"6 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"7 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"8 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"9 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"10 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"11 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"0.5 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"18 " + getString(com.talvevo.vcorganizer.R.string.opt_hours),
				"1 " + getString(com.talvevo.vcorganizer.R.string.opt_day),
				"2 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"3 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"4 " + getString(com.talvevo.vcorganizer.R.string.opt_days),
				"1 " + getString(com.talvevo.vcorganizer.R.string.opt_week),
				"2 " + getString(com.talvevo.vcorganizer.R.string.opt_weeks),
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);
		dbHelper = new TaskDatabase(this);

		dbHelper.open();
		AppUtils.initDatabase(this, dbHelper);
		// isRestored is reset for each new instance of this page.
		AppUtils.isRestored = false;

		Bundle extras = getIntent().getExtras();
		long paraRowId = -1;
		if (extras != null) {
			try {
				// When MODE is absent, compareTo(null) throws. The catch then leaves isDiary
				// false.
				if ("vcDiary".compareTo(extras.getString("MODE")) == 0) {
					isDiary = true;
				}
			} catch (Exception e) { }

			try {
				try {
					existingId = extras.getLong("msg_rowid", -1);
					isReadOnly = extras.getBoolean("readonly", false);
				} catch (Exception e) {
					existingId = -1;
				}

				try {
					hideDelete = extras.getBoolean("HideDelete");
				} catch (Exception e) {
					hideDelete = false;
				}
				Logger.log("HideDelete:" + hideDelete);

				try {
					String paraActionText = extras.getString("ACTION");
					if (paraActionText == null) {
						// Without an ACTION extra the activity creates a new event. An
						// unrecognised ACTION leaves paraAction at -1.
						paraAction = 0; //no parameter pass, try to create new events
					} else {
						if (paraActionText.compareTo("CREATE") == 0)
							paraAction = 0;
						if (paraActionText.compareTo("EDIT") == 0)
							paraAction = 1;
						// COPY and MOVE both open the edit path (paraAction 1). The flag decides
						// which one applies and changes the page title to "paste".
						if (paraActionText.compareTo("COPY") == 0) {
							isCopy = true;
							isMove = false;
							paraAction = 1;
						}
						if (paraActionText.compareTo("MOVE") == 0) {
							isCopy = false;
							isMove = true;
							paraAction = 1;
						}
					}
				} catch (Exception e) {
				}
				try {
					if (paraAction == 0) {
						Intent intent = getIntent();
						Logger.log("intent.getType():" + intent.getType());
						// getType() is null for intents that are not shares. The exception is
						// caught, so a plain create skips the shared-text step.
						if (intent.getType().equals("text/plain")) {
							pendingText = intent.getStringExtra(Intent.EXTRA_TEXT);	// shared text
							if (pendingText != null)
								pendingText = pendingText.trim();
							sharedEvent = AppUtils.getSharedItem(this, intent);
							Logger.log("strDefaultText:" + pendingText);
						}
					}
				} catch (Exception e) {}

				try {
					searchKey = extras.getString("SEARCH");
				} catch (Exception e) {
					Logger.log("Cannot get searchKey" + e.getMessage());
					searchKey = "";
				}

				try {
					linkParentId = extras.getLong("LINK_PARENT_ID", -1);
				} catch (Exception e) {
					linkParentId = -1;
				}

				try {
					linkParentType = extras.getInt("LINK_PARENT_TYPE", -1);
				} catch (Exception e) {
					linkParentType = -1;
				}
			} catch (Exception e) {
				Logger.log("ACTION ERROR:" + e.getMessage());
			}

			// For copy and move, STARTTIME is kept apart as the original start. It is also read
			// into startTime below.
			if (isCopy || isMove)
				try {
					copyStartTime = extras.getString("STARTTIME");
				} catch (Exception e) {
					copyStartTime = null;
				}

			try {
				// ROWID arrives as a string. A missing or unparsable value gives -1, which means
				// no existing event.
				String rowString = extras.getString("ROWID");
				if (rowString != null)
					paraRowId = Long.parseLong(rowString);
				else
					paraRowId = -1;
			} catch (Exception e) {
				paraRowId = -1;
			}
			//rowid is the item id of one event item in the list

			try {
				String categoryText = extras.getString("CATEGORY");
				category = (categoryText == null) ? "" : categoryText;
			} catch (Exception e) { }

			try {
				String dateText = extras.getString("DATE");
				date = (dateText == null) ? "" : dateText;
			} catch (Exception e) {
				date = "";
			}
			// An absent or empty DATE falls back to today.
			if (AppUtils.isEmpty(date))
				date = AppUtils.formatDate(Calendar.getInstance());

			try {
				String startText = extras.getString("STARTTIME");
				startTime = (startText == null) ? "" : startText;
			} catch (Exception e) {
				startTime = "";
			}

			try {
				String endText = extras.getString("ENDTIME");
				endTime = (endText == null) ? "" : endText;
			} catch (Exception e) {
				endTime = "";
			}

			try {
				String calledFromWidget = extras.getString("CallFromWidget");
				// A missing extra makes compareTo throw. The catch then treats it as not called
				// from a widget. The same holds for CallFromNotification below.
				if (calledFromWidget.compareTo("True") == 0)
					callFromWidget = true;
			}
			catch (Exception e)
			{
				callFromWidget = false;
			}

			try {
				String calledFromNotification = extras.getString("CallFromNotification");
				if (calledFromNotification.compareTo("True") == 0)
					callFromNotification = true;
			} catch (Exception e) {
				callFromNotification = false;
			}

			try {
				widgetId = extras.getString("WIDGETID");
			} catch (Exception e) {
				widgetId = "";
			}

			try {
				exitOnEdit = extras.getBoolean("EXIT_ON_EDIT");
			} catch (Exception e) {
				exitOnEdit = false;
			}

			try {
				skipEditSelect = extras.getBoolean("SKIP_SELECT");
			} catch (Exception e) {
				skipEditSelect = false;
			}

			try {
				draftKey = extras.getString("ORG_DATE");
			} catch (Exception e) {
				draftKey = "";
			}

			Logger.log("onCreate strOrgDate:" + draftKey);
		} else {
			paraRowId = -1;
		}

		if (isDiary) {
			// Diary mode replaces any CATEGORY extra with the diary category.
			category = AppUtils.wrapXMLField("cate_names", "vcDiary");
		}
		if (Logger.isEnabled()) {
			Logger.log("bSkipEditSelect:" + skipEditSelect);
			Logger.log("isCopy:" + isCopy);
			Logger.log("isMove:" + isMove);
			Logger.log("strCopyStartTime:" + copyStartTime);
			Logger.log("strOrgDate:" + draftKey);
			Logger.log("paraDate:" + date);
		}
		initViews();

		try {
			if (paraAction == 0) {
				Intent intent = getIntent();
				String action = intent.getAction();
				String type = intent.getType();

				// A single shared stream comes in as one Uri, and a multiple share comes in as a
				// list. Both are taken only in create mode and only for image, video or any-type
				// shares.
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					if (type.startsWith("image/")
						|| type.startsWith("video/")
						|| type.startsWith("*/*")) {
						Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
						if (imageUri != null) {
							hasAttachment = true;
							hasImage = true;
							Logger.log("imageUri:" + AttachmentUtils.getPath(this, imageUri));
							addToAttachmentList(AttachmentUtils.getPath(this, imageUri), false);
						}
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
					if (type.startsWith("image/")
						|| type.startsWith("video/")
						|| type.startsWith("*/*")) {
						ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if (imageUris != null) {
							for (int i = 0; i < imageUris.size(); i++) {
								hasImage = true;
								hasAttachment = true;
								Logger.log(i + " ) imageUri:" + AttachmentUtils.getPath(this, imageUris.get(i)));
								addToAttachmentList(AttachmentUtils.getPath(this, imageUris.get(i)), false);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log("Get Shared Parameters (Images) Error:" + e.getMessage());
		}

		String strTitle = "";
		if (isCopy || isMove)
			strTitle = getString(com.talvevo.vcorganizer.R.string.paste) + " "
					+ getString(com.talvevo.vcorganizer.R.string.event);
		else if (isDiary)
			strTitle = getString(com.talvevo.vcorganizer.R.string.diary_name);
		else
			strTitle = getString(com.talvevo.vcorganizer.R.string.event);

		showStatusMessage(strTitle);

		boolean isResumedActivity = false;
		try {
			// On a first launch savedInstanceState is null. The resulting exception is swallowed
			// and isResumedActivity stays false.
			isResumedActivity = savedInstanceState.getBoolean("isResumedActivity");
		} catch (Exception e1) {}

		// An imported message id (msg_rowid greater than 0) takes priority over create and edit,
		// and it skips the draft check as well.
		if (existingId > 0) {
			openImportEventPage(existingId);
		} else {
			// EXIT_ON_EDIT forces the edit page even when the action asked to create, and then
			// opens the event straight away.
			if (paraAction != 1 && !exitOnEdit) {
				setPageMode(Integer.valueOf(0));
			} else {
				openEditEventPage(paraRowId, true);
				setPageMode(Integer.valueOf(1));
				if (exitOnEdit) {
					openEvent();
				}
			}
			try {
				if (AppSettings.isDraftEnabled(this)) {
					// The draft is looked up after the edit page has loaded, so rowId2 and
					// eventData2.body hold the stored event. Only a draft that differs from that
					// body turns the comment icon red. Only create mode shows the draft dialog at
					// once.
					String draft = DraftStore.loadDraft(this, 2, rowId2, draftKey);
					Logger.log("ee.body:" + eventData2.body);
					Logger.log("draft:" + draft);
					Logger.log("paraAction:" + paraAction);
					if (!AppUtils.isEmpty(draft) && !AppUtils.isSameText(draft, eventData2.body)) {
						if (commentButton != null) {
							((ImageView) commentButton.findViewWithTag("img")).setImageResource(com.talvevo.vcorganizer.R.drawable.ic_edit32red);
						}
						if (paraAction == 0)
							showDraftDialog((ImageView) null);
					}
				}
			} catch (Exception e) {
				Logger.log("Set draft Error:" + e.getMessage());
			}
		}

		if (!isResumedActivity && callFromNotification)
			openItemChooser();
		try {
			IntentFilter mFilter = new IntentFilter(MainService.ACTION_XMPP_PRESENCE_CHANGED);
			mFilter.addAction(MainService.ACTION_XMPP_CONNECTION_CHANGED);
			registerReceiver(mXmppReceiver, mFilter);
		} catch (Exception e) {
		}
		try {
			// This filter carries a MIME type, so broadcasts match only when they carry the same
			// type as well as one of the two actions.
			IntentFilter mFilter = IntentFilter.create("refresh", "content://messagelist");
			mFilter.addAction("refresh_download");
			registerReceiver(messageReceiver, mFilter);
		} catch (Exception e) {
			Logger.log("ChatMessages onStart Error:" + e.getMessage());
		}
		AppUtils.registerDatabase(this, dbHelper);

		try {
			// The calendar chooser is shown only when the setting is on and the event is not
			// linked to a parent item.
			if (AppSettings.isCalendarListEnabled(this) && linkParentId == -1) {
				eventData2.serviceIndex = AppSettings.getDefaultService(this);
				updateCalendarList();
				((LinearLayout) findViewById(com.talvevo.vcorganizer.R.id.ll_calendar_list)).setVisibility(View.VISIBLE);
				setupCalendarListClick();
			} else {
				((LinearLayout) findViewById(com.talvevo.vcorganizer.R.id.ll_calendar_list)).setVisibility(View.GONE);
			}
		} catch (Exception e) { }
		ActivityHelper.onActivityCreated(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			copiedText = ((TextView) v).getText().toString();
			Logger.log("onCreateContextMenu copiedText:" + copiedText);
			menu.add(0, 13, 0, com.talvevo.vcorganizer.R.string.copy);
		} catch (Exception e) {
			Logger.log("onCreateContextMenu Error:" + e.getMessage());
		}
	}

	// Dialog ids: 200 end date, 201 start date, 203 start time, 204 end time
	@Override
	protected Dialog onCreateDialog(int id) {
		// dialogId records which picker was opened last.
		dialogId = id;
		try {
			if (id == 200 || id == 201) {
				if (id == 200) {
					// An empty end date falls back to the start date, so the picker opens on the
					// event's first day.
					String endDate = (String) endDateView.getTag();
					if (AppUtils.isEmpty(endDate))
						endDate = (String) startDateView.getTag();
					parseDateFields(endDate);
					return new DatePickerDialog(this, endDateListener, dialogYear, dialogMonth, dialogDay);
				} else {
					parseDateFields((String) startDateView.getTag());
					return new DatePickerDialog(this, startDateListener, dialogYear, dialogMonth, dialogDay);
				}

			} else if (id == 203) {
				parseTimeFields((String) startTimeView.getTag());
				return new TimePickerDialog(this, startTimeListener, startHour, startMinute, DateFormat.is24HourFormat(this));
			} else if (id == 204) {
				String endTimeTag = (String) endTimeView.getTag();
				if (AppUtils.isEmpty(endTimeTag))
					endTimeTag = (String) startTimeView.getTag();
				parseTimeFields(endTimeTag);
				// startHour and startMinute serve as scratch fields for the end-time picker too.
				// parseTimeFields fills them from the end tag just above.
				return new TimePickerDialog(this, endTimeListener, startHour, startMinute, DateFormat.is24HourFormat(this));
			}
		} catch (Exception e) { }
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogId = id;
		try {
			if (id == 200 || id == 201) {
				String tag = "";
				if (id == 200) {
					tag = (String) endDateView.getTag();
					if (AppUtils.isEmpty(tag))
						tag = (String) startDateView.getTag();
					if ((tag == null || tag.compareTo("") == 0)
							&& (tag == null || tag.compareTo("45010101") >= 0)) {
						tag = "";
					}
					// With all-day checked, the end-date picker opens one day before the stored
					// end date. If the end date is empty, it opens one day before the start date.
					if (!AppUtils.isEmpty(tag) && allDayCheck.isChecked()) {
						Calendar cal = AppUtils.parseDate(tag);
						cal.add(Calendar.DAY_OF_YEAR, -1);
						tag = AppUtils.formatDate(cal);
					}
				} else {
					tag = (String) startDateView.getTag();
					if ((tag == null || tag.compareTo("") == 0)
							&& (tag == null || tag.compareTo("45010101") >= 0)) {
						tag = "";
					}
				}
				parseDateFields(tag);
				((DatePickerDialog) dialog).updateDate(dialogYear, dialogMonth, dialogDay);
			}
			if (id == 203) {
				parseTimeFields((String) startTimeView.getTag());
				((TimePickerDialog) dialog).updateTime(startHour, startMinute);
			}
			if (id == 204) {
				String endTimeTag = (String) endTimeView.getTag();
				if (AppUtils.isEmpty(endTimeTag))
					endTimeTag = (String) startTimeView.getTag();
				parseTimeFields(endTimeTag);
				((TimePickerDialog) dialog).updateTime(startHour, startMinute);
			}
		} catch (Exception e) { }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Attachments are released while dbHelper is still open. The database is closed further
		// down.
		try { attachmentHandler.release(dbHelper, "events", rowId2); } catch (Exception e) {}
		try {
			clearRecurringPattern();
			try {
				unregisterReceiver(mXmppReceiver);
			} catch (Exception e) {
				Logger.log("mXmppreceiver onStop Error:" + e.getMessage());
			}
			try {
				unregisterReceiver(messageReceiver);
			} catch (Exception e) {
				Logger.log("messageReceiver onStop Error:" + e.getMessage());
			}
			if (screenReceiver != null)
				this.unregisterReceiver(screenReceiver);
			AppUtils.releaseActivity(this);
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
			licenseChecker.a();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes a zoomed attachment, then asks about unsaved changes, and only
			// after that leaves through page mode 3. Back never reaches the default handler.
			if (attachAdapter != null && attachAdapter.zoomed) {
				attachAdapter.clickZoomedView();
				return true;
			}
			if (isModified) {
				promptSaveChanges();
				return true;
			}
			setPageMode(Integer.valueOf(3));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (handleMenuItem(item.getItemId()))
			return true;
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Logger.log("onPrepareOptionsMenu");
		headerBar.showMenu();
		// Returning false keeps the system options menu hidden, because the header bar shows its
		// own menu instead.
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreEditEventPage(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The chooser reopens on every resume while the screen is reported on. This happens before
		// super.onResume.
		if (ScreenReceiver.isScreenOn()) {
			openItemChooser();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// Date and time tags are joined into one string per end of the event, so restoring has
			// to split them again.
			outState.putString("strStartDate", (String) startDateView.getTag() + (String) startTimeView.getTag());
			outState.putString("strEndDate", (String) endDateView.getTag() + (String) endTimeView.getTag());
			outState.putString("strReminderminute", (String) reminderTimeView.getTag());
			outState.putString("strCategories", categories);
			outState.putString("tvImpNormal", (String) importanceText.getTag());
			outState.putString("getReminderSet", getReminderSet());
			outState.putBoolean("isModified", isModified);
			outState.putBoolean("isEventModified", isEventModified);
			outState.putBoolean("isEditable", isEditable);
			outState.putString("icon", eventData2.icon);
			outState.putString("strSensitivity", sensitivity);
			outState.putInt("mCurrentActivity", currentActivity);

			outState.putString("eventTitle", titleEdit.getText().toString());
			outState.putString("eventLocation", locationEdit.getText().toString());
			// This flag is always saved as true. On a fresh launch savedInstanceState is null, so
			// the read in onCreate fails and leaves it false. That way the notification chooser
			// opens only on the first creation, not after the activity is recreated.
			outState.putBoolean("isResumedActivity", true);
			outState.putBoolean("isCopy", isCopy);
			outState.putBoolean("isMove", isMove);
			outState.putBoolean("isCreateMode", isCreateMode);
			outState.putLong("mRowId", rowId2);
			outState.putString("strSent", eventData2.sent);
			// The form is read into eventData2 first so the saved XML carries the current edits
			// and not the values from load time.
			collectFormValues();
			outState.putString("xml", eventData2.toXml(AppSettings.getServiceList(dbHelper)));
			outState.putBoolean("bRecurringEditOccur", isEditOccurrence);
			outState.putBoolean("isAttendeesModified", isAttendeesModified);
			// Attendees are written only when they were changed.
			if (isAttendeesModified) {
				outState.putString("attendees", buildAttendeeXml());
			}

		} catch (Exception e) {
			Logger.log("onSaveInstanceState Error:" + e.getMessage());
		}
		super.onSaveInstanceState(outState);
	}
}
