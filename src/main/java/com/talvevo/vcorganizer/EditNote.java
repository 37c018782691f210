/*
 * Edits the text of one note in an EditText, with a search and replace bar, highlighting, a
 * font-size control and optional draft autosave and recovery. onCreate opens a TaskDatabase,
 * registers a screen-state receiver, reads the rowids, types, date and note text from the intent
 * extras, and builds the views. If drafts are enabled for this kind of edit, it then offers
 * recovery of a stored draft, starts an autosave task and registers a refresh receiver. The back
 * key calls saveAndFinish, which either returns the text with a modified flag or sends it as an
 * item comment. onDestroy stops autosave, stores a final draft if the text changed, and releases
 * the receivers and the database.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

public class EditNote extends Activity
{
	EditText	searchField;
	EditText	replaceField;
	EditText	noteEditor;

	LinearLayout	searchBar;
	LinearLayout			searchRow;
	LinearLayout			replaceRow;
	LinearLayout	draftView;

	/**
	 * Text that arrived in the "note" extra; saveAndFinish and saveDraftOnExit compare the editor
	 * against it to decide whether anything changed.
	 */
	String		originalNote;
	TaskDatabase		noteHelper;
	ActionBar header;

	boolean		replaceMode	= false;
	/**
	 * Term of the previous search call; when the same term is searched again, search starts one
	 * character past or before the cursor so the current match is not returned again.
	 */
	String		lastSearch	= "";

	boolean resumed = false;

	/**
	 * Item this edit attaches a comment to; hasItemRowid treats only values above 0 as set, so the
	 * default -1 means plain note editing.
	 */
	long 				itemRowid	= -1;
	int 				itemType	= -1;

	/**
	 * Re-entry guard for convertIcons, because setText on the editor notifies every text watcher
	 * attached to it.
	 */
	boolean		converting	= false;

	/**
	 * Autosave timer and task, created only when drafts are enabled; onDestroy removes the pending
	 * task before it stores the final draft.
	 */
	Handler draftHandler     = null;
	Runnable draftRunnable   = null;

	/**
	 * Key of the draft in DraftStore (type, rowid, original date); a negative editType turns off
	 * draft saving, recovery and autosave.
	 */
	int editType = -1;
	long editRowid = -1;
	String editOrgDate = null;
	String initialNote = null;
	BroadcastReceiver screenReceiver;
	
	/**
	 * Registered in onCreate only when drafts are enabled, yet always unregistered in onDestroy
	 * inside a try block.
	 */
	private final BroadcastReceiver messageReceiver = new EditNoteRefreshReceiver(this);
	
	/**
	 * Counts non-overlapping matches by stepping past each match found. For example, "aaaa" with
	 * "aa" finds index 0, then index 2, then -1, giving 2. Any exception returns the count reached
	 * so far.
	 */
	private int countOccurrences(String thisStr, String thisPattern)
	{
    int retVal = 0;
    int idx = 0;
    try
    {
    	while(idx != -1) 
    	{
    	  idx = thisStr.indexOf(thisPattern, idx);
    	  
    	  if (idx != -1)
    	  {
    		  retVal++;
    		  // Skipping the full pattern length is what keeps matches from overlapping.
    		  idx+=thisPattern.length();
    	  }
    	}	
    }
    catch(Exception e)
    {
    }
    
    return retVal;
	}

	private void setHeaderTitle(String title)
	{
		header.setTitle(title);
	}
	
	/**
	 * Action ids match those registered in buildActionMenu: 2 search, 3 select all, 4 replace, 5
	 * larger font. Any other id returns false so the caller can handle it.
	 */
	boolean handleMenuAction(int Action)
	{
		switch(Action)
		{
			case 2:
				showSearch();
				return true;
			case 3:
				noteEditor.selectAll();
				noteEditor.requestFocus();
				return true;
			case 4:
				showReplace();
				return true;
			case 5:
				increaseFontSize();
				return true;
		}

		return false;
	}

	boolean searchNext(boolean next)
	{
		return search(next, true);
	}

	/**
	 * Selects the next or previous occurrence of the search field's text, wrapping around the
	 * note, and returns whether one was found. Example: with "abcabc", search "abc" repeated and
	 * the cursor at 0, forward search looks from 1 and selects 3..6. The next call looks from 4,
	 * finds nothing, and wraps to 0. showMessage only controls the "not found" toast.
	 */
	private boolean search(boolean next, boolean showMessage)
	{
		try
		{
			boolean bResult = false;
			int startPos = 0;
			int nextPos = 0;
			String noteText = null;
			String strSearch = null;

			Logger.log("SearchNext");
			startPos = noteEditor.getSelectionStart();
			noteText = noteEditor.getText().toString();
			strSearch = searchField.getText().toString();

			if (AppUtils.isNullOrEmpty(strSearch))
			{
				showToast(getString(R.string.enter_search_string));
				return false;
			}

			if (AppUtils.isNullOrEmpty(noteText))
			{
				if (showMessage)
					showToast(getString(R.string.not_found));

				return false;
			}

			if (next)
			{
				// Repeating the same term skips one character, so the match under the cursor is not
				// found again.
				if (lastSearch.compareTo(strSearch) == 0)
				{
					nextPos = noteText.indexOf(strSearch, startPos + 1);
				}
				else
				{
					nextPos = noteText.indexOf(strSearch, startPos);
				}

				// Wrap-around: when nothing follows the cursor, start again from the beginning of
				// the note.
				if (nextPos < 0)
				{
					nextPos = noteText.indexOf(strSearch, 0);
				}
			}
			else
			{
				// Backward case: with a repeated term and the cursor at 0, lastIndexOf from -1
				// returns -1, so the wrap below picks the last match in the note.
				if (lastSearch.compareTo(strSearch) == 0)
				{
					nextPos = noteText.lastIndexOf(strSearch, startPos - 1);
				}
				else
				{
					nextPos = noteText.lastIndexOf(strSearch, startPos);
				}

				if (nextPos < 0)
				{
					nextPos = noteText.lastIndexOf(strSearch, noteText.length() - 1);
				}
			}

			Logger.log("SearchNext strSearch:" + strSearch);
			Logger.log("SearchNext startPos:" + startPos);
			Logger.log("SearchNext nextPos:" + nextPos);

			// Stored even when nothing matched, so the next call with the same term counts as a
			// repeat.
			lastSearch = strSearch;

			if (nextPos >= 0)
			{
				AppUtils.hideKeyboard(this, searchField);
				noteEditor.setSelection(nextPos, nextPos + strSearch.length());
				noteEditor.requestFocus();
				bResult = true;
			}
			else
			{
				// A failed silent search also returns false, because bResult starts false.
				if (showMessage)
				{
					showToast(getString(R.string.not_found));
					bResult = false;
				}
			}

			return bResult;
		}
		catch (Exception ex)
		{
			Logger.log("SearchNext Error:" + ex.getMessage());
		}

		return false;
	}

	private void showToast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Replaces the search text with the replace field's text. opCode 2 replaces every literal
	 * occurrence. Any other opCode first requires the current selection to equal the search text.
	 * If it does not, the method only selects the next match and returns false. If it does, the
	 * selection is replaced, and opCode 1 then moves on to the next match.
	 */
	boolean replaceText(int opCode)
	{
		try
		{
			int startPos = 0;
			int count = 0;
			String noteText = noteEditor.getText().toString();
			String strSearch = searchField.getText().toString();
			String strReplace = replaceField.getText().toString();
			String strTxt = "";

			Logger.log("Replace strSearch:" + strSearch);
			Logger.log("Replace strReplace:" + strReplace);

			if (strReplace == null) strReplace = "";

			if (AppUtils.isNullOrEmpty(strSearch))
			{
				showToast(getString(R.string.enter_search_string));
				return false;
			}

			if (AppUtils.isNullOrEmpty(noteText))
			{
				return false;
			}

			// Replace-all counts matches before replacing, so the toast shows the number of
			// replacements. For example, "a-a-a" with "a" reports 3.
			if (opCode == 2)
			{
				if(noteText.indexOf(strSearch)>=0)
				{
					count = countOccurrences(noteText, strSearch);
					
					// String.replace matches literally, so characters in the search text have no
					// pattern meaning.
					noteText = noteText.replace(strSearch, strReplace);

					noteEditor.setText(noteText);

					showToast( getString(R.string.string_replaced) + " " + count);
					
					return true;
				}
				else
				{
					showToast(getString(R.string.not_found));
					return false;
				}
			}

			// Any exception while reading the selected range leaves strTxt empty, which counts as
			// "selection does not match".
			try
			{
				strTxt = noteText.substring(noteEditor.getSelectionStart(), noteEditor.getSelectionEnd());
			}
			catch(Exception ex)
			{
				strTxt = "";
				Logger.log("Replace Error:" + ex.getMessage());
			}
			// strTxt is not updated after this search, so the check below stays false and the call
			// ends with the new match only selected.
			if (!AppUtils.isEqualNullSafe(strTxt, strSearch))
			{
				if (!search(true, false))
				{
					showToast(getString(R.string.not_found));
					return false;
				}

				if (opCode == 0) return false;
			}

			if (AppUtils.isEqualNullSafe(strTxt, strSearch))
			{
				startPos = noteEditor.getSelectionStart();

				Logger.log("Replacing text");
				StringBuilder builder=new StringBuilder(noteEditor.getText().toString());
				builder.replace(noteEditor.getSelectionStart(), noteEditor.getSelectionEnd(), strReplace);
				noteEditor.setText(builder.toString());
				// The replacement is left selected, so a later repeated search starts one
				// character past it. Example: "cat" at 10 replaced by "dog" selects 10..13.
				noteEditor.setSelection(startPos, startPos + strReplace.length());

				// Silent search: if there is no further match, replacement still reports success.
				if (opCode == 1) this.search(true, false);

				return true;
			}
		}
		catch (Exception ex)
		{
			Logger.log("Replace Error:" + ex.getMessage());
		}

		return false;
	}

	final void showDraftSaved()
	{
		try
		{
			Logger.log("showDraftSaved");
			draftView.setVisibility(View.VISIBLE);
			draftView.findViewById(R.id.txt_saved).setVisibility(View.VISIBLE);
      draftView.postDelayed(new EditNoteHideSavedRunnable(this), 2000);
		}
		catch (Exception ex)
		{
			Logger.log("showDraftSaved Error:" + ex.getMessage());
		}
	}

	/**
	 * Stores the editor text as a draft only when drafts are enabled, an edit key exists, and the
	 * text is non-empty and differs from originalNote.
	 */
	private void saveDraftOnExit()
	{
		try
		{
			if (AppSettings.isAlwaysAvailable(this) && editType>=0)
			{
				if (!AppUtils.isNullOrEmpty(noteEditor.getText().toString()) && !AppUtils.isEqualNullSafe(originalNote, noteEditor.getText().toString()))
				{
					DraftStore.saveDraft(this, editType, editRowid, editOrgDate, noteEditor.getText().toString());
				}
			}
		}
		catch (Exception ex)
		{
			Logger.log("SaveDraftOnExit Error:" + ex.getMessage());
		}
	}

	/**
	 * Offers a stored draft only when it is non-empty and differs from the editor text. All three
	 * buttons share one listener that holds the draft text and tells the choices apart by which
	 * button was pressed.
	 */
	private void showDraftRecoveryDialog()
	{
		if (editType<0) return;
		
		final String backupNote = DraftStore.loadDraftVersion(this, editType, editRowid, editOrgDate);
		if (!AppUtils.isNullOrEmpty(backupNote))
		{
			if (!AppUtils.isEqualNullSafe(backupNote, noteEditor.getText().toString()))
			{
		 		final DialogInterface.OnClickListener listener = new EditNoteConfirmDialogListener(this, backupNote);
              // build dialog
              String Message = backupNote;
              
              AlertDialog dialog = new AlertDialog.Builder(this)
      	      .setTitle(R.string.unsaved_note)
      	      .setMessage(Message)
      	      .setNeutralButton(R.string.discard_draft, listener)
      	      .setPositiveButton(R.string.apply, listener)
      	      .setNegativeButton(R.string.cancel, listener)
      	      .show();

              // The message view can only be looked up after show(), when the dialog's views
              // exist; this makes the draft text display in the small text style.
              TextView textView = (TextView) dialog.findViewById(android.R.id.message);
              textView.setTextAppearance(this, android.R.style.TextAppearance_Small);              
			}
		}
	}

	private boolean hasItemRowid()
	{
		// Zero counts as no item, the same as the -1 default.
		return (itemRowid>0);
	}

	final void applySlideTransition()
	{
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR)
			WidgetHelper.applySlideRightTransition(this);
	}

	final void buildActionMenu()
	{
		try
		{
			/* Activity menu items */
			header.initDefaultMenu();
			header.addAction(2, R.string.search, R.drawable.search32);
			header.addAction(4, R.string.replace);
			header.addAction(3, R.string.select_all);
			// The label shows the stored size index plus one; for example, a stored 2 is shown as
			// "(3)".
			header.addAction(5, getString(R.string.menu_size) + " (" + (AppSettings.getNoteFontSize(this.noteHelper) + 1) + ")", R.drawable.fontsize32);

		}
		catch (Exception ex)
		{
			Logger.log("BuildActionMenu Error:" + ex.getMessage());
		}
	}
	
  /**
   * Builds the header bar across the display width. Each button is wired in its own try block, so
   * a failure on one is logged and the remaining buttons and the item listener are still set up.
   */
  private void setActivityHeader()
  {
		header = new ActionBar();
		LinearLayout headerBar = (LinearLayout) findViewById(R.id.ll_activity_header);
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		
		headerBar.addView(header.createBar(this, R.drawable.ic_edit32, getString(R.string.edit_note), width, height, true));	
		header.setMenuListener(new EditNoteRefreshListener(this));

    try
    {
    	header.getLeftButton().setOnClickListener(new EditNoteSaveAndRefreshListener(this));
    }
    catch (Exception ex)
    {
      Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
    }
    try
    {
      View btnSave = header.insertAction(R.drawable.ic_save32, R.string.save);
      btnSave.setOnClickListener(new EditNoteSaveListener(this));
    }
    catch (Exception ex)
    {
      Logger.log("setActivityHeader SetEdit Error:" + ex.getMessage());
    }
    try
    {
    	
      View btnCancel = header.insertAction(R.drawable.ic_cancel32, R.string.cancel);
      btnCancel.setOnClickListener(new EditNoteCancelListener(this));
    }
    catch (Exception ex)
    {
      Logger.log("setActivityHeader SetDelete Error:" + ex.getMessage());
    }

    header.setItemListener(new EditNoteValueListener(this));
  }

	/**
	 * Raises the stored font size index by one and reapplies it to the editor at once.
	 */
	private void increaseFontSize()
	{
		AppSettings.setNoteFontSize(this.noteHelper, AppSettings.getNoteFontSize(this.noteHelper) + 1);
		applyTextSize();
	}
	
	private void applyTextSize()
	{
		try
		{
			noteEditor.setTextSize(AppUtils.getFontSize(AppSettings.getNoteFontSize(this.noteHelper)));
		}
		catch (Exception ex)
		{
			/* Ignore */
		}
	}

	/**
	 * Search only: the replace row is hidden, while showReplace shows both rows.
	 */
	private void showSearch()
	{
		try
		{
			Logger.log("showSearch");
			searchBar.setVisibility(View.VISIBLE);
			searchRow.setVisibility(View.VISIBLE);
			replaceRow.setVisibility(View.GONE);
			searchField.requestFocus();
		}
		catch (Exception ex)
		{
			Logger.log("showSearch Error:" + ex.getMessage());
		}
	}

	private void showReplace()
	{
		try
		{
			searchBar.setVisibility(View.VISIBLE);
			searchRow.setVisibility(View.VISIBLE);
			replaceRow.setVisibility(View.VISIBLE);
			searchField.requestFocus();
		}
		catch (Exception ex)
		{
			/* Ignored */
		}
	}

	/**
	 * Setting the text as a plain String drops any spans, which clears earlier highlights before
	 * countMatches adds new ones.
	 */
	final void refreshText()
	{
		noteEditor.setText(noteEditor.getText().toString());
	}

	/**
	 * Highlights every match of the search text and reports the count returned by
	 * AppUtils.highlightText; an empty search text leaves the note unhighlighted.
	 */
	final void countMatches()
	{
		refreshText();
		String strSearch = searchField.getText().toString();
		if (AppUtils.isNullOrEmpty(strSearch)) return;
		int matchCount = AppUtils.highlightText(noteEditor, strSearch);
		showToast(getString(R.string.string_found) + matchCount);
	}

	final void hideSearch()
	{
		searchBar.setVisibility(View.GONE);
	}

	/**
	 * Two choices, mark at index 0 and clear at index 1, handled by EditNoteChoiceDialogListener
	 * by that index.
	 */
	final void showHighlightMenu()
	{
    final CharSequence[] manageItems = new CharSequence[2];
    manageItems[0] = getString(R.string.highlight_mark);
    manageItems[1] = getString(R.string.highlight_clear);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setItems(manageItems, new EditNoteChoiceDialogListener(this));
    builder.setNegativeButton(R.string.cancel, new EditNoteDismissDialogListener(this));
    AlertDialog alertMsg = builder.create();
		alertMsg.show();
	}

	/**
	 * Replaces the editor content with the spanned result of MessageHelper.addIcons, then restores
	 * the cursor.
	 */
	final void convertIcons()
	{
		try
		{
			if (converting) return;

			converting = true;
			CharSequence textToConvert=MessageHelper.addIcons(this, noteEditor.getText().toString());
			SpannableString spannable = new SpannableString(textToConvert);
			int startPos = noteEditor.getSelectionStart();

			noteEditor.setText(spannable);
			// Only the selection start is kept, so a selected range becomes a plain cursor at its
			// start.
			noteEditor.setSelection(startPos, startPos);
			converting = false;
		}
		catch (Exception ex)
		{
			Logger.log("ConvertIcon Error:" + ex.getMessage());
		}
	}
	
  /**
   * Always finishes with RESULT_OK. An empty editor returns note "" with isModified "True" only if
   * originalNote was non-empty. In comment mode the text is sent through SyncMessageSender and the
   * bundle stays empty. Otherwise the text is returned with isModified "False" only when it equals
   * originalNote. The flags are the strings "True" and "False", not booleans.
   */
  final void saveAndFinish()
  {
		try
		{

			String isModified = "False";
			Bundle mBundle = new Bundle();
  		Intent mIntent = new Intent();

			if (AppUtils.isNullOrEmpty(noteEditor.getText().toString()))
			{
				mBundle.putString("note", "");
				isModified = "False";
				
				if (!AppUtils.isNullOrEmpty(originalNote)) isModified = "True";
				
				mBundle.putString("isModified", isModified);
			}
			else if (hasItemRowid())
			{
			  // Comment mode: the intent gets no "note" or "isModified" extras, since the text has
			  // already been sent.
			  final String comment = noteEditor.getText().toString();
			  SyncMessageSender.sendItemComment(noteHelper, itemType, itemRowid, comment, 4, -1L, null);			  
			}
			else
			{
				mBundle.putString("note", noteEditor.getText().toString());
				isModified = "True";
				if (originalNote != null && originalNote.compareTo(noteEditor.getText().toString()) == 0)
					isModified = "False";

				mBundle.putString("isModified", isModified);
			}
			
			Logger.log("onKeyDown RESULT_OK");
			mIntent.putExtras(mBundle);
			setResult(RESULT_OK, mIntent);
			finish();
		}
		catch (Exception ex)
		{
			Logger.log("onKeyDown Error:" + ex.getMessage());
		}
  }
	
  /**
   * Run from onResume only after the screen has been off.
   */
  private void restoreInputState()
  {
  	AppUtils.checkAutoSyncLicense(this, noteHelper);
  }

	
	/**
	 * Builds the search bar in code. The search row holds the field and buttons for next,
	 * previous, the highlight menu and close. The replace row holds its field and buttons for
	 * replace, replace next and replace all. The bar starts hidden.
	 */
	void setupSearchBar()
	{
		searchBar = (LinearLayout) findViewById(R.id.ll_search);
		searchBar.setVisibility(View.GONE);
		int dp = 5;
		int margin;

		searchRow = new LinearLayout(this);
		replaceRow = new LinearLayout(this);
		searchRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
		replaceRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		params.setMargins(dp, 0, dp, 0);

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		// Icon buttons get 5 on each side and 10 above and below; these values go straight into
		// setMargins.
		margin = dp * 2;
		imgParams.setMargins(dp, margin, dp, margin);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(2, 5, 2, 5);
		searchField = new EditText(this);
		searchField.setHint(R.string.search);
		searchField.setSingleLine();
		int imeOptions = EditorInfo.IME_ACTION_SEARCH;
		searchField.setImeOptions(imeOptions);
		searchRow.addView(searchField, params);

		ImageView iv;
		LinearLayout imgLayout;

		imgLayout = new LinearLayout(this);
		imgLayout.setBackgroundResource(R.drawable.button_bg);
		iv = new ImageView(this);
		iv.setImageResource(R.drawable.ic_menu_down32);
		imgLayout.addView(iv, imgParams);
		searchRow.addView(imgLayout);
		// The keyboard's search action goes to this listener, so Enter can search without touching
		// a button.
		searchField.setOnEditorActionListener(new EditNoteSearchOnEnterListener(this));

		imgLayout.setOnClickListener(new EditNoteFindNextListener(this));

		imgLayout = new LinearLayout(this);
		imgLayout.setBackgroundResource(R.drawable.button_bg);
		iv = new ImageView(this);
		iv.setImageResource(R.drawable.ic_menu_up32);
		imgLayout.addView(iv, imgParams);
		searchRow.addView(imgLayout);

		imgLayout.setOnClickListener(new EditNoteFindPreviousListener(this));
		
		imgLayout = new LinearLayout(this);
		imgLayout.setBackgroundResource(R.drawable.button_bg);
		iv = new ImageView(this);
		iv.setImageResource(R.drawable.ic_menu_more32);
		imgLayout.addView(iv, imgParams);
		searchRow.addView(imgLayout);
		
		imgLayout.setOnClickListener(new EditNoteHighlightMenuListener(this));

		imgLayout = new LinearLayout(this);
		imgLayout.setBackgroundResource(R.drawable.button_bg);
		iv = new ImageView(this);
		iv.setImageResource(R.drawable.ic_cancel32);
		imgLayout.addView(iv, imgParams);
		searchRow.addView(imgLayout);

		imgLayout.setOnClickListener(new EditNoteHideSearchListener(this));
		searchBar.addView(searchRow, params);
		

		// The replace field sits in its own row, so showSearch can hide it while the search row
		// stays visible.
		replaceField = new EditText(this);
		replaceField.setHint(R.string.replace);
		replaceField.setSingleLine();
		replaceRow.addView(replaceField, params);
		Button b = new Button(this);
		b.setText(R.string.replace);
		b.setTextSize(12);

		b.setOnClickListener(new EditNoteReplaceListener(this));

		replaceRow.addView(b, buttonParams);

		b = new Button(this);
		b.setTextSize(12);
		b.setText(R.string.replace_next);

		b.setOnClickListener(new EditNoteReplaceNextListener(this));

		replaceRow.addView(b, buttonParams);

		b = new Button(this);
		b.setTextSize(12);
		b.setText(R.string.all);

		b.setOnClickListener(new EditNoteReplaceAllListener(this));

		replaceRow.addView(b, buttonParams);
		AppUtils.fitReplaceButtons(replaceRow);
		searchBar.addView(replaceRow, params);
		
	}

	/**
	 * Must run after originalNote is read, because it loads that text into the editor and uses its
	 * length to choose the keyboard mode.
	 */
	void setupViews()
	{
		setupSearchBar();

    setActivityHeader();

		draftView = (LinearLayout) findViewById(R.id.ll_draft);
		draftView.setVisibility(View.GONE);
		noteEditor = (EditText) findViewById(R.id.edit_note_et);
		noteEditor.setText(originalNote);
		
		// Auto sync mode uses dark gray text on a transparent background; otherwise white text is
		// drawn on black.
		noteEditor.setTextColor(AppUtils.isSyncModeAuto() ? Color.DKGRAY : Color.WHITE);

		noteEditor.setBackgroundColor(AppUtils.isSyncModeAuto() ? Color.TRANSPARENT : Color.BLACK);
		if (!AppUtils.isSyncModeAuto())
			noteEditor.setHintTextColor(Color.GRAY);
		
		noteEditor.setSelection(0);
		applyTextSize();

		if (hasItemRowid())
		{
			// The icon text watcher is attached only in comment mode.
			noteEditor.addTextChangedListener(new NoteIconTextWatcher(this));
		}
		
		try
		{
	        final Window window = getWindow();
	        // A note of 50 or more characters opens with the keyboard hidden; a 49-character note
	        // opens with it shown.
	        if (!AppUtils.isNullOrEmpty(originalNote) && originalNote.length() >= 50)
	        {
	        	window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | 
	        		android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        }
	        else
	        {
	    		window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | 
	        		android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	        }
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Passes result code 3 up and closes this screen when a child returns 3, or when request 109
	 * ends with anything other than RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == 3 || ((requestCode==109) && (resultCode!=RESULT_OK)))
		{
  		Intent mIntent = new Intent();
  		setResult(3, mIntent);
  		finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppUtils.loadDateFormats(this);

		// Window features have to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		this.noteHelper = new TaskDatabase(this);
		noteHelper.open();
		
		setContentView(R.layout.edit_note);
		
		final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
  	screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

  	screenReceiver = new ScreenReceiver();
    registerReceiver(screenReceiver, screenStateFilter);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			try
			{
				// Each extra is read in its own try block, so one value of the wrong type falls
				// back to its default without resetting the others.
				itemRowid = extras.getLong("item_rowid", -1);
			}
			catch (Exception ex)
			{
				itemRowid = -1;
			}
			try
			{
				itemType = extras.getInt("item_type", -1);
			}
			catch (Exception ex)
			{
				itemType = -1;
			}
			try
			{
				editRowid = extras.getLong("edit_rowid", -1);
			}
			catch (Exception ex)
			{
				editRowid = -1;
			}
			try
			{
				editType = extras.getInt("edit_type", -1);
			}
			catch (Exception ex)
			{
				editType = -1;
			}
			try
			{
				editOrgDate = extras.getString("edit_orgdate", null);
			}
			catch (Exception ex)
			{
				editOrgDate = null;
			}
			try
			{
				originalNote = extras.getString("note");
			}
			catch (Exception ex)
			{
				originalNote = null;
			}
			
			initialNote = originalNote;
		}

		setupViews();
		
		int headerTitleId = R.string.edit_note;

		// Comment mode forces editType to -1, which turns off every draft feature below and on
		// exit.
		if (hasItemRowid())
		{
			editType=-1;
			headerTitleId = R.string.add_comment;
		}
		
		setHeaderTitle(getString(headerTitleId));
		
		try
		{
			// On a first launch savedInstanceState is null; the exception is caught and resumed
			// stays false. After recreation the saved text replaces the text that came from the
			// extras.
			resumed = savedInstanceState.getBoolean("isResumedActivity");

			if (resumed)
			{
				noteEditor.setText(savedInstanceState.getString("etNote"));
			}
		}
		catch (Exception ex)
		{
			resumed = false;
		}

		try
		{
			// Runs after any saved text is restored, so the recovery dialog compares the draft
			// with what the editor now shows.
			if (AppSettings.isAlwaysAvailable(this) && editType>=0)
			{
				/* Show Draft dialog recovery if any. */
				showDraftRecoveryDialog();
				
		    draftHandler = new Handler();
		    draftRunnable = new EditNoteAutoSaveTask(this);
		    // A delay of 0 runs the autosave task on the next pass of the main loop.
		    draftHandler.postDelayed(draftRunnable, 0);
        
		    /* Creates the IntentFilter for the messageReceiver */
        try
        {
        	// Listens for action "refresh" with this data type; a registration failure is only
        	// logged, and autosave keeps running.
        	IntentFilter filter = IntentFilter.create("refresh", "content://draft_saved");
        	registerReceiver(messageReceiver, filter);
        	Logger.log("messageReceiver is registred");
        }
        catch (Exception ex)
  			{
  				Logger.log("messageReceiver onStart Error:"+ex.getMessage());
  			}
		    
			}
		}
		catch (Exception ex)
		{
			Logger.log("Handle Draft Error:" + ex.getMessage());
		}
	}
	
  @Override
  protected void onDestroy()
  {
  	super.onDestroy();
  	
  	// Unregistering throws when the receiver was never registered (drafts disabled or comment
  	// mode); the exception is caught and logged.
  	try
		{
  		//Un-Register the messageReceiver
  		unregisterReceiver(messageReceiver);			
		}
		catch (Exception ex)
		{
			Logger.log("UnRegister messageReceiver Error:"+ex.getMessage());
		}

  	try
  	{
      // Pending autosave is removed before saveDraftOnExit, so no queued task runs after the final
      // draft is stored.
      if (draftHandler!=null) draftHandler.removeCallbacks(draftRunnable);
      Logger.log("run_save_draft is removed.");
  	}
  	catch (Exception ex)
  	{}

  	// The final draft is stored before the database is closed and the screen receiver is removed.
  	saveDraftOnExit();
  	
  	try
  	{
      if(this.noteHelper!=null)
  		{
  		  this.noteHelper.close();
  		  noteHelper = null;
  		}
  		
  		if (screenReceiver!=null)
  		{
        unregisterReceiver(screenReceiver);
  		}
  	}
  	catch (Exception ex)
  	{}
  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.log("onKeyDown");
		
		// The back key saves and finishes here, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			saveAndFinish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ScreenReceiver records screen-off events; the license check reruns only if one happened
	 * since it last checked.
	 */
	@Override
	protected void onResume()
	{
		if(ScreenReceiver.wasScreenOff())
		{
			restoreInputState();
		}
		
		super.onResume();
	}
  
	/**
	 * Saves the editor text with a flag that onCreate reads to restore it in place of the extras'
	 * text.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		try
		{
			savedInstanceState.putString("etNote", noteEditor.getText().toString());
			savedInstanceState.putBoolean("isResumedActivity", true);
		}
		catch (Exception ex)
		{
			Logger.log("onSaveInstanceState Error:" + ex.getMessage());
		}

		super.onSaveInstanceState(savedInstanceState);
	}
}
