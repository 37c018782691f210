/*
 * Binds rows of a task cursor to list rows and runs batch actions on the rows the user selects.
 * getView inflates or reuses a row, and setRowUI moves the shared cursor to that position and
 * hands its column values to TaskDisplayHelper. Section headers come from comparing each row with
 * the row above it. Selection is held in selectedIds together with allSelected, turned into
 * concrete ids by getSelectedRowIds, and consumed by the dialog listeners and the background task
 * classes started here. Each batch action either shows progress on a MainTabActivity host or
 * leaves search on a VCTaskpad host, depending on which constructor built the adapter.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.BitmapCache;
import com.talvevo.vcorganizer.messaging.SupportBitmapCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

/**
 * A single adapter instance owns the cursor position, the selection state and the multi-select
 * flags, so every method that reads the cursor moves it first instead of assuming where it was
 * left.
 */
public class TaskListAdapter extends BaseAdapter {

    Context context;
    /**
     * Shared by every method here; each read is preceded by moveToPosition or moveToFirst because
     * other calls move it.
     */
    TaskDatabase cursor;
    String widgetId;
    String overdueValue;
    String searchText;
    int viewType;
    /**
     * Gives the initial value of the check flag used by other classes.
     */
    boolean checkEnabled = true;
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Set by initToday when the adapter is initialized and not refreshed afterwards, so it keeps
     * the date on which the adapter was built.
     */
    Date today = null;
    int year, month, day;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d");
    /**
     * Row id shown as checked when multi-select is off; -1 matches no real row, so by default no
     * row is checked.
     */
    public long currentRowId = -1;
    Activity activity = null;
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    /**
     * Set only through setSelectLink(true); once set it forces multi-select on, and
     * exitMultiSelect and requery cannot turn it off.
     */
    private boolean selectLinked = false;
    int textColor = Color.BLACK;
    SimpleDateFormat configDateFormat = new SimpleDateFormat(AppUtils.longDateFormat);
    /**
     * True when AppUtils reports an active account; setRowUI then reads the two item_share
     * columns, otherwise it passes -1 and 0.
     */
    boolean shared = false;
    int taskMode;
    boolean largeScreen = false;
    boolean multiSelectMode = false;
    boolean allSelected = false;
    public boolean showDetails = true;
    public boolean showRecurring = false;
    /**
     * When allSelected is false these are the selected ids; when it is true they are the ids the
     * user excluded from select-all.
     */
    HashSet<Long> selectedIds = new HashSet<Long>();
    /**
     * Output buffer of getSelectedRowIds, cleared and refilled on each call, and read by
     * getSelectedId, editFirstSelected and the tasks that receive this adapter.
     */
    ArrayList<Long> rowIds = new ArrayList<Long>();

    /**
     * Chooses the host: true means activity is a MainTabActivity, false means taskPad is set. Only
     * the field for the chosen host is assigned.
     */
    boolean usesActivity;
    VCTaskpad taskPad;

    /**
     * Action codes paired with menu labels in showActionMenu; values are matched by index, so each
     * must stay distinct.
     */
    final int selectAllCode = 0;
    final int clearAllCode = 1;
    final int cancelMultiCode = 2;
    final int deleteCode = 10;
    final int categorizeCode = 11;
    final int priorityCode = 12;
    final int copyPasteCode = 13;
    final int clearCategoriesCode = 14;
    final int flagCompleteCode = 15;
    final int flagNotCompleteCode = 16;
    public final int dueDateCode = 17;
    final int multiSelectCode = 20;
    final int selectIconCode = 21;

    /**
     * Constructor for the VCTaskpad host; the context must be a VCTaskpad or the cast throws
     * before initialize runs.
     */
    public TaskListAdapter(Context p_Context, TaskDatabase p_Cursor, int p_TaskMode, int p_ViewType,
                           String p_SearchText, String p_WidgetId, String p_Overdue) {
        super();
        this.taskPad = (VCTaskpad) p_Context;
        this.usesActivity = false;
        initialize(p_Context, p_Cursor, p_TaskMode, p_ViewType, p_SearchText, p_WidgetId, p_Overdue);
    }

