package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * Header bar of a screen, built as ActionBarHelper builds it: back/home button, title, progress,
 * action buttons and a menu button whose popup lists the menu items. Menu choices go to the item
 * listener with the position and the item id; the menu listener is told before the menu shows.
 */
public class ActionBar extends ActionBarHelper implements PopupItemActionListener {

	// This bar's popup and listeners are of the types its screens hand in.
	RecordingQuickAction popupMenu;
	OnItemActionListener itemListener;
	OnRefreshListener menuListener;

	/**
	 * Builds the bar. With wrapHeight the bar wraps its content instead of the fixed height.
	 */
	@Override
	public LinearLayout createBar(Context context, int image, String title, int displayWidth, int limitWidth,
			boolean addMenu, boolean wrapHeight) {
		super.createBar(context, image, title, displayWidth, limitWidth, addMenu, wrapHeight);
		if (addMenu) {
			menuButton.setOnClickListener(new ToolbarClickListener(this));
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

	/** Starts a new menu; with addHome it begins with the go-home item (id 100). */
	@Override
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

	public void clearMenu() {
		initMenu(true);
	}

	public void clearMenuItems() {
		initMenu(true);
	}

	public void clearActions() {
		initMenu(true);
	}

	/** An image of -1 means no icon; a checked item keeps the menu open when chosen. */
	@Override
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

	public LinearLayout addButton(int image, int title) {
		return insertAction(image, title);
	}

	public void clearButtons() {
		resetActions();
	}

	public void setItemListener(OnItemActionListener listener) {
		itemListener = listener;
	}

	@Override
	public void setItemListener(EditNoteValueCallback listener) {
		itemListener = listener;
	}

	public void setTitleListener(OnItemActionListener listener) {
		itemListener = listener;
	}

	public void setMenuListener(OnRefreshListener listener) {
		menuListener = listener;
	}

	@Override
	public void setMenuListener(EditNoteRefreshCallback listener) {
		menuListener = listener;
	}

	public void setActionListener(OnRefreshListener listener) {
		menuListener = listener;
	}

	@Override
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

	public void setHeaderColor(int color) {
		if (barLayout != null) {
			barLayout.setBackgroundColor(color);
		}
	}

	public LinearLayout getBackButton() {
		return leftButton;
	}
}
