/*
 * Feeds a contacts ListView from a ContactDatabase cursor, building each row as a vertical wrapper
 * that holds a separator header, a tagged horizontal row and a divider line. getView moves the
 * cursor to the requested position, compares the separator text with the previous row's to decide
 * whether the header shows, then builds a new row or refills a recycled one by finding its
 * children through string tags. Multi-select state lives in selectedIds, whose meaning flips to
 * exclusions in select-all mode; loadSelectedIds turns it into the selectedRowIds snapshot that
 * bulk actions read. Bulk actions show progress on the host, MainTabActivity or VCContactpad, then
 * start a background task.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.util.ArrayList;
import java.util.HashSet;

// context menu actions:
// 0: select all
// 1: clear all
// 2: cancel selection
// 10: delete
// 11: set categories
// 13: copy paste
// 14: clear all categories
// 15: flag
// 16: add to favorites
// 17: remove from favorites
// 20: enable menu multi select
public class ContactListAdapter extends BaseAdapter {

	/**
	 * Gates the reminder, private, flag and favorite icon columns in both row builders.
	 */
	boolean showIcons = true;
	/**
	 * Square photo size set in initObjects from the row-height setting and shared by every row.
	 */
	LinearLayout.LayoutParams photoParams;
	/**
	 * Row highlighted outside multi-select mode, compared against each contact's extraId.
	 */
	public long selectedRowId = -1;
	Context context;
	int displayWidth;
	int displayHeight;
	Activity activity = null;
	/**
	 * View mode that picks naming and grouping: 2 groups on the name column under categoryName, 4
	 * puts the company first with a second line, 9 groups by country, 14 uses FileAs, and 5 and 7
	 * prefix a space when the first or last name is empty.
	 */
	int listType;
	String categoryName;
	/**
	 * When true, a row whose contact has a category is tinted with that category's color.
	 */
	boolean darkMode = false;
	String searchText = "";
	ContactDatabase cursor;
	// selection
	private boolean selectionLocked = false;
	/**
	 * Taken from AppUtils.isAccountActive; when false no share icon view is created or updated.
	 */
	boolean showShare = false;
	//api version;
	int viewStyle;
	
	// multi-select mode
	boolean multiSelectMode=false;
	/**
	 * When true, every row counts as selected except the ids held in selectedIds.
	 */
	boolean selectAllMode=false;
	/**
	 * Makes showContextMenu return without showing anything.
	 */
	boolean menuDisabled = false;
	// selected IDs;
	HashSet<Long> selectedIds = new HashSet<Long>();
	/**
	 * Snapshot of the effective selection rebuilt by loadSelectedIds; bulk actions read it after
	 * that call.
	 */
	ArrayList<Long> selectedRowIds = new ArrayList<Long>();
	
	/**
	 * Action codes; showContextMenu pairs each menu label with one of these in a parallel list
	 * handed to MenuActionListener.
	 */
	final int ITEM_SELECT_ALL=0;
	final int ITEM_CLEAR_ALL=1;
	final int ITEM_CANCEL_SELECT=2;
	final int ITEM_DELETE=10;
	final int ITEM_CATEGORIZE=11;
	final int ITEM_COPY_PASTE=13;
	final int ITEM_CLEAR_CATEGORIES=14;
	final int ITEM_FLAG_SET=15;
	final int ITEM_ADD_FAVORITE=16;
	final int ITEM_REMOVE_FAVORITE=17;
	final int ITEM_MULTI_SELECT=20;
	
	/**
	 * Host for the first constructor; the second sets activity instead, and inActivity picks which
	 * one receives progress and selection calls.
	 */
	VCContactpad contactPad;
	boolean inActivity;

	/**
	 * The context must be a VCContactpad, or the cast throws.
	 */
	public ContactListAdapter(Context context, ContactDatabase cursor, int listType, int displayWidth,
			String categoryName, int displayHeight,
			String searchText) {

		contactPad = (VCContactpad) context;
		inActivity = false;
		initObjects(context, cursor, listType, displayWidth,
				categoryName, displayHeight,
				searchText);

	}

	/**
	 * The boolean's value is ignored; calling this overload is what marks the adapter as
	 * Activity-hosted, and that activity is later cast to MainTabActivity.
	 */
	public ContactListAdapter(Context context, ContactDatabase cursor, int listType, int displayWidth,
			String categoryName, int displayHeight,
			String searchText, boolean activity) {

		this.activity = (Activity) context;
		inActivity = true;
		initObjects(context, cursor, listType, displayWidth,
				categoryName, displayHeight,
				searchText);

	}

	// update row view
	private LinearLayout updateContactRow(LinearLayout rowView, boolean showDateHeader, int position) {
		// Refills a recycled view from the contact at the current cursor position, so getView must
		// move the cursor first. The inner row is found by its "row" tag inside the wrapper made
		// by createContactRow, and each per-contact view state is set both ways because the old
		// row's values are still there. Any exception is logged and the view is returned as it
		// stands.
		LinearLayout row=null;
		try {

			row = (LinearLayout) rowView.findViewWithTag("row");
			
			Contact contact = new Contact();
			cursor.readContact(contact, false);
			
			String flagStatus, att_files;
			int picturePresent =0;
			byte[] picture=null;
			att_files = contact.attachFiles;
			try {
				// A failed parse or read leaves picturePresent at 0, so the default image is
				// shown.
				if (AppUtils.parseBoolean( cursor.getString("hasPicture"))) {
					picturePresent =1;
					picture = cursor.getBlob("ContactPicture");
				}
			} catch (Exception e) {
			}
			int iFavorite=0;
			try {
				// A null value throws here and is treated as not a favorite; only the exact text
				// True counts.
				if (cursor.getString("favorite").compareTo("True") == 0) {
					iFavorite = 1;
				}
			} catch (Exception e) {
			}
			
			int reminderSet=0;
			try {
				if (cursor.getString("reminderset").compareTo("True") == 0) {
					reminderSet = 1;
				}
			} catch (Exception e) {
			}
			flagStatus = cursor.getString("FlagStatus");
			String SensitivityStatus = cursor.getString("Sensitivity"); // Normal, Personal, Private, Confidential

			// get rowID;
			
			long rowID =contact.extraId;
			
			// row color
			if (multiSelectMode) {
				// In multi-select mode the highlight follows isSelected; otherwise only
				// selectedRowId is highlighted.
				if (isSelected(rowID)) {
					row.setBackgroundResource(R.drawable.custom_contact_row_selected);	
				} else {
					row.setBackgroundResource(R.drawable.custom_contact_row);
				}
			} else {
				if (rowID == selectedRowId) {
					row.setBackgroundResource(R.drawable.custom_contact_row_selected);
				} else {
					row.setBackgroundResource(R.drawable.custom_contact_row);
				}
			}
		
			
			String strName = "";
			String strAddr="";
			
			// viewStyle 1 uses the stored full name; listType 4 swaps so the company is the first
			// line and the name the second. Elsewhere an empty name falls back to the company,
			// which then leaves the second value empty.
			if (viewStyle ==1) {
				strName = contact.fullName;
				strAddr = contact.company;
				if (listType ==4) {
					strAddr = strName;
					strName = contact.company;
				} else if (listType == 14) {
						strName = contact.fileAs;
				} else {
					if (AppUtils.isNullOrEmpty(strName)) {
						strName = strAddr;
						strAddr="";
					}
				}
				
			} else {
				String firstNameStr = contact.firstName;
				String secondNameStr = contact.middleName;
				String lastNameStr = contact.lastName;
				strAddr = contact.company;
				if (listType == 4) {
					// company on the first line, name on the second line;
					strName = contact.company;
					strAddr = AppUtils.formatFullName(listType, firstNameStr, secondNameStr, lastNameStr, "");
				}
				else if (listType == 14) {
						strName = contact.fileAs;
				} else {
					strName = AppUtils.formatFullName(listType, firstNameStr, secondNameStr, lastNameStr, "");
					// if strname is empty
					if (AppUtils.isNullOrEmpty(strName)) {
						strName = strAddr;
						strAddr = "";
					}
				}
				// For these sort modes an empty sort field gets a leading space, in line with
				// getContactName, whose first character becomes the group header.
				if (listType ==5) {
					if (AppUtils.isNullOrEmpty(contact.firstName)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				} else if (listType ==7) {
					if (AppUtils.isNullOrEmpty(contact.lastName)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				} else if (listType ==14) {
					if (AppUtils.isNullOrEmpty(contact.fileAs)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				} else if (listType ==4) {
					if (AppUtils.isNullOrEmpty(contact.company)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				}
			}
			
			row.setPadding(2, 2, 0, 2);
			
			// The hidden fields added by createContactRow are rewritten so they hold this
			// contact's id, flag and favorite values rather than the recycled row's.
			try {
				((TextView) row.findViewWithTag("txtRowID")).setText(Long
						.toString(rowID));
			} catch (Exception ex) {
				Logger.log("Get txtRowID Error:" + ex.getMessage());
			}
			try {
				((TextView) row.findViewWithTag("txtFlagStatus"))
						.setText(flagStatus);
			} catch (Exception ex) {
				Logger.log("Get txtFlagStatus Error:" + ex.getMessage());
				
			}
			
			try {
				((TextView) row.findViewWithTag("txtFav"))
						.setText(iFavorite == 1 ? "True" : "False");
			} catch (Exception ex) {
				Logger.log("Get txtFav Error:" + ex.getMessage());
				
			}
			
			// category
			CategoryColor cSchedule=null;
			// Looked up once and reused for the color bar and the share icon.
			cSchedule = CategoryInfo.findItemCategory(context, "contacts", rowID);
			
			int catColor = -1;
			String categories = "";
			try {
				LinearLayout ll_cats = (LinearLayout) row
						.findViewWithTag("ll_cat");
			
				if (cSchedule != null) {
					categories =cSchedule.getText();
					// get default color for category;
				}
				// With no category the empty string is passed to the color lookup.
				catColor = CategoryInfo.getDefaultColorByName(categories);
				ll_cats.setBackgroundColor(catColor);
			} catch (Exception ex1) {
				Logger.log("Set catcolor Error:" + ex1.getMessage());			
			}
			
			// share image
			try {
				if (showShare) {
					int share = cursor.getInt("item_share_mode");
					int share_rw = cursor.getInt("item_share_readwrite");
					ImageView imgShare = (ImageView) row
							.findViewWithTag("imgShare");
					
					// setShareIcon's result decides whether the icon is visible.
					if (MessageHelper.setShareIcon(context, imgShare, share, share_rw, cSchedule)) {
						imgShare.setVisibility(View.VISIBLE);
					} else {
						imgShare.setVisibility(View.GONE);
					}
				}
			} catch (Exception ex1) {
				Logger.log("set share Error:" + ex1.getMessage());		
			}

			// first line
			
			LinearLayout namelayout = (LinearLayout) row
					.findViewWithTag("llTxt");
			TextView txtFirst = (TextView) namelayout
					.findViewWithTag("t");
			txtFirst.setText(strName);
			
			// strike through when linked
			if (LinkUtils.hasLink(cursor.getString("slinks"))) {
				AppUtils.setStrikeThrough(txtFirst,true);
			} else {
				AppUtils.setStrikeThrough(txtFirst,false);
			}
			
			LinearLayout photolayout = (LinearLayout) row
					.findViewWithTag("llphoto");
			ImageView imgPicture = (ImageView) photolayout.findViewWithTag("c");
			
			try {
				photolayout.setLayoutParams(photoParams);
			} catch (Exception e1) {
			}
				
			// Decoded from the row's blob on every bind; without a picture the default drawable
			// replaces any old bitmap.
			if (picturePresent == 1 && picture!=null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
				imgPicture.setImageBitmap(bitmap);
			} else {
				imgPicture.setImageResource(R.drawable.contactdefault);
			}

			TextView txtSecond=null;
			// second line;
			if (listType == 4) {
				txtSecond = (TextView) namelayout
						.findViewWithTag("t2");
				if (!AppUtils.isNullOrEmpty(strAddr)) {
					txtSecond.setText(strAddr);
				} else {
					txtSecond.setText("");
				}
			}
		
			try {
				ImageView imgv = (ImageView) row.findViewWithTag("imgAtt");
				if (AttachmentUtils.hasAttachments(att_files)) {
					imgv.setVisibility(View.VISIBLE);
				} else {
					imgv.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				Logger.log("set Att Error:" + ex.getMessage());
				
			}
			if (showIcons) {
				// reminder
				LinearLayout icons0 = (LinearLayout) row
						.findViewWithTag("icons0");
				ImageView imgv = (ImageView) icons0.findViewWithTag("imgReminder");
				// icon:
				if (reminderSet == 1) {
					imgv.setImageResource(R.drawable.reminder_bell);
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				
				
				// A missing sensitivity is treated as olNormal so the compare below never meets
				// null.
				if (AppUtils.isNullOrEmpty(SensitivityStatus)) {
					SensitivityStatus = "olNormal";
				}

				// private
				imgv = (ImageView) icons0.findViewWithTag("imgPrivate");
				// icon:
				if (SensitivityStatus.compareTo("olPrivate") == 0) {
						imgv.setImageResource(R.drawable.privatecontact);
											
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				
				LinearLayout icons = (LinearLayout) row
						.findViewWithTag("icons");
				// flag;
				if (AppUtils.isNullOrEmpty(flagStatus)) {
					flagStatus = "0";
				}

				imgv = (ImageView) icons.findViewWithTag("imgFlag");
				// icon:
				if ((flagStatus.compareTo("2") == 0)
						|| (flagStatus.compareTo("1") == 0)) {
					if (flagStatus.compareTo("2") == 0) {
						imgv.setImageResource(R.drawable.flag);
					} else if (flagStatus.compareTo("1") == 0) {
						imgv.setImageResource(R.drawable.tick);
					}
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				
				// fav
				imgv = (ImageView) icons.findViewWithTag("imgFav");
				// icon:
				if (iFavorite == 1) {
					imgv.setImageResource(R.drawable.star16);
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				
			}

			LinearLayout ll_sep = (LinearLayout) rowView.findViewWithTag("ll_sep");
			
			String Text = getSeparatorText();
			TextView txtSep = (TextView) ll_sep.findViewWithTag("txtSep");
			// In list type 2 the header joins categoryName and the separator text: categoryName
			// "Work" and text "Smith" give "Work:Smith"; with both empty the not_categorized
			// string is shown.
			if (listType ==2) {
				if (AppUtils.isNullOrEmpty(Text)) {
					if (AppUtils.isNullOrEmpty(categoryName)) {
						txtSep.setText(R.string.not_categorized);
					} else {
						txtSep.setText(categoryName);
					}
				} else {
					if (AppUtils.isNullOrEmpty(categoryName)) {
						txtSep.setText(Text);
					} else {
						txtSep.setText(categoryName + ":" + Text);
					}
				}
			} else {
				txtSep.setText(Text);
			}
			// The header shows only where getView found a group change and the text is not empty.
			if (showDateHeader) {
				if (AppUtils.isNullOrEmpty(Text)) {
					ll_sep.setVisibility(View.GONE);
				} else {
					ll_sep.setVisibility(View.VISIBLE);
				}
			} else {
				ll_sep.setVisibility(View.GONE);
			}
			
			// set category color to the row;
			TextView t1=txtFirst;
			TextView t2=txtSecond; // only for list type 4;
			// A full-row tint needs both a category and darkMode; the color is redrawn with alpha
			// 200 and the text turns white. Otherwise the background is reset to transparent so a
			// recycled row loses an old tint, and text is black in automatic sync mode and white
			// otherwise. t2 is touched only in list type 4, where it exists.
			if (!AppUtils.isNullOrEmpty(categories) && darkMode) {
				rowView.setBackgroundColor(CategoryInfo.applyAlpha(catColor));
				t1.setTextColor(Color.WHITE);
				if (listType ==4) {
					t2.setTextColor(Color.WHITE);
				}
			} else {
				if (AppUtils.isSyncModeAuto()) {
					t1.setTextColor(Color.BLACK);
					if (listType ==4) {
						t2.setTextColor(Color.BLACK);					
					}
				} else {
					t1.setTextColor(Color.WHITE);
					if (listType ==4) {
						t2.setTextColor(Color.WHITE);					
					}
				}
				rowView.setBackgroundColor(Color.TRANSPARENT);
			}

			return rowView;

		} catch (Exception ex) {
			Logger.log("setContactRow Error:" + ex.getMessage());
			return rowView;
		}
	}

	// create row view
	private LinearLayout createContactRow(boolean showDateHeader, int position) {
		// Builds a new row for the contact at the current cursor position. The horizontal row
		// holds, in order, hidden text fields, the category color bar, the photo, an optional
		// share icon, the weighted name column, two icon columns and the attachment icon; it sits
		// in a vertical wrapper between the separator header and a divider line. updateContactRow
		// finds these children by the tags set here, so the two methods' tags must stay in step.
		LinearLayout row = new LinearLayout(context);
		row.setBaselineAligned(false);

		row.setGravity(Gravity.CENTER_VERTICAL);

		String flagStatus ;
		Contact contact = new Contact();
		cursor.readContact(contact, false);
		        
        int picturePresent =0;
        byte[] picture=null;
		try {
			if (AppUtils.parseBoolean( cursor.getString("hasPicture"))) {
				picturePresent =1;
				picture = cursor.getBlob("ContactPicture");
			}
		} catch (Exception e) {
			}
		
		int iFavorite=0;
		try {
			if (cursor.getString("favorite").compareTo("True") == 0) {
				iFavorite = 1;
			}
		} catch (Exception e) {
		}
		
		int reminderSet=0;
		try {
			if (cursor.getString("reminderset").compareTo("True") == 0) {
				reminderSet = 1;
			}
		} catch (Exception e) {
		}
		try {
			flagStatus = cursor.getString("FlagStatus");
			String SensitivityStatus = cursor.getString("Sensitivity"); // Normal, Personal, Private, Confidential
			String att_files = cursor.getString("att_files");
		    
			long rowID =contact.extraId;
			
			// row color
			if (multiSelectMode) {
				if (isSelected(rowID)) {
					row.setBackgroundResource(R.drawable.custom_contact_row_selected);	
				} else {
					row.setBackgroundResource(R.drawable.custom_contact_row);
				}
			} else {
				if (rowID == selectedRowId) {
					row.setBackgroundResource(R.drawable.custom_contact_row_selected);
				} else {
					row.setBackgroundResource(R.drawable.custom_contact_row);
				}
			}
			
			String strName = "";
			String strAddr="";
			
			if (viewStyle ==1) {
				strName = contact.fullName;
				strAddr = contact.company;
				if (listType ==4) {
					strAddr = strName;
					strName = contact.company;
				} else if (listType == 14) {
						strName = contact.fileAs;
				} else {
					if (AppUtils.isNullOrEmpty(strName)) {
						strName = strAddr;
						strAddr="";
					}
				}
				
			} else {
				String firstNameStr = contact.firstName;
				String secondNameStr = contact.middleName;
				String lastNameStr = contact.lastName;
				strAddr = contact.company;
				if (listType == 4) {
					// company on the first line, name on the second line;
					strName = contact.company;
					strAddr = AppUtils.formatFullName(listType, firstNameStr, secondNameStr, lastNameStr, "");
				}
				else if (listType == 14) {
						strName = contact.fileAs;
				} else {
					strName = AppUtils.formatFullName(listType, firstNameStr, secondNameStr, lastNameStr, "");
					// if strname is empty
					if (AppUtils.isNullOrEmpty(strName)) {
						strName = strAddr;
						strAddr = "";
					}
				}
				if (listType ==5) {
					if (AppUtils.isNullOrEmpty(contact.firstName)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				} else if (listType ==7) {
					if (AppUtils.isNullOrEmpty(contact.lastName)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				} else if (listType ==14) {
					if (AppUtils.isNullOrEmpty(contact.fileAs)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				} else if (listType ==4) {
					if (AppUtils.isNullOrEmpty(contact.company)) {
						if (strName ==null) strName="";
						strName = " " + strName;
					}
				}
			}
			
			row.setPadding(0, 2, 0, 2);
			
			TextView txt = null;
			// add rowtype
			txt = new TextView(context);
			txt.setTag("txtRowType");
			txt.setVisibility(View.GONE);
			// Row type 4 and the following id, flag and favorite fields are kept as invisible text
			// views on the row itself.
			txt.setText(Integer.toString(4));
			
			row.addView(txt);
		
			// add rowid
			txt = new TextView(context);
			txt.setTag("txtRowID");
			txt.setVisibility(View.GONE);
			txt.setText(Long.toString(rowID));
			row.addView(txt);

			// add flag status
			txt = new TextView(context);
			txt.setTag("txtFlagStatus");
			txt.setVisibility(View.GONE);
			txt.setText(flagStatus);
			row.addView(txt);

			// add favorites
			txt = new TextView(context);
			txt.setTag("txtFav");
			txt.setVisibility(View.GONE);
			txt.setText(iFavorite==1 ? "True" : "False");
			row.addView(txt);
			
			// add row tag;
			row.setTag("row");
			
			// long click
			row.setOnLongClickListener(new ContactRowLongClickListener(this));
			// click
			row.setOnClickListener(new ContactpadRowClickListener(this));
			
			int catColor = -1;
			String categories = "";
			CategoryColor cSchedule = CategoryInfo.findItemCategory(context, "contacts", rowID);
				
			// add category first;
			LinearLayout ll_cats = new LinearLayout(context);
			// Color bar fixed at V2vConfig.colorBarWidth and stretched to the row's full height.
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(1, 0, 1, 0);
			ll_cats.setTag("ll_cat");

			if (cSchedule == null) {
				categories = "";
			} else {
				categories = cSchedule.getText();
			}
			catColor = CategoryInfo.getDefaultColorByName(categories);
				
			ll_cats.setBackgroundColor(catColor);
			row.addView(ll_cats, lp);
			
			// firstline
			TextView txtFirst = new TextView(context);
			txtFirst.setPadding(5, 0, 0, 0);
			txtFirst.setGravity(Gravity.CENTER_VERTICAL);
			txtFirst.setText(strName);
			AppUtils.applyTextAppearance(context,txtFirst);
			txtFirst.setMaxLines(2);
			
			// strike through when linked
			if (LinkUtils.hasLink(cursor.getString("slinks"))) {
				AppUtils.setStrikeThrough(txtFirst,true);
			} else {
				AppUtils.setStrikeThrough(txtFirst,false);
			}
			
			txtFirst.setTag("t");
			
			// photo;
			LinearLayout photolayout = new LinearLayout(context);
			photolayout.setGravity(Gravity.CENTER);
			
			ImageView imgPicture = new ImageView(context);
			imgPicture.setTag("c");
			
			if (picturePresent ==1 && picture!=null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
				imgPicture.setImageBitmap(bitmap);
			} else {
				imgPicture.setImageResource(R.drawable.contactdefault);
			}
			// photoParams gives the square size computed in initObjects.
			photolayout.addView(imgPicture, photoParams);
				
			photolayout.setTag("llphoto");
			row.addView(photolayout);
				
			LinearLayout namelayout = new LinearLayout(context);
			namelayout.setTag("llTxt");
			namelayout.setOrientation(LinearLayout.VERTICAL);
			namelayout.setGravity(Gravity.CENTER_VERTICAL);
			namelayout.addView(txtFirst);

			TextView txtSecond=null;
			// second line;
			if (listType == 4) {
				txtSecond = new TextView(context);
				txtSecond.setTag("t2");
				txtSecond.setPadding(5, 0, 5, 0);
				txtSecond.setGravity(Gravity.CENTER_VERTICAL);
				AppUtils.setTextAppearance(context,txtSecond);
				if (!AppUtils.isNullOrEmpty(strAddr)) {
					txtSecond.setText(strAddr);
				} else {
					txtSecond.setText("");
				}
				namelayout.addView(txtSecond);
			}

			try {
				if (this.showShare) {
					int share = cursor.getInt("item_share_mode");
					int share_rw = cursor.getInt("item_share_readwrite");
					ImageView imgShare = new ImageView(context);
					imgShare.setTag("imgShare");

					if (MessageHelper.setShareIcon(context, imgShare, share, share_rw, cSchedule)) {
						imgShare.setVisibility(View.VISIBLE);
					} else {
						imgShare.setVisibility(View.GONE);
					}
					
					LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpimg.setMargins(5, 2, 5, 2);
					row.addView(imgShare,lpimg);
				}
			} catch (Exception ex) {
				Logger.log("Add ShareImage Error:" + ex.getMessage());
			}
			// Weight 1 lets the name column take the width left over by the fixed-size views.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
					1.0f);
			row.addView(namelayout,layoutParams);

			if (showIcons) {
				// add reminder;
				LinearLayout icons0 = new LinearLayout(context);
				icons0.setTag("icons0");
				icons0.setMinimumWidth(20);
				
				icons0.setOrientation(LinearLayout.VERTICAL);
				

				ImageView imgv = new ImageView(context);
				imgv.setPadding(0, 2, 0, 2);
				imgv.setTag("imgReminder");
				if (reminderSet == 1) {
					imgv.setImageResource(R.drawable.reminder_bell);
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				icons0.addView(imgv);
				
				if (AppUtils.isNullOrEmpty(SensitivityStatus)) {
					SensitivityStatus = "olNormal";
				}
				
				// private;
				imgv = new ImageView(context);
				imgv.setPadding(0, 2, 0, 2);
				imgv.setTag("imgPrivate");
				if (SensitivityStatus.compareTo("olPrivate") == 0) {
								imgv.setImageResource(R.drawable.privatecontact);
					
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				icons0.addView(imgv);
				row.addView(icons0);
							
				LinearLayout icons = new LinearLayout(context);
				icons.setTag("icons");
				icons.setMinimumWidth(20);
		    	icons.setOrientation(LinearLayout.VERTICAL);
				
				// flag;
				if (AppUtils.isNullOrEmpty(flagStatus)) {
					flagStatus = "0";
				}
				
				imgv = new ImageView(context);
				imgv.setPadding(0, 2, 0, 2);
				imgv.setTag("imgFlag");
				if ((flagStatus.compareTo("2") == 0)
						|| (flagStatus.compareTo("1") == 0)) {
					if (flagStatus.compareTo("2") == 0) {
						imgv.setImageResource(R.drawable.flag);
					} else if (flagStatus.compareTo("1") == 0) {
						imgv.setImageResource(R.drawable.tick);
					}
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				icons.addView(imgv);
				
				//favorite;
				imgv = new ImageView(context);
				imgv.setPadding(0, 2, 0, 2);
				imgv.setTag("imgFav");
				if (iFavorite == 1) {
					imgv.setImageResource(R.drawable.star16);
				} else {
					imgv.setImageResource(R.drawable.tran16);
				}
				icons.addView(imgv);
				row.addView(icons);
			}

			// add attachment image;
			try {
				
				ImageView iatt = new ImageView(context);
				iatt.setTag("imgAtt");
				iatt.setImageResource(R.drawable.ic_attachment);
				LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Row-height setting 1 gets tighter margins around the attachment icon.
				if (AppSettings.getRowHeight(cursor) ==1){
					lpimg.setMargins(2,2,2,2);
				} else{
					lpimg.setMargins(5, 5, 5, 5);
				}
				
				row.addView(iatt,lpimg);
				
				if (AttachmentUtils.hasAttachments(att_files)) {
					iatt.setVisibility(View.VISIBLE);
				} else {
					iatt.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				Logger.log("Add Attachment Icon Error:" + ex.getMessage());
			}
			
			// wrap in a vertical layout;
			LinearLayout llh = new LinearLayout(context);
			llh.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			// add seperator
			LinearLayout ll_sep = new LinearLayout(context);
			ll_sep.setTag("ll_sep");
			ll_sep.setGravity(Gravity.CENTER_VERTICAL);
			
			ll_sep.setBackgroundResource(R.drawable.grid_dark_background);		
			String Text = getSeparatorText();

			TextView txtSep = new TextView(context);
			txtSep.setTag("txtSep");
			txtSep.setPadding(10, 10, 0, 10);
			AppUtils.applyTextAppearance(context,txtSep);
			txtSep.setTextColor(Color.WHITE);
			txtSep.setTypeface(Typeface.DEFAULT_BOLD);
			
			if (listType ==2) {
				if (AppUtils.isNullOrEmpty(Text)) {
					if (AppUtils.isNullOrEmpty(categoryName)) {
						txtSep.setText(R.string.not_categorized);
					} else {
						txtSep.setText(categoryName);
					}
				} else {
					if (AppUtils.isNullOrEmpty(categoryName)) {
						txtSep.setText(Text);
					} else {
						txtSep.setText(categoryName + ":" + Text);
					}
				}
			} else {
				txtSep.setText(Text);
			}
			ll_sep.addView(txtSep);
			
			llh.addView(ll_sep);

			if (showDateHeader) {
				if (AppUtils.isNullOrEmpty(Text)) {
					ll_sep.setVisibility(View.GONE);
				} else {
					ll_sep.setVisibility(View.VISIBLE);
				}
			} else {
				ll_sep.setVisibility(View.GONE);
			}
			
			TextView t1=txtFirst;
			TextView t2 =txtSecond; // only for list type 4
			if (!AppUtils.isNullOrEmpty(categories) && darkMode) {
				llh.setBackgroundColor(CategoryInfo.applyAlpha(catColor));
				t1.setTextColor(Color.WHITE);
				if (listType ==4) {
					t2.setTextColor(Color.WHITE);
				}
				
			} else {
				if (AppUtils.isSyncModeAuto()) {
					t1.setTextColor(Color.BLACK);
					if (listType ==4) {
						t2.setTextColor(Color.BLACK);
					}
				} else {
					t1.setTextColor(Color.WHITE);
					if (listType ==4) {
						t2.setTextColor(Color.WHITE);
					}			
				}
				llh.setBackgroundColor(Color.TRANSPARENT);
			}

			llh.addView(row,lp1);
			
			ImageView space = new ImageView(context);
			space.setBackgroundResource(R.layout.line);
			// Two-pixel divider under every row.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			space.setLayoutParams(lay);
			llh.addView(space);
			
			return llh;
		} catch (Exception ex) {
			Logger.log("getContactRow Error:" + ex.getMessage());
			// On failure the partly built inner row is returned without its wrapper.
			return row;
		}
	}


	// utilities
	// multiselection

	// check whether a row is selected
	boolean  isSelected(long rowId) {
		// In select-all mode selectedIds lists exclusions: after selectAll and toggling row 7,
		// isSelected(7) is false and every other id is true.
		try {
			if (selectAllMode) {
				return !selectedIds.contains(rowId);
			} else {
				return selectedIds.contains(rowId);
			}
		} catch (Exception e) {
			Logger.log("isSelected Error:" + e.getMessage());
			return false;
		}
	}

	// toggle selected
	void toggleSelected(long rowId) {
		// Flips membership without checking the mode, so the same tap selects a row normally and
		// deselects it under select-all.
		try {
			if (selectedIds.contains(rowId)) {
				selectedIds.remove(rowId);
			} else {
				selectedIds.add(rowId);
			}
		} catch (Exception e) {
			Logger.log("addSelected Error:" + e.getMessage());
		}
	}
	
	// delete rows;
	final void setFavoriteRows(boolean imap) {
		// True marks the selection as favorites and false removes it, handed to SetFavTask as the
		// string True or False. If starting the task throws, the list is requeried, redrawn and
		// the progress indicator hidden.
		try {
			if (inActivity) {
				((MainTabActivity) activity).showSearchProgress();
			} else {
				contactPad.showSearchProgress();
			}

			new SetFavTask(this).execute(imap ? new String[] { "True" } : new String[] { "False" });
		} catch (Exception e) {
			requeryCursor();
			notifyDataSetChanged();
			if (inActivity) {
				((MainTabActivity) activity).hideSearchProgress();
			} else {
				contactPad.hideSearchProgress();
			}
			Logger.log("DeleteRows Error: " + e.getMessage());
		}
	}
	// get selected IDs;
	final void loadSelectedIds() {
		// Rebuilds selectedRowIds from the current mode. In select-all mode the whole cursor is
		// walked from the first row, taking every _id not excluded; this leaves the cursor after
		// the last row, so readers must reposition it, as getView does. Otherwise the ids are
		// copied from the HashSet in no fixed order. An error leaves a partial list.
		try {
			Long rowid;
			Logger.log("GetSelectedRowIDs");
			selectedRowIds.clear();
			if (selectAllMode) {
				// loop through all cursor;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					rowid = cursor.getLong("_id");
					if (!selectedIds.contains(rowid)) {
						selectedRowIds.add(rowid);
					}
					cursor.moveToNext();
				}
			} else {
				// loop through id list;
				for (long rid : selectedIds) {
					selectedRowIds.add(rid);
				}
			}
		} catch (Exception e) {
			Logger.log("GetSelectedRowIDs Error:" + e.getMessage());
		}
		Logger.log("arr_rowids.size():" + selectedRowIds.size());
	}
	// select all;
	final void selectAll() {
		// flag to select all;
		selectAllMode = true;
		// Clearing makes the set an empty exclusion list, so every row reads as selected.
		selectedIds.clear();
	}

	// get sep text;
	private String getSeparatorText() {
		// Group key for the current cursor row: the name column in list type 2, the mailing
		// country in type 9 with a blank replaced by a space, otherwise the first character of
		// getContactName. Example: Smith gives S. An error yields an empty key.
		try {
			String Text = "";
			if (listType == 2) { // list by name;
				Text = cursor.getString("name");
			} else if (listType == 9) { // listgroupby country;
				Text = cursor.getString("MailingAddressCountry");
				if (AppUtils.isNullOrEmpty(Text)) {
					Text = " ";
				}
			} else {
				// get name first chr;
				String strName = getContactName();

				if (AppUtils.isNullOrEmpty(strName)) {
					Text = "";
				} else {
					Text = strName.substring(0, 1);
				}
			}

			return Text;
		} catch (Exception ex) {
			return "";
		}
	}
	/**
	 * Reads the name columns straight from the cursor and applies the listType naming rules,
	 * including the leading space for an empty sort field, so rows lacking that field group under
	 * a space key.
	 */
	private String getContactName() {
		try {			
			String strName="";

			String firstNameStr = cursor.getString("FirstName");
			String secondNameStr = cursor.getString("MiddleName");
			String lastNameStr = cursor.getString("LastName");
			
			String companyStr = cursor.getString("CompanyName");
			String fullNameStr=cursor.getString("FullName");
			String fileas = cursor.getString("FileAs");
			
				if (listType == 4) { // use company
					strName = companyStr;
				}
				else if (listType == 14) {
						strName = cursor.getString("FileAs");
				} else {
					if (viewStyle ==1) {
						strName = AppUtils.formatFullName(listType, "", "", "", fullNameStr);
					} else {
						strName = AppUtils.formatFullName(listType, firstNameStr, secondNameStr, lastNameStr, "");
					}
					// if strname is empty
					if (AppUtils.isNullOrEmpty(strName)) {
						strName = companyStr;
					}
				}
				if (listType ==5) {
					if (AppUtils.isNullOrEmpty(firstNameStr)) {
						if (strName ==null) strName="";
						return " " + strName;
					} else {
						return strName;
					}
				} else if (listType ==7) {
					if (AppUtils.isNullOrEmpty(lastNameStr)) {
						if (strName ==null) strName="";
						return " " + strName;
					} else {
						return strName;
					}
				} else if (listType ==14) {
					if (AppUtils.isNullOrEmpty(fileas)) {
						if (strName ==null) strName="";
						return " " + strName;
					} else {
						return strName;
					}
				} else if (listType ==4) {
					if (AppUtils.isNullOrEmpty(companyStr)) {
						if (strName ==null) strName="";
						return " " + strName;
					} else {
						return strName;
					}
				} else {
					return strName;
				}		
		} catch (Exception ex) {
			Logger.log("ContactListAdaptor getContactName Error:" + ex.getMessage());
			return "";
		}
	}
	// delete all rows;
	final void deleteRows() {
		// Progress is shown first; SetItemDeleteRowsTask then runs in the background. A launch
		// failure requeries, redraws and hides progress.
		try {

			if (inActivity) {
				((MainTabActivity) activity).showSearchProgress();
			} else {
				contactPad.showSearchProgress();
			}

			new SetItemDeleteRowsTask(this).execute();
		} catch (Exception e) {
			requeryCursor();
			notifyDataSetChanged();
			if (inActivity) {
				((MainTabActivity) activity).hideSearchProgress();
			} else {
				contactPad.hideSearchProgress();
			}
			Logger.log("DeleteRows Error: " + e.getMessage());
		}
	}

	// confirm clear all categories;
	final void confirmClearCategories() {
		// One listener instance handles both buttons.
		ConfirmSelectionListener listener = new ConfirmSelectionListener(this
				);
		
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.clear_all_categories) + "?")
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();	
	}

	// confirm set favorites
	final void confirmAddFavorites() {
		SetSelectedTrueListener listener = new SetSelectedTrueListener(this);
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.menu_add_fav) + "?")
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();	
	}

	// confirm rm favorites
	final void confirmRemoveFavorites() {
		SetSelectedFalseListener listener = new SetSelectedFalseListener(this);
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.remove_favorites) + "?")
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();	
	}

	// convert int to string;
	public String intToString(int integer) {
		return Integer.toString(integer);
	}
	
	// context menu
	public void showContextMenu(){

		try {
			if (menuDisabled) return;
			
			// Labels and codes are appended in lockstep, so dialog choice i runs action code i.
			ArrayList<String> al = new ArrayList<String>();
			ArrayList<Integer> action = new ArrayList<Integer>();
			if (multiSelectMode) {
				if (!selectAllMode) {
					al.add(context.getString(R.string.select_all));
					action.add(ITEM_SELECT_ALL);
				}
				al.add(context.getString(R.string.clearall));
				action.add(ITEM_CLEAR_ALL);
			} else {
				al.add(context.getString(R.string.multi_select_mode));
				action.add(ITEM_MULTI_SELECT);
			}
			
			// A locked selection offers only the selection commands. Otherwise the edit actions
			// follow, and flag and copy-paste appear only when exactly one row is chosen
			// explicitly, outside select-all mode.
			if (!selectionLocked) {
				// shift selection;
				if (multiSelectMode) {
					al.add(context.getString(R.string.multi_select_cancel));
					action.add(ITEM_CANCEL_SELECT);
				}
				
				al.add(context.getString(R.string.menu_delete));
				action.add(ITEM_DELETE);
				// categorize
				al.add(context.getString(R.string.categorize));
				action.add(ITEM_CATEGORIZE);
				
				// clear all categories;
				al.add(context.getString(R.string.clear_all_categories));
				action.add(ITEM_CLEAR_CATEGORIES);
				// favorites
				al.add(context.getString(R.string.menu_add_fav));
				action.add(ITEM_ADD_FAVORITE);
				al.add(context.getString(R.string.remove_favorites));
				action.add(ITEM_REMOVE_FAVORITE);
				
				// set flag
				if (!selectAllMode &&  (selectedIds.size() == 1)) {
					al.add(context.getString(R.string.menu_flag_set));
					action.add(ITEM_FLAG_SET);
					// copy paste
					al.add(context.getString(R.string.copy_paste));
					action.add(ITEM_COPY_PASTE);
					
				}
			}
			
			final CharSequence[] items = al.toArray(new String[al.size()]);
			// Built on the cursor's context; any exception in this method is swallowed and no menu
			// appears.
			AlertDialog.Builder builder = new AlertDialog.Builder(cursor.context);
			builder.setItems(items, new MenuActionListener(this, action));
			builder.setNegativeButton(R.string.cancel, new ContactMenuCancelDialogListener(this));
			builder.create().show();
		} catch (Exception ex) {}
	}
	
	// initate objects;
	void initObjects(Context context, ContactDatabase cursor, int listType, int displayWidth,
			String categoryName, int displayHeight,
			String searchText) {

		darkMode = AppSettings.isCateColorFullRow(context);
		viewStyle = AppUtils.getContactApiLevel();

		this.searchText = searchText;
		this.context = context;
		
		showShare = AppUtils.isAccountActive(context);
		this.cursor = cursor;
		this.listType = listType;
		this.displayWidth = displayWidth;
		this.categoryName = categoryName;
				
		this.displayHeight = displayHeight;
		Logger.log("ContactListAdapter dHeight:" + displayHeight);
		Logger.log("ContactListAdapter displayHeight:" + this.displayHeight);
		// An empty search text is stored as null.
		if (AppUtils.isNullOrEmpty(searchText)) {
			this.searchText = null;
		} else {
			this.searchText = searchText;
		}
				
		// set photo;
		int photo_sz = ContactViewBuilder.getRowHeight(context, AppSettings.getRowHeight(cursor));

		// The photo square's side comes from ContactViewBuilder for the row-height setting, with a
		// 10-pixel right margin.
		photoParams = new LinearLayout.LayoutParams(photo_sz, photo_sz);
		photoParams.setMargins(0, 0, 10, 0);
		Logger.log("ContactListAdapter initObjects strSearch:" + this.searchText);
	}

	// set item categories;
	void setItemCategories(String categories, boolean addcategory) {
		try {
			// The selection is snapshotted before the task starts; the categories and True or
			// False for adding are passed as task parameters.
			loadSelectedIds();
			if (inActivity) {
				((MainTabActivity) activity).showSearchProgress();
			} else {
				contactPad.showSearchProgress();
			}

			new ContactListSetItemCategoriesTask(this).execute(categories,
					addcategory ? "True" : "False");
		} catch (Exception e) {
			requeryCursor();
			notifyDataSetChanged();
			if (inActivity) {
				((MainTabActivity) activity).hideSearchProgress();
			} else {
				contactPad.hideSearchProgress();
			}
			Logger.log("SetItemCategories Error: " + e.getMessage());
		}
	}

	// set select link;
	public void enableMultiSelect(boolean selLink) {

		// false is a no-op; true locks the adapter in multi-select, which exitMultiSelect then
		// refuses to leave.
		if (!selLink) return;

		try {
			this.selectionLocked = true;
			multiSelectMode=true;
		} catch (Exception e) {
			Logger.log("setSelectLink Error:" + e.getMessage());
		}
	}

	// clear selection
	public void clearSelection() {
		// clear selection
		selectAllMode = false;
		selectedIds.clear();		
	}
	
	/**
	 * Does nothing while locked. Otherwise clears the selection, redraws, tells the host and
	 * optionally shows a toast; exceptions are swallowed.
	 */
	public void exitMultiSelect(boolean showMessage){
		try {
			// clear selection
			if (selectionLocked) return;
			
			clearSelection();
			multiSelectMode=false;
			notifyDataSetChanged();

			if (inActivity) {
				((MainTabActivity) activity).multiSelectOff();
			} else {
				contactPad.hideContextMenu();
			}
			if (showMessage) {
				Toast.makeText(context,
					context.getString(R.string.multi_select_off),
					Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex1) {
		}
	}
	
	// requery cursor
	public void requeryCursor() {
		// A requery drops the selection; multi-select stays on only when locked.
		try {
			clearSelection();
			if (!selectionLocked) {
				multiSelectMode=false;				
			}
			Logger.log("ContactListAdapter CursorRequery");
			this.cursor.requery();

		} catch (Exception e) {
			Logger.log("CursorRequery Error:" + e.getMessage());
		}
	}

	public void confirmDeleteSelected() {
		ConfirmActionListener listener = new ConfirmActionListener(this);
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.delete_selected_item) + "?")
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	//open current item;
	void openSelectedItem() {
		// Acts on the first id of the snapshot; with several selected, the HashSet order decides
		// which one.
		loadSelectedIds();
		if (selectedRowIds.size() >0) {
			if (inActivity) {
				((MainTabActivity) activity).copyContact(selectedRowIds.get(0));
			} else {
				contactPad.copyContact(selectedRowIds.get(0));
			}
		}
	}
	//open current item;
	void viewSelectedItem() {
		// Same first-id rule as openSelectedItem, but asks the host to open the contact's flag.
		loadSelectedIds();
		if (selectedRowIds.size() >0) {
			if (inActivity) {
				((MainTabActivity) activity).openContactFlag(selectedRowIds.get(0));
			} else {
				contactPad.openContactFlag(selectedRowIds.get(0));
			}
		}
	}
	// show category selection
	public void showCategorySelector() {
		try {
			View dv0;
			SelectCategoriesAdapter adapter = new SelectCategoriesAdapter(context);
			LinearLayout phonelayout = new LinearLayout(context);
			ListView listdialog = new ListView(context);
			listdialog.setAdapter(adapter);
			dv0 = listdialog;

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (AppUtils.isSyncModeAuto()) {
				builder.setInverseBackgroundForced(true);
			}

			LinearLayout.LayoutParams lp;
			// With no categories a message replaces the list in the dialog.
			if (adapter.getCount() == 0) {
				TextView tv = new TextView(context);
				tv.setText(R.string.no_categories);
				tv.setPadding(20, 20, 20, 20);
				tv.setGravity(Gravity.CENTER);
				dv0 = (View) tv;
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			} else {
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			}
			phonelayout.addView(dv0, lp);
			builder.setView(phonelayout);

			// Each button gets its own listener; the OK listener receives the adapter so it can
			// read the choices.
			builder.setTitle(R.string.select_categories)
					.setPositiveButton(R.string.ok,
							new ContactAddCategoriesListener(this, adapter))
					.setNeutralButton(R.string.category_name,
							new ContactOpenCategoryListener(this))
					.setNegativeButton(R.string.cancel,
							new ContactCategoryDismissDialogListener(this));
			builder.create().show();

		} catch (Exception e) {
			Logger.log("SelectMembers Error:" + e.getMessage());
		}
	}

	@Override
	public int getCount() {
		try {
			// A cursor failure reports an empty list instead of throwing.
			return cursor.getCount();
		} catch (Exception ex) {
			Logger.log("ContactListAdaptor getCount Error:" + ex.getMessage());
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position as text; row data is read from the cursor, not from items.
		return intToString(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		boolean showDateHeader = false;

		try {
			String str2, str3;

			// Row 0 always gets a header. Other rows compare their separator text with the
			// previous row's, ignoring case; "adler" after "Adams" gives a and A, so no header.
			// The cursor is left on index for the row builders.
			if (index == 0) {
				cursor.moveToPosition(index); // move to first row;
				showDateHeader = true;
			} else {
				// get prev str;
				cursor.moveToPosition(index - 1);
				str2 = getSeparatorText();
				// get current str2
				cursor.moveToPosition(index);
				str3 = getSeparatorText();

				try {
					if (str3.toLowerCase().compareTo(str2.toLowerCase()) != 0) {
						showDateHeader = true;
					}
				} catch (Exception e) {
				}
			}

			// A null convertView gets a fresh row; otherwise the recycled wrapper is refilled in
			// place.
			if (convertView == null) {
				// create view if null;
				return createContactRow(showDateHeader, index);
			}
			return updateContactRow((LinearLayout) convertView, showDateHeader, index);
		} catch (Exception e) {
			Logger.log("ContactListAdapter getView Error:" + e.getMessage());
			return convertView;
		}
	}
	// comma-separated selected ids
	public String getSelectedIdsString() {
		// Joins the snapshot with commas in selectedRowIds order, for example ids 3 and 8 give
		// "3,8"; no selection or an error gives an empty string.
		String ids ="";
		
		try {
			loadSelectedIds();
			for (int i=0; i < selectedRowIds.size(); i++) {
				if (ids.length() ==0) {
				  ids = ids + String.valueOf(selectedRowIds.get(i));
				} else {
				  ids = ids + "," + String.valueOf(selectedRowIds.get(i));
				}
			}
			
		} catch (Exception e) {
			Logger.log("getSelectedId Error:"+e.getMessage());
			return "";
		}
		
		return ids;
	}
	 
}
