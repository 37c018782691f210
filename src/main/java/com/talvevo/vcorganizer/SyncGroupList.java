/*
 * Lets the user manage synced folders and groups through a header bar and an ExpandableListView
 * fed by FolderTreeAdapter over a DbAdapter, which onCreate opens and onDestroy closes.
 * showFolderActions and showGroupActions store the chosen row in groupRowId, title, tableName and
 * inGroup, then show a menu whose listener receives this activity. The browse, delete, unlink,
 * rename and machine-name helpers read those fields, so one of those two methods must run first.
 * Record deletion runs on DeleteRecordsThread behind a progress dialog and reports through
 * syncHandler. refreshListView requeries the adapter so the tree shows current data.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SyncGroupList extends Activity {

    LinearLayout contentLayout;
    ExpandableListView folderList;
    FolderTreeAdapter folderAdapter;
    ActionBarHelper header;
    DbAdapter dataStore;

    String pendingTitle = null;
    String pendingTable = null;
    boolean changed = false;

    /**
     * Starts FolderItemsList for the row stored by the last showFolderActions or showGroupActions
     * call, sending inGroup as GROUP along with the stored title, table and row id. The activity
     * is launched for a result with request code 1.
     */
    final void openFolderItems(boolean inGroup) {
        Intent intent = new Intent(this, FolderItemsList.class);
        intent.putExtra("GROUP", inGroup);
        intent.putExtra("TITLE", title);
        intent.putExtra("TABLE", tableName);
        intent.putExtra("ROWID", groupRowId);
        startActivityForResult(intent, 1);
    }

        /**
         * Builds the root layout and the contentLayout that setActivityHeader and setupFolderList
         * add to, so it must run before them. The root is white in auto sync mode and black
         * otherwise. An exception is logged and can leave the activity with no content view.
         */
        private void initContentLayout() {
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setGravity(Gravity.CENTER);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            if (AppUtils.isSyncModeAuto())
                mainLayout.setBackgroundColor(Color.WHITE);
            else
                mainLayout.setBackgroundColor(Color.BLACK);
            try {
                contentLayout = new LinearLayout(this);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params;
                if (AppUtils.isTabletScreen(this)) {
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
                } else
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);

                mainLayout.addView(contentLayout, params);
                this.setContentView(mainLayout);
            } catch (Exception e) {
                Logger.log("onCreate CalendarDialog Error:" + e.getMessage());
            }
        }

    final void applySlideTransition() {
        // Applies the slide-right transition only on API levels above ECLAIR.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            WidgetHelper.applySlideRightTransition(this);
        }
    }

    private void setActivityHeader() {
        header = new ActionBarHelper();
        LinearLayout headerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The header goes into contentLayout before setupFolderList adds the list, which keeps the
        // header on top.
        contentLayout.addView(headerLayout, params);
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        String txt = getString(R.string.title_manage_folder);
        View h = header.createBar(this, R.drawable.folders64,
               txt, displayWidth, displayHeight, false);
        headerLayout.addView(h);
        // A failure while wiring the close button is logged, and the bar stays on screen without
        // that listener.
        try {
            header.getLeftButton().setOnClickListener(new SyncGroupCloseClickListener(this));
        } catch (Exception e) {
            Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
        }

    }

    private void setupFolderList() {
        // The header comes first so that it sits above the list in the vertical contentLayout.
        this.setActivityHeader();
        folderList = new ExpandableListView(this);
        folderList.setGroupIndicator(null);
        // The adapter reads from dataStore, which onCreate opens before it calls this method.
        folderAdapter = new FolderTreeAdapter(dataStore, this);
        folderList.setAdapter(folderAdapter);
        // Weight 1 lets the list take all the height left below the header.
        contentLayout.addView(folderList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 1));
        folderList.setDivider(null);
        folderList.setDividerHeight(0);
        folderList.setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * Selection state written by showFolderActions and showGroupActions. groupRowId and tableName
     * locate the row, title labels the dialogs, and inGroup is true for a group and false for a
     * folder.
     */
    long groupRowId;
    String tableName, title;
    boolean inGroup;

    final void deleteFolder() {
        try {
            // Asks the store whether the stored group may be removed. If it may not, a message
            // says so and no confirmation dialog appears.
            boolean canDelete = this.dataStore.canDeleteGroup(tableName, groupRowId);
            if (!canDelete) {
                AppUtils.showMessageDialog((Context) this,
                        getString(R.string.title_delete_group),
                        getString(R.string.title_cannot_delete_group));
                return;
            }
            showDeleteGroupDialog();
        } catch (Exception e) {
            Logger.log("deleteFolder Error:" + e.getMessage());
        }
    }

    private void showDeleteGroupDialog() {
        DialogInterface.OnClickListener listener = new SyncGroupDeleteConfirmListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_delete_group) + "?");
        builder.setMessage(title)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    final void showUnlinkDialog() {
        DialogInterface.OnClickListener listener = new ConfirmRemoveListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.unlink_folder) + "?");
        builder.setMessage(title).setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    final void showDeleteItemDialog() {
        DialogInterface.OnClickListener listener = new ConfirmDeleteRecordsListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The question reads as a group deletion or a folder deletion depending on inGroup, which
        // showGroupActions sets to true and showFolderActions sets to false.
        builder.setTitle((inGroup ? (getString(R.string.title_delete_in_group))
                : getString(R.string.title_delete_in_folder))
                + "?");
        builder.setMessage(title).setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    ProgressDialog progressDialog;
    final Handler syncHandler = new SyncGroupProgressHandler(this);

    final void runDeleteRecords() {
        try {
            // The dialog is kept in a field, and the handler and thread both receive this
            // activity, so they can reach it. The deletion work itself runs on
            // DeleteRecordsThread, off the UI thread.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            new DeleteRecordsThread(this, syncHandler).start();
        } catch (Exception e) {
            Logger.log("RunReset Error:" + e.getMessage());
        }
    }

    void refreshListView() {
        try {
            // The cursor is requeried before the notify call so that the redraw reads the new
            // rows.
            folderAdapter.requeryCursor();
            folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log("RefreshListView Error:" + e.getMessage());
        }
    }

    /**
     * Offers the folders returned by loadAvailableFolders as move targets. With none, a message
     * replaces the chooser. Any exception is logged and no dialog shows.
     */
    public void showMoveTargets(final long tableId, final long parentId,
            String tableName) {
        try {
            final ArrayList<FolderItem> list = new ArrayList<FolderItem>();
            // Fills list in place with the folders for tableId under parentId in tableName.
            this.dataStore.loadAvailableFolders(list, tableId, parentId, tableName);
            if (list.size() == 0) {
                AppUtils.showMessageDialog((Context) this, getString(R.string.app_name),
                        getString(R.string.no_avaliable_folder));
                return;
            }

            CharSequence[] items;
            items = new CharSequence[list.size()];
            // Item i in the chooser is list.get(i). The listener receives the same list, along
            // with parentId.
            for (int i = 0; i < list.size(); i++) {
                items[i] = list.get(i).getDisplayName(this.dataStore, false);
            }

            DialogInterface.OnClickListener listener = new FolderSelectListener(
                    this, list, parentId);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_select_folder);
            builder.setItems(items, listener);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.log("showMoveTargets Error:" + e.getMessage());
        }
    }

    public void showFolderActions(long clickedTableId, long groupRowId,
            String title, String tableName) {
        this.groupRowId = groupRowId;
        this.title = title;
        this.tableName = tableName;
        inGroup = false;
        // Browse, delete items and update machine name are always offered, in that order. For
        // example, clickedTableId 5 gives 4 items, and -1 gives 3.
        int optionCount = 3;
        CharSequence[] items;

        // A folder in a sync group (not a primary node, whose id is -1) also offers "unlink"
        if (clickedTableId > 0) {
            optionCount = 4;
        }
        // Any exception while building the menu is swallowed, and no menu is shown.
        try {

            items = new CharSequence[optionCount];
            items[0] = getString(R.string.browse);
            items[1] = getString(R.string.title_delete_in_folder);
            items[2] = getString(R.string.update_machine_name);
            if (optionCount > 3)
                items[3] = getString(R.string.unlink_folder);

            DialogInterface.OnClickListener listener = new SyncOptionsListener(
                    this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setItems(items, listener);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    public void showGroupActions(long groupRowId, String title, String tableName) {
        this.groupRowId = groupRowId;
        this.title = title;
        this.tableName = tableName;
        inGroup = true;
        Logger.log("groupAction:" + this.groupRowId);
        // A group id of 0 or less gets only browse and delete items. For example, groupRowId 7
        // adds delete group and rename group as items 2 and 3.
        int optionCount = 2;
        if (groupRowId > 0)
            optionCount = 4;

        CharSequence[] items;
        try {
            items = new CharSequence[optionCount];
            items[0] = getString(R.string.browse);
            items[1] = getString(R.string.title_delete_in_group);
            if (groupRowId > 0) {
                items[2] = getString(R.string.title_delete_group);
                items[3] = getString(R.string.rename_group);
            }
            DialogInterface.OnClickListener listener = new SyncMenuListener(
                    this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setItems(items, listener);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }

    }

    /**
     * The title shows the name of the machine of folder groupRowId, so that field must be set first.
     */
    public void showUpdateMachineNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The inverse background is forced only in auto sync mode.
        if (AppUtils.isSyncModeAuto())
            builder.setInverseBackgroundForced(true);
        // loadFolder(groupRowId) supplies the machineRowId, and the cached name for that machine
        // appears in the title.
        builder.setTitle(getString(R.string.update_machine_name) + ":\n" + 
        	MachineCache.getMachineName(this.dataStore, this.dataStore.loadFolder(this.groupRowId).machineRowId));
        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 5);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.new_name);
        TextView tvRemark = new TextView(this);
        tvRemark.setText(R.string.new_name_remark);
        tvRemark.setTextSize(12);
        dialogLayout.addView(editText, params);
        dialogLayout.addView(tvRemark, params);
        dialogLayout.setLayoutParams(params);
        builder.setView(dialogLayout);
        // MachineNameListener is given the EditText so that it can read the new name when OK is
        // pressed.
        builder.setPositiveButton(R.string.ok, new MachineNameListener(this,
                editText));
        builder.setNegativeButton(R.string.cancel, new EmptyDialogListener(this));
        builder.show();
    }

    public void showRenameGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (AppUtils.isSyncModeAuto())
            builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.rename_group);
        final EditText editText = new EditText(this);
        // The field is prefilled with the stored title so the user edits the current name.
        // RenameListener reads the EditText when OK is pressed.
        editText.setText(title);
        builder.setView(editText);
        builder.setPositiveButton(R.string.ok, new RenameListener(this,
                editText));
        builder.setNegativeButton(R.string.cancel, new CancelDialogListener(
                this));
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.promptLicense(this);
        // The window feature must be requested before any setContentView call, and
        // initContentLayout makes that call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle(R.string.title_manage_folder);
        // The store is opened before setupFolderList builds the adapter on it.
        dataStore = new DbAdapter(this);
        dataStore.open();
        Bundle extras = getIntent().getExtras();
        // contentLayout must exist before setupFolderList adds the header and the list to it.
        this.initContentLayout();
        this.setupFolderList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The store is closed and the field nulled, so the check skips the close on a later
            // pass.
            if (dataStore != null) {
                dataStore.close();
                dataStore = null;
            }
            // The receiver is unregistered only if one was assigned. Any exception during cleanup
            // is ignored.
            if (broadcastReceiver != null) {
                this.unregisterReceiver(broadcastReceiver);
            }

        } catch (Exception e) {
        }
    }

    private String searchText = "";

    BroadcastReceiver broadcastReceiver;

    boolean showHeader = true;
    int scrollPosition = 0, selectedPosition = -1;
    boolean busy = false;
    private String sortOrder = "";

    boolean initialized = false;
    private String filterText = "";

}
