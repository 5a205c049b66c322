package com.talranor.darkwatch;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Where the disc image is looked for and where an import puts it: the shared Darkwatch folder at
 * the root of external storage, and the app's own external-files folder.
 */
final class GameFolders {

    private GameFolders() {}

    static File shared() {
        return new File(Environment.getExternalStorageDirectory(), "Darkwatch");
    }

    /** The shared folder with storage access, the app's own folder without it. */
    static File importTarget(Context c, boolean sharedAccess) {
        return sharedAccess ? shared() : c.getExternalFilesDir(null);
    }

    /** The disc image in the shared folder, else in the app's own folder; null when neither has one. */
    static File findGame(Context c) {
        File game = imageIn(shared());
        return game != null ? game : imageIn(c.getExternalFilesDir(null));
    }

    /** The first .iso file in dir; a leftover .part is no game. Null when dir can't be read. */
    private static File imageIn(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".iso")) return f;
        }
        return null;
    }
}
