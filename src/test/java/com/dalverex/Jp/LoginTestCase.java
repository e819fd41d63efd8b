package com.dalverex.Jp;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.stub.BackendStub;
import com.dalverex.unity.DalverexUnityBridge;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the login job tests share: open login, type, tap, read the stored login memory. */
public abstract class LoginTestCase extends SdkTestCase {

    /** Bridge login (init first when needed); waits until a new dialog shows. */
    protected Dialog openLogin() {
        if (unityEvent("init") == null) initThroughBridge();
        Dialog before = ShadowDialog.getLatestDialog();
        DalverexUnityBridge.login(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Phone, get code, the code the backend sent, OK; waits until the backend answered the login. */
    protected void submitPhoneCode(String phone) {
        type("et_phone", phone);
        tap("tv_get_code");
        waitFor(() -> backend.codeFor(phone) != null);
        int sent = count("/login/mobileLogin");
        type("et_verify", backend.codeFor(phone));
        tap("tv_ok");
        awaitRequest("/login/mobileLogin", sent);
    }

    /** Whether the latest dialog shows a view with this id name. */
    protected static boolean shows(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(ResUtil.getId(dialog.getContext(), "id", idName));
        return view != null && view.isShown();
    }

    protected static void type(String idName, String text) {
        ((TextView) inDialog(idName)).setText(text);
    }

    protected static void tap(String idName) {
        inDialog(idName).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected SharedPreferences memory() {
        return activity.getSharedPreferences("LoginMemory", 0);
    }

    protected int count(String path) {
        int n = 0;
        for (BackendStub.Req r : backend.requests()) if (r.path.equals(path)) n++;
        return n;
    }

    /** Waits until the backend got one more request to this path than before, and its answer was handled. */
    protected void awaitRequest(String path, int before) {
        waitFor(() -> count(path) > before);
        idleFor(100);
    }
}
