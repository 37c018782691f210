/*
 * Shows the contacts linked to one event, task, contact or note, and sends a message body to them
 * by email or SMS. onCreate reads the mode, row id, item type and body from the intent extras,
 * opens a ContactDatabase, builds the views, applies any saved options for this link and starts a
 * FillContactsThread that is given the activity's handler. queryContacts refills the shared
 * contacts list from the store, and refreshList rebuilds the list view over it. The send-to and
 * include-child settings feed both the query and saveDefault, and sendLinks passes the collected
 * addresses to the mail or SMS helper and then closes the activity.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class VCLinkContacts extends VCOBaseActivity{
	boolean busy = false;
	private ContactDatabase linkStore;
	private long rowId;
	int itemType;
	/**
	 * The most recently started loader thread; startQuery marks it aborted before replacing it.
	 */
	FillContactsThread queryThread = null;
	// 0 - email, 1 - sms
	int mode = 0;
	private int stage;
	String body = null;
	TextView titleView;
	ImageView iconView;
	CheckBox includeChildCheck;
	CheckBox saveDefaultCheck;
	/**
	 * Passed to loadLinkContacts and saved under the include_child tag; it starts true to match
	 * the checkbox default set in initViews.
	 */
	boolean includeChild = true;
	/**
	 * Index of the chosen email target, 0 to 3, in the same order as the choices in
	 * showEmailTypeDialog and the labels in loadLinkOptions, where 0 means all emails.
	 */
	int sendTo = 0;
	LinkedContactListAdapter adapter = null;
	WaitDialog loadingDialog;
	ProgressDialog progressDialog;
	String headerText = "";
	ListView listView;
	private boolean contactsLoaded = false;
	boolean autoRefresh = true;
	int selectedRow = -1;
	String pendingText = "";
  TextView emailTypeView;
  LinearLayout emailTypeLayout;
  Button cancelButton;
  Button sendButton;
  LinearLayout listContainer;
  /**
   * Shared list that the adapter displays; queryContacts refills it in place, removeRow shrinks it
   * and sendLinks reads it.
   */
  ArrayList<ContactEntry> contacts = 
      new ArrayList<ContactEntry>();
  private com.android.vending.licensing.f licenseChecker;
  BroadcastReceiver screenReceiver;  
  
  final Handler handler = new ContactsHandler(this);
  
  /**
   * Reads the options stored for this row, item type and mode; any non-empty string means defaults
   * were saved, so the save-default box is ticked.
   */
  private void loadLinkOptions(){
    try {
      String opt = this.linkStore.getLinkSettings(
          this.rowId, this.itemType, mode);
      if (AppUtils.isNullOrEmpty(opt)) {
        this.saveDefaultCheck.setChecked(false);
      } else {
        this.saveDefaultCheck.setChecked(true);
      }
      if (!AppUtils.isNullOrEmpty(opt)) {
        if (mode == 0) {
          try {
            // An unparsable send_to value falls back to 0, and anything above 3 is reset to 0, so
            // a stored "5" shows the all-emails label.
            String v = AppUtils.extractVcTagValue(opt, "send_to");
            if (!AppUtils.isNullOrEmpty(v)) {
              sendTo = Integer.parseInt(v);
            }
          } catch (Exception e) {
            sendTo = 0;
          }
          if (sendTo > 3) {
            sendTo = 0;
          }
          switch (sendTo) {
          case 0:
            this.emailTypeView.setText(R.string.send_to_all_email);
            break;
          case 1:
            this.emailTypeView.setText(R.string.hint_email);
            break;
          case 2:
            this.emailTypeView.setText(R.string.hint_email1);
            break;
          case 3:
            this.emailTypeView.setText(R.string.hint_email2);
            break;
          }
        }
        // include_child is read in both modes, while send_to is read only for email.
        String inc = AppUtils.extractVcTagValue(opt, "include_child");
        includeChild = AppUtils.parseBoolean(inc);
        this.includeChildCheck.setChecked(includeChild);
      }
    } catch (Exception e) {
      Logger.log("loadLinksOpts Error:" + e.getMessage());
    }
  }
  
  /**
   * The old thread is not waited for; setting its aborted flag is the only way it is stopped here,
   * and any start failure is silently ignored.
   */
  void startQuery(boolean restartCursor) {
    try {
      if (queryThread != null) {
        queryThread.aborted = true;
      }
      queryThread = new FillContactsThread(this, handler, 
          restartCursor);
      queryThread.start();
    } catch (Exception e) {
    }
  }

  
  /**
   * Must run after setContentView because every view is looked up by id; the email-type row is
   * shown only in email mode.
   */
  private void initViews(){
    LinearLayout frame =
        (LinearLayout) findViewById(R.id.main_ll);
    AppUtils.setMainFrameSize(this, frame);

    this.listContainer = (LinearLayout) findViewById(R.id.list_container);
    this.includeChildCheck = 
        (CheckBox) findViewById(R.id.chk_includechild);
    this.includeChildCheck.setChecked(true);
    includeChildCheck.setOnClickListener(new ContactsCheckListener(this));
    
    saveDefaultCheck = (CheckBox) findViewById(R.id.chk_savedefault);
    saveDefaultCheck.setOnClickListener(new LinkContactsSaveDefaultCheckListener(this));
    
    emailTypeLayout = (LinearLayout) findViewById(R.id.ll_emailtype);
    if(mode==0){
      emailTypeLayout.setVisibility(View.VISIBLE);
    } else {
      emailTypeLayout.setVisibility(View.GONE);
    }
    
    emailTypeView = (TextView) findViewById(R.id.tv_emailType);
    if (AppUtils.isSyncModeAuto()){
      emailTypeView.setBackgroundResource(R.drawable.custom_button_gray);
    }
    else{
      emailTypeView.setBackgroundResource(R.drawable.custom_button_dark);
    }
    emailTypeView.setText(R.string.send_to_all_email);
    emailTypeView.setOnClickListener(new LinkContactsEmailTypeClickListener(this));
    
    cancelButton =
        (Button) findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(new ContactsFinishListener(this));

    sendButton =
        (Button) findViewById(R.id.btn_send);
    sendButton.setOnClickListener(new LinkContactsSendClickListener(this));
    
    this.titleView = (TextView) findViewById(R.id.tv_title);
    this.iconView = (ImageView) findViewById(R.id.img_icon);
  }
  
  private void fillHeader(){
    try{
      String itemTitle="";
      // Selects the item's row in the table matching itemType (0 events, 1 tasks, 2 contacts, 3
      // notes) before reading its fields; any other type leaves the title and icon unchanged.
      switch(itemType){
      case 0:
        linkStore.selectItem("events", rowId);
        itemTitle = linkStore.getItemField("title");
        titleView.setText(itemTitle);
        break;
      case 1:
        linkStore.selectItem("tasks", rowId);
        TaskItem task = new TaskItem();
        linkStore.loadTask(task, false);
        itemTitle = task.subject;
        titleView.setText(itemTitle);
        break;
      case 2:
        linkStore.selectItem("contacts", rowId);
        Contact c = new Contact();
        linkStore.loadContact(c, false);
        // At contact API level 1 the stored full name is used; otherwise the name is built from
        // its parts in the store's sort order.
        if(AppUtils.getContactApiLevel()==1){
          itemTitle = c.fullName;
        }
        else{
          itemTitle = AppUtils.formatFullName(
              NetworkUtils.getContactsSortBy(linkStore), 
              c.firstName, c.middleName, c.lastName, c.company);
        }
        titleView.setText(itemTitle);
        break;
      case 3:
        linkStore.selectItem("notes", rowId);
        itemTitle = linkStore.getItemField("title");
        titleView.setText(itemTitle);
        break;
      } 
      
      switch(itemType){
      case 0:
        iconView.setImageResource(R.drawable.cal24);
        break;
      case 1:
        iconView.setImageResource(R.drawable.tickcompleted1);
        break;
      case 2:
        iconView.setImageResource(R.drawable.contacts24);
        break;
      case 3:
        iconView.setImageResource(R.drawable.note24);
        break;
      }      
    }catch(Exception e){
      Logger.log("fillHeader Error:" + e.getMessage());
    }    
  }
  
  /**
   * With the box checked, email mode writes the send_to field before include_child, so sendTo 2
   * with includeChild true stores the send_to field holding "2" followed by the include_child
   * field holding "True". An unchecked box saves null, which loadLinkOptions then reads as no
   * defaults.
   */
  final void saveDefault(){
    try {
      if (saveDefaultCheck.isChecked()) {
        String opt = "";
        if (mode == 0) {
          opt = AppUtils.wrapXMLField("send_to",
              Integer.toString(sendTo));
          if (includeChild) {
            opt += AppUtils.wrapXMLField("include_child", "True");
          } else {
            opt += AppUtils.wrapXMLField("include_child", "False");
          }
        } else {
          if (includeChild) {
            opt = AppUtils.wrapXMLField("include_child", "True");
          } else {
            opt = AppUtils.wrapXMLField("include_child", "False");
          }
        }
        this.linkStore.saveLinkSettings(rowId, itemType,
            mode, opt);
      } else {
        this.linkStore.saveLinkSettings(rowId, itemType,
            mode, null);
      }
    } catch (Exception e) {
      Logger.log("saveDefault Error:" + e.getMessage());
    }
  }
  
  /**
   * Joins the addresses with commas, so entries "a" and "b" give "a,b"; while the buffer is still
   * empty no comma is added, so leading empty addresses leave no stray separator.
   */
  private String joinContactAddresses() {
    int cnt = contacts.size();
    String contactBuffer="";
    for (int i = 0; i < cnt; i++) {
      ContactEntry ce = contacts.get(i);
      if(contactBuffer.length()==0){
        contactBuffer = AppUtils.nullToEmpty2(ce.getAddress());
      }
      else{
        contactBuffer += "," + AppUtils.nullToEmpty2(ce.getAddress());
      }
    }
    return contactBuffer;
  }
  

  /**
   * Email mode skips null or empty addresses and passes an array, while SMS mode passes one
   * comma-joined string. finish runs even when sending fails.
   */
  final void sendLinks(){
    try{
      if(mode==0){
        ArrayList<String> cl = new ArrayList<String>();
        int cnt = contacts.size();
        for(int i=0;i<cnt;i++){
          ContactEntry ce = contacts.get(i);
          if(!AppUtils.isNullOrEmpty(ce.getAddress())){
            cl.add(ce.getAddress());
          }
        }
        String[] contactList = new String[cl.size()];
        cl.toArray(contactList);
        
        AppUtils.sendEmail(this, contactList, body);
      }
      else{
        AppUtils.sendSms(this, joinContactAddresses(), body);
      }
    }catch(Exception e){
      Logger.log("Send Error:" + e.getMessage());
    }
    finish();
  }
  
  final void showEmailTypeDialog(){
    // The order of these choices must match the sendTo indices; the current sendTo is preselected.
    final CharSequence[] items = { this.getString(R.string.send_to_all_email),
        this.getString(R.string.hint_email),
        this.getString(R.string.hint_email1),
        this.getString(R.string.hint_email2) };
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this);
    builder.setTitle(R.string.send_to);
    builder.setSingleChoiceItems(items, sendTo,
        new LinkContactsEmailTypeChoiceListener(this, items));
    builder.setNegativeButton(R.string.cancel, 
        new EmptyContactsDialogListener(this));
    builder.create().show();
  }
  
  /**
   * Clearing first keeps a reload from duplicating entries; the store filters by mode, sendTo and
   * includeChild.
   */
  final void queryContacts(){
    try{
      contacts.clear();
      linkStore.loadLinkContacts(rowId, itemType, mode,
          sendTo, includeChild, contacts);
      Logger.log("contactBuffer Size:" + contacts.size());
    }catch(Exception e)
    {
      Logger.log("ExecuteDisplayQuery Error:" + e.getMessage());
    }
  }
  
  final void reloadData(){
    startQuery(true);
  }
  
  /**
   * Builds a new ListView and adapter on each call rather than notifying the old adapter.
   */
  final void refreshList(){
    try{
      listContainer.removeAllViews();
      listView = new ListView(this);
        adapter = new LinkedContactListAdapter(this,
          this.linkStore, contacts);
      listView.setAdapter(adapter);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
      lp.setMargins(5, 0, 5, 0);
      listContainer.addView(listView, lp);
      
      listView.setDivider(null);
      listView.setDividerHeight(0);
      listView.setCacheColorHint(Color.TRANSPARENT);
      
      TextView emptyText = new TextView(this);
      emptyText.setText(R.string.no_links);
      emptyText.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      emptyText.setVisibility(View.GONE);
      ((ViewGroup) listView.getParent()).addView(emptyText);
      listView.setEmptyView(emptyText);
    }
    catch(Exception e)
    {
      Logger.log("RefreshList Error:" + e.getMessage());
    }
    // Runs in its own try so the loading dialog is dismissed even when the rebuild fails.
    try{
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
    }
    catch(Exception e){}
  }
  
  /**
   * Deletes whichever link the store currently points at, then reloads the list.
   */
  final void deleteItem(){
    try{
      this.linkStore.deleteLink();
      startQuery(true);
    }catch(Exception e){
      Logger.log("DeleteItem Error: " + e.getMessage());
    }
  }
  
  private void confirmClear(){
    // One listener serves both buttons and must tell them apart itself.
    ContactsDeleteConfirmListener dcl =
        new ContactsDeleteConfirmListener(this);
    new AlertDialog.Builder(this).setMessage(
        getString(R.string.clear_notification) + "?")
        .setPositiveButton(R.string.yes, dcl)
        .setNegativeButton(R.string.no, dcl).show();
  }
  
  /**
   * Starts another reload and then dismisses the progress dialog; a dismiss failure is ignored.
   */
  final void onQueryDone(){
    reloadData();
    try{
      progressDialog.dismiss();
    }catch(Exception e){}    
  }
  
  private static final byte[] licenseSalt = new byte[] {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  private void refreshStatus() {     
    AppUtils.startPasswordLogin(this, this.linkStore);
  }
  
  /**
   * Removes the entry only from the in-memory list, not from the store; an out-of-range position
   * is caught and logged.
   */
  public void removeRow(int pos){
    try {
      this.contacts.remove(pos);
      refreshList();
    } catch (Exception e) {
      Logger.log("clickDeleteRow Error:" + e.getMessage());
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppUtils.loadDateFormats(this);
    super.onCreate(savedInstanceState);
    Intent ai = getIntent();
    Bundle b = getIntent().getExtras();
    ai.getAction();
    // These catches cover an absent extras bundle, in which case mode becomes email, rowId -1 and
    // body null; any ACTION other than "E" selects SMS.
    try{
      if(b.getString("ACTION").compareTo("E")==0)
        this.mode = 0;
      else
        this.mode = 1;
    } catch (Exception e) {
      this.mode = 0;
    }
    if(mode==0)
      this.setTitle(R.string.email_to_links);
    else
      this.setTitle(R.string.sms_to_links);
    try{
      rowId = b.getLong("ROWID");
    }catch(Exception e){
      rowId = -1;
    }
    try{
      itemType = b.getInt("ITEM_TYPE");
    }catch(Exception e){}
    try {
      body = b.getString("BODY");
    } catch (Exception e) {
      body = null;
    }
    
    // The layout must be set before initViews looks its views up.
    setContentView(R.layout.link_contact_list);
    
    // The receiver tracks screen on and off so that onResume can tell whether the screen was off.
    IntentFilter screenStateFilter = new IntentFilter();
    screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
    screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
    screenReceiver = new ScreenReceiver();
    registerReceiver(screenReceiver, screenStateFilter);
    
    // The store is opened before loadLinkOptions and fillHeader, which both read from it.
    linkStore = new ContactDatabase(this);
    linkStore.open();
    AppUtils.initCommon(this, linkStore);
    
    initViews();
    loadLinkOptions();
    
    stage = 3;
    try {
      savedInstanceState.getBoolean("isResumedActivity");
    } catch (Exception e) {
    }
    
    fillHeader();  
    // Query for the contacts.
    this.startQuery(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
   super.onCreateOptionsMenu(menu);
   // Item id 2 is the one onMenuItemSelected handles as the clear command.
   menu.add(0, 2, 0, 
      R.string.clear_notification);
   return true;
  }
  
  @Override
  protected void onDestroy(){
    super.onDestroy();
    // All cleanup shares one try, so an exception in an early step silently skips the steps after
    // it.
    try{      
      SearchHistory.save(this);
      if(screenReceiver!=null){
        unregisterReceiver(screenReceiver);
      }
      // Nulling the store after closing lets later code test for a closed database.
      if(linkStore!=null){
        linkStore.close();
        linkStore = null;
      }
      licenseChecker.a();
    }catch(Exception e){}   
  }

  @Override 
  public boolean onMenuItemSelected( int featureId, final MenuItem item) { 
    switch(item.getItemId()) { 
      case 2:
        this.confirmClear();
        return true;
    } 
    return super.onMenuItemSelected(featureId, item);
  }
  
  @Override
  protected void onPause(){
    // The list is hidden while paused, and onResume makes it visible again.
    try{
      if(listView!=null)
        listView.setVisibility(View.GONE);
    }
    catch(Exception e){}
    super.onPause();
  }
  
  @Override
  protected void onResume(){
    try{
      listView.setVisibility(View.VISIBLE);
    }catch(Exception e){}
    // The password login is started only when the screen was off.
    if (ScreenReceiver.wasScreenOff())
      refreshStatus();
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Marks the saved state, and onCreate reads this flag back.
    outState.putBoolean("isResumedActivity", true );
    super.onSaveInstanceState(outState);
  }
}
