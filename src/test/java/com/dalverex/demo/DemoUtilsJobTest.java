/*
 * Checks three DemoUtils helpers under Robolectric: the window flags for full screen, saving a
 * bitmap for sharing behind a FileProvider uri, and the crash path from the confirm dialog to a
 * crash log file. Before acting, the tests reset static state that outlives a single test in one
 * process: FileProvider's root cache, CrashHunter's initialized flag and the default
 * uncaught-exception handler.
 */
package com.dalverex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.dalverex.Jp.SdkTestCase;
import com.dalverex.Jp.utils.CrashHunter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

public class DemoUtilsJobTest extends SdkTestCase {

    @Test
    public void fullScreenHidesTitleAndSystemBars() {
        Window window = Robolectric.buildActivity(Activity.class).create().get().getWindow();
        DemoUtils.adaptActivityFullScreen(window);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Only the three bar flags are masked out of the decor view's visibility, so other bits
        // the window sets do not affect the equality check.
        int bars = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(bars, window.getDecorView().getSystemUiVisibility() & bars);
    }

    @Test
    public void bitmapIsSavedUnderShareAsFileProviderUri() throws Exception {
        // FileProvider keeps the roots it first saw; each Robolectric test has another cache dir.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        Uri uri = DemoUtils.getUriFromBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The authority and the first path segment "share" show the uri came from the provider's
        // share root, not from a plain file path.
        assertEquals("com.dalverex.Jp.fileprovider", uri.getAuthority());
        assertEquals("share", uri.getPathSegments().get(0));
        // The saved file is looked up under the external cache dir by the uri's last segment; a
        // length above zero shows the bitmap was actually written there.
        assertTrue(new File(activity.getExternalCacheDir(), "share/" + uri.getLastPathSegment()).length() > 0);
    }

    @Test
    public void confirmedCrashIsWrittenToCrashLog() throws Exception {
        // CrashHunter installs itself once per process; let this test's init install it again.
        setStatic(CrashHunter.class, "initialized", false);
        // A default handler left over from an earlier test would otherwise stay in place; null
        // here lets init install CrashHunter's handler, and the finally block restores null for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            initThroughBridge();
            DemoUtils.makeCrash(activity);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button's crash surfaces when the main looper runs; assertThrows catches
            // the NullPointerException so it can be passed to the handler by hand instead of
            // failing the test.
            NullPointerException crash = assertThrows(NullPointerException.class, () -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
            // The handler installed during initThroughBridge is called directly, as the runtime
            // would call it for an uncaught crash on this thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // Exactly one crash_ file must exist in the dalverex folder of the external cache, and
            // it must contain the exception's message.
            File[] logs = new File(activity.getExternalCacheDir(), "dalverex").listFiles((d, name) -> name.startsWith("crash_"));
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains(crash.getMessage()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
