/*
 * Builds a real DalverexUnityPlayerActivity, logs in and enters a server with a WeCom pop-up due
 * at once and a daily sign-in due after 5 seconds, then destroys the activity. Destroying it must
 * close the open pop-up, record a single exit tracking event, and stop the pending sign-in from
 * ever requesting /dailySignIn.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dalverex.Jp.SdkTestCase;
import com.dalverex.Jp.ui.dialog.WeComDialog;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** DalverexUnityPlayerActivity forwards its lifecycle to the SDK (onResume is covered by PopupJobTest). */
public class LifecycleJobTest extends SdkTestCase {

    @Test
    public void destroyingTheGameStopsPopupsAndTracking() throws Exception {
        ActivityController<DalverexUnityPlayerActivity> game = Robolectric.buildActivity(DalverexUnityPlayerActivity.class).setup();
        // The game activity replaces the base activity so the SDK is bound to the activity being
        // destroyed below.
        activity = game.get();
        backend.config("init").put("ryAppKey", "ry-1");
        backend.config("role").put("dailySignInDelayTime", "5");
        backend.config("weixin").put("isOpen", "1").getJSONObject("data").put("delayTime", "0")
                .put("des", "Join us").put("url", "https://example.com/wecom").put("imgs", new JSONArray().put(""));
        initThroughBridge();
        loginByPhoneCode("13700137000");
        // Events recorded during init and login are cleared so the assertion below sees only what
        // destruction records.
        Tracking.EVENTS.clear();
        DalverexUnityBridge.enterServer("s1", "Server 1", "r1", "Hero", "10", "2");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WeComDialog);
        Dialog weCom = ShadowDialog.getLatestDialog();

        game.pause().stop().destroy();
        assertFalse(weCom.isShowing());
        assertEquals("[exit]", Tracking.EVENTS.toString());
        // The main looper is moved 10 s ahead, past the 5 s sign-in delay, and idleFor(300) leaves
        // time for a request; none may reach the stub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleFor(300);
        assertNull(backend.last("/dailySignIn"));
    }
}
