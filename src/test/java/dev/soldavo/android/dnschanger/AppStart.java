/*
 * Runs the app's launcher activity under Robolectric from a plain main method. main sets a system
 * property, runs the nested Screen test through JUnitCore, prints any failure traces and exits
 * with 0 or 1. Screen finds the launcher activity through the package manager's launch intent,
 * builds it with setup() and runs one second of main-looper time. It then prints the application
 * and activity classes and every shown non-empty text, and draws the decor view into
 * target/app-start.png.
 */
package dev.soldavo.android.dnschanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric (see README, "Start"): the manifest's application, then its
 * launcher activity; prints each text the screen shows and saves a screenshot to
 * target/app-start.png.
 */
public final class AppStart {

    public static void main(String[] args) {
        // A spinner reports its selection after layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Running Screen through JUnitCore lets RobolectricTestRunner build the Android
        // environment the activity needs.
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status follows the test result, so a calling script can detect a failed start.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent names the manifest's launcher activity, which is loaded by class
            // name so no activity is hard-coded.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // One second of main-looper time lets posted and short-delayed work, such as loading
            // and layout, finish before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View screen = activity.getWindow().getDecorView();
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Screen: " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
            printTexts(screen);

            // The bitmap takes the decor view's laid-out size, so the screenshot matches the
            // configured screen.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target", "app-start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // isShown also checks the ancestors, so hidden views and everything under them are
            // skipped and only visible text is printed.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