    /**
     * Constructor for an activity host; the boolean value is ignored and only selects this
     * overload, and later casts expect a MainTabActivity.
     */
    public TaskListAdapter(Context p_Context, TaskDatabase p_Cursor, int p_TaskMode, int p_ViewType,
                           String p_SearchText, String p_WidgetId, String p_Overdue, boolean p_UsesActivity) {
        super();
        this.activity = (Activity) p_Context;
        this.usesActivity = true;
        initialize(p_Context, p_Cursor, p_TaskMode, p_ViewType, p_SearchText, p_WidgetId, p_Overdue);
    }

    /**
     * Buckets a row for section headers: complete, out of range, overdue, today, tomorrow, within
     * seven days, or later. Checks run in that order, so a completed task is category 6 whatever
     * its date. Comparison is lexical against today in yyyyMMdd form, which matches date order
     * only when p_Date has the same layout. For example, a date three days ahead is past tomorrow
     * but not past today plus seven, giving 3; eight days ahead gives 4. Any exception, such as a
     * null status, leaves the result at 0.
     */
    private int getDateCategory(String p_Date, String p_Status) {
        int result = 0;
        try {
            final int dateOverdueCategory = 0;
            final int dateTodayCategory = 1;
            final int dateTomorrowCategory = 2;
            final int dateThisWeekCategory = 3;
            final int dateNextWeekCategory = 4;
            final int dateOutOfRange = 5;
            final int dateCompleteCategory = 6;

            // compareTo on a null status throws and lands in the catch, returning 0.
            if (p_Status.compareTo("olTaskComplete") == 0) {
                result = dateCompleteCategory;
            } else if (AppUtils.isDateOutOfRange(p_Date)) {
                result = dateOutOfRange;
            } else {
                Date today = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String todayStr = dateFormat.format(today);

                if (p_Date.compareTo(todayStr) < 0) {
                    result = dateOverdueCategory;
                } else if (p_Date.compareTo(todayStr) == 0) {
                    result = dateTodayCategory;
                } else {
                    // The constructor's fixed date is replaced right away by setTime(today), so
                    // only the current day matters here.
                    Calendar tomorrow = new GregorianCalendar(2009, 11, 31, 23, 30, 0);
                    tomorrow.setTime(today);
                    tomorrow.add(Calendar.DAY_OF_YEAR, 1);

                    if (p_Date.compareTo(dateFormat.format(tomorrow.getTime())) == 0) {
                        result = dateTomorrowCategory;
                    } else {
                        // The calendar is reset to today before adding seven, because it still
                        // holds tomorrow from the previous step.
                        tomorrow.setTime(today);
                        tomorrow.add(Calendar.DAY_OF_YEAR, 7);
                        // Less than or equal makes today plus seven part of this week; dates from
                        // two to seven days ahead all end here.
                        if (p_Date.compareTo(dateFormat.format(tomorrow.getTime())) <= 0) {
                            result = dateThisWeekCategory;
                        } else {
                            result = dateNextWeekCategory;
                        }
                    }
                }
            }

        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Works out whether the row starts a new group and then binds all displayed values. Date
     * grouping (modes 0, 11 and 13 with no search) compares the date category of this row and the
     * previous row. Modes 15 and 16 compare the raw date string and also the name. Every other
     * case just positions the cursor. Any exception is logged and the row keeps whatever the
     * recycled view showed before.
     */
    private void setRowUI(LinearLayout p_Row, int p_Position) {
        // Sentinel values outside the 0 to 6 category range, so position 0 always gets a header
        // because the previous category stays -100.
        int prevDateCategory = -100;
        int lastDateCategory = -100;
        boolean changeCategory = false;
        boolean changeTitle = false;
        String name;

        try {
            if ((taskMode == 0 || taskMode == 13 || taskMode == 11) && searchText == null) {
                if (p_Position > 0) {
                    // The previous row is read first and the current row last, so the cursor is on
                    // p_Position for every column read below; reversing this order would bind the
                    // neighbour's data.
                    cursor.moveToPosition(p_Position - 1);
                    String given_date;
                    String status;
                    // Modes 0 and 11 group by due date, mode 13 by start date.
                    if (taskMode == 0 || taskMode == 11) {
                        given_date = cursor.getString("duedate");
                        status = cursor.getString("status");
                    } else {
                        given_date = cursor.getString("start_task");
                        status = cursor.getString("status");
                    }
                    prevDateCategory = getDateCategory(given_date, status);
                }
                cursor.moveToPosition(p_Position);
                String given_date;
                String status;
                if (taskMode == 0 || taskMode == 11) {
                    given_date = cursor.getString("duedate");
                    status = cursor.getString("status");
                } else {
                    given_date = cursor.getString("start_task");
                    status = cursor.getString("status");
                }
                lastDateCategory = getDateCategory(given_date, status);
                changeCategory = prevDateCategory != lastDateCategory;
            } else if (taskMode == 15) {
                // At position 0 the previous values stay empty strings, so the first row's date
                // and name are compared against empty.
                String prevDueDateStr = "";
                String curDueDateStr = "";
                String prevNameStr = "";
                String curNameStr = "";
                if (p_Position > 0) {
                    cursor.moveToPosition(p_Position - 1);
                    prevDueDateStr = cursor.getString("duedate");
                    prevNameStr = cursor.getString("name");
                }
                cursor.moveToPosition(p_Position);
                curDueDateStr = cursor.getString("duedate");
                curNameStr = cursor.getString("name");

                // Check sort changes
                changeCategory = !AppUtils.isEqualNullSafe(prevDueDateStr, curDueDateStr);
                // A date change always forces a title change too, so a group header is never shown
                // without its name line.
                changeTitle = changeCategory || !AppUtils.isEqualNullSafe(prevNameStr, curNameStr);
            } else if (taskMode == 16) {
                String prevStartStr = "";
                String curStartStr = "";
                String prevNameStr = "";
                String curNameStr = "";

                if (p_Position > 0) {
                    cursor.moveToPosition(p_Position - 1);
                    prevStartStr = cursor.getString("start_task");
                    prevNameStr = cursor.getString("name");
                }
                cursor.moveToPosition(p_Position);
                curStartStr = cursor.getString("start_task");
                curNameStr = cursor.getString("name");

                changeCategory = !AppUtils.isEqualNullSafe(prevStartStr, curStartStr);
                changeTitle = changeCategory || !AppUtils.isEqualNullSafe(prevNameStr, curNameStr);
            } else {
                cursor.moveToPosition(p_Position);
            }

            // Get current values
            long rowid = cursor.getLong("_id");
            String title = cursor.getString("title");
            String files = cursor.getString("att_files");
            String lmtime = cursor.getString("lmtime");
            String itemicon = cursor.getString("item_icon");
            String duedate = cursor.getString("duedate");
            String status = cursor.getString("status");
            String importance = cursor.getString("importance");
            String remindertime = cursor.getString("remindertime");
            String reminderset = cursor.getString("reminderset");
            boolean isrecur = AppUtils.parseBoolean(cursor.getString("IsRecurring"));
            String startdate = cursor.getString("start_task");
            try {
                // The name column is read only in modes 15 and 16; if the column is missing the
                // exception leaves name null instead of failing the row.
                if (taskMode == 15 || taskMode == 16) {
                    name = cursor.getString("name");
                } else {
                    name = null;
                }
            } catch (Exception ex) {
                name = null;
            }
            int rowHeight = AppSettings.getRowHeight(cursor);
            boolean hasLinks = LinkUtils.hasLink(cursor.getString("slinks"));

            boolean checked = false;
            // In multi-select the check mark follows the selection set; otherwise only the row
            // whose id equals currentRowId is checked.
            if (multiSelectMode) {
                checked = isSelected(rowid);
            } else {
                checked = rowid == currentRowId;
            }

            int item_share_mode = -1;
            int item_share_readwrite = 0;

            if (shared) {
                item_share_mode = cursor.getInt("item_share_mode");
                item_share_readwrite = cursor.getInt("item_share_readwrite");
            }

            LinearLayout ll_check = p_Row.findViewById(R.id.ll_check);
            // The position tag lets the one click listener attached in getView tell which row was
            // tapped, and it is rewritten on each bind because recycled views move between
            // positions.
            ll_check.setTag(Integer.valueOf(p_Position));

            TaskDisplayHelper.bindTaskRow(context, p_Row, rowid, title, lmtime, files, itemicon,
                    duedate, status, importance, remindertime, reminderset, isrecur,
                    startdate, name, changeCategory, changeTitle, taskMode, rowHeight,
                    showDetails, largeScreen, checked, hasLinks, showRecurring,
                    item_share_mode, item_share_readwrite);
        } catch (Exception ex) {
            Logger.log("setRowUI Error:" + ex.getMessage());
        }
    }

    /**
     * Reads selection with inverted meaning under select-all. For example, after selectAll and
     * toggling id 7, selectedIds holds {7}, so 7 reads as not selected and every other id reads as
     * selected.
     */
    boolean isSelected(long p_rowid) {
        boolean result = false;
        try {
            if (allSelected) {
                result = !selectedIds.contains(p_rowid);
            } else {
                result = selectedIds.contains(p_rowid);
            }
        } catch (Exception ex) {
            Logger.log("isSelected Error:" + ex.getMessage());
        }
        return result;
    }

    /**
     * Flips membership only; under select-all this adds or removes an exclusion, so the same call
     * deselects there and selects in normal mode.
     */
    void toggleSelected(long p_rowid) {
        try {
            if (selectedIds.contains(p_rowid)) {
                selectedIds.remove(p_rowid);
            } else {
                selectedIds.add(p_rowid);
            }
        } catch (Exception ex) {
            Logger.log("addSelected Error:" + ex.getMessage());
        }
    }

    /**
     * Shows progress or leaves search, then passes the importance value to
     * TaskListSetPriorityTask. If starting it throws, selection is reset, the cursor is requeried,
     * the list is redrawn and progress is hidden, so the screen does not stay in a busy state.
     */
    void updatePriority(String p_Importance) {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskPad.exitSearch();
            }
            new TaskListSetPriorityTask(this).execute(p_Importance);
        } catch (Exception ex) {
            requery();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskPad.hideProgress();
            }
            Logger.log("updatePriority Error:" + ex.getMessage());
        }
    }

    /**
     * Same pattern as updatePriority, passing the complete flag to TaskListCheckSelectedTask.
     */
    void updateStatus(boolean p_Complete) {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskPad.exitSearch();
            }
            new TaskListCheckSelectedTask(this).execute(p_Complete);
        } catch (Exception ex) {
            requery();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskPad.hideProgress();
            }
            Logger.log("updateStatus Error:" + ex.getMessage());
        }
    }

    /**
     * Expands selection state into concrete ids in rowIds. Under select-all it walks the whole
     * cursor and keeps ids not in the exclusion set, leaving the cursor after the last row.
     * Otherwise it copies selectedIds, so order follows HashSet iteration, not the order of
     * selection. With nothing selected rowIds ends empty.
     */
    final void getSelectedRowIds() {
        try {
            Logger.log("GetSelectedRowIDs");
            rowIds.clear();
            if (allSelected) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long rowid = cursor.getLong("_id");

                    if (!selectedIds.contains(rowid)) {
                        rowIds.add(rowid);
                    }
                    cursor.moveToNext();
                }
            } else {
                for (long rowid : selectedIds) {
                    rowIds.add(rowid);
                }
            }
        } catch (Exception ex) {
            Logger.log("GetSelectedRowIDs Error:" + ex.getMessage());
        }
        Logger.log("arr_rowids.size():" + rowIds.size());
    }

    /**
     * Clearing the set is required because under allSelected its contents mean exclusions;
     * leftover picks would otherwise become deselected rows.
     */
    final void selectAll() {
        allSelected = true;
        selectedIds.clear();
    }

    /**
     * Uses the old Date getters: year counts from 1900 and month is zero based, so these fields
     * are not calendar-style numbers.
     */
    private void initToday() {
        today = new Date();
        year = today.getYear();
        month = today.getMonth();
        day = today.getDate();
    }

    /**
     * Same pattern as updatePriority; DeleteAllItemsTask receives only the adapter and works from
     * its state.
     */
    final void deleteRows() {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskPad.exitSearch();
            }
            new DeleteAllItemsTask(this).execute();
        } catch (Exception ex) {
            requery();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskPad.hideProgress();
            }
            Logger.log("DeleteRows Error: " + ex.getMessage());
        }
    }

    /**
     * The label array and the importance value array share indexes, so choosing item 0 maps to
     * olImportanceHigh; both arrays must keep the same order and length.
     */
    final void showPriorityDialog() {
        CharSequence[] items = {context.getString(R.string.high),
                context.getString(R.string.normal),
                context.getString(R.string.low)};
        String[] importance_values = {"olImportanceHigh", "olImportanceNormal", "olImportanceLow"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_priority);
        builder.setItems(items, new ItemChoiceListener(this, importance_values));
        builder.setNegativeButton(R.string.cancel, new TaskPriorityEmptyDialogListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The same listener gets both the yes and the no button and tells them apart by the button it
     * receives.
     */
    final void confirmClearCategories() {
        TaskClearCategoriesConfirmListener listener = new TaskClearCategoriesConfirmListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.clear_all_categories) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    /**
     * Returns an empty string if the position cannot be read, so callers must treat empty as
     * unknown.
     */
    public String getStatus(int p_Position) {
        String result = "";
        try {
            cursor.moveToPosition(p_Position);
            result = cursor.getString("status");
        } catch (Exception ex) {
            Logger.log("getStatus Error:" + ex.getMessage());
        }
        return result;
    }

    /**
     * Builds the long-press menu from current state. Under selectLinked only the selection entries
     * appear, with no cancel entry and no batch actions. Copy/paste appears only when exactly one
     * row is picked explicitly, not under select-all. Labels and codes are added in pairs so the
     * same index links a label to its code for ActionMenuListener.
     */
    public void showActionMenu() {
        try {
            ArrayList<String> arr_menus = new ArrayList<String>();
            ArrayList<Integer> arr_codes = new ArrayList<Integer>();
            if (multiSelectMode) {
                // Select all is hidden once active, since selecting again would only clear the
                // exclusion set.
                if (!allSelected) {
                    arr_menus.add(context.getString(R.string.select_all));
                    arr_codes.add(selectAllCode);
                }
                arr_menus.add(context.getString(R.string.clearall));
                arr_codes.add(clearAllCode);

                if (!selectLinked) {
                    arr_menus.add(context.getString(R.string.multi_select_cancel));
                    arr_codes.add(cancelMultiCode);
                }
            } else {
                arr_menus.add(context.getString(R.string.multi_select_mode));
                arr_codes.add(multiSelectCode);
            }

            if (!selectLinked) {
                arr_menus.add(context.getString(R.string.menu_delete));
                arr_codes.add(deleteCode);

                arr_menus.add(context.getString(R.string.categorize));
                arr_codes.add(categorizeCode);

                arr_menus.add(context.getString(R.string.clear_all_categories));
                arr_codes.add(clearCategoriesCode);

                arr_menus.add(context.getString(R.string.menu_priority));
                arr_codes.add(priorityCode);

                arr_menus.add(context.getString(R.string.menu_flag_complete));
                arr_codes.add(flagCompleteCode);

                arr_menus.add(context.getString(R.string.menu_flag_not_complete));
                arr_codes.add(flagNotCompleteCode);

                arr_menus.add(context.getString(R.string.task_set_duedate));
                arr_codes.add(dueDateCode);

                arr_menus.add(context.getString(R.string.select_icon));
                arr_codes.add(selectIconCode);

                if (!allSelected && selectedIds.size() == 1) {
                    arr_menus.add(context.getString(R.string.copy_paste));
                    arr_codes.add(copyPasteCode);
                }
            }

            String[] items = new String[arr_menus.size()];
            arr_menus.toArray(items);
            // The dialog is built from the cursor's context, not the adapter's context field.
            AlertDialog.Builder builder = new AlertDialog.Builder(cursor.context);
            builder.setItems(items, new ActionMenuListener(this, arr_codes));
            builder.setNegativeButton(R.string.cancel, new CloseDialogListener(this)
            );
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * The parameter is used as the row id, sent as a string; the context must be an Activity, and
     * the result comes back with request code 1.
     */
    protected void openTaskDetail(long p_Position) {
        Intent intent = new Intent(context, VCTaskdetail.class);

        intent.putExtra("ACTION", "EDIT");
        intent.putExtra("ROWID", Long.toString(p_Position));
        intent.putExtra("WIDGETID", widgetId);
        intent.putExtra("OVERDUE", overdueValue);
        intent.putExtra("SEARCH", searchText);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Sets every field the row binding needs; the constructors call it after choosing the host, so
     * usesActivity is known but no cursor is read here.
     */
    void initialize(Context p_Context, TaskDatabase p_Cursor, int p_TaskMode, int p_ViewType, String p_SearchText, String p_WidgetId,
                    String p_Overdue) {

        // The bitmap cache variant is chosen by platform level, with the support version below API
        // level 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            BitmapCache.init();
        } else {
            SupportBitmapCache.init();
        }
        largeScreen = AppSettings.isCateColorFullRow(p_Context);
        // A throwaway TextView supplies the theme's default text color so rows can match it.
        TextView tv = new TextView(p_Context);
        textColor = tv.getTextColors().getDefaultColor();

        shared = AppUtils.isAccountActive(p_Context);
        context = p_Context;
        cursor = p_Cursor;
        widgetId = p_WidgetId;
        overdueValue = p_Overdue;
        initToday();

        // Empty search text is stored as null, which is what enables date grouping in setRowUI.
        if (AppUtils.isNullOrEmpty(p_SearchText))
            searchText = null;
        else
            searchText = p_SearchText;

        if (AppUtils.isNullOrEmpty(p_SearchText))
            searchText = null;
        else
            searchText = p_SearchText;

        taskMode = p_TaskMode;
        viewType = p_ViewType;
    }

    /**
     * Returns with no change and no progress shown when the date is out of range; otherwise
     * follows the same start-or-roll-back pattern as updatePriority.
     */
    public void updateDueDate(String p_DueDate) {
        try {
            if (AppUtils.isDateOutOfRange(p_DueDate)) {
                return;
            }
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskPad.exitSearch();
            }
            new TaskListSetDueDateTask(this).execute(p_DueDate);
        } catch (Exception ex) {
            requery();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskPad.hideProgress();
            }
            Logger.log("updateDuteDate Error:" + ex.getMessage());
        }
    }

    /**
     * Calls getSelectedRowIds before starting SetCategoriesTask so rowIds holds the targets; the
     * replace flag is sent as the string True or False alongside oldCategory.
     */
    void setItemCategories(String oldCategory, boolean isReplace) {
        try {
            getSelectedRowIds();
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskPad.exitSearch();
            }
            new SetCategoriesTask(this).execute(oldCategory, isReplace ? "True" : "False");
        } catch (Exception ex) {
            requery();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskPad.hideProgress();
            }
            Logger.log("SetItemCategories Error: " + ex.getMessage());
        }
    }

    /**
     * Only enables; passing false does nothing and cannot undo an earlier true.
     */
    public void setSelectLink(boolean p_EnableMulti) {
        if (!p_EnableMulti) return;

        try {
            selectLinked = true;
            multiSelectMode = true;
        } catch (Exception ex) {
            Logger.log("setSelectLink Error:" + ex.getMessage());
        }
    }

    /**
     * Returns -1 when the position cannot be read, which matches the unset value of currentRowId.
     */
    public long getRowID(int p_Position) {
        try {
            cursor.moveToPosition(p_Position);
            return cursor.getLong("_id");
        } catch (Exception ex) {
            Logger.log("getRowID Error:" + ex.getMessage());
        }
        return -1;
    }

    /**
     * Clears both flags together, because selectedIds without allSelected would flip from
     * exclusions back to picks.
     */
    public void resetSelection() {
        allSelected = false;
        selectedIds.clear();
    }

    void setIcon(String icon) {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskPad.exitSearch();
            }
            new TaskListSetIconTask(this).execute(icon);
        } catch (Exception ex) {
            requery();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskPad.hideProgress();
            }
            Logger.log("SetIcon Error: " + ex.getMessage());
        }
    }

    /**
     * Does nothing under selectLinked, so linked selection stays in multi-select. Otherwise it
     * clears selection, redraws the list and hides the host's context menu, with an optional
     * toast.
     */
    public void exitMultiSelect(boolean p_ShowMessage) {
        try {
            if (selectLinked) return;

            resetSelection();
            multiSelectMode = false;
            notifyDataSetChanged();

            if (usesActivity) {
                ((MainTabActivity) activity).hideContextMenu();

            } else {
                taskPad.hideContextMenu();
            }
            if (p_ShowMessage) {
                Toast.makeText(context, context.getString(R.string.multi_select_off), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    public String positionToString(int p_Position) {
        return Integer.toString(p_Position);
    }

    /**
     * Resets selection before requerying, since stored ids or exclusions may not match the
     * refreshed rows; multi-select stays on only under selectLinked.
     */
    public void requery() {
        try {
            resetSelection();
            if (!selectLinked) {
                multiSelectMode = false;
            }
            cursor.requery();
        } catch (Exception ex) {
            Logger.log("CursorRequery Error:" + ex.getMessage());
        }
    }

    public void confirmDelete() {
        DialogPositiveListener listener = new DialogPositiveListener(this);

        new AlertDialog.Builder(context).setMessage(context.getString(R.string.delete_selected_item) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    public void confirmComplete() {
        ConfirmEnableListener listener = new ConfirmEnableListener(this);

        new AlertDialog.Builder(context).setMessage(context.getString(R.string.menu_flag_complete) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    public void confirmNotComplete() {
        ConfirmDisableListener listener = new ConfirmDisableListener(this);

        new AlertDialog.Builder(context).setMessage(context.getString(R.string.menu_flag_not_complete) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    /**
     * Opens CalendarDialog with request code 10000 on whichever host this adapter uses; the host
     * receives the chosen date.
     */
    public void askDueDate() {
        try {
            Intent i = new Intent(context, CalendarDialog.class);
            if (usesActivity) {
                activity.startActivityForResult(i, 10000);
            } else {
                taskPad.startActivityForResult(i, 10000);
            }
        } catch (Exception ex) {
            Logger.log("askDueDate Error:" + ex.getMessage());
        }
    }

    @Override
    public int getCount() {
        // The row count comes straight from the cursor, so it changes after requery.
        return cursor.getCount();
    }

    @Override
    public Object getItem(int i) {
        // Items are the position as a string, not row data; callers use getRowID for the id.
        return positionToString(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup vg) {
        LinearLayout row = null;

        try {
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = (LinearLayout) mInflater.inflate(R.layout.row_task, null);
                view = row;
                LinearLayout ll_check = row.findViewById(R.id.ll_check);
                if (!selectLinked) {
                    ll_check.setOnClickListener(new ItemCheckClickListener(this));
                }
                LinearLayout ll_onclick = row.findViewById(R.id.ll_onclick);
                ll_onclick.setOnLongClickListener(new RowLongClickListener(this));
                ll_onclick.setOnClickListener(new TaskRowClickListener(this));
            }
            row = (LinearLayout) view;
            setRowUI(row, i);
        } catch (Exception ex) {
            Logger.log("TaskListAdapter getView Error:" + ex.getMessage());
        }
        return view;
    }

    /**
     * Joins the selected ids with commas; for rowIds [5, 9] the result is "5,9", and no selection
     * gives an empty string.
     */
    public String getSelectedId() {
        String result = "";
        try {
            getSelectedRowIds();

            for (int i = 0; i < rowIds.size(); i++) {
                if (result.length() == 0) {
                    result += String.valueOf(rowIds.get(i));
                } else {
                    result += "," + String.valueOf(rowIds.get(i));
                }
            }
        } catch (Exception ex) {
            Logger.log("getSelectedId Error:" + ex.getMessage());
        }
        return result;
    }

    /**
     * Copies the first id in rowIds; outside select-all that is the first id in HashSet order, and
     * nothing happens when the selection is empty.
     */
    void editFirstSelected() {
        getSelectedRowIds();
        if (rowIds.size() > 0) {
            if (usesActivity) {
                ((MainTabActivity) activity).copyTask(rowIds.get(0));
            } else {
                taskPad.copyTask(rowIds.get(0));
            }
        }
    }

    /**
     * With no categories, a centered message replaces the list in the layout, but the same adapter
     * still goes to the OK listener.
     */
    public void selectCategories() {
        try {
            SelectCategoriesAdapter adapter = new SelectCategoriesAdapter(context);
            LinearLayout layout = new LinearLayout(context);
            ListView lv = new ListView(context);
            View listview = lv;
            lv.setAdapter(adapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (AppUtils.isSyncModeAuto()) {
                builder.setInverseBackgroundForced(true);
            }
            // Both branches add the chosen view with the same full-size parameters; only the view
            // itself differs.
            if (adapter.getCount() == 0) {
                TextView message = new TextView(context);
                listview = message;
                message.setText(R.string.no_categories);
                message.setPadding(20, 20, 20, 20);
                message.setGravity(Gravity.CENTER);

                layout.addView(listview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                layout.addView(listview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            builder.setView(layout);
            builder.setTitle(R.string.select_categories)
                    .setPositiveButton(R.string.ok, new TaskAddCategoriesListener(this, adapter))
                    .setNeutralButton(R.string.category_name, new OpenCategoryListener(this))
                    .setNegativeButton(R.string.cancel, new DismissDialogListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            Logger.log("SelectMembers Error:" + ex.getMessage());
        }
    }

    /**
     * Builds a dialog with three tab buttons over an icon grid. All three tab listeners share
     * arr_files and imgAdapter with the grid, so a tab can change what the grid shows.
     */
    void showIconPicker() {
        try {

            LinearLayout topLayout = new LinearLayout(context);
            topLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout linear = new LinearLayout(context);
            linear.setBackgroundColor(Color.DKGRAY);

            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 90 density-independent pixels to pixels; at density 2.0 each column is 180
            // pixels wide.
            int colorWidth = (int) (90 * scale);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LinearLayout ll_normal_icon = new LinearLayout(context);
            LinearLayout ll_history = new LinearLayout(context);
            LinearLayout ll_favorite = new LinearLayout(context);
            ArrayList<String> arr_files = new ArrayList<String>();

            final IconAdapter imgAdapter = new IconAdapter(context, arr_files, colorWidth);
            ll_normal_icon.setBackgroundColor(Color.WHITE);
            ll_normal_icon.setPadding(15, 15, 15, 15);
            ImageView img_normal_image = new ImageView(context);
            img_normal_image.setImageResource(R.drawable.ic_menu_emoticons);
            ll_normal_icon.addView(img_normal_image);
            linear.addView(ll_normal_icon);
            ll_normal_icon.setOnClickListener(new ViewModeFirstListener(this, ll_normal_icon, ll_history, ll_favorite, arr_files, imgAdapter));

            // The first tab starts on a white background and the other two start gray.
            ll_history.setBackgroundColor(0xFF999999);
            ll_history.setPadding(15, 15, 15, 15);
            ImageView img_history = new ImageView(context);
            img_history.setImageResource(R.drawable.ic_menu_recent_history);
            ll_history.addView(img_history);
            linear.addView(ll_history);
            ll_history.setOnClickListener(new ViewModeSecondListener(this, ll_normal_icon, ll_history, ll_favorite, arr_files, imgAdapter));

            ll_favorite.setBackgroundColor(0xFF999999);
            ll_favorite.setPadding(15, 15, 15, 15);
            ImageView img_favorite = new ImageView(context);
            img_favorite.setImageResource(R.drawable.ic_favorite32);
            ll_favorite.addView(img_favorite);
            linear.addView(ll_favorite);

            topLayout.addView(linear, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_favorite.setOnClickListener(new ViewModeThirdListener(this, ll_normal_icon, ll_history, ll_favorite, arr_files, imgAdapter));

            GridView mygallery = new GridView(context);
            mygallery.setNumColumns(GridView.AUTO_FIT);
            mygallery.setColumnWidth(colorWidth);
            topLayout.addView(mygallery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mygallery.setVerticalFadingEdgeEnabled(false);
            mygallery.setHorizontalFadingEdgeEnabled(false);
            mygallery.setBackgroundColor(Color.WHITE);
            // The list is filled with the default icon type before the adapter is attached, so the
            // grid opens on that set.
            IconManager.loadIconList(context, arr_files, IconManager.defaultType);
            mygallery.setAdapter(imgAdapter);

            if (AppUtils.isSyncModeAuto()) {
                builder.setInverseBackgroundForced(true);
            }

            builder.setView(topLayout);

            builder.setNeutralButton(R.string.clear, new TaskListClearIconListener(this));
            builder.setNegativeButton(R.string.cancel, new CloseDialogAltListener(this));
            final AlertDialog alert = builder.create();
            alert.show();

            // Set after create because ItemPickListener needs the dialog reference along with the
            // adapter.
            mygallery.setOnItemClickListener(new ItemPickListener(this, imgAdapter, alert));
        } catch (Exception ex) {
            Logger.log("SelectMembers Error:" + ex.getMessage());
        }
    }
}
