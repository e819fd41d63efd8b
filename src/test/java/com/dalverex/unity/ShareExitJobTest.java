/*
 * Tests native text and image sharing and the exit confirmation through DalverexUnityBridge and
 * DalverexSDK. A share call returns an int code: 0 when it starts a chooser that wraps a share
 * intent for the target app. nativeShareReturnCodes expects -2 for empty content, -1 for target 7,
 * and -3 once Robolectric checks that a started activity resolves. The exit test clicks the
 * dialog's buttons and reads the action that Unity receives.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.SdkTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/** Native share (ShareHelper) and the exit-game confirmation (TipsDialog). */
public class ShareExitJobTest extends SdkTestCase {

    private Intent sharedIntent() {
        // The share intent sits inside a chooser as EXTRA_INTENT, so the chooser action is checked
        // first and the inner intent is returned. getNextStartedActivity removes the intent from
        // Robolectric's queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void nativeShareStartsTargetApp() throws Exception {
        initThroughBridge();
        assertEquals(0, DalverexUnityBridge.shareTextNatively(activity, "hello", 101));
        Intent text = sharedIntent();
        // Target 101 is expected to address com.tencent.mobileqq, and target 102 further down
        // addresses com.tencent.mm.
        assertEquals("com.tencent.mobileqq", text.getComponent().getPackageName());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, unityEvent("shareNative").getJSONObject("data").getInt("result"));

        ArrayList<Uri> images = new ArrayList<>(Collections.singletonList(
                Uri.parse("content://com.dalverex.Jp.fileprovider/share/1.png")));
        assertEquals(0, DalverexSDK.getInstance().shareImagesNatively(activity, images, 102));
        Intent image = sharedIntent();
        assertEquals("com.tencent.mm", image.getComponent().getPackageName());
        assertEquals(images, image.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void nativeShareFromUnityThreadReturnsTheShareResult() throws Exception {
        initThroughBridge();
        // MIN_VALUE marks a call that never returned, because the share codes asserted here are 0,
        // -1, -2 or -3.
        int[] ret = {Integer.MIN_VALUE};
        Thread unity = new Thread(() -> ret[0] = DalverexUnityBridge.shareTextNatively(activity, "hello", 101));
        unity.start();
        // Idles the main looper between 10 ms joins, so any work the call posts to the main thread
        // can run while the worker thread waits. The loop ends when the thread finishes or after
        // 500 rounds, which is about 5 seconds.
        for (int i = 0; i < 500 && unity.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            unity.join(10);
        }
        // If the thread is still running, ret[0] keeps MIN_VALUE and this assertion fails.
        assertEquals(0, ret[0]);
        assertEquals("hello", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nativeShareReturnCodes() {
        DalverexSDK sdk = DalverexSDK.getInstance();
        ArrayList<Uri> images = new ArrayList<>(Collections.singletonList(Uri.parse("content://x/1.png")));
        assertEquals(-2, sdk.shareTextNatively(activity, "", 101));
        assertEquals(-2, sdk.shareImagesNatively(activity, new ArrayList<>(), 7));
        assertEquals(-1, sdk.shareTextNatively(activity, "hello", 7));
        assertEquals(-1, sdk.shareImagesNatively(activity, images, 7));
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves. The two calls below therefore give -3 even with a valid
        // target.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(-3, sdk.shareTextNatively(activity, "hello", 102));
        assertEquals(-3, sdk.shareImagesNatively(activity, images, 101));
        // None of the failing calls may leave a started activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitDialogReportsCancelAndConfirm() throws Exception {
        initThroughBridge();
        DalverexUnityBridge.exitGame(activity, false);
        assertEquals("退出游戏", ((TextView) inDialog("tv_title")).getText().toString());
        inDialog("tv_cancel").performClick();
        assertEquals("cancel", unityEvent("exitGame").getJSONObject("data").getString("action"));
        DalverexUnityBridge.exitGame(activity, false);
        inDialog("tv_submit").performClick();
        assertEquals("confirm", unityEvent("exitGame").getJSONObject("data").getString("action"));
        // Confirming is expected to report the action to Unity without finishing the activity.
        assertFalse(activity.isFinishing());
    }
}
