/*
 * Tests the password pages of the login dialog: the set-password page a first phone-code login
 * offers, skipping that page, and the forgot-password flow reached from password login. Each page
 * checks its inputs before any request, so an empty field or mismatched passwords only raise a
 * toast.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.stub.BackendStub;

import org.junit.Test;

public class PasswordJobTest extends LoginTestCase {
    private static final String PHONE = "13700000001";

    @Test
    public void firstCodeLoginOffersSetPasswordThenRealName() {
        openLogin();
        submitPhoneCode(PHONE);
        waitFor(() -> shows("tv_skip"));
        tap("tv_ok");
        assertEquals("请输入密码", toast());
        type("et_pwd1", "newpass1");
        type("et_pwd2", "newpass2");
        tap("tv_ok");
        assertEquals("两次输入的密码不一致", toast());
        // Mismatched passwords send no setPassword request.
        assertNull(backend.last("/user/setPassword"));

        type("et_pwd2", "newpass1");
        tap("tv_ok");
        waitForRequest("/user/setPassword");
        assertEquals("newpass1", backend.user(PHONE).password);
        // The new password is also kept on the device, AES-encrypted in the account database and
        // looked up by phone.
        assertEquals("newpass1", AESUtil.decrypt(new AccountSQLiteHelper(activity).queryPasswordByPhone(PHONE)));
        assertTrue(shows("et_name"));
        // An unverified account goes on to the real-name page, so the game gets no login event
        // yet.
        assertNull(unityEvent("login"));
    }

    @Test
    public void skippingSetPasswordFinishesLoginForAVerifiedAccount() {
        // With a verified account, skipping the password page ends the login straight away.
        backend.user(PHONE).real = true;
        Dialog login = openLogin();
        submitPhoneCode(PHONE);
        waitFor(() -> shows("tv_skip"));
        tap("tv_skip");
        waitFor(() -> unityEvent("login") != null);
        assertEquals(0, unityEvent("login").optInt("code"));
        assertFalse(login.isShowing());
    }

    @Test
    public void forgotPasswordResetsItAndReturnsToPasswordLogin() {
        BackendStub.User user = backend.user(PHONE);
        user.phone = PHONE;
        user.password = "old";
        openLogin();
        tap("tv_go_pwd_login");
        tap("tv_forget_pwd");
        tap("tv_get_code");
        assertEquals("请输入手机号", toast());
        type("et_phone", PHONE);
        tap("tv_get_code");
        waitFor(() -> backend.codeFor(PHONE) != null);
        // The code request carries an MD5 sign over the phone and the sign key the code uses.
        assertEquals(MD5Util.createSign(PHONE, "YOUR_PHONE_SIGN_KEY"), backend.last("/sendmsg").form.get("sign"));
        tap("tv_ok");
        assertEquals("请输入验证码", toast());
        type("et_code", backend.codeFor(PHONE));
        type("et_pwd1", "fresh1");
        tap("tv_ok");
        assertEquals("请输入密码", toast());
        type("et_pwd2", "fresh1");
        tap("tv_ok");
        waitFor(() -> "密码重置成功".equals(toast()));
        assertEquals("fresh1", user.password);
        // After a reset the dialog is back on password login, the page with the forget link.
        assertTrue(shows("tv_forget_pwd"));
    }
}
