package com.talranor.darkwatch;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * layout.toml lives in the app's external-files folder. Top-level keys (preset, opacity, scale,
 * skin, stick) are followed by one [controls.&lt;id&gt;] section per control. Button geometry is
 * normalized 0..1.
 */
final class TouchLayout {

    private TouchLayout() {}

    static final String PRESET_DEFAULT = "default";
    static final String PRESET_THREE = "three";
    static final String PRESET_FOUR = "four";

    private static final float OPACITY_DEFAULT = .85f;
    private static final float SCALE_DEFAULT = 1f;

    /** Control names; geometry arrays are parallel to this. */
    private static final String[] IDS = {
            "fire", "fire_left", "aim", "mode", "melee",
            "use", "grenade", "reload", "crouch", "weapon",
            "health", "map", "pause", "gyro", "back",
            "suppressor", "dpad_up", "dpad_down", "dpad_left", "dpad_right",
            "panel", "enter", "zoom", "stick",
    };

    /** {x,y,r} per control, in IDS order, normalized 0..1. */
    private static final float[][] DEFAULT = {
            {.924f, .660f, .095f}, {.059f, .400f, .065f}, {.969f, .400f, .065f}, {.910f, .400f, .045f}, {.843f, .560f, .050f},
            {.789f, .400f, .055f}, {.784f, .700f, .050f}, {.838f, .840f, .055f}, {.964f, .880f, .050f}, {.500f, .900f, .050f},
            {.559f, .900f, .045f}, {.473f, .070f, .040f}, {.527f, .070f, .040f}, {.419f, .070f, .040f}, {.036f, .080f, .045f},
            {.700f, .560f, .042f}, {.110f, .600f, .048f}, {.110f, .800f, .048f}, {.064f, .700f, .048f}, {.156f, .700f, .048f},
            {.581f, .070f, .040f}, {.920f, .780f, .070f}, {.715f, .400f, .050f}, {.108f, .700f, .120f},
    };
    /**
     * THREE and FOUR must each have one row per IDS entry, in the same order, because writeFile
     * indexes them by IDS position.
     */
    private static final float[][] THREE = {
            {.900f, .680f, .080f}, {.070f, .320f, .085f}, {.955f, .420f, .060f}, {.875f, .420f, .042f}, {.800f, .600f, .045f},
            {.765f, .400f, .050f}, {.745f, .760f, .045f}, {.840f, .870f, .050f}, {.955f, .880f, .050f}, {.500f, .900f, .050f},
            {.559f, .900f, .045f}, {.473f, .070f, .040f}, {.527f, .070f, .040f}, {.419f, .070f, .040f}, {.036f, .080f, .045f},
            {.690f, .560f, .042f}, {.110f, .600f, .048f}, {.110f, .800f, .048f}, {.064f, .700f, .048f}, {.156f, .700f, .048f},
            {.581f, .070f, .040f}, {.920f, .780f, .070f}, {.690f, .400f, .045f}, {.130f, .720f, .120f},
    };
    private static final float[][] FOUR = {
            {.900f, .700f, .075f}, {.070f, .320f, .085f}, {.930f, .300f, .070f}, {.970f, .550f, .040f}, {.780f, .550f, .045f},
            {.730f, .380f, .050f}, {.720f, .750f, .045f}, {.800f, .870f, .050f}, {.830f, .240f, .050f}, {.500f, .900f, .050f},
            {.559f, .900f, .045f}, {.473f, .070f, .040f}, {.527f, .070f, .040f}, {.419f, .070f, .040f}, {.036f, .080f, .045f},
            {.655f, .550f, .042f}, {.110f, .600f, .048f}, {.110f, .800f, .048f}, {.064f, .700f, .048f}, {.156f, .700f, .048f},
            {.581f, .070f, .040f}, {.920f, .780f, .070f}, {.655f, .380f, .045f}, {.130f, .720f, .120f},
    };

    static File file(Context c) {
        File d = c.getExternalFilesDir(null);
        // getExternalFilesDir can return null when storage is unavailable. Every caller treats
        // that as a no-op.
        return d == null ? null : new File(d, "layout.toml");
    }

    /** Geometry array (IDS order) for a preset id; anything unknown falls back to default. */
    static float[][] presetPlaces(String p) {
        if (PRESET_THREE.equals(p)) return THREE;
        if (PRESET_FOUR.equals(p)) return FOUR;
        return DEFAULT;
    }

    /** Write the defaults only if there is no layout yet; never overwrite an existing layout.toml. */
    static void ensureDefault(Context c) {
        File f = file(c);
        if (f != null && !f.exists()) writeFile(f, PRESET_DEFAULT, OPACITY_DEFAULT, SCALE_DEFAULT, "xbox", "floating");
    }

    /** Delete layout.toml and rewrite the defaults. */
    static void restoreDefault(Context c) {
        File f = file(c);
        if (f == null) return;
        // The delete result is ignored. If the file survives, ensureDefault sees it and writes
        // nothing.
        f.delete();
        ensureDefault(c);
    }

    /** The active preset id, or "default" when the file or the key is missing. */
    static String currentPreset(Context c) {
        File f = file(c);
        String v = f == null ? null : topLevel(f, "preset");
        return v == null ? PRESET_DEFAULT : v.replace("\"", "").trim();
    }

    /** The overlay opacity, read from the top-level `opacity` key (default when missing). */
    static float currentOpacity(Context c) {
        File f = file(c);
        String v = f == null ? null : topLevel(f, "opacity");
        // A value that cannot be parsed falls back to the default, just like a missing one.
        if (v != null) try {
            return Float.parseFloat(v.trim());
        } catch (NumberFormatException ignored) {}
        return OPACITY_DEFAULT;
    }

