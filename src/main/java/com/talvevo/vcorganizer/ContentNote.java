/*
 * Shows one note from ContactDatabase in read mode: a header bar with folder, last-modified time
 * and category colours, the note body, and a horizontal list of attachments, plus popups for
 * attaching, recording, deleting, e-mailing, linking and changing display settings. onCreateView
 * opens the database, builds the attachment list and calls setupViews, which builds both button
 * bars and switches to view mode. openNote loads a row into the views and ends with
 * printCategories, which calls applyNoteColor. Adding a file runs addAttachment, then importFile,
 * which starts ContentNoteSaveThread reporting to importHandler. The helper listener classes get
 * this fragment and call back into its package-private methods, so the views and the open database
 * must exist while they run.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContentNote extends Fragment {

	/**
	 * The note entity filled by openNote; showOptionsMenu, refreshByGUID and addComment read its
	 * fields directly, so they rely on a note having been opened.
	 */
	ItemEntity noteItem;
	/**
	 * Shows the folder name followed by the formatted last-modified time; createHeaderViews
	 * replaces it with a new view each time it runs.
	 */
	TextView lmtTextView; 
	TextView headerTextView;
		
	/**
	 * The left-hand column of a button bar; setupButtonBar reassigns it on every call, so after
	 * setupViews it is the view-mode column, which createHeaderViews fills.
	 */
	LinearLayout headerLayout;
		
	/**
	 * Set in setupViews to the same layout as editNoteLayout; applyNoteColor paints its background
	 * with the category colour.
	 */
	LinearLayout contentLayout;
	LinearLayout paddingLayout; 
	LinearLayout colorLayout;
	LinearLayout categoryLayout;
	LinearLayout bodyContainer;
	LinearLayout rootLayout;
	/**
	 * Only one of editFrame and viewFrame is visible at a time; setEditEnabled switches them.
	 */
	LinearLayout editFrame;
	LinearLayout viewFrame;
	LinearLayout editNoteLayout;
	LinearLayout editBar;
	LinearLayout viewBar;
    LinearLayout innerLayout;
   
	/**
	 * bodyText holds the note text as loaded; bodyTextView is the read-only copy shown in view
	 * mode, which resetTextView recreates.
	 */
	EditText bodyText;
    private TextView bodyTextView;

    private ActionMode actionMode;
	ProgressDialog progressDialog;	
	/**
	 * Set by openNote from whether the database reports links for the note; it decides whether
	 * showEmailOptions offers a third choice.
	 */
	boolean hasSharedLink;
	TextView modeTextView;
	TextView toggleTextView;
	TextView spareTextView;
	
	HorizontalListView attachList;
	
	ItemAttachments attachmentManager;
	AttachmentAdapter attachmentAdapter;
	
	/**
	 * Overwritten by launchSearchPad with the request code it receives.
	 */
	int pendingRequest = 2;
	
	private String title = "";
    private String categories = "";
    
    private String pendingText = "";
    private String pendingGuid = "";    
    private String pendingFolder = "";
    
    private Integer highlightColor = Color.argb(255, 191, 219, 255);
    private Integer textColor = Color.argb(255, 56, 28, 3);

    private String highlightText = "";
    
	ContactDatabase database;
	
	/**
	 * -1 means no note is shown; openNote ignores ids of 0 or below, and several methods return
	 * early while this is negative.
	 */
	public long rowId = -1L;
	private int pendingCount = 0;

	/**
	 * Mirrors which frame setEditEnabled last made visible.
	 */
	boolean editEnabled = true;	
	boolean restoreFlag = false;
	
	/**
	 * Set to true by every addAttachment call, whether or not the file is then imported.
	 */
	boolean fileAdded = false;
		
	/**
	 * Filled only for licensed setups in openNote; printCategories puts it in front of the
	 * modified time.
	 */
	String primaryFolderName = "";
		
	/**
	 * Receives the results of ContentNoteSaveThread, which importFile starts with this handler.
	 */
	final Handler importHandler = new ContentNoteActionHandler(this);
			
	public ContentNote() {}
	
	@Override
	public void onDestroyView() {
		// The database opened in onCreateView is closed here, so the two lifecycle callbacks pair
		// up around the view's lifetime.
		if (database != null)
			database.close();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Log.v("VCO", "ContentNote onActivityCreated");

	}
	/**
	 * Handles two request codes. For 101, which editNote uses, an OK result reloads the current
	 * note and refreshes the tabs. For 3, which launchSearchPad uses, the picked row id and item
	 * type go to LinkUtils together with the current edit text, under code 4. Any exception is
	 * logged and dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {

			Logger.log(("onActivityResult requestCode:" + requestCode));
			Logger.log(("onActivityResult resultCode:" + resultCode));

			if (requestCode == 101) {

				if (resultCode == Activity.RESULT_OK) {

					if (requestCode == 101) {

						// Passing -1 makes updateContent reopen the note already in this.rowId.
						updateContent(-1L, null);

					}

					((MainTabActivity) getActivity()).refreshTabs(-1L);

				}

			}

			else if (requestCode == 3) {

				if (resultCode == Activity.RESULT_OK) {

					// getExtras is dereferenced without a check; if it is null, the exception is
					// caught below and only logged.
					Bundle dataBundle = data.getExtras();

					long rid = dataBundle.getLong("ROWID");

					int itemType = dataBundle.getInt("ITEM_TYPE");

					Logger.log("ACTIVITY_SELECT_GROUP: rID:" + rid);
					Logger.log("ACTIVITY_SELECT_GROUP: itemType" + itemType);

                    final String currentText = bodyText.getText().toString();

					LinkUtils.startLinkContactsEdit(getActivity(), 4, rid, itemType, currentText);

				}

			}
		} catch (Exception e) {

			Logger.log(("onActivityResult Error:" + e.getMessage()));

		}

	}

    /**
     * Opens the search pad to pick the items to link.
     */
	void launchSearchPad(int requestCode) {
		Intent intent;

		// The activity is always started with code 3, so its result reaches the code-3 branch of
		// onActivityResult whatever code is passed here; the argument is only kept in
		// pendingRequest.
		pendingRequest = requestCode;		
		
		intent = new Intent(getActivity(), VCSearchpad.class);
		intent.putExtra("TITLE", getString(R.string.select_links));
		intent.putExtra("SELECT", true);
		intent.putExtra("GROUP", true);
		startActivityForResult(intent, 3);
	}
		
	/**
	 * Asks before deleting the attachment at the given position.
	 */
	void showDeleteDialog(int position, AttachEntity item) {

        // One listener serves both buttons, and it gets the item and its position so that it can
        // act on the answer.
        ContentNoteConfirmDialogListener listener = new ContentNoteConfirmDialogListener(this, item, position);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(R.string.menu_delete).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener);

		builder.show();

	}

	/**
	 * Shows the popup for adding attachments.
	 */
	void showAttachMenu(View view) {

		final RecordingQuickAction disppm = new RecordingQuickAction(getActivity(), 1, true);

		disppm.addRecorder(1);

		// The dismiss listener gets the popup itself so it can act on that popup when it closes.
		disppm.setOnDismissListener(new ContentNoteDismissListener(this, disppm));
        disppm.setOnActionItemClickListener(new ContentNoteRecordListener(this));

		disppm.showAtAnchor(view);

		// The animation style is set after showAtAnchor, on the popup already shown.
		disppm.setAnimStyle(4);
        
	}
	
	/**
	 * Shows the popup for a single attachment.
	 */
	void showAttachmentMenu(View view, AttachEntity attachmentItem, int index) {
		ListItem deleteItem;
		ListItem defaultItem;

		try {
			final RecordingQuickAction disppm = new RecordingQuickAction(getActivity(), 1, false);

	        deleteItem = new ListItem(1, getString(R.string.menu_delete), getResources().getDrawable(R.drawable.delete24));
			deleteItem.setChecked(false);
			disppm.addActionItem(deleteItem);
			
			// "Set as default" is offered only when there are at least two files, the tapped one
			// is not already first and the note is saved. For example, with three files, tapping
			// index 0 shows only Delete, and tapping index 2 shows both items.
			if(attachmentManager.attachedFiles.size() > 1) {
				
				if(index > 0 && rowId >= 0) {
			        defaultItem = new ListItem(2, getString(R.string.set_as_default), getResources().getDrawable(R.drawable.check24));
					defaultItem.setChecked(false);
					disppm.addActionItem(defaultItem);
				}
			}
			
			// The listener gets the attachment and its index, so it can run the chosen item on
			// that entry.
			disppm.setOnActionItemClickListener(new ContentNoteItemActionListener(this, attachmentItem, index));

			disppm.showAtAnchor(view);

			disppm.setAnimStyle(4);			
						
		} catch (Exception e) {
			Logger.log(("showListMenu Error:" + e.getMessage()));
		} 
	}
	
	/**
	 * Shows the playback popup for a recorded attachment.
	 */
	void showVoicePlayer(View view, String category) {
        
		final RecordingQuickAction disppm = new RecordingQuickAction(getActivity(), 1, true);
		
		// The category string is passed straight to the recording row.
		disppm.addRecordingRow(1, category);

		
		disppm.setOnDismissListener(new ContentNoteDismissCloser(this, disppm));

		disppm.showAtAnchor(view);
		
        disppm.setAnimStyle(4);
 
	}
	
	/**
	 * Colors the note by its category color, or the default colors.
	 */
	private void applyNoteColor(String strColor) {
		String strColorCode = "";
		int color;

		try {
			Logger.log("setNoteColor strColor:" + strColor);
			Logger.log("setNoteColor mRowId:" + rowId);

			// The file names stand under the coloured note, on the page: light text on the dark theme's.
			attachmentAdapter.dark = !AppUtils.isLightTheme();

            // Default colours apply when category colouring is turned off, or when no note is
            // saved and no colour string was given.
            if (!AppSettings.isNoteCategoryColor(database) || (rowId < 0 && AppUtils.isNullOrEmpty(strColor)))  {

				colorLayout.setBackgroundColor(Color.TRANSPARENT);
				contentLayout.setBackgroundColor(Color.TRANSPARENT);

				if (AppUtils.isSyncModeAuto()) {
					colorLayout.setBackgroundColor(Color.BLACK);
					contentLayout.setBackgroundColor(Color.WHITE);

					bodyText.setTextColor(Color.BLACK);
					bodyTextView.setTextColor(Color.BLACK);

				} else {
					bodyText.setTextColor(Color.WHITE);
					bodyTextView.setTextColor(Color.WHITE);

				}

				
			} else {

				// An empty colour string means the stored note colour is read for rowId; otherwise
				// the first comma-separated code is used, so "a,b" gives "a".
				if (AppUtils.isNullOrEmpty(strColor)) {
					strColorCode = database.getNoteColor(rowId);
				} else {

					try {

						String[] strings = strColor.split(",");
						if (strings.length > 0)
							strColorCode = strings[0];
					} catch (Exception ex) {
					}

				}

				Logger.log("strColorCode:" + strColorCode);

				headerTextView.setTextColor(Color.WHITE);
				lmtTextView.setTextColor(Color.WHITE);

				if (!AppUtils.isNullOrEmpty(strColorCode)) {

					// The resolved colour fills the content area and the view bar, and the
					// attachment list is asked to redraw on top of it.
					color = CategoryColors.resolveColorName(strColorCode);

					contentLayout.setBackgroundColor(color);					
					
					try {
						viewBar.setBackgroundColor(color);
					} catch (Exception ex) {
					}

					attachmentAdapter.notifyDataSetChanged();

					bodyText.setTextColor(Color.WHITE);
					bodyTextView.setTextColor(Color.WHITE);
					
					
					colorLayout.setBackgroundColor(Color.BLACK);

				} else {
										
					colorLayout.setBackgroundColor(Color.TRANSPARENT);
					contentLayout.setBackgroundColor(Color.TRANSPARENT);

					try {
						// The view bar goes back to the same background that setupButtonBar gives
						// both bars.
						viewBar.setBackgroundColor(Color.parseColor("#555555")); 
					} catch (Exception ex) {
					}

					if (AppUtils.isSyncModeAuto()) {
						colorLayout.setBackgroundColor(Color.BLACK);
						contentLayout.setBackgroundColor(Color.WHITE);

						bodyText.setTextColor(Color.BLACK);
						bodyTextView.setTextColor(Color.BLACK);

					} else {
						bodyText.setTextColor(Color.WHITE);
						bodyTextView.setTextColor(Color.WHITE);
					}

					
				}

			}

		} catch (Exception ex) {

			Logger.log("setNoteColor Error:" + ex.getMessage());

		}

	}

	/**
	 * Shows the last modified time, the folder and the categories of the note.
	 */
	private void printCategories(String groups, String strColor) {
		int width = V2vConfig.colorBarWidth;

		String strDataLMT = "";
		Activity activity;

		LinearLayout.LayoutParams params1;
		LinearLayout.LayoutParams params3;
		LinearLayout.LayoutParams paramsc;
		LinearLayout.LayoutParams paramsCell;

		LinearLayout rowLayout2;
		LinearLayout colorBox;
		TextView tv;

		GridCellColor gcc;
				
		// Only a saved note has a modified time. The stored time is converted from UTC and parsed
		// as yyyyMMddHHmmss, and any failure leaves the time text empty.
		if (rowId >= 0) {
			try {
								
				String dtLocal = AppUtils.convertFromUtc(database.getModifiedTime("notes", rowId));

				SimpleDateFormat sdf;
				Date date1;
				Date nowDate;

				sdf = new SimpleDateFormat("yyyyMMddHHmmss");

				nowDate = new Date();
				date1 = sdf.parse(dtLocal);

				// The year appears only when the note was modified in an earlier or later year
				// than now; a time in the current year shows day, month and time only.
				if (nowDate.getYear() != date1.getYear()) {

					sdf = new SimpleDateFormat("d MMM yyyy " + AppUtils.timeFormat);

				} else {

					sdf = new SimpleDateFormat("d MMM " + AppUtils.timeFormat);
				}

				strDataLMT = sdf.format(date1);

			} catch (Exception ex) {
			}
		}

		params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params1.setMargins(1, 1, 1, 1);
		
		params3 = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		params3.setMargins(5, 1, 5, 1);
				
		
		// The separator is added only for a non-empty folder, so folder "Work" and time T give
		// "Work, T", and no folder gives just T.
		String strDestination = primaryFolderName;
		if (!AppUtils.isNullOrEmpty(strDestination)) {
			strDestination = strDestination + ", ";
		}

		for (int ky = 0; ky < 1; ky++) {

			LinearLayout rowLayout = categoryLayout;

			lmtTextView.setText(strDestination + strDataLMT);

		
			// Clears the previous note's category views before this note's are added.
			rowLayout.removeAllViews();

			rowLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			if (groups.compareTo("") == 0) {

				// no category has been selected
				activity = getActivity();
				tv = new TextView(activity);
				tv.setPadding(0, 0, 0, 0);
				tv.setText(R.string.not_categorized);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(14);
				
				tv.setGravity(Gravity.CENTER_VERTICAL);

				paramsc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramsc.setMargins(10, 0, 0, 0);
				rowLayout.addView(tv, (ViewGroup.LayoutParams) paramsc);

			} else {

				try {
					
					paramsc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					paramsc.setMargins(2, 0, 5, 0);
					
					rowLayout.setPadding(5, 0, 5, 0);					

					paramsCell = new LinearLayout.LayoutParams(25, 25);
					paramsCell.setMargins(0, 0, 0, 0);
					
					if (strColor.length() == 0) {

						// Each category name is looked up separately, so "Home,Work" adds two
						// colour-bar and label pairs. A missing colour becomes the empty string
						// before the default colour is chosen.
						String[] strArray = groups.split(",");

						for (int index = 0; index < strArray.length; index++) {

							String strColorCode = database.getCategoryColor(strArray[index]);

							activity = getActivity();
							rowLayout2 = new LinearLayout(activity);
							rowLayout2.setBackgroundColor(Color.WHITE);

							activity = getActivity();
							colorBox = new LinearLayout(activity);

							if (strColorCode == null) {
								strColorCode = "";
							}

							// The colour box sits inside a white layout with 1-pixel margins, and
							// the outer bar is colorBarWidth wide, which leaves a thin white
							// border around each colour.
							colorBox.setBackgroundColor(CategoryColors.getDefaultColorByName(strColorCode));
							rowLayout2.addView(colorBox, params1);
														
							rowLayout.addView(rowLayout2, (ViewGroup.LayoutParams) params3);

							activity = getActivity();
							tv = new TextView(activity);
							tv.setLines(1);
							tv.setText(strArray[index]);

							tv.setGravity(Gravity.CENTER_VERTICAL);
							tv.setTextColor(Color.WHITE);
							tv.setTextSize(14);

							rowLayout.addView(tv, paramsc);
						}

					} else {
						// Each code in strColor becomes one 25 by 25 cell, and no category names
						// are shown in this case.
						final String[] array = strColor.split(",");

						for (int index = 0; index < array.length; index++) {
							String colorCode = array[index];

							activity = getActivity();
							gcc = new GridCellColor(activity, colorCode, 20, 20);
							gcc.setLayoutParams(paramsCell);

							rowLayout.addView(gcc);
						}

					}
					
				} catch (Exception ex) {

					Logger.log("PrintItemCategories Error:" + ex.getMessage());
				}

			}

		}

		// Colouring runs after the header is rebuilt, so it also sets the header text colours on
		// the new views.
		applyNoteColor(strColor);

	}

	/**
	 * Adds a file to the attachments and imports it.
	 */
	void addAttachment(String strFile, boolean isShared) {
		try {

			Logger.log("strFile:" + strFile);
			fileAdded = true;
			
			// The file is imported only when addFile reports that it was added.
			if(attachmentManager.addFile(strFile, isShared)) {
				importFile();
			}	
			
		} catch (Exception ex) {

			Logger.log("AddToAttList Error:" + ex.getMessage());

		}

	}

	/**
	 * Builds one bar, either the edit bar or the view bar: a weighted header column on the left
	 * and a row of three icon buttons (record, attach, menu) on the right. In edit mode the column
	 * gets headerTextView and innerLayout. In view mode createHeaderViews fills it with the
	 * modified-time text and category row. Errors are logged and leave the bar partly built.
	 */
	private void setupButtonBar(boolean editMode) {
		
		LinearLayout.LayoutParams lparams1;
		LinearLayout.LayoutParams lparams;
		LinearLayout linearLayout;
		LinearLayout localFrame;
				
		try {

			lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.setMargins(10, 5, 0, 0);
			lparams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

			linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// headerLayout must be set before createHeaderViews runs below, because that method
			// fills headerLayout.
			headerLayout = linearLayout;

			if (editMode) {

				headerTextView = new TextView(getActivity());
				headerTextView.setTextSize(14);

				linearLayout.addView(headerTextView, (ViewGroup.LayoutParams) lparams);			
				
				innerLayout = new LinearLayout(getActivity());
				linearLayout.addView(innerLayout);
				
			} else {

				createHeaderViews();

			}

			linearLayout.setBackgroundResource(R.drawable.custom_button_note);

			if (editMode) {
				localFrame = editBar;
			} else {
				localFrame = viewBar;
			}

			
			// Clearing first means a second call rebuilds the bar instead of adding a second copy.
			localFrame.removeAllViews();
			
			localFrame.setBackgroundColor(Color.parseColor("#555555"));
			 
			localFrame.setGravity(Gravity.CENTER_VERTICAL);
			// Weight 1 lets the header column take the width the buttons leave free.
			localFrame.addView(linearLayout, (ViewGroup.LayoutParams) lparams1);
									
			linearLayout = new LinearLayout(getActivity());
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			if (AppUtils.isTabletScreen(getActivity())) {
				lparams.setMargins(5, 2, 5, 2);
			} else {
				lparams.setMargins(5, 0, 5, 0);
			}
			
			try {

				// In tab mode the button row is still built and added, but it stays hidden.
				if (AppSettings.isTabMode(getActivity())) {
					linearLayout.setVisibility(View.GONE);
				}
				
				LinearLayout ll = AppUtils.createIconButton(getActivity(), R.drawable.ic_mic32);
				ll.setOnClickListener(new ContentNoteButtonClickListener(this));
				linearLayout.addView(ll);	
				
				ll = AppUtils.createIconButton(getActivity(), R.drawable.ic_attachment);
				ll.setOnClickListener(new ContentNoteShareClickListener(this));
				linearLayout.addView(ll);	
				
				ll = AppUtils.createIconButton(getActivity(), R.drawable.ic_menu32);
				ll.setOnClickListener(new ContentNoteViewClickListener(this));
				linearLayout.addView(ll);				
								
			} catch (Exception ex) {
			}
			
			localFrame.addView(linearLayout);			
			
		} catch (Exception ex) {
			Logger.log("setButtonBar Error:" + ex.getMessage());
		}

		
	} 

	/**
	 * Redraws the attachment list; autoScroll moves it to the last item, such as a file just
	 * added, and resetAction also refreshes the activity's tabs.
	 */
	void refreshAttachments(boolean autoScroll, boolean resetAction) {

		try {

            attachmentAdapter.notifyDataSetChanged();

			if (autoScroll) {

				attachList.scrollToEnd();
			}
			
			if(resetAction) {
				refreshTabs();
			}

		} catch (Exception ex) {
			Logger.log("RefreshAttachList Error:" + ex.getMessage());

		}

	}

    void showOptionsMenu(View view) {
        try {

            // Unsaved notes get no options menu.
            if (rowId < 0)
                return;

            final RecordingQuickAction disppm = new RecordingQuickAction(getActivity(), 1, true);

            // The item ids are 1 to 10, added in the order 1, 3, 2, 7, 8, 9, 10, 4, 5, 6;
            // ContentNoteActionListener tells the items apart by these ids.
            disppm.addActionItem(new ListItem(1,
                    getString(R.string.links), getResources().getDrawable(
                    LinkUtils.linksIconRes(!AppUtils.isNullOrEmpty(database.getLinks())))));

            disppm.addActionItem(new ListItem(3,
                    getString(R.string.email), getResources().getDrawable(
                    R.drawable.email32)));

            disppm.addActionItem(new ListItem(2,
                    getString(R.string.share), getResources().getDrawable(
                    R.drawable.share32)));

            // The label shows the stored font size plus one, so a stored 2 reads "(3)".
            disppm.addActionItem(new ListItem(7,
                    getString(R.string.menu_size) + " ("
                            + (AppSettings.getNoteFontSize(database) + 1) + ")",
                    getResources().getDrawable(R.drawable.fontsize32)));

            // For each toggle setting, one of two icons is chosen to show whether the setting is
            // currently on.
            disppm.addActionItem(AppSettings.isNoteCategoryColor(database) ?
                    new ListItem(8,
                            getString(R.string.categor_color),
                            getResources().getDrawable(R.drawable.selectcolor32)) :
                    new ListItem(8,
                            getString(R.string.categor_color),
                            getResources().getDrawable(R.drawable.selectcolor32b)));

            disppm.addActionItem(AppSettings.isNoteHyperlink(database) ?
                    new ListItem(9,
                            getString(R.string.text_link),
                            getResources().getDrawable(R.drawable.link32)) :
                    new ListItem(9,
                            getString(R.string.text_link),
                            getResources().getDrawable(R.drawable.link32b)));

            // Text selection is offered only on Honeycomb or later, the same check setEditEnabled
            // uses before applying it.
            if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                disppm.addActionItem(AppSettings.isTextSelectable(database) ?
                        new ListItem(10,
                                getString(R.string.text_selectable),
                                getResources().getDrawable(R.drawable.btn_check_on)) :
                        new ListItem(10,
                                getString(R.string.text_selectable),
                                getResources().getDrawable(R.drawable.btn_check_off)));
            }

            if (AppUtils.isAccountActive(getActivity())) {

                disppm.addActionItem(new ListItem(4,
                        getString(R.string.send_to_friend), getResources()
                        .getDrawable(R.drawable.share2users)));

            }

            if (MessageHelper.isShareModeAllowed(getActivity(), noteItem.parentGuid, noteItem.syncState, noteItem.isDirty, noteItem.folderName)) {

                disppm.addActionItem(new ListItem(5,
                        getString(R.string.comment), getResources().getDrawable(
                        R.drawable.comment32)));

            }

            // Resend is offered only when syncState is 1.
            if (noteItem.syncState == 1) {

                disppm.addActionItem(new ListItem(
                        6,
                        getString(R.string.resend_item), getResources()
                        .getDrawable(R.drawable.update_share)));
            }

            disppm.setOnActionItemClickListener(new ContentNoteActionListener(this));

            disppm.showAtAnchor(view);

            disppm.setAnimStyle(4);

        } catch (Exception ex) {

            Logger.log(("showListMenu Error:" + ex.getMessage()));

        }

    }

	/**
	 * Shows the edit frame or the view frame. Leaving edit mode copies the edit text into the
	 * read-only view and then applies the hyperlink and text-selection settings to that view. The
	 * toggle label changes only when both modeTextView and toggleTextView exist. restoreFlag is
	 * saved on entry and put back at the end.
	 */
	private void setEditEnabled(boolean editMode) {

        boolean tmp = restoreFlag;

		editEnabled = editMode;
		
		if (editEnabled) {

			Logger.log("EnableEdit True");

			editFrame.setVisibility(View.VISIBLE);
			viewFrame.setVisibility(View.GONE);

			if ((modeTextView != null) && (toggleTextView != null)) {
				
				toggleTextView.setText(R.string.menu_view);
				

			}

		} else {

			Logger.log("EnableEdit False");

            // The text is copied before links are added, because addLinks works on the text
            // already in bodyTextView.
            bodyTextView.setText(bodyText.getText());

			if (AppSettings.isNoteHyperlink(database)) {
				AppUtils.addLinks(bodyTextView, true);
			}

			if(AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			
				if (AppSettings.isTextSelectable(database)) {

                    ViewUtils.setTextSelectable(bodyTextView, true);
					
				} else {

                    ViewUtils.setTextSelectable(bodyTextView, false);
				}
								
			}

			editFrame.setVisibility(View.GONE);
			viewFrame.setVisibility(View.VISIBLE);

			if ((modeTextView != null) && (toggleTextView != null)) {
				
				toggleTextView.setText(R.string.menu_edit);

			}

		}

        restoreFlag = tmp;
	}

	/**
	 * Handles only attachment request codes. An empty file name from getReturnFile adds nothing;
	 * otherwise the file is added and imported, and request 506 also calls refreshCapturedImage.
	 */
	public void handleAttachmentResult(int requestCode, int resultCode, Intent data) {

		String returnedFile = "";
		
		try {
			
			if (AttachmentUtils.isAttachmentRequestCode(requestCode)) {

				returnedFile = AttachmentUtils.getReturnFile(getActivity(), requestCode, resultCode, data);
				if (!AppUtils.isNullOrEmpty(returnedFile)) {
					addAttachment(returnedFile, false);

					if (requestCode == 506) {
						AttachmentUtils.refreshCapturedImage(getActivity());
					}
				}
			}

		} catch (Exception ex) {
			Logger.log("Error:" + ex.getMessage());
		}
	}
						
	/**
	 * Clears the screen only when the given row is the note shown; the views are reset before
	 * rowId and title are cleared.
	 */
	public void resetIfCurrent(long rowId) {
		
		try {
			
			if(this.rowId == rowId) {
				resetTextView();

				createHeaderViews();
				
				this.rowId = -1;
				this.title = "";			
			}

		} catch (Exception ex) {

			Logger.log("ResetScreenIf Error:" + ex.getMessage());
		}

	}			
			
	/**
	 * Any open action mode is finished first. A null highlight keeps the earlier highlight text,
	 * and -1 reopens the current note. setCurrentItem receives the argument as passed, which may
	 * be -1.
	 */
	void updateContent(long rowId, String highlightText) {
		
		if(actionMode != null) actionMode.finish();
		
		if(highlightText != null) this.highlightText = highlightText;
		
		Logger.log(("ContentNote updateContent rid :" + rowId));
		
		if(rowId == -1) {
			this.openNote(this.rowId);
		} else {
			this.openNote(rowId);	
		}
		
		((MainTabActivity) getActivity()).setCurrentItem(rowId, 1);
		
	}

	/**
	 * Updates the sharing state of the open note after a notification.
	 */
	public void refreshByGUID(String ntfType, String guid, int pid, long prid) {

		Logger.log("ContentNote RefreshByGUID tmpGuid :" + guid);

		
		
		// When folderName is empty, it is filled from the row's item_guid column, so the
		// comparison below can match the notification's guid.
		if(AppUtils.isNullOrEmpty(noteItem.folderName)) {
			noteItem.folderName = database.getColumnString("notes", noteItem.rowId, "item_guid");
			Logger.log("item guid :" + noteItem.folderName);
			
		}


		
		// && binds tighter than ||, so a refresh matches either on the guid or on pid 1 with prid
		// equal to this note's row.
		if (ntfType.compareTo("refresh") == 0
				&& (AppUtils.isEqualNullSafe(noteItem.folderName, guid) || pid == 1 && prid == noteItem.rowId)) {
						
			// The note is reloaded to copy its sync state, dirty flag and owner, and parentGuid is
			// set to the current chat user id.
			ItemEntity refreshed = database.getItem(noteItem.rowId, false);
				
			noteItem.parentGuid = ChatSettings.getInstance(getActivity()).getUserId();
			noteItem.syncState = refreshed.syncState;
			noteItem.isDirty = refreshed.isDirty;
			noteItem.ownerGuid = refreshed.ownerGuid;
		
		}

			
	}					
		
	/**
	 * Shows the attachment list.
	 */
	public void showAttachList() {
		
		// Returning early when the list is already visible keeps the grow animation from
		// replaying.
		if(attachList == null) {
			return;
		}
			
		if(attachList.getVisibility() == View.VISIBLE) {	
			return;
		}
		
		Logger.log("ShowContextMenu");
		
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);
		animation.reset();
		attachList.clearAnimation();
		attachList.startAnimation(animation);
		
		attachList.setVisibility(View.VISIBLE);
		
		
	}		
	
	/**
	 * Hides the attachment list.
	 */
	public void hideAttachList() {
				
		// Returning early when the list is already gone keeps the shrink animation from replaying.
		if(attachList == null) {
			return;
		}
		
		if(attachList.getVisibility() == View.GONE) {		
			return;
		} 
		
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_top);
		animation.reset();
		attachList.clearAnimation();
		attachList.startAnimation(animation);	
		attachList.setVisibility(View.GONE);
		
	}
		
	/**
	 * Loads the note with the given row id into the screen.
	 */
	protected void openNote(long row_id) {

		
		// Ids of 0 or below are ignored and leave the screen unchanged.
		if (row_id <= 0)
			return;

		try {

			// A new attachment manager is made for each note, and the adapter is pointed at its
			// list so the old note's files disappear.
			attachmentManager = new ItemAttachments(getActivity());
			attachmentAdapter.setItems(attachmentManager.attachedFiles);
													
			attachList.setVisibility(View.GONE);
						
			// rowId is set before printCategories runs, because printCategories formats the
			// modified time only for a saved row.
			this.rowId = row_id;
			
			resetTextView();
			createHeaderViews();
			
			// fetchRow selects the note; getRowCount, loadItem, getLinks and getFieldString take
			// no row id, so they must come after this call.
			database.fetchRow("notes", rowId);
			
            // If the row is not found, the screen is hidden, rowId goes back to -1 and the header
            // is cleared.
            if(database.getRowCount() <= 0) {
            	rootLayout.setVisibility(View.INVISIBLE);            	

                rowId = -1;
                categories = "";                
                printCategories(categories, "");
                
                return;
            }
                
            rootLayout.setVisibility(View.VISIBLE);
            
            
			noteItem = new ItemEntity();	
			database.loadItem(noteItem, true);
			
			// Both the attached files and the files marked for deletion are buffered for this row.
			attachmentManager.attachedFilesToBuffer(row_id, 1, noteItem.attachFiles, false);
			attachmentManager.attachedFilesToBuffer(row_id, 1, noteItem.deleteFiles);
				
			if(attachmentManager.getAttachedFileCount() > 0) {
				// The list is shown through a runnable posted 300 ms later instead of at once.
				attachList.postDelayed(new ContentNoteRefreshRunnable(this), 300L);
			
            } else {
            	hideAttachList();	
            }
			
			if (AppUtils.isNullOrEmpty(database.getLinks())) {
				hasSharedLink = false;
			} else {
				hasSharedLink = true;
			}

            if(AppSettings.isEntOrUsbLicensed(database)) {

                long id = database.getSettingLong("primary_folder_rowid");
                // Only a positive id names a folder; 0, -1 and any other value leave the folder
                // name empty.
                if(id > 0) {

                    primaryFolderName = database.getFolderName(id, "notes");

                } else if(id == -1){
                    primaryFolderName = "";

                } else {

                    primaryFolderName = "";
                }

            }
			
			title = database.getFieldString("title");
			
			// The body is set as spannable so setViewText can mark the highlight text in it.
			bodyText.setText(database.getFieldString("body"), BufferType.SPANNABLE);
			
	        AppUtils.setViewText(bodyText, highlightText);

			categories = database.getFieldString("categories");
			
			printCategories(categories, "");

              
			// restoreFlag is cleared here because setEditEnabled restores whatever value it finds
			// on entry.
			restoreFlag = false;
			setEditEnabled(false);
						
		} catch (Exception ex) {

			Logger.log(("OpenEditNotePage Error: " + ex.getMessage()));

		}

	}

    /**
     * A new TextView replaces the old one, so links, selection state and text from the previous
     * note are gone. applyTextSize then gives it the stored size, because a new view starts with
     * the default size.
     */
    void resetTextView() {

        bodyContainer.removeAllViews();

        bodyTextView = new TextView(getActivity());
        bodyTextView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams1.setMargins(10, 0, 10, 0);

        bodyContainer.addView(bodyTextView, layoutParams1);

        applyTextSize();

    }
	
	/**
	 * Looks up the views of the layout and builds the button bars.
	 */
	void setupViews() {
		
		try {

			bodyContainer = rootLayout.findViewById(R.id.bodytv_ll);

			colorLayout = rootLayout.findViewById(R.id.editnotebColor);
			editFrame = rootLayout.findViewById(R.id.note_edit_edit_frame);
			viewFrame = rootLayout.findViewById(R.id.note_edit_view_frame);

			editBar = rootLayout.findViewById(R.id.note_edit_ll_edit_bar);
			viewBar = rootLayout.findViewById(R.id.note_edit_ll_view_bar);
			
			setupButtonBar(true);
			setupButtonBar(false);
			
			editNoteLayout = rootLayout.findViewById(R.id.editnotelayout);
			contentLayout = editNoteLayout;
			
			paddingLayout = new LinearLayout(getActivity());
			paddingLayout.setGravity(Gravity.CENTER_VERTICAL);
			paddingLayout.setPadding(0, 0, 0, 0);

			editNoteLayout.setGravity(Gravity.CENTER);
			paddingLayout.setGravity(Gravity.CENTER);

			editNoteLayout.addView(paddingLayout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			bodyText = rootLayout.findViewById(R.id.bodytext);		
			bodyText.setBackgroundColor(Color.TRANSPARENT);
			// The body field gets the fragment's context menu and a text watcher that calls back
			// into this fragment.
			registerForContextMenu(bodyText);			
			bodyText.addTextChangedListener(new ContentNoteTextWatcher(this));

            bodyText.setOnClickListener(new ContentNoteNoOpClickListener(this));

			resetTextView();
						
			setEditEnabled(false);
									
		} catch (Exception ex) {

			Logger.log("setViews Error:" + ex.getMessage());

		}

	}

	/**
	 * Opens the current note in the note editor.
	 */
	void editNote() {

		try {
			if (rowId < 0)
				return;
		
			Logger.log("ExecuteEdit:" + rowId);
			
			Intent intent = new Intent(getActivity(), VCNotedetail.class);
			intent.putExtra("ROWID", Long.toString(rowId));
			intent.putExtra("ACTION", "EDIT");
			intent.putExtra("EXIT_ON_EDIT", true);
			startActivityForResult(intent, 101);
			
									
		} catch (Exception ex) {
			Logger.log(("OpenEditNote Error:" + ex.getMessage()));

		}

	}

	/**
	 * Deletes the row shown and clears the body and header; bodyText keeps its text until another
	 * note is opened.
	 */
	public void deleteNote() {
		
		try {
		
			ItemDetails item = new ItemDetails();
			
			database.deleteItem("notes", rowId, false, item);
			
			resetTextView();
			createHeaderViews();
			
			rowId = -1;
			title = "";

		} catch (Exception ex) {
			Logger.log(("ExecuteDelete Error:" + ex.getMessage()));

		}
				
	}

	/**
	 * Returns the note title, cut to 50 characters.
	 */
	public String getContentDesc() {
		
		try {

			
			if (title == null) {
				return ("");
				
			} else {

				if (title.length() > 50) {
					return (title.substring(0, 50) + "...");
				} else {
					return (title);
				}
			}
			
		} catch (Exception ex) {
			Logger.log(("getContentDesc Error:" + ex.getMessage()));
			return ("");
		}
	}

	/**
	 * Runs only when the attachment manager has a parent row and at least one file; the table name
	 * comes from the parent type.
	 */
	public void checkInFiles() {
		
		try {

			Logger.log("CheckInFilesIfNecessary Note");
			
			if (attachmentManager.parentRowId < 0 || attachmentManager.attachedFiles.size() <= 0) {
				return;
			}
			
			Logger.log("Check Item before loading new item.");
			
			attachmentManager.checkFilesOnDestroy(database, AppUtils.getTableName(attachmentManager.parentType), attachmentManager.parentRowId);
		
		} catch (Exception ex) {

			Logger.log("CheckInFilesIfNecessary Error:" + ex.getMessage());

		}
	}

	void refreshTabs() {
		((MainTabActivity) getActivity()).refreshTabs(-1L);
	}

	/**
	 * Imports the added file in a background thread while a progress dialog is shown.
	 */
	private void importFile() {
		
		try {

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(R.string.importing_file);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
			
            Thread thread = new ContentNoteSaveThread(this, importHandler);
            thread.start();					
    		
			
		} catch (Exception ex) { 
			Logger.log(("DeleteEvent Error: " + ex.getMessage()));

		}

	}
	
	/**
	 * Applies the note font size to the edit and view fields.
	 */
	private void applyTextSize() {

        try {
            bodyText.setTextSize(AppUtils.getFontSize(AppSettings.getNoteFontSize(database)));
            bodyTextView.setTextSize(AppUtils.getFontSize(AppSettings.getNoteFontSize(database)));

        } catch (Exception ex) {
        }
	}

	/**
	 * Rebuilds the last modified text and the category row in the header.
	 */
	private void createHeaderViews() {

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(10, 3, 0, 0);

		headerLayout.removeAllViews();

		lmtTextView = new TextView(getActivity());
		lmtTextView.setTextSize(14);

		if (AppSettings.isTabMode(getActivity())) {

			Logger.log("resetLMTText tv_lmt_view Gone");

			lmtTextView.setVisibility(View.GONE);

		}

		headerLayout.addView(lmtTextView, (ViewGroup.LayoutParams) lparams);

		categoryLayout = new LinearLayout(getActivity());

		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 3);

		headerLayout.addView(categoryLayout, (ViewGroup.LayoutParams) lparams);
		
	}

	/**
	 * Flips the stored setting and then applies it to the read-only view, on Honeycomb or later
	 * only.
	 */
	final void toggleTextSelectable() {

		try {
			AppSettings.setTextSelectable(database, !AppSettings.isTextSelectable(database));

			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {

				if (AppSettings.isTextSelectable(database)) {
					ViewUtils.setTextSelectable(bodyTextView, true);
				} else {
					ViewUtils.setTextSelectable(bodyTextView, false);
				}
			}

		} catch (Exception ex) {
			Logger.log("setTextSelectable Error:" + ex.getMessage());
		}
	}

	/**
	 * Builds the friends layout for this note into a new container, then shows the edit dialog
	 * around that container; noteItem must be loaded.
	 */
	final void addComment() {

		LinearLayout layout = new LinearLayout(getActivity());

		MessageHelper.getFriendsLayout(getActivity(), database, 1, noteItem.rowId, noteItem.parentId, noteItem.parentGuid,
				noteItem.folderName, 16, noteItem.isDirty, noteItem.syncState, noteItem.category, false, layout);
		MessageHelper.showEditDialog(database, 1, noteItem.rowId, noteItem.syncState, layout);
	}

	/**
	 * Lets the user choose how to e-mail the note; the last choice only exists when the note has links.
	 */
	final void showEmailOptions() {

		// The list has 2 entries, or 3 when the note has links; the listener receives the index of
		// the tapped entry.
		CharSequence[] items = new CharSequence[hasSharedLink ? 3 : 2];
		items[0] = getString(R.string.send);
		items[1] = getString(R.string.select_links);

		if (hasSharedLink) {
			items[2] = getString(R.string.email_to_links);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.send_email);
		builder.setItems(items, new ContentNoteOptionsDialogListener(this));
		builder.create().show();
	}

	final void showLinks() {
		LinkUtils.showLinkMenu(getActivity(), rowId, 3, "");
	}

	/**
	 * Flips the stored hyperlink setting. When it turns on, links are added to the current text at
	 * once.
	 */
	final void toggleHyperlink() {

		try {
			AppSettings.setNoteHyperlink(database, !AppSettings.isNoteHyperlink(database));

			if (AppSettings.isNoteHyperlink(database)) {
				AppUtils.addLinks(bodyTextView, true);
				return;
			}

			Logger.log("setNoteHyperLink disabled");

			// reset the text so the existing links are removed
			bodyTextView.setAutoLinkMask(0);
			// toString drops the spans, so the text set back carries no links.
			String text = bodyTextView.getText().toString();
			bodyTextView.setText("");
			bodyTextView.setText(text);

		} catch (Exception ex) {
		}
	}

	/**
	 * Each call raises the stored size by one and applies it to both text fields.
	 */
	final void increaseTextSize() {
		AppSettings.setNoteFontSize(database, AppSettings.getNoteFontSize(database) + 1);
		applyTextSize();
	}

	/**
	 * Recolours with an empty colour string, so a saved note takes its stored colour and an
	 * unsaved note takes the default look.
	 */
	final void toggleColorMode() {
		AppSettings.setNoteCategoryColor(database, !AppSettings.isNoteCategoryColor(database));
		applyNoteColor("");
	}

	/**
	 * Opens the database first, because setupViews and every later read need it; onDestroyView
	 * closes it. The attachment list gets a height from a tablet or phone dimension, an adapter
	 * over the manager's file list, and click and long-click listeners. Errors there are logged,
	 * and setupViews still runs.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		Log.v("VCO", "ContentNote onCreateView");
		
		database = new ContactDatabase(getActivity());
		database.open();

		rootLayout = (LinearLayout) inflater.inflate(R.layout.notes_detail, null);
		
		try {
 
			attachmentManager = new ItemAttachments(getActivity());
		
			int attachWidth;
			
			if(AppUtils.isTabletScreen(getActivity())) {
                attachWidth = getResources().getDimensionPixelSize(R.dimen.attach_item_width_tab);
			} else {
                attachWidth = getResources().getDimensionPixelSize(R.dimen.attach_item_width);
			}
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, attachWidth);
			
			attachList = rootLayout.findViewById(R.id.att_hlv);
			attachList.setLayoutParams(params1);
			attachmentAdapter = new AttachmentAdapter(getActivity(), attachmentManager.attachedFiles);
			attachList.bindAdapter(attachmentAdapter);
			attachList.setOnItemClickListener(new ContentNoteItemClickListener(this));
			attachList.setOnItemLongClickListener(new ContentNoteItemLongClickListener(this));
					
						
		} catch (Exception ex) {
			Logger.log("Setup Attachments View Error:" + ex.getMessage());
		}
		
		setupViews();
		
		return rootLayout;
	}

}
