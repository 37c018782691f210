/*
 * Turns task records into Android views and into query conditions for the task list.
 * buildTaskDetailView fills a container with one labelled row for each field that has a value, and
 * returns a plain-text copy of several of those values. bindTaskRow fills an already inflated list
 * row, and uses getDueDateGroup and setDueDateLabels to choose separator headings and date
 * colours. executeDisplayQuery joins the search text, the two hide settings and a list tag into a
 * WHERE clause, then picks an ordering for the sort type. getNextOccurrenceDate computes the next
 * date key of a recurring task, and the hide settings are cached in static fields that are read
 * lazily from the database.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

public class TaskDisplayHelper {
    /**
     * Cached text of the saved hide-completed setting. It stays null until loadHideSettings first
     * reads it or setHideCompleted writes it. After that the database is not read again for this
     * setting.
     */
    public static String hideCompletedSetting;
    /**
     * Cached text of the saved hide-non-active setting, filled lazily in the same way as
     * hideCompletedSetting.
     */
    public static String hideNonActiveSetting;

    public static String completedStatusValue = "olTaskComplete";
    public static final TreeMap<Long, Integer> timeIndexMap = new TreeMap<Long, Integer>();

    /**
     * Accepts only an exact, case-sensitive match with one of the five status names. Null or empty
     * gives false, and so does any other spelling, such as a lower-case variant.
     */
    public static boolean isValidTaskStatus(String status) {
        if (AppUtils.isNullOrEmpty(status)) return false;
        String[] values = new String[]
        {"olTaskNotStarted","olTaskInProgress","olTaskComplete","olTaskWaiting","olTaskDeferred"};

        for(int i=0;i<values.length;i++)
            if (values[i].compareTo(status)==0) return true;
        return false;
    }
    /**
     * True only for the exact completed status string; null and every other value give false.
     */
    public static boolean isCompletedStatus(String status) {
        if (status==null) return false;

        try {
            if (status.compareTo("olTaskComplete")==0) return true;
        } catch (Exception e) {
        }
        return false;
    }

    // 0 overdue, 1 today, 2 tomorrow, 3 next 7 days, 4 later, 5 no date, 6 completed
    private static int getDueDateGroup(String sDueDate, String status)  {
        try {
            // Completion is checked before the date, so a completed task is group 6 whatever its
            // date. A null status counts as not completed and is grouped by its date.
            if (status!=null && status.compareTo("olTaskComplete")==0) return 6;

            // Empty or out-of-range dates land in group 5 before any comparison, so the
            // comparisons below only see dates that passed isDateOutOfRange.
            if (AppUtils.isDateOutOfRange(sDueDate)) return 5;

            Date currentDate = new Date();
            // Due dates are eight-digit yyyyMMdd keys, so plain string comparison orders them by
            // date, and a key below today's key is in the past and gives group 0. Today's key is
            // formatted in the default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String strToday = df.format(currentDate);
            if (sDueDate.compareTo(strToday)<0) {
                return 0;
            } else {
                if (sDueDate.compareTo(strToday)==0)
                    return 1;
                else {
                    // The constructor values are replaced by setTime on the next line, so only the
                    // current moment matters here. The same Calendar is reset to now before each
                    // offset is added.
                    final Calendar c = new GregorianCalendar(2009,11,31,23,30,0);

                    c.setTime(currentDate);
                    c.add(Calendar.DAY_OF_YEAR, 1);
                    Date dtTomorrow = c.getTime();
                    String sTomorrowDate = df.format(dtTomorrow);

                    if (sDueDate.compareTo(sTomorrowDate)==0)
                        return 2;
                    else {
                        // Worked example: a due date three days after today is neither today nor
                        // tomorrow, and it is at most today plus seven, so it gives group 3. Eight
                        // days ahead is past that key and gives group 4. Today plus seven itself
                        // still counts as group 3 because the test is <=.
                        c.setTime(currentDate);
                        c.add(Calendar.DAY_OF_YEAR, 7);
                        Date dtAfter7 = c.getTime();
                        String sAfter7Date = df.format(dtAfter7);

                        if  (sDueDate.compareTo(sAfter7Date)<=0)
                            return 3;
                        else
                            return 4;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached only when something above threw; such a task is put in group 0, the same as an
        // overdue one.
        return 0;
    }

    /**
     * Clears ll and rebuilds it as a header bar followed by labelled rows in a fixed order: title,
     * Google list, categories, status, start, due, completed, reminder, priority, recurrence, note
     * and links, then two hidden containers. The returned text holds title, status, the three
     * dates, priority and note, one per line. Categories, reminder, list name and recurrence are
     * shown but not added to it.
     */
    public static String buildTaskDetailView(ContactDatabase taskDb, TaskItem task, Activity parent, ContentTask contentTask,
                                LinearLayout ll, String searchText,
                                boolean hasLinks) {

        String copyContent = "";
        // The same width is set as the minimum width of every label, so the values of all rows
        // start in one column.
        final int labelWidth = parent.getResources().getDimensionPixelSize(R.dimen.title_width_task);

        ll.removeAllViews();

        LinearLayout.LayoutParams param_wrap_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);

        LinearLayout headerLayout = new LinearLayout(parent);
        headerLayout.setTag("HEADER");
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (AppUtils.isTabletScreen(parent)) {
            headerLayout.setPadding(15,10,10,15);
        } else {
            headerLayout.setPadding(10,0,5,0);
        }
        headerLayout.setBackgroundResource(R.drawable.grid_dark_background);

        ImageView task_Image = new ImageView(parent);
        task_Image.setBackgroundResource(R.drawable.task32);
        headerLayout.addView(task_Image);
        // The task image is added to the header but hidden, so the header shows only its text.
        task_Image.setVisibility(View.GONE);

        String categoryName = "";
        // Only a positive primaryFolder yields a folder name. Zero and every negative value leave
        // categoryName empty, so the header gets no suffix.
        if (AppSettings.isEntOrUsbLicensed(taskDb)) {
            long categoryId = task.primaryFolder;
            if (categoryId>0)
                categoryName = taskDb.getFolderName(categoryId,"tasks");
            else if (categoryId<-1) {
                categoryName = "";
            } else if (categoryId==-1) {
                categoryName = "";
            }
        }

        // A found name is wrapped in parentheses and appended to the task string; a folder named
        // Home adds " (Home)" to the header text.
        if (!AppUtils.isNullOrEmpty(categoryName))
            categoryName = " (" + categoryName + ")";

        TextView tvName = new TextView(parent);
        tvName.setLines(1);
        tvName.setPadding(5,0,2,0);
        tvName.setText(parent.getString(R.string.task) + categoryName);
        tvName.setTextAppearance(parent, android.R.style.TextAppearance_Large);
        tvName.setTextColor(Color.WHITE);
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        headerLayout.addView(tvName,param_wrap_content);

        ll.addView(headerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        margin.setMargins(10, 10, 10, 10);

        final String titleString = task.subject;

        final TextView tv_title = new TextView(parent);
        tv_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        AppUtils.setTextHighlight(tv_title, titleString,searchText);
        tv_title.setTextAppearance(parent, android.R.style.TextAppearance_Large);
        // The raw subject is appended, so the copy text carries none of the highlighting applied
        // to the view.
        copyContent = copyContent + titleString +"\n";

        AppUtils.addLinks(tv_title,true);
        TaskDisplayHelper.registerTextContextMenu(parent, contentTask, tv_title);

        LinearLayout titleLayout = new LinearLayout(parent);
        titleLayout.setPadding(15, 5, 15, 5);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        ll.addView(titleLayout, margin);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView title_lbl = new TextView(parent);
        title_lbl.setText(R.string.title);
        title_lbl.setMinimumWidth(labelWidth);
        title_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
        // Labels are forced white unless isSyncModeAuto is true, in which case they keep the
        // colour of the Medium text appearance. Every label in this method follows the same rule.
        if (!AppUtils.isSyncModeAuto()) title_lbl.setTextColor(Color.WHITE);
        titleLayout.addView(title_lbl);

        titleLayout.addView(tv_title,param_wrap_content);

        if (task.itemIcon!=null) {
            final ImageView aImageIcon = new ImageView(parent);
            LinearLayout.LayoutParams IconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            IconParam.setMargins(5, 0, 10, 0);
            aImageIcon.setImageResource(IconManager.iconIdForIndex(task.itemIcon));
            titleLayout.addView(aImageIcon,IconParam);
        }

        // The Google list row is built only when the task's list row id is zero or more and Google
        // task sync is on. Any exception while building it is logged, and the remaining rows are
        // still built.
        if (task.listRowId>=0 && AppSettings.isSyncGoogleTask(taskDb)) {
            try {
                LinearLayout glLayout = new LinearLayout(parent);
                glLayout.setPadding(15, 5, 15, 5);

                glLayout.setOrientation(LinearLayout.HORIZONTAL);
                glLayout.setGravity(Gravity.CENTER_VERTICAL);
                TextView gl_lbl = new TextView(parent);
                gl_lbl.setText(R.string.google_list);
                gl_lbl.setMinimumWidth(labelWidth);
                gl_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
                if (!AppUtils.isSyncModeAuto()) gl_lbl.setTextColor(Color.WHITE);
                glLayout.addView(gl_lbl);
                final TextView glText = new TextView(parent);
                glText.setText(taskDb.getTaskListName(task.listRowId));
                glText.setTextAppearance(parent, android.R.style.TextAppearance_Large);
                glLayout.addView(glText);

                TaskDisplayHelper.registerTextContextMenu(parent, contentTask, glText);

                // Each row adds a divider to ll just before itself, so dividers separate the rows,
                // and one more is added after the hidden containers at the end.
                AppUtils.addDividerLine(parent, ll, labelWidth);
                ll.addView(glLayout, margin);
            } catch (Exception ex) {
                Logger.log("Readonly add Google List Error:"+ex.getMessage());
            }
        }

        final String categoryString = task.categories;

        // The category row appears only when the categories string is not empty.
        // printItemCategories fills catList after catList has already been attached to ll.
        if (!AppUtils.isNullOrEmpty(categoryString)) {
            LinearLayout catLayout = new LinearLayout(parent);
            catLayout.setPadding(15, 5, 15, 5);

            catLayout.setOrientation(LinearLayout.HORIZONTAL);
            catLayout.setGravity(Gravity.TOP);
            final TextView cat_lbl = new TextView(parent);
            cat_lbl.setText(R.string.categories);
            cat_lbl.setMinimumWidth(labelWidth);
            cat_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
            if (!AppUtils.isSyncModeAuto()) cat_lbl.setTextColor(Color.WHITE);
            catLayout.addView(cat_lbl);

            final LinearLayout catList = new LinearLayout(parent);
            catList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            catList.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams catListParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            catListParam.setMargins(0, 5, 5, 10);
            catLayout.addView(catList, catListParam);

            AppUtils.addDividerLine(parent, ll, labelWidth);

            ll.addView(catLayout, margin);

            AppUtils.printItemCategories(taskDb,parent,catList,categoryString);

        }

        final String statusValue = task.status;
        String strStatus = "";

        // Null, empty, the not-started name and any unknown status all show as not started. Only
        // the four other exact names get their own text.
        if (statusValue==null || statusValue.compareTo("")==0 || statusValue.compareTo("olTaskNotStarted")==0) {
            strStatus = parent.getString(R.string.task_status_not_started);
        } else if (statusValue.compareTo("olTaskInProgress")==0)  {
            strStatus = parent.getString(R.string.task_status_in_progress);
        } else if (statusValue.compareTo("olTaskComplete")==0)  {
            strStatus = parent.getString(R.string.task_status_completed);
        } else if (statusValue.compareTo("olTaskWaiting")==0)  {
            strStatus = parent.getString(R.string.task_status_waiting);
        } else {
            if (statusValue.compareTo("olTaskDeferred")==0) {
                strStatus = parent.getString(R.string.task_status_deferred);
            } else {
                strStatus = parent.getString(R.string.task_status_not_started);
            }
        }

        LinearLayout statusLayout = new LinearLayout(parent);
        statusLayout.setPadding(15, 5, 15, 5);
        statusLayout.setGravity(Gravity.CENTER_VERTICAL);
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView status_lbl = new TextView(parent);
        status_lbl.setText(R.string.title_status);
        status_lbl.setText(status_lbl.getText());
        status_lbl.setMinimumWidth(labelWidth);
        status_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
        if (!AppUtils.isSyncModeAuto()) status_lbl.setTextColor(Color.WHITE);
        statusLayout.addView(status_lbl);
        final TextView status_Value = new TextView(parent);
        // The tags TX_STATUS and LL_STATUS let the status value and its row be found again with
        // findViewWithTag on ll.
        status_Value.setTag("TX_STATUS");
        status_Value.setText(strStatus);
        status_Value.setTextAppearance(parent, android.R.style.TextAppearance_Large);
        // The status value is always drawn blue, whatever the sync mode.
        status_Value.setTextColor(Color.BLUE);
        statusLayout.addView(status_Value);
        TaskDisplayHelper.registerTextContextMenu(parent, contentTask, status_Value);

        AppUtils.addDividerLine(parent, ll, labelWidth);

        copyContent = copyContent + parent.getString(R.string.title_status) + ": "+strStatus+"\n";

        statusLayout.setTag("LL_STATUS");
        ll.addView(statusLayout, margin);

        SimpleDateFormat timedateformat = new SimpleDateFormat(AppUtils.longDateFormat);
        // Stored dates are parsed with the eight-digit yyyyMMdd pattern and shown in
        // AppUtils.longDateFormat. Both formatters are reused for the start, due and completed
        // rows.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        String rt=null;
        String rd=null;

        String strStartDate = task.getStartDate();
        if (!AppUtils.isDateOutOfRange(strStartDate)) {
            LinearLayout startDTLayout = new LinearLayout(parent);
            startDTLayout.setPadding(15, 5, 15, 5);
            startDTLayout.setOrientation(LinearLayout.HORIZONTAL);
            startDTLayout.setGravity(Gravity.CENTER_VERTICAL);
            TextView start_DTlbl = new TextView(parent);
            start_DTlbl.setText(R.string.start_date);
            start_DTlbl.setMinimumWidth(labelWidth);
            start_DTlbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
            if (!AppUtils.isSyncModeAuto()) start_DTlbl.setTextColor(Color.WHITE);
            startDTLayout.addView(start_DTlbl);

            final TextView startDTText = new TextView(parent);
            String rdt2 = "";
            // If parsing fails, the row is still added with an empty value, and the copy text gets
            // the label followed by an empty value.
            try {
                Date dTime = sdf.parse(strStartDate);
                final String strTime = timedateformat.format(dTime);
                rdt2 = strTime;
                startDTText.setText(strTime);
            } catch (Exception ex) {
            }
            startDTText.setTextAppearance(parent, android.R.style.TextAppearance_Large);
            startDTLayout.addView(startDTText);

            TaskDisplayHelper.registerTextContextMenu(parent, contentTask, startDTText);
            AppUtils.addDividerLine(parent, ll, labelWidth);
            ll.addView(startDTLayout, margin);

            copyContent = copyContent + parent.getString(R.string.start_date) + ": " + rdt2 + "\n";
        }

        String strDueDate = task.getDueDate();
        if (!AppUtils.isDateOutOfRange(strDueDate)) {
            LinearLayout DTLayout = new LinearLayout(parent);
            DTLayout.setPadding(15, 5, 15, 5);
            DTLayout.setOrientation(LinearLayout.HORIZONTAL);
            DTLayout.setGravity(Gravity.CENTER_VERTICAL);
            TextView DTlbl = new TextView(parent);
            DTlbl.setText(R.string.title_duedate);
            DTlbl.setMinimumWidth(labelWidth);
            DTlbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
            if (!AppUtils.isSyncModeAuto()) DTlbl.setTextColor(Color.WHITE);
            DTLayout.addView(DTlbl);

            final TextView dueDTText = new TextView(parent);
            String rdt2 = "";
            try {
                Date dTime = sdf.parse(strDueDate);
                final String strTime = timedateformat.format(dTime);
                rdt2 = strTime;
                dueDTText.setText(strTime);
            } catch (Exception ex) {
            }
            dueDTText.setTextAppearance(parent, android.R.style.TextAppearance_Large);
            DTLayout.addView(dueDTText);

            TaskDisplayHelper.registerTextContextMenu(parent, contentTask, dueDTText);
            AppUtils.addDividerLine(parent, ll, labelWidth);
            ll.addView(DTLayout, margin);

            copyContent = copyContent + parent.getString(R.string.title_duedate) + ": " + rdt2 + "\n";
        }

        String completedDate = task.getDateCompleted();
        // The completed-date row depends only on the date passing the range check, not on the
        // task's status.
        if (!AppUtils.isDateOutOfRange(completedDate)) {
            LinearLayout completedLayout = new LinearLayout(parent);
            completedLayout.setPadding(15, 5, 15, 5);
            completedLayout.setOrientation(LinearLayout.HORIZONTAL);
            completedLayout.setGravity(Gravity.CENTER_VERTICAL);
            TextView completed_lbl = new TextView(parent);
            completed_lbl.setText(R.string.completed_date);
            completed_lbl.setMinimumWidth(labelWidth);
            completed_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
            if (!AppUtils.isSyncModeAuto()) completed_lbl.setTextColor(Color.WHITE);
            completedLayout.addView(completed_lbl);

            final TextView completedDTValue = new TextView(parent);

            String rdt2 = "";
            try {
                Date dTime = sdf.parse(completedDate);
                final String strTime = timedateformat.format(dTime);
                rdt2 = strTime;
                completedDTValue.setText(strTime);
            } catch (Exception ex) {
            }
            completedDTValue.setTextAppearance(parent, android.R.style.TextAppearance_Large);
            completedLayout.addView(completedDTValue);

            TaskDisplayHelper.registerTextContextMenu(parent, contentTask, completedDTValue);
            AppUtils.addDividerLine(parent, ll, labelWidth);
            ll.addView(completedLayout, margin);

            copyContent = copyContent + parent.getString(R.string.completed_date) + ": " + rdt2 + "\n";
        }

        final String reminderTime = task.reminderTime;

        if (reminderTime!=null) {
            // reminderTime includes hours and minutes, so it is parsed with yyyyMMddHHmm; the
            // empty string and this one fixed value are skipped. rd gets the long date and rt the
            // time, both formatted from the same parsed Date.
            if (reminderTime.compareTo("") != 0 && reminderTime.compareTo("450101010000")!=0) {
                try {
                    SimpleDateFormat dd = new SimpleDateFormat("yyyyMMddHHmm");
                    Date dreminderDate = dd.parse(reminderTime);

                    rd = new SimpleDateFormat(AppUtils.longDateFormat).format(dreminderDate);
                    try {
                        rt = new SimpleDateFormat(AppUtils.timeFormat).format(dreminderDate);
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                }
            }

        }

        // The reminder row needs a reminderTime that passes isDateOutOfRange and a reminderSet
        // that parseBoolean reads as true. Its value joins rd and rt with a single space.
        if ((!AppUtils.isDateOutOfRange(reminderTime)) && AppUtils.parseBoolean(task.reminderSet)) {
            LinearLayout reminderLayout = new LinearLayout(parent);
            reminderLayout.setPadding(15, 5, 15, 5);

            reminderLayout.setOrientation(LinearLayout.HORIZONTAL);
            reminderLayout.setGravity(Gravity.CENTER_VERTICAL);
            final TextView reminder_lbl = new TextView(parent);
            reminder_lbl.setText(R.string.title_Reminder);
            reminder_lbl.setText(reminder_lbl.getText());
            reminder_lbl.setMinimumWidth(labelWidth);
            reminder_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
            if (!AppUtils.isSyncModeAuto()) reminder_lbl.setTextColor(Color.WHITE);
            reminderLayout.addView(reminder_lbl);

            final TextView reminderValue = new TextView(parent);
            reminderValue.setText(rd + " " + rt);
            reminderValue.setTextAppearance(parent, android.R.style.TextAppearance_Large);
            reminderLayout.addView(reminderValue);

            TaskDisplayHelper.registerTextContextMenu(parent, contentTask, reminderValue);

            AppUtils.addDividerLine(parent, ll, labelWidth);
            ll.addView(reminderLayout, margin);
        }
        //--------------- Priority Task (Start) ---------------------------------
        final String priority = task.importance;

        // Only High and Low get a row; any other importance shows nothing here. The chosen text is
        // read back from the TextView to build the copy line, which has a colon but no space after
        // it.
        if (!AppUtils.isNullOrEmpty(priority) && ((priority.compareTo("olImportanceHigh")==0 || priority.compareTo("olImportanceLow")==0))) {
            LinearLayout priority_layout = new LinearLayout(parent);
            priority_layout.setPadding(15, 5, 15, 5);
            priority_layout.setOrientation(LinearLayout.HORIZONTAL);
            priority_layout.setGravity(Gravity.CENTER_VERTICAL);
            final TextView priority_lbl = new TextView(parent);
            priority_lbl.setText(R.string.title_priority);
            priority_lbl.setText(priority_lbl.getText());
            priority_lbl.setMinimumWidth(labelWidth);
            priority_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
            if (!AppUtils.isSyncModeAuto()) priority_lbl.setTextColor(Color.WHITE);
            priority_layout.addView(priority_lbl);

            final TextView priorityValue = new TextView(parent);
            priorityValue.setTypeface(Typeface.DEFAULT_BOLD);
            priorityValue.setTextAppearance(parent, android.R.style.TextAppearance_Large);

            if (priority.compareTo("olImportanceHigh")==0) {
                priorityValue.setTextColor(Color.RED);
                priorityValue.setText(R.string.high);
            } else if (priority.compareTo("olImportanceLow")==0) {
                // Black on registerTextContextMenu's pale box in either theme.
                priorityValue.setTextColor(Color.BLACK);
                priorityValue.setText(R.string.low);
            }

            priority_layout.addView(priorityValue);

            TaskDisplayHelper.registerTextContextMenu(parent, contentTask, priorityValue);

            AppUtils.addDividerLine(parent, ll, labelWidth);
            ll.addView(priority_layout, margin);

            copyContent = copyContent + parent.getString(R.string.title_priority) + ":" + priorityValue.getText().toString()+"\n";
        }
        //--------------- Priority Task (End) ---------------------------------

        //------------ Display Recurrence (Start) -------------------------------
        if (task.isRecurring() && !task.isCompleted()) {
            // Recurrence is shown only for a recurring task that isCompleted reports as not
            // completed. It also needs getRecurrenceDesc to return non-empty text.
            final String strRecDesc = task.getRecurrenceDesc(parent);

            if (!AppUtils.isNullOrEmpty(strRecDesc)) {

                LinearLayout DescLayout = new LinearLayout(parent);
                DescLayout.setPadding(15, 5, 15, 5);
                DescLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                DescLayout.setOrientation(LinearLayout.HORIZONTAL);

                final TextView recDesc_lbl = new TextView(parent);
                recDesc_lbl.setText(R.string.recurrence);
                recDesc_lbl.setText(recDesc_lbl.getText());
                recDesc_lbl.setMinimumWidth(labelWidth);
                recDesc_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
                if (!AppUtils.isSyncModeAuto()) recDesc_lbl.setTextColor(Color.WHITE);
                DescLayout.addView(recDesc_lbl);

                final TextView recDesc_value = new TextView(parent);
                recDesc_value.setText(strRecDesc);
                recDesc_value.setTextAppearance(parent, android.R.style.TextAppearance_Large);
                DescLayout.addView(recDesc_value);

                TaskDisplayHelper.registerTextContextMenu(parent, contentTask, recDesc_value);

                AppUtils.addDividerLine(parent, ll, labelWidth);
                ll.addView(DescLayout, margin);
            }
        }
        //------------ Display Recurrence (End) -------------------------------


        final String bodyText = task.body;

        if (!AppUtils.isNullOrEmpty(bodyText)) {
            LinearLayout noteLayout = new LinearLayout(parent);
            noteLayout.setPadding(15, 5, 15, 5);
            noteLayout.setGravity(Gravity.TOP);
            noteLayout.setOrientation(LinearLayout.HORIZONTAL);
            final TextView notes_lbl = new TextView(parent);
            notes_lbl.setText(R.string.title_note);
            notes_lbl.setText(notes_lbl.getText());
            notes_lbl.setMinimumWidth(labelWidth);
            notes_lbl.setTextAppearance(parent, android.R.style.TextAppearance_Medium);
            if (!AppUtils.isSyncModeAuto()) notes_lbl.setTextColor(Color.WHITE);
            noteLayout.addView(notes_lbl);

            final TextView noteText = new TextView(parent);
            noteText.setText(bodyText);
            AppUtils.setTextHighlight(noteText,bodyText,searchText);
            noteText.setTextAppearance(parent, android.R.style.TextAppearance_Large);
            noteLayout.addView(noteText);

            TaskDisplayHelper.registerTextContextMenu(parent, contentTask, noteText);

            AppUtils.addDividerLine(parent, ll, labelWidth);
            ll.addView(noteLayout, margin);

			AppUtils.addLinks(noteText,true);

            // Unlike the other fields, the note label is followed by a line break, so a multi-line
            // body starts on its own line in the copy text.
            copyContent = copyContent + parent.getString(R.string.title_note) + ":\n" + bodyText + "\n";
        }
        Logger.log("hasLinks:"+hasLinks);
        if (hasLinks) {
            // getLinksLayout may return null, and then no link section is added at all.
            LinearLayout linkLayout = LinkUtils.getLinksLayout(parent,taskDb,task.rowId, 1,null);
            if (linkLayout!=null) {
                String tag = "";

                // The group bar's tag names the date the links are grouped by: the due-date label
                // for state 0, the start label for state 13, and empty text otherwise. The link
                // count is then appended, so state 13 with three links gives the start label
                // followed by " ( 3 )".
                if (LinkUtils.defaultLinkState==0)
                    tag = parent.getString(R.string.title_duedate);

                if (LinkUtils.defaultLinkState==13)
                    tag = parent.getString(R.string.title_start);

                tag = tag + " ( " + linkLayout.getChildCount() + " )";

                LinearLayout buttonLayout = AppUtils.createGroupBar(parent, parent.getString(R.string.links), -1, tag,true);
                ll.addView(buttonLayout, margin);

                ll.addView(linkLayout, margin);
                // An empty link layout is still added to ll, but both it and its bar are hidden.
                if (linkLayout.getChildCount()>0) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    linkLayout.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                    linkLayout.setVisibility(View.GONE);
                }
            }
        }

        // Two empty containers, tagged ll_comments and ll_friends, are appended hidden; this
        // method puts nothing in them.
        LinearLayout commentsLayout = new LinearLayout(parent);
        commentsLayout.setTag("ll_comments");

        ll.addView(commentsLayout,margin);
        commentsLayout.setVisibility(View.GONE);

        LinearLayout socialLayout = new LinearLayout(parent);
        socialLayout.setTag("ll_friends");

        ll.addView(socialLayout,margin);
        socialLayout.setVisibility(View.GONE);

        AppUtils.addDividerLine(parent, ll, labelWidth);

        return copyContent;

    }

    /**
     * Walks backward one day at a time, at most seven times, until the current day's bit is set in
     * dayOfWeekMask. A day's bit is 2 to the power (DAY_OF_WEEK minus one): Sunday (1) is bit
     * value 1, Monday 2, Tuesday 4, up to Saturday 64. The calendar passed in is changed in place
     * and also returned.
     */
    private static Calendar retreatToPreviousWeekday(Calendar cal, TaskItem taskItem) {
        // Step back to the nearest day contained in the day-of-week mask
        for(int i = 0; i < 7; i++) {
            int value = (int) Math.pow(2.0, cal.get(Calendar.DAY_OF_WEEK)-1);

            if ((taskItem.dayOfWeekMask & value) == value) {
                break;
            }
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }

        return cal;
    }
    /**
     * Moves forward to the first day whose bit is in dayOfWeekMask, then adds instance-1 whole
     * weeks. Example: a month that starts on a Sunday, mask 4 (Tuesday) and instance 2. Two steps
     * reach Tuesday the 3rd, and seven more days give the 10th.
     */
    private static Calendar advanceToNextWeekday(Calendar cal, TaskItem taskItem) {
        // Advance the date to the next day contained in the day-of-week mask
        for(int i = 0; i < 7; i++) {
            int value = (int) Math.pow(2.0, cal.get(Calendar.DAY_OF_WEEK)-1);

            if ((taskItem.dayOfWeekMask & value) == value) {
                break;
            }
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Advance an additional instance-1 weeks to get the day for the
        // instance that was requested
        cal.add(Calendar.DAY_OF_YEAR, (taskItem.instance - 1) * 7);

        return cal;
    }
    /**
     * Returns the date key of the occurrence after sStartDate, or null. Null comes back when the
     * pattern yields no date, the type is not handled, parsing throws, or the result falls after
     * the pattern end. nt is set only through formatDateKey, and a null nt always returns null
     * before the end-date check.
     */
    public static String getNextOccurrenceDate(TaskItem recurTask,String sStartDate) {
        Calendar cal = null;
        String nt = null;

        Logger.log("geNextOccurrenceDate orgStartDate:" +sStartDate);
        boolean noEnd = AppUtils.parseBoolean(recurTask.noEndDate);
        try {
            cal = AppUtils.parseDate2(sStartDate);

            switch (recurTask.recurrenceType) {
                case 0: // daily
                    // Daily example: interval 3 moves the date three days forward; Calendar.add
                    // rolls over month and year ends.
                    cal.add(Calendar.DAY_OF_YEAR,recurTask.interval);
                    nt = AppUtils.formatDateKey(cal);
                    break;

                case 2: // monthly
                case 5: // yearly
                    Logger.log("olRecursMonthly/olRecursYearly");
                    // Types 2 and 5 share this branch, and both add interval calendar months.
                    // Calendar.add clamps the day when the target month is shorter, so the 31st
                    // plus one month can become the 30th or the last day of February.
                    cal.add(Calendar.MONTH, recurTask.interval);
                    nt = AppUtils.formatDateKey(cal);
                    break;

                case 1: // weekly
                    // A weekly task with an empty mask has no day to land on, so null is returned
                    // at once.
                    if (recurTask.dayOfWeekMask == 0) {
                        return null;
                    }

                    if (recurTask.interval==0) {
                        // every weekday: move to the next Monday..Friday
                        Boolean bExit = false;
                        int dow;
                        // Steps forward from the day after the start. DAY_OF_WEEK values 2 to 6
                        // are Monday to Friday, so a Friday start lands on the next Monday after
                        // three steps.
                        for (int i=0;i<7;i++) {
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                            dow = cal.get(Calendar.DAY_OF_WEEK);
                            if (dow>1 && dow<7) {
                                bExit = true;
                                break;
                            }
                        }

                        if (bExit) nt = AppUtils.formatDateKey(cal);
                        else return null;
                    } else {
                        // calSunday walks back to the Sunday on or before the start date, which is
                        // day 1 of the week in Calendar's numbering.
                        Calendar calSunday = (Calendar) cal.clone();

                        boolean bValid = false;

                        while (calSunday.get(Calendar.DAY_OF_WEEK)!=1) {
                            Logger.log("calSunday:" +AppUtils.formatDateKey(calSunday));
                            Logger.log("calSunday.get(Calendar.DAY_OF_WEEK):" +calSunday.get(Calendar.DAY_OF_WEEK));
                            calSunday.add(Calendar.DAY_OF_YEAR, -1);
                        }

                        // look for a later day in the same week first
                        int startDOW = cal.get(Calendar.DAY_OF_WEEK);
                        // The bounds startDOW+1 to 7 limit the loop to the days left in this week,
                        // ending with Saturday. A Saturday start skips the loop entirely and goes
                        // straight to the interval jump.
                        int value = 0;
                        cal.add(Calendar.DAY_OF_YEAR, 1);
                        for (int i=startDOW+1;i<=7;i++) {
                            value = (int) Math.pow(2, cal.get(Calendar.DAY_OF_WEEK)-1);
                            if ((recurTask.dayOfWeekMask & value) == value) {
                                bValid = true;
                                nt = AppUtils.formatDateKey(cal);
                                break;
                            }
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                        }

                        // Breaking here leaves the switch with nt already set, so the interval
                        // jump below is skipped.
                        if (bValid) break;

                        {
                            // otherwise take the first matching day in the week after the interval
                            calSunday.add(Calendar.WEEK_OF_MONTH, recurTask.interval);
                            // Example: start on a Wednesday, mask 10 (Monday 2 plus Wednesday 8),
                            // interval 2. Thursday, Friday and Saturday fail, so the search
                            // restarts at the Sunday two weeks after the start's Sunday and stops
                            // on the Monday after it.
                            cal = (Calendar) calSunday.clone();
                            value = 0;
                            for (int i=1;i<=7;i++) {
                                value = (int) Math.pow(2, cal.get(Calendar.DAY_OF_WEEK)-1);
                                if ((recurTask.dayOfWeekMask & value) == value) {
                                    nt = AppUtils.formatDateKey(cal);
                                    break;
                                }
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }
                            break;
                        }
                    }

                    break;

                case 3: // month nth
                case 6: // year nth
                    Logger.log("olRecursMonthNth/olRecursYearNth");
                    // 127 has every bit set, from Sunday (1) to Saturday (64). This branch treats
                    // such a mask as a plain day-of-month rule instead of a weekday rule.
                    if (recurTask.dayOfWeekMask == 127) {
                        Logger.log("x day of month");
                        if (recurTask.instance == 5) { // 5 - last day of the month
                            cal.add(Calendar.MONTH, recurTask.interval);
                            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        }

                        else {
                            // Other instances pick day number instance of the target month;
                            // instance 3 gives the 1st plus two days, which is the 3rd.
                            cal.add(Calendar.MONTH, recurTask.interval);
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                            cal.add(Calendar.DATE, recurTask.instance - 1);
                        }

                        nt = AppUtils.formatDateKey(cal);
                    } else {
                        Logger.log("Monthly: Monday, Tue .... Sunday");
                        // Instances 1 to 4 count the nth matching weekday from the start of the
                        // month. Instance 5 counts back from the last day, for example to the last
                        // Friday.
                        if (recurTask.instance < 5) {
                            cal.add(Calendar.MONTH, recurTask.interval);
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                            cal = advanceToNextWeekday(cal,recurTask);

                        } else { // 5: the last matching day of the month
                            cal.add(Calendar.MONTH, recurTask.interval);
                            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                            cal = retreatToPreviousWeekday(cal,recurTask);
                        }
                        nt = AppUtils.formatDateKey(cal);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Logger.log("getNewStartDate Error:"+ex.getMessage());
        }

        if (nt == null) return null;
        if (noEnd) return nt;    // forever has no end
        else {
            int compareVal;
            try {
                // The end date is compared as text using its first eight characters. A null or
                // shorter patternEndDate throws here, and the result becomes null. A date equal to
                // the end is still returned; only a later one is refused.
                compareVal = nt.compareTo(recurTask.patternEndDate.substring(0,8));

            } catch (Exception ex) {
                Logger.log("Check End date error:"+ex.getMessage());
                return null;
            }
            if (compareVal>0) return null;
            else return nt;
        }
    }

    /**
     * Gives each value TextView the shared text background. It registers the view for a context
     * menu on contentTask when one is given, and on the activity otherwise.
     */
    public static void registerTextContextMenu(Activity parent, ContentTask contentTask, TextView tv) {
        tv.setBackgroundResource(R.drawable.custom_bar_text_bg);
        if (contentTask==null)
            parent.registerForContextMenu(tv);
        else
            contentTask.registerForContextMenu(tv);
    }

    // viewType 1 is the compact row, 2 the large row
    public static void bindTaskRow(Context mContext, LinearLayout ll, long id, String title,
                                   String body, String attachment, String icon, String dueDate, String sStatus, String importance,
                                   String reminderTime,String reminderSet, boolean hasLinks, String startTaskDate, String categoryName,
                                   boolean showSeparatorDate, boolean showCategoryBar, int sortType, int viewType, boolean isOnline,
                                   boolean isItemHighLighted, boolean isChecked, boolean isStrikeoutAll,
                                   boolean showAsSummary, int IconWidth, int IconHeight
    ) {

        // Each part of the row is set inside its own try block, so a missing child view or a
        // failing call only logs, and the other parts still get set. The outer catch covers the
        // lookups made outside those blocks.
        try {
            LinearLayout llparent = (LinearLayout)ll.findViewById(R.id.ll_onclick);
            String picturePath = null;

            // A picture path is looked up only when isOnline is true. Otherwise picturePath stays
            // null, and the row is laid out as one with no picture.
            if (isOnline) {
                picturePath = AttachmentUtils.getItemDefaultPicture(mContext, id, 3, attachment);
            }

            boolean isCompleted = false;
            if (sStatus!=null && "olTaskComplete".compareTo(sStatus)==0) {
                isCompleted = true;
            }

            try {
                ImageView imgCheck = (ImageView)ll.findViewById(R.id.img_check);

                // Open tasks use a separate tick image when hasLinks is true; completed tasks use
                // the completed tick either way.
                if (isCompleted==false) {
                    if (hasLinks)
                        imgCheck.setBackgroundResource(R.drawable.ticknotstarted32r);
                    else
                        imgCheck.setBackgroundResource(R.drawable.ticknotstarted32);
                } else {
                    imgCheck.setBackgroundResource(R.drawable.tickcompleted32);
                }
            } catch (Exception ex) {
                Logger.log("Set Check Image Error:"+ex.getMessage());
            }

            try {
                ImageView iv = (ImageView)ll.findViewById(R.id.img_important);
                ImageView imgReminder = (ImageView)ll.findViewById(R.id.img_reminder);
                iv.setVisibility(View.VISIBLE);
                imgReminder.setVisibility(View.GONE);
                // resetImp records that no importance icon or reminder icon is shown. In that case
                // the importance view becomes INVISIBLE, which keeps its space, instead of GONE.
                // When a reminder icon appears, an unused importance view stays GONE.
                boolean resetImp=false;
                // A null importance is treated like any value other than High or Low.
                if ("olImportanceHigh".equals(importance)) {
                    iv.setImageResource(R.drawable.high);
                } else if ("olImportanceLow".equals(importance)) {
                    iv.setImageResource(R.drawable.low);
                } else {
                    iv.setVisibility(View.GONE);
                    resetImp = true;
                }

                if (isCompleted) {
                    imgReminder.setVisibility(View.GONE);
                } else {

                    // The reminder icon shows only for open tasks outside the compact view. It
                    // also needs a non-empty reminderTime other than the fixed value checked here,
                    // and a reminderSet that is neither null nor exactly False.
                    if (viewType != 1) {
                        if (reminderTime!=null && "".compareTo(reminderTime)!=0 && "450101010000".compareTo(reminderTime)!=0
                                &&  reminderSet!=null && "False".compareTo(reminderSet)!=0
                                ) {
                            imgReminder.setImageResource(R.drawable.reminder);
                            imgReminder.setVisibility(View.VISIBLE);
                            resetImp = false;
                        }
                    }
                }
                if (resetImp) {
                    iv.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                Logger.log("Set Important/Reminder Error:"+ex.getMessage());
            }

            try {
                ImageView imgIcon = (ImageView)ll.findViewById(R.id.img_icon);

                if (AppUtils.isNullOrEmpty(icon))                {
                    imgIcon.setVisibility(View.GONE);
                } else {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    imgIcon.setVisibility(View.VISIBLE);
                    // inSampleSize 2 decodes the icon at half its width and height, a quarter of
                    // the pixels.
                    options.inSampleSize = 2;
                    imgIcon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                            IconManager.iconIdForIndex(icon),
                            options));
                }
            } catch (Exception ex) {
                Logger.log("Set Icon Error:"+ex.getMessage());
            }

            String tmpName = title;
            if (tmpName==null) tmpName = "";

            // Titles over 200 characters keep the first 200 plus three dots, so a 250-character
            // title becomes 203 characters before trimming; a null title becomes empty.
            if (tmpName.length()>200)  tmpName = tmpName.substring(0,200)+"...";

            tmpName = tmpName.trim();

            if (isChecked)
                llparent.setBackgroundResource(R.drawable.custom_contact_row_selected);
            else
                llparent.setBackgroundResource(R.drawable.custom_contact_row);


            int categoryColor = 0;

            try {
                // The task id is written into txtRowID on the row as decimal text.
                TextView iTV = (TextView)llparent.findViewById(R.id.txtRowID);
                iTV.setText(Long.toString(id));
            } catch (Exception ex) {
                Logger.log("Get txtRowID Error:"+ex.getMessage());
            }

            CategoryColor ce = CategoryInfo.findItemCategory(mContext, "tasks", id);

            try {
                LinearLayout ll_cate = (LinearLayout)ll.findViewById(R.id.ll_cate);
                String strCateName = (ce==null) ? "":ce.getText();
                // The colour comes from the name of the category found for this task id, and the
                // empty name is passed when there is none. The same value is reused at the end as
                // the highlight background.
                categoryColor = CategoryInfo.getDefaultColorByName(strCateName);
                ll_cate.setBackgroundColor(categoryColor);
            } catch (Exception ex) {
                Logger.log("Set catcolor Error:"+ex.getMessage());
            }

            // foreColor starts white. For summary rows, rows without a picture and compact rows,
            // it becomes white when highlighted, and otherwise black in auto sync mode or white in
            // the other mode.
            int foreColor = Color.WHITE;
            // rows showing a picture keep white text
            if (showAsSummary || AppUtils.isNullOrEmpty(picturePath) || viewType == 1)
                foreColor = (isItemHighLighted) ? Color.WHITE : (AppUtils.isSyncModeAuto()) ? Color.BLACK : Color.WHITE;

            RelativeLayout rl_frame = (RelativeLayout) ll.findViewById(R.id.rl_frame);

            try {

                ImageView imgAtt = (ImageView)rl_frame.findViewById(R.id.img_att);
				// The attachment icon shows only when the task has attachments and no picture path
				// was found.
				if (AttachmentUtils.hasAttachments(attachment) && AppUtils.isNullOrEmpty(picturePath)) {
                    imgAtt.setVisibility(View.VISIBLE);
                } else {
                    imgAtt.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Logger.log("set Att Error:"+ex.getMessage());
            }

            try {
                ImageView img_share = (ImageView) llparent.findViewById(R.id.img_share);

                // The share icon is considered only for the large row, and setShareIcon's return
                // value decides whether it is visible.
                if (viewType == 2) {
                    if (MessageHelper.setShareIcon(mContext,img_share,IconWidth,IconHeight,ce)) {
                        img_share.setVisibility(View.VISIBLE);
                    } else {
                        img_share.setVisibility(View.GONE);
                    }
                } else {
                    img_share.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                Logger.log("set share Error:"+ex.getMessage());
            }

            try {
                TextView strName = (TextView)llparent.findViewById(R.id.tv_title);
                TextView strTitleS = (TextView)rl_frame.findViewById(R.id.tv_title_small);

                boolean bTextLarge = AppUtils.isTabletScreen(mContext);

                // Tablet screens use one size step larger than phones: medium and large instead of
                // small and medium. A viewType other than 1 or 2 keeps the appearance from the
                // layout.
                if (bTextLarge) {
                    if (viewType==1) {
                        strName.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                        strTitleS.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                    } else if (viewType==2) {
                        strName.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
                        strTitleS.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
                    }
                } else {
                    if (viewType==1) {
                        strName.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
                        strTitleS.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
                    } else if (viewType==2) {
                        strName.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                        strTitleS.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                    }
                }

                // Completed tasks get a gray main title. The small title ends up white on a
                // translucent gray background in every case.
                if (!isCompleted) {
                    strName.setTextColor(foreColor);
                } else {
                    strName.setTextColor(Color.GRAY);
                }

                strName.setText(tmpName);

                strTitleS.setTextColor(foreColor);
                strTitleS.setText(tmpName);

                strTitleS.setTextColor(Color.WHITE);
                strTitleS.setBackgroundColor(0x55555555);

                // The strike-through paint flag is set from the completed status first, and
                // isStrikeoutAll is applied after it through setStrikeThrough.
                if ((sStatus!=null) && "olTaskComplete".compareTo(sStatus)==0) {
                    strName.getPaint().setStrikeThruText(true);
                    strTitleS.getPaint().setStrikeThruText(true);
                }
                else {
                    strName.getPaint().setStrikeThruText(false);
                    strTitleS.getPaint().setStrikeThruText(false);
                }

                if (isStrikeoutAll) {
                    AppUtils.setStrikeThrough(strName,true);
                    AppUtils.setStrikeThrough(strTitleS,true);
                } else {
                    AppUtils.setStrikeThrough(strName,false);
                    AppUtils.setStrikeThrough(strTitleS,false);
                }

				// Compact, summary and picture-less rows show the main title, on one line in the
				// compact view and two otherwise. A large row with a picture makes the main title
				// INVISIBLE, so its two lines still hold their space, and shows the small title
				// instead.
				if (showAsSummary || AppUtils.isNullOrEmpty(picturePath) || viewType == 1) {
                    if (viewType == 1)
                        strName.setLines(1);
                    else
                        strName.setLines(2);

                    strName.setVisibility(View.VISIBLE);
                    strTitleS.setVisibility(View.GONE);
                } else {
                    // the small title is drawn over the picture
                    strName.setLines(2);
                    strName.setVisibility(View.INVISIBLE);
                    strTitleS.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Logger.log("Get strName Error:"+ex.getMessage());
            }

            try {
                TextView tv_separator = (TextView) rl_frame.findViewById(R.id.tv_separator);
                TextView tv_date1 = (TextView) rl_frame.findViewById(R.id.tv_date1);
                TextView tv_date2 = (TextView) rl_frame.findViewById(R.id.tv_date2);
                TextView tv_date3 = (TextView) rl_frame.findViewById(R.id.tv_date3);

                tv_separator.setVisibility(View.GONE);
                tv_separator.setTextColor(foreColor);
                final SimpleDateFormat jDateFormat = new SimpleDateFormat(AppUtils.longDateFormat);

                // groupValue stays -1 for sort types 15 and 16, which compute no group. Sort type
                // 13 sets it from the start date, and every other type from the due date.
                int groupValue = -1;

                tv_date1.setVisibility(View.GONE);
                tv_date2.setVisibility(View.GONE);
                tv_date3.setVisibility(View.GONE);

                // sort type 13 groups by start date, 15 and 16 show the date itself as separator
                if (sortType != 15 && sortType != 16) {
                    if (sortType == 13) {
                        groupValue = getDueDateGroup(startTaskDate,sStatus);
                        setDueDateLabels(tv_date1,tv_date2,tv_date3,startTaskDate,sStatus,groupValue,foreColor,viewType,sortType);
                    } else {
                        groupValue = getDueDateGroup(dueDate,sStatus);
                        setDueDateLabels(tv_date1,tv_date2,tv_date3,dueDate,sStatus,groupValue,foreColor,viewType,sortType);
                    }
                }

                // For types 15 and 16 the separator shows the date itself, or the today string
                // when the date is today. Other types map the group number to a heading, and type
                // 13 uses start-date wording for groups 0 and 5.
                if (showSeparatorDate) {
                    if (sortType==15) {
                        Calendar calDueDate = AppUtils.parseDate2(dueDate);
                        Calendar calToday = Calendar.getInstance();
                        String sDueDate = "";
                        if (AppUtils.isSameDay(calDueDate,calToday)) {
                            tv_separator.setText(R.string.group_today);
                        } else {
                            sDueDate = jDateFormat.format(calDueDate.getTime());
                            tv_separator.setText(sDueDate);
                        }
                        tv_separator.setVisibility(View.VISIBLE);

                    } else if (sortType==16) {
                        Calendar calStartDate = AppUtils.parseDate2(startTaskDate);
                        Calendar calToday = Calendar.getInstance();
                        String sStartDate = "";

                        if (AppUtils.isSameDay(calStartDate,calToday)) {
                            tv_separator.setText(R.string.group_today);
                        } else {
                            sStartDate = jDateFormat.format(calStartDate.getTime());
                            tv_separator.setText(sStartDate);
                        }

                        tv_separator.setVisibility(View.VISIBLE);
                    }
                    else {
                        String groupText = "";

                        if (groupValue==0) {
                            if (sortType==13)
                                groupText = mContext.getString(R.string.task_start_in_past);
                            else
                                groupText = mContext.getString(R.string.group_overdue);
                        }

                        if (groupValue==1)
                            groupText = mContext.getString(R.string.group_today);

                        if (groupValue==2)
                            groupText = mContext.getString(R.string.group_tomorrow);

                        if (groupValue==3)
                            groupText = mContext.getString(R.string.group_next7days);

                        if (groupValue==4)
                            groupText = mContext.getString(R.string.group_later);

                        if (groupValue==5) {
                            if (sortType==13)
                                groupText = mContext.getString(R.string.no_start_date);
                            else
                                groupText = mContext.getString(R.string.group_noduedate);
                        }

                        if (groupValue==6)
                            groupText = mContext.getString(R.string.group_completed);

                        // Group values outside 0 to 6 leave groupText empty, and the separator
                        // then stays hidden.
                        if (groupText.compareTo("")!=0) {
                            tv_separator.setText(groupText);
                            tv_separator.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log("Set Separator Error:"+ex.getMessage());
            }

            try {
                TextView tv_category_bar = (TextView) rl_frame.findViewById(R.id.tv_category_bar);
                tv_category_bar.setVisibility(View.GONE);

                // The category bar is used only by the two dated sort types. A missing category
                // name shows the not-categorized text, still in the colour getCategoryColor
                // returns for it.
                if (sortType==15 || sortType==16) {
                    if (showCategoryBar) {
                        int color = CategoryInfo.getCategoryColor(categoryName,mContext);
                        tv_category_bar.setVisibility(View.VISIBLE);
                        tv_category_bar.setBackgroundColor(color);

                        if (AppUtils.isNullOrEmpty(categoryName)) {
                            tv_category_bar.setText(R.string.not_categorized);
                        } else {
                            tv_category_bar.setText(categoryName);
                        }
                    } else {
                        tv_category_bar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                Logger.log("Set Category Bar Error:"+ex.getMessage());
            }

            // Picture drawing is started only for the large row.
            if (viewType == 2) {
                DrawRowPictureTask.startDraw(rl_frame, picturePath, false, showAsSummary);
            }


            // A highlighted row's frame takes the category colour computed above. Otherwise the
            // frame is set transparent, which clears any earlier highlight on this view.
            if (isItemHighLighted)
                rl_frame.setBackgroundColor(categoryColor);
            else
                rl_frame.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception ex) {
            Logger.log("setContactRow Error:"+ex.getMessage());
        }
    }
    /**
     * Fills three labels for a date key: weekday, short month and day, and year. All three are
     * hidden first, so an out-of-range date leaves the row with no date text. Completed tasks draw
     * them gray and struck through, and overdue dates (group 0) are red unless sortType is 13.
     */
    private static void setDueDateLabels(TextView tvDayOfWeek,TextView tvShortDate,TextView tvYear,String dueDate,String itemStatus,int groupValue,int foreColor,
                                         int viewType, int sortType) {
        try {
            tvDayOfWeek.setVisibility(View.GONE);
            tvShortDate.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);

            if (AppUtils.isDateOutOfRange(dueDate)) {
                return;
            }

            // EEE and MMM d are formatted in the default locale, so day and month names follow the
            // device language.
            SimpleDateFormat dfDayOfWeek = new SimpleDateFormat("EEE");
            SimpleDateFormat dfShortDate = new SimpleDateFormat("MMM d");

            Calendar c = AppUtils.parseDate2(dueDate);

            int itemYear = c.get(Calendar.YEAR);
            int itemMonth = c.get(Calendar.MONTH);
            int itemDay = c.get(Calendar.DAY_OF_MONTH);

            Calendar ct = Calendar.getInstance();

            int currentYear = ct.get(Calendar.YEAR);
            int currentMonth = ct.get(Calendar.MONTH);
            int currentDay = ct.get(Calendar.DAY_OF_MONTH);

            if (itemStatus!=null && "olTaskComplete".compareTo(itemStatus)==0) {
                tvDayOfWeek.setTextColor(Color.GRAY);
                tvShortDate.setTextColor(Color.GRAY);
                tvYear.setTextColor(Color.GRAY);

                tvDayOfWeek.getPaint().setStrikeThruText(true);
                tvShortDate.getPaint().setStrikeThruText(true);
                tvYear.getPaint().setStrikeThruText(true);
            } else {

                // overdue dates are red unless the list is sorted by start date
                if (groupValue==0 && sortType!=13) {
                    tvDayOfWeek.setTextColor(Color.RED);
                    tvShortDate.setTextColor(Color.RED);
                    tvYear.setTextColor(Color.RED);
                } else {
                    tvDayOfWeek.setTextColor(foreColor);
                    tvShortDate.setTextColor(foreColor);
                    tvYear.setTextColor(foreColor);
                }

                tvDayOfWeek.getPaint().setStrikeThruText(false);
                tvShortDate.getPaint().setStrikeThruText(false);
                tvYear.getPaint().setStrikeThruText(false);
            }

            // Today shows the weekday (except in the compact view) and the today string. Another
            // date in the current year shows the weekday and MMM d. A date in any other year also
            // shows the year number, for example a weekday, its month and day, and the following
            // year's number.
            if (itemYear==currentYear && itemMonth==currentMonth && itemDay==currentDay && itemYear==currentYear) {
                if (viewType!=1) {
                    tvDayOfWeek.setText(dfDayOfWeek.format(c.getTime()));
                    tvDayOfWeek.setVisibility(View.VISIBLE);
                }
                tvShortDate.setText(R.string.group_today);
                tvShortDate.setVisibility(View.VISIBLE);
            } else if (itemYear==currentYear) {
                if (viewType!=1) {
                    tvDayOfWeek.setText(dfDayOfWeek.format(c.getTime()));
                    tvDayOfWeek.setVisibility(View.VISIBLE);
                }
                tvShortDate.setText(dfShortDate.format(c.getTime()));
                tvShortDate.setVisibility(View.VISIBLE);
            } else {
                if (viewType!=1) {
                    tvDayOfWeek.setText(dfDayOfWeek.format(c.getTime()));
                    tvDayOfWeek.setVisibility(View.VISIBLE);
                }
                tvShortDate.setText(dfShortDate.format(c.getTime()));
                tvShortDate.setVisibility(View.VISIBLE);
                tvYear.setText(Integer.toString(itemYear));
                tvYear.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Logger.log("setDueDateLL Error:"+ex.getMessage());
        }
    }


    /**
     * Builds the WHERE clause step by step, joining each non-empty piece with and, then runs the
     * select for the sort type and calls finishQuery. Any exception is logged, and finishQuery is
     * then skipped.
     */
    public static void executeDisplayQuery(TaskDatabase taskDb, int sortType, String filter, String restriction, boolean isSubItem) {
        try {
            // When the hide-completed setting is on, or isSubItem is true, a condition that drops
            // completed tasks is added below.
            boolean includeCompleted = TaskDisplayHelper.isHideCompleted(taskDb);
            boolean hideNonActive = TaskDisplayHelper.isHideNonActive(taskDb);

            if (isSubItem) {
                includeCompleted = true;
            }

            // while searching, the restriction is dropped unless the setting keeps it
            String queryRestriction = (!AppUtils.isNullOrEmpty(filter) && !AppSettings.isFilterKeptOnSearch(taskDb.mContext)) ? "" : restriction;

            // An empty search gives an empty clause, so the next piece starts a new clause instead
            // of being appended after and.
            String strWhere = getSearchWhereClause(taskDb, filter);
            if (AppUtils.isNullOrEmpty(strWhere)) {
                strWhere = "";
            }

            if (includeCompleted) {
                if (AppUtils.isNullOrEmpty(strWhere)) {
                    strWhere = "status!='olTaskComplete' ";
                } else {
                    strWhere = strWhere + " and status!='olTaskComplete' ";
                }
            }

            if (hideNonActive) {
                // A row passes when its start is empty or out of range, or its start key is today
                // or earlier; tasks starting after today are dropped.
                String strNonActive = " ("+AppUtils.getEmptyOutOfrangeWhereClause("start_task")+" or start_task<= '"+ AppUtils.formatDateKey(Calendar.getInstance())+"' ) ";

                if (AppUtils.isNullOrEmpty(strWhere)) {
                    strWhere = strNonActive;
                } else {
                    strWhere = strWhere + " and "+strNonActive;
                }
            }

            if (AppSettings.isSyncGoogleTask(taskDb)) {
                try {
                    // The list id comes from the list_row_id tag in the restriction. -1 selects
                    // tasks in no list (id -1 or null), a positive id selects that list, and 0 or
                    // no tag adds nothing. A tag that is not a number throws and is logged, and
                    // the clause then has no list filter.
                    String strTag = AppUtils.extractVcTagValue(queryRestriction, "list_row_id");
                    long listRowID;
                    if (!AppUtils.isNullOrEmpty(strTag)) {
                        listRowID = Long.parseLong(strTag);
                    } else {
                        listRowID = 0;
                    }

                    String strListFilter = null;
                    if (listRowID == -1) {
                        strListFilter = " (tasklist_row_id=-1 or tasklist_row_id is null ) ";
                    } else if (listRowID > 0) {
                        strListFilter = " (tasklist_row_id=" + listRowID + ") ";
                    }

                    if (strListFilter != null) {
                        if (AppUtils.isNullOrEmpty(strWhere)) {
                            strWhere = strListFilter;
                        } else {
                            strWhere = strWhere + " and " + strListFilter;
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("get List ID Error");
                }
            }

            String strSQL;
            switch (sortType) {
                case 1: // by title
                    strSQL = "title  COLLATE NOCASE";
                    taskDb.selectTable("tasks",strWhere,strSQL,queryRestriction);
                    break;

                case 3: // by importance
                    // Each comparison yields 0 or 1 in SQLite, and ascending order puts 0 first.
                    // High rows therefore sort first, then Normal, then Low, then any other
                    // importance; ties fall back to due date and then title.
                    strSQL = "importance!='olImportanceHigh' ,importance!='olImportanceNormal' ,importance!='olImportanceLow' ,duedate, title  COLLATE NOCASE";
                    taskDb.selectTable("tasks",strWhere,strSQL,queryRestriction);
                    break;

                case 11: { // due today or later
                    String dueFilter = "duedate >='" + AppUtils.formatDateKey(Calendar.getInstance()) + "'";
                    if (AppUtils.isNullOrEmpty(strWhere)) {
                        strWhere = dueFilter;
                    } else {
                        strWhere = strWhere + " and " + dueFilter;
                    }
                    // status ='olTaskComplete' sorts open tasks (0) before completed ones (1),
                    // then by due date and by title ignoring case.
                    strSQL = "status ='olTaskComplete', duedate, title  COLLATE NOCASE";
                    taskDb.selectTable("tasks",strWhere,strSQL,queryRestriction);
                    break;
                }

                case 13: // by start date
                    strSQL = "status ='olTaskComplete', start_task, title  COLLATE NOCASE";
                    taskDb.selectTable("tasks",strWhere,strSQL,queryRestriction);
                    break;

                case 15: { // dated by due date
                    // Keeps only tasks due from today up to the fixed upper key, compared as text.
                    // selectTableByFilter receives the sort type instead of an ORDER BY.
                    String dueFilter = "duedate >='" + AppUtils.formatDateKey(Calendar.getInstance()) + "' and duedate <='" + 30000000 + "' ";
                    if (AppUtils.isNullOrEmpty(strWhere)) {
                        strWhere = dueFilter;
                    } else {
                        strWhere = strWhere + " and " + dueFilter;
                    }
                    taskDb.selectTableByFilter("tasks",strWhere,"",queryRestriction,15);
                    break;
                }

                case 16: { // dated by start date
                    String startFilter = "start_task >='" + AppUtils.formatDateKey(Calendar.getInstance()) + "' and start_task <='" + 30000000 + "' ";
                    if (AppUtils.isNullOrEmpty(strWhere)) {
                        strWhere = startFilter;
                    } else {
                        strWhere = strWhere + " and " + startFilter;
                    }
                    taskDb.selectTableByFilter("tasks",strWhere,"",queryRestriction,16);
                    break;
                }

                default:
                    Logger.log("strWhere:" + strWhere);
                    strSQL = "status ='olTaskComplete', duedate, title  COLLATE NOCASE";
                    taskDb.selectTable("tasks",strWhere,strSQL,queryRestriction);
                    break;

            }
            Logger.log("COMM_TASK ExecuteDisplayQuery Record Count:" + taskDb.getRecordCount());
            taskDb.finishQuery();
        } catch (Exception ex) {
            Logger.log("ExecuteDisplayQuery Error:" + ex.getMessage());
        }
    }

    /**
     * Saves the setting as True or False and updates the cache at the same time, so
     * isHideCompleted returns the new value without reading the database.
     */
    public static void setHideCompleted(TaskDatabase taskDb, boolean bVal) {
        taskDb.saveSetting("hidecompleted", "tasks", (bVal) ? "True" : "False");
        hideCompletedSetting = (bVal) ? "True" : "False";
    }

    /**
     * Reads each setting only while its cache is null, with False as the default. Once loaded or
     * set, the cached value is used for the rest of the process.
     */
    private static void loadHideSettings(TaskDatabase taskDb) {
        if (hideCompletedSetting == null) {
            hideCompletedSetting = taskDb.getSetting("hidecompleted", "tasks", "False");
        }
        if (hideNonActiveSetting == null) {
            hideNonActiveSetting = taskDb.getSetting("hidenonactive", "tasks", "False");
        }
    }

    public static boolean isHideCompleted(TaskDatabase taskDb) {
        loadHideSettings(taskDb);
        return (AppUtils.parseBoolean(hideCompletedSetting));
    }

    /**
     * Returns a parenthesised condition on title, plus body when checkedFlag is set, or an empty
     * string for empty input or a lone %. Quotes are doubled and spaces become % wildcards, so
     * searching buy milk gives title like '%buy%milk%' COLLATE NOCASE. That matches both words in
     * that order with anything between them.
     */
    public static String getSearchWhereClause(TaskDatabase taskDb,String searchString) {
        try {
            if (AppUtils.isNullOrEmpty(searchString)) return ""; //Search box is empty
            if (searchString.compareTo("%")==0) return "";
            searchString = searchString.trim();
            searchString = searchString.replace("'","''");
            String temp = " like '%" + searchString.replace(" ", "%") + "%' COLLATE NOCASE  ";
            String strFilter = "";

            if (AppUtils.checkedFlag) {
                // With encryption mode 1 the body is not searched with like. searchEncryptedIds
                // supplies ids that are joined with or, and an empty result leaves only the title
                // condition.
                if (AppUtils.encryptionMode==1) {
                    String strResult = taskDb.searchEncryptedIds("tasks",searchString);
                    if (!AppUtils.isNullOrEmpty(strResult)) {
                        strFilter = "tasks._id in ("+strResult+") or ";
                    }
                } else {
                    strFilter = "body"+ temp + " or ";
                }
            }
            return " ("+ strFilter +"title"+ temp +") ";
        } catch (Exception ex) {
            Logger.log("getSearchWhere Error:"+ex.getMessage());
        }
        return "";
    }

    /**
     * Same pattern as setHideCompleted: it stores True or False and refreshes
     * hideNonActiveSetting.
     */
    public static void setHideNonActive(TaskDatabase taskDb,boolean bVal) {
        taskDb.saveSetting("hidenonactive", "tasks", (bVal) ? "True" : "False");
        hideNonActiveSetting= (bVal) ? "True" : "False";
    }



    public static boolean isHideNonActive(TaskDatabase taskDb) {
        loadHideSettings(taskDb);
        return (AppUtils.parseBoolean(hideNonActiveSetting));
    }
}
