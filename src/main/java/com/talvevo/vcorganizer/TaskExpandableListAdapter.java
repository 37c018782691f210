/*
 * Shows tasks in an expandable list grouped by category, status or priority, chosen by groupType
 * (0 category, 2 status, any other value priority). loadGroups builds the group headers and an
 * equally sized children array from ContactDatabase queries. loadChildren fills a group's child
 * list only the first time its rows or count are asked for, and reloadData drops those lists so
 * they rebuild. Selection lives in selectedIds plus invertSelection, which the row listeners,
 * menus and background tasks all share. collectSelectedRowIds turns that state into selectedRowIds
 * before a batch task runs. The host is a VCTaskpad or an Activity, depending on which constructor
 * was used.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class TaskExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Starts as black; initAdapter replaces it with the theme's default text colour, read from a
     * throwaway TextView.
     */
    int textColor = Color.BLACK;

    /**
     * Passed straight to TaskDisplayHelper.bindTaskRow for every child row.
     */
    public boolean colorEnabled = true;
    /**
     * Also passed to bindTaskRow, so rows draw in read-only form when set.
     */
    public boolean readOnly = false;
    /**
     * Forwarded with overdue as intent extras when openTaskDetail launches VCTaskdetail.
     */
    String widgetId = "";
    String overdue = "";
    /**
     * Used to read the cate_names tag in loadCategoryGroups and to scope the group count queries.
     */
    String accountName;
    boolean includeCompleted;
    /**
     * Never null after initAdapter: a null or empty category argument becomes "".
     */
    String categoryFilter;
    /**
     * Serves as both the database and the result cursor. The load methods run a query on it and
     * then walk its rows, so each query replaces the rows of the one before.
     */
    ContactDatabase cursor;
    Context context;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    // 0 for category
    int groupType = 0;
    /**
     * One RowData per header, index for index with children. The two arrays are always reallocated
     * together, so their lengths match.
     */
    private RowData[] groups = null;
    /**
     * A slot stays null until loadChildren builds that group's list. reloadData nulls slots again
     * to force a rebuild.
     */
    private TaskChildList[] children = null;
    /**
     * Passed to bindTaskRow and to the status and priority count queries.
     */
    int rowLimit;
    int listId;

    /**
     * Set only by the Activity constructor; taskpad is set only by the other one.
     */
    Activity activity = null;

    /**
     * Only in single-select mode, the row whose id equals this value is drawn as selected. It
     * starts at -1.
     */
    public long currentRowId = -1;
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    Date today = null;
    /**
     * Filled by setToday from Date's deprecated getters: year counts from 1900, month from 0, and
     * day is the day of the month.
     */
    int year, month, day;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE");
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d");

    /**
     * Once enableSelectLink(true) sets this, multi-select can't be left. exitMultiSelect returns
     * early, reloadData keeps multiSelectMode, and the menu hides exit and every batch action.
     * Rows inflated after it is set also get no check-box listener.
     */
    private boolean selectLinked = false;
    /**
     * Set from AppUtils.isAccountActive. When true, bindChildRow reads importance and share mode;
     * otherwise it passes -1 and 0.
     */
    boolean isLargeScreen = false;
    boolean multiSelectMode = false;
    /**
     * In invert mode, selectedIds holds the rows the user has unselected, and every other row
     * counts as selected.
     */
    boolean invertSelection = false;//false for normal mode, true for invert select mode

    /**
     * Its meaning flips with invertSelection; read it only through isSelected or
     * collectSelectedRowIds.
     */
    HashSet<Long> selectedIds = new HashSet<Long>();
    /**
     * Rebuilt by collectSelectedRowIds. editSelected and getSelectedIdsString read it right after
     * rebuilding it.
     */
    ArrayList<Long> selectedRowIds = new ArrayList<Long>();

    /**
     * These codes go into codeList in the same order as the menu labels, so MenuItemListener can
     * map a tapped index back to an action.
     */
    final int menuSelectAll = 0;
    final int menuClearAll = 1;
    final int menuCancelMultiSelect = 2;
    final int menuDelete = 10;
    final int menuCategorize = 11;
    final int menuPriority = 12;
    final int menuCopyPaste = 13;
    final int menuClearCategories = 14;
    final int menuFlagComplete = 15;
    final int menuFlagNotComplete = 16;
    public final int menuDueDate = 17;
    final int menuMultiSelectMode = 20;
    final int menuSelectIcon = 21;

    /**
     * True only when the Activity overload was used. The actions cast activity to MainTabActivity
     * on this branch and use taskpad otherwise.
     */
    boolean usesActivity;
    VCTaskpad taskpad;

    /**
     * The context must be a VCTaskpad: the cast throws for any other type. That keeps taskpad
     * non-null for the non-Activity branches.
     */
    public TaskExpandableListAdapter(ContactDatabase cursor, Context context, int listId, String category,
                                     String widgetId, String overdue, String account, int rowCount,
                                     boolean completeMode, int groupType) {
        this.cursor = cursor;
        this.groupType = groupType;
        Logger.log("TaskExpandableListAdapter group_type:" + this.groupType);
        usesActivity = false;
        taskpad = (VCTaskpad) context;
        initAdapter(context, listId, category, widgetId, overdue, account, rowCount, completeMode);
    }

    /**
     * The context must be an Activity. fromActivity is never read: choosing this overload is what
     * sets usesActivity.
     */
    public TaskExpandableListAdapter(ContactDatabase cursor, Context context, int listId, String category,
                                     String widgetId, String overdue, String account, int rowCount,
                                     boolean completeMode, int groupType, boolean fromActivity) {
        this.cursor = cursor;
        this.groupType = groupType;
        usesActivity = true;
        activity = (Activity) context;
        initAdapter(context, listId, category, widgetId, overdue, account, rowCount, completeMode);
    }

    /**
     * Forces the group's rows to load but returns no object. Callers get row data through
     * getChildId, getChildRowId or getChildText.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        loadChildren(groupPosition);
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        loadChildren(groupPosition);
        return children[groupPosition].getId(childPosition);
    }

    /**
     * A row_task layout is inflated only when no view is recycled, so its click listeners are
     * attached once per inflated view and reused afterwards. bindChildRow then rebinds data and
     * the ll_check position tag on every call.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        loadChildren(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = (LinearLayout) inflater.inflate(R.layout.row_task, null);

            LinearLayout ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            // In linked mode, newly inflated rows get no check-box listener. Rows can still be
            // opened or long-pressed through ll_onclick.
            if (!selectLinked) {
                ll_check.setOnClickListener(new AirRowCheckClickListener(this));
            }

            LinearLayout ll_openclick = (LinearLayout) convertView.findViewById(R.id.ll_onclick);
            ll_openclick.setOnLongClickListener(new AirRowLongClickListener(this));
            ll_openclick.setOnClickListener(new AirRowClickListener(this));
        }
        LinearLayout rowLayout = (LinearLayout) convertView;
        bindChildRow(rowLayout, groupPosition, childPosition);
        return convertView;
    }

    /**
     * Reads every field for one task from its group's list and passes them to
     * TaskDisplayHelper.bindTaskRow. Any exception, such as a null slot or a stale position, is
     * logged, and the view is returned with whatever it already showed.
     */
    private void bindChildRow(LinearLayout convertView, int groupPosition, int childPosition) {
        try {
            long id = children[groupPosition].getId(childPosition);
            String strBody = children[groupPosition].getBody(childPosition);
            String strTitle = children[groupPosition].getTitle(childPosition);
            String complete = children[groupPosition].getStatus(childPosition);
            // The local dueDate holds the task's start date and sortDate holds its due date. The
            // bindTaskRow call below puts sortDate in the due-date slot and dueDate in the
            // start-date slot.
            String dueDate = children[groupPosition].getStartDate(childPosition);
            String sortDate = children[groupPosition].getDueDate(childPosition);
            String lastModified = children[groupPosition].getLastModified(childPosition);
            String reminderDate = children[groupPosition].getReminderTime(childPosition);
            String strCategories = children[groupPosition].getCategories(childPosition);
            // bindTaskRow takes the reminder flag as the string "True" or "False", converted in
            // the call below.
            boolean reminderSet = children[groupPosition].isReminderSet(childPosition);
            String strIcon = children[groupPosition].getItemIcon(childPosition);
            int height = NetworkUtils.getRowHeight(cursor);
            boolean isRecurring = children[groupPosition].isRecurring(childPosition);
            boolean isSelected = false;
            // Multi-select uses isSelected, which honours invert mode. Single-select highlights
            // only the row matching currentRowId.
            if (multiSelectMode) {
                isSelected = isSelected(id);
            } else {
                if (id == currentRowId) {
                    isSelected = true;
                }
            }
            int importance = -1;
            int status = 0;
            if (isLargeScreen) {
                importance = children[groupPosition].getImportance(childPosition);
                status = children[groupPosition].getShareMode(childPosition);
            }
            LinearLayout ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            // The listeners find the row from this tag. For example, group 2 child 5 stores "2,5".
            ll_check.setTag(groupPosition + "," + childPosition);

            // In the order TaskListAdapter binds its rows: title, modified time, files, icon, due
            // date, status, priority, reminder, recurrence and start date.
            TaskDisplayHelper.bindTaskRow(context, convertView, id, strTitle, lastModified, "", strIcon, sortDate, complete, "", reminderDate, reminderSet ? "True" : "False", isRecurring,
                    dueDate, null, false, false, rowLimit, height, colorEnabled, false, isSelected, false, readOnly, importance, status);

        } catch (Exception e) {
            Logger.log("setRowUI Error:" + e.getMessage());
        }
    }


    /**
     * Calling this builds the group's list if needed, so expanding a group is what triggers its
     * child query.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        loadChildren(groupPosition);
        return children[groupPosition].getCount();
    }

    /**
     * Builds a group's child list once, with a key chosen by groupType. Category mode uses the
     * group title. Status and priority modes map the position to a fixed key, and these must stay
     * in step with the order in loadStatusGroups and loadPriorityGroups. For example, status group
     * 3 gets "olTaskNotStarted". Positions outside the switch give "". Failures are logged and
     * leave the slot null.
     */
    private void loadChildren(int group_p) {
        try {
            if (groupType == 0) {
                // The uncategorized slot is filled earlier by loadCategoryGroups, so its
                // translated display title is never used as a key here.
                if (children[group_p] == null) {
                    String category = groups[group_p].getTitle();
                    children[group_p] = new TaskChildList(this, category);
                }
            } else if (groupType == 2) {
                if (children[group_p] == null) {
                    String status = "";
                    switch (group_p) {
                        case 0:
                            status = "olTaskInProgress";
                            break;
                        case 1:
                            status = "olTaskDeferred";
                            break;
                        case 2:
                            status = "olTaskWaiting";
                            break;
                        case 3:
                            status = "olTaskNotStarted";
                            break;
                        case 4:
                            status = "olTaskComplete";
                            break;
                    }
                    children[group_p] = new TaskChildList(this, status);
                }
            } else {
                if (children[group_p] == null) {
                    String priority = "";
                    switch (group_p) {
                        case 0:
                            priority = "olImportanceHigh";
                            break;
                        case 1:
                            priority = "olImportanceNormal";
                            break;
                        case 2:
                            priority = "olImportanceLow";
                            break;
                    }
                    children[group_p] = new TaskChildList(this, priority);
                }
            }
        } catch (Exception e) {
            Logger.log("setChildList Error:" + e.getMessage());
        }
    }

    /**
     * Returns no object. Callers use getGroupName or getGroupId instead.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    /**
     * For categories this is the row's _id, or -1 for the uncategorized group. For status and
     * priority groups it is the position, 0 to 4 or 0 to 2.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groups[groupPosition].getId();
    }

    /**
     * Headers are built in code rather than inflated. A recycled header is updated by finding its
     * children through the tags createGroupView assigns.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            return createGroupView(groupPosition, isExpanded);
        }
        return updateGroupView((LinearLayout) convertView, groupPosition, isExpanded);
    }

    /**
     * Builds the header: a colour bar, a hidden CATEGORY title, a visible bold title, a count and
     * an expand icon, with a 2-pixel line below. updateGroupView locates these pieces by their
     * tags "row", "catColor", "CATEGORY", "name", "COUNT" and "ICON", so the tags must stay as
     * they are. Colours come from the group's notes, which hold a colour name.
     */
    public LinearLayout createGroupView(int groupPosition, boolean isExpanded) {
        final LinearLayout margThis = new LinearLayout(context);
        margThis.setBaselineAligned(false);
        margThis.setGravity(Gravity.CENTER_VERTICAL);
        margThis.setBackgroundColor(CategoryColors.getDefaultColorByName(groups[groupPosition].getNotes()));

        LinearLayout colorBar = new LinearLayout(context);
        colorBar.setTag("catColor");
        LinearLayout.LayoutParams colorParam = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth, LinearLayout.LayoutParams.FILL_PARENT);
        colorParam.setMargins(1, 1, 8, 1);
        colorBar.setBackgroundColor(CategoryColors.getDefaultColorByName(groups[groupPosition].getNotes()));
        margThis.addView(colorBar, colorParam);

        final LinearLayout.LayoutParams marginParam = new LinearLayout.LayoutParams(15, LinearLayout.LayoutParams.FILL_PARENT);
        marginParam.setMargins(0, 5, 0, 5);

        // Copies the list's expansion state into the group's checked flag. The tree is saved
        // through whichever host exists, and only when the flag actually changes, so plain redraws
        // write nothing.
        if (groups[groupPosition].isChecked() != isExpanded) {
            groups[groupPosition].setChecked(isExpanded);
            if (taskpad != null) taskpad.saveTree();
            if (activity != null) WidgetHelper.saveTreeMode(activity, "tasks");
        }

        TextView txtTitle = new TextView(context);
        txtTitle.setTag("CATEGORY");
        txtTitle.setVisibility(View.GONE);
        txtTitle.setText(groups[groupPosition].title);
        margThis.addView(txtTitle);

        TextView txtParent = new TextView(context);
        txtParent.setTextColor(Color.WHITE);
        txtParent.setTextSize(16.0f);
        txtParent.setTypeface(null, Typeface.BOLD);
        txtParent.setTag("name");
        txtParent.setText(groups[groupPosition].title);
        txtParent.setPadding(2, 2, 2, 2);
        LinearLayout.LayoutParams paramtext = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        paramtext.setMargins(5, 3, 5, 3);
        margThis.addView(txtParent, paramtext);

        // The share-mode field holds the count as a string, and "-1" means unknown, so the rows
        // are loaded to count them. Once a list exists its count wins: a group built with "7"
        // whose list has 5 rows shows "(5)". If loading fails while the value is still "-1", the
        // label stays empty.
        if (groups[groupPosition].getShareMode().compareTo("-1") == 0) {
            loadChildren(groupPosition);
        }
        if (children[groupPosition] != null)
            groups[groupPosition].setShareMode(Integer.toString(children[groupPosition].getCount()));

        String numChildren = groups[groupPosition].getShareMode();
        TextView txtNum = new TextView(context);
        txtNum.setTextColor(Color.WHITE);
        txtNum.setTextSize(16.0f);
        txtNum.setTag("COUNT");
        txtNum.setPadding(2, 2, 2, 2);
        txtNum.setText((numChildren.compareTo("-1") != 0) ? "(" + numChildren + ")" : "");
        margThis.addView(txtNum);

        ImageView group_indi = new ImageView(context);
        group_indi.setTag("ICON");
        LinearLayout.LayoutParams indiparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indiparams.setMargins(5, 12, 5, 12);
        group_indi.setBackgroundResource((isExpanded) ? R.drawable.collapse : R.drawable.expand);
        margThis.addView(group_indi, indiparams);

        // real return
        LinearLayout wholeView = new LinearLayout(context);
        // The header row and its separator are stacked vertically. The caller receives this outer
        // layout, and a recycled view arrives as the same layout.
        wholeView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams aParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
        margThis.setTag("row");
        wholeView.addView(margThis, aParam);

        final ImageView itemLine = new ImageView(context);
        itemLine.setTag("lineImage");
        itemLine.setBackgroundResource(R.layout.line);
        itemLine.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 2));
        wholeView.addView(itemLine);
        return wholeView;
    }

    /**
     * Repeats createGroupView's binding on a recycled header, using tag lookups. A missing tag or
     * bad position is logged, and the view is returned as it stands.
     */
    public LinearLayout updateGroupView(LinearLayout convertView, int groupPosition, boolean isExpanded) {
        LinearLayout anext = convertView;

        try {
            LinearLayout margThis = (LinearLayout) anext.findViewWithTag("row");
            margThis.setBackgroundColor(CategoryColors.getDefaultColorByName(groups[groupPosition].getNotes()));

            LinearLayout catColor = (LinearLayout) margThis.findViewWithTag("catColor");
            catColor.setBackgroundColor(CategoryColors.getDefaultColorByName(groups[groupPosition].getNotes()));

            if (groups[groupPosition].isChecked() != isExpanded) {
                groups[groupPosition].setChecked(isExpanded);
                if (taskpad != null) taskpad.saveTree();
                if (activity != null) WidgetHelper.saveTreeMode(activity, "tasks");
            }

            // Both the hidden CATEGORY view and the visible name view get the title.
            AppUtils.setHiddenTextValue(margThis, "CATEGORY", groups[groupPosition].title);
            AppUtils.setHiddenTextValue(margThis, "name", groups[groupPosition].title);

            if (groups[groupPosition].getShareMode().compareTo("-1") == 0) {
                loadChildren(groupPosition);
            }
            if (children[groupPosition] != null)
                groups[groupPosition].setShareMode(Integer.toString(children[groupPosition].getCount()));

            String numChildren = groups[groupPosition].getShareMode();
            if (numChildren.compareTo("-1") != 0) {
                AppUtils.setHiddenTextValue(margThis, "COUNT", "(" + numChildren + ")");
            } else {
                AppUtils.setHiddenTextValue(margThis, "COUNT", "");
            }

            ImageView group_indi = (ImageView) margThis.findViewWithTag("ICON");
            if (isExpanded) {
                group_indi.setBackgroundResource(R.drawable.collapse);
            } else {
                group_indi.setBackgroundResource(R.drawable.expand);
            }

        } catch (Exception e) {
            Logger.log("setMyGroupView Error:" + e.getMessage());
        }
        // real return
        anext = convertView;
        return anext;
    }

    /**
     * Child rows are never selectable through the list; taps go through the listeners attached in
     * getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Ids are not declared stable, so the list does not rely on them matching across
     * notifyDataSetChanged after reloadData.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    public String getGroupName(int groupPosition) {
        // The uncategorized group yields an empty name.
        if (groups[groupPosition].getId() == -1) return "";
        return groups[groupPosition].getTitle();
    }

    /**
     * Returns the flag that the group view methods keep equal to the header's expansion state.
     */
    public boolean isGroupChecked(int i) {
        return groups[i].isChecked();
    }

    public String getChildText(int groupPosition, int childPosition) {
        try {
            // Returns the status the check box toggles. An unloaded group or bad position gives "".
            return children[groupPosition].getStatus(childPosition);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns -1 when the group's list was never loaded or the position is out of range.
     */
    public long getChildRowId(int groupPosition, int childPosition) {
        try {
            return children[groupPosition].getId(childPosition);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Opens the task editor with the row id as a string and request code 1. The context must be an
     * Activity for the cast.
     */
    protected void openTaskDetail(long rowId) {
        Intent intent = new Intent(context, VCTaskdetail.class);
        intent.putExtra("ACTION", "EDIT");
        intent.putExtra("ROWID", Long.toString(rowId));
        intent.putExtra("WIDGETID", widgetId);
        intent.putExtra("OVERDUE", overdue);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Order matters here. Selection is cleared and multi-select ends unless linked, the date is
     * refreshed, groups are rebuilt (which reallocates children), and then every child slot but
     * the uncategorized list that loadGroups built is emptied so each group reloads on demand.
     */
    public void reloadData() {
        clearSelection();
        if (!selectLinked) {
            multiSelectMode = false;
        }
        setToday();
        loadGroups();
        try {
            for (int i = 0; i < children.length; i++) {
                // In category mode, the uncategorized list (id -1) is kept because only
                // loadCategoryGroups can build it. In status and priority modes every slot is
                // cleared. For example, category groups [-1, 8, 9] keep slot 0 and null slots 1
                // and 2.
                if (groupType != 0 || groups[i].getId() != -1) children[i] = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the query settings before calling loadGroups, which needs context, accountName,
     * categoryFilter, includeCompleted and rowLimit. Moving context's assignment after loadGroups
     * would break loadCategoryGroups, which calls context.getString.
     */
    void initAdapter(Context c, int ListId, String Category, String WidgetId, String Overdue,
                     String eAccount, int eRow, boolean CompleteMode) {

        // The bitmap cache is chosen by platform level: API 12 and later use BitmapCache, and
        // earlier ones use SupportBitmapCache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            com.talvevo.vcorganizer.messaging.BitmapCache.init();
        } else {
            com.talvevo.vcorganizer.messaging.SupportBitmapCache.init();
        }
        TextView t = new TextView(c);
        isLargeScreen = AppUtils.isAccountActive(c);
        textColor = t.getTextColors().getDefaultColor();
        setToday();
        rowLimit = eRow;
        includeCompleted = CompleteMode;
        accountName = eAccount;
        widgetId = WidgetId;
        overdue = Overdue;
        categoryFilter = (AppUtils.isNullOrEmpty(Category)) ? "" : Category;
        listId = ListId;
        context = c;
        loadGroups();
    }

    @SuppressWarnings("deprecation")
    private void setToday() {
        today = new Date();
        year = today.getYear();
        month = today.getMonth();
        day = today.getDate();
    }

    /**
     * groupType selects the loader: 0 for categories, 2 for status, and anything else for
     * priority. loadChildren uses the same split.
     */
    private void loadGroups() {
        if (groupType == 0) {
            loadCategoryGroups();
        } else if (groupType == 2) {
            loadStatusGroups();
        } else {
            loadPriorityGroups();
        }
    }

    /**
     * When the account has no cate_names tag, tasks without a category become group 0, with id -1,
     * labelled not_categorized and carrying their count. The category rows from the query follow.
     * Both arrays are sized to the cursor count plus one when that group is present. For example,
     * 4 categories and 3 uncategorized tasks give length 5, with "(3)" first.
     */
    private void loadCategoryGroups() {
        String strCats = AppUtils.extractVcTagValue(accountName, "cate_names");
        TaskChildList uncatChildren = null;
        if (AppUtils.isNullOrEmpty(strCats)) {
            uncatChildren = new TaskChildList(this, "");
        }

        cursor.queryCategoryGroups("tasks", includeCompleted, categoryFilter, accountName);
        int i = 0;
        if (AppUtils.isNullOrEmpty(strCats) && uncatChildren != null && uncatChildren.getCount() > 0) {
            children = new TaskChildList[cursor.getCount() + 1];
            groups = new RowData[cursor.getCount() + 1];
            String strTitle = context.getString(R.string.not_categorized);
            // This local String shadows the children field, which is why the next lines write
            // this.children.
            String children = Integer.toString(uncatChildren.getCount());
            // The null colour name and id -1 mark this as the uncategorized group; getGroupName
            // and reloadData test that id.
            groups[i] = new RowData(this, -1, strTitle, null, children);
            this.children[i] = uncatChildren;
            i++;
        } else {
            children = new TaskChildList[cursor.getCount()];
            groups = new RowData[cursor.getCount()];
        }

        while (!cursor.isAfterLast()) {
            groups[i] = new RowData(this, cursor
                    .getLongByName("_id"), cursor
                    .getStringByName("name"), cursor
                    .getStringByName("olcolorcode"), cursor
                    .getStringByName("cc"));
            // Every category starts unflagged. The group views then set the flag to the real
            // expansion state and save the tree if it differs.
            groups[i].setChecked(false);
            cursor.moveToNext();
            i++;
        }
    }

    /**
     * Counts tasks per status from queryGroupCounts with type 2, where column 0 is the status key
     * and column 1 the count. Unknown or null keys are ignored. Groups always sit at fixed
     * positions 0 to 4 to match loadChildren. For example, a row ("olTaskWaiting", 3) makes group
     * 2 show "(3)".
     */
    private void loadStatusGroups() {
        try {
            int inprocess = 0;
            int deferred = 0;
            int waiting = 0;
            int notstarted = 0;
            int complete = 0;

            // With completed tasks hidden, the arrays hold 4 groups, so the Completed group is
            // left out and its count goes unused.
            if (TaskDisplayHelper.isHideCompleted(cursor)) {
                children = new TaskChildList[4];
                groups = new RowData[4];
            } else {
                children = new TaskChildList[5];
                groups = new RowData[5];
            }

            String strWhere = "";
            cursor.queryGroupCounts(accountName, rowLimit, strWhere, 2);//2 is status
            cursor.moveToFirst();
            Logger.log("setGroups_Status CursorCount:" + cursor.getCount());
            while (!cursor.isAfterLast()) {
                String strStatus = cursor.getString(0);
                Logger.log("setGroups_Priority strImp:" + strStatus);
                if (strStatus != null) {
                    if (strStatus.compareTo("olTaskInProgress") == 0) {
                        inprocess = cursor.getInt(1);
                    }
                    if (strStatus.compareTo("olTaskDeferred") == 0) {
                        deferred = cursor.getInt(1);
                    }
                    if (strStatus.compareTo("olTaskWaiting") == 0) {
                        waiting = cursor.getInt(1);
                    }
                    if (strStatus.compareTo("olTaskNotStarted") == 0) {
                        notstarted = cursor.getInt(1);
                    }
                    if (strStatus.compareTo("olTaskComplete") == 0) {
                        complete = cursor.getInt(1);
                    }
                }
                cursor.moveToNext();
            }
            // add status groups
            groups[0] = new RowData(this, 0, context.getString(R.string.task_status_in_progress), "olcategorycolorsteel", Integer.toString(inprocess));
            groups[1] = new RowData(this, 1, context.getString(R.string.task_status_deferred), "olcategorycolorsteel", Integer.toString(deferred));
            groups[2] = new RowData(this, 2, context.getString(R.string.task_status_waiting), "olcategorycolorsteel", Integer.toString(waiting));
            groups[3] = new RowData(this, 3, context.getString(R.string.task_status_not_started), "olcategorycolorsteel", Integer.toString(notstarted));

            // This repeats the size check above, so groups[4] is written only when the array has 5
            // slots.
            if (!TaskDisplayHelper.isHideCompleted(cursor)) {
                groups[4] = new RowData(this, 4, context.getString(R.string.task_status_completed), "olcategorycolorsteel", Integer.toString(complete));
            }
        } catch (Exception e) {
            Logger.log("setGroups_Status Error:" + e.getMessage());
        }
    }

    /**
     * Same pattern with query type 1. The variables inprocess, deferred and waiting carry the
     * High, Normal and Low counts, and positions 0 to 2 match loadChildren's keys. The Normal
     * group gets a null colour name.
     */
    private void loadPriorityGroups() {
        try {
            //set child and groups
            int inprocess = 0;
            int deferred = 0;
            int waiting = 0;
            children = new TaskChildList[3];
            groups = new RowData[3];
            String strWhere = "";
            cursor.queryGroupCounts(accountName, rowLimit, strWhere, 1);
            cursor.moveToFirst();
            Logger.log("setGroups_Priority CursorCount:" + cursor.getCount());
            while (!cursor.isAfterLast()) {
                String strStatus = cursor.getString(0);
                Logger.log("setGroups_Priority strImp:" + strStatus);
                if (strStatus != null) {
                    if (strStatus.compareTo("olImportanceHigh") == 0) {
                        inprocess = cursor.getInt(1);
                    }
                    if (strStatus.compareTo("olImportanceNormal") == 0) {
                        deferred = cursor.getInt(1);
                    }
                    if (strStatus.compareTo("olImportanceLow") == 0) {
                        waiting = cursor.getInt(1);
                    }
                }
                cursor.moveToNext();
            }
            // add priority groups
            groups[0] = new RowData(this, 0, context.getString(R.string.high), "olcategorycolordarkred", Integer.toString(inprocess));
            groups[1] = new RowData(this, 1, context.getString(R.string.normal), null, Integer.toString(deferred));
            groups[2] = new RowData(this, 2, context.getString(R.string.low), "olcategorycolordarkblue", Integer.toString(waiting));
        } catch (Exception e) {
            Logger.log("setGroups_Priority Error:" + e.getMessage());
        }
    }

    /**
     * Snapshots the selection first, then shows progress (or leaves search on the taskpad) and
     * starts the task with the category and replace as "True" or "False". If starting fails, the
     * data is reloaded, the list redrawn and the progress hidden, so the host does not stay busy.
     */
    void setItemCategories(String category, boolean replace) {
        try {
            collectSelectedRowIds();
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskpad.exitSearch();
            }
            SetItemCategoriesTask task = new SetItemCategoriesTask(this);
            task.execute(category, replace ? "True" : "False");
        } catch (Exception e) {
            reloadData();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskpad.hideProgress();
            }
            Logger.log("SetItemCategories Error: " + e.getMessage());
        }
    }

    /**
     * Same flow as setItemCategories, but it passes the icon name and does not snapshot the
     * selection here.
     */
    void setIcon(String icon_name) {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskpad.exitSearch();
            }
            SetIconTask task = new SetIconTask(this);
            task.execute(icon_name);
        } catch (Exception e) {
            reloadData();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskpad.hideProgress();
            }
            Logger.log("SetIcon Error: " + e.getMessage());
        }
    }

    /**
     * Copies the first collected id. In normal mode the order follows HashSet iteration; in invert
     * mode it follows group and child order. The menu offers copy only with one id selected
     * outside invert mode.
     */
    void editSelected() {
        collectSelectedRowIds();
        if (selectedRowIds.size() > 0) {
            if (usesActivity) {
                ((MainTabActivity) activity).copyTask(selectedRowIds.get(0));
            } else {
                taskpad.copyTask(selectedRowIds.get(0));
            }
        }
    }

    /**
     * Flipping membership works in both modes, because isSelected inverts the test. For example,
     * after selectAllRows, toggling id 12 adds it to the set and unselects that row.
     */
    void toggleSelected(long id) {
        try {
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
        } catch (Exception e) {
            Logger.log("addSelected Error:" + e.getMessage());
        }
    }

    boolean isSelected(long id) {
        try {
            if (invertSelection) {
                return !selectedIds.contains(id);
            } else {
                return selectedIds.contains(id);
            }
        } catch (Exception e) {
            Logger.log("isSelected Error:" + e.getMessage());
        }
        return false;
    }

    /**
     * The boolean goes to CheckSelectedTask and picks complete or not complete; confirmComplete
     * and confirmNotComplete are the dialogs for the two cases.
     */
    void updateStatus(boolean completed) {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskpad.exitSearch();
            }
            CheckSelectedTask task = new CheckSelectedTask(this);
            task.execute(completed);
        } catch (Exception e) {
            reloadData();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskpad.hideProgress();
            }
            Logger.log("updateStatus Error:" + e.getMessage());
        }
    }

    /**
     * The priority keys come from showPriorityDialog's vals array.
     */
    void updatePriority(String priority) {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskpad.exitSearch();
            }
            // The priority update runs through TaskTreeSetPriorityTask with a key such as
            // olImportanceHigh.
            TaskTreeSetPriorityTask task = new TaskTreeSetPriorityTask(this);
            task.execute(priority);
        } catch (Exception e) {
            reloadData();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskpad.hideProgress();
            }
            Logger.log("updatePriority Error:" + e.getMessage());
        }
    }

    /**
     * call this function before sending selected rowIds
     */
    final void collectSelectedRowIds() {
        try {
            Logger.log("GetSelectedRowIDs");
            selectedRowIds.clear();
            if (invertSelection) {
                for (int g = 0; g < children.length; g++) {
                    loadChildren(g);
                    if (children[g] == null) continue;
                    for (int c = 0; c < children[g].getCount(); c++) {
                        long id = children[g].getId(c);
                        if (!selectedIds.contains(id) && !selectedRowIds.contains(id)) {
                            selectedRowIds.add(id);
                        }
                    }
                }
            } else {
                for (long id : selectedIds) {
                    selectedRowIds.add(id);
                }
            }
        } catch (Exception e) {
            Logger.log("GetSelectedRowIDs Error:" + e.getMessage());
        }
        Logger.log("arr_rowids.size():" + selectedRowIds.size());
    }

    /**
     * An empty exclusion set with invert on means every row counts as selected, without listing
     * ids.
     */
    final void selectAllRows() {
        invertSelection = true;
        selectedIds.clear();
    }

    public void clearSelection() {
        invertSelection = false;
        selectedIds.clear();
    }

    /**
     * Starts DeleteItemsTask with no arguments. The delete runs on whatever the selection is at
     * that time.
     */
    final void deleteRows() {
        try {
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskpad.exitSearch();
            }
            DeleteItemsTask task = new DeleteItemsTask(this);
            task.execute();
        } catch (Exception e) {
            reloadData();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskpad.hideProgress();
            }
            Logger.log("DeleteRows Error: " + e.getMessage());
        }
    }

    /**
     * One listener serves both buttons and must tell them apart by the button it receives.
     */
    final void showClearCategoriesDialog() {
        AirClearConfirmListener listener = new AirClearConfirmListener(this);
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.clear_all_categories) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    /**
     * Labels and vals share indexes, so tapping label i hands vals[i] to AirItemPickListener.
     */
    final void showPriorityDialog() {
        CharSequence[] items = {
                context.getString(R.string.high),
                context.getString(R.string.normal),
                context.getString(R.string.low)
        };
        final String[] vals = {"olImportanceHigh", "olImportanceNormal", "olImportanceLow"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_priority);
        builder.setItems(items, new AirItemPickListener(this, vals));
        builder.setNegativeButton(R.string.cancel, new AirNoOpClickListener(this));
        builder.create().show();
    }

    /**
     * A false argument is ignored, so linked mode can be turned on but never off here.
     */
    public void enableSelectLink(boolean val) {
        if (!val) return;
        try {
            selectLinked = true;
            multiSelectMode = true;
        } catch (Exception e) {
            Logger.log("setSelectLink Error:" + e.getMessage());
        }
    }

    /**
     * Does nothing in linked mode. Otherwise it clears the selection, returns to single selection,
     * redraws, hides the host's context menu and shows a toast only when asked. Errors are
     * swallowed.
     */
    public void exitMultiSelect(boolean showMessage) {
        try {
            if (selectLinked) {
                //if this is selectLinked mode, don't allow mode change
                return;
            }
            clearSelection();
            multiSelectMode = false; //exit multi select back to single selection mode
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideContextMenu();
            } else {
                taskpad.hideContextMenu();
            }
            if (showMessage) {
                Toast.makeText(context, context.getString(R.string.multi_select_off), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Labels and codes are added in lockstep, so index i of one matches index i of the other. For
     * example, outside multi-select and not linked, the menu shows 9 items with codes 20, 10, 11,
     * 14, 12, 15, 16, 17, 21. The dialog is built on the database's context. Errors are swallowed,
     * and then no menu appears.
     */
    public void showMultiSelectMenu() {
        try {
            ArrayList<String> menusList = new ArrayList<String>();
            ArrayList<Integer> codeList = new ArrayList<Integer>();
            if (multiSelectMode) {
                //if currently in multi select mode
                if (!invertSelection) {
                    //show select all only if not all items are selected
                    menusList.add(context.getString(R.string.select_all));
                    codeList.add(menuSelectAll);
                }
                menusList.add(context.getString(R.string.clearall));
                codeList.add(menuClearAll);
                if (!selectLinked) {
                    //do not show exit multi select button if this is selectLinked mode
                    menusList.add(context.getString(R.string.multi_select_cancel));
                    codeList.add(menuCancelMultiSelect);
                }
            } else {
                //if currently is not in mulit select mode
                menusList.add(context.getString(R.string.multi_select_mode));
                codeList.add(menuMultiSelectMode);
            }
            if (!selectLinked) {
                //if this is selectLinked mode, don't allow following actions
                menusList.add(context.getString(R.string.menu_delete));
                codeList.add(menuDelete);
                menusList.add(context.getString(R.string.categorize));
                codeList.add(menuCategorize);
                menusList.add(context.getString(R.string.clear_all_categories));
                codeList.add(menuClearCategories);
                menusList.add(context.getString(R.string.menu_priority));
                codeList.add(menuPriority);
                menusList.add(context.getString(R.string.menu_flag_complete));
                codeList.add(menuFlagComplete);
                menusList.add(context.getString(R.string.menu_flag_not_complete));
                codeList.add(menuFlagNotComplete);
                menusList.add(context.getString(R.string.task_set_duedate));
                codeList.add(menuDueDate);
                menusList.add(context.getString(R.string.select_icon));
                codeList.add(menuSelectIcon);
                if (!invertSelection && selectedIds.size() == 1) {
                    //only allow copy when in normal selection mode (not invert select mode) and one selected row
                    menusList.add(context.getString(R.string.copy_paste));
                    codeList.add(menuCopyPaste);
                }
            }
            // The array keeps codeList's order, which MenuItemListener relies on.
            final String[] menusArray = menusList.toArray(new String[menusList.size()]);

            AlertDialog.Builder menuBuilder = new AlertDialog.Builder(cursor.context);
            menuBuilder.setItems(menusArray, new MenuItemListener(this, codeList));
            menuBuilder.setNegativeButton(R.string.cancel, new AirCancelListener(this));
            menuBuilder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * One listener handles both buttons; the confirm-then-run decision is made inside
     * AirConfirmRunListener.
     */
    public void confirmDelete() {
        AirConfirmRunListener listener = new AirConfirmRunListener(this);
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.delete_selected_item) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    public void confirmComplete() {
        AirConfirmTrueListener listener = new AirConfirmTrueListener(this);
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.menu_flag_complete) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    public void confirmNotComplete() {
        AirConfirmFalseListener listener = new AirConfirmFalseListener(this);
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.menu_flag_not_complete) + "?")
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    /**
     * Launches the calendar with request code 10000 on the host, so the host receives the picked
     * date under that code.
     */
    public void askDueDate() {
        try {
            Intent i = new Intent(context, CalendarDialog.class);
            if (usesActivity) {
                activity.startActivityForResult(i, 10000);
            } else {
                taskpad.startActivityForResult(i, 10000);
            }
        } catch (Exception e) {
            Logger.log("askDueDate Error:" + e.getMessage());
        }
    }

    /**
     * Dates that AppUtils.isDateOutOfRange rejects return before any progress is shown. Otherwise
     * it follows the same start-or-recover flow as the other batch actions.
     */
    public void updateDueDate(String dateString) {
        try {
            if (AppUtils.isDateOutOfRange(dateString)) return;
            if (usesActivity) {
                ((MainTabActivity) activity).showProgress();
            } else {
                taskpad.exitSearch();
            }

            SetDueDateTask task = new SetDueDateTask(this);
            task.execute(dateString);
        } catch (Exception e) {
            reloadData();
            notifyDataSetChanged();
            if (usesActivity) {
                ((MainTabActivity) activity).hideProgress();
            } else {
                taskpad.hideProgress();
            }
            Logger.log("updateDuteDate Error:" + e.getMessage());
        }
    }

    /**
     * Joins the collected ids with commas and no spaces: ids 12 and 40 give "12,40". The result is
     * empty when nothing is selected or collection fails.
     */
    public String getSelectedIdsString() {
        try {
            collectSelectedRowIds();
            String listString = "";
            for (int s = 0; s < selectedRowIds.size(); s++) {
                if (listString.length() == 0) {
                    listString += String.valueOf(selectedRowIds.get(s));
                } else {
                    listString += "," + String.valueOf(selectedRowIds.get(s));
                }
            }
            return listString;
        } catch (Exception e) {
            Logger.log("getSelectedId Error:" + e.getMessage());
        }
        return "";
    }

    /**
     * Shows the category list in a dialog, or a centred no_categories message when the adapter is
     * empty. OK applies the adapter's choices, the neutral button opens category naming, and
     * cancel dismisses. Both branches use FILL_PARENT for width and height.
     */
    public void showCategoryPicker() {
        try {
            SelectCategoriesAdapter adapter = new SelectCategoriesAdapter(context);
            LinearLayout wholeLayout = new LinearLayout(context);
            View singleView = new ListView(context);

            ((ListView) singleView).setAdapter(adapter);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (AppUtils.isSyncModeAuto()) {
                builder.setInverseBackgroundForced(true);
            }

            int params = LinearLayout.LayoutParams.FILL_PARENT;
            if (adapter.getCount() == 0) {
                singleView = new TextView(context);
                ((TextView) singleView).setText(R.string.no_categories);
                singleView.setPadding(20, 20, 20, 20);
                ((TextView) singleView).setGravity(Gravity.CENTER);
                params = LinearLayout.LayoutParams.FILL_PARENT;
            }
            wholeLayout.addView(singleView, new LinearLayout.LayoutParams(params, params));

            builder.setView(wholeLayout);
            builder.setTitle(R.string.select_categories)
                    .setPositiveButton(R.string.ok, new AirApplyCategoriesListener(this, adapter))
                    .setNeutralButton(R.string.category_name, new AirOpenCategoryListener(this))
                    .setNegativeButton(R.string.cancel, new AirDismissListener(this));

            builder.create().show();
        } catch (Exception e) {
            Logger.log("SelectMembers Error:" + e.getMessage());
        }
    }

    /**
     * Builds an icon picker: three header tabs over a grid that fills the remaining height. The
     * tab listeners share iconList and iconAdapter, so switching tab refills the same adapter. The
     * default icon type loads before the adapter is attached.
     */
    void showIconPicker() {
        try {
            LinearLayout layoutPick = new LinearLayout(context);
            layoutPick.setOrientation(LinearLayout.VERTICAL);
            LinearLayout panelHeader = new LinearLayout(context);

            panelHeader.setBackgroundColor(Color.DKGRAY);
            float logicalDensity = context.getResources().getDisplayMetrics().density;
            // Despite its name, this is the grid column width: 90 dp in pixels, for example 180 at
            // density 2.0.
            int padding = (int) (90 * logicalDensity); //set gridview's column width to 90 dp

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LinearLayout emoticonHeader = new LinearLayout(context);
            LinearLayout historyHeader = new LinearLayout(context);
            LinearLayout favoriteHeader = new LinearLayout(context);

            ArrayList<String> iconList = new ArrayList<String>();
            final IconAdapter iconAdapter = new IconAdapter(context, iconList, padding);

            //////////////////////////////////////
            emoticonHeader.setBackgroundColor(Color.WHITE);
            emoticonHeader.setPadding(15, 15, 15, 15);
            ImageView iconEmoticon = new ImageView(context);
            iconEmoticon.setImageResource(R.drawable.ic_menu_emoticons);
            emoticonHeader.addView(iconEmoticon);
            panelHeader.addView(emoticonHeader);
            emoticonHeader.setOnClickListener(new AirSortModeOneListener(this, emoticonHeader, historyHeader, favoriteHeader, iconList, iconAdapter));

            //////////////////////////////////////
            historyHeader.setBackgroundColor(0xFF999999);
            historyHeader.setPadding(15, 15, 15, 15);
            ImageView iconHistory = new ImageView(context);
            iconHistory.setImageResource(R.drawable.ic_menu_recent_history);
            historyHeader.addView(iconHistory);
            panelHeader.addView(historyHeader);
            historyHeader.setOnClickListener(new AirSortModeTwoListener(this, emoticonHeader, historyHeader, favoriteHeader, iconList, iconAdapter));

            //////////////////////////////////////
            favoriteHeader.setBackgroundColor(0xFF999999);
            favoriteHeader.setPadding(15, 15, 15, 15);
            ImageView iconFavorite = new ImageView(context);
            iconFavorite.setImageResource(R.drawable.ic_favorite32);
            favoriteHeader.addView(iconFavorite);
            panelHeader.addView(favoriteHeader);
            layoutPick.addView(panelHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            favoriteHeader.setOnClickListener(new AirSortModeThreeListener(this, emoticonHeader, historyHeader, favoriteHeader, iconList, iconAdapter));

            //////////////////////////////////////
            GridView g1 = new GridView(context);
            g1.setNumColumns(GridView.AUTO_FIT);
            g1.setColumnWidth(padding);

            layoutPick.addView(g1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1));
            g1.setVerticalFadingEdgeEnabled(false);
            g1.setHorizontalFadingEdgeEnabled(false);

            g1.setBackgroundColor(Color.WHITE);

            ///////////////////////
            IconManager.loadIconList(context, iconList, IconManager.defaultType);
            g1.setAdapter(iconAdapter);
            if (AppUtils.isSyncModeAuto()) {
                builder.setInverseBackgroundForced(true);
            }
            builder.setView(layoutPick);
            builder.setNeutralButton(R.string.clear, new AirClearTagListener(this));
            builder.setNegativeButton(R.string.cancel, new AirCloseListener(this));
            AlertDialog dialog = builder.create();

            dialog.show();
            // This listener is attached after show because it takes the created dialog as an
            // argument.
            g1.setOnItemClickListener(new AirListPickListener(this, iconAdapter, dialog));
        } catch (Exception e) {
            Logger.log("SelectMembers Error:" + e.getMessage());
        }
    }
}
