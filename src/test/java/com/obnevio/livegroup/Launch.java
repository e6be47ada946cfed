/*
 * Boots the REST server from ApiServer, stores its address in the livegroup.api system property,
 * then resolves the app's launch intent to an activity class, builds it with Robolectric and idles
 * the main looper so startup work finishes. It then walks the decor view, printing each visible
 * text or hint, and tries to draw the screen into a PNG. A drawing failure is printed instead of
 * failing the run.
 */
package com.obnevio.livegroup;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;
import java.io.FileOutputStream;

import livegroup.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app under Robolectric, which plays the host's part: the REST stand-in, then the
 * launcher activity the manifest names. Prints what the screen shows and saves a screenshot to
 * target/start-screen.png. Left out of the test run; run it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The property is set before any activity is built, so code reading it at startup already
        // sees the server address.
        System.setProperty("livegroup.api", ApiServer.start());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        try {
            // createBitmap throws IllegalArgumentException when the root has zero width or height,
            // and that lands in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target", "start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getPath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("== no screenshot: native graphics do not draw here (" + e + ")");
        }
    }

    /**
     * Depth-first walk in child order; a view that is not shown is skipped with its whole subtree,
     * and a TextView with empty text prints its hint instead, or nothing if that is empty too.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0)
                System.out.println("[" + view.getClass().getSimpleName() + "] " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
