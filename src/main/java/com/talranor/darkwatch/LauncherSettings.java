/*
 * Stores the launcher's options as plain "key = value" lines in darkwatch.toml under the app's
 * external files directory. The getters scan only the top-level lines, those before the first
 * [section] header, and fall back to the *_DEFAULT constants when the file, the key or a parsable
 * value is missing. The setters read the whole file, replace or insert one top-level line, and
 * write every line back. Each call reopens the file, so nothing is cached, and I/O errors are
 * silently ignored.
 */
package com.talranor.darkwatch;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class LauncherSettings {
    static final int RENDER_DEFAULT = 67;
    static final int FPS_DEFAULT = 0;
    static final boolean VSYNC_DEFAULT = false;
    static final boolean SKIP_INTROS_DEFAULT = false;

    private LauncherSettings() {}

    static File file(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir may return null when external storage is unavailable; callers treat
        // null as no file, so reads return defaults and writes do nothing.
        return root == null ? null : new File(root, "darkwatch.toml");
    }

    static int renderPercent(Context context) {
        return intValue(context, "render_percent", RENDER_DEFAULT);
    }

    static int fpsCap(Context context) {
        return intValue(context, "fps_cap", FPS_DEFAULT);
    }

    static boolean vsync(Context context) {
        return boolValue(context, "vsync", VSYNC_DEFAULT);
    }

    static boolean skipIntros(Context context) {
        return boolValue(context, "skip_intros", SKIP_INTROS_DEFAULT);
    }

    static void setRenderPercent(Context context, int value) {
        setValue(context, "render_percent", Integer.toString(value));
    }

    static void setFpsCap(Context context, int value) {
        setValue(context, "fps_cap", Integer.toString(value));
    }

    static void setVsync(Context context, boolean value) {
        setValue(context, "vsync", Boolean.toString(value));
    }

    static void setSkipIntros(Context context, boolean value) {
        setValue(context, "skip_intros", Boolean.toString(value));
    }

    static void restoreDefaults(Context context) {
        File f = file(context);
        if (f == null) {
            return;
        }
        try {
            f.getParentFile().mkdirs();
            // Overwrites the entire file, discarding every [section] block and any other keys.
            // These literals repeat the *_DEFAULT constants, so the two must be changed together.
            Files.write(
                f.toPath(),
                ("render_percent = 67\nfps_cap = 0\nvsync = false\nskip_intros = false\n"
                    + "defaults = 2\n").getBytes(StandardCharsets.UTF_8)
            );
        } catch (IOException ignored) {
        }
    }

    private static int intValue(Context context, String key, int fallback) {
        String raw = topLevel(context, key);
        if (raw == null) {
            return fallback;
        }
        try {
            // For example, "render_percent = 75" gives raw "75" and returns 75, while "abc" or an
            // empty value returns the fallback.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static boolean boolValue(Context context, String key, boolean fallback) {
        String raw = topLevel(context, key);
        // Only "true", in any case, reads as true; a present value such as "1" or "yes" gives
        // false, not the fallback.
        return raw == null ? fallback : "true".equalsIgnoreCase(raw.trim());
    }

    private static String topLevel(Context context, String key) {
        File f = file(context);
        if (f == null || !f.exists()) {
            return null;
        }
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                // The first header ends the search, so keys inside sections are never read, even
                // when they share a top-level key's name.
                if (trimmed.startsWith("[")) {
                    return null;
                }
                // Both spaced and unspaced forms match. The first matching line wins, so later
                // duplicates are ignored.
                if (trimmed.startsWith(key + " =") || trimmed.startsWith(key + "=")) {
                    int eq = trimmed.indexOf('=');
                    return trimmed.substring(eq + 1).trim();
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    private static void setValue(Context context, String key, String value) {
        File f = file(context);
        if (f == null) {
            return;
        }
        try {
            List<String> lines = f.exists()
                ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)
                : new ArrayList<>();

            // Top-level keys end at the first [section] header.
            int firstSection = lines.size();
            // The loop breaks at the first header, so only a top-level defaults line counts.
            boolean hasDefaults = false;
            for (int i = 0; i < lines.size(); i++) {
                String trimmed = lines.get(i).trim();
                if (trimmed.startsWith("defaults =") || trimmed.startsWith("defaults=")) {
                    hasDefaults = true;
                }
                if (trimmed.startsWith("[")) {
                    firstSection = i;
                    break;
                }
            }

            boolean found = false;
            for (int i = 0; i < firstSection; i++) {
                String trimmed = lines.get(i).trim();
                if (trimmed.startsWith(key + " =") || trimmed.startsWith(key + "=")) {
                    // Rewrites the matched line in normalized "key = value" form, dropping its
                    // original spacing.
                    lines.set(i, key + " = " + value);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Example: with lines ["vsync = true", "[touch]"], setting fps_cap gives
                // firstSection 1, inserts "fps_cap = 0" at 1 and "defaults = 2" at 2, both still
                // above the header.
                lines.add(firstSection, key + " = " + value);
                if (!hasDefaults) {
                    lines.add(firstSection + 1, "defaults = 2");
                }
            } else if (!hasDefaults) {
                // The marker goes just above the first header, or at the end if there is none.
                lines.add(firstSection, "defaults = 2");
            }

            // Recreates the external files directory if it is missing, because Files.write does
            // not create parent directories.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
