/*
 * Shows a sort-and-group dialog for one of four record lists ("notes", "tasks", "events" or
 * "contacts"), picked by the TableName extra. onCreate reads the current sort code, group-by code,
 * hide-empty flag and widget context from the launching intent and loads the stored ascending flag
 * through DbAdapter. setupViews then builds the radio rows for that table, the
 * ascending/descending toggle and the group-by controls. Click listeners only change the fields
 * sortBy, groupBy, hideEmptyCategory and sortAsc. OK calls returnResult, which sends sortBy to a
 * widget provider or puts the choices in the result intent, saves sortAsc and finishes.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class SortAction extends Activity {
	BroadcastReceiver returnReceiver;
	private DbAdapter dbHelper;
	private Button cancelButton, okButton;  
	
	// Sort UI Component
	LinearLayout sortContainer;
	ImageView sortIcon;
	TextView sortLabel;
	/**
	 * Row most recently added by addCheckBoxRow; setupViews and showGroupByDialog rely on it being
	 * the hide-empty checkbox row, which is visible only while groupBy is 0.
	 */
	LinearLayout lastOptionRow;
	/**
	 * The selected radio. Each radio sits in its own row instead of a RadioGroup, so only one
	 * stays checked because the listener in addRadioRow unchecks this one.
	 */
	private RadioButton checkedRadio;
	
	// Group By UI Component
	TextView groupByLabel;
	
	
	String tableName, filterText=null, filterValue=null;
	boolean fromWidget=false;
	/**
	 * Parsed to an int in returnResult, and only when fromWidget is set.
	 */
	private String widgetId="";
	
	boolean sortAsc=true;
	/**
	 * sortBy is a numeric sort code whose allowed values depend on the table (see
	 * buildSortOptions); groupBy is -1 for none, 0 category, 1 priority, 2 status.
	 */
	int sortBy=0, groupBy=-1;
	boolean hideEmptyCategory=false;
	
	private String pendingText = "";
	boolean groupByEnabled = false;
	/**
	 * Controls whether the two task rows that combine a date with category (codes 15 and 16) are
	 * offered.
	 */
	boolean showCategory=true;
	private String extraText = "";
	
	/**
	 * Appends a row holding a right-aligned label and a checkbox with the given initial state, and
	 * records the row in lastOptionRow. The row itself is added with the label's weight-1 fill
	 * params.
	 */
	private CheckBox addCheckBoxRow(LinearLayout ll, String scheme, boolean flag, int color) {

		LinearLayout row = new LinearLayout(this);
		lastOptionRow = row;
		
		TextView schemeView=new TextView(this);
		schemeView.setText(scheme);
		schemeView.setTextSize(14);
		schemeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams textParams;
		CheckBox cb;
		LinearLayout.LayoutParams checkboxParams;
		
		if (AppUtils.useBlackText())
			schemeView.setTextColor(Color.BLACK);
		else
			schemeView.setTextColor(Color.GRAY);
		
		textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1
		);
		textParams.setMargins(2, 0, 2, 0);
		row.addView(schemeView, textParams);

		cb = new CheckBox(this);
		checkboxParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		checkboxParams.setMargins(0, 0, 10, 0);
		cb.setChecked(flag);
		row.addView(cb, checkboxParams);
		ll.addView(row, textParams);
		
		return cb;
	}
	
	/**
	 * Appends a row with a 20sp label and a radio button. A radio created with flag true becomes
	 * checkedRadio at once, so if several are true the last one created wins.
	 */
	private RadioButton addRadioRow(LinearLayout ll, String scheme, boolean flag)
	{
		
		LinearLayout row = new LinearLayout(this);
		TextView schemeView=new TextView(this);
		schemeView.setText(scheme);
		schemeView.setTextSize(20);
		LinearLayout.LayoutParams textParams;
		RadioButton rb;

		if (AppUtils.useBlackText())
			schemeView.setTextColor(Color.BLACK);
		else
			schemeView.setTextColor(Color.GRAY);

		textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1
		);
		textParams.setMargins(2, 2, 2, 2);
		row.addView(schemeView, textParams);

		rb = new RadioButton(this);
		rb.setChecked(flag);
		if (flag)
			checkedRadio = rb;
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				// Uncheck events are ignored, including the one raised by the setChecked(false)
				// just below, so the listener does not act on its own change.
				if (!isChecked)
					return;
				if (checkedRadio != null && checkedRadio != b)
					checkedRadio.setChecked(false);
				checkedRadio = (RadioButton) b;
			}
		});
		row.addView(rb);
		ll.addView(row, textParams);
		
		return rb;
	}
	
	/**
	 * Appends a row with a label and a button-styled TextView showing the group-by name for index;
	 * setupViews uses the returned view as groupByLabel.
	 */
	private TextView addCategoryRow(LinearLayout ll, String scheme, int index, int color)
	{
		
		LinearLayout row = new LinearLayout(this);
		TextView schemeView=new TextView(this);
		schemeView.setText(scheme);
		schemeView.setTextSize(14);
		schemeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams textParams;
		TextView rb;
		LinearLayout.LayoutParams groupByViewParams;
		
		if (AppUtils.useBlackText())
			schemeView.setTextColor(Color.BLACK);
		else
			schemeView.setTextColor(Color.GRAY);
		
		textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1
		);
		textParams.setMargins(2, 0, 2, 5);
		row.addView(schemeView, textParams);

		rb = new TextView(this);
		rb.setTextSize(18);
		rb.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		if (AppUtils.useBlackText())
			rb.setTextColor(Color.BLACK);
		else
			rb.setTextColor(Color.GRAY);
		

		// 0 = category, 1 = priority, 2 = status, anything else = none
		int resId=R.string.opt_none;
		if(index==0) {
			resId=R.string.category;
			
		} else if(index==1) {
			resId=R.string.menu_priority;
			
		} else if(index==2) {
			resId=R.string.title_status;

		}
		rb.setText(resId);
		rb.setBackgroundResource(R.drawable.buttonimg);		
		groupByViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		groupByViewParams.setMargins(0, 0, 15, 0);
		row.addView(rb, groupByViewParams);
		ll.addView(row, textParams);
		
		return rb;
	}
	
	/**
	 * The ascending/descending toggle shows only for in-app task lists grouped by category or
	 * priority. For example, tasks with groupBy 2 (status) or any widget caller get GONE.
	 * Exceptions, such as a null view before setup, are swallowed.
	 */
	final void updateSortVisibility(){
		try {

			if(!fromWidget&&tableName.compareTo("tasks")==0&&(groupBy==0||groupBy==1)) 	
				sortContainer.setVisibility(View.VISIBLE);
			else
				sortContainer.setVisibility(View.GONE);
		} catch (Exception e) {
		}		
	}

	final void updateSortLabel(){
		try {
			// Icon and text are both switched from sortAsc; the container's click handler flips
			// sortAsc and then calls this.
			if (sortAsc) {
				sortIcon.setBackgroundResource(R.drawable.sort_asc);
				sortLabel.setText(R.string.sort_asc);
				
			} else {
				sortIcon.setBackgroundResource(R.drawable.sort_des);
				sortLabel.setText(R.string.sort_des);
			}			
		} catch (Exception e) {
		}		
	}	
	
	final void showGroupByDialog() {
		try {
			// Non-task tables get only "none" and "category" (2 entries); tasks add priority and
			// status (4 entries), matching the codes in addCategoryRow.
			int arraySize=2;
			if(tableName.compareTo("tasks")==0)
				arraySize=4;
			
			CharSequence selectors[] = new CharSequence[arraySize];
			selectors[0] = getString(R.string.opt_none);
			selectors[1] = getString(R.string.category); 
			if(tableName.compareTo("tasks")==0) {
				selectors[2] = getString(R.string.menu_priority);
				selectors[3] = getString(R.string.title_status);
			}
			
		    AlertDialog.Builder dailog= new AlertDialog.Builder(this);
		    dailog.setTitle(R.string.group_by);
		    dailog.setItems(selectors, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// the first entry is "none", stored as -1
			    	groupBy=which-1;
			    	// Example: tapping "Status" gives which 3, so groupBy becomes 2 and the label
			    	// shows the status title.
			    	groupByLabel.setText(groupBy==0 ? R.string.category
			    			: groupBy==1 ? R.string.menu_priority
			    			: groupBy==2 ? R.string.title_status : R.string.opt_none);
			    	if(groupBy==0) {// for Category dont show empty category or not
			    		lastOptionRow.setVisibility(View.VISIBLE);
			    	} else {
			    		lastOptionRow.setVisibility(View.GONE);
			    	}
			    	// Grouping can turn the sort toggle on or off, so its visibility is recomputed
			    	// after each choice.
			    	updateSortVisibility();
			    }
		    });
		    AlertDialog alert= dailog.create();
		    alert.show();
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Collects the chosen options and always ends with RESULT_OK and finish, even if the widget
	 * update throws.
	 */
	void returnResult() {
		Bundle returnBundle = new Bundle();
		 Intent returnIntent = new Intent();
		Logger.log("returnOK currentSortBy:"+sortBy);
		Logger.log("returnOK groupByCategory:"+groupBy);
		Logger.log("returnOK hideEmptyCategory:"+hideEmptyCategory);
	    try {
	    	
			if (fromWidget ) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				// The widget path sends only sortBy to the notes or tasks widget provider. A null
				// or non-numeric widgetId makes parseInt throw; that is logged, and the result
				// bundle stays empty.
				if(tableName.compareTo("notes")==0)
					WidgetNotesProvider.updateWidgetSort(this, appWidgetManager, Integer.parseInt(widgetId), sortBy) ;	
				else
					WidgetTasksProvider.updateAppWidgetSort(this, appWidgetManager, Integer.parseInt(widgetId), sortBy) ;

			} else { 				// store properties
				// In-app callers get all three choices under the same keys onCreate read, so the
				// values round-trip.
				returnBundle.putInt("SortBy", sortBy);
				returnBundle.putInt("GroupBy", groupBy);
				returnBundle.putBoolean("HideEmpty", hideEmptyCategory);
				
			} 	
			
			
		} catch (Exception e) {
	    	Logger.log( "returnOK Error:" + e.getMessage());         	
		}
			
		 returnIntent.putExtras(returnBundle);
		 setResult(RESULT_OK,returnIntent);
		 
		 // The ascending flag is saved per table in both paths, not returned in the intent, which
		 // is why onCreate reads it from the database.
		 AppUtils.setSortAscending(dbHelper, tableName,sortAsc); //store sort ascending
		 finish();			
	}
	
	/**
	 * For each table, an incoming sortBy outside that table's allowed set is first reset to a
	 * default, and then one radio per code is added; each radio's click writes its code into
	 * sortBy. The parameter hides the field of the same name: setupViews passes ll_container, so
	 * the radios are not put inside the sort toggle.
	 */
	void buildSortOptions(LinearLayout sortContainer) {
		LinearLayout.LayoutParams viewRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1
		);
		viewRowParams.setMargins(2, 2, 2, 2);

		if(tableName.compareTo("notes")==0) 
		{	
			// Notes allow 12 and 1; e.g. an incoming 13 becomes 12.
			if(sortBy!=1 && sortBy!=12)
				sortBy=12;
			RadioButton sortByName = addRadioRow(sortContainer, getString(R.string.sort_by_lmt), sortBy==12);
			sortByName.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=12;
				}			
			});
			RadioButton sortByCategory = addRadioRow(sortContainer, getString(R.string.sort_by_title), sortBy==1);
			sortByCategory.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=1;
				}			
			});
			
		}
		
		if(tableName.compareTo("tasks")==0) 
		{
			// Tasks allow 0, 1, 3, 11, 13, 15 and 16; e.g. an incoming 8 becomes 0 (due date). If
			// showCategory is false, 15 or 16 pass this check but no radio matches them.
			if(sortBy!=0 
			&& sortBy!=1
			&& sortBy!=3
			&& sortBy!=11
			&& sortBy!=13
			&& sortBy!=15
			&& sortBy!=16	)
				sortBy=0;
			
			RadioButton sortByDueDate = addRadioRow(sortContainer, getString(R.string.start_date), sortBy==13);
			sortByDueDate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=13;
				}			
			});
			
			RadioButton sortByDueDate1 = addRadioRow(sortContainer, getString(R.string.sort_by_duedate), sortBy==0);
			sortByDueDate1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=0;
				}			
			});
			RadioButton sortByTitle = addRadioRow(sortContainer, getString(R.string.sort_by_title), sortBy==1);
			sortByTitle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=1;
				}			
			});
			
			RadioButton sortByPriority = addRadioRow(sortContainer, getString(R.string.sort_by_priority), sortBy==3);
			sortByPriority.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=3;
				}			
			});
			
			RadioButton sortByDueDateNoOverdue = addRadioRow(sortContainer, getString(R.string.sort_by_due_date_no_overdue), sortBy==11);
			sortByDueDateNoOverdue.setOnClickListener( new OnClickListener() {			
					public void onClick(View v) {
						sortBy=11;
					}
			});
			
			// sort by category together with due date/start date
			if(showCategory){
				RadioButton sortByDueDateWithCategory = addRadioRow(sortContainer, getString(R.string.sort_by_duedate)+","+getString(R.string.category), sortBy==15);
				sortByDueDateWithCategory.setOnClickListener( new OnClickListener() {			
						public void onClick(View v) {
							sortBy=15;
						}
				});
				
				RadioButton sortByStartDateWithCategory = addRadioRow(sortContainer, getString(R.string.start_date)+","+getString(R.string.category), sortBy==16);
				sortByStartDateWithCategory.setOnClickListener( new OnClickListener() {			
						public void onClick(View v) {
							sortBy=16;
						}
				});
			}
		
		}

		// Events allow 13 and 3, with 13 as the default.
		if(tableName.compareTo("events")==0) 
		{	
			if(sortBy!=3 && sortBy!=13)
				sortBy=13;
			
			RadioButton sortByDate = addRadioRow(sortContainer, getString(R.string.start_date), sortBy==13);
			sortByDate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=13;
				}
			});
			
			RadioButton sortByPriority = addRadioRow(sortContainer, getString(R.string.sort_by_priority), sortBy==3);
			sortByPriority.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sortBy=3;
				}
			});
		}
			
		if(tableName.compareTo("contacts")==0) 
		{	
			RadioButton sortByContact;
			// Contact name mode 1 offers code 10 in place of the first-name (5) and last-name (7)
			// rows. In both modes, codes outside the listed set reset to 8.
			if(AppUtils.getContactNameMode() == 1){

				if(sortBy!=8 
				&& sortBy!=10 
				&& sortBy!=14 
				&& sortBy!=4
				&& sortBy!=9 )
					sortBy=8;
				
				sortByContact = addRadioRow(sortContainer, getString(R.string.sort_all_contacts), sortBy==8);
				sortByContact.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The guard only skips a redundant refresh; updateSortLabel redraws the
						// asc/desc state and does not depend on sortBy.
						if(sortBy!=8){
							sortBy=8;
							updateSortLabel();						
						}
					}
				});
				
				RadioButton sortByFileAs = addRadioRow(sortContainer, getString(R.string.contact_file_as), sortBy==14);
				sortByFileAs.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=14){
							sortBy=14;
							updateSortLabel();
						}
					}
				});
				
				RadioButton sortByContactName = addRadioRow(sortContainer, getString(R.string.sort_contact_name), sortBy==10);
				sortByContactName.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=10){
							sortBy=10;
							updateSortLabel();
						}
					}
				});
				
				RadioButton sortByCompany = addRadioRow(sortContainer, getString(R.string.hint_company), sortBy==4);
				sortByCompany.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=4){
							sortBy=4;
							updateSortLabel();
						}
					}
				});	
							
				RadioButton sortByCountry = addRadioRow(sortContainer, getString(R.string.country), sortBy==9);
				sortByCountry.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=9){
							sortBy=9;
							updateSortLabel();
						}
					}
				});
				
			}else{
				if(sortBy!=8 
				&& sortBy!=5 
				&& sortBy!=14 
				&& sortBy!=7 
				&& sortBy!=4
				&& sortBy!=9 )
					sortBy=8;

				sortByContact = addRadioRow(sortContainer, getString(R.string.sort_all_contacts), sortBy==8);
				sortByContact.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=8){
							sortBy=8;
							updateSortLabel();
						}					
					}
				});
				
				RadioButton sortByFileAs = addRadioRow(sortContainer, getString(R.string.contact_file_as), sortBy==14);
				sortByFileAs.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=14){
							sortBy=14;
							updateSortLabel();
						}
					}
				});
				
				RadioButton sortByFirstName = addRadioRow(sortContainer, getString(R.string.hint_firstname), sortBy==5);
				sortByFirstName.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=5){
							sortBy=5;
							updateSortLabel();
						}
					}
				});
				
				RadioButton sortByLastName = addRadioRow(sortContainer, getString(R.string.hint_lastname), sortBy==7);
				sortByLastName.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=7){
							sortBy=7;
							updateSortLabel();
						}
					}
				});
				
				RadioButton sortByCompany = addRadioRow(sortContainer, getString(R.string.hint_company), sortBy==4);
				sortByCompany.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=4){
							sortBy=4;
							updateSortLabel();
						}
					}
				});
				
				RadioButton sortByCountry = addRadioRow(sortContainer, getString(R.string.country), sortBy==9);
				sortByCountry.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(sortBy!=9){
							sortBy=9;
							updateSortLabel();
						}
					}
				});
				
				
			}			
		}

		
	}
	
	/**
	 * Must run after onCreate has set tableName, fromWidget, sortBy, groupBy and
	 * hideEmptyCategory, because every initial check state and visibility here is taken from them.
	 */
	void setupViews() {
		if (tableName == null) 
			tableName="";
		
		LinearLayout doneCancelContainer = (LinearLayout) findViewById(R.id.ll_bottom);
		
    	if (AppUtils.isLargeScreen(this)) {
    		LinearLayout llmain =(LinearLayout)findViewById(R.id.ll_main);
    		// On large screens the main layout gets the shorter display side as its width, e.g.
    		// 800 on a 1280x800 display, so the dialog fits in either orientation.
    		int screenWidth= getWindowManager().getDefaultDisplay().getWidth();
    		int screenHeight= getWindowManager().getDefaultDisplay().getHeight();
    		if(screenHeight < screenWidth)
    		    screenWidth=screenHeight;
    		
        	LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(10, 10, 10, 10);
    		llmain.setLayoutParams(llp);   	
    		}
    	
		
		LinearLayout.LayoutParams viewRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1
				);
		viewRowParams.setMargins(2, 2, 2, 2);

		TextView tvt = (TextView)findViewById(R.id.tv_title);
		tvt.setText(R.string.sort_by);
	
		LinearLayout llc = (LinearLayout)findViewById(R.id.ll_container);
		
		LinearLayout llGroupBy = (LinearLayout)findViewById(R.id.ll_container_groupby);
		
		sortContainer = (LinearLayout)findViewById(R.id.ll_sort);
		sortContainer.setBackgroundResource(R.drawable.buttonimg);
		sortContainer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortAsc=!sortAsc;
				updateSortLabel();
			}
		});
		sortIcon=(ImageView)findViewById(R.id.img_sort);
		sortIcon.setBackgroundResource(R.drawable.sort_asc);
		sortLabel=(TextView)findViewById(R.id.tv_sort);
		// sortIcon and sortLabel have to be looked up before this call; otherwise the exception is
		// swallowed and the toggle stays blank.
		updateSortLabel();	    	
    	updateSortVisibility();
    	buildSortOptions(llc);

    	// Group by containers
    	if(fromWidget || tableName == null ||tableName.compareTo("events")==0)
    		llGroupBy.setVisibility(View.GONE);	
    	else{
    		// Widget callers and event lists get no group-by controls, so groupByLabel and
    		// lastOptionRow stay null for them; showGroupByDialog is reached only through this
    		// label.
    		groupByLabel=addCategoryRow(llGroupBy, getString(R.string.group_by)+":", groupBy, Color.BLACK);
    		groupByLabel.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					showGroupByDialog();				
				}
			});
    		
	    	// Added after the category row so that lastOptionRow points at this checkbox row when
	    	// its visibility is set just below.
	    	CheckBox hideEmpty = addCheckBoxRow(llGroupBy, getString(R.string.dont_show_empty_category), hideEmptyCategory, Color.BLACK);
    		hideEmpty.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					CheckBox hide=(CheckBox)v;
					hideEmptyCategory=hide.isChecked();					
				}
			});    		

    		if(groupBy==0) // Actual group by category
    			lastOptionRow.setVisibility(View.VISIBLE);	
    		else
    			lastOptionRow.setVisibility(View.GONE);	
    	}

    	cancelButton = (Button) findViewById(R.id.btn_categorize_cancel);
    	// Finishes without setResult, so the caller receives the default RESULT_CANCELED and the
    	// stored ascending flag is not updated.
    	cancelButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				 finish();
			}
		});

    	okButton = (Button) findViewById(R.id.btn_categorize_ok);
    	okButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				 returnResult();
			}
		});
    	
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sort_table);
		// Opened here and closed in onDestroy; used for the ascending lookups below and for saving
		// in returnResult.
		dbHelper = new DbAdapter(this);
		dbHelper.open();
		
	    Bundle  extras = getIntent().getExtras();
	    if (extras != null)
	    {	    	
	    	try{
	    		// Bundle.getString returns null for a missing key, so widgetId can be null here
	    		// instead of "".
	    		widgetId = extras.getString("WIDGETID");
	    	}
	    	catch (Exception ee) 
	    	{ 
	    		widgetId="";
	    	}	    	
	    	try{	    		
	    		// Only the exact string "True" sets fromWidget; a missing key gives null,
	    		// compareTo throws, and the catch leaves it false.
	    		if(extras.getString("CallFromWidget").compareTo("True")==0)
	    			fromWidget=true;
	    	}
	    	catch (Exception ee) 
	    	{ 
	    		fromWidget=false;
	    	}

	    	try{
	    		// Bundle.getInt returns 0 for a missing key, so a missing SortBy becomes 0;
	    		// buildSortOptions then maps it to the table's default.
	    		sortBy = extras.getInt("SortBy");
	    	}catch(Exception e) {
	    		sortBy=0;
	    	}
	    	
	    	// GroupBy
	    	try{
	    		// For the same reason a missing GroupBy gives 0 (category), not the -1 in the
	    		// catch.
	    		groupBy = extras.getInt("GroupBy");
	    	}catch(Exception e) {
	    		groupBy=-1;
	    	}
	    	try{
	    		// A missing key gives false here, while the field's default of true holds only
	    		// when the intent has no extras.
	    		showCategory = extras.getBoolean("SHOW_CATEGORY");
	    	}catch(Exception e) {
	    		showCategory=false;
	    	}	    	
	    	try{
	    		hideEmptyCategory = extras.getBoolean("HideEmpty");
	    	}catch(Exception e) {
	    		hideEmptyCategory=false;
	    	}
	    	
	    	try{
	    		// A missing TableName throws on compareTo and becomes "". Events have no stored
	    		// ascending flag, so sortAsc stays true for them.
	    		tableName = extras.getString("TableName");
	    		if(tableName.compareTo("tasks")==0)
	    			sortAsc=AppUtils.isTasksSortAscending(dbHelper);
	    		if(tableName.compareTo("notes")==0)
	    			sortAsc=AppUtils.isNotesSortAscending(dbHelper);
	    		if(tableName.compareTo("contacts")==0)
	    			sortAsc=AppUtils.isContactsSortAscending(dbHelper);
	    	}catch(Exception e) {
	    		tableName="";
	    	}

	    	
	    }
	    Logger.log("currentSortBy:"+sortBy);
		Logger.log("groupByCategory:"+groupBy);
		Logger.log("hideEmptyCategory:"+hideEmptyCategory);
		Logger.log("tableName:"+tableName);
	
	    setupViews();
		
	}

	@Override		
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			// Clearing dbHelper makes a second call harmless; any exception during cleanup is
			// ignored.
			if (dbHelper!= null) {
				dbHelper.close();
				dbHelper = null;
			}
			if (returnReceiver != null) {
				unregisterReceiver(returnReceiver);
			}
			
		} catch (Exception e) {
		}
	}

}
