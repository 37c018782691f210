/*
 * Shows one note and lets the user create, view, edit, search, colour, link and attach files to
 * it; it also opens notes that arrived inside a message. onCreate reads the launching intent into
 * fields such as actionType, msgRowId and paraRowId, builds the views, then opens the note through
 * at most one of openImportedNote, openEditNote or onNewNote. enableEdit switches between the view
 * frame and the edit frame and rebuilds the header for each. A save runs saveNote, then a
 * background thread that reports to uiHandler, then saveAndExit and saveNoteToDB, which write
 * through the shared ContactDatabase. onDestroy releases drafts, receivers and the database, and
 * closes the database last.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

/**
 * Most fields are package-private, so the NoteDetail* listener, runnable and thread classes that
 * take this activity in their constructors can reach them without accessors.
 */
public class VCNotedetail extends VCOBaseActivity {
	
	// database
	ContactDatabase dbHelper;
	/**
	 * Row of the note in the notes table. It is -1 while the note is new or imported from a
	 * message. It is also the key DraftStore uses for this note's draft, so a new note's draft is
	 * stored under -1.
	 */
	long rowId;
	/**
	 * Filled only by openEditNote. The share, comment and resend actions read its sync fields, and
	 * sendChatIfNecessary compares its links with linkString.
	 */
	ItemEntity noteRecord;
	/**
	 * Loaded by openImportedNote from message row msgRowId. saveNoteToDB takes the guid, sender,
	 * owner, type and read/write flag of the imported note from here.
	 */
	MessageEntity importedNote;
	/**
	 * These come from the LINK_PARENT_ID and LINK_PARENT_TYPE extras. When linkParentId is 0 or
	 * more, createNote receives both, so the new note is linked to that parent item.
	 */
	long linkParentId=-1;
	int linkParentType=-1;
	/**
	 * Set by selectLinkTarget. When the request-30 result comes back, a value of 1 starts contact
	 * selection and a value of 2 starts contact editing.
	 */
	int linkTargetType=2;
	/**
	 * From the EXIT_ON_EDIT extra. openEditNote opens straight into edit mode, setButtonBar leaves
	 * the icon row out, and after a successful save the screen finishes with RESULT_OK instead of
	 * going through setMode(3).
	 */
	boolean exitOnEdit=false;
	/**
	 * Set by menu action 20. When it is set, saving an existing local note also sends that note
	 * through SyncMessageSender.
	 */
	boolean saveRequested=false;
	boolean refreshRequested=false;
	/**
	 * Cleared at the start of saveNoteToDB and set only once every write in it has succeeded.
	 * saveAndExit keeps the screen open while this is false.
	 */
	boolean savedToDb=false;
	
	// header
	private int currentActivity;
	/**
	 * Built in setActivityHeader. Both header builders return at once while it is null.
	 */
	ActionBar headerBar;
	TextView headerLabel=null;
	
	// edit modes
	LinearLayout editFrame;
	LinearLayout editBar;
	LinearLayout editButtonLayout;
	LinearLayout noteColorLayout;
	EditText bodyEditText;
	
	// search and replace
	LinearLayout searchPanel;
	EditText searchField;
	EditText replaceField;
	LinearLayout searchRow;
	LinearLayout replaceRow;
	Button replaceButton;
	Button replaceNextButton;
	Button replaceAllButton;		
	
	// View modes
	LinearLayout viewFrame;
	LinearLayout viewBar;
	
	// attachment & link
	LinearLayout contentHolder;
	HorizontalListView attachmentList;
	private String pendingLink="";
	String pendingTitle="";
	String pendingPath="";
	int attachmentCount=0;
	boolean attachmentAdded=false;
	AttachmentAdapter attachmentAdapter=null;
	private boolean linkChanged=false;
	
	// category
	LinearLayout categoryButton;
	
	// folder
	LinearLayout folderLayout;
	TextView folderLabel;
	ArrayList<FolderEntity> folderItems=new ArrayList<>();  
	
	// widget info
	private String widgetId="";
	LinearLayout backgroundLayout;
	LinearLayout bodyContainer;
	TextView bodyTextView;
	LinearLayout draftSavedView;
	
	// metadata
	LinearLayout editMetaLayout;
	LinearLayout viewMetaLayout;
	TextView modifiedDateView;
	TextView createdDateView;
	private String categories="";

	// searching
	private String searchKey="";
	String lastSearch="";
	
	// other properties
	LinearLayout editNoteLayout;
	String linkString=null;
	ImageView linkIconView;
	ImageView linkIconViewEdit;
	int actionType=-1;
	long paraRowId=-1;
	/**
	 * onBackAction saves when this is true and just leaves when it is false. enableEdit puts the
	 * old value back after it switches frames. Categorizing and adding an attachment to a new note
	 * set it to true.
	 */
	boolean modified=false;
	/**
	 * One of the conditions that make setMode(3) report RESULT_OK.
	 */
	boolean lastSaved=false;
	private Integer linkTextColor=Color.argb(255, 56, 28, 3);
	private ColorStateList themeHintColors;
	private String categoryFilter="";
	private Integer defaultNoteColor=Color.argb(255, 191, 219, 255);
	boolean showDelete=false;
	private int noteTextSize=0;
	TextView editModeLabel;
	BroadcastReceiver screenReceiver;
	
	ProgressDialog progressDialog;
	
	boolean hasEmailLink=false;
	boolean hasSmsLink=false;
	boolean readOnly=false;
	boolean sharedImage=false;
	
	/**
	 * True while the edit frame is shown. onCreateContextMenu, sendChatIfNecessary and the link
	 * icon update all branch on it.
	 */
	boolean editable=true;
	String defaultText=null;
	
	//auto save draft
	Handler draftHandler=null;
	Runnable draftRunnable=null;
	/**
	 * The body as it was when edit mode was entered or when the note was last saved.
	 * saveDraftOnExit stores no draft while the body still matches it.
	 */
	String originalText=null;
	
	/**
	 * Holds the attached files. The adapter shows its attachedFiles list, and saveNoteToDB passes
	 * it to the local create and update calls.
	 */
	ItemAttachments attachmentState=new ItemAttachments(this);
	
	Hashtable<String, Boolean> attachmentFlags=new Hashtable<>();
	
	// V2V Message
	private final BroadcastReceiver draftReceiver = new DraftSavedReceiver(this);
	private final BroadcastReceiver messageReceiver = new NoteDetailMessageReceiver(this);
	/**
	 * Row of the message that holds an imported note, taken from the msg_rowid extra. A value
	 * above 0 selects the import paths in onCreate, saveNote, saveNoteToDB and buildActionMenu. -1
	 * means a local note.
	 */
	long msgRowId=-1;
	
	/**
	 * Passed to the save and import threads, so their results are handled on the UI thread.
	 */
	final Handler uiHandler = new NoteDetailHandler(this);
	
	/**
	 * Opens the quick-action list for a long-pressed attachment. The listener receives the action
	 * id (1 delete, 3 share, 2 set as default) together with the entity and its index. Any failure
	 * is only logged.
	 */
	final void showListMenu(View anchorView, AttachEntity attachedEntity, int index)
	{
		try{
	    	RecordingQuickAction qa = new RecordingQuickAction(this, 1, false);
			
	    	Resources res=getResources();
	
	    	ListItem actDelete=new ListItem(1, getString(R.string.menu_delete), res.getDrawable(R.drawable.delete24));
	    	actDelete.setChecked(false);
	    	qa.addActionItem(actDelete);
	    	
	    	ListItem actShare=new ListItem(3, getString(R.string.share), res.getDrawable(R.drawable.share24));
	    	actShare.setChecked(false);
	    	qa.addActionItem(actShare);
	    	
	    	// "Set as default" appears only for a saved note with more than one file, and only
	    	// when the file is not already first. For example, with 3 files and index 0 it is left
	    	// out; with index 2 it is shown.
	    	if(attachmentState.attachedFiles.size()>1 && index>0 && rowId>=0)
	    	{
	    		ListItem actSetDefault = new ListItem(2, getString(R.string.set_as_default), res.getDrawable(R.drawable.check24));
	    		actSetDefault.setChecked(false);
	    		qa.addActionItem(actSetDefault);
	    	}
	    		
	    	qa.setOnActionItemClickListener(new NoteDetailPageActionListener(this, attachedEntity, index));
	    	qa.showAtAnchor(anchorView);
	    	qa.setAnimStyle(4);
		}
		catch(Exception e)
		{
			Logger.log("showListMenu Error:" + e.getMessage());
		}
	}
	
	/**
	 * Shows a player row for a recorded file under the anchor view. The dismiss listener receives
	 * the same quick action.
	 */
	void showVoicePlayer(View anchorView, String strFileName)
	{
    	RecordingQuickAction qa = new RecordingQuickAction(this, 1, true);
		
    	qa.addRecordingRow(1, strFileName);
    	qa.setOnDismissListener(new NoteDetailSourceDismissListener(this, qa));

    	qa.showAtAnchor(anchorView);
    	qa.setAnimStyle(4);
	}
	
	/**
	 * Shows the recorder popup. Its listener handles the finished recording, and the dismiss
	 * listener receives the popup.
	 */
	void showAttachMenu(View anchorView)
	{
    	RecordingQuickAction qa = new RecordingQuickAction(this, 1, true);
		
    	qa.addRecorder(1);
    	qa.setOnDismissListener(new NoteDetailDismissListener(this, qa));

    	qa.setOnActionItemClickListener(new NoteDetailSourceRecordListener(this));
    	qa.showAtAnchor(anchorView);
    	qa.setAnimStyle(4);
	}
	
	/**
	 * Throws away the old read-only body view and adds a new one, so links, spans or the
	 * selectable state set on the old view are lost. applyTextSize then gives the new view the
	 * stored font size.
	 */
	void initBodyView()
	{
		bodyContainer.removeAllViews();
		bodyTextView=new TextView(this);
		bodyTextView.setBackgroundColor(Color.TRANSPARENT);
		bodyTextView.setPadding(5, 5, 5, 5);
		bodyContainer.addView(bodyTextView);
		
		applyTextSize();
	}
	
	/**
	 * Builds the view-mode header: one Edit action, plus the attach buttons for local notes.
	 */
	private void setEditHeader()
	{
		if(headerBar==null)
			return;
		
		// edit mode header
		headerBar.resetActions();
		int addMode = R.drawable.ic_edit32;
		// When drafts are on, the Edit icon turns red while a stored draft differs from the
		// current body, so the user can see there is unsaved text before entering edit mode.
		try{
			if(AppSettings.isAlwaysAvailable(this))
			{	
				String oldDraft=DraftStore.loadDraft(this, 1, rowId);
				if(!AppUtils.isNullOrEmpty(oldDraft))
				{
					// mark the edit button when an unsaved draft differs from the note
					if(oldDraft.compareTo(bodyEditText.getText().toString())!=0)
						addMode=R.drawable.ic_edit32red;
				}
			}
			headerBar.insertAction(addMode, R.string.menu_edit).setOnClickListener(new NoteDetailEditClickListener(this));
		}
		catch(Exception e)
		{
			Logger.log("setActivityHeader SetEdit Error:" + e.getMessage());
		}
		// Notes imported from a message never get the attach and record buttons.
		if(msgRowId < 0)
			addAttachButtons();
	}
	
	/**
	 * Adds the attach and record header actions. Each of the three header builders calls this once
	 * after resetting the actions.
	 */
	private void addAttachButtons()
	{
		try
		{
			headerBar.insertAction(R.drawable.ic_attachment, -1).setOnClickListener(
	    			new NoteDetailAttachClickListener(this));
	    	headerBar.insertAction(R.drawable.ic_mic32, -1).setOnClickListener(
	    			new NoteDetailRecordClickListener(this));
		}
		catch(Exception e)
		{
			Logger.log("AddAttButtonsError:" + e.getMessage());
		}
	}
	
