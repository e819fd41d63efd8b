/*
 * Tests the TapTap login button in the login dialog, with the TapTap sign-in account set by the
 * Before hook to the name Tapper and the open id open-1. It checks that the login reaches Unity,
 * what is remembered afterwards, and the sign-out on logout. It also checks the refusals when the
 * client id is missing or the button is switched off.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.stub.BackendStub;
import com.dalverex.unity.DalverexUnityBridge;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Before;
import org.junit.Test;

public class TapLoginJobTest extends LoginTestCase {

    @Before
    public void signedOutOfTapTap() {
        // Logging out first clears any account left by another test before the fresh one is set.
        TapTapLogin.logout();
        TapTapLogin.setSignInAccount("Tapper", "open-1");
    }

    @Test
    public void tapLoginReachesUnityAndLogoutSignsOutOfTapTap() {
        BackendStub.User user = backend.user("open-1");
        user.seen = user.real = true;
        openLogin();
        tap("iv_tap_login");
        waitFor(() -> unityEvent("login") != null);
        assertEquals(user.uid, unityEvent("login").optJSONObject("data").optString("sdkUid"));
        assertEquals("Tapper", backend.last("/login/tapLogin").form.get("username"));
        // The Tap name and open id are remembered, with the Tap auto-login flag on and auto-login
        // type 3.
        assertEquals("Tapper", memory().getString("tapName", ""));
        assertEquals("open-1", memory().getString("tapOpenId", ""));
        assertTrue(memory().getBoolean("tap_sdk_auto_login", false));
        assertEquals(3, memory().getInt("auto_login_type", 0));

        DalverexUnityBridge.logout();
        // Logging out through the Unity bridge signs out of TapTap and turns the Tap auto-login
        // flag off.
        assertNull(TapTapLogin.getCurrentTapAccount());
        assertFalse(memory().getBoolean("tap_sdk_auto_login", true));
    }

    @Test
    public void tapButtonNeedsTapTapInitAndHidesWhenSwitchedOff() {
        // Removing tap_client_id from the manifest metadata leaves TapTap uninitialised. The
        // button then only toasts, and no request is sent even after a pause.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("tap_client_id");
        openLogin();
        tap("iv_tap_login");
        assertEquals("TapTap登录未初始化", toast());
        idleFor(200);
        assertNull(backend.last("/login/tapLogin"));

        // A taptapLoginSwitch of 0 makes the button invisible rather than gone, so it keeps its
        // layout space.
        memory().edit().putString("taptapLoginSwitch", "0").commit();
        openLogin();
        assertEquals(View.INVISIBLE, inDialog("iv_tap_login").getVisibility());
    }
}