    /** The overlay size, read from the top-level `scale` key (default when missing). */
    static float currentScale(Context c) {
        File f = file(c);
        String v = f == null ? null : topLevel(f, "scale");
        if (v != null) try {
            return Float.parseFloat(v.trim());
        } catch (NumberFormatException ignored) {}
        return SCALE_DEFAULT;
    }

    /**
     * Switch preset, preserving the current opacity, scale, skin and stick, and regenerating the
     * controls section from the IDS and preset tables.
     */
    static void setPreset(Context c, String id) {
        File f = file(c);
        if (f == null) return;
        String skin = topLevel(f, "skin");
        String stick = topLevel(f, "stick");
        // Every current value is read before writeFile replaces the whole file. An unknown id is
        // still written as the preset, but it gets DEFAULT geometry without the Dark Watch
        // overrides.
        writeFile(f, id, currentOpacity(c), currentScale(c),
                skin == null ? "xbox" : skin.replace("\"", "").trim(),
                stick == null ? "floating" : stick.replace("\"", "").trim());
    }

    /** Seed defaults if missing, then set opacity in place so the layout's other keys survive. */
    static void setOpacity(Context c, float v) {
        File f = file(c);
        if (f == null) return;
        // setTopLevel needs an existing file to read. Without seeding it first, the read throws
        // and the value is dropped.
        if (!f.exists()) ensureDefault(c);
        // Locale.US keeps '.' as the decimal separator so Float.parseFloat can read it back. For
        // example, 0.856 is stored as "0.86".
        setTopLevel(f, "opacity", String.format(Locale.US, "%.2f", v));
    }

    /** Seed defaults if missing, then set scale in place so the layout's other keys survive. */
    static void setScale(Context c, float v) {
        File f = file(c);
        if (f == null) return;
        if (!f.exists()) ensureDefault(c);
        setTopLevel(f, "scale", String.format(Locale.US, "%.2f", v));
    }

    /** Dark Watch placements and hidden controls applied on top of the default preset. */
    private static final Map<String, float[]> DARKWATCH_OVERRIDES = new HashMap<>();
    private static final Map<String, Boolean> DARKWATCH_HIDDEN = new HashMap<>();
    static {
        DARKWATCH_OVERRIDES.put("fire", new float[]{.924f, .660f, .100f});
        DARKWATCH_OVERRIDES.put("reload", new float[]{.838f, .840f, .060f});
        DARKWATCH_HIDDEN.put("fire_left", true);
        DARKWATCH_HIDDEN.put("mode", true);
        DARKWATCH_HIDDEN.put("suppressor", true);
    }

    private static void writeFile(File f, String preset, float opacity, float scale, String skin, String stick) {
        float[][] place = presetPlaces(preset);
        boolean darkwatchDefault = PRESET_DEFAULT.equals(preset);
        StringBuilder sb = new StringBuilder();
        sb.append("preset = \"").append(preset).append("\"\n");
        sb.append(String.format(Locale.US, "opacity = %.2f\n", opacity));
        sb.append(String.format(Locale.US, "scale = %.2f\n", scale));
        sb.append("skin = \"").append(skin).append("\"\n");
        sb.append("stick = \"").append(stick).append("\"\n");
        sb.append("\n[controls]\n");
        for (int i = 0; i < IDS.length; i++) {
            // Overrides and hidden flags apply only to the default preset. Controls without an
            // override keep their preset row, so "fire" is written with r = 0.100 where the table
            // has 0.095.
            float[] o = darkwatchDefault ? DARKWATCH_OVERRIDES.getOrDefault(IDS[i], place[i]) : place[i];
            // Only an explicit TRUE hides a control. Controls missing from the map are written
            // with hidden = false.
            boolean isHidden = darkwatchDefault && Boolean.TRUE.equals(DARKWATCH_HIDDEN.get(IDS[i]));
            sb.append("\n[controls.").append(IDS[i]).append("]\n");
            sb.append(String.format(Locale.US, "x = %.3f\n", o[0]));
            sb.append(String.format(Locale.US, "y = %.3f\n", o[1]));
            sb.append(String.format(Locale.US, "r = %.3f\n", o[2]));
            sb.append("hidden = ").append(isHidden).append("\n");
        }
        try {
            // Any write failure is swallowed, so the caller cannot tell whether the layout was
            // saved.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {}
    }

    /** Value of a top-level `key` (before the first `[section]`), or null if absent. */
    private static String topLevel(File f, String key) {
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String t = line.trim();
                // Lookup stops at the first section so per-control keys such as x or r are never
                // read as top-level values. A top-level key placed after a section counts as
                // absent.
                if (t.startsWith("[")) return null;
                // Both "key =" and "key=" are accepted. The raw text after '=' is returned with
                // any quotes intact, so string callers strip them.
                if (t.startsWith(key + " =") || t.startsWith(key + "=")) return t.substring(t.indexOf('=') + 1).trim();
            }
        } catch (IOException ignored) {}
        return null;
    }

    /** Set `key` in place at top level, or insert it just before the first `[section]`. */
    private static void setTopLevel(File f, String key, String value) {
        try {
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            // If there are no sections, the key is appended at the end of the file.
            int firstSection = lines.size();
            for (int i = 0; i < lines.size(); i++) {
                String t = lines.get(i).trim();
                if (t.startsWith("[")) {
                    firstSection = i;
                    break;
                }
                if (t.startsWith(key + " =") || t.startsWith(key + "=")) {
                    // The matched line is rewritten as "key = value", which drops anything else
                    // that was on it.
                    lines.set(i, key + " = " + value);
                    Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
                    return;
                }
            }
            lines.add(firstSection, key + " = " + value);
            Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {}
    }
}
