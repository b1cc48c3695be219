/*
 * Starts StubServer and launches whatever activity the package's launch intent names. It then
 * draws that activity's decor view into a bitmap, saves it as target/start.png and prints the
 * visible text. print walks the view tree depth first and skips any view that is not VISIBLE,
 * together with its children.
 */
package com.drarevel.expresscash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.StubServer;

/**
 * The start (not a test): runs the stand-in server, launches the app's launcher activity under
 * Robolectric, saves a screenshot to target/start.png and prints the text on the screen.
 * Run with: mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View root = screen.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; under the NATIVE graphics mode, draw
        // produces real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (screenshot: target/start.png)");
        print(root);
    }

    private static void print(View v) {
        // A hidden view's children are skipped too, even if they are visible themselves.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint. A null hint becomes "null" through
            // String.valueOf, and the next line skips it, so a field with neither text nor hint
            // prints nothing.
            String text = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint());
            if (!"null".equals(text)) System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