	/**
	 * Builds the header used while editing, and also for imported notes: Save (left out when
	 * readOnly), Cancel, then the attach buttons for local notes.
	 */
	private void setEditingHeader()
	{
		if(headerBar==null)
			return;
		
		// edit mode header
		headerBar.resetActions();
		
		if(!readOnly)
		{
			try{
				headerBar.insertAction(R.drawable.ic_save32, R.string.save).setOnClickListener(
						new NoteDetailFinishClickListener(this));
			}
			catch(Exception e)
			{
				Logger.log("setActivityHeader SetEdit Error:" + e.getMessage());
			}
		}

		try{
			headerBar.insertAction(R.drawable.ic_cancel32, R.string.cancel).setOnClickListener(
					new NoteDetailModeClickListener(this));
		}
		catch(Exception e)
		{
			Logger.log("setActivityHeader SetDelete Error:" + e.getMessage());
		}
		
		if(msgRowId < 0)
			addAttachButtons();
	}
	
	/**
	 * Slides the attachment strip in from the bottom. It does nothing if there is no strip, or if
	 * the strip is already visible, so the animation is not replayed.
	 */
	public void showAttachmentList()
	{
		if(attachmentList==null)
			return;
		
		if(attachmentList.getVisibility()==View.VISIBLE)
			return;
		
		Logger.log("ShowContextMenu");
	    Animation a = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);
	    a.reset();
	    attachmentList.clearAnimation();
	    attachmentList.startAnimation(a);
	    attachmentList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows a spinner dialog and saves on NoteDetailSaveThread, which reports through uiHandler.
	 * saveAndExit is what dismisses progressDialog.
	 */
	private void importSharedFile()
	{
		try
		{
			progressDialog = new ProgressDialog(this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setTitle(R.string.importing_file);
	        progressDialog.setMessage(getString(R.string.please_wait));
	        progressDialog.show();
	        
			new NoteDetailSaveThread(this, uiHandler).start();		
		}
		catch(Exception e)
		{
			Logger.log("DeleteEvent Error: " + e.getMessage());
		}
	}
	
	/**
	 * Code 0 marks a new note and code 1 an opened one; saveNoteToDB creates a row for 0 and
	 * updates rowId otherwise. Code 3 leaves the screen, but only when actionType is 0 or more.
	 * Other codes do nothing.
	 */
	void setMode(Integer newActionCode)
	{
		Bundle bundle;
		Intent intent;
		
		switch(newActionCode)
		{		
		case 0:
			currentActivity=0;
			break;
		case 1:
			currentActivity=1;
			break;
		case 3:
			if(actionType>=0)
			{
				// The caller gets RESULT_OK when anything may have changed: text, links, a save,
				// an added attachment or modified attachment files. Otherwise it gets
				// RESULT_CANCELED.
				if(modified || linkChanged || lastSaved || attachmentAdded || attachmentState.isAttachedFilesModified(false))
				{
					 bundle = new Bundle();
					 intent = new Intent();
		             intent.putExtras(bundle);
		             setResult(Activity.RESULT_OK, intent);
				}
				else
				{
					 bundle = new Bundle();
					 intent = new Intent();
		             intent.putExtras(bundle);
		             setResult(Activity.RESULT_CANCELED, intent);
				}
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only tablets show a title in the header bar; on phones the title is cleared.
	 */
	private void setHeaderTitle(String title)
	{
		if(AppUtils.isTabletScreen(this))
			headerBar.setTitle(title);
		else
			headerBar.setTitle("");
	}
	
	/**
	 * Creates the header bar at the display's width and height and puts it into
	 * ll_activity_header. It wires the item, menu and back listeners, and adds the attach buttons
	 * for local notes.
	 */
	private void setActivityHeader()
	{		
		headerBar = new ActionBar();
		LinearLayout ll_header = (LinearLayout) findViewById(R.id.ll_activity_header);
		
		Display defaultDisplay = getWindowManager().getDefaultDisplay();		
		View actionBarView = headerBar.createBar(this, R.drawable.edit, getString(R.string.edit_note), 
				defaultDisplay.getWidth(), defaultDisplay.getHeight(), true);
		ll_header.addView(actionBarView);
		
		headerBar.setItemListener(new NoteDetailHeaderActionListener(this));
		headerBar.setMenuListener(new NoteDetailShowListener(this));
		
		try{
			headerBar.getLeftButton().setOnClickListener(new NoteDetailBackClickListener(this));
		}	
		catch(Exception e)
		{
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}
		
		if(msgRowId < 0)
			addAttachButtons();
    }
	
	/**
	 * Builds the search panel in code, hidden at first. The search row holds the field and the
	 * down, up, highlight-menu and close buttons. The replace row holds the field and the Replace,
	 * Replace next and All buttons.
	 */
	void initSearchLayout()
	{
		searchPanel = (LinearLayout)findViewById(R.id.ll_search);
		searchPanel.setVisibility(View.GONE);
		
		searchRow=new LinearLayout(this);
		replaceRow=new LinearLayout(this);
		
		searchRow.setGravity(Gravity.CENTER_VERTICAL);
		replaceRow.setGravity(Gravity.CENTER_VERTICAL);
		
		LayoutParams lpLinear=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		lpLinear.setMargins(5, 0, 5, 0);
		
		LayoutParams lpImage=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpImage.setMargins(5, 10, 5, 10);
		
		LayoutParams lpButton=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpButton.setMargins(2, 5, 2, 5);
		
		searchField=new EditText(this);
		searchField.setHint(R.string.search);
		searchField.setSingleLine();
		// Makes the keyboard show a search key. NoteDetailEditorActionListener handles that key.
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		searchRow.addView(searchField, lpLinear);
		
		LinearLayout buttonDown=new LinearLayout(this);
		buttonDown.setBackgroundResource(R.drawable.button_bg);
		ImageView iconDown=new ImageView(this);
		iconDown.setImageResource(R.drawable.ic_menu_down32);
		buttonDown.addView(iconDown, lpImage);
		searchRow.addView(buttonDown);
		
		searchField.setOnEditorActionListener(
				new NoteDetailEditorActionListener(this));
	
		buttonDown.setOnClickListener(new NoteDetailSearchDownClickListener(this));
		LinearLayout buttonUp=new LinearLayout(this);
		buttonUp.setBackgroundResource(R.drawable.button_bg);
		ImageView iconUp=new ImageView(this);
		iconUp.setImageResource(R.drawable.ic_menu_up32);
		buttonUp.addView(iconUp, lpImage);
		searchRow.addView(buttonUp);
		
		buttonUp.setOnClickListener(new NoteDetailSearchUpClickListener(this));
		LinearLayout buttonPrevious=new LinearLayout(this);
		buttonPrevious.setBackgroundResource(R.drawable.button_bg);
		ImageView iconMore=new ImageView(this);
		iconMore.setImageResource(R.drawable.ic_menu_more32);
		buttonPrevious.addView(iconMore, lpImage);
		searchRow.addView(buttonPrevious);
		
		buttonPrevious.setOnClickListener(new NoteDetailHighlightMenuClickListener(this));		
		
		LinearLayout buttonClose=new LinearLayout(this);
		buttonClose.setBackgroundResource(R.drawable.button_bg);
		ImageView iconClose=new ImageView(this);
		iconClose.setImageResource(R.drawable.ic_cancel32);
		buttonClose.addView(iconClose, lpImage);
		searchRow.addView(buttonClose);
		buttonClose.setOnClickListener(new NoteDetailCloseSearchClickListener(this));
		
		searchPanel.addView(searchRow, lpLinear);
		
		//replace line
		replaceField=new EditText(this);
		replaceField.setHint(R.string.replace);
		replaceField.setSingleLine();
		replaceRow.addView(replaceField, lpLinear);
		
		replaceButton = new Button(this);
		replaceButton.setText(R.string.replace);
		replaceButton.setTextSize((float)12);
		replaceRow.addView(replaceButton, lpButton);
		replaceButton.setOnClickListener(new NoteDetailReplaceClickListener(this));
		
		replaceNextButton=new Button(this);
		replaceNextButton.setTextSize((float)12);
		replaceNextButton.setText(R.string.replace_next);
		replaceRow.addView(replaceNextButton, lpButton);
		replaceNextButton.setOnClickListener(new NoteDetailReplaceNextClickListener(this));
		
		replaceAllButton=new Button(this);
		replaceAllButton.setTextSize((float)12);
		replaceAllButton.setText(R.string.all);
		replaceRow.addView(replaceAllButton, lpButton);	
		replaceAllButton.setOnClickListener(new NoteDetailReplaceAllClickListener(this));
		// Sizes the three replace buttons to fit the row once all of them have been added.
		AppUtils.fitReplaceButtons(replaceRow);

		searchPanel.addView(replaceRow, lpLinear);
	}
	
	/**
	 * The steps must run in this order. Search and header views come first, then the attachment
	 * strip, the frames and bars, and the body editor. initBodyView must run before bodyTextView
	 * is coloured on the last line.
	 */
	private void initViews()
	{
		initSearchLayout();
		
		setActivityHeader();
		
		int attachItemHeight;		
		// The strip height comes from the item-width dimension, with a larger tablet variant.
		if(AppUtils.isTabletScreen(this))
			attachItemHeight=getResources().getDimensionPixelSize(R.dimen.attach_item_width_tab);
		else
			attachItemHeight=getResources().getDimensionPixelSize(R.dimen.attach_item_width);
		
		LayoutParams horlstLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, attachItemHeight);
		attachmentList = (HorizontalListView) findViewById(R.id.att_hlv);
		attachmentList.setLayoutParams(horlstLayoutParam);
		// The adapter shares attachmentState.attachedFiles, so refreshList only needs to notify it
		// after files are added or removed.
		attachmentAdapter = new AttachmentAdapter(this, attachmentState.attachedFiles);
		attachmentList.setListAdapter(attachmentAdapter);
		attachmentList.setOnItemClickListener(new NoteDetailItemClickListener(this));
		attachmentList.setOnItemLongClickListener(new NoteDetailItemLongClickListener(this));
		
		draftSavedView=(LinearLayout) findViewById(R.id.ll_draft);
		
		folderLayout=(LinearLayout) findViewById(R.id.ll_folder);
		folderLabel=(TextView) findViewById(R.id.tx_folder);
		folderLayout.setBackgroundColor(Color.DKGRAY);
		folderLabel.setTextColor(Color.WHITE);
		
		bodyContainer=(LinearLayout) findViewById(R.id.bodytv_ll);
		noteColorLayout=(LinearLayout) findViewById(R.id.editnotebColor);
				
		editFrame=(LinearLayout) findViewById(R.id.note_edit_edit_frame);
		viewFrame=(LinearLayout) findViewById(R.id.note_edit_view_frame);
				
		editBar=(LinearLayout) findViewById(R.id.note_edit_ll_edit_bar);
		viewBar=(LinearLayout) findViewById(R.id.note_edit_ll_view_bar);
		editBar.setBackgroundColor(0x66666666);
		viewBar.setBackgroundColor(0x66666666);
				
		// The edit-bar call runs first. It records its link icon in linkIconViewEdit, and the
		// view-bar call then leaves linkIconView pointing at the view bar's icon.
		setButtonBar(true);	// edit mode
		setButtonBar(false);	// view mode
		
		editNoteLayout = (LinearLayout) findViewById(R.id.editnotelayout);
		// Category colours are painted on this layout, and it is the same object as
		// editNoteLayout.
		backgroundLayout=editNoteLayout;
		contentHolder=new LinearLayout(this);
		contentHolder.setGravity(Gravity.CENTER_VERTICAL);
		contentHolder.setPadding(0,0,0,0);
		editNoteLayout.setGravity(Gravity.CENTER);
		contentHolder.setGravity(Gravity.CENTER);
		editNoteLayout.addView(contentHolder, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout adView=(LinearLayout) findViewById(R.id.main_ll_vco_ad);
		adView.setOnClickListener(new NoteDetailAdClickListener(this));
		
		bodyEditText=(EditText) findViewById(R.id.bodytext);		
		// The theme's hint colours are kept before any colour change, so setNoteColor can bring
		// them back.
		themeHintColors=bodyEditText.getHintTextColors();
		bodyEditText.setBackgroundColor(Color.TRANSPARENT);
		registerForContextMenu(bodyEditText);
		bodyEditText.addTextChangedListener(new BodyTextWatcher(this));
		bodyEditText.setOnClickListener(new NoteDetailNoOpClickListener(this));
		
		initBodyView();
		bodyTextView.setTextColor(linkTextColor.intValue());
		
		Logger.log("SetViews PROP.getNoteHyperLink(mDbHelper):" + AppSettings.isNoteHyperlink(dbHelper));
	}
	
	/**
	 * Fills either the edit bar or the view bar. A clickable label column (date over category
	 * chips) opens categorizing. The icon row holds category, share and link buttons. Any failure
	 * is only logged.
	 */
	private void setButtonBar(boolean editBar)
	{
		try{
	        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        lpText.setMargins(10, 5, 0, 0);
			
	        LinearLayout labelBar = new LinearLayout(this);
	        labelBar.setOrientation(LinearLayout.VERTICAL);
	        labelBar.setOnClickListener(new NoteDetailCategorizeClickListener(this));
	        
	        if(editBar)
	        {
	        	modifiedDateView=new TextView(this);
	        	modifiedDateView.setTextSize((float)14);
	        	labelBar.addView(modifiedDateView, lpText);
	        	
	        	editMetaLayout = new LinearLayout(this);
	        	labelBar.addView(editMetaLayout);
	        }
	        else
	        {
	        	createdDateView=new TextView(this);
	        	createdDateView.setTextSize((float)14);
	        	labelBar.addView(createdDateView, lpText);
	        	
	        	viewMetaLayout = new LinearLayout(this);	        	
	        	labelBar.addView(viewMetaLayout);
	        }
	        
	        LayoutParams lpLinear=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			LinearLayout bar;
			
			if(editBar)
				bar=this.editBar;
			else
				bar=this.viewBar;
			
			// Clearing the bar first lets this run again, as menu action 15 does, without doubling
			// its contents.
			bar.removeAllViews();
	        bar.setBackgroundColor(0xffeeeeee);
	        bar.addView(labelBar, lpLinear);
			
	        {
		    	LinearLayout buttonBar = new LinearLayout(this);
		    	LayoutParams lpMargin=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	lpMargin.setMargins(5, 2, 10, 2);
		    	
		    	LayoutParams lpButton=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		    	buttonBar.setGravity(Gravity.CENTER);
		    	
		    	// no buttons for notes imported from a message
		    	if(msgRowId > 0)
		    		return;
		    		
		    	categoryButton=AppUtils.createIconButton(this, R.drawable.categoy40);
		    	categoryButton.setOnClickListener(new NoteDetailButtonListener(this));
				buttonBar.addView(categoryButton, lpButton);
	
	            categoryButton = AppUtils.createIconButton(this, R.drawable.share32);
	            categoryButton.setOnClickListener(new ShareTextClickListener(this));
	            buttonBar.addView(categoryButton, lpButton);
	            
	            categoryButton = AppUtils.createIconButton(this, -1);
	            // The link icon is the child tagged "img" inside the created button.
	            // LinkUtils.enableLinks later greys it or lights it.
	            linkIconView=(ImageView) categoryButton.findViewWithTag("img");
	            categoryButton.setOnClickListener(new NoteDetailLinkClickListener(this));
                buttonBar.addView(categoryButton, lpButton);
		    	
                // getLinks reflects whatever item dbHelper loaded last. openEditNote and
                // onActivityResult run the same check again after loading the note. The email and
                // SMS link flags always follow it together.
                if(AppUtils.isNullOrEmpty(dbHelper.getLinks()))
                {
                	LinkUtils.enableLinks(false,linkIconView);
                	hasEmailLink=false;
                	hasSmsLink=false;
                }	
                else
                {
                	LinkUtils.enableLinks(true,linkIconView);
                	hasEmailLink=true;
                	hasSmsLink=true;
                }
                
                if(editBar)
		    		linkIconViewEdit=linkIconView;
                
	            // With exitOnEdit or V2vConfig.enabled the buttons and icons are still created and
	            // wired, but the row is never added to the bar.
	            if(exitOnEdit || V2vConfig.enabled)
	            	return;
		            
	            bar.addView(buttonBar);
	        }
		}
		catch(Exception e)
		{
			Logger.log("setButtonBar Error:" + e.getMessage());
		}
	}
	
	/**
	 * Applies the hyperlink setting to the read-only body.
	 */
	private void applyNoteLink()
	{
		try
		{
			if(AppSettings.isNoteHyperlink(dbHelper))
		    {
				Logger.log("applyNoteLink enabled");
	    		AppUtils.addLinksIfEnabled(bodyTextView, false, AppSettings.isNoteHyperlink(dbHelper));
		    }		    	
		    else
		    {
		    	Logger.log("applyNoteLink disabled");
		    	// With linking off, clearing the auto-link mask is not enough. Setting the text
		    	// again as a plain String also removes link spans that were already applied.
		    	// Errors are ignored.
		    	bodyTextView.setAutoLinkMask(0);
		    	String v=bodyTextView.getText().toString();    	
		    	bodyTextView.setText("");
		    	bodyTextView.setText(v);
		    }
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * On exit, keeps the edit text as a draft for rowId. This happens only when drafts are on, the
	 * body is not empty, and the body differs from originalText.
	 */
	private void saveDraftOnExit()
	{
		try
		{
			if(!AppSettings.isAlwaysAvailable(this))
				return;

			if(AppUtils.isNullOrEmpty(bodyEditText.getText().toString()))
				return;
			
			if(AppUtils.isEqualNullSafe(originalText, bodyEditText.getText().toString()))
				return;
				
			DraftStore.saveDraft(this, 1, rowId, null, bodyEditText.getText().toString());
		}
		catch(Exception e)
		{
			Logger.log("SaveDraftOnExit Error:" + e.getMessage());
		}
	}
	
	/**
	 * Flips the stored setting on every SDK version. The body view itself is changed only on
	 * Honeycomb or later, where ViewUtils.setTextSelectable is used.
	 */
	private void toggleTextSelectable()
	{
		try{
			AppSettings.setTextSelectable(dbHelper, !AppSettings.isTextSelectable(dbHelper));
			if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
			{
				if(AppSettings.isTextSelectable(dbHelper))
					ViewUtils.setTextSelectable(bodyTextView, true);
				else
					ViewUtils.setTextSelectable(bodyTextView, false);
			}		    	
		}
		catch(Exception e)
		{
			Logger.log("setTextSelectable Error:" + e.getMessage());
		}

	}
	
	private void toggleNoteLink()
	{
		try{
			// The setting is written first, because applyNoteLink reads it back to decide which
			// branch to take.
			AppSettings.setNoteHyperlink(dbHelper, !AppSettings.isNoteHyperlink(dbHelper));
			applyNoteLink();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Flips the category-colour setting. When it is now off, or the note is new, setNoteColor("")
	 * resets the colours. Otherwise printItemCategories repaints from the current categories,
	 * which also calls setNoteColor.
	 */
	private void toggleNoteColor()
	{
		AppSettings.setNoteCategoryColor(dbHelper, !AppSettings.isNoteCategoryColor(dbHelper));

		Logger.log("setNoteColor PROP.getNoteColor(mDbHelper):" + AppSettings.isNoteCategoryColor(dbHelper));
		if(!AppSettings.isNoteCategoryColor(dbHelper) || rowId<0)
			setNoteColor("");
		else{		
			printItemCategories(categories);
		}    
	}
	
	/**
	 * Opens VCCategorize with request code 4 and the current comma-separated categories as FILTER.
	 * onActivityResult reads FILTER back. In readOnly mode it does nothing.
	 */
	final void openCategorize()
	{
		if(readOnly)
			return;
		
		Intent intent = new Intent(this, VCCategorize.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("FILTER", categories);
		startActivityForResult(intent, 4);
	}
	
	/**
	 * Both body views get the same size, mapped by AppUtils.getFontSize from the stored size step.
	 * Any failure, such as the views not existing yet, is ignored.
	 */
	private void applyTextSize()
	{
		try{
			bodyEditText.setTextSize(AppUtils.getFontSize(AppSettings.getNoteFontSize(dbHelper)));
			bodyTextView.setTextSize(AppUtils.getFontSize(AppSettings.getNoteFontSize(dbHelper)));	
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Calls AppUtils.startPasswordLogin. onResume calls this only after ScreenReceiver reports
	 * that the screen was off.
	 */
	private void applyTheme()
	{
		AppUtils.startPasswordLogin(this, dbHelper);
	}
	
	/**
	 * Raises the stored size step by one, with no upper limit here. The menu label shows the step
	 * plus one, so a stored 0 reads "(1)" and becomes "(2)" after this call.
	 */
	private void increaseFontSize()
	{
		AppSettings.setNoteFontSize(dbHelper, AppSettings.getNoteFontSize(dbHelper)+1);			
		applyTextSize();
	}
	
	/**
	 * Shows only the search row. showReplace shows both rows.
	 */
	private void showSearch()
	{
		try{
			Logger.log("showSearch");
			searchPanel.setVisibility(View.VISIBLE);
			searchRow.setVisibility(View.VISIBLE);
			replaceRow.setVisibility(View.GONE);
			searchField.requestFocus();

		}
		catch(Exception e)
		{
			Logger.log("showSearch Error:" + e.getMessage());
		}
	}
	
	private void showReplace()
	{
		try{
			searchPanel.setVisibility(View.VISIBLE);
			searchRow.setVisibility(View.VISIBLE);
			replaceRow.setVisibility(View.VISIBLE);
			searchField.requestFocus();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Used with the auto sync-mode colouring, so the search and replace widgets match the body
	 * text colour.
	 */
	private void setTextColorAll(int color)
	{
		try{
			replaceButton.setTextColor(color);
			replaceAllButton.setTextColor(color);
			replaceNextButton.setTextColor(color);
			searchField.setTextColor(color);
			replaceField.setTextColor(color);
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Offers Send, Select contact and Select links, plus Send to links when the note has links.
	 * The dialog listener receives the position of the chosen item.
	 */
	private void showSmsOptions()
	{
		String body = bodyEditText.getText().toString();
		if(body!=null)
			body.trim();

		// Send to links takes index 3 only when hasSmsLink is set, so the array has 4 entries with
		// links and 3 without.
		CharSequence[] items = new CharSequence[(hasSmsLink)?4:3];		
		items[0] = getString(R.string.send);
		items[1] = getString(R.string.select_contact);
		items[2] = getString(R.string.select_links);
		if(hasSmsLink)
			items[3] = getString(R.string.send_to_links);
		
		AlertDialog.Builder itemDialog = new AlertDialog.Builder(this);
	    itemDialog.setTitle(R.string.menu_sms);
	    itemDialog.setItems(items, new NoteDetailSmsOptionsDialogListener(this));
	    itemDialog.create().show();
		
	}
	
	/**
	 * Offers Send and Select links, plus Email to links at index 2 when the note has links, so the
	 * array has 3 or 2 entries.
	 */
	private void showEmailOptions()
	{
		String body = bodyEditText.getText().toString();
		if(body!=null)
			body.trim();

		CharSequence[] items = new CharSequence[(hasEmailLink)?3:2];		
		items[0] = getString(R.string.send);
		items[1] = getString(R.string.select_links);
		if(hasEmailLink)
			items[2] = getString(R.string.email_to_links);
		
		AlertDialog.Builder itemDialog = new AlertDialog.Builder(this);
	    itemDialog.setTitle(R.string.send_email);
	    itemDialog.setItems(items, new NoteDetailShareOptionsDialogListener(this));
	    itemDialog.create().show();
		
	}
	
	/**
	 * Asks before removing attachment index. The same listener handles both buttons, together with
	 * the entity.
	 */
	void confirmDeleteAttachment(int index, AttachEntity attachedEntity)
	{
		NoteDetailPageDeleteListener itemListener = new NoteDetailPageDeleteListener(this, attachedEntity, index);

		new AlertDialog.Builder(this)
		.setMessage(R.string.menu_delete)
		.setPositiveButton(R.string.yes, itemListener)
		.setNegativeButton(R.string.no, itemListener)
		.show();
	}
	
	/**
	 * Asks before deleting the whole note. One listener handles yes and no.
	 */
	private void confirmDelete()
	{
		NoteDetailDeleteDialogListener itemListener = new NoteDetailDeleteDialogListener(this);

		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.menu_delete) + "?")
		.setPositiveButton(R.string.yes, itemListener)
		.setNegativeButton(R.string.no, itemListener)
		.show();
	}
	
	/**
	 * Used by saveNote when an imported note's guid already has a row. A positive answer is left
	 * to the listener.
	 */
	private void confirmOverwrite()
	{
		NoteDetailConfirmDialogListener confirmListener = new NoteDetailConfirmDialogListener(this);
		new AlertDialog.Builder(this)
		.setMessage(this.getString(R.string.overwrite_item))
		.setPositiveButton(R.string.yes, confirmListener)
		.setNegativeButton(R.string.no, confirmListener)
		.show();
	}
	
	/**
	 * Starts the save on NoteDetailProgressThread, which reports to uiHandler. A failure to start
	 * is ignored.
	 */
	final void startSaveTask()
	{
		try{
			new NoteDetailProgressThread(this, uiHandler).start();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Entry point for Save, Back with changes, and menu action 20.
	 */
	final void saveNote()
	{
		try{				
			// an imported note that already exists asks before overwriting
			if(msgRowId > 0 && dbHelper.findRowIdByGuid("notes", importedNote.guid) > 0)
			{
				confirmOverwrite();
				return;			
			}

			startSaveTask();
		}
		catch(Exception e)
		{
			Logger.log("SaveNote Error: " + e.getMessage());
		}
	}
	
	/**
	 * Runs after the save. It dismisses the progress dialog, which may never have been created;
	 * the exception is ignored. A failed save keeps the activity open; with exitOnEdit a saved
	 * note always gives RESULT_OK.
	 */
	final void saveAndExit()
	{
		saveNoteToDB();
		try{
			progressDialog.dismiss();
		}
		catch(Exception e)
		{
			
		}
		
		if(!savedToDb)
			return;
		
		try
		{
			// Only a note started from shared images shows the created toast. It is named by the
			// truncated first line of the body and is skipped when that line is empty.
			if(sharedImage)
			{
				String name = AppUtils.firstLineTruncated(bodyEditText.getText().toString());		
				if(!AppUtils.isNullOrEmpty(name))
				{
					Logger.log("creaet item:" + String.format(getString(R.string.item_created), name));
					Toast.makeText(this, String.format(getString(R.string.item_created), name), Toast.LENGTH_SHORT).show();
					Logger.log("creaet item, toast.show.");
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		if(exitOnEdit)
		{
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else
			setMode(3);
	}
	
	/**
	 * Writes the note and returns nothing; the outcome is left in savedToDb. An imported note goes
	 * through insertNote or updateNote matched by guid. A local note goes through createNote or
	 * updateNote by rowId. Any exception is only logged and leaves savedToDb false.
	 */
	private void saveNoteToDB()
	{
		Logger.log("saveNoteToDB strCategories: " + categories);
		savedToDb=false;
		String body = bodyEditText.getText().toString();
		// The title is never edited on its own; it is always the truncated first line of the body.
		String title = AppUtils.firstLineTruncated(body);
		
		try
		{
			if(msgRowId > 0)
			{
				// note imported from a message
				long id = dbHelper.findRowIdByGuid("notes", importedNote.guid);
				// Source 3 plus the sender, owner and message row tie the saved note to the
				// message it came from.
				SaveParams params = new SaveParams();
				params.source = 3;
				params.senderId = importedNote.senderId;
				params.ownerGuid = importedNote.ownerGuid;
				params.messageRowId = importedNote.rowId;
				
				if(id <= 0)
				{
					ItemEntity item = new ItemEntity();
					item.title = title;
					item.body = body;
					item.category = categories;
					item.folderName = importedNote.guid;
					// Messages other than type 2 that are not item type 14 keep their sharing
					// data: the chat user as parent, the read/write flag and the parent id. Since
					// folderName holds the guid, syncState is 2 whenever the guid is not empty.
					// The other case stores a plain unshared note.
					if(importedNote.messageType != 2 && importedNote.itemType != 14)
					{
						item.parentGuid = ChatSettings.getInstance(this).getUserId();
						item.isDirty = importedNote.readWrite;
						item.parentId = importedNote.getParentId();
						if(!AppUtils.isNullOrEmpty(item.folderName))
							item.syncState = 2;
						else
							item.syncState = 0;
					}
					else
					{
						item.parentGuid = null;
						item.isDirty = false;
						item.parentId = null;
						item.syncState = 0;
					}
					id = dbHelper.insertNote(item, -1L, "", "", Integer.valueOf(0), "", params);
					// After an insert, the message row gets status 12 and the pending import for
					// this guid is cleared. The update branch sets the same status.
					dbHelper.updateIntField("im_message", importedNote.rowId, "msg_status", 12);
					dbHelper.clearImportByGuid(importedNote.guid);
					Logger.log("share task created newid:" + id);
				}
				else
				{
					// When the sender may not update this row, a warning is shown and the method
					// returns with savedToDb still false, so saveAndExit stays on the screen.
					if(!MessageHelper.isSenderAllowUpdate(dbHelper, 1, id, importedNote.senderId))
					{
						AppUtils.showAlertDialog(this, getString(R.string.warning), getString(R.string.no_permission_to_update));
						return;
					}
					dbHelper.updateNote(id, title, body, categories, null, null, null, null, params);
					dbHelper.updateIntField("im_message", importedNote.rowId, "msg_status", 12);
					if(importedNote.messageType != 2 && importedNote.itemType != 14)
					{
						// When the share mode is 2, the stored read/write flag follows the
						// imported one. For example, a stored 0 with readWrite true gives (0 == 1)
						// = false, which differs from true, so 1 is written.
						int readWrite = dbHelper.getIntField("notes", id, "item_share_readwrite", 0);
						if(dbHelper.getIntField("notes", id, "item_share_mode", 0) == 2 && importedNote.readWrite != (readWrite == 1))
						{
							if(importedNote.readWrite)
								dbHelper.updateIntField("notes", id, "item_share_readwrite", 1);
							else
								dbHelper.updateIntField("notes", id, "item_share_readwrite", 0);
						}
					}
					Logger.log("share task is updated");
				}
				// Both import branches end by syncing the message's attachments into the note row
				// found or created above.
				AttachmentUtils.syncFilesWhenImport(dbHelper, 1, id, importedNote, true);
			}
			else
			{
				SaveParams params = new SaveParams();
				params.attachments = attachmentState;
				// currentActivity 0 (set by onNewNote) creates a row. The folder comes from the
				// folder label's tag, and the link parent is added only when one was given.
				if(currentActivity == 0)
				{
					if(linkParentId >= 0)
					{
						params.linkParentId = linkParentId;
						params.linkParentType = linkParentType;
					}
					long newId = dbHelper.createNote(title, body, categories, AppUtils.getFolderTag(folderLabel), "", "", Integer.valueOf(0), "", params);
					if(AppSettings.isAlwaysAvailable(this) && newId >= 0)
					{
						// A new note's draft was stored under rowId -1, so that key is removed
						// once the create succeeds. originalText is then moved to the saved body.
						DraftStore.deleteDraft(this, 1, -1L);
						originalText = body;
					}
				}
				else
				{
					boolean updated = dbHelper.updateNote(rowId, title, body, categories, null, null, null, null, params);
					if(AppSettings.isAlwaysAvailable(this) && updated)
					{
						DraftStore.deleteDraft(this, 1, rowId);
						originalText = body;
					}
					if(saveRequested)
						SyncMessageSender.sendItem(dbHelper, AppUtils.getItemType("notes"), rowId, this, 2);
				}
			}
			
			// skipUpdateCheck is set only after a write succeeded, which marks the attachments as
			// already stored.
			if(attachmentState != null)
				attachmentState.skipUpdateCheck = true;
			savedToDb = true;
		}
		catch(Exception e)
		{
			Logger.log("saveNoteToDB Error:" + e.getMessage());
		}
	}

	/**
	 * Runs from onDestroy and only for notes opened with ACTION EDIT. It returns early when the
	 * links did not change and the note was in edit mode, or when no attachment row was updated.
	 */
	private void sendChatIfNecessary()
	{
		try
		{
			if(actionType!=1)
				return;
			
			if(linkString==null && (editable || !attachmentState.rowUpdated))
					return;
			
			Logger.log("SendChatIfNecessary link_links: " + noteRecord.linkLinks);
			Logger.log("SendChatIfNecessary strNewLink: " + linkString);
			
			//check whether account is active
			if(AppUtils.isAccountActive(dbHelper.context))
			{
				// An update is sent only while the account is active, and only when the links
				// differ from the loaded note's or an attachment row was updated.
				if(!AppUtils.isEqualNullSafe(noteRecord.linkLinks, linkString) || attachmentState.rowUpdated)
					SyncMessageSender.sendItemWhenUpdate(dbHelper, 1, rowId, null);
			}
			
			// When paired clients exist, a client sync is also started with a delay.
			if(V2vSyncHelper.countActivePairedClients() > 0)
				AppUtils.delayStartClientSyncDefault(dbHelper, true, -1, true);
		}
		catch(Exception e)
		{
			Logger.log("SendChatIfNecessary Error:" + e.getMessage());
		}
	}
	
	/**
	 * Shows the "saved" badge and hides it again after 2000 ms through
	 * NoteDetailHideSavedRunnable.
	 */
	final void showDraftSaved()
	{
		try{
			Logger.log("showDraftSaved");
			draftSavedView.setVisibility(View.VISIBLE);
			draftSavedView.findViewById(R.id.txt_saved).setVisibility(View.VISIBLE);
			draftSavedView.postDelayed(new NoteDetailHideSavedRunnable(this), 2000);
		}
		catch(Exception e)
		{
			Logger.log("showDraftSaved Error:" + e.getMessage());
		}
	}
	
	/**
	 * Builds the folder list for notes, sorted by FolderEntityComparator, with the primary group
	 * at index 0. Dialog position i is folderItems.get(i), so the listener can index the list
	 * directly.
	 */
	final void showFolderPicker()
	{
		dbHelper.loadFolders(folderItems, "notes");
		Collections.sort(folderItems, new FolderEntityComparator(dbHelper));
		
		// The primary entry has rowId -1, which matches the -1 tag that onNewNote gives the folder
		// label for the primary group.
		FolderEntity primaryFolder = new FolderEntity("", "");
		primaryFolder.itemType = "tasks";
		primaryFolder.rowId = -1;
		primaryFolder.displayName = getString(R.string.title_primary_group);
		primaryFolder.primaryFolderId = 0;
		folderItems.add(0, primaryFolder);
		
		String[] items = new String[folderItems.size()];
		for(int i=0; i<folderItems.size(); i++)
			items[i] = folderItems.get(i).getDisplayName(dbHelper, true);
		
		AlertDialog.Builder itemDialog = new AlertDialog.Builder(this);
		itemDialog.setTitle(R.string.title_select_folder);
		itemDialog.setItems(items, new NoteDetailCategoryListener(this));
		itemDialog.setNegativeButton(R.string.cancel, new NoteDetailCancelListener(this));
		itemDialog.create().show();
	}
	
	/**
	 * Fills both metadata bars with the modified date and one colour bar and name per category,
	 * then colours the note from the first category. A null list is treated as empty.
	 */
	private void printItemCategories(String strCat)
	{
		Logger.log("PrintItemCategories strCat:" + strCat);
		if(strCat==null)
			strCat="";
		
		String strNoteModifyDate="";
		// New notes (rowId -1) show no date. The stored date is converted from UTC and parsed as
		// yyyyMMddHHmmss. The year is shown only when it differs from today's year, as in "d MMM
		// yyyy" followed by the time format. A parse failure leaves the date empty.
		if(rowId>=0)
		{
			try
			{
				String relative = AppUtils.convertFromUtc(dbHelper.getModifiedDate("notes", rowId));
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				
				Date todayDate = new Date();
				Date specificDate = format.parse(relative);
				
				if(todayDate.getYear()!=specificDate.getYear())
					format = new SimpleDateFormat("d MMM yyyy " + AppUtils.timeFormat);
				else
					format = new SimpleDateFormat("d MMM " + AppUtils.timeFormat);
			
				strNoteModifyDate=format.format(specificDate);
			}
			catch(Exception e)
			{
				
			}
		
		}
		
		String strColor="";
		TextView dateText;
		LinearLayout metaLayout;
		
		// Pass 0 fills the edit bar and pass 1 the view bar with the same content, so switching
		// modes needs no repaint.
		for(int j=0; j<2; j++)
		{
			Logger.log("PrintItemCategories j:" + j);
			if(j==0)
			{
				metaLayout=editMetaLayout;
				modifiedDateView.setText(strNoteModifyDate);
				dateText=modifiedDateView;
			}
			else
			{
				metaLayout=viewMetaLayout;
				createdDateView.setText(strNoteModifyDate);
				dateText=createdDateView;
			}

			dateText.setTextColor(Color.BLACK);
			
			metaLayout.removeAllViews();
			metaLayout.setGravity(Gravity.CENTER_VERTICAL);

			if(AppUtils.isNullOrEmpty(strCat))
			{
				TextView noCategoryTextView=new TextView(this);
				noCategoryTextView.setPadding(0, 0, 0, 0);			
				noCategoryTextView.setText(R.string.not_categorized);
				noCategoryTextView.setTextSize((float)14);
				noCategoryTextView.setTextColor(Color.BLACK);
				noCategoryTextView.setGravity(Gravity.CENTER_VERTICAL);			
			
				LayoutParams lpLinear=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lpLinear.setMargins(10, 0, 0, 0);
				metaLayout.addView(noCategoryTextView, lpLinear);
			}
			else
			{
				try{
					LayoutParams lpColor=new LayoutParams(V2vConfig.colorBarWidth, LayoutParams.FILL_PARENT);
			        lpColor.setMargins(1, 1, 8, 1);
			        
			        LayoutParams lpText=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			        lpText.setMargins(2, 0, 5, 0);
			        
			        metaLayout.setPadding(5, 0, 5, 0);		

			        LayoutParams lpImage=new LayoutParams(25, 25);
			        lpImage.setMargins(0, 0, 0, 0);
			        
			        // Categories are comma-separated names. For example, "Work,Home" gives two
			        // colour bars and two labels, each colour looked up by name in dbHelper.
			        String[] CatSelected = strCat.split(",");
			        
					for(int i=0; i<CatSelected.length; i++)
					{
						String strCatColor=dbHelper.getCategoryColor(CatSelected[i]);
						
						// Only the first category's colour name is kept. With no categories it
						// stays empty, and setNoteColor then falls back to the row's stored colour
						// or the default.
						if(i==0)
							strColor=strCatColor;
						
						LinearLayout colorPanel = new LinearLayout(this);
						colorPanel.setBackgroundColor(CategoryColors.getDefaultColorByName(strCatColor));
						metaLayout.addView(colorPanel, lpColor);				
					
						TextView categoryNameText = new TextView(this);						
						categoryNameText.setLines(1);
						categoryNameText.setText(CatSelected[i]);
						categoryNameText.setTextColor(Color.BLACK);
						categoryNameText.setTextSize((float)14);
						metaLayout.addView(categoryNameText, lpText);				
					}
				}
				catch(Exception e)
				{
					Logger.log("PrintItemCategories Error:" + e.getMessage());
				}
				
			}
		}
		
		setNoteColor(strColor);
	}
	
	/**
	 * Opens the link menu for this row with type 3 and the launch category filter.
	 */
	final void openLinkedItem()
	{
		LinkUtils.showLinkMenu(this, rowId, 3, categoryFilter);
	}
	
	boolean searchNextWithNotice(boolean isDownDirect)
	{
		return searchNext(isDownDirect, true);
	}
	
	/**
	 * Works on the whole text for option 2. Otherwise it works on the current selection. It
	 * returns true only when text was replaced.
	 */
	boolean replaceText(int option)
	{
		try{
			//0 replace and stop
			//1 replace and go next
			//2 replace all
			
			String strReplaceIn = bodyEditText.getText().toString();
			String strSearch=searchField.getText().toString();
			String strReplace=replaceField.getText().toString();
			
			Logger.log("Replace strSearch:" + strSearch);
			Logger.log("Replace strReplace:" + strReplace);	
			
			if(strReplace==null)
				strReplace="";		

			if(AppUtils.isNullOrEmpty(strSearch))
			{
				showToast(getString(R.string.enter_search_string));
				return false;
			}
			
			if(AppUtils.isNullOrEmpty(strReplaceIn))
				return false;
			
			// Replace all swaps every non-overlapping match and reports how many there were. For
			// example, "a-b-a" with a→x becomes "x-b-x" and shows 2.
			if(option==2)
			{	
				if(strReplaceIn.indexOf(strSearch)>=0)
				{	
					int c1=countOccurrences(strReplaceIn, strSearch);
				
					strReplaceIn=strReplaceIn.replace(strSearch, strReplace);
					bodyEditText.setText(strReplaceIn);
					
					showToast(getString(R.string.string_replaced) + " " + c1);	
					return true;
				}
				
				showToast(getString(R.string.not_found));
				return false;
			}
			
			String strSelected;

			try
			{
				// A selection that cannot be cut out, such as one with its start after its end, is
				// treated as empty.
				strSelected = strReplaceIn.substring(bodyEditText.getSelectionStart(), bodyEditText.getSelectionEnd());
			}
			catch(Exception e)
			{
				Logger.log("Replace Error:" + e.getMessage());
				strSelected = "";
			}

			// strSelected is not read again after searchNext. So when the selection did not hold
			// the term, this call only selects the next match and ends by returning false, and the
			// next call replaces it. For example, "cat hat cat" with a caret at 0 selects 0–3
			// first; pressing again turns it into "dog hat cat".
			if(!AppUtils.isEqualNullSafe(strSelected, strSearch))
			{
				if(!searchNext(true, false))
				{
					showToast(getString(R.string.not_found));
					return false;
				}
				
				if(option==0)
					return false;
			}
			
			if(AppUtils.isEqualNullSafe(strSelected, strSearch))
			{
				int pos1=bodyEditText.getSelectionStart();
				Logger.log("Replacing text");
				StringBuilder buf = new StringBuilder(bodyEditText.getText().toString());
				buf.replace(bodyEditText.getSelectionStart(), bodyEditText.getSelectionEnd(), strReplace);
				bodyEditText.setText(buf.toString());
				// The replacement is left selected. Replace next then searches on from it, and
				// because lastSearch is unchanged the search starts one character later.
				bodyEditText.setSelection(pos1,pos1+strReplace.length());
				
				if(option==1)
					searchNext(true, false);
				return true;
			}
		}
		catch(Exception e)
		{			
			Logger.log("Replace Error:" + e.getMessage());
		}
		
		return false;
	}

	/**
	 * Selects the next match, going down or up from the caret and wrapping around the text. On
	 * success it hides the keyboard and focuses the body. It returns false when nothing is found,
	 * whether or not a toast is shown.
	 */
	private boolean searchNext(boolean isDownDirect, boolean showNotFound)
	{
		try{
			Logger.log("SearchNext");
			String strSearch, strText;
			int nNextPos, nStartPos, nFindStart;
			
			nStartPos = bodyEditText.getSelectionStart();
			strText = bodyEditText.getText().toString();
			strSearch = searchField.getText().toString();
			
			if(AppUtils.isNullOrEmpty(strSearch))
			{
				showToast(getString(R.string.enter_search_string));
				return false;
			}
			
			if(AppUtils.isNullOrEmpty(strText))
			{
				if(showNotFound)
					showToast(getString(R.string.not_found));
				return false;
			}
			
			if(isDownDirect)
			{
				// When the same term is searched again, the current match is already selected with
				// its start at the caret, so the search begins one character later to skip it.
				// Example: in "abcabc", with "bc" selected at 1, the search starts at 2 and finds
				// 4. A new term searches from the caret itself.
				if(lastSearch.compareTo(strSearch)!=0)
					nFindStart=nStartPos;
				else
					nFindStart=nStartPos+1;
				
				nNextPos=strText.indexOf(strSearch, nFindStart);
				
				if(nNextPos<0)
				{			
					nNextPos=strText.indexOf(strSearch, 0);
				}
			}
			else
			{
				// Going up with the same term starts one character before the selected match, so
				// that match is skipped. For example, in "abcabc" with "bc" selected at 4, the
				// search starts at 3 and finds 1.
				if(lastSearch.compareTo(strSearch)!=0)
					nFindStart=nStartPos;
				else
					nFindStart=nStartPos-1;
				
				nNextPos=strText.lastIndexOf(strSearch, nFindStart);
				
				// Nothing before the caret means the search wraps to the last match in the text.
				if(nNextPos<0)
				{
					nNextPos=strText.lastIndexOf(strSearch, strText.length()-1);
				}
			}
			
			Logger.log("SearchNext strSearch:" + strSearch);
			Logger.log("SearchNext startPos:" + nStartPos);
			Logger.log("SearchNext nextPos:" + nNextPos);
			
			// The term is remembered even when nothing was found. The next search for it therefore
			// begins one character past the caret.
			lastSearch=strSearch;
			if(nNextPos>=0)
			{
				AppUtils.hideKeyboard(this, searchField);
				bodyEditText.setSelection(nNextPos, nNextPos+strSearch.length());			
				bodyEditText.requestFocus();
				return true;
			}
			else
			{
				if(showNotFound)
				{
					showToast(getString(R.string.not_found));
					return false;
				}
			}
		}
		catch(Exception e)
		{
			Logger.log("SearchNext Error:" + e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Counts non-overlapping matches. For example, "aaaa" with "aa" gives 2, because each match
	 * moves the search past its own length. x must not be empty, or the position would never
	 * advance; replaceText rejects an empty term before it calls this.
	 */
	private int countOccurrences(String s, String x)
	{
		int nCounter = 0, nPos=0;
		
		try{
			while(nPos!=-1)
			{
				nPos=s.indexOf(x, nPos);
				if(nPos!=-1)
				{
					nCounter++;
					nPos=nPos+x.length();
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		return nCounter;
	}
	
	/**
	 * Opens VCSearchpad in group-select mode with request code 30. targetType is kept so the
	 * result can go to contact selection (1) or editing (2).
	 */
	void selectLinkTarget(int targetType)
	{
		linkTargetType=targetType;
		Intent intent = new Intent(this, VCSearchpad.class);
		intent.putExtra("TITLE", getString(R.string.select_links));
		intent.putExtra("SELECT", true);
		intent.putExtra("GROUP", true);
		startActivityForResult(intent, 30);
	}
	
	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Opens VCContactpad to pick contacts with mobile numbers, using request code 15. The result
	 * is sent to the message dialog together with the body.
	 */
	final void openContactPicker()
	{
		Intent intent = new Intent(this, VCContactpad.class);
		intent.putExtra("SELECT_LINK", true);
		intent.putExtra("SELECT_MOBILE", true);
		startActivityForResult(intent, 15);
	}
	
	/**
	 * Prepares an empty or prefilled editor. On licensed builds it also shows the folder.
	 * Categories come from categoryFilter, rowId is reset to -1, and setMode(0) makes the next
	 * save create a row.
	 */
	protected void onNewNote()
	{
		try {
			setHeaderTitle(getString(R.string.create_note));
						
			if(AppSettings.isEntOrUsbLicensed(dbHelper))
			{
				try
				{
					folderLayout.setVisibility(View.VISIBLE);
					folderLabel.setBackgroundResource((R.drawable.buttonimg));
			    	
			    	// fill folder name
			        String folderId=AppUtils.extractVcTagValue(categoryFilter, "groupid");
			        String folderName=dbHelper.getFolderNameById(folderId, "notes");
			        if(AppUtils.isNullOrEmpty(folderName) && !AppUtils.isEqualNullSafe(folderId, "-1"))
			        {
			        	folderId=dbHelper.getSetting("default_group", "notes", "");
			        	folderName=dbHelper.getFolderNameById(folderId, "notes");
			        }
			        
					if(AppUtils.isNullOrEmpty(folderName))
			        {
						folderLabel.setText(R.string.title_primary_group);
						// The label's tag holds the folder id as a Long, and -1 means the primary
						// group. A non-numeric id makes parseLong throw, and the catch falls back
						// to the primary group.
						folderLabel.setTag(Long.valueOf(-1L));
			        }
			        else
			        {
			        	folderLabel.setText(folderName);
			        	folderLabel.setTag(Long.valueOf(Long.parseLong(folderId)));
			        }
			        		
					folderLabel.setOnClickListener(new NoteDetailFolderClickListener(this));
			    }
			    catch(Exception e)
			    {
			    	folderLabel.setText(R.string.title_primary_group);
			    	folderLabel.setTag(Long.valueOf(-1L));
			    }
			}
			
			categories=AppUtils.extractVcTagValue(categoryFilter, "cate_names");
			rowId=-1;
			printItemCategories(categories);
			enableEdit(true);
			// defaultText comes from shared plain text in onCreate. Without it the editor starts
			// empty.
			if(defaultText==null)
				bodyEditText.setText("");
			else
				bodyEditText.setText(defaultText);
			// Setting the text above may trigger the text watcher, so modified is cleared
			// afterwards to keep a fresh note unchanged.
			modified=false;
			bodyEditText.requestFocusFromTouch();
			setMode(0);
		} catch (Exception e) {
			showErrorDialog("Error ", e.getMessage());
		}
	}
	
	/**
	 * Shows a note carried by a message, in view mode. The body, categories and attachments come
	 * from the message XML and the message row; nothing is read from the notes table.
	 */
	protected void openImportedNote(long fromMsgId)
	{
		try
		{
			rowId=-1;
			Logger.log("OpenImportNotePage messageRowID:" + fromMsgId);
			
			setHeaderTitle(getString(R.string.note_name));
			
			importedNote=new MessageEntity();
			dbHelper.loadMessage(fromMsgId, importedNote);
			
			Logger.log("me:" + importedNote.messageXml);
			
			bodyEditText.setText(AppUtils.extractVcTagValue(importedNote.messageXml, "body"));
			categories=AppUtils.extractVcTagValue(importedNote.messageXml, "categories");
			printItemCategories(categories);
			attachmentState.v2vLoadToBuffer(dbHelper, importedNote);
			
			if(attachmentState.getAttachedFileCount()>0)
	    	{
	    		// The list is refreshed 300 ms later through a posted runnable, once the strip is
	    		// laid out.
	    		attachmentList.postDelayed(new NoteDetailRefreshRunnable(this), 300);
	    	}
			
			modified=false;
			// Imported notes open read-only. enableEdit(false) then uses the editing header,
			// because msgRowId is set.
			enableEdit(false);
			setMode(1);
			applyNoteLink();
			
			if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB && AppSettings.isTextSelectable(dbHelper))
				ViewUtils.setTextSelectable(bodyTextView, true);
		}
		catch (Exception e) {
				showErrorDialog("OpenImportNotePage Error ", e.getMessage());
		}
	}
	
	/**
	 * Loads row rowID into noteRecord and fills the views from it. Attached and deleted file lists
	 * are copied into attachmentState. It opens in edit mode when note_open_edit is "True" or
	 * exitOnEdit is set.
	 */
	protected void openEditNote(long rowID) {
		try {
			this.rowId=rowID;
			String strEditMode = dbHelper.getSetting("note_open_edit", "notes", "False");
			
			setHeaderTitle(getString(R.string.note_name));
			
			dbHelper.loadItem("notes", rowId);
			noteRecord=new ItemEntity();
			dbHelper.fillItem(noteRecord, true);
			
			attachmentState.attachedFilesToBuffer(rowID, 1, noteRecord.attachFiles, false);
			attachmentState.attachedFilesToBuffer(rowID, 1, noteRecord.deleteFiles);
	    		
			// load folder info
			if(AppSettings.isEntOrUsbLicensed(dbHelper))
		    {
				// On licensed builds, the folder bar appears only when the note has a primary
				// folder above 0.
				if(noteRecord.primaryFolder>0)
				{
					try
					{
						folderLayout.setVisibility(View.VISIBLE);
						String category=dbHelper.getFolderName(noteRecord.primaryFolder, "notes");
						folderLabel.setText(category);
					}
					catch(Exception e)
					{
						
					}
				}
		    }
	        
	        if(AppUtils.isNullOrEmpty(dbHelper.getLinks()))
            {
            	LinkUtils.enableLinks(false,linkIconView);
            	hasEmailLink=false;
            	hasSmsLink=false;
            }	
            else
            {
            	LinkUtils.enableLinks(true,linkIconView);
            	hasEmailLink=true;
            	hasSmsLink=true;
            }
			
			bodyEditText.setText(noteRecord.body);
			categories = noteRecord.category;
			printItemCategories(categories);
			// Cleared after setText, so loading a note never counts as an edit.
			modified = false;
			if (strEditMode.compareTo("True") == 0 || exitOnEdit) {
				enableEdit(true);
			} else {
				enableEdit(false);
			}
			setMode(1);
			Logger.log("OpenEditNotePage, bExitOnEdit:" + exitOnEdit);
			if(exitOnEdit && editButtonLayout!=null)
			{
				editButtonLayout.setVisibility(View.GONE);	
				Logger.log("OpenEditNotePage, ll_edit_button gone");
			}
			applyNoteLink();
			
			if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB && AppSettings.isTextSelectable(dbHelper))
				ViewUtils.setTextSelectable(bodyTextView, true);
			
			// The attachment strip is reloaded 300 ms later through NoteDetailReloadRunnable when
			// the note has files.
			if(attachmentState.getAttachedFileCount()>0)
	    	{
	    		attachmentList.postDelayed(new NoteDetailReloadRunnable(this), 300);
	    	}
		} catch (Exception e) {
			showErrorDialog("Error ", e.getMessage());
		}
	}

	/**
	 * Reads back the keys written by onSaveInstanceState. A missing isEditable counts as editable.
	 * View mode is not applied again here; it stays whatever the open path chose in onCreate.
	 */
	protected void restoreState(Bundle savedInstanceState) {
		try {
			setMode(Integer.valueOf(savedInstanceState
					.getInt("mCurrentActivity")));
			try {
				editable = savedInstanceState.getBoolean("isEditable");
			} catch (Exception e) {
				editable = true;
			}
			categories=savedInstanceState.getString("strCategories");
			printItemCategories(categories);
			if(editable)
				enableEdit(true);
			modified = savedInstanceState.getBoolean("isModified");
		} catch (Exception e) {
			showErrorDialog("Error ", e.getMessage());
		}
	}
	
	/**
	 * Rebuilds the overflow actions. Their ids are the cases in handleMenuAction. Edit mode and
	 * imported notes get Save, Cancel and text tools. View mode gets sharing, Edit, email, SMS and
	 * display toggles. Categorize is always added last.
	 */
	void buildActionMenu()
	{		
		try{
			headerBar.clearActions();
			if(editable || msgRowId > 0)
			{
				if(!readOnly)
					headerBar.addAction(4, R.string.save, R.drawable.ic_save32);
				
				headerBar.addAction(5, R.string.cancel, R.drawable.ic_cancel32);
				
				// Delete is offered while editing only for notes that were opened rather than
				// created, and never for imported ones.
				if(actionType>0 && msgRowId<=0)
			    	headerBar.addAction(14, R.string.menu_delete, R.drawable.ic_delete32);
	
				// Imported notes stop here, after Save, Cancel and possibly Delete, so the
				// Categorize action at the end is skipped.
				if(msgRowId>0)
					return;
				
				if(actionType>0)
					headerBar.addAction(15, R.string.readonly, R.drawable.ic_read32);
			    
			    // The size label shows the stored step plus one, matching increaseFontSize.
			    headerBar.addAction(10, getString(R.string.menu_size) + " (" + (AppSettings.getNoteFontSize(dbHelper)+1) + ")", R.drawable.fontsize32);
			    
			    if(AppSettings.isNoteCategoryColor(dbHelper))
			    	headerBar.addAction(11, R.string.categor_color, R.drawable.selectcolor32);
			    else
			    	headerBar.addAction(11, R.string.categor_color, R.drawable.selectcolor32b);
			    
			    if(AppSettings.isNoteHyperlink(dbHelper))
			    	headerBar.addAction(12, R.string.text_link, R.drawable.link32);
			    else
			    	headerBar.addAction(12, R.string.text_link, R.drawable.link32b);
			    
			    headerBar.addAction(17, R.string.search, R.drawable.search32);
			    headerBar.addAction(19, R.string.replace);
			    headerBar.addAction(18, R.string.select_all);
			}
			else
			{
				// The sharing actions are offered only when the account is active or MessageHelper
				// allows them, based on the note's parent, sync state and folder.
				if(AppUtils.isAccountActive(this))
					headerBar.addAction(21, R.string.send_to_friend, R.drawable.share2users);	
				
				if(MessageHelper.isShareModeAllowed(this, noteRecord.parentGuid, noteRecord.syncState, noteRecord.isDirty, noteRecord.folderName))
					headerBar.addAction(22, R.string.comment, R.drawable.comment32);					
				
				if(MessageHelper.isOwnerBuddy(this, noteRecord.parentGuid, noteRecord.syncState))
					headerBar.addAction(23, R.string.resend_item, R.drawable.update_share);		
				
				headerBar.addAction(8, R.string.menu_edit, R.drawable.ic_edit32);
				
				if(showDelete)
				{				
			    	headerBar.addAction(14, R.string.menu_delete, R.drawable.ic_delete32);
				}
			    
				headerBar.addAction(13, R.string.send_email, R.drawable.email32);
				
				if(WidgetHelper.isAvailable(this))
					headerBar.addAction(9, R.string.menu_sms, R.drawable.sms32);
			    
			    headerBar.addAction(10, getString(R.string.menu_size) + " (" + (AppSettings.getNoteFontSize(dbHelper)+1) + ")", R.drawable.fontsize32);
			    
			    if(AppSettings.isNoteCategoryColor(dbHelper))
			    	headerBar.addAction(11, R.string.categor_color, R.drawable.selectcolor32);
			    else
			    	headerBar.addAction(11, R.string.categor_color, R.drawable.selectcolor32b);
			    
			    if(AppSettings.isNoteHyperlink(dbHelper))
			    	headerBar.addAction(12, R.string.text_link, R.drawable.link32);
			    else
			    	headerBar.addAction(12, R.string.text_link, R.drawable.link32b);
			    
			    if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
			    {
				    if(AppSettings.isTextSelectable(dbHelper))
				    	headerBar.addAction(16, R.string.text_selectable, R.drawable.btn_check_on);
				    else
				    	headerBar.addAction(16, R.string.text_selectable, R.drawable.btn_check_off);
			    }	
			}
					
		    headerBar.addAction(7, R.string.categorize, R.drawable.btncaticon);
		}
		catch(Exception e)
		{
			Logger.log("BuildActionMenu Error:" + e.getMessage());
		}
	}
	
	/**
	 * Switches between the edit frame and the view frame and rebuilds the header.
	 */
	void enableEdit(boolean editable)
	{
		 this.editable=editable;
		 boolean bModifyBackup=modified;
		 if (this.editable) {
			 	Logger.log("EnableEdit True");
			 	editFrame.setVisibility(View.VISIBLE);
			 	viewFrame.setVisibility(View.GONE);			 	
			 	if(headerLabel!=null && editModeLabel!=null)
			 		editModeLabel.setText(R.string.menu_view);
			 	// The text on entry becomes the baseline that saveDraftOnExit compares against.
			 	originalText=bodyEditText.getText().toString();
			 	
			 	if(AppSettings.isAlwaysAvailable(this))
				{
			 		// A stored draft that differs from the body is offered through the
			 		// unsaved-draft dialog. The auto-save runnable is then started at once;
			 		// onDestroy removes it.
			 		String oldDraft=DraftStore.loadDraft(this, 1, rowId);
			 		
			 		if(!AppUtils.isNullOrEmpty(oldDraft))
					{
						if(oldDraft.compareTo(bodyEditText.getText().toString())!=0)
							showUnsavedDraftDialog(oldDraft);
					}
			 		
			 		draftHandler=new Handler();			 		
		    		draftRunnable = new NoteDetailAutoSaveRunnable(this);
		    		draftHandler.postDelayed(draftRunnable, 0);			 		
				}
			 	
			 	setEditingHeader();
			 	
			} else {
				Logger.log("EnableEdit False:" + bodyEditText.getText());
				// The view copy keeps spans, so AppUtils.setViewText can mark the search key from
				// the SEARCH extra, and links are added on top.
				bodyTextView.setText(bodyEditText.getText(), TextView.BufferType.SPANNABLE);
				AppUtils.setViewText(bodyTextView, searchKey);
				
				AppUtils.addLinks(bodyTextView, false);
				
				editFrame.setVisibility(View.GONE);
				viewFrame.setVisibility(View.VISIBLE);
				if(headerLabel!=null && editModeLabel!=null)
			 		editModeLabel.setText(R.string.menu_edit);
				
				// Local notes get the view header with an Edit action. Imported notes keep the
				// Save/Cancel header.
				if(msgRowId<=0)
					setEditHeader();
				else
					setEditingHeader();
			}
		 
		 // Putting the flag back means that switching modes, including the setText above, is never
		 // treated as an edit.
		 modified=bModifyBackup;
		 
		 try{
			if(AppUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB)
				WidgetHelper.refreshOptionsMenu(this);
		 }
		 catch(Exception e)
		 {
			 
		 }
	}
	
	/**
	 * Paints the note in its category colour. Otherwise it uses the auto sync-mode scheme or the
	 * dark scheme.
	 */
	private void setNoteColor(String strColor)
	{
		try
		{			
			Logger.log("setNoteColor strColor:" + strColor);
			Logger.log("setNoteColor mRowId:" + rowId);
			bodyEditText.setHintTextColor(themeHintColors); // the theme's hint, as on a note that never had a category; the branches below set their own
			
			// The category branch runs only when category colours are on and there is either a
			// saved row or a given colour. A new note with no categories falls to the default
			// branch.
			if(AppSettings.isNoteCategoryColor(dbHelper) && (rowId>=0 || !AppUtils.isNullOrEmpty(strColor)))
			{
				// With no colour given, the note row's stored colour is used. Otherwise the first
				// name in a comma-separated list is used; for example, "red,blue" gives "red".
				String strColorCode="";
				if(AppUtils.isNullOrEmpty(strColor))
					strColorCode=dbHelper.getNoteColor(rowId);
				else
				{
					try{
						String[] colors = strColor.split(",");
						if(colors.length>0)
							strColorCode=colors[0];
					}
					catch(Exception e)
					{
						
					}
				}
		
				Logger.log("strColorCode:" + strColorCode);
				
				// A found colour is painted as the background. The remaining code handles a note
				// whose colour name is empty, and it matches the default branch.
				if(!AppUtils.isNullOrEmpty(strColorCode))
				{
					int colorInt=CategoryColors.resolveColorName(strColorCode);
					backgroundLayout.setBackgroundColor(colorInt);
					
					bodyEditText.setTextColor(Color.WHITE);
					bodyEditText.setHintTextColor(Color.WHITE); // as the text: on a mid colour (red, grey) only white reads
					bodyTextView.setTextColor(Color.WHITE);
					
					if(AppUtils.isSyncModeAuto())
					{
						noteColorLayout.setBackgroundColor(Color.WHITE);
						return;
					}
					noteColorLayout.setBackgroundColor(Color.BLACK);
					return;
				}
				
				noteColorLayout.setBackgroundColor(Color.BLACK);
				backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				
				if(AppUtils.isSyncModeAuto())
				{	
					bodyEditText.setTextColor(linkTextColor.intValue());
					bodyTextView.setTextColor(linkTextColor.intValue());
					backgroundLayout.setBackgroundColor(Color.WHITE);
					setTextColorAll(linkTextColor);
					return;
				}
				
				backgroundLayout.setBackgroundColor(Color.BLACK);
				bodyEditText.setTextColor(Color.WHITE);
				bodyEditText.setHintTextColor(Color.GRAY);
				bodyTextView.setTextColor(Color.WHITE);
			}
			else
			{
				noteColorLayout.setBackgroundColor(Color.BLACK);
				backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				
				if(AppUtils.isSyncModeAuto())
				{	
					bodyEditText.setTextColor(linkTextColor.intValue());
					bodyTextView.setTextColor(linkTextColor.intValue());
					backgroundLayout.setBackgroundColor(Color.WHITE);
					setTextColorAll(linkTextColor);
					return;
				}
				
				backgroundLayout.setBackgroundColor(Color.BLACK);
				bodyEditText.setTextColor(Color.WHITE);
				bodyEditText.setHintTextColor(Color.GRAY);
				bodyTextView.setTextColor(Color.WHITE);
			}
		}
		catch(Exception e)
		{
			Logger.log("setNoteColor Error:" + e.getMessage());
		}
	}
	
	/**
	 * Shows the stored draft as the message, with Discard, Apply and Cancel. One listener takes
	 * the draft and handles all three buttons.
	 */
	private void showUnsavedDraftDialog(String draft)
	{
		try{
			NoteDetailUnsavedDraftDialogListener itemListener=new NoteDetailUnsavedDraftDialogListener(this, draft);
			
			AlertDialog alert =new AlertDialog.Builder(this)
									.setTitle(R.string.unsaved_note)
									.setMessage(draft)
									.setNeutralButton(R.string.discard_draft, itemListener)
									.setPositiveButton(R.string.apply, itemListener)
									.setNegativeButton(R.string.cancel, itemListener)
									.show();
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			// The draft text is shown in the small text style so that long drafts fit.
			messageText.setTextAppearance(this, android.R.style.TextAppearance_Small);    
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Maps the action ids added in buildActionMenu to their handlers. It returns false for unknown
	 * ids, so onMenuItemSelected can pass them to the base class.
	 */
	boolean handleMenuAction(int id) {
		boolean handled = true;
		switch (id) {
		case 4:
			saveNote();
			break;
		case 5:
			setMode(3);
			break;
		case 7:
			openCategorize();
			break;
	    case 8:
	    	enableEdit(true);
	    	break;
	    case 9:
	    	showSmsOptions();
	    	break;
	    case 10:
	    	increaseFontSize();
	    	break;
	    case 11:
	    	toggleNoteColor();
	    	break;
	    case 12:
	    	toggleNoteLink();
	    	break;
	    case 13:
	    	showEmailOptions();
	    	break;
	    case 14:
	    	confirmDelete();
	    	break;
		// The read-only action shows the note in view mode again, rebuilds the view bar and
		// repaints its categories, because the bar is emptied before it is filled again.
		case 15:
			enableEdit(false);
			setButtonBar(false);
			printItemCategories(categories);
			break;
	    case 16:
	    	toggleTextSelectable();
	    	break;
	    case 17:
	    	showSearch();
	    	break;
	    case 18:
	    	if(bodyEditText!=null)
			{
	    		bodyEditText.selectAll();
				bodyEditText.requestFocus();
			}
	    	break;
	    case 19:
	    	showReplace();
	    	break;
		case 20:	// save and send the update
			saveRequested=true;
			saveNote();
			break;
	    case 21:
	    	showShareDialog();
	    	break;
	    case 22:
	    	MessageHelper.openEditComment(this, 1, noteRecord.rowId);
	    	break;
	    // Resending an unsynced note (syncState 0) selects users by the note's categories. A
	    // synced note is resent by its row.
	    case 23:
	    	if(noteRecord.syncState==0)
	    		MessageHelper.showSelectUsersDialog(dbHelper, 7, -1L, 3, noteRecord.category);
	    	else
	    		MessageHelper.showSelectUsersDialog(dbHelper, 1, noteRecord.rowId, 3);
	    	break;
		default:
			handled = false;
			break;
		}

		return handled;
	}
	
	/**
	 * Shows an error with a single cancel button handled by NoteDetailCancelDialogListener.
	 */
	protected void showErrorDialog(String title, String msg) {
		new AlertDialog.Builder(VCNotedetail.this).setMessage(msg).setTitle(title).setCancelable(true)
				.setNeutralButton(android.R.string.cancel, new NoteDetailCancelDialogListener(this)).show();
	}
	
	/**
	 * Builds the friends layout for this note from its share fields, then opens the edit dialog
	 * that contains it.
	 */
	private void showShareDialog()
	{
		LinearLayout ll=new LinearLayout(this);
		
		MessageHelper.getFriendsLayout(this, dbHelper, 1, noteRecord.rowId, noteRecord.parentId, noteRecord.parentGuid, noteRecord.folderName, 16, noteRecord.isDirty, noteRecord.syncState, noteRecord.category, false, ll);
		MessageHelper.showEditDialog(dbHelper, 1, noteRecord.rowId, noteRecord.syncState, ll);
	}
	
	/**
	 * The body's context menu keeps its items while editing. In view mode every item is hidden.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		try
		{
			if(!editable)
			{
				for(int i=0; i<menu.size(); i++)
					menu.getItem(i).setVisible(false);
				
				Logger.log("onCreateContextMenu false:" + menu.size());
			}
			else
			{
				for(int i=0; i<menu.size(); i++)
					menu.getItem(i).setVisible(true);
				
				Logger.log("onCreateContextMenu true:" + menu.size());
			}
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if(handleMenuAction(item.getItemId()))
			return true;

		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Back first closes a zoomed attachment. Otherwise it goes to onBackAction. Either way the key
	 * is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(attachmentAdapter!=null && attachmentAdapter.zoomed)
			{
				attachmentAdapter.clickZoomedView();
				return true;
			}
			else
			{
				onBackAction();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * With unsaved changes, Back saves the note, and saveAndExit leaves afterwards. Without
	 * changes it leaves at once through setMode(3).
	 */
	final void onBackAction()
	{
		if(modified) {
			saveNote();
		} else {
			setMode(3);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		restoreState(state);
	}
	
	/**
	 * Wires the screen, database and intent in a fixed order, then opens the note.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		AppUtils.promptLicense(this);
		
		// A window feature must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_detail);		
									
		// The screen on/off receiver lets onResume ask for the password again after the screen was
		// off. onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);
		
		Bundle extras;
		// The database is opened before the extras are read and the views are built, because
		// setButtonBar and the open paths query it.
		dbHelper = new ContactDatabase(this);
		dbHelper.open();
		AppUtils.initCommon(this, dbHelper);
		
		extras = getIntent().getExtras();
		if (extras != null) {
			try {
				msgRowId = extras.getLong("msg_rowid",-1);
				readOnly = extras.getBoolean("readonly",false);
			} catch (Exception e) {
				msgRowId=-1;
			}
			
			try {
				// A missing ACTION means create and "EDIT" means edit. Any other string leaves
				// actionType at -1, so neither onNewNote nor openEditNote runs.
				String strAction = extras.getString("ACTION");
				try {
					if(strAction==null)
						actionType = 0;
					else
					{
						if(strAction.compareTo("CREATE") == 0)
							actionType = 0;
						if(extras.getString("ACTION").compareTo("EDIT") == 0)
							actionType = 1;
					}
				} catch (Exception e) {// create new item
					actionType = 0;
				}
				
				try {
					if(actionType==0)
					{
						Intent it=getIntent();
						Logger.log("intent.getType():" + it.getType());
						// For a create, shared plain text becomes the initial body, trimmed. A
						// missing type throws and is ignored here.
						if(it.getType().equals("text/plain")) {
							defaultText=it.getStringExtra(Intent.EXTRA_TEXT);
							if(defaultText!=null)
								defaultText=defaultText.trim();
							Logger.log("strDefaultText:" + defaultText);
						}
					}
				} catch (Exception e) {
				}
				
				try
				{
					linkParentId = extras.getLong("LINK_PARENT_ID", -1);
				}
				catch (Exception e) {
					Logger.log("LINK_PARENT_ID is empty");
					linkParentId=-1;
				}
	
				try
				{
					linkParentType = extras.getInt("LINK_PARENT_TYPE", -1);
				}
				catch (Exception e) {
					Logger.log("LINK_PARENT_TYPE is empty");
					linkParentType=-1;
				}
				
				Logger.log("linkParentID:" + linkParentId);
				Logger.log("linkParentType:" + linkParentType);
			} catch (Exception e) {
				Logger.log("Cannot get ACTION:" + e.getMessage());
			}
			
			try
			{
				showDelete = extras.getBoolean("SHOW_DELETE");
			}
			catch(Exception e)
			{
				showDelete=false;
			}
			
			try {
				searchKey = extras.getString("SEARCH");
			} catch (Exception e) {
				Logger.log("Cannot get searchKey" + e.getMessage());
				searchKey = "";
			}
			
			Logger.log("strSearchKey:" + searchKey);
			
			try {
				// ROWID arrives as a string. A value that is not a number is logged and leaves
				// paraRowId at -1.
				String strRowID=extras.getString("ROWID");			
				if(strRowID!=null)
					paraRowId = Long.parseLong(strRowID);
			} catch (Exception e) {
				Logger.log("Cannot get ROWID:" + e.getMessage());
			}
				
			try {
				widgetId=extras.getString("WIDGETID");
			} catch (Exception e) {
				widgetId="";
			}
			
			try
			{
				String strCategory=extras.getString("CATEGORY");
				// A missing CATEGORY becomes an empty filter, so onNewNote's tag lookups get a
				// non-null string.
				categoryFilter = strCategory==null ? "" : strCategory;
			}
			catch(Exception e)
			{}
			
			try
			{
				exitOnEdit = extras.getBoolean("EXIT_ON_EDIT");
			}
			catch(Exception e)
			{
				exitOnEdit=false;
			}
		}
		
		// msgRowId and exitOnEdit are already read at this point, and the views depend on them.
		initViews();
		setHeaderTitle(getString(R.string.edit_note));
		
		Logger.log("bExitOnEdit:" + exitOnEdit);
		Logger.log("openFromMsgID:" + msgRowId);
		Logger.log("OnCreate paraRowID:" + paraRowId);
		// An imported note takes priority. Otherwise actionType chooses editing row paraRowId or
		// starting a new note.
		if(msgRowId>0)
		{
			openImportedNote(msgRowId);
		}
		else
		{
			if(actionType >=0)
			{	
				if (actionType == 1)
					openEditNote(paraRowId);
	
				if (actionType == 0)
					onNewNote();
			}
		}
		
		Logger.log("strWidgetID 2:" + widgetId);

		try {
			savedInstanceState.getBoolean("isResumedActivity");
		} catch (Exception e) {
		}
		
		// The draft-saved receiver is registered only when drafts are on. onDestroy unregisters it
		// inside a try, so a missing registration is only logged.
		if(AppSettings.isAlwaysAvailable(this))
		{
			try{
				IntentFilter draftFilter = IntentFilter.create("refresh", "content://draft_saved");
		        registerReceiver(draftReceiver, draftFilter);
				Logger.log("draftMessageReceiver is registred");
			}
			catch(Exception e)
			{
				Logger.log("draftMessageReceiver onStart Error:" + e.getMessage());
			}
		}
		
		try{		
	        IntentFilter messageFilter = IntentFilter.create("refresh", "content://messagelist");
	        messageFilter.addAction("refresh_download");
	        registerReceiver(messageReceiver, messageFilter);			
		}
		catch(Exception e)
		{
			Logger.log("ChatMessages onStart Error:" + e.getMessage());
		}
		
		try{
			// For a create, images, videos or any files shared to this screen become attachments
			// of the new note. sharedImage then makes saveAndExit show the created toast.
			if(actionType == 0)
			{
				Intent intent = getIntent();
			    String action = intent.getAction();
			    String type = intent.getType();
	
			    if (Intent.ACTION_SEND.equals(action) && type != null)
			    {
		    		if (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("*/*"))
		    		{
		    			Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		    			if (imageUri != null)
		    			{
		    				sharedImage = true;
		    				Logger.log("imageUri:" + AttachmentUtils.getPathFromUri(this, imageUri));
		    				addToAttachments(AttachmentUtils.getPathFromUri(this, imageUri), false);
		    			}
		    		}
			    }
			    else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
			    {
			    	if (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("*/*"))
		    		{	
			    		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			    		if(imageUris != null){
		    			for(int i=0; i < imageUris.size(); i++)
		    			{
		    				sharedImage = true;		    				
		    				Logger.log(i + " ) imageUri:" + AttachmentUtils.getPathFromUri(this, imageUris.get(i)));
		    				addToAttachments(AttachmentUtils.getPathFromUri(this, imageUris.get(i)), false);
		    			}			    		
			    		}
		    		}
				}
			}
		}
		catch(Exception e)
		{
			Logger.log("Get Shared Parameters (Images) Error:" + e.getMessage());
		}
		
		PermissionUtils.hasStorageAudioPermissions(this);
	}
	
	/**
	 * Cleans up in order. It stops the draft timer, keeps a draft, checks the attachment files,
	 * sends updates, unregisters the receivers, refreshes widgets, and closes the database last
	 * because the earlier steps use it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try{
			
			// The auto-save runnable is removed first, so it cannot run after the screen is gone.
			if(draftHandler!=null)
			{
				draftHandler.removeCallbacks(draftRunnable);
			}
			Logger.log("run_save_draft is removed.");
		}
		catch(Exception e)
		{
		
		}
				
		try
		{
			saveDraftOnExit();
			
			try
			{
				// Checks the files recorded in attachmentState against the note row. Failures are
				// ignored so that the rest of the cleanup still runs.
				attachmentState.checkFilesOnDestroy(dbHelper, "notes", rowId);
			}
			catch(Exception e)
			{
				
			}
			
			// send update to friends
			sendChatIfNecessary();
			
			try{
				unregisterReceiver(draftReceiver);
			}
			catch(Exception e)
			{
				Logger.log("draftMessageReceiver onStop Error:" + e.getMessage());
			}
		
			try{
				unregisterReceiver(messageReceiver);	
			}
			catch(Exception e)
			{
				Logger.log("messageReceiver onStop Error:" + e.getMessage());
			}
			
			if(screenReceiver!=null)
				unregisterReceiver(screenReceiver);
		
			if(AppUtils.widgetChanged)
			{
				AppUtils.startWidgetServiceIfNeeded(this);
			}
			
			if(dbHelper!=null)
			{
				// The field is set to null after closing, so a second pass skips the close.
				dbHelper.close();
				dbHelper=null;
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Handles results from the screens started here: categorizing (4), attachments, links, group
	 * selection (30) and contact selection (15). The checks are independent, so each one runs for
	 * any result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		Logger.log("onActivityResult requestCode:" + requestCode);
		Logger.log("onActivityResult resultCode:" + resultCode);

		// A result code of 3 is passed on to this screen's caller, and so is a request-109 result
		// that is not OK, and this screen finishes.
		if(resultCode==3 || (requestCode==109 && resultCode!=Activity.RESULT_OK))
		{	
			setResult(3, new Intent());
			finish();
		}
		
		String path;
		
		// New categories mark the note as modified and repaint both metadata bars.
		if(requestCode==4 && resultCode==Activity.RESULT_OK)
		{
			Bundle extras = intent.getExtras();			
			categories=extras.getString("FILTER");
			modified=true;
			Logger.log("ACTIVITY_CATEGORIZE strCategories:" + categories);
			printItemCategories(categories);
		}
		
		try
		{
			// AttachmentUtils decides which request codes belong to attachments and turns the
			// result into a file path. After request 506 the captured image is refreshed as well.
			if(AttachmentUtils.isAttachmentRequestCode(requestCode))
			{
				path=AttachmentUtils.getReturnFile(this, requestCode, resultCode, intent);
				if(!AppUtils.isNullOrEmpty(path))
				{
					addToAttachments(path, false);
					if(requestCode==506)
						AttachmentUtils.refreshCapturedImage(this);
				}
			}
		}
		catch(Exception e)
		{
			Logger.log("Error:" + e.getMessage());
		}
	
		// Links are read again from the note row, the icon of the current mode is lit or greyed,
		// and linkChanged makes setMode(3) report RESULT_OK.
		if(LinkUtils.isLinkRequest(requestCode))
		{		
			if(resultCode==Activity.RESULT_OK || resultCode==2)
			{
				Logger.log("onActivityResult load link from mRowId:" + rowId);
				dbHelper.loadItem("notes", rowId);
				String links=dbHelper.getLinks();
				linkString=links;
				
				Logger.log("onActivityResult links:" + links);
				
				if(editable)
				{
					LinkUtils.enableLinks(!AppUtils.isNullOrEmpty(links),linkIconViewEdit);
				}
				else
				{
					LinkUtils.enableLinks(!AppUtils.isNullOrEmpty(links),linkIconView);
				}
				
				if(AppUtils.isNullOrEmpty(links))
				{
					hasEmailLink=false;
					hasSmsLink=false;
				}
				else
				{
					hasEmailLink=true;
					hasSmsLink=true;
				}
				
				linkChanged=true;
			}		
		}
		
		// The picked group's row and item type are passed on with the body, to select contacts
		// (linkTargetType 1) or edit them (2).
		if(requestCode==30 && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = intent.getExtras();
			long rID = bundle.getLong("ROWID");
			int itemType = bundle.getInt("ITEM_TYPE");
			
			Logger.log("ACTIVITY_SELECT_GROUP: rID:" + rID);
			Logger.log("ACTIVITY_SELECT_GROUP: itemType" + itemType);
			
			String body=bodyEditText.getText().toString();
			
			if(linkTargetType==1)
			{
				LinkUtils.startLinkContactsSelect(this, 12, rID, itemType, body);
			}
			
			if(linkTargetType==2)
			{
				LinkUtils.startLinkContactsEdit(this, 11, rID, itemType, body);
			}
		}
		
		if(requestCode==15 && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = intent.getExtras();
			
			String strRIDs=bundle.getString("ROWIDS");
			// The picked contact rows are turned into mobile numbers, and a message dialog opens
			// with the body as its text.
			String strMobile=dbHelper.getMobileNumbers(strRIDs);
			
			Logger.log("strMobile:" + strMobile);
			
			String body=bodyEditText.getText().toString();
			if(body!=null)
				body.trim();	

			AppUtils.showMessageDialog(this, strMobile, body);		
		}
	}
	
	/**
	 * Setting the text again as a plain String removes existing highlight spans.
	 */
	final void refreshText()
	{
		bodyEditText.setText(bodyEditText.getText().toString());
	}
	
	/**
	 * Clears earlier highlights first, then marks every occurrence of the search term and shows
	 * the count. An empty term does nothing.
	 */
	final void searchAndHighlight()
	{
		refreshText();
		
		String strFilter=searchField.getText().toString();
		if(AppUtils.isNullOrEmpty(strFilter))
			return;
		
		int cnt = AppUtils.highlightText(bodyEditText, strFilter);
		showToast(getString(R.string.string_found) + cnt);
	}
	
	/**
	 * Tells the adapter the file list changed. With reset, the strip also returns to its start.
	 * Errors are only logged.
	 */
	void refreshList(boolean reset)
	{
		try
		{
			attachmentAdapter.notifyDataSetChanged();
			if(reset)
			{
				attachmentList.resetList();
			}
		}
		catch(Exception e)
		{
			Logger.log("RefreshAttachList Error:" + e.getMessage());
		}
	}
	
	/**
	 * Adds a file to attachmentState and records in attachmentAdded that a file was added, which
	 * setMode(3) reports as RESULT_OK.
	 */
	void addToAttachments(String filePath, boolean isTemp)
	{
		try
		{	
			Logger.log("strFile:" + filePath);
			
			attachmentAdded=true;
			
			if(attachmentState.addFile(filePath, isTemp))
			{
				// A saved note, or one in view mode, is saved in the background at once. A new
				// note in edit mode only marks the change and shows the strip until it is saved.
				if(!editable || rowId>=0)
					importSharedFile();
				else
				{
					modified=true;
					refreshList(true);
					showAttachmentList();
				}
			}
		}
		catch(Exception e)
		{
			Logger.log("AddToAttList Error:" + e.getMessage());
		}
	}
	
	/**
	 * The slide-right transition is applied only on SDK versions above Eclair.
	 */
	final void applySlideTransition()
	{
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR)
			WidgetHelper.applySlideRightTransition(this);
	}
	
	/**
	 * Asks for the password again when the screen was turned off since the last resume, before the
	 * base class resumes.
	 */
	@Override
	protected void onResume() {
		if (ScreenReceiver.wasScreenOff())
			applyTheme();
		super.onResume();
	}
		
	/**
	 * Offers marking or clearing highlights. The listener receives the chosen position, 0 or 1.
	 */
	final void showHighlightMenu()
	{		
		CharSequence[] items = new CharSequence[2];
		
		items[0] = getString(R.string.highlight_mark);
		items[1] = getString(R.string.highlight_clear);
		
		AlertDialog.Builder itemDialog = new AlertDialog.Builder(this);
		
		itemDialog.setItems(items, new NoteDetailActionDialogListener(this));
		itemDialog.setNegativeButton(R.string.cancel, new NoteDetailEmptyDialogListener(this));
		itemDialog.create().show();
	}
	
	final void hideSearch()
	{
		searchPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the header bar's own menu instead of the system one. Returning false keeps the system
	 * options menu from showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Logger.log("onPrepareOptionsMenu");
		
		headerBar.showMenu();
		return false;
	}
	
	/**
	 * The keys here must match those read in restoreState. isResumedActivity is written for
	 * onCreate to check.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("strCategories", categories);
		outState.putBoolean("isModified", modified);
		outState.putBoolean("isEditable", editable);
		outState.putInt("mCurrentActivity", currentActivity);
		outState.putBoolean("isResumedActivity", true);
		
		super.onSaveInstanceState(outState);
	}
}
