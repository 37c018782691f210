/*
 * Runs a first-use setup wizard as an Activity that shows one page at a time (pages 1, 2, 3, 4 and
 * 6) in a scrolling container, between a header bar and a bottom bar of previous, home and next
 * tabs. The same integer constants serve as page numbers and as request codes for child
 * activities, so when a page's settings screen returns, onActivityResult decides which page comes
 * next. onCreate builds the frame once, and showPage then swaps only the page content and the
 * arrow visibility. A database opened in onCreate backs the clearing of the showWizard setting and
 * is closed in onDestroy, where the screen on/off receiver is also unregistered.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SetupWizard extends Activity {
  /**
   * Stays -1, which matches no case in navigate, until showPage sets it; every navigation switch
   * reads it.
   */
  int                       currentPage        = -1;
  boolean                   wizardPending      = false;

  // Display Info
  int                       screenWidth;
  int                       screenHeight;
  /**
   * Registered in onCreate for screen on and off broadcasts; onResume asks ScreenReceiver whether
   * the screen went off before deciding to start the password login.
   */
  BroadcastReceiver         screenReceiver; // detect screen on off
  /**
   * Opened in onCreate before any use and closed and set to null in onDestroy; hideWizardHint
   * writes through it and applyStyle passes it on.
   */
  TaskDatabase                settingsStore;


  /**
   * Each constant is both a page number for showPage and a request code for a child activity. Page
   * n starts its child with request code n-1, and onActivityResult then shows page n+1: page 2
   * starts request 1, whose result shows page 3. There is no page 5.
   */
  private static final int SETTINGS = 1;
  private static final int SETTINGS_SYNC_PW = 2;
  private static final int PASSWORD = 3;
  private static final int GUEST_PASSWORD = 4;
  private static final int FINISH = 6;

  LinearLayout                    homeTab;
  LinearLayout                    previousTab;
  LinearLayout                    nextTab;
  ActionBar					  header;

  ImageView                       nextIcon;
  ImageView                       previousIcon;
  ImageView                       homeIcon;
  ImageView						  nextPlaceholder;
  ImageView                       previousPlaceholder;  
  /**
   * Holds only the single page built by buildPage; showPage empties it before adding the next one.
   */
  LinearLayout                    pageContainer;
  private String text = "";

  /**
   * Builds a page's title row: an optional icon, then the name in a text view whose weight of 1
   * gives it the rest of the width. An icon of -1 means no icon, as buildPage passes for pages 1
   * and 6.
   */
  private LinearLayout createStepRow(String aRowName, int aIcon) {
    LinearLayout row = new LinearLayout(this);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(10, 5, 10, 10);

    if (aIcon != -1) {
      ImageView icon = new ImageView(this);
      icon.setImageResource(aIcon);
      row.addView(icon);
    }

    TextView text = new TextView(this);
    // The two leading spaces set the text apart from the icon.
    text.setText("  " + aRowName);
    text.setTextSize(25);
    row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

    return row;
  }

  private TextView createMessage(int aMessage) {
    return createColoredMessage(aMessage, Color.WHITE);
  }

  // Color.WHITE (-1) keeps the default text color
  private TextView createColoredMessage(int aMessage, int aColor) {
    TextView fmTitle = new TextView(this);
    if (aColor != Color.WHITE) fmTitle.setTextColor(aColor);
    fmTitle.setTextSize(18);
    fmTitle.setText(aMessage);
    return fmTitle;
  }

  /**
   * Adds the page's message texts below its title; a page number with no branch adds nothing. An
   * exception is logged, and the page keeps whatever views were already added.
   */
  private void addPageContent(LinearLayout aPage, int aPageNum) {
    try {
      LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      rowParam.setMargins(10, 5, 10, 5);
      if (aPageNum == 1) {
        aPage.addView(createMessage(R.string.wizard_welcome_msg_1), rowParam);
        aPage.addView(createMessage(R.string.wizard_welcome_msg_2), rowParam);
        aPage.addView(createMessage(R.string.wizard_welcome_msg_3), rowParam);
      }

      if (aPageNum == 2) {
        aPage.addView(createMessage(R.string.wizard_event_msg_1), rowParam);
        aPage.addView(createMessage(R.string.wizard_event_msg_2), rowParam);
        aPage.addView(createMessage(R.string.wizard_event_msg_3), rowParam);
      }

      if (aPageNum == 3) {
        aPage.addView(createMessage(R.string.wizard_contact_msg_1), rowParam);
        aPage.addView(createMessage(R.string.wizard_contact_msg_2), rowParam);
        aPage.addView(createMessage(R.string.wizard_contact_msg_3), rowParam);
      }

      if (aPageNum == 4) {
        aPage.addView(createMessage(R.string.wizard_password_msg_1), rowParam);
        aPage.addView(createMessage(R.string.lb_lock_reminder), rowParam);
      }

      if (aPageNum == 6) {
        aPage.addView(createMessage(R.string.wizard_finish_msg_1), rowParam);
        // On the finish page the red message sits between the first and second messages.
        aPage.addView(createColoredMessage(R.string.wizard_finish_msg_3, Color.RED), rowParam);
        aPage.addView(createMessage(R.string.wizard_finish_msg_2), rowParam);
      }
    }
    catch (Exception ex) {
      Logger.log("setPageContent Error:" + ex.getMessage());
    }
  }

  /**
   * Builds a vertical page: title row, messages, and on pages 2, 3 and 4 a right-aligned skip
   * check box. The page object is created before the try, so even after a logged exception the
   * caller gets a non-null, possibly partial page.
   */
  private LinearLayout buildPage(int aPageNum) { 
    LinearLayout page = new LinearLayout(this);
    try {
      String mainIcon = "";
      String mainName = "";
      int mainIconResId = -1;

      if (aPageNum == 1) { 
    	mainName = "Welcome";
        mainIcon = "Text " + aPageNum;
        
      }

      if (aPageNum == 2) {
        mainName = getString(R.string.calendar_name);
        mainIcon = "Text " + aPageNum;
        mainIconResId = R.drawable.calendar32;
      }

      if (aPageNum == 3) {
        mainName = getString(R.string.contact_name);
        mainIcon = "Text " + aPageNum;
        mainIconResId = R.drawable.contacts32;
      }

      if (aPageNum == 4) {
        mainName = getString(R.string.title_enter_password);
        mainIcon = "Text " + aPageNum;
        mainIconResId = R.drawable.organizer32;
      }

      if (aPageNum == 6) {
        mainName = "Finish";
        mainIcon = "Text " + aPageNum;
      }

      page.setOrientation(LinearLayout.VERTICAL);

      // add page title on every page
      page.addView(createStepRow(mainName, mainIconResId));
      addPageContent(page, aPageNum);

      // For example, page 3 passes both tests and gets the box, while pages 1 and 6 do not.
      if (aPageNum != FINISH && aPageNum != SETTINGS) {
        LinearLayout checkBackground = new LinearLayout(this);
        checkBackground.setGravity(Gravity.RIGHT);
        checkBackground.setPadding(10, 10, 20, 10);
        CheckBox dontShow = new CheckBox(this);
        dontShow.setText(R.string.skip);
        checkBackground.addView(dontShow);
        page.addView(checkBackground);
        dontShow.setOnClickListener(new SetupWizardSkipClickListener(this));
      }

      return page;
    }
    catch (Exception ex) {
      Logger.log("getViewCalendar:" + ex.getMessage());
    }

    return page;
  }

  
  /**
   * Writes showWizard as "False" only while AppUtils.isNotifyEnabled is true, then clears that
   * flag. Repeated calls from navigate, closeWizard and onCreate therefore write at most once
   * until the flag is set again. settingsStore must be open whenever the flag is true.
   */
  private void hideWizardHint() {
    if (AppUtils.isNotifyEnabled) {
      settingsStore.setProperty("showWizard", "", "False");
    } 
    AppUtils.isNotifyEnabled = false;
  }// hideWizardHint
  
  final void applySlideTransition() {
    // The slide transition is applied only above the Eclair API level.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
      WidgetHelper.applySlideRightTransition(this);
    }
  } 

  // 1 = open the settings screen of the current page, -1 = previous page, 0 = next page
  final void navigate(int aDirection) {
    
    // Every navigation, in any direction, first clears the wizard hint.
    hideWizardHint();
    
    // Direction 1 turns the page directly only from page 1. On pages 2, 3 and 4 it starts that
    // page's child activity, and the move to the next page waits for onActivityResult. On page 6
    // it does nothing.
    if (aDirection == 1) {
      switch (currentPage) {
        case SETTINGS:
          showPage(2);
          break;
        case 2:
          startSettingsSyncEvent();
          break;
        case 3:
          startSettingsSync();
          break;
        case 4:
          startChangePassword();
          break;
      }        
    }
      
    // There is no case for page 1, so going back from the first page does nothing even though its
    // tab still takes clicks.
    if (aDirection == -1) {
      switch (currentPage) {
      case 2:
        showPage(1);
        break;
      case 3:
        showPage(2);
        break;
      case 4:
        showPage(3);
        break;
      case FINISH:
        showPage(4);
        break;
      }        
    }
    
    // Direction 0 bypasses the child activities; page 4 goes straight to 6 because there is no
    // page 5.
    if (aDirection == 0) {
      switch (currentPage) {
      case SETTINGS:
        showPage(2);
        break;
      case 2:
        showPage(3);
        break;
      case 3:
        showPage(4);
        break;
      case 4:
        showPage(FINISH);
        break;
      }       
    }
  }

  /**
   * Builds the header bar from the display size read here and wires its left button to the finish
   * listener. If setting that listener throws, the error is logged and the bar is still returned.
   */
  private LinearLayout buildHeader() {
    LinearLayout contactScreen = new LinearLayout(this); 
    header = new ActionBar();					

    Display display = getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();

    
    contactScreen.addView(header.createBar(this, R.drawable.settings, getString(R.string.setup_wizard), width, height, false)); 
  
    try {
      header.getLeftButton().setOnClickListener(new WizardFinishClickListener(this));
    } catch (Exception e) {
      Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
    }

    return contactScreen;
  }

  /**
   * The old page is removed, and currentPage is recorded before the new one is built so navigation
   * sees the new number. Then the arrows are set and the page is added. Page numbers outside 1 to
   * 4 and 6 leave the arrows as they were; an exception is logged and may leave the container
   * empty.
   */
  private void showPage(int aPageNum) {
    try {
      pageContainer.removeAllViews();

      LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      currentPage = aPageNum;

      switch (currentPage) {
        case SETTINGS:
          updateNavButtons(-1);
          break;
        case SETTINGS_SYNC_PW:
        case PASSWORD:
        case GUEST_PASSWORD:
          updateNavButtons(0);
          break;
        case FINISH:
          updateNavButtons(1);
          break;
      }
      
      LinearLayout pageView = buildPage(aPageNum);
      if (pageView == null) return;

      pageContainer.addView(pageView, rowParam);

    }
    catch (Exception ex) {
      Logger.log("setMainView:" + ex.getMessage());
    }
  }// showPage

  /**
   * Builds the fixed frame once: header, a scroll view holding pageContainer that takes the
   * remaining height through weight 1, and a bottom bar of three tabs. It must run after
   * screenHeight is set, because the tab margins depend on it.
   */
  private LinearLayout createRootLayout() {
    LinearLayout parentLayout = new LinearLayout(this);
    parentLayout.setOrientation(LinearLayout.VERTICAL);
    
    LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);

    parentLayout.addView(buildHeader());
    
    // In automatic sync mode the frame gets the background image; otherwise it is plain black.
    if (AppUtils.isSyncModeAuto()) {
      parentLayout.setBackgroundResource(R.drawable.mybackground);
    }
    else {
      parentLayout.setBackgroundColor(Color.BLACK);
    }
        
    AppUtils.setMainFrameSize(this, parentLayout);
    
    ScrollView scrollView = new ScrollView(this);
    pageContainer = new LinearLayout(this);
    scrollView.addView(pageContainer, mainParam);
    parentLayout.addView(scrollView, mainParam);

    // Navigation Menu
    LinearLayout negotiationLayout = new LinearLayout(this);
    parentLayout.addView(negotiationLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    // A width of 0 with weight 1 splits the bar into three equal tabs.
    LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);


    // A display 320 pixels high gets 5-pixel margins, one 480 pixels high gets 20.
    int tabsMargin = screenHeight <= 320 ? 5 : 20;
    imageParams.setMargins(tabsMargin, tabsMargin, tabsMargin, tabsMargin);
    previousTab= new LinearLayout(this);
    previousTab.setBackgroundResource(R.drawable.tab_indicator_n);
    previousTab.setOnClickListener(new SetupWizardPreviousClickListener(this));
    previousIcon = new ImageView(this);
    previousIcon.setImageResource(R.drawable.previous24b);
    previousTab.addView(previousIcon, imageParams);
    // When the arrow is hidden this transparent image takes its place, so the tab keeps its size;
    // updateNavButtons shows only one of the two at a time.
    previousPlaceholder = new ImageView(this);
    previousPlaceholder.setImageResource(R.drawable.tran24);
    previousPlaceholder.setVisibility(View.GONE);
    previousTab.addView(previousPlaceholder, imageParams);
    negotiationLayout.addView(previousTab, tabsParams);

    homeTab = new LinearLayout(this);
    homeTab.setBackgroundResource(R.drawable.tab_indicator_n);
    homeTab.setOnClickListener(new SetupWizardHomeClickListener(this));
    homeIcon = new ImageView(this);
    homeIcon.setImageResource(R.drawable.home24);
    homeTab.addView(homeIcon, imageParams);
    negotiationLayout.addView(homeTab, tabsParams);

    nextTab = new LinearLayout(this);
    nextTab.setBackgroundResource(R.drawable.tab_indicator_n);
    nextTab.setOnClickListener(new SetupWizardNextClickListener(this));
    nextIcon = new ImageView(this);
    nextIcon.setImageResource(R.drawable.next24b);
    nextTab.addView(nextIcon, imageParams);
        
    nextPlaceholder = new ImageView(this);
    nextPlaceholder.setImageResource(R.drawable.tran24);
    nextPlaceholder.setVisibility(View.GONE);
    nextTab.addView(nextPlaceholder, imageParams);
    negotiationLayout.addView(nextTab, tabsParams);
    
    return parentLayout;
  }
 
  // -1 = first page, 0 = middle page, 1 = last page
  private void updateNavButtons(int aBtnType) {
    // Hiding an arrow does not disable its tab; a click still reaches navigate, which has no case
    // for that page and direction.
    if (aBtnType == -1) {
      previousIcon.setVisibility(View.GONE);
      previousPlaceholder.setVisibility(View.VISIBLE);
      nextIcon.setVisibility(View.VISIBLE);
      nextPlaceholder.setVisibility(View.GONE);
    }
    
    if (aBtnType == 0) {
      previousIcon.setVisibility(View.VISIBLE);
      previousPlaceholder.setVisibility(View.GONE);
      nextIcon.setVisibility(View.VISIBLE);
      nextPlaceholder.setVisibility(View.GONE);
    }
    
    if (aBtnType == 1) {
      previousIcon.setVisibility(View.VISIBLE);
      previousPlaceholder.setVisibility(View.GONE);
      nextIcon.setVisibility(View.GONE);
      nextPlaceholder.setVisibility(View.VISIBLE);
    }

  }

  /**
   * The hint is cleared before the activity finishes.
   */
  final void closeWizard() {
    hideWizardHint();
    finish();
  }
  
  /**
   * Uses direction 1 rather than 0, so on pages 2 to 4 it opens the page's child screen instead of
   * turning the page.
   */
  final void goNext() {
    navigate(1);
  }
  
  final void goPrevious() {
    navigate(-1);
  }
  
  /**
   * Started from page 4 with request code 3; its result chains into the guest password screen
   * instead of showing a page.
   */
  private void startChangePassword() {
    Intent myIntent = new Intent(this, VCChangePassword.class);
    myIntent.putExtra("WIZARD", true) ;    
    startActivityForResult(myIntent, PASSWORD);
  }
  
  /**
   * Request code 4; its result shows the finish page.
   */
  private void startGuestPassword() {
    Intent myIntent = new Intent(this, VCChangeGuestPass.class);
    myIntent.putExtra("WIZARD", true) ;    
    startActivityForResult(myIntent, GUEST_PASSWORD);
  }

  /**
   * Started from page 3 with request code 2; its result shows page 4.
   */
  private void startSettingsSync() {
	    Intent myIntent = new Intent(this, SettingsSync.class);
	    myIntent.putExtra("WIZARD", true) ;    
	    startActivityForResult(myIntent, SETTINGS_SYNC_PW);
  }

  /**
   * Started from page 2 with request code 1; its result shows page 3.
   */
  private void startSettingsSyncEvent() {
    Intent myIntent = new Intent(this, SettingsSyncEvent.class);
    myIntent.putExtra("WIZARD", true) ;    
    startActivityForResult(myIntent, SETTINGS);
  }
  
  /**
   * Starts the password login with the open store; onResume calls it after the screen has been
   * off.
   */
  private void applyStyle() {
    AppUtils.startPasswordLogin(this, settingsStore);
  }
    
  /**
   * Page 1 puts the arrows in their first-page state, with previous hidden.
   */
  void showFirstPage() {
    showPage(SETTINGS);
  }
  
  @Override
  protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
    super.onActivityResult(aRequestCode, aResultCode, aIntent);
        
    // Result code 3 from any child, or anything but RESULT_OK for request 109, is passed up as
    // result 3 and ends the wizard. finish() does not stop this method, so it returns here before
    // the request checks below.
    if (aResultCode == 3 || (aRequestCode == 109 && aResultCode != Activity.RESULT_OK)) {
      setResult(3, new Intent());
      finish();
      return;
    }
    
    // Any other result code, including RESULT_CANCELED from the back key, still moves on: request
    // 1 with result 0 shows page 3.
    if (aRequestCode == SETTINGS) {
      showPage(PASSWORD);
    }
    
    if (aRequestCode == SETTINGS_SYNC_PW) {
        showPage(GUEST_PASSWORD);
	    }
    
    // Request 3 shows no page itself; only the guest screen's result, request 4, shows page 6.
    if (aRequestCode == PASSWORD) {
      startGuestPassword();
    }
    
    if (aRequestCode == GUEST_PASSWORD) {
      showPage(FINISH);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Date formats are loaded before anything is built.
    AppUtils.loadDateFormats(this);

    // The no-title feature must be requested before content is set, so it precedes setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    Display display = getWindowManager().getDefaultDisplay();
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();

    // The store is opened before createRootLayout, showFirstPage and hideWizardHint can need it.
    settingsStore = new TaskDatabase(this);
    settingsStore.open();

	    setTitle(R.string.setup_wizard);

    IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    theFilter.addAction(Intent.ACTION_SCREEN_OFF);
    screenReceiver = new ScreenReceiver(); // screen on/off
    registerReceiver(screenReceiver, theFilter);

    LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

    // The frame must exist before showFirstPage, because showPage uses pageContainer and the arrow
    // views.
    setContentView(createRootLayout(), mainParam);

    showFirstPage();
    
    // Opening the wizard clears the hint even if no page is ever turned.
    hideWizardHint();
  }// onCreate()

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The receiver registered in onCreate is removed here, and any cleanup failure is silently
    // dropped.
    try {
      if (settingsStore != null) {
        settingsStore.close();
        settingsStore = null;
      }

      if (screenReceiver != null) {
        unregisterReceiver(screenReceiver);
      }
    }
    catch (Exception ex) {}
  }// onDestroy

  @Override
  protected void onResume() {
    // This check runs before super.onResume; when the screen went off while the wizard was away,
    // the password login starts again.
    if (ScreenReceiver.wasScreenOff()) {
      applyStyle();
    }

    super.onResume();
  }

}
