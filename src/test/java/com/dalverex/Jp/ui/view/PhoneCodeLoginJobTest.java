/*
 * Walks the phone-code form through each refusal in order: no phone, the privacy box unchecked
 * while show_privacy_policy is 1, no code, and a wrong code. None of these stores auto_login_type.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalverex.Jp.LoginTestCase;

import org.junit.Test;

import java.time.Duration;

public class PhoneCodeLoginJobTest extends LoginTestCase {
    private static final String PHONE = "13800000003";

    @Test
    public void codeLoginRefusesEmptyPhoneUncheckedBoxEmptyAndWrongCode() throws Exception {
        backend.config("init").put("show_privacy_policy", "1");
        openLogin();
        tap("tv_get_code");
        assertEquals("请输入手机号", toast());
        type("et_phone", PHONE);
        tap("tv_get_code");
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", toast());
        idleFor(200);
        // The short idle shows the unchecked box stopped the code request rather than delaying it.
        assertNull(backend.last("/sendmsg"));

        tap("iv_check_protocol");
        assertTrue(memory().getBoolean("checkProtocol", false));
        tap("tv_get_code");
        waitFor(() -> !inDialog("tv_get_code").isEnabled());
        // After a send the code button stays disabled for a countdown; 61 seconds of looper time
        // re-enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(inDialog("tv_get_code").isEnabled());

        tap("tv_ok");
        assertEquals("请输入验证码", toast());
        // Picks whichever of two six-digit values is not the sent code, so the entry is always
        // wrong.
        type("et_verify", "000000".equals(backend.codeFor(PHONE)) ? "111111" : "000000");
        tap("tv_ok");
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(unityEvent("login"));
        assertFalse(memory().contains("auto_login_type"));
    }
}
