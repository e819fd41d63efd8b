/*
 * Exercises the personal-settings page of the floating menu: rebinding or binding a phone,
 * changing a password or setting a first one, and the agreement links. Each test logs in, opens
 * the page from the float icon and drives views found by id. It then checks the toasts, the
 * requests the backend stub recorded, the backend user's stored state, the login preferences and
 * the events sent to Unity. Changing or setting a password ends with a logout event of code 3 that
 * closes the window and removes the float icon. The After hook clears the TapTap sign-in so that
 * one test's Tap account cannot carry into the next.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.stub.BackendStub;
import com.dalverex.unity.DalverexUnityBridge;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsJobTest extends FloatTestCase {
    private static final String NEW_PHONE = "13900139000";

    @After
    public void signOutOfTap() {
        TapTapLogin.logout();
        TapTapLogin.setSignInAccount(null, null);
    }

    /** Logs in, opens "个人设置" and waits for the user info to arrive. */
    private void openSettings() {
        // The name and ID number give the real-name line something to mask.
        BackendStub.User user = backend.user(PHONE);
        user.name = "张三";
        user.idCard = "110101199001011234";
        loginByPhoneCode(PHONE);
        tapIcon();
        tapMenu("个人设置");
        // The phone tag reads "change bound phone" only for a user who has a phone, so it also
        // signals that the user info has loaded.
        waitFor(() -> "换绑手机".equals(text("tv_phone_tag")));
    }

    @Test
    public void rebindPhoneChecksTheOldNumberThenBindsTheNewOne() {
        openSettings();
        // The phone mask keeps the first three and last four digits. The ID mask keeps the first
        // three and last two of its 18 characters, with 13 stars between. The name keeps only its
        // first character.
        assertEquals("138****8000", text("tv_phone_num"));
        assertEquals("张** 110*************34", text("tv_real_name_info"));
        // Without show_privacy_policy in the init config, the agreement row is hidden.
        assertEquals(View.GONE, inDialog("rl_user_protocol").getVisibility());
        tap("rl_bind_phone");
        assertEquals("138****8000", text("tv_phone"));
        // The old number must be verified by code before the new one can be entered.
        tap("tv_get_code");
        waitForToast("验证码已发送");
        type("et_code", backend.codeFor(PHONE));
        tap("tv_ok");
        waitForToast("手机号验证成功");
        // Once the old number checks out, the content switches to the bind-phone view in the same
        // window.
        assertTrue(content() instanceof FloatBindPhoneView);

        type("et_phone", NEW_PHONE);
        tap("tv_get_code");
        // Either text is accepted because the first countdown tick may already have run when the
        // wait checks. The button stays disabled while it counts.
        waitFor(() -> "59秒".equals(text("tv_get_code")) || "60秒".equals(text("tv_get_code")));
        assertFalse(inDialog("tv_get_code").isEnabled());
        type("et_code", backend.codeFor(NEW_PHONE));
        tap("tv_ok");
        waitForToast("绑定成功");
        assertFalse(window.isShowing());
        // A successful bind rewrites the remembered auto-login phone and closes the window.
        assertEquals(NEW_PHONE, activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).getString("auto_login_phone", ""));
        // The login event now carries the uid the backend gives the new phone.
        assertEquals(unityEvent("login").optJSONObject("data").optString("sdkUid"), backend.user(NEW_PHONE).uid);
    }

    @Test
    public void bindAPhoneToATapAccountWithoutOne() {
        BackendStub.User user = backend.user("tap-open-1");
        user.seen = user.real = true;
        user.age = 30;
        // A Tap-only account has no phone, so the settings tag reads "bind phone", the password
        // row is hidden, and binding skips the old-number step.
        TapTapLogin.setSignInAccount("Tapper", "tap-open-1");
        initThroughBridge();
        DalverexUnityBridge.login(activity);
        tap("iv_tap_login");
        waitFor(() -> unityEvent("login") != null);
        tapIcon();
        assertEquals("Tapper", text("tv_name"));
        tapMenu("个人设置");
        waitFor(() -> "绑定手机".equals(text("tv_phone_tag")));
        assertEquals(View.GONE, inDialog("rl_change_pwd").getVisibility());
        tap("rl_bind_phone");
        type("et_phone", NEW_PHONE);
        tap("tv_get_code");
        waitFor(() -> backend.codeFor(NEW_PHONE) != null);
        type("et_code", backend.codeFor(NEW_PHONE));
        tap("tv_ok");
        waitForToast("绑定成功");
        // The new phone is attached to the Tap user's existing uid.
        assertEquals(user.uid, backend.user(NEW_PHONE).uid);
    }

    @Test
    public void wrongOrMissingCodesAndPhonesAreRefused() {
        openSettings();
        tap("rl_bind_phone");
        tap("tv_get_code");
        waitForToast("验证码已发送");
        tap("tv_ok");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // An empty code is refused at once, while a wrong code is refused only after the backend
        // answers. In both cases the view stays on the old-number step.
        type("et_code", wrongCode(PHONE));
        tap("tv_ok");
        waitForToast("验证码错误");
        assertTrue(content() instanceof FloatUnbindPhoneView);
        type("et_code", backend.codeFor(PHONE));
        tap("tv_ok");
        waitForToast("手机号验证成功");

        tap("tv_ok");
        // On the new-number step, an empty phone and then an empty code are refused with toasts
        // that appear without any wait.
        assertEquals(ResUtil.getString(activity, "hg_tip_phone_empty"), ShadowToast.getTextOfLatestToast());
        type("et_phone", NEW_PHONE);
        tap("tv_ok");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        tap("tv_get_code");
        waitFor(() -> backend.codeFor(NEW_PHONE) != null);
        type("et_code", wrongCode(NEW_PHONE));
        tap("tv_ok");
        waitForToast("验证码错误");
        // After a wrong code for the new number, the window stays open and the remembered phone is
        // unchanged.
        assertTrue(window.isShowing());
        assertEquals(PHONE, activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).getString("auto_login_phone", ""));
    }

    @Test
    public void changePasswordLogsOutWithCode3() {
        backend.user(PHONE).password = "old123";
        openSettings();
        waitFor(() -> "修改密码".equals(text("tv_pwd_tag")));
        tap("rl_change_pwd");
        // A user who has a password sees the old-password row. The mismatch toast for this case
        // mentions the new password, unlike the first-set case.
        assertEquals(View.VISIBLE, inDialog("rl_pwd_old").getVisibility());
        type("et_pwd_old", "old123");
        type("et_pwd_new1", "new456");
        type("et_pwd_new2", "new456");
        tap("tv_ok");
        waitFor(() -> unityEvent("logout") != null);
        // After a password change, the logout event carries code 3.
        assertEquals(3, unityEvent("logout").optInt("code"));
        assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(window.isShowing());
        assertNull(icon());
        // The request posts the old password and the confirmation field, and the backend stub then
        // stores the new password.
        BackendStub.Req request = backend.last("/user/alertPassword");
        assertEquals("old123", request.form.get("oldPassword"));
        assertEquals("new456", request.form.get("password_confirm"));
        assertEquals("new456", backend.user(PHONE).password);
    }

    @Test
    public void emptyMismatchedOrWrongPasswordsAreRefused() {
        backend.user(PHONE).password = "old123";
        openSettings();
        waitFor(() -> "修改密码".equals(text("tv_pwd_tag")));
        tap("rl_change_pwd");
        type("et_pwd_new1", "new456");
        type("et_pwd_new2", "new456");
        tap("tv_ok");
        // An empty old password is reported before any mismatch of the new ones, and neither of
        // these refusals sends a request.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type("et_pwd_old", "old123");
        type("et_pwd_new2", "new789");
        tap("tv_ok");
        assertEquals("两次输入的新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("/user/alertPassword"));
        type("et_pwd_old", "wrong1");
        type("et_pwd_new2", "new456");
        tap("tv_ok");
        // A wrong old password is refused by the backend. The window stays open, no logout
        // happens, and the stored password is unchanged.
        waitForToast("原密码错误");
        assertTrue(window.isShowing());
        assertNull(unityEvent("logout"));
        assertEquals("old123", backend.user(PHONE).password);
    }

    @Test
    public void setAFirstPasswordLogsOutWithCode3() {
        openSettings();
        // With no password yet, the tag and the title read "set password", and the old-password
        // row is hidden.
        assertEquals("设置密码", text("tv_pwd_tag"));
        tap("rl_change_pwd");
        assertEquals("设置密码", text("tv_title"));
        assertEquals(View.GONE, inDialog("rl_pwd_old").getVisibility());
        type("et_pwd_new1", "pwd123");
        type("et_pwd_new2", "pwd124");
        tap("tv_ok");
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type("et_pwd_new2", "pwd123");
        tap("tv_ok");
        waitFor(() -> unityEvent("logout") != null);
        assertEquals(3, unityEvent("logout").optInt("code"));
        // Setting a first password goes to /user/setPassword rather than /user/alertPassword.
        assertEquals("pwd123", backend.last("/user/setPassword").form.get("password"));
        assertEquals("pwd123", backend.user(PHONE).password);
    }

    @Test
    public void agreementLinksShowWhenTheInitSaysSo() throws Exception {
        // With show_privacy_policy on, each agreement row opens its configured URL.
        backend.config("init").put("show_privacy_policy", "1").put("userProtocolUrl", "https://example.com/user.html")
                .put("privacyPolicyUrl", "https://example.com/privacy.html");
        openSettings();
        tap("rl_user_protocol");
        assertProtocolPage(activity, "https://example.com/user.html");
        tap("rl_privacy_protocol");
        assertProtocolPage(activity, "https://example.com/privacy.html");
    }

    /** A six-digit code other than the one the backend sent to this phone. */
    private String wrongCode(String phone) {
        // Returns 000000 unless that is the code that was sent, in which case it returns 111111,
        // so the result always differs from the sent code. When no code was sent, it returns
        // 000000.
        return "000000".equals(backend.codeFor(phone)) ? "111111" : "000000";
    }
}
