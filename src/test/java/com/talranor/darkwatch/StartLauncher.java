/*
 * Starts the launcher through its full start-up and prints the status, the version and any open
 * dialog. It also saves a PNG of the window under target. It asserts nothing. It does not use
 * Screen.launch, so storage and all-files access are Robolectric's defaults, and the update check
 * uses the property address or the built-in one.
 */
package com.talranor.darkwatch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the launcher as a phone would (create, start, resume, window focus), prints what the
 * screen says and writes a picture of it to target/launcher.png.
 * Run: mvn -q test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Focus is delivered by hand after setup, as the last step a phone would give the window.
        a.onWindowFocusChanged(true);
        // Waits for the update-check thread so that its dialog, if any, is open before printing.
        Screen.settle();
        System.out.println("Status:  " + Screen.text(a, R.id.launcher_status));
        System.out.println("Version: " + Screen.text(a, R.id.launcher_version));
        if (Screen.dialog() != null && Screen.dialog().isShowing()) {
            System.out.println("Dialog:  " + Screen.title() + "\n" + Screen.message());
        }
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix at 411 by 891
        // dp at xhdpi.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launcher.png");
    }
}
