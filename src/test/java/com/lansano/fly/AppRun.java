/*
 * Starts AppStartActivity under Robolectric with native graphics and the stub server from
 * AppTestCase. It lays out the window at 1080 by 1920 pixels and prints each visible non-empty
 * text in view-tree order. It then draws the window into a bitmap and writes it as a PNG under
 * target.
 */
package com.lansano.fly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.activity.start.AppStartActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Opens the launcher against stubs/server, prints the
 * texts its first screen shows and saves a picture of it to target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRun extends AppTestCase {

    @Test
    public void run() throws Exception {
        AppStartActivity activity = start(AppStartActivity.class);
        // A condition that is always true makes waitFor idle the main looper once, so posted work
        // runs before the screen is read.
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // The explicit measure and layout give the tree the bitmap's size. At the xxhdpi density
        // of 3 from @Config, 1080 by 1920 px is the 360 by 640 dp screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("stubs/server: " + server.getUrl());
        System.out.println("first screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // user.dir is the run's working directory; mkdirs creates target if it is missing.
        File file = new File(System.getProperty("user.dir"), "target/app-start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children, even children
        // marked visible, so only on-screen text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
