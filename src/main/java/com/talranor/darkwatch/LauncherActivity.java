/*
 * Runs the launcher screen. It looks for an installed game copy and starts DarkwatchActivity when
 * one is found. If none is found, it asks for storage access or offers to import a game file
 * through GameImporter. It also builds the options and donation dialogs; each option reads its
 * current value from LauncherSettings, TouchLayout or UpdateChecker and writes the user's choice
 * back. A release found by UpdateChecker is parked in the update field, and tellOfUpdate shows it
 * only when the activity is resumed, no import is running and no other dialog is showing. Because
 * of that, tellOfUpdate is called again from onResume, from the end of an import and from the
 * storage dialog's dismissal.
 */
package com.talranor.darkwatch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.support.Main;

import io.avm.r7.s;

import java.io.File;
import java.io.InputStream;

public class LauncherActivity extends Activity {

        /**
         * Shown under the key label in the donation dialog and copied to the clipboard by its
         * copy-key button.
         */
        private static final String PIX_KEY = "00000000-0000-0000-0000-000000000000";

    /**
     * Shown in bold as the recipient line of the donation dialog.
     */
    private static final String DONATE_NAME = "JANE EXAMPLE";
    /**
     * Shown in the dialog's code box and copied whole by the copy-code button; the dialog never
     * parses it.
     */
    private static final String PIX_PAYLOAD = "00020101021126580014br.gov.bcb.pix013600000000-0000-0000-0000-0000000000005204000053039865802BR5912JANE EXAMPLE6012EXAMPLE CITY61080000000062140510ST6253709963040000";
/**
 * Request code passed to requestPermissions when asking for the runtime storage pair on older
 * Android versions.
 */
private static final int STORAGE_REQUEST = 17004;
    /**
     * API level 30 is Android 11. This is fixed once when the class loads, and it selects both the
     * access check and the settings screen that is opened.
     */
    private static final boolean ALL_FILES_ACCESS = Build.VERSION.SDK_INT >= 30;

    /**
     * One importer serves the whole activity: pick() opens the chooser and copy() is called from
     * onActivityResult with the chosen Uri.
     */
    private final GameImporter importer = new GameImporter(this);
    /**
     * Holds whichever dialog was shown most recently. Each builder call replaces it, and
     * tellOfUpdate and checkForUpdates read isShowing() on it so that they never stack a second
     * dialog on top.
     */
    private AlertDialog dialog;
    /**
     * Set on the first runtime request in this activity instance. A later tap can then tell
     * whether a missing rationale means permission was refused for good or simply never asked.
     */
    private boolean storageAsked;

    /**
     * True while the file chooser or the copy is in progress. While it is set, Play does nothing
     * and the update notice is held back.
     */
    private boolean importing;

    /**
     * Blocks a second manual update check until the first one reports back.
     */
    private boolean checking;

    /**
     * Release waiting to be announced, or null if there is none. tellOfUpdate clears it as it
     * shows the dialog, so each release found is announced at most once.
     */
    private UpdateChecker.Release update;
@Override
    protected void onCreate(Bundle state) {
        Main.Start(this);
        s.g(this);
        super.onCreate(state);
        setContentView(R.layout.activity_launcher);

        // The four buttons come from the XML layout; all other dialogs in this class are built in
        // code.
        findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener(){public void onClick(View v){LauncherActivity.this.onPlay();}});
        findViewById(R.id.button_import).setOnClickListener(new View.OnClickListener(){public void onClick(View v){LauncherActivity.this.startImport();}});
        findViewById(R.id.button_options).setOnClickListener(new View.OnClickListener(){public void onClick(View v){LauncherActivity.this.showOptions();}});
        findViewById(R.id.button_donate).setOnClickListener(new View.OnClickListener(){public void onClick(View v){LauncherActivity.this.showDonateDialog();}});

        TouchLayout.ensureDefault(this);

        // Look for a newer release on the way in, if the user allows it.
        if (UpdateChecker.startupCheck(this))UpdateChecker.check(this,false,new UpdateChecker.Listener(){
            public void onResult(UpdateChecker.Release found,boolean failed){
                if(found==null)return;
                update=found;
                tellOfUpdate();
            }
        });}

