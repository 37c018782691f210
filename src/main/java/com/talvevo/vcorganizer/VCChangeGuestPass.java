/*
 * Shows a 4x4 touch grid and a text password field, used either to enter the guest pass or to set
 * one. onCreate reads the widget and password extras, picks login (guest) mode or set-up mode, and
 * builds the views. onTouch turns each finger position into a cell and appends its number to
 * selectedCells, filling in the cells it skips along a straight or 45-degree line. In guest mode,
 * lifting the finger compares that string with the stored guest pattern, and checkGuestPassword
 * compares the text field with PASSWORD; a match runs finishSession, which can replay a pending
 * widget action, before returning RESULT_OK. Outside guest mode, each move between cells starts a
 * CellMoveThread with pixel endpoints, and uiHandler is shared with the worker threads and the
 * timer task.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevo.ui.MyViewFlipper;

import java.util.Timer;

public class VCChangeGuestPass extends Activity implements View.OnTouchListener {
	/**
	 * Filled from the widget extras only when CallFromWidget is "True"; otherwise these initial
	 * values stay. When that flag is set but a numeric key is missing, Bundle returns 0 for it,
	 * not -1.
	 */
	String	intentAction	= null;
	int		actionCode		= -1;
	int		widgetId		= -1;
	long	rowId			= -1;
	/**
	 * Set on ACTION_UP in guest mode before the pattern is checked; while it is true, onTouch
	 * consumes every event without acting on it.
	 */
	boolean	inputLocked		= false;
	boolean	drawing			= false;
	int		pendingCount	= 0;
	int		widgetType		= -1;
	int		widgetFlag		= 0;

	TableLayout				passwordTable;																			// Table
	ActionBar				headerBar;						// Component
	DrawableView			drawView;																				// Component
	LinearLayout			drawLayout;

	/*
	 * Task application data database
	 */
	TaskDatabase			settings;
	Timer					timer;

	boolean					calledFromWidget	= false;															// Property

	/**
	 * Drawn pattern as colon-prefixed cell numbers in touch order, where a cell's number is
	 * row*4+col; for example the top row drawn left to right gives ":0:1:2:3". It is compared as a
	 * whole string with guestPassword.
	 */
	String					selectedCells		= "";
	String					password			= "";

	/**
	 * Indexed [row][col]; the tags 0 to 15 set in setupViews let addCellToPath and
	 * highlightSelected convert between an array index and a cell number.
	 */
	ImageView[][]			cellViews			= new ImageView[4][4];
	ImageView[][]			xCellViews			= new ImageView[4][4];
	Integer[][]				cellCenterX			= new Integer[4][4];
	Integer[][]				cellCenterY			= new Integer[4][4];
	int						currentCol			= -1;
	int						currentRow			= -1;

	/* Running Mode */
	String					guestPassword		= "";															// Mode: Run
	boolean					isGuestMode			= false;														// Mode:Run

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; it is
	 * handed to CellFlashThread, CellMoveThread and ExitTimerTask.
	 */
	final Handler			uiHandler			= new GuestPassHandler(this); ;

	/* items on screen */
	private ImageView		loginOkButton;
	private TextView		hintView;
	private EditText		passwordField;
	private TextView		changeToTextView;
	private TextView		changeToGuestView;
	private Button			saveButton;
	private Button			cancelButton;

	/**
	 * Last page index passed to showViewPage.
	 */
	private int				viewState;

	/*********
	 * Set the background of the selected cells
	 * 
	 * @param type
	 *            0 = normal background, else selected background
	 */
	private void highlightSelected(int type)
	{
		int r;
		// Splitting ":3:7" gives "", "3" and "7"; the empty first part is skipped by the length
		// check, and each number r maps back to row r/4 and column r%4 (7 gives row 1, column 3).
		String s[] = selectedCells.split(":");
		for (int i = 0; i < s.length; i++)
		{
			// A bad number or index only skips that entry; the remaining cells are still updated.
			try
			{
				if (s[i].length() > 0)
				{
					r = Integer.parseInt(s[i]);
					if (type == 0)
					{
						cellViews[r / 4][r % 4].setBackgroundResource(R.drawable.select0);
					} else
					{
						cellViews[r / 4][r % 4].setBackgroundResource(R.drawable.select2);
					}
				}
			} catch (Exception ex)
			{
			}
		}
		drawing = false;
	}

	/*********
	 * addCellToPath
	 */
	private void addCellToPath(int c2, int r2)
	{
		// The cell's Integer tag is appended as text, so column 2, row 1 adds ":6". Arguments come
		// as column then row, while the array is [row][col]. A revisited cell is appended again.
		selectedCells += ":" + cellViews[r2][c2].getTag();
		/* Cell flash */
		try
		{
			// Each added cell gets its own flash thread; a failure to start it leaves the path
			// unchanged.
			new CellFlashThread(VCChangeGuestPass.this, uiHandler, c2, r2).start();
		} catch (Exception ex)
		{
		}
	}

	/*********************
	 * showViewPage Action
	 * 
	 * @param value
	 *            pagevalue
	 */
	void showViewPage(Integer value)
	{
		// Stored before the switch, so values other than 0 and 1 still update viewState but flip
		// nothing. 1 moves the flipper forward with the right slide; 0 moves it back with the left
		// slide.
		viewState = value;
		Animation slideIn;
		MyViewFlipper vf;
		switch (value)
		{
			case 0:
				vf = (MyViewFlipper) findViewById(R.id.login_vf);
				slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_left);
				vf.setAnimation(slideIn);
				vf.showPrevious();
				break;
			case 1:
				vf = (MyViewFlipper) findViewById(R.id.login_vf);
				slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_right);
				vf.setAnimation(slideIn);
				vf.showNext();
				break;
		}
	}

	/***************
	 * Is portrait
	 * 
	 * @return boolean
	 */
	private boolean isPortrait()
	{
		Display getOrient = getWindowManager().getDefaultDisplay();
		// A square display counts as not portrait.
		return getOrient.getWidth() < getOrient.getHeight();
	}

	/****************
	 * executeLastAction
	 */
	private void executeLastAction()
	{
		try
		{
			// widgetType comes from the WIDGET_TYPE extra; each value from 1 to 6 replays the
			// pending action of one widget provider, and any other value, including 0 from a
			// missing key, does nothing. Errors are logged, not thrown.
			switch (widgetType)
			{
				case 1:
					WidgetEventsProvider.retryLastAction();
					break;
				case 2:
					WidgetTasksProvider.executePendingAction();
					break;
				case 3:
					WidgetContact.replayLastIntent();
					break;
				case 4:
					WidgetNoteSmall.resendLastIntent();
					break;
				case 5:
					WidgetNoteLarge.replayLastIntent();
					break;
				case 6:
					WidgetNotification.handleStoredIntent();
					break;
			}
		} catch (Exception e)
		{
			Logger.log("executeLastAction Error:" + e.getMessage());
		}
	}

	/*********************
	 * checkPatternAndFinish action
	 * 
	 */
	private void checkPatternAndFinish()
	{
		boolean success = false;
		try
		{
			// Exact match of the whole drawn sequence, so order and repeats matter: ":0:1" does
			// not match ":1:0".
			if (guestPassword.compareTo(selectedCells) == 0)
			{
				success = true;
				inputLocked = false;
				// finishSession runs before the result is set and the activity finishes, so widget
				// replay and login extension happen on success only.
				finishSession();

				Bundle extras = new Bundle();
				Intent i = new Intent();
				i.putExtras(extras);
				setResult(RESULT_OK, i);
				finish();
			}
		} catch (Exception ex)
		{
		}
		// On a mismatch, inputLocked stays true as set by onTouch. Any earlier exit task is
		// cancelled and a new Timer runs ExitTimerTask after 200 ms; a cancelled java.util.Timer
		// cannot schedule again, hence the fresh instance.
		if (!success)
		{
			try
			{
				// timer is null before the first failure; the resulting exception is ignored.
				timer.cancel();
			} catch (Exception ep)
			{
			}
			timer = new Timer();
			timer.schedule(new ExitTimerTask(this, uiHandler), 200);
		}
	}

	/*********************
	 * Reset the cells
	 */
	final void resetCells()
	{
		currentCol = -1;
		currentRow = -1;
		selectedCells = "";
		// Replaces the line bitmap with a blank one of the current size, which erases every drawn
		// segment.
		drawView.resetBitmap();
		/* reset all cells */
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				cellViews[i][j].setBackgroundResource(R.drawable.select0);
			}
		}
	}

	/*********************
	 * Check the typed password
	 */
	final void checkGuestPassword()
	{
		// Compares the typed text with the PASSWORD extra, not with the guest pattern. On success
		// the result carries newpasswordguest as an empty string; on failure an error dialog is
		// shown and the activity stays open.
		if (password.compareTo(passwordField.getText().toString()) == 0)
		{
			Bundle extras = new Bundle();
			Intent i = new Intent();
			i.putExtras(extras);
			i.putExtra("newpasswordguest", "");
			finishSession();
			setResult(RESULT_OK, i);
			finish();
		} else
		{
			showErrorDialog(getString(R.string.dg_invalid_password), getString(R.string.dg_login_again));
		}
	}

	/************
	 * Apply window style
	 */
	final void applySlideTransition()
	{
		// Only on API levels above ECLAIR (API 5).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
		{
			WidgetHelper.applySlideRightTransition(this);
		}
	}

	/************
	 * setHeader Title on top
	 */
	private void setupHeader()
	{
		headerBar = new ActionBar();
		LinearLayout planner_bar = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The bar is sized from the full display width and height.
		View actionBar = headerBar.createBar(this, R.drawable.organizer, getString(R.string.app_name), width, height, false);
		planner_bar.addView(actionBar);
		// If the bar has no usable left button, the error is logged and the header stays without a
		// back handler.
		try
		{
			headerBar.getLeftButton().setOnClickListener(new PasswordHeaderBackListener(this));
		} catch (Exception e)
		{
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}
	}

	/***********
	 * setupViews Base
	 */
	private void setupViews()
	{
		/* Header */
		setupHeader();

		/* Background */
		LinearLayout back = (LinearLayout) findViewById(R.id.main_ll);
		// The same isSyncModeAuto() test picks the page background here and the OK button style
		// below.
		if (AppUtils.isSyncModeAuto())
		{
			back.setBackgroundResource(R.drawable.mybackground);
		} else
		{
			back.setBackgroundColor(Color.BLACK);
		}

		/* Password DIsplay */
		passwordField = (EditText) findViewById(R.id.login_password);
		hintView = (TextView) findViewById(R.id.login_hint);
		String passwordHint = settings.getSetting("app_password_hint", "", "");
		// An empty stored hint hides the hint view rather than showing the label alone.
		if (passwordHint.compareTo("") == 0)
		{
			hintView.setVisibility(View.GONE);
		} else
		{
			hintView.setText(getString(R.string.lb_password_hint) + ":\n" + passwordHint);
		}

		LinearLayout loginOK = (LinearLayout) findViewById(R.id.login_ok_ll);
		if (AppUtils.isSyncModeAuto())
		{
			loginOK.setBackgroundResource(R.drawable.custom_button_gray);
		} else
		{
			loginOK.setBackgroundResource(R.drawable.custom_button_dark);
		}

		loginOkButton = (ImageView) findViewById(R.id.login_ok);
		View.OnClickListener okListener = new OkClickListener(this);
		loginOkButton.setOnClickListener(okListener);

		TextView tv = (TextView) findViewById(R.id.main_tb_password_label);
		// Focus moves to the label, so the password field does not hold it when the screen opens.
		tv.setFocusableInTouchMode(true);
		tv.requestFocusFromTouch();
		changeToGuestView = (TextView) findViewById(R.id.login_tv_changetotguest);
		changeToGuestView.setOnClickListener(new ToGuestClickListener(this));
		// The guest switch shows only in guest mode; the text switch also needs a non-empty
		// PASSWORD.
		if (!isGuestMode)
		{
			changeToGuestView.setVisibility(View.GONE);
		} else
		{
			changeToGuestView.setVisibility(View.VISIBLE);
		}

		changeToTextView = (TextView) findViewById(R.id.login_tv_changetotext);
		changeToTextView.setOnClickListener(new ToTextClickListener(this));
		if (!isGuestMode || password.length() == 0)
		{
			changeToTextView.setVisibility(View.GONE);
		} else
		{
			changeToTextView.setVisibility(View.VISIBLE);
		}

		/* Buttons */
		saveButton = (Button) findViewById(R.id.passguest_btn_save);
		cancelButton = (Button) findViewById(R.id.passguest_btn_cancel);

		saveButton.setOnClickListener(new SaveClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		// n counts cells in row-major order, giving tags 0 to 15 that match the numbers in
		// selectedCells.
		int n = 0;
		/* Cells */
		cellViews[0][0] = (ImageView) findViewById(R.id.cell_00);
		cellViews[0][1] = (ImageView) findViewById(R.id.cell_01);
		cellViews[0][2] = (ImageView) findViewById(R.id.cell_02);
		cellViews[0][3] = (ImageView) findViewById(R.id.cell_03);
		cellViews[1][0] = (ImageView) findViewById(R.id.cell_10);
		cellViews[1][1] = (ImageView) findViewById(R.id.cell_11);
		cellViews[1][2] = (ImageView) findViewById(R.id.cell_12);
		cellViews[1][3] = (ImageView) findViewById(R.id.cell_13);
		cellViews[2][0] = (ImageView) findViewById(R.id.cell_20);
		cellViews[2][1] = (ImageView) findViewById(R.id.cell_21);
		cellViews[2][2] = (ImageView) findViewById(R.id.cell_22);
		cellViews[2][3] = (ImageView) findViewById(R.id.cell_23);
		cellViews[3][0] = (ImageView) findViewById(R.id.cell_30);
		cellViews[3][1] = (ImageView) findViewById(R.id.cell_31);
		cellViews[3][2] = (ImageView) findViewById(R.id.cell_32);
		cellViews[3][3] = (ImageView) findViewById(R.id.cell_33);

		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				/* Set the cell */
				cellViews[i][j].setBackgroundResource(R.drawable.select0);
				/* Store the center x,y coords of each cell */
				cellCenterX[i][j] = (j * 277 / 4) + 34;
				cellCenterY[i][j] = (i * 277 / 4) + 34;
				/* Tag with a relative number so that it is easier to find later on */
				cellViews[i][j].setTag(n);
				n++;
			}
		}

		/* Lines */
		xCellViews[0][0] = (ImageView) findViewById(R.id.xcell_00);
		xCellViews[0][1] = (ImageView) findViewById(R.id.xcell_01);
		xCellViews[0][2] = (ImageView) findViewById(R.id.xcell_02);
		xCellViews[0][3] = (ImageView) findViewById(R.id.xcell_03);
		xCellViews[1][0] = (ImageView) findViewById(R.id.xcell_10);
		xCellViews[1][1] = (ImageView) findViewById(R.id.xcell_11);
		xCellViews[1][2] = (ImageView) findViewById(R.id.xcell_12);
		xCellViews[1][3] = (ImageView) findViewById(R.id.xcell_13);
		xCellViews[2][0] = (ImageView) findViewById(R.id.xcell_20);
		xCellViews[2][1] = (ImageView) findViewById(R.id.xcell_21);
		xCellViews[2][2] = (ImageView) findViewById(R.id.xcell_22);
		xCellViews[2][3] = (ImageView) findViewById(R.id.xcell_23);
		xCellViews[3][0] = (ImageView) findViewById(R.id.xcell_30);
		xCellViews[3][1] = (ImageView) findViewById(R.id.xcell_31);
		xCellViews[3][2] = (ImageView) findViewById(R.id.xcell_32);
		xCellViews[3][3] = (ImageView) findViewById(R.id.xcell_33);

		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				/* Set the cell */
				xCellViews[i][j].setBackgroundResource(R.drawable.select0);
			}
		}
	}

	/*********************
	 * cleanUp and finish
	 * 
	 */
	final void finishSession()
	{
		// Runs before every successful finish: extends the login, replays the stored widget action
		// when opened from a widget, and clears the screen-off state.
		AppUtils.extendLoginFromWidget();
		if (calledFromWidget)
		{
			executeLastAction();
		}
		ScreenReceiver.clearScreenOff();
	}

	/**********************
	 * showErrorDialog
	 * 
	 * @param title
	 * @param message
	 */
	protected void showErrorDialog(String title, String message)
	{
		// Cancelable dialog with one neutral button using the platform cancel label;
		// DialogCancelListener handles that button.
		new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(true).setNeutralButton(android.R.string.cancel, new DialogCancelListener(this)).show(); // show()
																																															// it
	}

	/* **** CLASS overrides ******** */

	/**************
	 * onCreate Activity: reads the widget data and the passwords from the extras
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppUtils.promptLicense(this);
		/* Set up the window parameters */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		/* The view for our app */
		setContentView(R.layout.guest_password);

		/* Save Table */
		passwordTable = (TableLayout) findViewById(R.id.password_tb);
		passwordTable.setBackgroundColor(Color.TRANSPARENT);
		// Every touch on the grid table goes to onTouch.
		passwordTable.setOnTouchListener(this);

		/* Defaults */
		drawLayout = (LinearLayout) findViewById(R.id.layout_draw);
		drawLayout.setBackgroundColor(Color.TRANSPARENT);
		// DrawableView fills the draw layout; its bitmap is first created in onSizeChanged, once
		// the view has a size.
		drawView = new DrawableView(this);
		drawLayout.addView(drawView, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

		/* Open the settings database */
		settings = new TaskDatabase(this);
		// Stays open until onDestroy; setupViews reads the password hint from it.
		settings.open();

		/* Widget data */
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			try
			{
				// A missing CallFromWidget key gives null, compareTo then throws, and the catch
				// keeps calledFromWidget false; only the exact string "True" enables it.
				String flag = extras.getString("CallFromWidget");
				if (flag.compareTo("True") == 0)
				{
					calledFromWidget = true;
				}
			} catch (Exception ex)
			{
				calledFromWidget = false;
			}
			if (calledFromWidget)
			{
				try
				{
					// A missing WIDGET_TYPE yields 0 from getInt, a value executeLastAction
					// ignores.
					String wt = extras.getInt("WIDGET_TYPE") + "";
					widgetType = Integer.parseInt(wt);
				} catch (Exception ec)
				{
					widgetType = -1;
				}
				try
				{
					rowId = extras.getLong("ROWID");
				} catch (Exception ig)
				{
				}
				try
				{
					widgetId = extras.getInt("WIDGET_ID");
				} catch (Exception ig)
				{
				}
				try
				{
					intentAction = extras.getString("INTENT_ACTION");
				} catch (Exception ig)
				{
				}
				try
				{
					actionCode = extras.getInt("ACT");
				} catch (Exception ig)
				{
				}
			}
			/* Get passwords */
			try
			{
				// Only ACTION "login" selects guest mode and reads both passwords; absent
				// passwords become empty strings so later compareTo and length calls never see
				// null.
				String action = extras.getString("ACTION");
				if (action.compareTo("login") == 0)
				{
					guestPassword = extras.getString("PASSWORDGUEST");
					if (guestPassword == null)
						guestPassword = "";

					password = extras.getString("PASSWORD");
					if (password == null)
						password = "";

					isGuestMode = true;
				}
			} catch (Exception e)
			{
			}
		}

		/* Login requested but the session is still valid: finish directly */
		if (isGuestMode && AppUtils.isLoggedIn(AppUtils.currentDate))
		{
			// The return skips all layout and view setup, so the views set in setupViews are never
			// looked up on this path.
			finishSession();
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}
		LinearLayout pass = (LinearLayout) findViewById(R.id.login_ll_passguest);
		LinearLayout pass2 = (LinearLayout) findViewById(R.id.login_ll_pass);
		// Tablets get a framed background; phones in landscape lay both password panels out
		// horizontally.
		if (AppUtils.isTabletScreen(this))
		{
			pass.setBackgroundResource(R.drawable.picture_frame_default);
		}
		/* Horizontal layout for landscape */
		if (!AppUtils.isTabletScreen(this) && !isPortrait())
		{
			pass.setOrientation(LinearLayout.HORIZONTAL);
			pass2.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		LinearLayout changell = (LinearLayout) findViewById(R.id.passguest_ll_change);
		LinearLayout buttonsll = (LinearLayout) findViewById(R.id.passguest_ll_buttons);
		// Guest mode shows the mode-switch row and hides save and cancel; set-up mode does the
		// reverse.
		if (isGuestMode)
		{
			buttonsll.setVisibility(View.GONE);
			changell.setVisibility(View.VISIBLE);
		}else
		{
			buttonsll.setVisibility(View.VISIBLE);
			changell.setVisibility(View.GONE);
		}

		/* Call Setup Views for the main UI */
		setupViews();

		if (isGuestMode)
		{
			try
			{
				// With no guest pattern stored, the flipper advances to its next page at once,
				// since there is no pattern to draw.
				if (guestPassword.length() == 0)
				{
					showViewPage(1);
				}
			} catch (Exception ex)
			{
				showViewPage(1);
			}
		}
	}

	/*************
	 * onDestroy DB close
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Setting settings to null keeps a second call from closing the database twice.
			if (settings != null)
			{
				settings.close();
				settings = null;
			}
		} catch (Exception ex)
		{
		}
	}

	/*************
	 * onPause OverRide
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent en)
	{
		/* Don't do anything if we plan on exiting or showing the dialog */
		if (inputLocked)
			return true;

		final float opx = en.getX();
		final float opy = en.getY();
		final int action = en.getAction();

		// Each new touch starts a new pattern: the path string, the cell backgrounds and the line
		// bitmap are cleared.
		if (action == MotionEvent.ACTION_DOWN)
		{
			currentCol = -1;
			currentRow = -1;
			resetCells();
		}
		
		/* We do this only when the mode is guest so no need to optimise it */
		if (isGuestMode && action == MotionEvent.ACTION_UP)
		{
			// In guest mode, lifting the finger locks input and checks the pattern; the up
			// position itself is never added to the path. Outside guest mode ACTION_UP falls
			// through and is handled like a move.
			currentCol = -1;
			currentRow = -1;
			inputLocked = true;
			checkPatternAndFinish();
			return true;
		}

		// Any further touch cancels a pending exit task.
		if (timer != null)
		{
			timer.cancel();
		}

		// Cell size is a quarter of the view in each direction.
		int effwm = v.getWidth() / 4;
		int effhm = v.getHeight() / 4;

		int col = -11;
		int row = -1;

		// Points outside the view are consumed without changing the path.
		if (opx < 0 || opx > v.getWidth() || opy < 0)
			return true;
		if (opy > v.getHeight())
			return true;

		/*
		 * already checked - opx and opy are not negative
		 */
		col = (int) Math.floor(Math.floor(opx) / effwm);
		// Example with a 400-pixel-wide view: effwm is 100, and x = 250 gives column 2 with offset
		// 50, while x = 205 gives offset 5, inside the 10-pixel border, so the column becomes -1
		// and the touch is ignored. These borders let the finger cross between cells without
		// selecting them, and they also reject column 4 at the right edge, because at most 3
		// pixels remain past 4*effwm.
		row = (int) Math.floor(Math.floor(opy) / effhm);

		/* Calculate the offset and ignore spaces between cells */
		int xoff = (int) opx - (col * effwm);
		int yoff = (int) opy - (row * effhm);

		if (xoff < 10 || xoff > effwm - 10)
			col = -1;
		if (yoff < 10 || yoff > effhm - 10)
			row = -1;

		/*
		 * Ignore if it is out of range
		 */
		if (row < 0)
			return true;
		if (col < 0)
			return true;

		/*
		 * Moved from one square to another
		 */
		if (currentCol == col && currentRow == row)
		{
			/* Nothing changed */
		} else
		{
			// From the previous cell, a straight horizontal, vertical or 45-degree move adds every
			// cell in between plus the target; for example, column 0 row 0 to column 2 row 0 adds
			// ":1:2". A one-step diagonal adds only the target, and any other jump, such as a
			// knight-like move, adds just the target.
			try
			{
				if ((currentCol >= 0) && (currentRow >= 0))
				{
					/* Previous cell is existing */
					if ((Math.abs(currentCol - col) == 1 && (Math.abs(currentRow - row) == 1)))
					{
						/* Adjacent cells called */
						addCellToPath(col, row);
					} else if (currentCol == col)
					{
						/* Same column - intermediaries */
						if (currentRow < row)
						{
							for (int i = currentRow + 1; i <= row; i++)
							{
								addCellToPath(col, i);
							}
						} else
						{
							for (int i = currentRow - 1; i >= row; i--)
							{
								addCellToPath(col, i);
							}
						}
					} else if (currentRow == row)
					{
						/* Same row - intermediaries */
						if (currentCol < col)
						{
							for (int i = currentCol + 1; i <= col; i++)
							{
								addCellToPath(i, row);
							}
						} else
						{
							for (int i = currentCol - 1; i >= col; i--)
							{
								addCellToPath(i, row);
							}
						}
					} else if (Math.abs(currentCol - col) == Math.abs(currentRow - row))
					{
						/* Diagonals */
						if (currentCol < col && currentRow < row)
						{
							for (int i = 1; i <= col - currentCol; i++)
							{
								addCellToPath(currentCol + i, currentRow + i);
							}
						} else if (currentCol > col && currentRow > row)
						{
							for (int i = 1; i <= currentCol - col; i++)
							{
								addCellToPath(currentCol - i, currentRow - i);
							}
						} else if (currentCol > col && currentRow < row)
						{
							for (int i = 1; i <= row - currentRow; i++)
							{
								addCellToPath(currentCol - i, currentRow + i);
							}
						} else if (currentCol < col && currentRow > row)
						{
							for (int i = 1; i <= col - currentCol; i++)
							{
								addCellToPath(currentCol + i, currentRow - i);
							}
						}
					} else
					{
						/* Jump frame - only add if we moved to it! */
						addCellToPath(col, row);
					}
				} else
				{
					/* First time */
					addCellToPath(col, row);
				}
			} catch (Exception ex)
			{
				/* Default - nothing found */
			}
		}
		/* Draw the lines if required */
		if (!isGuestMode)
		{
			// Lines are drawn only when setting a pattern, from the center of the previous cell to
			// the center of the new one.
			if (currentCol >= 0 && currentRow >= 0)
			{
				/* Recalculate to get from & to coordinates */
				if (currentCol != col || currentRow != row)
				{
					int w = drawLayout.getWidth();
					int h = drawLayout.getHeight();
					// Centers in draw-layout pixels: with w = 400, w1 is 100 and w/8 is 50, so
					// column 0 is at 50 and column 2 at 250.
					int w1 = w / 4;
					int w2 = (currentCol * w1) + (w / 8);
					int h1 = h / 4;
					int h2 = (currentRow * h1) + (h / 8);

					int w3 = (w1 * col) + (w / 8);
					int h3 = (h1 * row) + (h / 8);

					try
					{
						new CellMoveThread(this, uiHandler, w2, h2, w3, h3).start();
					} catch (Exception ex)
					{
					}
				}
			}

		}
		/* Always store the last, so that we can continue the action */
		currentCol = col;
		currentRow = row;

		return true;
	}

	/*********************
	 * View that draws the pattern lines over the cells
	 */
	public class DrawableView extends View
	{
		/**
		 * Bitmap size; onSizeChanged only ever enlarges it.
		 */
		int		width;
		int		height;
		private Bitmap bitmap;
		private Canvas canvas;
		Context con;
		private final Paint paint;

		public DrawableView(Context c)
		{
			super(c);
			con = c;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setARGB(100, 255, 255, 255);
			paint.setStrokeWidth(20);
			// setColor replaces the whole color set by setARGB, alpha included, so the paint
			// starts opaque yellow; drawSegment later switches it to translucent blue.
			paint.setColor(Color.YELLOW);
		}

		public void resetBitmap()
		{
			// ALPHA_8 stores only an alpha channel. The previous bitmap and its strokes are
			// dropped.
			Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
			Canvas cc = new Canvas();
			cc.setBitmap(bm);
			bitmap = bm;
			canvas = cc;
			invalidate();
		}

		public void drawSegment(float x1, float y1, float x2, float y2)
		{
			paint.setARGB(50, 0, 0, 255);

			// Draws into the offscreen bitmap; invalidate makes onDraw copy that bitmap to the
			// screen.
			canvas.drawLine((int) x1, (int) y1, (int) x2, (int) y2, paint);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (bitmap != null)
				canvas.drawBitmap(bitmap, 0, 0, null);
		}

		@Override
		protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
		{
			// Example: a 300x400 bitmap and a new size of 500x300 give 500x400, covering both
			// extents. When the bitmap is already large enough nothing is recreated and the
			// strokes survive.
			width = bitmap != null ? bitmap.getWidth() : 0;
			height = bitmap != null ? bitmap.getHeight() : 0;
			if (width >= w && height >= h)
				return;

			if (width < w)
				width = w;
			if (height < h)
				height = h;
			resetBitmap();
		}
	}
}
