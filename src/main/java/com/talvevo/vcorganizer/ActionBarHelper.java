/*
 * Builds a dark header bar in code and keeps references to its parts so later calls can change
 * them. createBar must run first. It lays out, from left to right, a tappable left button holding
 * a back icon and the home image, a weighted bold white title, a small progress spinner hidden by
 * default, and an actions row. It also sets the shared iconParams that insertAction and
 * addMenuButton reuse. Menu entries go into a popup that exists only after initMenu or
 * initDefaultMenu, and until then addAction silently does nothing; showMenu lets the menu listener
 * refresh before it opens that popup.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

///<summary>
/// Use to create header bar covered&coloured as button.
///</summary>
public class ActionBarHelper {
    LinearLayout barLayout;
    LinearLayout actionsLayout;
    TextView titleView;
    LinearLayout titleContainer;
    ProgressBar progressBar;
    LinearLayout leftButton;
    LinearLayout menuButton;
    ImageView homeIcon;
    ImageView backIcon;
    /**
     * Created by initMenu and null before that, which turns addAction and the popup step of
     * showMenu into no-ops.
     */
    PopupMenu popupMenu;
    /**
     * insertAction adds button text only when displayWidth is larger than this value, or on
     * tablets.
     */
    int limitWidth;
    int displayWidth;
    /**
     * Negative means not yet computed. createBar fills it only once, so later bars built by the
     * same helper keep the first height.
     */
    int barHeight = -1;
    boolean menuEnabled = false;
    /**
     * Shared by every action icon and built in createBar, so createBar must run before
     * insertAction and addMenuButton.
     */
    LinearLayout.LayoutParams iconParams;
    EditNoteValueCallback itemListener;
    /**
     * Called by showMenu just before the popup opens.
     */
    EditNoteRefreshCallback menuListener;
    Context context;
    public LinearLayout getMenuButton() {
        return menuButton;
    }
    ///<summary>
    /// Use the fixed bar height
    ///</summary>
    public LinearLayout createBar(Context context,int image, String title,int displayWidth,int limitWidth,boolean addMenu) {
        // Delegates with bUseRefreshButton false, so the bar is pinned to barHeight instead of
        // wrapping its content.
        return this.createBar(context,image,title,displayWidth,limitWidth,addMenu,false);
    }
    public LinearLayout createBar(Context context, int image, String title, int displayWidth, int limitWidth, boolean addMenu, boolean bUseRefreshButton) {
        this.displayWidth = displayWidth;
        this.limitWidth = limitWidth;
        this.context = context;
        this.barLayout = new LinearLayout(this.context);
        float density = this.context.getResources().getDisplayMetrics().density;
        // The height is 40 dp, or 50 dp on tablets; at density 2.0 that gives 80 or 100 px.
        if (barHeight < 0) {
            barHeight = (int)(40 * density); //default height
            if (AppUtils.isTabletScreen(this.context)) barHeight = (int)(50 * density);
        }
        barLayout.setBackgroundColor(0xFF333333);

        LinearLayout.LayoutParams llParam;
        // With the refresh option the bar wraps its content height; otherwise its height is fixed
        // at barHeight.
        if (bUseRefreshButton) llParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        else llParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,barHeight);
        barLayout.setLayoutParams(llParam);
        barLayout.setGravity(Gravity.CENTER_VERTICAL);
        barLayout.setFocusable(false);
        barLayout.setFocusableInTouchMode(false);

        leftButton = new LinearLayout(this.context); leftButton.setBackgroundResource(R.drawable.button_bg);
        leftButton.setGravity(Gravity.CENTER_VERTICAL);
        homeIcon = new ImageView(this.context);
        homeIcon.setImageResource(image);
        SquareLayoutByHeight squareLayout = new SquareLayoutByHeight(this.context);
        squareLayout.addView(homeIcon,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // density is cast to int before the multiplication, so a density of 2.75 becomes 2 and
        // gives a 12 px margin, and 1.5 gives 6 px.
        int margin_top = (int)density*6;
        ivParams.setMargins(margin_top,margin_top,margin_top,margin_top);//l,t,r,b
        // Add Back Icon
        backIcon = new ImageView(this.context);
        backIcon.setImageResource(R.drawable.ic_back);
        // The back icon is added before the home image, so it sits to the image's left inside the
        // same button.
        leftButton.addView(backIcon);
        leftButton.addView(squareLayout,ivParams);
        barLayout.addView(leftButton,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));

        titleView = new TextView(this.context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        titleView.setText(title);
        // The tag lets code holding only the bar find the title view with findViewWithTag.
        titleView.setTag("title");
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        titleContainer = new LinearLayout(this.context);
        titleContainer.setGravity(Gravity.BOTTOM);
        titleContainer.addView(titleView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f));

        // A weight of 1 lets the title take whatever width the left button, spinner and actions
        // row leave.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f);

        barLayout.addView(titleContainer, titleParams);
        // The spinner sits between the title and the actions row, and setProgressVisible shows or
        // hides it.
        progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
        barLayout.addView(progressBar);
        progressBar.setVisibility(View.GONE);

        actionsLayout = new LinearLayout(this.context); actionsLayout.setGravity(Gravity.CENTER_VERTICAL);
        barLayout.addView(actionsLayout,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));

        iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        // Side margins of 10 dp, or 14 dp on tablets, spread the action icons apart.
        int padding = (int)(10 * density);
        if (AppUtils.isTabletScreen(this.context)) padding = (int)(14*density);
        iconParams.setMargins(padding,0,padding,0);
        // The menu button is added last, so it starts as the rightmost view in the actions row.
        if (addMenu) this.addMenuButton();
        return barLayout;
    }
    public void setBarColor(int color) { //use -1 for the dark grey colour (0xFF444444)
        // -1 is also the int value of opaque white, so white cannot be set through this method;
        // nothing happens before createBar.
        if (barLayout != null) {
            if (color == -1) this.barLayout.setBackgroundColor(0xFF444444);
            else this.barLayout.setBackgroundColor(color);
        }
    }
    public void addAction(int id, int strId) {
        // The text comes from a string resource and no icon is given, so addAction falls back to
        // the placeholder drawable.
        this.addAction(id,context.getString(strId),-1,false);
    }
    public void addAction(int id, int strId, int image) {
        this.addAction(id,context.getString(strId),image,false);
    }
    public void addAction(int id, String title, int image) {
        this.addAction(id,title,image,false);
    }
    /**
     * Returns without effect if initMenu has not run. An image of -1 is replaced by
     * R.drawable.tran32 so every entry has a drawable. Failures such as an unknown resource id are
     * logged together with the title instead of thrown.
     */
    public void addAction(int id, String title, int image, boolean isChecked) {
        try {
            if (popupMenu == null) return;
            if (image == -1) image = R.drawable.tran32;
            ListItem item1 = new ListItem(id,title,this.context.getResources().getDrawable(image));
            item1.setChecked(isChecked);
            popupMenu.addActionItem(item1);
        } catch (Exception ex) {
            Logger.log("addActionItem title:" + title);
            Logger.log("addActionItem Error:" + ex.getMessage());
        }
    }
    /**
     * Finds the ImageView that insertAction tagged "img" inside the given button; a button without
     * one is logged and left unchanged.
     */
    public void updateButtonImage(LinearLayout chk_mode,int image) {
        try {
            ((ImageView)chk_mode.findViewWithTag("img")).setImageResource(image);
        } catch (Exception ex) {
            Logger.log("updateButtonImage Error:" + ex.getMessage());
        }
    }
    public void setItemListener(EditNoteValueCallback listener) {
        itemListener = listener;
    }
    public void setMenuListener(EditNoteRefreshCallback listener) {
        menuListener = listener;
    }
    public void setTitle(String title) {
        // Exceptions, such as calling this before createBar, are swallowed, and the title stays as
        // it was.
        try {
        titleView.setText(title);
        } catch (Exception ex) {
        }
    }
    public void setProgressVisible(boolean visible) {
        try {
            if (progressBar == null) return ;

            if (visible) progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {}
    }
    public LinearLayout getTitleLayout() {
        return this.titleContainer;
    }
    /**
     * Inserts at index 0 of the actions row, so each call lands to the left of earlier buttons and
     * the menu button stays at the right end. A label is added only on wide screens or tablets,
     * and only for a non-negative resource id, so -1 gives an icon-only button. The returned
     * layout can be passed to updateButtonImage.
     */
    public LinearLayout insertAction(int image, int title) {
        LinearLayout chk_mode = new LinearLayout(this.context); chk_mode.setBackgroundResource(R.drawable.button_bg);
        chk_mode.setGravity(Gravity.CENTER_VERTICAL);
        ImageView addImage = new ImageView(this.context);
        addImage.setImageResource(image);
        addImage.setTag("img");
        chk_mode.addView(addImage,iconParams);
        if ((displayWidth > limitWidth) || (AppUtils.isTabletScreen(this.context))) {
            if (title >= 0) {
                TextView addText = new TextView(this.context);
                addText.setText(title);
                addText.setTextColor(Color.BLACK);
                chk_mode.addView(addText);
            }
        }
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        // Tablets get an extra 5 px margin on each side of the button.
        if (AppUtils.isTabletScreen(this.context))
            llParams.setMargins(5,0,5,0);
        actionsLayout.addView(chk_mode,0,llParams);
        return chk_mode;
    }

    public void initMenu(boolean addLibrary) {
        // Replaces any previous popup along with the entries added to it; item clicks go to a
        // DialogResultListener built on this helper.
        popupMenu = new PopupMenu(this.context,1);
        popupMenu.setOnActionItemClickListener(new DialogResultListener(this));
        // The home entry, id 100, is added only when addLibrary is true and V2vConfig.enabled is
        // false.
        if ((addLibrary) && (V2vConfig.enabled == false)) addAction(100, R.string.vco_go_home,R.drawable.home32);
    }
    public LinearLayout getLeftButton() {
        return this.leftButton;
    }
    public void hideHomeIcon() {
        if (homeIcon != null) homeIcon.setVisibility(View.GONE);
    }
    /**
     * Appends to the end of the actions row and gives the click listener this helper.
     */
    public void addMenuButton() {
        menuButton = new LinearLayout(this.context);
        menuButton.setBackgroundResource(R.drawable.button_bg);
        ImageView addImage = new ImageView(this.context);
        addImage.setImageResource(R.drawable.ic_menu32);
        menuButton.addView(addImage,iconParams);
        actionsLayout.addView(menuButton,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
        menuButton.setOnClickListener(new MenuButtonClickListener(this));
    }
    public void showMenu()
    {
        try
        {
            // The listener runs first so it can change state before the popup appears; the popup
            // is anchored to menuButton.
            if (menuListener != null) menuListener.onRefresh();
            if (popupMenu != null) popupMenu.showAtAnchor(menuButton);
        } catch (Exception ex) {
            Logger.log("ShowMenu Error:" + ex.getMessage());
        }
    }
    public void initDefaultMenu() {
        this.initMenu(true);
    }
    public void resetActions() {
        try {
            // Clears every inserted action and divider, then puts the menu button back as the only
            // child; any failure is ignored.
            actionsLayout.removeAllViews();
            actionsLayout.addView(menuButton);
        } catch (Exception ex) {}
    }
    /**
     * The 3 px wide vertical line goes to index 0 like insertAction does, so it separates buttons
     * inserted before it from those inserted after.
     */
    public void addDivider() {
        View vDiv = new android.view.View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
        vDiv.setBackgroundColor(-10066330);
        lp.setMargins(10,15,10,15);
        actionsLayout.addView(vDiv,0,lp);
    }
}
