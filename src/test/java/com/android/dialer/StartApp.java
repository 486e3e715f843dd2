/*
 * Boots the app the way the launcher does and reports what its first screen shows. start reads the
 * launch intent that the manifest gives the package, loads the activity class it names, and has
 * Robolectric build that activity with the intent. print then walks the decor view tree and writes
 * each visible text and each checkable's state to standard output. Drawing the decor view into a
 * bitmap is tried last, and any failure there is printed instead of failing the run.
 */
package com.android.dialer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would: Robolectric creates App from the manifest, the launcher
 * activity opens, and what its screen shows is printed (and saved to target/start.png where
 * Robolectric's native graphics work). Not one of the tests: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no manifest activity is a launcher entry,
        // and the next lines would then throw NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the views are laid out and
        // have sizes by the time they are measured below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        try {
            // The bitmap takes the decor view's laid-out size, which the configured 400dp by
            // 1400dp screen decides; a zero size makes createBitmap throw, and the catch below
            // reports it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } catch (Throwable e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden text
        // never appears in the report.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; a view that is both a TextView and Checkable, such as a switch,
        // prints its label line and then its state line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof Checkable) {
            System.out.println("    [" + (((Checkable) view).isChecked() ? "on" : "off")
                    + (view.isEnabled() ? "" : ", disabled") + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
