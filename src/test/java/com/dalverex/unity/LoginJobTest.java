/*
 * Checks phone-code login through the bridge. It covers the login event sent to Unity, what the
 * SDK stores for the next start, which dialog login opens for each stored login type, the
 * open-server gate that holds login back, and logout. Stored state is read and set through
 * memory(), the preferences the SDK reads, so a test can choose the dialog openLogin will show.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.ui.dialog.AutoLoginDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.ui.dialog.OpenServerDialog;
import com.dalverex.Jp.ui.view.FloatIconView;
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginJobTest extends LoginTestCase {
    private static final String PHONE = "13800000001";

    @Test
    public void phoneCodeLoginReachesUnityAndIsRemembered() {
        loginByPhoneCode(PHONE);
        BackendStub.User user = backend.user(PHONE);
        JSONObject event = unityEvent("login");
        assertEquals(0, event.optInt("code"));
        assertEquals(user.uid, event.optJSONObject("data").optString("sdkUid"));
        // The sign sent to Unity is the one CurrentUserConfig keeps, and it differs from the
        // backend token, so the raw token does not reach the game.
        assertEquals(CurrentUserConfig.getInstance().getSign(), event.optJSONObject("data").optString("sign"));
        assertNotEquals(user.token, event.optJSONObject("data").optString("sign"));
        // The code request is signed with MD5Util.createSign over the phone and the salt
        // placeholder.
        assertEquals(MD5Util.createSign(PHONE, "YOUR_PHONE_SIGN_SALT"), backend.last("/sendmsg").form.get("sign"));
        assertEquals(user.uid, backend.last("/getPopup/" + GAME_ID).form.get("uid"));
        assertTrue(FloatIconView.getInstance(activity).isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A phone login stores type 1 for both auto and last login, the token for auto login, and
        // the phone as the latest account in the SQLite store.
        assertEquals(1, memory().getInt("auto_login_type", 0));
        assertEquals(1, memory().getInt("last_login_type", 0));
        assertEquals(user.token, memory().getString("auto_login_token", ""));
        assertEquals(PHONE, new AccountSQLiteHelper(activity).queryLatestAccount().getPhone());
    }

    @Test
    public void loginOpensTheDialogTheStoredTypeAsksFor() {
        // With nothing stored the login dialog shows the verification-code field; last_login_type
        // 2 switches it to the password field.
        openLogin();
        assertTrue(shows("et_verify"));
        memory().edit().putInt("last_login_type", 2).commit();
        openLogin();
        assertTrue(shows("et_pwd"));
        // Each auto_login_type from 1 to 3 gives AutoLoginDialog; it is dismissed so the next
        // openLogin result is a fresh dialog.
        for (int type = 1; type <= 3; type++) {
            memory().edit().putInt("auto_login_type", type).commit();
            assertTrue(openLogin() instanceof AutoLoginDialog);
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The loop leaves auto_login_type at 3, so setting taptapLoginSwitch to "0" alone is what
        // makes openLogin fall back to LoginDialog here.
        memory().edit().putString("taptapLoginSwitch", "0").commit();
        assertTrue(openLogin() instanceof LoginDialog);
    }

    @Test
    public void openServerGateHoldsLoginUntilTheServerOpens() throws Exception {
        // openTime is in seconds, an hour from now; the dialog must show the content text without
        // the bold markup.
        backend.config("popup").put("openTime", System.currentTimeMillis() / 1000 + 3600)
                .put("content", "<b>10点开服</b>").put("url", "https://example.com/news");
        // Marking the user both seen and real keeps the flow on the open-server gate after the
        // code is submitted.
        backend.user(PHONE).seen = backend.user(PHONE).real = true;
        openLogin();
        submitPhoneCode(PHONE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OpenServerDialog);
        assertEquals("10点开服", ((TextView) inDialog("tv_content")).getText().toString());
        tap("tv_ok");
        // While the server is closed, OK only shows a toast and sends no login event.
        waitFor(() -> "游戏尚未开服".equals(toast()));
        assertNull(unityEvent("login"));

        // openTime 0 opens the server, so the second OK tap lets login finish with code 0 and
        // closes the dialog.
        backend.config("popup").put("openTime", 0L);
        idleFor(2600); // OK taps are throttled to one per 2.5 s of wall-clock time
        tap("tv_ok");
        waitFor(() -> unityEvent("login") != null);
        assertEquals(0, unityEvent("login").optInt("code"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutReachesUnityAndForgetsAutoLogin() {
        loginByPhoneCode(PHONE);
        DalverexUnityBridge.logout();
        JSONObject event = unityEvent("logout");
        assertEquals(1, event.optInt("code"));
        assertEquals("正常登出账号", event.optJSONObject("data").optString("_event"));
        assertFalse(FloatIconView.getInstance(activity).isShowing());
        // The default of -1 shows the key was written as 0, not just removed.
        assertEquals(0, memory().getInt("auto_login_type", -1));
        assertEquals("", CurrentUserConfig.getInstance().getUid());
    }
}
