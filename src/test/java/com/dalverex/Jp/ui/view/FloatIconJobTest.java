/*
 * Tests the float icon added to the window manager after login. Tapping it opens FloatWindow,
 * showing the masked phone and the verified status. The hide entry asks first, then removes the
 * icon, while switching account logs out and clears the auto-login type. Destroying the game
 * activity removes the icon. One test rebuilds the game activity and logs in again automatically,
 * to check the window then opens in the new activity.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.unity.DalverexUnityBridge;
import com.dalverex.unity.DalverexUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

public class FloatIconJobTest extends FloatTestCase {

    @Test
    public void iconShowsAfterLoginAndOpensTheMenu() {
        loginByPhoneCode(PHONE);
        assertNotNull(icon());
        Dialog window = tapIcon();
        assertTrue(window instanceof FloatWindow && window.isShowing());
        assertEquals("138****8000", text("tv_name"));
        assertEquals("实名状态：已实名", text("tv_real_name"));
        // No role yet and no points switch: only the entries every user gets.
        assertEquals(Arrays.asList("活动福利", "客服中心", "个人设置", "隐藏浮窗", "切换账号"), menuTitles());
        tap("iv_back");
        assertFalse(window.isShowing());
    }

    @Test
    public void hideFloatAsksFirstThenRemovesTheIcon() {
        loginByPhoneCode(PHONE);
        Dialog window = tapIcon();
        tapMenu("隐藏浮窗");
        // Cancel keeps both the icon and the window; only submit removes the icon and closes the
        // window.
        assertEquals("即将隐藏浮窗直至下次登录，是否继续?", text("tv_content"));
        tap("tv_cancel");
        assertNotNull(icon());
        assertTrue(window.isShowing());
        tapMenu("隐藏浮窗");
        tap("tv_submit");
        assertNull(icon());
        assertFalse(window.isShowing());
    }

    @Test
    public void switchAccountLogsOutWithCode2() {
        loginByPhoneCode(PHONE);
        Dialog window = tapIcon();
        tapMenu("切换账号");
        tap("tv_submit");
        assertFalse(window.isShowing());
        assertNull(icon());
        // A logout from the switch-account entry carries code 2, and auto_login_type is reset to
        // 0, so the next start shows the normal login.
        assertEquals(2, unityEvent("logout").optInt("code"));
        assertEquals(0, activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).getInt("auto_login_type", -1));
    }

    @Test
    public void iconInANewGameActivityOpensTheWindowThere() {
        loginByPhoneCode(PHONE);
        tapIcon();
        tap("iv_back");
        // The old activity is destroyed first, taking its icon away, so the icon tapped later
        // belongs to the new activity.
        DalverexUnityBridge.onDestroy(activity);
        activity = Robolectric.buildActivity(DalverexUnityPlayerActivity.class).setup().get();
        UnityPlayer.MESSAGES.clear();
        DalverexUnityBridge.login(activity); // auto login with the stored token
        // Four seconds of looper time let the auto-login countdown run out before the wait for the
        // login event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> unityEvent("login") != null);
        Dialog window = tapIcon();
        // The window must be bound to the new activity, not the destroyed one it was first shown
        // in.
        assertSame(activity, ((FloatWindow) window).getActivity());
        assertTrue(window.isShowing());
    }

    @Test
    public void destroyRemovesTheIcon() {
        loginByPhoneCode(PHONE);
        DalverexUnityBridge.onDestroy(activity);
        assertNull(icon());
    }
}
