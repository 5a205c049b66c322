/*
 * Covers how the launcher finds, starts and imports the disc image. Test images are 300 KiB of
 * zeros. Marked ones carry an ASCII signature at byte 65536, and an unmarked .iso is refused on
 * import. The status line is refreshed on resume and follows an image in either folder. Play
 * starts the game activity, or else asks for storage access or offers an import. A finished import
 * leaves the copy in the target folder and no .part file. A pending import holds Play.
 */
package com.talranor.darkwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayAndImportTest {

    private static final String MISSING = "Game missing. Import the disc image to play.";
    private static final String FOUND = "Game found. Ready to play.";

    /**
     * Set xbox to false to get an .iso that the import must refuse.
     */
    private static File image(File dir, String name, boolean xbox) throws Exception {
        byte[] bytes = new byte[300 * 1024];
        byte[] magic = "MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII);
        if (xbox) System.arraycopy(magic, 0, bytes, 65536, magic.length);
        // Creates the folder first, since the picked-file folder under the cache dir does not
        // exist yet.
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Each call takes the next started intent off the queue and returns null when there is none,
     * which the held-Play check at the end relies on.
     */
    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Import game, then the picker answers with the file. */
    private static void importFile(LauncherActivity a, File picked) {
        Screen.tap(a, R.id.button_import);
        Intent picker = nextStarted(a);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers the picker as if the user chose the file, delivered as a file URI.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void statusFollowsAnImageInEitherFolder() throws Exception {
        ActivityController<LauncherActivity> c = Screen.launch();
        LauncherActivity a = c.get();
        File own = a.getExternalFilesDir(null);
        // "game.iso.part" does not end in ".iso", so it must not count as a game.
        image(own, "game.iso.part", true);
        c.pause().resume();
        assertEquals(MISSING, Screen.text(a, R.id.launcher_status));

        // The upper-case name still counts because the extension check lower-cases the name first.
        File inOwn = image(own, "Game.ISO", true);
        c.pause().resume();
        assertEquals(FOUND, Screen.text(a, R.id.launcher_status));

        inOwn.delete();
        // With the own-folder copy gone, only the shared folder holds an image, so that folder is
        // searched as well.
        image(GameFolders.shared(), "game.iso", true);
        c.pause().resume();
        assertEquals(FOUND, Screen.text(a, R.id.launcher_status));
    }

    @Test
    public void playStartsTheGameWhenPresent() throws Exception {
        LauncherActivity a = Screen.launch().get();
        image(a.getExternalFilesDir(null), "game.iso", true);
        Screen.tap(a, R.id.button_play);
        assertEquals(DarkwatchActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void playWithoutGameAsksForStorageOrOffersImport() {
        LauncherActivity a = Screen.launch().get();
        // Screen.launch set all-files access to denied, so Play without a game asks for storage
        // access first.
        Screen.tap(a, R.id.button_play);
        assertEquals("Storage access", Screen.title());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted(a).getAction());

        Screen.tap(a, R.id.button_play);
        Screen.press(AlertDialog.BUTTON_NEUTRAL);
        Intent picker = nextStarted(a);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, null);

        // Once access is granted, the same tap shows a different dialog whose positive button goes
        // straight to the picker.
        Screen.allFilesAccess(AppOpsManager.MODE_ALLOWED);
        Screen.tap(a, R.id.button_play);
        assertEquals("No game found", Screen.title());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, nextStarted(a).getAction());
    }

    @Test
    public void importCopiesTheImageIntoTheTarget() throws Exception {
        LauncherActivity a = Screen.launch().get();
        File picked = image(new File(a.getCacheDir(), "picked"), "dw.iso", true);
        importFile(a, picked);
        // The copy finishes on a background thread that posts its dialog, so the test pumps the
        // main looper until that dialog shows.
        Screen.await(() -> Screen.title().equals("Game imported") && Screen.dialog().isShowing());
        assertEquals("dw.iso is in place. The game starts in a moment.", Screen.message());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK changes the message of the latest dialog to say the game can be played now.
        assertEquals("The disc image is in place. You can play now.", Screen.message());

        // Passing false gives the app's own folder, because all-files access was never granted in
        // this test.
        File target = GameFolders.importTarget(a, false);
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()),
                Files.readAllBytes(new File(target, "dw.iso").toPath())));
        assertFalse(new File(target, "dw.iso.part").exists());
        assertEquals(FOUND, Screen.text(a, R.id.launcher_status));
    }

    @Test
    public void importRefusesWhatIsNoDiscImageAndHoldsPlay() throws Exception {
        LauncherActivity a = Screen.launch().get();
        File dir = new File(a.getCacheDir(), "picked");
        importFile(a, image(dir, "notes.txt", true));
        // A name without .iso is refused at once, with no await, before any copy starts.
        assertEquals("Choose the game's disc image, a file ending in .iso.", Screen.message());
        Screen.press(AlertDialog.BUTTON_POSITIVE);

        importFile(a, image(dir, "other.iso", false));
        Screen.await(() -> Screen.title().equals("Import failed"));
        assertEquals("other.iso is not an Xbox disc image.", Screen.message());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // Apart from .toml files, the folder is empty, so the refused image left no copy or
        // partial file.
        assertEquals(0, GameFolders.importTarget(a, false).listFiles(f -> !f.getName().endsWith(".toml")).length);

        // The picker is opened but never answered, which leaves an import pending.
        Screen.tap(a, R.id.button_import);
        nextStarted(a);
        AlertDialog before = Screen.dialog();
        image(a.getExternalFilesDir(null), "game.iso", true);
        Screen.tap(a, R.id.button_play);
        // Even with a game now present, Play starts nothing and shows no new dialog while the
        // import is pending.
        assertNull(nextStarted(a));
        assertEquals(before, Screen.dialog());
    }
}
