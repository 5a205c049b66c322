package com.talranor.darkwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Asks the releases service for the latest release and tells whether it is newer than the
 * installed versionName. The answer is the JSON of GitHub's latest-release API; the system
 * property darkwatch.releases replaces its address.
 */
final class UpdateChecker {

    static final String RELEASES_URL = "https://api.github.com/repos/talranor/darkwatch/releases/latest";
    static final String RELEASES_PROPERTY = "darkwatch.releases";

    private static final String PREFS = "updates";
    private static final String KEY_STARTUP = "check_startup";
    private static final String KEY_SKIPPED = "skipped_tag";

    private UpdateChecker() {}

    static final class Release {
        String name;
        /** The release notes, "" when there are none. */
        String changes;
        /** Direct link to the release's .apk asset, null when it has none. */
        String apk;
        String page;
        String tag;
    }

    interface Listener {
        /** On the main thread. found is null when nothing newer is there or the request failed. */
        void onResult(Release found, boolean failed);
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean startupCheck(Context c) {
        return prefs(c).getBoolean(KEY_STARTUP, true);
    }

    static void setStartupCheck(Context c, boolean on) {
        prefs(c).edit().putBoolean(KEY_STARTUP, on).apply();
    }

    static void skip(Context c, String tag) {
        prefs(c).edit().putString(KEY_SKIPPED, tag).apply();
    }

    /** The app's versionName, "" when it can't be read. */
    static String installedVersion(Context c) {
        try {
            String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fetches the latest release on a background thread. A skipped tag is reported only by the
     * manual check.
     */
    static void check(Context context, boolean manual, Listener listener) {
        Context c = context.getApplicationContext();
        String installed = installedVersion(c);
        String skipped = prefs(c).getString(KEY_SKIPPED, null);
        String address = System.getProperty(RELEASES_PROPERTY, RELEASES_URL);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Release found = null;
            boolean failed = false;
            try {
                Release latest = parse(fetch(address));
                boolean wanted = manual || !latest.tag.equals(skipped);
                if (wanted && newer(latest.tag, installed)) found = latest;
            } catch (Exception e) {
                failed = true;
            }
            final Release result = found;
            final boolean error = failed;
            main.post(() -> listener.onResult(result, error));
        }, "UpdateCheck").start();
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        http.setConnectTimeout(10000);
        http.setReadTimeout(10000);
        http.setRequestProperty("Accept", "application/vnd.github+json");
        try {
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            http.disconnect();
        }
    }

    private static Release parse(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        Release r = new Release();
        r.tag = o.getString("tag_name");
        r.name = o.isNull("name") || o.getString("name").isEmpty() ? r.tag : o.getString("name");
        r.changes = o.isNull("body") ? "" : o.getString("body");
        r.page = o.optString("html_url");
        JSONArray assets = o.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length() && r.apk == null; i++) {
            JSONObject a = assets.getJSONObject(i);
            if (a.optString("name").toLowerCase(Locale.ROOT).endsWith(".apk")) {
                r.apk = a.getString("browser_download_url");
            }
        }
        return r;
    }

    /** Whether tag, a leading v dropped, is above installed, comparing the numbers in turn. */
    private static boolean newer(String tag, String installed) {
        String[] a = tag.replaceFirst("^[vV]", "").split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /** The leading digits of a part, 0 when it has none. */
    private static int number(String part) {
        String digits = part.replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
