/*
 * Launches the launcher on fresh storage and checks its first state: the missing-game status, the
 * version line, and a touch layout file that already exists with the default preset, opacity and
 * scale and a section for the stick control.
 */
package com.talranor.darkwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startsWithLayoutStatusVersionAndDefaultTouchLayout() throws Exception {
        LauncherActivity a = Screen.launch().get();
        assertEquals("Game missing. Import the disc image to play.", Screen.text(a, R.id.launcher_status));
        assertEquals("Version 1.0.0", Screen.text(a, R.id.launcher_version));
        String layout = Files.readString(TouchLayout.file(a).toPath());
        assertTrue(layout.startsWith("preset = \"default\"\nopacity = 0.85\nscale = 1.00\n"));
        assertTrue(layout.contains("[controls.stick]"));
    }
}
