/*
 * Drives the phone-and-password login dialog end to end against the backend stub. Each test seeds
 * a user or saved accounts, types into the dialog's fields by resource id, and checks three
 * things: the login event sent to Unity, the form posted to the backend, and what is left in the
 * login preferences and the account database. Tests that preset last_login_type to 2 type into
 * et_pwd without first tapping tv_go_pwd_login.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.Jp.config.AccountBean;
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.AccountSQLiteHelper;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.stub.BackendStub;

import org.junit.Test;

public class PhonePwdLoginJobTest extends LoginTestCase {
    private static final String PHONE = "13900000001";

    @Test
    public void passwordLoginReachesUnityAndRemembersThePassword() {
        BackendStub.User user = user(PHONE, "secret1");
        openLogin();
        tap("tv_go_pwd_login");
        type("et_phone", PHONE);
        type("et_pwd", "secret1");
        tap("tv_ok");
        waitFor(() -> unityEvent("login") != null);
        assertEquals(user.uid, unityEvent("login").optJSONObject("data").optString("sdkUid"));
        assertEquals("secret1", backend.last("/login/passwordLogin").form.get("password"));
        // A password login records type 2 in both the auto-login and the last-login slots, while
        // the Tap login test expects 3 for auto_login_type.
        assertEquals(2, memory().getInt("auto_login_type", 0));
        assertEquals(2, memory().getInt("last_login_type", 0));
        // The password is stored encrypted in two places, the preferences and the account
        // database, and each copy must decrypt to what was typed.
        assertEquals("secret1", AESUtil.decrypt(memory().getString("auto_login_pwd", "")));
        assertEquals("secret1", AESUtil.decrypt(new AccountSQLiteHelper(activity).queryPasswordByPhone(PHONE)));
    }

    @Test
    public void passwordLoginRefusesEmptyAndWrongPasswordAndForgetsUnremembered() {
        user(PHONE, "secret1");
        // With the last login type preset to 2, the test types into et_pwd without switching
        // forms.
        memory().edit().putInt("last_login_type", 2).commit();
        openLogin();
        type("et_phone", PHONE);
        tap("tv_ok");
        assertEquals("请输入密码", toast());
        type("et_pwd", "secret2");
        tap("tv_ok");
        // A wrong password is refused with its own toast only after a round trip, hence the wait,
        // and it must produce no login event.
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertNull(unityEvent("login"));

        type("et_pwd", "secret1");
        // The remember toggle starts on, as the first test shows, so tapping it turns remembering
        // off and the stored password for this phone ends up empty rather than encrypted.
        tap("iv_remember_pwd");
        tap("tv_ok");
        waitFor(() -> unityEvent("login") != null);
        assertEquals("", new AccountSQLiteHelper(activity).queryPasswordByPhone(PHONE));
    }

    @Test
    public void savedAccountsCanBePickedAndDeleted() {
        initThroughBridge();
        AccountSQLiteHelper db = new AccountSQLiteHelper(activity);
        // The second account is saved with no password. Being inserted last, it is the one
        // prefilled when the dialog opens, with an empty password field.
        db.insertAccount(account("13900000002", AESUtil.encrypt("pw-2")));
        db.insertAccount(account("13900000003", ""));
        memory().edit().putInt("last_login_type", 2).commit();
        Dialog login = openLogin();
        assertEquals("13900000003", text("et_phone"));
        assertEquals("", text("et_pwd"));

        tap("iv_show_record");
        ListView list = popupList();
        // Row 1 of the record popup is the older account, so the newest account comes first.
        // Picking it fills the phone and the decrypted password.
        row(list, 1).findViewById(id("tv_phone")).performClick();
        assertEquals("13900000002", text("et_phone"));
        assertEquals("pw-2", text("et_pwd"));

        tap("iv_show_record");
        // Deleting the account now in the phone field needs the confirmation in tv_submit.
        // Afterwards only the other account remains, and the phone field is cleared.
        row(popupList(), 1).findViewById(id("iv_delete")).performClick();
        inDialog("tv_submit").performClick();
        assertEquals(1, db.queryAccountList().size());
        assertEquals("13900000003", db.queryLatestAccount().getPhone());
        assertEquals("", ((TextView) login.findViewById(id("et_phone"))).getText().toString());
    }

    /**
     * Seeds a backend user with this phone and password, flagged seen and real, so login goes
     * through without the real-name form.
     */
    private BackendStub.User user(String phone, String password) {
        BackendStub.User user = backend.user(phone);
        user.seen = user.real = true;
        user.phone = phone;
        user.password = password;
        return user;
    }

    private static AccountBean account(String phone, String password) {
        AccountBean bean = new AccountBean();
        bean.setPhone(phone);
        bean.setPassword(password);
        return bean;
    }

    private ListView popupList() {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id("lv_account_record"));
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, so clicks on it rely on the
     * listeners that getView attaches.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int id(String name) {
        return ResUtil.getId(activity, "id", name);
    }

    private static String text(String idName) {
        return ((TextView) inDialog(idName)).getText().toString();
    }
}
