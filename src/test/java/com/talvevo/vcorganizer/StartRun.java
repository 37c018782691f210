/*
 * Follows the launch chain as a launcher would start it: StartApp is built with a launcher intent,
 * then for up to five hops the next activity started in the application is built, and show prints
 * its visible texts and draws its decor view into a PNG. The loop stops early when nothing more
 * was started or the intent has no component. Native graphics mode lets draw put real pixels into
 * the bitmap.
 */
package com.talvevo.vcorganizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B -q test -Dtest=StartRun): launches StartApp as the launcher
 * does, follows the screens it opens, prints what each shows and saves a screenshot of each to
 * start-screen-N-Name.png in the build directory (target/ unless -Dbuild.dir says otherwise).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartApp.class.getName());
        // The start screen itself is only named here; show runs for hops 1 to 5 alone.
        Activity screen = Robolectric.buildActivity(StartApp.class, intent).setup().get();
        System.out.println("started: " + screen.getClass().getSimpleName());
        for (int hop = 1; hop <= 5; hop++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            // The class comes from the component's name; asSubclass fails with ClassCastException
            // if it is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            show(screen, hop);
        }
    }

    private static void show(Activity screen, int hop) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectText(root, shown);
        String name = screen.getClass().getSimpleName();
        System.out.println("opened " + name + ", which shows:\n" + shown);
        // Falls back to 480 by 800 when the root has no size, since createBitmap rejects a zero
        // width or height.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Properties config = new Properties(); // the build writes it; its resource file lies in the build directory
        // If the resource is absent, in is null and load throws, failing the run.
        try (InputStream in = StartRun.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The screenshots go into the directory that holds the resource apk named in that file.
        File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
        File out = new File(buildDir, "start-screen-" + hop + "-" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void collectText(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped with all their children; each non-empty text goes
        // on its own line, indented two spaces.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append("  ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }
}
