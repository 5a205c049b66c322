/*
 * Checks the rules of the two settings files directly, without the launcher screen. Only top-level
 * keys are read, and a value that cannot be read falls back to its default. Existing lines are
 * kept as written. New keys go above the first table, and the defaults marker is added once. The
 * touch layout file is seeded whole on its first write. A preset change replaces control positions
 * and keeps opacity, scale, skin and stick.
 */
package com.talranor.darkwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The rules the Options rest on: how darkwatch.toml and layout.toml are read and written. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    private static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    @Test
    public void launcherSettingsReadTopLevelOnlyAndMarkDefaultsOnce() throws Exception {
        File f = LauncherSettings.file(context);
        // The only render_percent is inside [game], so it must be ignored. "abc" is not a number,
        // and "vsync=TRUE" has no spaces and is upper case, yet it is read as true.
        write(f, "fps_cap = abc\nvsync=TRUE\n[game]\nrender_percent = 50\n");
        assertEquals(LauncherSettings.RENDER_DEFAULT, LauncherSettings.renderPercent(context));
        assertEquals(LauncherSettings.FPS_DEFAULT, LauncherSettings.fpsCap(context));
        assertTrue(LauncherSettings.vsync(context));

        LauncherSettings.setSkipIntros(context, true);
        LauncherSettings.setRenderPercent(context, 75);
        // Both new keys land above [game] and "defaults = 2" follows the first one. The unreadable
        // fps_cap line and the table's own render_percent stay untouched.
        assertEquals("fps_cap = abc\nvsync=TRUE\nskip_intros = true\ndefaults = 2\nrender_percent = 75\n"
                + "[game]\nrender_percent = 50\n", read(f));
        assertEquals(75, LauncherSettings.renderPercent(context));
    }

    @Test
    public void presetKeepsLookAndOnlyDefaultHasOverrides() throws Exception {
        File f = TouchLayout.file(context);
        // The layout file does not exist yet, so this single setter must write the full default
        // layout with its opacity changed.
        TouchLayout.setOpacity(context, 0.6f);
        String seeded = read(f);
        assertTrue(seeded.startsWith("preset = \"default\"\nopacity = 0.60\nscale = 1.00\n"));
        assertTrue(seeded.contains("[controls.fire]\nx = 0.924\ny = 0.660\nr = 0.100\nhidden = false\n"));
        // In the default preset, the mode control is the one written as hidden.
        assertTrue(seeded.contains("[controls.mode]\nx = 0.910\ny = 0.400\nr = 0.045\nhidden = true\n"));

        // Changes skin, scale and stick by hand, to show that the preset switch below keeps them.
        write(f, seeded.replace("skin = \"xbox\"", "skin = \"ps\"").replace("scale = 1.00", "scale = 0.75")
                .replace("stick = \"floating\"", "stick = \"fixed\""));
        TouchLayout.setPreset(context, TouchLayout.PRESET_FOUR);
        String four = read(f);
        assertTrue(four.startsWith("preset = \"four\"\nopacity = 0.60\nscale = 0.75\nskin = \"ps\"\nstick = \"fixed\"\n"));
        assertTrue(four.contains("[controls.fire]\nx = 0.900\ny = 0.700\nr = 0.075\nhidden = false\n"));
        // Preset four hides no control.
        assertFalse(four.contains("hidden = true"));
    }
}
