/*
 * Offers bulk actions on the tasks described by the CATEGORY extra, shown as tappable rows under a
 * title taken from that extra's filter_desc tag. Each row hands its click to a listener that
 * receives this activity. The confirm methods show yes/no dialogs, and markAllComplete and
 * markAllUncomplete start ClearDoneThread with a true or false flag behind a progress dialog that
 * reports through resetHandler. The DbAdapter opened in onCreate is told the tasks table changed,
 * then closed, in onDestroy.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TaskAction extends Activity {
    DbAdapter dataStore;
    String title = null;
    String pendingTitle = null;
    String category = "";
    boolean dirty = false;
    private Button cancelButton;
    private String filterText = "";
    BroadcastReceiver broadcastReceiver;

    /**
     * Each action row has a button-image background holding one 20sp black label, which fills the
     * row's width with weight 1.
     */
    private LinearLayout createActionRow(String label) {
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setBackgroundResource(R.drawable.buttonimg);
        TextView textView = new TextView(this);
        textView.setText(label);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        rowParams.setMargins(2, 2, 2, 2);
        rowLayout.addView(textView, rowParams);
        return rowLayout;
    }

    final Handler resetHandler = new TaskProgressHandler(this);
    ProgressDialog progressDialog;

    /**
     * isCompleted is passed straight to ClearDoneThread: markAllComplete passes true and
     * markAllUncomplete passes false. The dialog sits in a field that the handler and thread can
     * reach through this activity.
     */
    private void runMarkTasks(boolean isCompleted) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            new ClearDoneThread(this, resetHandler, isCompleted).start();
        } catch (Exception e) {
            Logger.log("RunReset Error:" + e.getMessage());
        }
    }

    final void confirmCompleteAll() {
        // The same listener is attached to both the yes and the no button.
        DialogInterface.OnClickListener listener = new TaskConfirmListener(this);
        String msg = getString(R.string.complete_all_tasks) + "?";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    final void confirmUncompleteAll() {
        DialogInterface.OnClickListener listener = new TaskActionUncompleteAllConfirmListener(this);
        String msg = getString(R.string.uncomplete_all_tasks) + "?";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    private void showDeleteCompletedDialog() {
        DialogInterface.OnClickListener listener = new TaskClearListener(this);
        // The message joins three string resources, each followed by a newline.
        String msg = getString(R.string.dg_completed_task_1) + "\n";
        msg = msg + getString(R.string.dg_completed_task_2) + "\n";
        msg = msg + getString(R.string.dg_completed_task_3) + "\n";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener).show();
    }

    void markAllComplete() {
        this.runMarkTasks(true);
    }

    void markAllUncomplete() {
        this.runMarkTasks(false);
    }

    void confirmDeleteCompleted() {
        this.showDeleteCompletedDialog();
    }

    /**
     * Returns RESULT_OK with an empty bundle, so the caller learns only that the screen closed
     * normally.
     */
    void finishWithResult() {
        Bundle conData = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    void setupViews() {
        // On tablets the main panel is as wide as the shorter screen side. For example, an
        // 800x1280 display gives 800.
        if (AppUtils.isTabletScreen(this)) {
            LinearLayout llMain = (LinearLayout) this.findViewById(R.id.ll_main);
            int dWidth = getWindowManager().getDefaultDisplay().getWidth();
            int dHeight = getWindowManager().getDefaultDisplay().getHeight();
            int widthSize = dWidth;
            if (dHeight < dWidth)
                widthSize = dHeight;
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    widthSize, LinearLayout.LayoutParams.WRAP_CONTENT);
            llMain.setLayoutParams(llParams);
        }

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        rowParams.setMargins(2, 2, 2, 2);
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
        // The title is the filter_desc value taken from category.
        tvTitle.setText(AppUtils.extractVcTagValue(category, "filter_desc"));
        LinearLayout mainLL = (LinearLayout) this
                .findViewById(R.id.ll_container);
        LinearLayout rowLayout = createActionRow(getString(R.string.complete_all_tasks));
        rowLayout.setOnClickListener(new TaskActionCompleteAllClickListener(this));
        mainLL.addView(rowLayout, rowParams);

        rowLayout = createActionRow(getString(R.string.uncomplete_all_tasks));
        rowLayout.setOnClickListener(new TaskActionUncompleteAllClickListener(this));
        mainLL.addView(rowLayout, rowParams);

        rowLayout = createActionRow(getString(R.string.delete_completed_tasks));
        // The delete-completed row is built and wired but hidden, so only the complete and
        // uncomplete rows are visible.
        rowLayout.setVisibility(View.GONE);
        rowLayout.setOnClickListener(new TaskActionDeleteCompletedClickListener(this));
        mainLL.addView(rowLayout, rowParams);

        // The cancel button comes from the action_table layout that onCreate sets.
        cancelButton = (Button) this.findViewById(R.id.btn_categorize_cancel);
        cancelButton.setOnClickListener(new CancelButtonListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.action_table);
        dataStore = new DbAdapter(this);
        dataStore.open();

        Bundle extras = getIntent().getExtras();
        // Without extras, category keeps the empty string. If reading the extra throws, category
        // is reset to empty.
        if (extras != null) {
            try {
                category = extras.getString("CATEGORY");
            } catch (Exception e) {
                category = "";
            }
        }
        // This runs after setContentView and after category is read, because setupViews finds
        // views by id and shows category's tag.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The tasks-table change is announced while the store is still open, and then the
            // store is closed. Any failure here is ignored.
            dataStore.notifyTableChanged("tasks");
            if (dataStore != null) {
                dataStore.close();
                dataStore = null;
            }
            if (broadcastReceiver != null) {
                this.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

}
