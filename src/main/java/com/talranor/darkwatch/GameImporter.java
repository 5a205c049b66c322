package com.talranor.darkwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Brings a disc image in through the system file picker.
 *
 * The image is stored under the name it had on the device, in the
 * directory handed to {@link #copy}.
 *
 * The picked file is never used in place: its bytes are copied, once,
 * to a file of its own.
 */
final class GameImporter {
    /**
     * This request code identifies the picker's result when it comes back to the activity.
     */
    static final int REQUEST = 35345;

    private static final String TAG = "DarkwatchImport";
    /** Copy buffer, allocated direct. */
    private static final int BUFFER = 4 << 20;

    /** The Xbox media signature, looked for 32 sectors into each of
     * the partition offsets below. */
    private static final byte[] MAGIC = "MICROSOFT*XBOX*MEDIA".getBytes();
    private static final long[] PARTITIONS =
            {0L, 405798912L, 265879552L, 34078720L};
    private static final long SECTOR = 2048L;

    private final Activity activity;
    /**
     * Dialogs, the progress display and done are all posted here from the copy thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    GameImporter(Activity activity) { this.activity = activity; }

    /** The picker. True when it opened, false where the phone has none. */
    boolean pick() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            activity.startActivityForResult(intent, REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            message("Import game",
                    "This phone has no file picker to choose the disc image with.",
                    null);
            return false;
        }
    }

    /**
     * Copies the picked image into the output home. {@code done} runs on
     * the main thread with true when the game is now present and false
     * when nothing was added, which is where every failure lands too.
     */
    void copy(Uri uri, File outputHome, Consumer<Boolean> done) {
        String name = displayName(uri);
        long size = size(uri);
        if (name == null || !name.toLowerCase().endsWith(".iso")) {
            message("Import game",
                    "Choose the game's disc image, a file ending in .iso.",
                    () -> done.accept(false));
            return;
        }
        // The directory must exist before its usable space is asked for.
        outputHome.mkdirs();
        // The check leaves 64 MiB of headroom. A 7,000,000,000 byte image needs 7,067,108,864
        // bytes usable.
        if (size > 0 && outputHome.getUsableSpace() < size + (64 << 20)) {
            message("Not enough space", String.format(
                            "The disc image needs %.1f GB free, there are %.1f GB.",
                            size / 1e9, outputHome.getUsableSpace() / 1e9),
                    () -> done.accept(false));
            return;
        }

        ProgressBar bar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        bar.setMax(1000);
        // Undeclared length is legal, a picked file can be a stream.
        bar.setIndeterminate(size <= 0);
        bar.setProgressTintList(ColorStateList.valueOf(
                activity.getResources().getColor(R.color.dw_moonlight, null)));
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(
                activity.getResources().getColor(R.color.dw_navy, null)));
        bar.setIndeterminateTintList(ColorStateList.valueOf(
                activity.getResources().getColor(R.color.dw_moonlight, null)));
        TextView amount = new TextView(activity);
        amount.setTextColor(activity.getResources().getColor(
                R.color.dw_moonlight_pale, null));
        amount.setText("Starting…");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(20 * activity.getResources()
                .getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);
        layout.addView(bar);
        layout.addView(amount);

        // This is reset for each import. It is volatile because the Cancel button sets it on the
        // main thread while the copy thread reads it.
        cancelled = false;
        // The dialog is not cancelable, so Cancel is the only way the user can leave it while the
        // copy runs.
        AlertDialog dialog = new AlertDialog.Builder(activity,
                R.style.DarkwatchDialog)
                .setTitle("Importing " + name)
                .setView(layout)
                .setCancelable(false)
                .setNegativeButton("Cancel", (d, w) -> cancelled = true)
                .show();
        dialog.getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Written under a temporary name and renamed only when complete,
        // so a copy that dies half-way is never mistaken for a game.
        final File partial = new File(outputHome, name + ".part");
        final File target = new File(outputHome, name);
        new Thread(() -> {
            String error = null;
            try (ParcelFileDescriptor pfd = activity.getContentResolver()
                         .openFileDescriptor(uri, "r");
                 FileInputStream in = new FileInputStream(
                         pfd.getFileDescriptor())) {
                FileChannel src = in.getChannel();
                // The image is checked before anything is written; when
                // the check cannot be made the copy goes ahead.
                Boolean xbox = isXboxImage(src);
                // Null passes through to the copy. The identity test holds because the autoboxed
                // false returned by isXboxImage is Boolean.FALSE.
                if (xbox == Boolean.FALSE) {
                    error = name + " is not an Xbox disc image.";
                } else {
                    try (FileOutputStream out = new FileOutputStream(partial)) {
                        FileChannel dst = out.getChannel();
                        ByteBuffer buf = ByteBuffer.allocateDirect(BUFFER);
                        long copied = 0, shown = 0;
                        // Cancel is seen only between chunks, so at most one more 4 MiB chunk is
                        // written after it.
                        while (!cancelled
                                && src.read(buf) > 0) {
                            buf.flip();
                            while (buf.hasRemaining()) copied += dst.write(buf);
                            buf.clear();
                            // Progress is posted at most once per 16 MiB (16777216 bytes), which
                            // keeps the main thread's queue short.
                            if (copied - shown >= (16 << 20)) {
                                shown = copied;
                                final long c = copied;
                                main.post(() -> show(bar, amount, c, size));
                            }
                        }
                        // The bytes are forced to storage before the rename can make the file look
                        // complete.
                        out.getFD().sync();
                        // A short copy is only detectable when the length was known beforehand. A
                        // cancelled copy is not reported as stopped early.
                        if (!cancelled && size > 0 && copied != size) {
                            error = "The copy stopped early.";
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "import failed", e);
                error = "The copy failed: " + e.getMessage();
            }
            // The rename is tried only after a clean, uncancelled copy. Any other outcome removes
            // the partial file.
            boolean ok = error == null && !cancelled
                      && partial.renameTo(target);
            if (!ok) partial.delete();
            // A cancel with no error leaves failure null, so done runs at once without a dialog.
            final String failure = (!ok && error == null && !cancelled)
                                   ? "The image could not be put in place."
                                   : error;
            main.post(() -> {
                dialog.dismiss();
                if (ok) {
                    Log.i(TAG, "imported " + target);
                    message("Game imported",
                            name + " is in place. The game starts in a moment.",
                            () -> done.accept(true));
                } else if (failure != null) {
                    message("Import failed", failure,
                            () -> done.accept(false));
                } else {
                    done.accept(false);
                }
            });
        }, "GameImport").start();
    }

    private static void show(ProgressBar bar, TextView amount,
                             long copied, long size) {
        if (size > 0) {
            // This is long arithmetic, scaled to the bar's maximum of 1000. For example,
            // 2,000,000,000 of 7,000,000,000 bytes gives 285.
            bar.setProgress((int) (1000 * copied / size));
            amount.setText(String.format("%.2f of %.2f GB",
                    copied / 1e9, size / 1e9));
        } else {
            amount.setText(String.format("%.2f GB", copied / 1e9));
        }
    }

    /** Null when the channel cannot be read at an offset, and then the
     * image goes unchecked. */
    private static Boolean isXboxImage(FileChannel src) {
        ByteBuffer probe = ByteBuffer.allocate(MAGIC.length);
        try {
            for (long base : PARTITIONS) {
                probe.clear();
                // A positional read leaves the channel's own position alone, so the copy that
                // follows still starts at byte 0. Each probe sits 32 × 2048 = 65536 bytes past its
                // partition base, and a short read or end of file counts as no match.
                if (src.read(probe, base + 32 * SECTOR) == MAGIC.length
                        && Arrays.equals(probe.array(), MAGIC)) return true;
            }
            return false;
        } catch (Exception e) {
            Log.i(TAG, "image not checked, no seeking: " + e);
            return null;
        }
    }

    private String displayName(Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                // Never trust another application's notion of a name
                return new File(c.getString(0)).getName();
            }
        } catch (Exception ignored) { }
        String seg = uri.getLastPathSegment();
        // Taking only the last name component keeps the target inside outputHome.
        return seg == null ? null : new File(seg).getName();
    }

    /** Unknown is -1, and then the free space is not checked beforehand. */
    private long size(Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri,
                new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (Exception ignored) { }
        return -1;
    }

    private void message(String title, String body, Runnable next) {
        new AlertDialog.Builder(activity, R.style.DarkwatchDialog)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton("OK", null)
                .setOnDismissListener(d -> {
                    if (next != null) next.run();
                })
                .show();
    }
}