@Override
    protected void onResume() {
        super.onResume();
        // This must be set before tellOfUpdate below, which returns early while resumed is false.
        resumed=true;
        // Status is refreshed on every resume, because the user may have granted storage access or
        // placed the game files while in another app.
        refreshStatus();
        tellOfUpdate();
    }

    @Override
    protected void onPause(){
        // Don't overlay the launcher with an update prompt once the player
        // walks away - the notice then waits for them to come back.
        resumed=false;
        super.onPause();
    }@Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // Keep the launcher fullscreen.
        if (focused) hideSystemBars();
    }

    @SuppressWarnings("deprecation")
    private void hideSystemBars() {
        // The flag set is used up to API 29. From API 30 on, the insets controller replaces it.
        if (Build.VERSION.SDK_INT < 30) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            return;
        }
        WindowInsetsController controller = getWindow().getInsetsController();
        // getInsetsController can be null before the window is attached; in that case the bars
        // stay as they are until the next focus change.
        if (controller == null) return;
        controller.hide(WindowInsets.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    private void refreshStatus() {
        TextView status = findViewById(R.id.launcher_status);
        TextView version = findViewById(R.id.launcher_version);
        // A null result from findGame means no game copy was located, so the status shows the
        // missing text.
        boolean haveGame = GameFolders.findGame(this) != null;
        status.setText(haveGame ? R.string.launcher_game_found : R.string.launcher_game_missing);
        version.setText(getString(R.string.launcher_version, UpdateChecker.installedVersion(this)));
    }

    private void onPlay() {
        // A tap during an import is ignored, so a game that is only half copied is never launched.
        if (importing) return;
        if (GameFolders.findGame(this) != null) {
            startActivity(new Intent(this, DarkwatchActivity.class));
            return;
        }
        // No game found. Without storage access we may simply not be allowed
        // to look, so ask for that first.
        if (!hasStorageAccess()) {
            askAllFilesAccess();
            return;
        }
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.launcher_no_game_title)
                .setMessage(R.string.launcher_no_game_msg)
                .setPositiveButton(R.string.launcher_import_action, (d, w) -> startImport())
                .setNegativeButton(R.string.launcher_ok, null)
                .show();
    }

    /**
     * Whether we can read shared storage: all-files access on Android 11 and
     * later, the runtime read/write pair before that.
     */
    private boolean hasStorageAccess() {
        // On Android 11 and later only the all-files grant counts; the older read and write
        // permissions are not checked.
        if (ALL_FILES_ACCESS) return Environment.isExternalStorageManager();
        return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Says why we want storage access before sending the user to grant it.
     */
    private void askAllFilesAccess() {
        // Not cancelable, so the user has to choose one of the buttons. Any of them dismisses the
        // dialog, which calls tellOfUpdate so that a notice held back by this dialog can now
        // appear.
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.launcher_storage_title)
                .setMessage(R.string.launcher_storage_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.launcher_storage_allow,
                        (d, w) -> openAccessSettings())
                .setNegativeButton(R.string.launcher_storage_not_now, null)
                .setNeutralButton(R.string.launcher_import_action, (d, w) -> startImport())
                .setOnDismissListener(d -> tellOfUpdate())
                .show();
    }

    /** Opens the access screen that fits this Android version. */
    private void openAccessSettings() {
        if (!ALL_FILES_ACCESS) {
            // Android 10 and earlier ask in a popup. Once it has been refused
            // for good it no longer shows, so send the user to the app's
            // settings page instead.
            if (storageAsked && !shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
                return;
            }
            storageAsked = true;
            requestPermissions(new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, STORAGE_REQUEST);
            return;
        }
        // First tries the per-app all-files screen, then the general all-files list, and finally
        // the app details page, catching ActivityNotFoundException at each step because some
        // devices lack these screens.
        try {
            startActivity(new Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } catch (ActivityNotFoundException noAppScreen) {
            try {
                startActivity(new Intent(
                        Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            } catch (ActivityNotFoundException stillNothing) {
                // Neither screen exists; the app's own settings page is the
                // next closest thing.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            }
        }
    }

    private void startImport() {
        // The value returned by pick() becomes the importing flag, so if the chooser does not
        // open, importing stays false and Play keeps working.
        importing = importer.pick();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Results for any other request code go to the superclass unchanged.
        if (request != GameImporter.REQUEST) {
            super.onActivityResult(request, result, data);
            return;
        }
        // A cancelled chooser, or a result with no data, gives a null Uri, which clears importing
        // and ends the import.
        Uri picked = (result == RESULT_OK && data != null) ? data.getData() : null;
        if (picked == null) {
            importing = false;
            return;
        }
        // The copy target depends on whether storage access is granted at this moment, so its
        // location can differ before and after the user grants access.
        File target = GameFolders.importTarget(this, hasStorageAccess());
        importer.copy(picked, target, success -> {
            // The callback clears importing before it refreshes the status or offers Play, because
            // onPlay returns at once while importing is still set.
            importing = false;
            refreshStatus();
            if (success) {
                dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                        .setTitle(R.string.launcher_imported_title)
                        .setMessage(R.string.launcher_imported_msg)
                        .setPositiveButton(R.string.launcher_play, (d, w) -> onPlay())
                        .setNegativeButton(R.string.launcher_ok, null)
                        .show();
            }
            // Runs whether or not the copy succeeded. After a success it finds the new dialog
            // showing and waits; after a failure it can show a notice that the import had held
            // back.
            tellOfUpdate();
        });
    }

    private boolean resumed;

    /**
     * Tells the user about a release we found earlier, holding off for as long
     * as that takes rather than interrupting whatever is open now.
     */
    private void tellOfUpdate(){if(update==null||importing||!resumed||isFinishing())return;
        if(dialog!=null&&dialog.isShowing())return;
        final UpdateChecker.Release found=update;
        // Cleared before the dialog is built. Once shown, the notice does not come back on the
        // next resume, even if the user chooses Later.
        update=null;
        String current=UpdateChecker.installedVersion(this);
        StringBuilder message=new StringBuilder(found.name+" is available");
        // An empty installed version leaves out the parenthesis. For example, a release named 1.3
        // and installed 1.2 gives "1.3 is available (you have 1.2)."
        if(!current.isEmpty())message.append(" (you have ").append(current).append(")");
        message.append('.');
        if(!found.changes.isEmpty())message.append("\n\nWhat's new:\n").append(found.changes);
        message.append("\n\nInstall it over this one: your settings and saves stay.");
        dialog=new AlertDialog.Builder(this,R.style.DarkwatchDialog)
            .setTitle("Update available").setMessage(message)
            .setPositiveButton("Download",new DialogInterface.OnClickListener(){
                // Uses the direct APK link when the release has one, otherwise the release page.
                public void onClick(DialogInterface d,int w){open(found.apk!=null?found.apk:found.page);}})
            .setNeutralButton("Skip this version",new DialogInterface.OnClickListener(){
                // Passes the release tag to UpdateChecker.skip so that it can be remembered for
                // this version.
                public void onClick(DialogInterface d,int w){UpdateChecker.skip(LauncherActivity.this,found.tag);}})
            .setNegativeButton("Later",null).show();}

    /**
     * If no app can handle the URL, the exception is caught and the tap has no effect.
     */
    private void open(String url){try{startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));}
        catch(ActivityNotFoundException none){}}

    /** The "Check for updates now" option, as opposed to the check on launch. */
    private void checkForUpdates(){if(checking)return;checking=true;
        android.widget.Toast.makeText(this,"Checking for updates…",android.widget.Toast.LENGTH_SHORT).show();
        UpdateChecker.check(this,true,new UpdateChecker.Listener(){
            public void onResult(UpdateChecker.Release found,boolean failed){
                checking=false;
                // A found release follows the same path as the launch check, so it can still be
                // held back by an open dialog or a paused activity.
                if(found!=null){update=found;tellOfUpdate();return;}
                // The "no update" or "failed" result is dropped, not queued, when another dialog
                // is open or the activity is finishing.
                if(isFinishing()||(dialog!=null&&dialog.isShowing()))return;
                String message=failed?"Couldn't reach GitHub. Check your internet connection and try again."
                    :"You have the latest version ("+UpdateChecker.installedVersion(LauncherActivity.this)+").";
                dialog=new AlertDialog.Builder(LauncherActivity.this,R.style.DarkwatchDialog)
                    .setTitle(failed?"Update check failed":"No update").setMessage(message)
                    .setPositiveButton("OK",null).show();}});}

    // -- options ------------------------------------------------------

    private void showOptions() {
        // The position of each entry in this array is the case number in the switch below; adding
        // or reordering items means changing both.
        String[] items = {
                getString(R.string.opt_render_scale),
                getString(R.string.opt_fps_cap),
                getString(R.string.opt_vsync),
                getString(R.string.opt_skip_intros),
                getString(R.string.opt_touch_layout),
                getString(R.string.opt_touch_size),
                getString(R.string.opt_touch_opacity),
                getString(R.string.opt_check_startup),
                getString(R.string.opt_check_now),
                getString(R.string.opt_reset),
        };
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.launcher_options_title)
                .setItems(items, (d, which) -> {
                    switch (which) {
                        case 0: chooseRenderScale(); break;
                        case 1: chooseFpsCap(); break;
                        case 2: chooseVsync(); break;
                        case 3: chooseSkipIntros(); break;
                        case 4: chooseTouchLayout(); break;
                        case 5: chooseTouchSize(); break;
                        case 6: chooseTouchOpacity(); break;
                        case 7: chooseCheckStartup(); break;
                        case 8: checkForUpdates(); break;
                        case 9: resetDefaults(); break;
                    }
                })
                .show();
    }

    private int dp(int v) {
        // Converts dp to pixels and rounds. For example, at density 2.75, dp(8) is round(22.0) =
        // 22 and dp(36) is round(99.0) = 99.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    
    private void showDonateDialog() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(8), dp(4), dp(8), dp(4));

        // QR code on a white card, if the asset can be read.
try { InputStream in = getAssets().open("donate_pix_qr.png"); Bitmap qr = BitmapFactory.decodeStream(in); in.close();
                if (qr != null) {
                    LinearLayout qrFrame = new LinearLayout(this);
                    qrFrame.setOrientation(LinearLayout.VERTICAL); qrFrame.setGravity(Gravity.CENTER);
                    // The white card with rounded corners sits behind the QR image, which is fixed
                    // at 140 by 140 dp.
                    GradientDrawable fb = new GradientDrawable(); fb.setColor(0xFFFFFFFF); fb.setCornerRadius(dp(8));
                    qrFrame.setBackground(fb); qrFrame.setPadding(dp(10), dp(10), dp(10), dp(10));
                    ImageView img = new ImageView(this); img.setImageBitmap(qr); qrFrame.addView(img, new LinearLayout.LayoutParams(dp(140), dp(140)));
                    LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.CENTER_HORIZONTAL; flp.topMargin = dp(4); flp.bottomMargin = dp(4); body.addView(qrFrame, flp);
                }
            } catch (Exception ignored) {}

        // Recipient name.
        TextView nameView = new TextView(this);
        nameView.setText(DONATE_NAME);

        nameView.setTextColor(getColor(R.color.dw_moonlight_pale));
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setGravity(Gravity.CENTER);
        body.addView(nameView);

        // "Chave Pix" label.
        TextView keyLabel = new TextView(this);
        keyLabel.setText(R.string.donate_key_label);
        keyLabel.setTextColor(getColor(R.color.dw_moonlight));
        keyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        keyLabel.setGravity(Gravity.CENTER);
        keyLabel.setPadding(0, dp(8), 0, 0);
        body.addView(keyLabel);

TextView keyView = new TextView(this);
        keyView.setText(PIX_KEY);

        keyView.setTextColor(getColor(R.color.dw_moonlight_pale));
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        keyView.setGravity(Gravity.CENTER);
        body.addView(keyView);

        // "Pix copia e cola" label.
        TextView codeLabel = new TextView(this);
        codeLabel.setText(R.string.donate_payload_label);
        codeLabel.setTextColor(getColor(R.color.dw_moonlight));
        codeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        codeLabel.setGravity(Gravity.CENTER);
        codeLabel.setPadding(0, dp(8), 0, 0);
        body.addView(codeLabel);

        // "Pix copia e cola" code.
        TextView codeView = new TextView(this);
        codeView.setText(PIX_PAYLOAD);

        codeView.setTextColor(getColor(R.color.dw_moonlight_pale));
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        codeView.setGravity(Gravity.CENTER);
        GradientDrawable codeBg = new GradientDrawable();
        codeBg.setColor(getColor(R.color.dw_navy));
        codeBg.setCornerRadius(dp(6));
        codeView.setBackground(codeBg);
        codeView.setPadding(dp(8), dp(8), dp(8), dp(8));
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        codeLp.topMargin = dp(4);
        body.addView(codeView, codeLp);

        // Two copy buttons side by side.
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button copyCode = new Button(this);
        copyCode.setText(R.string.donate_copy_code);
        copyCode.setTextColor(getColor(R.color.dw_moonlight_pale));
        copyCode.setTypeface(Typeface.DEFAULT_BOLD);
        copyCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        copyCode.setBackground(getDrawable(R.drawable.btn_secondary));
        copyCode.setMinimumHeight(dp(36));
        copyCode.setOnClickListener(v -> copyPixToClipboard(
                "Pix copia e cola", PIX_PAYLOAD, getString(R.string.donate_copied_code)));
        // A width of 0 with weight 1 on both buttons splits the row evenly. The 6 dp side margins
        // on each leave a 12 dp gap between them.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                0, dp(36), 1f);
        lp1.rightMargin = dp(6);
        buttons.addView(copyCode, lp1);

        Button copyKey = new Button(this);
        copyKey.setText(R.string.donate_copy_key);
        copyKey.setTextColor(getColor(R.color.dw_moonlight_pale));
        copyKey.setTypeface(Typeface.DEFAULT_BOLD);
        copyKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        copyKey.setBackground(getDrawable(R.drawable.btn_secondary));
        copyKey.setMinimumHeight(dp(36));
        copyKey.setOnClickListener(v -> copyPixToClipboard(
                "Chave Pix", PIX_KEY, getString(R.string.donate_copied_key)));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                0, dp(36), 1f);
        lp2.leftMargin = dp(6);
        buttons.addView(copyKey, lp2);

        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blp.topMargin = dp(10);
        body.addView(buttons, blp);

        // The ScrollView keeps the long code and the buttons reachable on short screens or in
        // landscape.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(body);

        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.donate_title)
                .setView(scroll)
                .setNegativeButton(R.string.donate_close, null)
                .show();
    }

    private void copyPixToClipboard(String label, String text, String toast) {
        // Any exception, such as a missing clipboard service, shows the failure toast in place of
        // the success message.
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(label, text));
            android.widget.Toast.makeText(this, toast, android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
            android.widget.Toast.makeText(this, R.string.donate_copy_failed,
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private void chooseRenderScale() {
        int current = LauncherSettings.renderPercent(this);
        int[] values = {50, 67, 75, 100};
        String[] labels = {
                getString(R.string.opt_render_scale_50),
                getString(R.string.opt_render_scale_67),
                getString(R.string.opt_render_scale_75),
                getString(R.string.opt_render_scale_100),
        };
        // Defaults to the second entry (67) when the stored percent matches none of the values.
        // For example, a stored 80 highlights 67 even though nothing was changed.
        int checked = 1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) checked = i;
        }
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_render_scale)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    // The setting is saved on tap. The dialog has no confirm button, and Cancel
                    // only closes it.
                    LauncherSettings.setRenderPercent(this, values[which]);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void chooseFpsCap() {
        int current = LauncherSettings.fpsCap(this);
        int[] values = {0, 30, 60};
        String[] labels = {
                getString(R.string.opt_fps_unlimited),
                getString(R.string.opt_fps_30),
                getString(R.string.opt_fps_60),
        };
        // A stored cap not in the list highlights the first entry, unlimited, whose stored value
        // is 0.
        int checked = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) checked = i;
        }
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_fps_cap)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    LauncherSettings.setFpsCap(this, values[which]);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void chooseVsync() {
        boolean on = LauncherSettings.vsync(this);
        String[] labels = {
                getString(R.string.opt_on),
                getString(R.string.opt_off),
        };
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_vsync)
                .setSingleChoiceItems(labels, on ? 0 : 1, (d, which) -> {
                    LauncherSettings.setVsync(this, which == 0);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void chooseSkipIntros() {
        boolean on = LauncherSettings.skipIntros(this);
        String[] labels = {
                getString(R.string.opt_yes),
                getString(R.string.opt_no),
        };
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_skip_intros)
                .setSingleChoiceItems(labels, on ? 0 : 1, (d, which) -> {
                    LauncherSettings.setSkipIntros(this, which == 0);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void chooseTouchLayout() {
        String current = TouchLayout.currentPreset(this);
        String[] values = {TouchLayout.PRESET_DEFAULT, TouchLayout.PRESET_THREE, TouchLayout.PRESET_FOUR};
        String[] labels = {
                getString(R.string.opt_touch_default),
                getString(R.string.opt_touch_three),
                getString(R.string.opt_touch_four),
        };
        int checked = 0;
        for (int i = 0; i < values.length; i++) {
            // Compared with equals; if the current preset is unknown or null, the default entry at
            // index 0 stays highlighted.
            if (values[i].equals(current)) checked = i;
        }
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_touch_layout)
                .setMessage(R.string.opt_touch_hint)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    TouchLayout.setPreset(this, values[which]);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void chooseTouchSize() {
        float current = TouchLayout.currentScale(this);
        float[] values = {0.75f, 1.00f, 1.25f};
        String[] labels = {
                getString(R.string.opt_touch_size_75),
                getString(R.string.opt_touch_size_100),
                getString(R.string.opt_touch_size_125),
        };
        int checked = 1;
        for (int i = 0; i < values.length; i++) {
            // Floats are matched within 0.01, so a stored 1.0 matches 1.00f. If nothing matches,
            // the middle entry (1.00) stays highlighted.
            if (Math.abs(values[i] - current) < 0.01f) checked = i;
        }
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_touch_size)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    TouchLayout.setScale(this, values[which]);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void chooseTouchOpacity() {
        float current = TouchLayout.currentOpacity(this);
        float[] values = {0.60f, 0.85f, 1.00f};
        String[] labels = {
                getString(R.string.opt_touch_opacity_60),
                getString(R.string.opt_touch_opacity_85),
                getString(R.string.opt_touch_opacity_100),
        };
        int checked = 1;
        for (int i = 0; i < values.length; i++) {
            // Same tolerance as the size dialog; a value that matches none of the options leaves
            // 0.85, at index 1, highlighted.
            if (Math.abs(values[i] - current) < 0.01f) checked = i;
        }
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_touch_opacity)
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    TouchLayout.setOpacity(this, values[which]);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void chooseCheckStartup() {
        boolean on = UpdateChecker.startupCheck(this);
        String[] labels = {
                getString(R.string.opt_yes),
                getString(R.string.opt_no),
        };
        dialog = new AlertDialog.Builder(this, R.style.DarkwatchDialog)
                .setTitle(R.string.opt_check_startup)
                .setSingleChoiceItems(labels, on ? 0 : 1, (d, which) -> {
                    // Decides only whether onCreate runs the check on later launches; the manual
                    // check in the options list is not affected.
                    UpdateChecker.setStartupCheck(this, which == 0);
                    d.dismiss();
                    android.widget.Toast.makeText(this, R.string.opt_applied,
                            android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.launcher_cancel, null)
                .show();
    }

    private void resetDefaults() {
        // Resets both LauncherSettings and TouchLayout, with no confirmation dialog. The
        // update-check toggle is not reset here.
        LauncherSettings.restoreDefaults(this);
        TouchLayout.restoreDefault(this);
        android.widget.Toast.makeText(this, R.string.opt_reset_done,
                android.widget.Toast.LENGTH_SHORT).show();
    }}
