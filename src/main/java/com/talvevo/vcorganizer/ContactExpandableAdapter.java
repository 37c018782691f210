/*
 * Turns categorized contacts into group and child rows for an Android expandable list. configure
 * stores the filter and sort settings and then calls loadCategories. loadCategories queries
 * category rows through the shared TaskDatabase and builds two parallel arrays: group headers, and
 * per-group child lists that ensureChildList creates lazily. Row views are built once with string
 * tags and later rebound by finding those tags, so each create method and its bind method must
 * stay in step. A multi-select state drives row highlighting, the action menu and
 * collectSelectedIds. collectSelectedIds fills rowIds, which the background tasks and edit/view
 * helpers read.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ContactExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Row id highlighted when multi-select is off; both constructors start it at -1, so no row
     * matches until it is set.
     */
    public long selectedId;
    int screenWidth;
    int screenHeight;
    /**
     * Square photo size taken from the row-height setting, with a 10 px right margin. Every child
     * row's photo container uses this one object, and bindChildRow applies it again on reused
     * rows.
     */
    LinearLayout.LayoutParams photoParams;
    Context hostContext;
    /**
     * Shared database cursor. loadCategories runs the category query on it and walks it row by
     * row. It also supplies the row-height setting and the context for the action-menu dialog.
     */
    TaskDatabase cursor;
    /**
     * Host for the non-tab constructor only. The tab constructor leaves it null and sets activity
     * instead, so exactly one of the two host references is set, as hostIsTab records.
     */
    VCContactpad contactPad;
    Activity activity;
    boolean includeAll;
    int rowHeight;
    /**
     * Value from AppUtils.getContactApiLevel. When it is 1, names come from the FullName and
     * CompanyName columns; any other value builds names from the separate first, middle and last
     * columns.
     */
    int nameOrder;
    int sortMode;
    /**
     * Picks the text shown on each contact row. 4 puts the company first, 9 shows the full name
     * with the mailing country, and 14 shows FileAs. Only 4 and 9 add a second text line, tagged
     * "t2".
     */
    int sortField;
    int folderId;
    /**
     * Never null after configure: a null or blank argument is stored as "".
     */
    String filterText;
    /**
     * Passed to the category query and parsed for a "cate_names" tag value. When that value is
     * empty, loadCategories may add a leading not-categorized group.
     */
    String folderKey;
    SimpleDateFormat dateFormat;
    /**
     * Group headers in display order, sized exactly to the query result, plus one leading slot
     * when a not-categorized group is present.
     */
    private ContactCategoryRow[] categories;
    /**
     * Parallel to categories. An entry stays null until ensureChildList builds it. reload and
     * releaseChildLists close each entry and set it back to null.
     */
    private ContactChildList[] categoryItems;
    boolean showShareIcons;
    /**
     * Set only by enterSelectionMode(true), and nothing in this class clears it. While it is set,
     * exitMultiSelect returns at once, reload keeps multi-select on, and the menu omits cancel and
     * the editing actions.
     */
    private boolean selectionLocked;
    boolean multiSelectMode;
    /**
     * Flips the meaning of selectedIds. When false, the set lists the chosen rows; when true, it
     * lists the rows left out of an all-rows selection.
     */
    boolean selectAllMode;
    /**
     * When true, showActionMenu returns without building a dialog. The constructors start it at
     * false.
     */
    boolean menuDisabled;
    HashSet<Long> selectedIds;
    /**
     * True only for the tab constructor. It decides whether progress, context-menu and copy/open
     * calls go to the MainTabActivity cast of activity or to contactPad.
     */
    boolean hostIsTab;
    /**
     * Output buffer of collectSelectedIds, cleared and rebuilt on every call. editSelectedContact,
     * viewSelectedContact and getSelectedIdsString read it right after rebuilding it.
     */
    ArrayList<Long> rowIds;
    /**
     * Action codes that showActionMenu appends to menuAction alongside each label. The list at
     * index i holds the code for menu item i, which is how the click listener maps a chosen
     * position back to an action.
     */
    final int actionSelectAll = 0;
    final int actionClearAll = 1;
    final int actionCancelSelect = 2;
    final int actionDelete = 10;
    final int actionCategorize = 11;
    final int actionCopyPaste = 13;
    final int actionClearCategories = 14;
    final int actionFlagSet = 15;
    final int actionAddFavorite = 16;
    final int actionRemoveFavorite = 17;
    final int actionMultiSelect = 20;

    /**
     * Non-tab setup. The context must be a VCContactpad because of the cast, and activity stays
     * null. The field defaults are set before configure runs, since configure ends by loading
     * categories.
     */
    public ContactExpandableAdapter(TaskDatabase tasks, Context context, int folderId, String filterText,String folderKey,int sortMode, int sortField,boolean includeAll) {
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        showShareIcons=false;
        selectAllMode=false;
        menuDisabled=false;
        selectedIds=new HashSet<Long>();
        rowIds=new ArrayList<Long>();
        cursor=tasks;
        selectedId = -1;
        contactPad= (VCContactpad) context;
        this.categories = null;
        this.categoryItems = null;
        activity = null;
        hostIsTab=false;
        configure(context,folderId,filterText,folderKey,sortMode,sortField,includeAll);
    }
    /**
     * Tab setup. This overload sets hostIsTab to true by itself and casts the context to Activity,
     * which is later cast to MainTabActivity. contactPad stays null.
     */
    public ContactExpandableAdapter(TaskDatabase tasks, Context context, int folderId,String filterText,String folderKey, int sortMode, int sortField,boolean includeAll,boolean isTab) {
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        showShareIcons=false;
        selectAllMode=false;
        menuDisabled=false;
        selectedIds=new HashSet<Long>();
        rowIds=new ArrayList<Long>();
        cursor=tasks;
        selectedId = -1;
        hostIsTab=true;
        activity=(Activity)context;
        this.categories = null;
        this.categoryItems = null;
        configure(context,folderId,filterText,folderKey,sortMode,sortField,includeAll);
    }
    /**
     * Order matters here. includeAll, filterText and folderKey must be stored before
     * loadCategories, because the query reads them. The row-height setting must be read before any
     * row is built, because photoParams comes from it.
     */
    void configure(Context context,int folderId,String filterText,String folderKey,int sortMode,int sortField,boolean includeAll){
        nameOrder=AppUtils.getContactApiLevel();
        showShareIcons=AppUtils.isAccountActive(context);
        this.sortField =sortField;
        this.includeAll=includeAll;
        this.sortMode=sortMode;
        this.folderKey=folderKey;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (AppUtils.isNullOrEmpty(filterText)) {
            this.filterText = "";
        } else {
            this.filterText = filterText;
        }
        this.folderId=folderId;
        this.hostContext=context;
        // rowHeight holds ContactViewBuilder.getTextSize for the row-height setting, while the
        // photo side comes from ContactViewBuilder.getRowHeight for the same setting.
        rowHeight= ContactViewBuilder.getTextSize(context, AppSettings.getRowHeight(cursor));
        int photoWidth=ContactViewBuilder.getRowHeight(context, AppSettings.getRowHeight(cursor));
        photoParams=new LinearLayout.LayoutParams(photoWidth,photoWidth);
        photoParams.setMargins(0,0,10,0);
        // Runs last, so every field the query and the group headers need is already set.
        loadCategories();
    }
    @Override
    public Object getChild(int groupPos, int childPos) {
        // Child data is read through the child list's cursor in getChildView, not returned as
        // objects. This call only makes sure that list exists.
        ensureChildList(groupPos);
        return null;
    }
    @Override
    public long getChildId(int groupPos, int childPos) {
        ensureChildList(groupPos);
        // Delegates to the lazily built list for the row id at that position. If building the list
        // failed, the entry is still null and this throws.
        return categoryItems[groupPos].getRowId(childPos);
    }
    @Override
    public int getChildrenCount(int groupPos) {
        // The list view's first count request for a group is what triggers building that group's
        // child list.
        ensureChildList(groupPos);
        return categoryItems[groupPos].getCount();
    }
    @Override
    public Object getGroup(int groupPos) {
        return null;
    }
    @Override
    public int getGroupCount() {
        // Matches the array size that loadCategories chose, including the optional not-categorized
        // slot.
        return categories.length;
    }
    String getGroupKey(int groupPos) {
        return categories[groupPos].getLabel();
    }
    @Override
    public long getGroupId(int groupPos) {
        // Id of the category row from the query. The not-categorized group is created with id -1.
        return categories[groupPos].getRowId();
    }
    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View cview, ViewGroup parent) {
        // A null convertView means a fresh header must be built. Otherwise the view is assumed to
        // come from createGroupView and is rebound through its tags.
        if (cview == null) {
            return createGroupView(groupPos, isExpanded);
        }
        return bindGroupView((LinearLayout) cview, groupPos, isExpanded);
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from a query that reload can rerun, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Clicks are handled by the listeners attached to each row view in newChildRow, not by
        // list selection.
        return false;
    }
    /**
     * Builds labels and action codes in parallel, in a fixed order. Example: multi-select off, not
     * locked, one row selected gives 8 items: multi-select mode, delete, categorize, clear
     * categories, add favorite, remove favorite, flag set, copy paste.
     */
    public void showActionMenu(){
        try{
            if(menuDisabled)return;
            ArrayList<String> menuText=new ArrayList<String>();
            final ArrayList<Integer>menuAction=new ArrayList<Integer>();
            if(multiSelectMode){
                // Select all is left out while already in select-all mode.
                if(!selectAllMode){
                    menuText.add(hostContext.getString(R.string.select_all));
                    menuAction.add(actionSelectAll);
                }
                menuText.add(hostContext.getString(R.string.clearall));
                menuAction.add(actionClearAll);
                // Cancel is offered only when not locked, because exitMultiSelect does nothing
                // while locked.
                if(!selectionLocked){
                    menuText.add(hostContext.getString(R.string.multi_select_cancel));
                    menuAction.add(actionCancelSelect);
                }
            }else{
                menuText.add(hostContext.getString(R.string.multi_select_mode));
                menuAction.add(actionMultiSelect);
            }
            if(!selectionLocked){
                menuText.add(hostContext.getString(R.string.menu_delete));
                menuAction.add(actionDelete);
                menuText.add(hostContext.getString(R.string.categorize));
                menuAction.add(actionCategorize);
                menuText.add(hostContext.getString(R.string.clear_all_categories));
                menuAction.add(actionClearCategories);
                menuText.add(hostContext.getString(R.string.menu_add_fav));
                menuAction.add(actionAddFavorite);
                menuText.add(hostContext.getString(R.string.remove_favorites));
                menuAction.add(actionRemoveFavorite);
                // Offered only when exactly one row is explicitly selected. In select-all mode the
                // set holds exclusions, so its size says nothing about how many rows are selected.
                if(!selectAllMode&&selectedIds.size()==1){
                    menuText.add(hostContext.getString(R.string.menu_flag_set));
                    menuAction.add(actionFlagSet);
                    menuText.add(hostContext.getString(R.string.copy_paste));
                    menuAction.add(actionCopyPaste);
                }
            }
            String[] menuItems = menuText.toArray(new String[menuText.size()]);
            // This dialog uses the database's context, while the confirm dialogs below use
            // hostContext.
            AlertDialog.Builder builder = new AlertDialog.Builder(cursor.context);
            builder.setItems(menuItems, new ContactListMenuClickListener(this,menuAction));
            builder.setNegativeButton(R.string.cancel, new ContactListDismissListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }catch(Exception ex){

        }
    }
    /**
     * Fills rowIds before starting the task, shows host progress, and passes the category string
     * plus "True" or "False" for append. If starting fails, it reloads, redraws and hides the
     * progress so the list does not stay busy.
     */
    void setItemCategories(String cats,boolean append){
        try{
            collectSelectedIds();
            if(hostIsTab)
                ((MainTabActivity)activity).showSearchProgress();
            else
                contactPad.showSearchProgress();
            ContactSetCategoriesTask task = new ContactSetCategoriesTask(this);
            String[] params=new String[2];
            params[0]=cats;
            params[1]=append?"True":"False";
            task.execute(params);
        }catch(Exception ex){
            reload();
            notifyDataSetChanged();
            if(hostIsTab)
                ((MainTabActivity)activity).hideSearchProgress();
            else
                contactPad.hideSearchProgress();
            Logger.log("SetItemCategories Error: " + ex.getMessage());
        }
    }
    final void collectSelectedIds(){
        try{
            // In both modes the result is deduplicated: the explicit branch copies a set, and the
            // select-all branch filters through seen.
            Logger.log("GetSelectedRowIDs");
            rowIds.clear();
            // In select-all mode selectedIds holds the rows the user excluded, so every contact
            // row of the group lists not in that set is collected. Example: rows 1..5 with
            // selectedIds {2} give rowIds [1,3,4,5]. Every group's list is walked, and a contact
            // shown in several groups is collected once.
            if(selectAllMode){
                HashSet<Long> seen=new HashSet<Long>();
                for(int g=0;g<categoryItems.length;g++){
                    // Forces a child list for every group, including collapsed ones never drawn,
                    // so select-all also covers contacts the user has not opened.
                    ensureChildList(g);
                    // A group whose list could not be built is skipped, not counted as empty.
                    if(categoryItems[g]==null)continue;
                    for(int c=0;c<categoryItems[g].getCount();c++){
                        long checkingId=categoryItems[g].getRowId(c);
                        if(!selectedIds.contains(checkingId)&&seen.add(checkingId))
                            rowIds.add(checkingId);
                    }
                }
            }else{
                // HashSet iteration order is unspecified, so rowIds.get(0) names a definite
                // contact only when one row is selected.
                Iterator it=selectedIds.iterator();
                while (it.hasNext()){
                    long id=(long)it.next();
                    rowIds.add(id);
                }
            }
        }catch(Exception ex){
            Logger.log("GetSelectedRowIDs Error:" + ex.getMessage());
        }
        // The count is logged even when an exception left rowIds partly filled.
        Logger.log("arr_rowids.size():" + rowIds.size());
    }
    /**
     * A false argument changes nothing. A true argument turns on multi-select and locks it, which
     * leaves the menu without cancel and the editing actions and makes exitMultiSelect and reload
     * keep the mode on.
     */
    public void enterSelectionMode(boolean lockItem){
        if(!lockItem)return;
        try{
            selectionLocked=true;
            multiSelectMode=true;
        }catch(Exception ex){
            Logger.log("setSelectLink Error:" + ex.getMessage());
        }
    }
    /**
     * Drops every selection and leaves select-all mode, but does not change multiSelectMode.
     * Callers turn that off separately.
     */
    public void clearSelection(){
        selectAllMode =false;
        selectedIds.clear();
    }
    /**
     * While locked, this returns without changing anything. Otherwise it clears the selection,
     * turns multi-select off and redraws. Rows then fall back to the single selectedId highlight.
     * It also hides the host's context menu and can show a toast.
     */
    public void exitMultiSelect(boolean showToast){
        try{
            if(selectionLocked) return;
            clearSelection();
            multiSelectMode=false;
            notifyDataSetChanged();
            if(hostIsTab)
                ((MainTabActivity)activity).hideContextMenu();
            else
                contactPad.hideContextMenu();
           if(showToast)Toast.makeText(hostContext,hostContext.getString(R.string.multi_select_off), Toast.LENGTH_SHORT).show();
        }catch(Exception ex){ }
    }
    /**
     * An empty exclusion set in select-all mode means isSelected returns true for every row.
     */
    final void selectAll(){
        selectAllMode=true;
        selectedIds.clear();
    }
    /**
     * Shows host progress and starts the delete task with no parameters. Unlike setItemCategories,
     * rowIds is not refreshed here before the task starts. If starting fails, it reloads, redraws
     * and hides the progress.
     */
    final void deleteSelectedRows(){
        try{
            if(hostIsTab)
                ((MainTabActivity)activity).showSearchProgress();
            else
                contactPad.showSearchProgress();
            ContactDeleteRowsTask task=new ContactDeleteRowsTask(this);
            String[] params=new String[0];
            task.execute(params);
        }catch(Exception ex){
            reload();
            notifyDataSetChanged();
            if(hostIsTab)
                ((MainTabActivity)activity).hideSearchProgress();
            else
                contactPad.hideSearchProgress();
            Logger.log("DeleteRows Error: " + ex.getMessage());
        }
    }
    /**
     * Shows host progress and starts the favorite task with a single "True" (add) or "False"
     * (remove) parameter. If starting fails, it reloads, redraws and hides the progress.
     */
    void updateFavorites(boolean favorite){
        try{
            if(hostIsTab)
                ((MainTabActivity)activity).showSearchProgress();
            else
                contactPad.showSearchProgress();
            SetFavoriteTask task=new SetFavoriteTask(this);
            task.execute(favorite?new String[]{"True"}:new String[]{"False"});
        }catch(Exception ex){
            reload();
            notifyDataSetChanged();
            if(hostIsTab)
                ((MainTabActivity)activity).hideSearchProgress();
            else
                contactPad.hideSearchProgress();
            Logger.log("DeleteRows Error: " + ex.getMessage());
        }
    }
    final void confirmClearCategories(){
        // One listener object is registered for both the yes and no buttons.
        ContactListClearListener contactListActionListener=new ContactListClearListener(this);
        AlertDialog.Builder builder =new AlertDialog.Builder(hostContext);
        builder.setMessage(hostContext.getString(R.string.clear_all_categories) + "?")
                .setPositiveButton(R.string.yes, contactListActionListener)
                .setNegativeButton(R.string.no, contactListActionListener).show();
    }
    final void confirmAddFavorites(){
        // The question is the add-favorite label followed by "?". The same listener handles both
        // answers.
        ContactListAddFavoritesListener contactListActionListener=new ContactListAddFavoritesListener(this);
        AlertDialog.Builder builder =new AlertDialog.Builder(hostContext);
        builder.setMessage(hostContext.getString(R.string.menu_add_fav) + "?")
                .setPositiveButton(R.string.yes, contactListActionListener)
                .setNegativeButton(R.string.no, contactListActionListener).show();
    }
    final void confirmRemoveFavorites(){
        // Same pattern with the remove-favorites label. The listener receives this adapter so it
        // can act on the current selection.
        ContactListRemoveFavoritesListener contactListActionListener=new ContactListRemoveFavoritesListener(this);
        AlertDialog.Builder builder =new AlertDialog.Builder(hostContext);
        builder.setMessage(hostContext.getString(R.string.remove_favorites) + "?")
                .setPositiveButton(R.string.yes, contactListActionListener)
                .setNegativeButton(R.string.no, contactListActionListener).show();
    }
    public void confirmDelete()
    {
        // Asks before deleting. One listener serves both buttons, as in the other confirm dialogs.
        ContactListActionListener contactListActionListener=new ContactListActionListener(this);
        AlertDialog.Builder builder =new AlertDialog.Builder(hostContext);
        builder.setMessage(hostContext.getString(R.string.delete_selected_item) + "?")
                .setPositiveButton(R.string.yes, contactListActionListener)
                .setNegativeButton(R.string.no, contactListActionListener).show();
    }

    /**
     * Builds the header as a vertical wrapper. The wrapper holds a horizontal "row" and a 2 px
     * line. The row holds a color bar "catColor", a hidden "CATEGORY" text, the visible "name",
     * the "COUNT" text and the "ICON" image. bindGroupView finds these tags on reused views, so
     * any change here must be mirrored there.
     */
    public LinearLayout createGroupView(int groupPos, boolean isExpanded){
        LinearLayout dl = new LinearLayout(hostContext);
        dl.setBaselineAligned(false);
        dl.setGravity(Gravity.CENTER_VERTICAL);
        dl.setBackgroundColor(CategoryInfo.getDefaultColorByName(categories[groupPos].getDetail()));
        //Category Color
        LinearLayout catColor=new LinearLayout(hostContext);
        catColor.setTag("catColor");
        LinearLayout.LayoutParams categoryParam = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth, ViewGroup.LayoutParams.FILL_PARENT);
        categoryParam.setMargins(1, 1, 8, 1);
        catColor.setBackgroundColor(CategoryInfo.getDefaultColorByName(categories[groupPos].getDetail()));
        dl.addView(catColor,categoryParam);
        //Category Color-End
        LinearLayout.LayoutParams categoryParam2=new LinearLayout.LayoutParams(15, ViewGroup.LayoutParams.FILL_PARENT);
        categoryParam2.setMargins(2, 5, 2, 5);
        // The group's checked flag mirrors the expansion state passed in. When the two differ, the
        // flag is updated and the tree mode is saved through whichever host is present.
        // isGroupExpanded later reads this flag back.
        if(categories[groupPos].isChecked()!=isExpanded){
            categories[groupPos].setChecked(isExpanded);
            if(contactPad!=null)contactPad.saveTreeMode();
            if(activity!=null)WidgetHelper.saveTreeMode(activity,"contacts");
        }
        //Category Title
        //Category Tag-hidden
        TextView tw = new TextView(hostContext);
        tw.setTag("CATEGORY");
        tw.setVisibility(View.GONE);
        tw.setText(categories[groupPos].label);
        dl.addView(tw);
        //Category Tag
        tw = new TextView(hostContext);
        AppUtils.applyTextAppearance(hostContext, tw);
        tw.setTextColor(Color.WHITE);
        tw.setTypeface(null, Typeface.BOLD);
        tw.setTag("name");
        tw.setText(categories[groupPos].label);
        tw.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams categoryParam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        categoryParam1.setMargins(5, 3, 5, 3);
        dl.addView(tw, categoryParam1);
        //Category Title-End
        if(categories[groupPos].getSortKey().compareTo("-1")==0)
            ensureChildList(groupPos);
        if(categoryItems[groupPos]!=null)
            categories[groupPos].setSortKey(Integer.toString(categoryItems[groupPos].getCount()));
        String contactCount=categories[groupPos].getSortKey();
        //Category Count
        TextView twCount=new TextView(hostContext);
        AppUtils.setTextAppearance(hostContext, twCount);
        twCount.setTextColor(Color.WHITE);
        twCount.setTag("COUNT");
        twCount.setPadding(2,2,2,2);
        // If the key is still "-1", for example because the list could not be built, no count text
        // is shown.
        if(contactCount.compareTo("-1")!=0)
            twCount.setText("(" + contactCount+")");
        else
            twCount.setText("");
        dl.addView(twCount);
        //Category Count-End
        //Category Icon
        ImageView ivIcon = new ImageView(hostContext);
        ivIcon.setTag("ICON");
        LinearLayout.LayoutParams categoryParam4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryParam4.setMargins(5, 12, 5, 12);
        // The collapse image marks an open group and the expand image a closed one.
        ivIcon.setBackgroundResource(isExpanded ? R.drawable.collapse : R.drawable.expand);
        dl.addView(ivIcon, categoryParam4);
        LinearLayout vCatRow=new LinearLayout(hostContext);
        vCatRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams categoryParam5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
        dl.setTag("row");
        vCatRow.addView(dl, categoryParam5);
        ImageView lineImage=new ImageView(hostContext);
        lineImage.setTag("lineImage");
        lineImage.setBackgroundResource(R.layout.line);
        lineImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
        vCatRow.addView(lineImage);
        return vCatRow;
    }
    /**
     * Rebinds a header from createGroupView through its tags, with the same color, expansion and
     * count rules. Any failure is logged and the view is returned as it was.
     */
    public LinearLayout bindGroupView(LinearLayout vCatRow, int groupPos, boolean isExpanded){
        try{
            LinearLayout dl = (LinearLayout) vCatRow.findViewWithTag("row");
            //Set category color
            dl.setBackgroundColor(CategoryInfo.getDefaultColorByName(categories[groupPos].getDetail()));
            LinearLayout catColor=(LinearLayout)dl.findViewWithTag("catColor");
            catColor.setBackgroundColor(CategoryInfo.getDefaultColorByName(categories[groupPos].getDetail()));
            if(categories[groupPos].isChecked()!=isExpanded){
                categories[groupPos].setChecked(isExpanded);
                if(contactPad!=null)contactPad.saveTreeMode();
                if(activity!=null)WidgetHelper.saveTreeMode(activity,"contacts");
            }
            //Category Tag
            AppUtils.setHiddenTextValue(dl, "CATEGORY", categories[groupPos].label);
            // The visible "name" text is also set through setHiddenTextValue, found by its tag
            // like the hidden one.
            AppUtils.setHiddenTextValue(dl, "name", categories[groupPos].label);
            if(categories[groupPos].getSortKey().compareTo("-1")==0)
                ensureChildList(groupPos);
            if(categoryItems[groupPos]!=null)
                categories[groupPos].setSortKey(Integer.toString(categoryItems[groupPos].getCount()));
            String contactCount=categories[groupPos].getSortKey();
            if(contactCount.compareTo("-1")!=0)
                AppUtils.setHiddenTextValue(dl,"COUNT","(" + contactCount+")");
            else
                AppUtils.setHiddenTextValue(dl,"COUNT","");
            ImageView ivIcon= (ImageView) dl.findViewWithTag("ICON");
            if(isExpanded)
                ivIcon.setBackgroundResource(R.drawable.collapse);
            else
                ivIcon.setBackgroundResource(R.drawable.expand);
            return vCatRow;
        }catch(Exception ex){
            Logger.log("setMyGroupView Error:"+ex.getMessage());
            return vCatRow;
        }
    }
    /**
     * Returns the stored flag, which changes only when a header is built or rebound, not the list
     * view's own state.
     */
    public boolean isGroupExpanded(int groupPos){
        return categories[groupPos].isChecked();
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLast, View convertView, ViewGroup parent) {
        // The child list must exist before either the build path or the rebind path calls
        // selectRow on it.
        ensureChildList(groupPos);
        if (convertView == null) {
            return newChildRow(groupPos, childPos);
        }
        return bindChildRow((LinearLayout) convertView, groupPos, childPos);
    }
    /**
     * selectRow moves the group's list to childPos, and every read below comes from the database
     * it returns at that position. A null database gives a bare row. On success, the method
     * returns a vertical wrapper holding the tagged row and a 2 px line.
     */
    private LinearLayout newChildRow(int groupPos, int childPos){
        LinearLayout dl = new LinearLayout(hostContext);
        dl.setBaselineAligned(false);
        dl.setTag("row");
        categoryItems[groupPos].selectRow(childPos);
        TaskDatabase contact = categoryItems[groupPos].getDatabase();
        if(contact==null)return dl;
        // Each optional column is read in its own try block, so a missing or null value leaves the
        // default: no photo, not a favorite, no reminder.
        byte[] photo=null;
        boolean hasMimePic=false;
        try{
            String hasPic=contact.getString("hasPicture");
            if(hasPic.compareTo("True")==0){
                photo=contact.getBlob("ContactPicture");
                hasMimePic=true;
            }
        } catch(Exception ex){}
        boolean isFavorite=false;
        try{
            String favorite=contact.getString("favorite");
            if(favorite.compareTo("True")==0)isFavorite=true;
        }catch(Exception ex){}
        boolean hasReminder=false;
        try{
            String reminder=contact.getString("reminderset");
            if(reminder.compareTo("True")==0)hasReminder=true;
        }catch(Exception ex){}
        try {
            String txContent = "";
            String txContent2="";
            long rowID = contact.getLong("_id");
            // In multi-select, highlighting follows isSelected, so select-all exclusions show
            // correctly. Otherwise only the row equal to selectedId is highlighted.
            if(multiSelectMode){
                if(isSelected(rowID))
                    dl.setBackgroundResource(R.drawable.custom_contact_row_selected);
                else
                    dl.setBackgroundResource(R.drawable.custom_contact_row);
            }else{
                if(rowID==selectedId)
                    dl.setBackgroundResource(R.drawable.custom_contact_row_selected);
                else
                    dl.setBackgroundResource(R.drawable.custom_contact_row);

            }

            String attFiles=null;
            try{
                attFiles=contact.getString("att_files");
            }catch(Exception ex){}
            // Chooses the main and second texts. Example: nameOrder 1, sortField 4, FullName "Ann
            // Lee", CompanyName "Acme" gives main "Acme" and second "Ann Lee". With another
            // sortField and an empty FullName, the main text falls back to "Acme" and the second
            // is cleared.
            if(nameOrder == 1)
            {
                txContent = contact.getString("FullName");
                txContent2 = contact.getString("CompanyName");
                if(sortField == 4) {
                    String companyName = txContent2;
                    txContent2 = txContent;
                    txContent = companyName;
                } else if(sortField == 14) {
                    txContent = contact.getString("FileAs");
                    txContent2 = "";
                } else if(AppUtils.isNullOrEmpty(txContent)) {
                    txContent = txContent2;
                    txContent2="";
                } else {
                    txContent2="";
                }
            }
            else
            {
                txContent = contact.getString("FirstName");
                String namefix3 = contact.getString("MiddleName");
                String namefix4 = contact.getString("LastName");
                String namefix1 = contact.getString("CompanyName");
                // For sortField 9, the full name is formatted in style 5 with the company passed
                // in, falling back to the company alone, and the mailing country goes on the
                // second line.
                if(sortField == 4) {
                    txContent2 = AppUtils.formatFullName(sortField,txContent,namefix3,namefix4,"");
                    txContent = namefix1;
                } else if(this.sortField == 9) {
                    txContent = AppUtils.formatFullName(5,txContent,namefix3,namefix4,namefix1);
                    if(AppUtils.isNullOrEmpty(txContent))
                        txContent = namefix1;
                    txContent2 = contact.getString("MailingAddressCountry");
                } else if(this.sortField == 14) {
                    txContent = contact.getString("FileAs");
                    txContent2 = "";
                } else {
                    txContent = AppUtils.formatFullName(this.sortField,txContent,namefix3,namefix4,"");
                    if(AppUtils.isNullOrEmpty(txContent))
                        txContent = namefix1;
                    txContent2="";
                }
            }
            // FlagStatus "2" shows a flag and "1" a tick. Any other value, including empty, shows
            // the transparent placeholder.
            String lFlagStatus = contact.getString("FlagStatus");
            String lSensitivity=contact.getString("Sensitivity");
            dl.setPadding(2, 2, 0, 2);
            //Get Category Name
            String cateName = categoryItems[groupPos].getCategoryName(childPos);
            // Hidden texts store row type "4", the category name, row id, flag status and favorite
            // state on the row view. bindChildRow rewrites all of them except the row type, which
            // stays the same.
            TextView twn = new TextView(hostContext);
            twn.setTag("txtRowType");
            twn.setVisibility(View.GONE);
            twn.setText(Integer.toString(4));
            dl.addView(twn);
            twn = new TextView(hostContext);
            twn.setTag("CATEGORY");
            twn.setVisibility(View.GONE);
            twn.setText(cateName);
            dl.addView(twn);
            twn = new TextView(hostContext);
            twn.setTag("txtRowID");
            twn.setVisibility(View.GONE);
            twn.setText(Long.toString(rowID));
            dl.addView(twn);
            twn = new TextView(hostContext);
            twn.setTag("txtFlagStatus");
            twn.setVisibility(View.GONE);
            twn.setText(lFlagStatus);
            dl.addView(twn);
            twn = new TextView(hostContext);
            twn.setTag("txtFav");
            twn.setVisibility(View.GONE);
            twn.setText(isFavorite?"True":"False");
            dl.addView(twn);
            dl.setTag("row");
            // The listeners get the adapter, not a row id. The row's own values travel in the
            // hidden tagged texts.
            dl.setOnLongClickListener(new ContactListLongClickListener(this));
            dl.setOnClickListener(new ContactListRowClickListener(this));
            dl.setGravity(Gravity.CENTER_VERTICAL);
            //Get Category Color
            CategoryColor cat= CategoryInfo.findItemCategory(hostContext,"contacts",rowID);
            LinearLayout ll_cat=new LinearLayout(hostContext);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(V2vConfig.colorBarWidth, ViewGroup.LayoutParams.FILL_PARENT);
            par.setMargins(1, 0, 1, 0);
            ll_cat.setTag("ll_cat");
            ll_cat.setBackgroundColor(CategoryInfo.getDefaultColorByName(cat==null?"":cat.getText()));
            dl.addView(ll_cat, par);
            // TextView Main
            TextView tw = new TextView(hostContext);
            tw.setPadding(5, 0, 0, 0);
            tw.setGravity(Gravity.CENTER_VERTICAL);
            tw.setText(txContent);
            // A fixed two-line height keeps rows even whether or not the name wraps.
            tw.setLines(2);
            // Strike-through marks a contact whose slinks value contains a link.
            if(LinkUtils.hasLink(contact.getString("slinks")))
                AppUtils.setStrikeThrough(tw,true);
            else
                AppUtils.setStrikeThrough(tw,false);
            AppUtils.applyTextAppearance(hostContext, tw);
            // Text is black in auto sync mode and white otherwise. The second line below follows
            // the same rule.
            if(AppUtils.isSyncModeAuto())
                tw.setTextColor(Color.BLACK);
            else
                tw.setTextColor(Color.WHITE);
            tw.setTag("t");
            LinearLayout cli=new LinearLayout(hostContext);
            cli.setGravity(Gravity.CENTER);
            ImageView ivIcon = new ImageView(hostContext);
            ivIcon.setTag("c");
            // The photo is decoded only when hasPicture is "True" and a blob was read. Otherwise
            // the default contact image is shown.
            if(hasMimePic&&photo!=null){
                ivIcon.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
            }else{
                ivIcon.setImageResource(R.drawable.contactdefault);
            }
            cli.addView(ivIcon,photoParams);
            cli.setTag("llphoto");
            dl.addView(cli);
            LinearLayout cl=new LinearLayout(hostContext);
            cl.setTag("llTxt");
            cl.setOrientation(LinearLayout.VERTICAL);
            cl.setGravity(Gravity.CENTER_VERTICAL);
            cl.addView(tw);
            // The "t2" view exists only for sortField 4 or 9. bindChildRow looks it up under the
            // same condition.
            if(this.sortField == 4 || this.sortField == 9) {
                tw = new TextView(hostContext);
                tw.setTag("t2");
                tw.setPadding(5, 0, 5, 0);
                tw.setGravity(Gravity.CENTER_VERTICAL);
                AppUtils.setTextAppearance(hostContext,tw);
                if(!AppUtils.isNullOrEmpty(txContent2))
                    tw.setText(txContent2);
                else
                    tw.setText("");
                if(AppUtils.isSyncModeAuto())
                    tw.setTextColor(Color.BLACK);
                else
                    tw.setTextColor(Color.WHITE);
                cl.addView(tw);
            }
            try { //Put Icons
                // The "imgShare" view is added only when showShareIcons is on. bindChildRow
                // touches it under the same flag, and any error is logged without losing the row.
                if(showShareIcons){
                    int shareMode=contact.getInt("item_share_mode");
                    int shareReadWrite=contact.getInt("item_share_readwrite");
                    ivIcon = new ImageView(hostContext);
                    ivIcon.setTag("imgShare");
                    boolean showIcon=com.talvevo.vcorganizer.messaging.MessageHelper.setShareIcon(hostContext,ivIcon,shareMode,shareReadWrite,cat);
                   if(showIcon)
                        ivIcon.setVisibility(View.VISIBLE);
                    else
                       ivIcon.setVisibility(View.GONE);
                    LinearLayout.LayoutParams shareParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    shareParam.setMargins(5,2,5,2);
                    dl.addView(ivIcon, shareParam);
                }
            } catch (Exception ex) {
                try {
                    Logger.log("Add ShareImage Error:" + ex.getMessage());
                }catch(Exception exx){
                    Logger.log("Add ShareImage Error:" + exx.getMessage());
                }
            }
            LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            dl.addView(cl, par1);
            // Two fixed-width icon columns: reminder and private here, flag and favorite next. The
            // transparent tran16 image fills each empty slot so the columns keep their width.
            LinearLayout icons0 = new LinearLayout(hostContext);
            icons0.setTag("icons0");
            icons0.setMinimumWidth(20);
            icons0.setOrientation(LinearLayout.VERTICAL);
            ivIcon = new ImageView(hostContext);
            ivIcon.setPadding(0, 2, 0, 2);
            ivIcon.setTag("imgReminder");
            if(hasReminder){
                ivIcon.setImageResource(R.drawable.reminder_bell);
            }else{
                ivIcon.setImageResource(R.drawable.tran16);
            }
            icons0.addView(ivIcon);

            // A missing sensitivity counts as "olNormal". Only "olPrivate" gets the private icon.
            if (AppUtils.isNullOrEmpty(lSensitivity))lSensitivity="olNormal";
            ivIcon = new ImageView(hostContext);
            ivIcon.setPadding(0, 2, 0, 2);
            ivIcon.setTag("imgPrivate");
            if(lSensitivity.compareTo("olPrivate")==0){
                ivIcon.setImageResource(R.drawable.privatecontact);
            }else{
                ivIcon.setImageResource(R.drawable.tran16);
            }
            icons0.addView(ivIcon);
            dl.addView(icons0);

            LinearLayout icons = new LinearLayout(hostContext);
            icons.setTag("icons");
            icons.setMinimumWidth(20);
            icons.setOrientation(LinearLayout.VERTICAL);
            if (AppUtils.isNullOrEmpty(lFlagStatus))lFlagStatus = "0";
            ivIcon = new ImageView(hostContext);
            ivIcon.setPadding(0, 2, 0, 2);
            ivIcon.setTag("imgFlag");
            if(lFlagStatus.compareTo("2") == 0 || lFlagStatus.compareTo("1") == 0){
                if(lFlagStatus.compareTo("2") == 0 )
                    ivIcon.setImageResource(R.drawable.flag);
                else if(lFlagStatus.compareTo("1") == 0 )
                    ivIcon.setImageResource(R.drawable.tick);
            }else {
                ivIcon.setImageResource(R.drawable.tran16);
            }
            icons.addView(ivIcon);

            ivIcon = new ImageView(hostContext);
            ivIcon.setPadding(0, 2, 0, 2);
            ivIcon.setTag("imgFav");
            if(isFavorite){
                ivIcon.setImageResource(R.drawable.star16);
            }else{
                ivIcon.setImageResource(R.drawable.tran16);
            }
            icons.addView(ivIcon);
            dl.addView(icons);
            try{
                ivIcon =new ImageView(hostContext);
                ivIcon.setTag("imgAtt");
                ivIcon.setImageResource(R.drawable.ic_attachment);
                LinearLayout.LayoutParams attachmentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The attachment margin is 2 when the row-height setting is 1 and 5 otherwise. The
                // icon is hidden when attFiles lists no attachments.
                int attMargin=5;
                if(AppSettings.getRowHeight(cursor)==1)
                    attMargin=2;
                attachmentParam.setMargins(attMargin, attMargin, attMargin, attMargin);
                dl.addView(ivIcon, attachmentParam);
                if(AttachmentUtils.hasAttachments(attFiles))
                    ivIcon.setVisibility(View.VISIBLE);
                else
                    ivIcon.setVisibility(View.GONE);
            }catch(Exception ex){
                Logger.log("Add Attachment Icon Error:"+ex.getMessage());
            }

            // The wrapper is what getChildView returns, and what bindChildRow expects to receive
            // back for reuse.
            LinearLayout vCatRow=new LinearLayout(hostContext);
            vCatRow.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams categoryParam5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            categoryParam5.setMargins(2,2,2,2);
            vCatRow.addView(dl, categoryParam5);
            ImageView lineImage=new ImageView(hostContext);
            lineImage.setBackgroundResource(R.layout.line);
            lineImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
            vCatRow.addView(lineImage);

            return vCatRow;
        }catch(Exception ex) {
            Logger.log("getChildRow Error:"+ex.getMessage());
        }
        return dl;
    }
    /**
     * Rebinds a reused row from newChildRow with the same data rules, finding each part by tag.
     * Click listeners remain from creation. photoParams is applied again. Each tag lookup that may
     * fail is wrapped so one missing part does not stop the rest.
     */
    private LinearLayout bindChildRow(LinearLayout vCatRow, final int groupPos, final int childPos){
        Logger.log("setChildRow 0");
        LinearLayout dl = (LinearLayout) vCatRow.findViewWithTag("row");
        try {
            // Positions the group's list at childPos before reading, as newChildRow does.
            categoryItems[groupPos].selectRow(childPos);
            TaskDatabase contact = categoryItems[groupPos].getDatabase();
            if(contact==null)return dl;
            boolean hasMimePic=false;
            byte[] photo=null;
            try{
                String hasPic=contact.getString("hasPicture");
                if(hasPic.compareTo("True")==0){
                    photo=contact.getBlob("ContactPicture");
                    hasMimePic=true;
                }
            } catch(Exception ex){}
            String attFiles=null;
            try{
                attFiles=contact.getString("att_files");
            }catch(Exception ex){}
            boolean isFavorite=false;
            try{
                String favorite=contact.getString("favorite");
                if(favorite.compareTo("True")==0)isFavorite=true;
            }catch(Exception ex){}
            boolean hasReminder=false;
            try{
                String reminder=contact.getString("reminderset");
                if(reminder.compareTo("True")==0)hasReminder=true;
            }catch(Exception ex){}

            String txContent = "";
            String txContent2="";
            long rowID = contact.getLong("_id");
            if(nameOrder == 1)
            {
                txContent = contact.getString("FullName");
                txContent2 = contact.getString("CompanyName");
                if(sortField == 4) {
                    String companyName = txContent2;
                    txContent2 = txContent;
                    txContent = companyName;
                } else if(sortField == 14) {
                    txContent = contact.getString("FileAs");
                    txContent2 = "";
                } else if(AppUtils.isNullOrEmpty(txContent)) {
                    txContent = txContent2;
                    txContent2="";
                } else {
                    txContent2="";
                }
            }
            else
            {
                txContent = contact.getString("FirstName");
                String namefix3 = contact.getString("MiddleName");
                String namefix4 = contact.getString("LastName");
                String namefix1 = contact.getString("CompanyName");
                if(sortField == 4) {
                    txContent2 = AppUtils.formatFullName(sortField,txContent,namefix3,namefix4,"");
                    txContent = namefix1;
                } else if(this.sortField == 9) {
                    txContent = AppUtils.formatFullName(5,txContent,namefix3,namefix4,namefix1);
                    if(AppUtils.isNullOrEmpty(txContent))
                        txContent = namefix1;
                    txContent2 = contact.getString("MailingAddressCountry");
                } else if(this.sortField == 14) {
                    txContent = contact.getString("FileAs");
                    txContent2 = "";
                } else {
                    txContent = AppUtils.formatFullName(this.sortField,txContent,namefix3,namefix4,"");
                    if(AppUtils.isNullOrEmpty(txContent))
                        txContent = namefix1;
                    txContent2="";
                }
            }
            String lFlagStatus = contact.getString("FlagStatus");
            String lSensitivity=contact.getString("Sensitivity");

            if(multiSelectMode){
                if(isSelected(rowID))
                    dl.setBackgroundResource(R.drawable.custom_contact_row_selected);
                else
                    dl.setBackgroundResource(R.drawable.custom_contact_row);
            }else{
                if(rowID==selectedId)
                    dl.setBackgroundResource(R.drawable.custom_contact_row_selected);
                else
                    dl.setBackgroundResource(R.drawable.custom_contact_row);

            }
            dl.setPadding(2, 2, 0, 2);
            //Set category color
            CategoryColor cat= CategoryInfo.findItemCategory(hostContext,"contacts",rowID);
            try{
                LinearLayout catColor=(LinearLayout)dl.findViewWithTag("ll_cat");
                catColor.setBackgroundColor(CategoryInfo.getDefaultColorByName(cat==null?"":cat.getText()));
            }catch(Exception ex){
                Logger.log("Set catcolor Error:"+ex.getMessage());
            }
            try{
                if(showShareIcons){
                    int shareMode=contact.getInt("item_share_mode");
                    int shareReadWrite=contact.getInt("item_share_readwrite");
                    ImageView iv = (ImageView) dl.findViewWithTag("imgShare");
                    boolean showIcon=com.talvevo.vcorganizer.messaging.MessageHelper.setShareIcon(hostContext,iv,shareMode,shareReadWrite,cat);
                    if(showIcon)
                        iv.setVisibility(View.VISIBLE);
                    else
                        iv.setVisibility(View.GONE);
                }
            }catch(Exception ex){
                Logger.log("set share Error:"+ex.getMessage());
            }
            //Set Category Tag
            String cateName= categoryItems[groupPos].getCategoryName(childPos);
            AppUtils.setHiddenTextValue(dl,"CATEGORY",cateName);
            try{
                //Set row id
                TextView tw=(TextView)dl.findViewWithTag("txtRowID");
                tw.setText(Long.toString(rowID));
            }catch(Exception ex){
                Logger.log("Get txtRowID Error:"+ex.getMessage());
            }
            try{
                //Set row flag
                TextView tw=(TextView)dl.findViewWithTag("txtFlagStatus");
                tw.setText(lFlagStatus);
            }catch(Exception ex){
                Logger.log("Get txtFlagStatus Error:"+ex.getMessage());
            }
            try{
                //Set fav
                TextView tw=(TextView)dl.findViewWithTag("txtFav");
                tw.setText(isFavorite?"True":"False");
            }catch(Exception ex){
                Logger.log("Get txtFav Error:"+ex.getMessage());
            }

            // The main text "t" sits inside the "llTxt" column, so it is looked up within that
            // column.
            LinearLayout cli=(LinearLayout)dl.findViewWithTag("llTxt");
            TextView tw = (TextView)cli.findViewWithTag("t");
            tw.setText(txContent);
            if(LinkUtils.hasLink(contact.getString("slinks")))
                AppUtils.setStrikeThrough(tw,true);
            else
                AppUtils.setStrikeThrough(tw,false);
            //Put Photo
            LinearLayout llphoto=(LinearLayout)dl.findViewWithTag("llphoto");
            llphoto.setLayoutParams(photoParams);
            ImageView ivIcon = (ImageView)llphoto.findViewWithTag("c");
            if(hasMimePic&&photo!=null){
                ivIcon.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
            }else{
                ivIcon.setImageResource(R.drawable.contactdefault);
            }
            if(this.sortField == 4 || this.sortField == 9) {
                tw = (TextView)cli.findViewWithTag("t2");
                if(!AppUtils.isNullOrEmpty(txContent2))
                    tw.setText(txContent2);
                else
                    tw.setText("");
            }
            //Put Icons
            LinearLayout icons0 = (LinearLayout)dl.findViewWithTag("icons0");
            ivIcon = (ImageView)icons0.findViewWithTag("imgReminder");
            if(hasReminder){
                ivIcon.setImageResource(R.drawable.reminder_bell);
            }else{
                ivIcon.setImageResource(R.drawable.tran16);
            }
            if (AppUtils.isNullOrEmpty(lSensitivity))lSensitivity="olNormal";
            ivIcon = (ImageView)icons0.findViewWithTag("imgPrivate");
            if(lSensitivity.compareTo("olPrivate")==0){
                ivIcon.setImageResource(R.drawable.privatecontact);
            }else{
                ivIcon.setImageResource(R.drawable.tran16);
            }

            LinearLayout icons = (LinearLayout)dl.findViewWithTag("icons");
            if (AppUtils.isNullOrEmpty(lFlagStatus))lFlagStatus = "0";
            ivIcon = (ImageView)icons.findViewWithTag("imgFlag");
            if(lFlagStatus.compareTo("2") == 0 || lFlagStatus.compareTo("1") == 0) {
                if(lFlagStatus.compareTo("2") == 0 )
                    ivIcon.setImageResource(R.drawable.flag);
                else if(lFlagStatus.compareTo("1") == 0 )
                    ivIcon.setImageResource(R.drawable.tick);
            }else{
                ivIcon.setImageResource(R.drawable.tran16);
            }
            ivIcon = (ImageView)icons.findViewWithTag("imgFav");
            if(isFavorite){
                ivIcon.setImageResource(R.drawable.star16);
            }else{
                ivIcon.setImageResource(R.drawable.tran16);
            }
            try{
                ivIcon=(ImageView)dl.findViewWithTag("imgAtt");
                if(AttachmentUtils.hasAttachments(attFiles))
                    ivIcon.setVisibility(View.VISIBLE);
                else
                    ivIcon.setVisibility(View.GONE);
            }catch(Exception ex){
                Logger.log("set Att Error:"+ex.getMessage());
            }
            return vCatRow;
        } catch(Exception ex) {
            Logger.log("setChildRow Error:"+ex.getMessage());
        }
        return dl;
    }
    /**
     * A null slot is filled with a list for the group's label. An exception is logged and the slot
     * stays null, which callers such as collectSelectedIds check.
     */
    private void ensureChildList(int groupIndex){
        try{
            if(categoryItems[groupIndex] == null) {
                String cateName= categories[groupIndex].getLabel();
                categoryItems[groupIndex] = new ContactChildList(this,cateName);
            }
        } catch(Exception ex)
        {
            Logger.log("setChildList Error:" + ex.getMessage());
        }
    }
    /**
     * Builds the group arrays. When folderKey has no cate_names, a list for the empty label is
     * built first. If it has rows, slot 0 becomes a not-categorized group with id -1. Example: 3
     * category rows and 5 uncategorized contacts give 4 groups, with categories filling slots 1 to
     * 3.
     */
    private void loadCategories()
    {
        ContactChildList uncategorizedList=null;
        String cate_names = AppUtils.extractVcTagValue(folderKey,"cate_names");
        if(AppUtils.isNullOrEmpty(cate_names)) {
            uncategorizedList = new ContactChildList(this,"");
        }

        int idx = 0;
        cursor.query("contacts",includeAll,filterText,folderKey);
        // Uncategorized contacts get an extra leading group
        if(AppUtils.isNullOrEmpty(cate_names))
        {
            if(uncategorizedList!=null)
            if(uncategorizedList.getCount()>0) {
                categoryItems=new ContactChildList[cursor.getCount() + 1];
                categories = new ContactCategoryRow[cursor.getCount() + 1];
                categories[0] = new ContactCategoryRow(this,-1, hostContext.getString(R.string.not_categorized),null, Integer.toString(uncategorizedList.getCount()));
                categoryItems[0] = uncategorizedList;
                idx = 1;
            }else{
                // An empty uncategorized list is closed and dropped, so the arrays hold exactly
                // the queried categories.
                uncategorizedList.close();
                categoryItems = new ContactChildList[cursor.getCount()];
                categories = new ContactCategoryRow[cursor.getCount()];
            }

        }
        else
        {
            categoryItems=new ContactChildList[cursor.getCount()];
            categories = new ContactCategoryRow[cursor.getCount()];
        }
        // Walks the query result and starts each category collapsed. Their child lists stay null
        // and are built lazily, while slot 0, when present, already holds the uncategorized list.
        while(!cursor.isAfterLast()) {
            categories[idx] = new ContactCategoryRow(this,cursor.getLong("_id"),cursor.getString("name"),cursor.getString("olcolorcode"),cursor.getString("cc") );
            categories[idx].setChecked(false);
            cursor.moveToNext();
            idx++;
        }
    }
    /**
     * Clears the selection, keeps multi-select only while locked, closes and nulls every child
     * list, then rebuilds both arrays. A null slot throws inside the inner try and is skipped.
     * Callers redraw afterwards, as the error paths do with notifyDataSetChanged.
     */
    public void reload() {
        clearSelection();
        if (!selectionLocked) multiSelectMode = false;
        try {
            for (int idx = 0; idx < categoryItems.length; idx++) {
                try {
                    categoryItems[idx].close();
                    categoryItems[idx] = null;
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
        this.loadCategories();
    }
    /**
     * Closes and nulls every child list without querying again. The arrays keep their size, so
     * ensureChildList would rebuild a list if it were needed again.
     */
    public void releaseChildLists(){
        try {
            for (int idx = 0; idx < categoryItems.length; idx++) {
                try {
                    categoryItems[idx].close();
                    categoryItems[idx] = null;
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            Logger.log("False to clean object Error:" + ex.getMessage());
        }
    }
    /**
     * Acts on the first collected id, which names a single contact only when one row is selected.
     * Nothing happens when nothing is selected.
     */
    void editSelectedContact(){
        collectSelectedIds();
        if(rowIds.size()>0){
            if(hostIsTab)
                ((MainTabActivity)activity).copyContact(rowIds.get(0));
            else{
                this.contactPad.copyContact(rowIds.get(0));
            }
        }
    }
    /**
     * Same single-id rule as editSelectedContact, but opens the contact's flag view on the host.
     */
    void viewSelectedContact(){
        collectSelectedIds();
        if(rowIds.size()>0){
            if(hostIsTab)
                ((MainTabActivity)activity).openContactFlag(rowIds.get(0));
            else
                this.contactPad.openContactFlag(rowIds.get(0));

        }
    }
    /**
     * Example: with selectAllMode on and the set {7}, id 7 gives false and id 8 gives true. With
     * the mode off, the answers are reversed.
     */
    boolean isSelected(long _id){
        try{
            if(selectAllMode)
                return !selectedIds.contains(_id);
            else
                return selectedIds.contains(_id);
        }catch(Exception ex){
            Logger.log("isSelected Error:"+ex.getMessage());
        }
        return false;
    }

    /**
     * The toggle is the same in both modes. In select-all mode it adds or removes an exclusion
     * instead of a selection.
     */
    void toggleSelected(long _id){
        try{
            if(selectedIds.contains(_id)){
                selectedIds.remove(_id);
            }else {
                selectedIds.add(_id);
            }
        }catch(Exception ex){
            Logger.log("addSelected Error:"+ex.getMessage());
        }
    }
    /**
     * Shows the categories as a list, or a centered "no categories" text when the adapter is
     * empty. OK hands that adapter to the set-categories listener, and the neutral and cancel
     * buttons get their own listeners. Errors are logged and no dialog appears.
     */
    public void showSelectCategoriesDialog()
    {
        try {
            SelectCategoriesAdapter selectCategoriesAdapter=new SelectCategoriesAdapter(hostContext);
            LinearLayout ll=new LinearLayout(hostContext);
            View dialogView;
            ListView lv=new ListView(hostContext);
            lv.setAdapter(selectCategoriesAdapter);
            dialogView=lv;
            AlertDialog.Builder dcat = new AlertDialog.Builder(hostContext);
            // Auto sync mode forces the inverse dialog background, matching the dark text rule
            // used in the rows.
            if(AppUtils.isSyncModeAuto())
                dcat.setInverseBackgroundForced(true);
            LinearLayout.LayoutParams categoryParam = null;
            if (selectCategoriesAdapter.getCount() == 0) {
                TextView tv=new TextView(hostContext);
                tv.setText(R.string.no_categories);
                tv.setPadding(20,20,20,20);
                tv.setGravity(Gravity.CENTER);
                dialogView = (View)tv;
                categoryParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            } else {
                categoryParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            }
            ll.addView(dialogView, categoryParam);
            dcat.setView(ll);
            dcat.setTitle(R.string.select_categories)
                    .setPositiveButton(R.string.ok, new ContactListSetCategoriesListener(this,selectCategoriesAdapter))
                    .setNeutralButton(R.string.category_name, new ContactListCategoryListener(this))
                    .setNegativeButton(R.string.cancel, new ContactListCancelListener(this)).show();
        }catch(Exception ex){
            Logger.log("SelectMembers Error:"+ex.getMessage());
        }
    }
    /**
     * Joins the collected ids with commas and no spaces. Example: rowIds [3, 9, 12] gives
     * "3,9,12". No selection gives "", and so does any exception.
     */
    public String getSelectedIdsString(){
        String ids="";
        try{
            collectSelectedIds();
            for(int idx=0;idx<rowIds.size();idx++){
                if(ids.length()==0){
                    ids=""+String.valueOf(rowIds.get(idx));
                }else{
                    ids=ids+","+String.valueOf(rowIds.get(idx));
                }
            }
        }catch(Exception ex){
            Logger.log("getSelectedId Error:" + ex.getMessage());
            return "";
        }
        return ids;
    }
}
