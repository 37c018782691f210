/*
 * Wraps a PopupWindow: the constructor creates the window and installs an interceptor that closes
 * it on an outside touch. setContentView must be called before show, which throws otherwise. show
 * runs the prepare2 hook first and then sets the size, focus and touch flags. show only configures
 * the window; it does not place it on screen.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

    protected Drawable background = null;
    protected PopupWindow popupWindow;
    protected Context context;
    protected WindowManager windowManager;
    protected View contentView;

    public BasePopup(Context context) {
        this.context = context;

        popupWindow = new PopupWindow(context);

        popupWindow.setTouchInterceptor(new PopupTouchListener(this));

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Hook that show runs before any window settings are applied; it is empty here.
     */
    protected void prepare2() {
    }


    public void setContentView(View root) {
        contentView = root;
        popupWindow.setContentView(root);
    }

    /**
     * Sets the listener invoked when the popup window is dismissed.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Prepares the popup window for display.
     */
    protected void show() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        prepare2();
        // Falls back to an empty BitmapDrawable when no background was assigned, so the window
        // always gets a background drawable.
        popupWindow.setBackgroundDrawable(background == null ? new BitmapDrawable() : background);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    /**
     * Close popup window
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    protected void onDismiss() {
    }

}
