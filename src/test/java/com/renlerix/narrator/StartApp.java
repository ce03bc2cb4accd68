/*
 * Launches the activity that the manifest marks as the launcher under Robolectric with native
 * graphics, then lets the main looper run for one simulated second. It prints the visible view
 * tree of the activity window, and of the latest dialog if that dialog is still showing, to
 * standard output. It then renders the decor view into a bitmap, adds a dimmed layer with the
 * dialog centred on top, and saves the picture as a PNG. AppTestState.reset runs first so that
 * statics left by earlier tests in the same JVM don't change what appears on screen.
 */
package com.renlerix.narrator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does: the launcher activity named by the manifest, then the main
 * looper. Prints the views on screen with their texts and writes the screen to start-screen.png
 * in the build directory. Run with: mvn -B -ntp -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestState.reset();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry of the merged manifest and
        // returns null when none exists, in which case the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // One simulated second lets delayed posts, such as the privacy dialog, run before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getSimpleName() + " (title: " + activity.getTitle() + ")");
        print(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and only while it is showing; a dismissed one is
        // ignored.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("== dialog on top");
            print(dialogView, "");
        }

        // The bitmap takes the decor view's laid-out size, and draw paints the whole hierarchy
        // onto it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogView != null) {
            // Alpha 120 of 255 darkens the screen. The translate centres the dialog from half the
            // size difference: a 1080-wide screen and a 900-wide dialog give an x offset of 90.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        // <build dir>/test-classes/com/renlerix/narrator/StartApp.class
        File buildDir = new File(StartApp.class.getResource("StartApp.class").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        // Walking up from the class file passes narrator, renlerix, com and test-classes, so the
        // fifth parent is the build directory.
        File png = new File(buildDir, "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
    }

    /**
     * Depth-first dump that indents two spaces per level; a view that is not VISIBLE is skipped
     * together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id carry NO_ID (-1) and get no name. Ids that are not in the resource
        // table make getResourceEntryName throw, and the exception is swallowed so the line still
        // prints.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            // The shadow records the last URL passed to loadUrl, which shows the page a web screen
            // opened.
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
