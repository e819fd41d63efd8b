/*
 * Tests the dialog a returning player gets when a stored auto-login type is found: a name line, a
 * countdown that logs in by itself, and a switch-account link. Each test first logs in one way
 * (phone code, password or tap login) so that state is stored. It then reopens login through
 * openAutoLogin and advances the main looper past the countdown. Finally it checks what the
 * backend received and what reached Unity. Unity messages are cleared once the dialog opens, so
 * any login event read afterwards comes from the automatic login alone.
 */
package com.dalverex.Jp.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.stub.BackendStub;
import com.taptap.sdk.login.TapTapLogin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class AutoLoginJobTest extends LoginTestCase {
    private static final String PHONE = "13600000001";

    @Test
    public void storedTokenLogsInAgain() {
        loginByPhoneCode(PHONE);
        String oldToken = backend.user(PHONE).token;
        openAutoLogin();
        // The stored phone is shown masked: first three and last four digits kept, the middle four
        // as stars.
        assertEquals("136****0001", ((TextView) inDialog("tv_user_name")).getText().toString());
        countDownAndLogin();
        // secondLogin is sent with the token from the earlier login, while the stored token
        // afterwards equals whatever the backend now holds for the user.
        assertEquals(oldToken, backend.last("/user/secondLogin").token);
        assertEquals(PHONE, backend.last("/user/secondLogin").form.get("mobile"));
        assertEquals(backend.user(PHONE).token, memory().getString("auto_login_token", ""));
    }

    @Test
    public void storedPasswordLogsInAgain() {
        BackendStub.User user = backend.user(PHONE);
        // Marks the account as seen and verified, so the password login ends without extra pages.
        user.seen = user.real = true;
        user.phone = PHONE;
        user.password = "secret1";
        openLogin();
        tap("tv_go_pwd_login");
        type("et_phone", PHONE);
        type("et_pwd", "secret1");
        tap("tv_ok");
        waitFor(() -> unityEvent("login") != null);
        openAutoLogin();
        countDownAndLogin();
        assertEquals("secret1", backend.last("/login/passwordLogin").form.get("password"));
        // Two requests: the manual login and the automatic replay with the same stored password.
        assertEquals(2, count("/login/passwordLogin"));
    }

    @Test
    public void currentTapTapAccountLogsInAgain() {
        BackendStub.User user = tapLogin();
        openAutoLogin();
        assertEquals("Tapper", ((TextView) inDialog("tv_user_name")).getText().toString());
        countDownAndLogin();
        assertEquals(2, count("/login/tapLogin"));
        assertEquals(user.uid, unityEvent("login").optJSONObject("data").optString("sdkUid"));
    }

    @Test
    public void switchAccountOpensLoginAndSignsOutOfTapTap() {
        tapLogin();
        openAutoLogin();
        tap("tv_change_account");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Switching resets auto_login_type to 0, signs out of tap login and turns its auto-login
        // flag off, so the next start shows the normal login.
        assertEquals(0, memory().getInt("auto_login_type", -1));
        assertNull(TapTapLogin.getCurrentTapAccount());
        assertFalse(memory().getBoolean("tap_sdk_auto_login", true));
        // Advancing past the countdown shows it was cancelled: the backend still has only the
        // first tapLogin request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleFor(200);
        assertEquals(1, count("/login/tapLogin"));
    }

    @Test
    public void refusedOrExpiredAutoLoginFallsBackToLoginDialog() throws Exception {
        loginByPhoneCode(PHONE);
        // A fresh backend has no users, so the stored token is refused and the dialog falls back
        // to login with an expiry toast.
        backend.stop();
        backend = new BackendStub(GAME_ID, GAME_KEY);
        backend.start();
        openAutoLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals("登录已过期，请重新登录", toast());
        assertEquals(0, memory().getInt("auto_login_type", -1));

        // Writing type 3 directly makes the dialog take the other branch checked here, whose
        // failure toast differs, and no login event reaches Unity.
        memory().edit().putInt("auto_login_type", 3).commit();
        openAutoLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals("TapTap登录过期，请重新登录", toast());
        assertNull(unityEvent("login"));
    }

    private BackendStub.User tapLogin() {
        // Clears any previous tap account and sets the one the login button will find, then marks
        // its backend user seen and verified.
        TapTapLogin.logout();
        TapTapLogin.setSignInAccount("Tapper", "open-2");
        BackendStub.User user = backend.user("open-2");
        user.seen = user.real = true;
        openLogin();
        tap("iv_tap_login");
        waitFor(() -> unityEvent("login") != null);
        return user;
    }

    /** What a game does on its next start: login again, which finds the stored auto-login type. */
    private void openAutoLogin() {
        assertTrue(openLogin() instanceof AutoLoginDialog);
        UnityPlayer.MESSAGES.clear();
    }

    private void countDownAndLogin() {
        // Four seconds of looper time run the countdown out; the login result arrives later, hence
        // the wait before reading the event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> unityEvent("login") != null);
        assertEquals(0, unityEvent("login").optInt("code"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
