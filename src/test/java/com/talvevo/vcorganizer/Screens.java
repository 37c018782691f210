package com.talvevo.vcorganizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the screen tests do alike: run the main looper, wait, start screens, find views and read stored values. */
public final class Screens {
    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds; fails after 15 s. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep();
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** Starts the program as the launcher does, on its start screen of tiles. */
    static VCMain openMain() {
        Robolectric.buildActivity(StartApp.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartApp.class.getName())).setup();
        return start(VCMain.class, nextStarted(VCMain.class));
    }

    /** Taps VCMain's tile with that title. */
    static void tapTile(VCMain main, int title) {
        String label = RuntimeEnvironment.getApplication().getString(title);
        Adapter tiles = main.gridView.getAdapter();
        for (int i = 0; i < tiles.getCount(); i++) {
            View tile = tiles.getView(i, null, main.gridView);
            if (text(tile).contains(label)) {
                main.gridView.performItemClick(tile, i, tiles.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** The next started screen of that type, skipping others (the trial reminder, say). */
    static Intent nextStarted(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (type.getName().equals(next.intent.getComponent().getClassName())) return next;
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Taps view as a person does, once the screen is laid out: it must show, with a size, inside the window or in a view that scrolls to it. */
    public static void tap(View view) {
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean scrolls = false;
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent())
            scrolls |= p instanceof android.widget.ScrollView || p instanceof android.widget.AbsListView;
        assertTrue(view + " does not show", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " lies below the screen", scrolls || at[1] < view.getRootView().getHeight());
        view.performClick();
    }

    /** Opens the header's menu and taps the row with that title, which must show. */
    static void chooseMenu(ActionBar bar, int title) {
        bar.getMenuButton().performClick();
        chooseMenu(bar.popupMenu, title);
    }

    static void chooseMenu(ActionBarHelper bar, int title) {
        bar.getMenuButton().performClick();
        chooseMenu(bar.popupMenu, title);
    }

    private static void chooseMenu(BasePopup menu, int title) {
        tapRow(menu.popupWindow.getContentView().findViewById(R.id.tracks), RuntimeEnvironment.getApplication().getString(title), false);
    }

    /** Taps the popup row whose title is label, or (whole false) begins with it. */
    private static void tapRow(ViewGroup rows, String label, boolean whole) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && (whole ? title.getText().toString().equals(label) : title.getText().toString().startsWith(label))) {
                tap(rows.getChildAt(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + text(rows));
    }

    /** The header button that shows that icon. */
    static View headerButton(ActionBar bar, int icon) {
        for (int i = 0; i < bar.actionsLayout.getChildCount(); i++) {
            View button = bar.actionsLayout.getChildAt(i);
            ImageView image = button.findViewWithTag("img");
            if (image != null && shadowOf(image.getDrawable()).getCreatedFromResId() == icon) return button;
        }
        throw new AssertionError("no header button " + icon);
    }

    /** The button of a screen's ActionBarHelper header that shows that icon. */
    static View headerButton(ActionBarHelper bar, int icon) {
        for (int i = 0; i < bar.actionsLayout.getChildCount(); i++) {
            ImageView image = bar.actionsLayout.getChildAt(i).findViewWithTag("img");
            if (image != null && shadowOf(image.getDrawable()).getCreatedFromResId() == icon) return bar.actionsLayout.getChildAt(i);
        }
        throw new AssertionError("no header button " + icon);
    }

    /** The radio button in the row under view that is labelled so. */
    static View radio(View view, String label) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View radio = null;
            boolean labelled = false;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof RadioButton) radio = child;
                else if (child instanceof TextView && ((TextView) child).getText().toString().equals(label)) labelled = true;
            }
            if (labelled && radio != null) return radio;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = radio(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row with that title in the popup menu that opened last. */
    static void choosePopup(String label) {
        tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks), label, true);
    }

    /** The texts shown under view, each followed by a space. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(text(group.getChildAt(i)));
        }
        return out.toString();
    }

    static String stored(String table, long id, String column) {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        db.open();
        String value = db.getColumnValue(table, id, column);
        db.close();
        return value;
    }

    /** The titles the calendar lists (its calBuffer), in its order. */
    static java.util.ArrayList<String> shown(VCCalendar calendar) {
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        for (EventWrapper w : new java.util.ArrayList<>(calendar.calBuffer)) titles.add(w.getItem().getSubject());
        return titles;
    }

    /** Runs the reminder rebuilds that saves started, as the system would. */
    static void runReminderRebuilds() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (AddNotification2BufferService.class.getName().equals(i.getComponent().getClassName())) {
                AddNotification2BufferService rebuild = Robolectric.buildService(AddNotification2BufferService.class, i).create().startCommand(0, 1).get();
                waitFor(() -> shadowOf(rebuild).isStoppedBySelf());
            }
    }

    /** Fails unless the field's typed text and its hint read (4.5:1) on the colour behind it: the field's own, else the window's. */
    static void fieldReads(TextView field) {
        int background = ((ColorDrawable) (field.getBackground() instanceof ColorDrawable ? field.getBackground() : field.getRootView().getBackground())).getColor();
        assertTrue("text contrast", ColorUtils.calculateContrast(field.getCurrentTextColor(), background) >= 4.5);
        assertTrue("hint contrast", ColorUtils.calculateContrast(field.getCurrentHintTextColor(), background) >= 4.5);
    }
}
