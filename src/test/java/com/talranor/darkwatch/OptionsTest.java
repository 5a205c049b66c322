/*
 * Drives the Options list through Screen and checks what each choice writes to disk. Entries 0 to
 * 3 change settings lines and entries 4 to 6 change touch layout lines. Entry 9 puts both files
 * back at their defaults. Reopening an entry must show the stored choice as checked. A last test
 * opens the donate dialog and checks what its two copy buttons put on the clipboard.
 */
package com.talranor.darkwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private static String read(java.io.File f) throws Exception {
        return Files.readString(f.toPath());
    }

    @Test
    public void launcherChoicesLandInSettingsAndShowChecked() throws Exception {
        LauncherActivity a = Screen.launch().get();
        // Options entry, choice picked, the line it writes.
        Object[][] cases = {
                {0, 0, "render_percent = 50"},
                {1, 2, "fps_cap = 60"},
                {2, 0, "vsync = true"},
                {3, 0, "skip_intros = true"},
        };
        for (Object[] c : cases) {
            Screen.option(a, (int) c[0]);
            Screen.pick((int) c[1]);
            assertEquals("Applied", ShadowToast.getTextOfLatestToast());
            // The trailing newline makes this match a whole line, so "fps_cap = 60" would not pass
            // on a line such as "fps_cap = 600".
            assertTrue(read(LauncherSettings.file(a)).contains(c[2] + "\n"));
            // Reopening the same entry checks that the dialog marks the value read back from the
            // file, not a default.
            Screen.option(a, (int) c[0]);
            assertEquals((int) c[1], Screen.dialog().getListView().getCheckedItemPosition());
            // Closing without a pick leaves the file as the first pick wrote it, which the exact
            // comparison below relies on.
            Screen.dialog().dismiss();
        }
        // The exact text shows keys added in the order first set, with "defaults = 2" written
        // once, right after the first key.
        assertEquals("render_percent = 50\ndefaults = 2\nfps_cap = 60\nvsync = true\nskip_intros = true\n",
                read(LauncherSettings.file(a)));
    }

    @Test
    public void touchChoicesLandInLayout() throws Exception {
        LauncherActivity a = Screen.launch().get();
        // Picks 1, 2 and 0 of entries 4, 5 and 6 are expected to give preset three, opacity 0.60
        // and scale 1.25.
        Screen.option(a, 4);
        Screen.pick(1);
        Screen.option(a, 5);
        Screen.pick(2);
        Screen.option(a, 6);
        Screen.pick(0);
        String layout = read(TouchLayout.file(a));
        assertTrue(layout.startsWith("preset = \"three\"\nopacity = 0.60\nscale = 1.25\nskin = \"xbox\"\nstick = \"floating\"\n"));
        // Under preset three the fire control sits at 0.900/0.680 with radius 0.080. The default
        // layout puts it at 0.924/0.660 with radius 0.100.
        assertTrue(layout.contains("[controls.fire]\nx = 0.900\ny = 0.680\nr = 0.080\nhidden = false\n"));
        Screen.option(a, 4);
        assertEquals(1, Screen.dialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void resetPutsBothFilesBackAtDefaults() throws Exception {
        LauncherActivity a = Screen.launch().get();
        // Taken before any change, this copy is what the reset must restore byte for byte.
        String defaultLayout = read(TouchLayout.file(a));
        Screen.option(a, 0);
        Screen.pick(0);
        Screen.option(a, 6);
        Screen.pick(0);
        Screen.option(a, 9);
        assertEquals("Settings reset to defaults", ShadowToast.getTextOfLatestToast());
        // After a reset the file is rewritten in a fixed order, with defaults last. This differs
        // from the order in which keys are added by single writes.
        assertEquals("render_percent = 67\nfps_cap = 0\nvsync = false\nskip_intros = false\ndefaults = 2\n",
                read(LauncherSettings.file(a)));
        assertEquals(defaultLayout, read(TouchLayout.file(a)));
    }

    @Test
    public void donateShowsPixAndCopiesCodeAndKey() {
        LauncherActivity a = Screen.launch().get();
        Screen.tap(a, R.id.button_donate);
        assertEquals("Donate", Screen.title());
        // Collects every TextView in the dialog's view tree, buttons included, so the copy buttons
        // below can be found by their labels.
        List<TextView> views = Screen.texts(Screen.dialog().getWindow().getDecorView());
        List<String> texts = views.stream().map(v -> v.getText().toString()).collect(Collectors.toList());
        String key = "00000000-0000-0000-0000-000000000000";
        assertTrue(texts.contains("JANE EXAMPLE"));
        assertTrue(texts.contains("Chave Pix"));
        assertTrue(texts.contains(key));
        String payload = "00020101021126580014br.gov.bcb.pix013600000000-0000-0000-0000-000000000000"
                + "5204000053039865802BR5912JANE EXAMPLE6012EXAMPLE CITY61080000000062140510ST6253709963040000";
        assertTrue(texts.contains(payload));

        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        // Each copy button replaces the primary clip and shows its own toast. The second click
        // must overwrite the first one's text.
        views.get(texts.indexOf("Copy code")).performClick();
        assertEquals(payload, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pix code copied", ShadowToast.getTextOfLatestToast());
        views.get(texts.indexOf("Copy key")).performClick();
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pix key copied", ShadowToast.getTextOfLatestToast());
    }
}
