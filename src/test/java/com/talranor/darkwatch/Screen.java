package com.talranor.darkwatch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a person does on the launcher's screen, for the tests. */
final class Screen {
    private Screen() {}

    /**
     * A phone's shared storage first, as a real device has it, without all-files access until
     * the user grants it, then the launcher.
     */
    static ActivityController<LauncherActivity> launch() {
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("sdcard").toPath());
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        return Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    /** What the all-files access screen sets. */
    static void allFilesAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    static String text(LauncherActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(LauncherActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Picks an entry of the open list or choice dialog. */
    static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** Opens Options and picks one of its entries. */
    static void option(LauncherActivity a, int item) {
        tap(a, R.id.button_options);
        pick(item);
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets every running update check answer on the main thread. */
    static void settle() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("UpdateCheck")) t.join(20000);
        }
        idle();
    }

    /** Runs the main thread until done holds, for work a background thread posts. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The texts of every TextView (buttons too) under root. */
    static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }
}
