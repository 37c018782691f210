package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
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

/**
 * Header bar of a screen: back/home button, title, progress, action buttons and a menu button
 * whose popup lists the menu items. Menu choices go to the item listener with the position and
 * the item id; the menu listener is told before the menu shows.
 */
public class ActionBar implements ItemActionListener4 {

	LinearLayout barLayout;
	LinearLayout actionsLayout;
	LinearLayout titleContainer;
	TextView titleView;
	ProgressBar progressBar;
	LinearLayout leftButton;
	LinearLayout menuButton;
	ImageView homeIcon;
	RecordingQuickAction popupMenu;
	LinearLayout.LayoutParams iconParams;
	int displayWidth;
	int limitWidth;
	int barHeight = -1;
	OnItemActionListener itemListener;
	OnRefreshListener menuListener;
	Context context;

	public LinearLayout createBar(Context context, int image, String title, int displayWidth, int limitWidth,
			boolean addMenu) {
		return createBar(context, image, title, displayWidth, limitWidth, addMenu, false);
	}

	/**
	 * Builds the bar. With wrapHeight the bar wraps its content instead of the fixed height.
	 */
	public LinearLayout createBar(Context context, int image, String title, int displayWidth, int limitWidth,
			boolean addMenu, boolean wrapHeight) {
		this.context = context;
		this.displayWidth = displayWidth;
		this.limitWidth = limitWidth;
		float density = context.getResources().getDisplayMetrics().density;
		if (barHeight < 0) {
			barHeight = (int) ((AppUtils.isTabletScreen(context) ? 50 : 40) * density);
		}
		barLayout = new LinearLayout(context);
		barLayout.setBackgroundColor(0xFF333333);
		barLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				wrapHeight ? LayoutParams.WRAP_CONTENT : barHeight));
		barLayout.setGravity(Gravity.CENTER_VERTICAL);

		leftButton = new LinearLayout(context);
		leftButton.setBackgroundResource(R.drawable.button_bg);
		leftButton.setGravity(Gravity.CENTER_VERTICAL);
		ImageView backIcon = new ImageView(context);
		backIcon.setImageResource(R.drawable.ic_back);
		leftButton.addView(backIcon);
		homeIcon = new ImageView(context);
		homeIcon.setImageResource(image);
		int margin = (int) (6 * density);
		LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		homeParams.setMargins(margin, margin, margin, margin);
		leftButton.addView(homeIcon, homeParams);
		barLayout.addView(leftButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setText(title);
		titleView.setTag("title");
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleContainer = new LinearLayout(context);
		titleContainer.setGravity(Gravity.CENTER_VERTICAL);
		titleContainer.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f));
		barLayout.addView(titleContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		barLayout.addView(progressBar);

		actionsLayout = new LinearLayout(context);
		actionsLayout.setGravity(Gravity.CENTER_VERTICAL);
		barLayout.addView(actionsLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));

		iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int padding = (int) ((AppUtils.isTabletScreen(context) ? 14 : 10) * density);
		iconParams.setMargins(padding, 0, padding, 0);
		if (addMenu) {
			addMenuButton();
			initMenu(true);
		}
		return barLayout;
	}

	public LinearLayout create(Context context, int image, String title, int displayWidth, int limitWidth,
			boolean addMenu) {
		return createBar(context, image, title, displayWidth, limitWidth, addMenu);
	}

	public LinearLayout createHeaderView(Context context, int image, String title, int displayWidth, int limitWidth,
			boolean addMenu) {
		return createBar(context, image, title, displayWidth, limitWidth, addMenu);
	}

	public LinearLayout createView(Context context, int image, String title, int displayWidth, int limitWidth,
			boolean addMenu) {
		return createBar(context, image, title, displayWidth, limitWidth, addMenu);
	}

	public LinearLayout createView(Context context, int image, String title, int displayWidth, int limitWidth,
			boolean addMenu, boolean wrapHeight) {
		return createBar(context, image, title, displayWidth, limitWidth, addMenu, wrapHeight);
	}

	private void addMenuButton() {
		menuButton = new LinearLayout(context);
		menuButton.setBackgroundResource(R.drawable.button_bg);
		menuButton.setGravity(Gravity.CENTER_VERTICAL);
		ImageView menuIcon = new ImageView(context);
		menuIcon.setImageResource(R.drawable.ic_menu32);
		menuButton.addView(menuIcon, iconParams);
		actionsLayout.addView(menuButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		menuButton.setOnClickListener(new ToolbarClickListener(this));
	}

	/** Starts a new menu; with addHome it begins with the go-home item (id 100). */
	public void initMenu(boolean addHome) {
		popupMenu = new RecordingQuickAction(context, 1, true);
		popupMenu.setOnActionItemClickListener(this);
		if (addHome && !V2vConfig.enabled) {
			addAction(100, R.string.vco_go_home, R.drawable.home32);
		}
	}

	/**
	 * A menu choice. The go-home item (100) broadcasts "home", which closes the screens, and brings
	 * VCMain to the front; any other item goes to the item listener.
	 */
	@Override
	public void onItemAction(RecordingQuickAction menu, int pos, int actionId) {
		try {
			if (actionId == 100) {
				Intent intent = new Intent("home");
				intent.setType("content://vcohome");
				context.sendBroadcast(intent);
				Intent main = new Intent(context, VCMain.class);
				main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(main);
				return;
			}
			if (itemListener != null) {
				itemListener.onItemRangeSelected(pos, actionId);
			}
		} catch (Exception ex) {
			Logger.log("onItemAction Error:" + ex.getMessage());
		}
	}

	public void initDefaultMenu() {
		initMenu(true);
	}

	public void clearMenu() {
		initMenu(true);
	}

	public void clearMenuItems() {
		initMenu(true);
	}

	public void clearActions() {
		initMenu(true);
	}

	public void addAction(int id, int strId) {
		addAction(id, context.getString(strId), -1, false);
	}

	public void addAction(int id, int strId, int image) {
		addAction(id, context.getString(strId), image, false);
	}

	public void addAction(int id, String title, int image) {
		addAction(id, title, image, false);
	}

	/** An image of -1 means no icon; a checked item keeps the menu open when chosen. */
	public void addAction(int id, String title, int image, boolean isChecked) {
		try {
			if (popupMenu == null) {
				initMenu(false);
			}
			ListItem item = new ListItem(id, title,
					context.getResources().getDrawable(image == -1 ? R.drawable.tran32 : image));
			item.setChecked(isChecked);
			popupMenu.addActionItem(item);
		} catch (Exception ex) {
			Logger.log("addActionItem Error:" + ex.getMessage());
		}
	}

	public void addActionWithIcon(int id, int strId, int image) {
		addAction(id, strId, image);
	}

	public void addMenuItem(int id, int strId, int image) {
		addAction(id, strId, image);
	}

	public void addTextAction(int id, String title, int image) {
		addAction(id, title, image);
	}

	/**
	 * Adds a button left of the earlier ones. The label shows only on wide screens or tablets and
	 * only for a title id that is not negative.
	 */
	public LinearLayout insertAction(int image, int title) {
		LinearLayout button = new LinearLayout(context);
		button.setBackgroundResource(R.drawable.button_bg);
		button.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(image);
		icon.setTag("img");
		button.addView(icon, iconParams);
		if (title >= 0 && (displayWidth > limitWidth || AppUtils.isTabletScreen(context))) {
			TextView text = new TextView(context);
			text.setText(title);
			text.setTextColor(Color.WHITE);
			button.addView(text);
		}
		actionsLayout.addView(button, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		return button;
	}

	public LinearLayout addButton(int image, int title) {
		return insertAction(image, title);
	}

	public void updateButtonImage(LinearLayout button, int image) {
		try {
			((ImageView) button.findViewWithTag("img")).setImageResource(image);
		} catch (Exception ex) {
			Logger.log("updateButtonImage Error:" + ex.getMessage());
		}
	}

	/** Removes the buttons, keeping only the menu button. */
	public void resetActions() {
		actionsLayout.removeAllViews();
		if (menuButton != null) {
			actionsLayout.addView(menuButton);
		}
	}

	public void clearButtons() {
		resetActions();
	}

	public void setItemListener(OnItemActionListener listener) {
		itemListener = listener;
	}

	public void setTitleListener(OnItemActionListener listener) {
		itemListener = listener;
	}

	public void setMenuListener(OnRefreshListener listener) {
		menuListener = listener;
	}

	public void setActionListener(OnRefreshListener listener) {
		menuListener = listener;
	}

	public void showMenu() {
		try {
			if (menuListener != null) {
				menuListener.onRefresh();
			}
			if (popupMenu != null) {
				popupMenu.showAtAnchor(menuButton);
			}
		} catch (Exception ex) {
			Logger.log("ShowMenu Error:" + ex.getMessage());
		}
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setHeaderColor(int color) {
		if (barLayout != null) {
			barLayout.setBackgroundColor(color);
		}
	}

	public void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public LinearLayout getTitleLayout() {
		return titleContainer;
	}

	public LinearLayout getLeftButton() {
		return leftButton;
	}

	public LinearLayout getBackButton() {
		return leftButton;
	}

	public LinearLayout getMenuButton() {
		return menuButton;
	}

	public void hideHomeIcon() {
		if (homeIcon != null) {
			homeIcon.setVisibility(View.GONE);
		}
	}
}
