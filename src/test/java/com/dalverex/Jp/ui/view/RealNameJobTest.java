/*
 * Covers the real-name verification step that follows a phone-code login for a user who is seen
 * but not yet marked real. The tests exercise the form in the login dialog, its refusals, the
 * block on minors, and the server switch that skips the form. Success is judged by the login event
 * reaching Unity and by the /user/verifyRealName request the backend stub recorded.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.stub.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RealNameJobTest extends LoginTestCase {
    private static final String PHONE = "13500000001";
    private static final String ADULT_ID = "110101199001011234";

    @Test
    public void realNameVerificationCompletesLogin() {
        BackendStub.User user = unverified(PHONE);
        openLogin();
        submitPhoneCode(PHONE);
        waitFor(() -> shows("et_name"));
        TextView info = inDialog("tv_info");
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        assertFalse(shows("et_name"));
        tap("iv_back");
        type("et_name", "张三");
        type("et_id", ADULT_ID);
        tap("tv_ok");
        waitFor(() -> unityEvent("login") != null);
        assertEquals(0, unityEvent("login").optInt("code"));
        assertEquals("张三", backend.last("/user/verifyRealName").form.get("name"));
        // The verification request must carry the token of the user who has just logged in by
        // code.
        assertEquals(user.token, backend.last("/user/verifyRealName").token);
        assertTrue(user.real);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void realNameFormRefusesEmptyAndWrongInput() {
        unverified(PHONE);
        openLogin();
        submitPhoneCode(PHONE);
        waitFor(() -> shows("et_name"));
        tap("tv_ok");
        assertEquals("请输入真实姓名", toast());
        type("et_name", "张三");
        tap("tv_ok");
        assertEquals("请输入身份证号码", toast());
        type("et_id", "12345");
        tap("tv_ok");
        // The malformed ID number gets past the empty-field checks and is refused with its own
        // toast, hence the wait.
        waitFor(() -> "身份信息有误".equals(toast()));
        assertNull(unityEvent("login"));
    }

    @Test
    public void minorsAreStoppedAtVerificationAndAtLogin() {
        unverified(PHONE);
        openLogin();
        submitPhoneCode(PHONE);
        waitFor(() -> shows("et_name"));
        type("et_name", "小明");
        type("et_id", "110101201501011234");
        tap("tv_ok");
        // An ID number the test uses for a minor ends on the exit page instead of logging in.
        waitFor(() -> shows("tv_exit"));

        BackendStub.User minor = backend.user("13500000002");
        // A second user, already verified but aged 15, is also stopped at login.
        minor.seen = minor.real = true;
        minor.age = 15;
        openLogin();
        submitPhoneCode("13500000002");
        waitFor(() -> shows("tv_exit"));
        // Gives any late login event or popup request time to appear before asserting that none
        // did.
        idleFor(200);
        assertNull(unityEvent("login"));
        assertNull(backend.last("/getPopup/" + GAME_ID));
    }

    @Test
    public void realNameSwitchedOffByTheServerSkipsTheForm() throws Exception {
        // Setting ifAuth to 0 in the init config lets an unverified user log in with neither the
        // form nor a verify request.
        backend.config("init").put("ifAuth", "0");
        unverified(PHONE);
        openLogin();
        submitPhoneCode(PHONE);
        waitFor(() -> unityEvent("login") != null);
        assertEquals(0, unityEvent("login").optInt("code"));
        assertNull(backend.last("/user/verifyRealName"));
    }

    /**
     * Seeds a user marked seen but not real, which brings up the verification form after login.
     */
    private BackendStub.User unverified(String phone) {
        BackendStub.User user = backend.user(phone);
        user.seen = true;
        return user;
    }
}
