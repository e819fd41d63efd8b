package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;

public class FloatLogoutJobTest extends LoginTestCase {
    private static final String PHONE = "13300000001";

    @Test
    public void switchAccountFromTheFloatMenuLogsOut() {
        loginByPhoneCode(PHONE);
        openMenu("切换账号");
        tap("tv_submit");
        assertLogout(2, "悬浮窗切换账号");
    }

    @Test
    public void changingThePasswordInTheFloatWindowLogsOut() {
        BackendStub.User user = backend.user(PHONE);
        user.password = "old1";
        loginByPhoneCode(PHONE);
        openMenu("个人设置");
        waitFor(() -> "修改密码".equals(((TextView) inDialog("tv_pwd_tag")).getText().toString()));
        tap("rl_change_pwd");
        type("et_pwd_old", "old1");
        type("et_pwd_new1", "new1");
        type("et_pwd_new2", "new1");
        tap("tv_ok");
        waitFor(() -> unityEvent("logout") != null);
        assertLogout(3, "用户修改密码成功");
        assertEquals("new1", user.password);
    }

    /** Taps the float icon, then the menu entry with this title. */
    private void openMenu(String title) {
        FloatIconView icon = FloatIconView.getInstance(activity);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        RecyclerView menu = inDialog("rv_menu");
        waitFor(() -> menu.getChildCount() > 0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(idOf("tv_item"))).getText().toString())) {
                item.findViewById(idOf("ll_item")).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private void assertLogout(int code, String event) {
        JSONObject logout = unityEvent("logout");
        assertEquals(code, logout.optInt("code"));
        assertEquals(event, logout.optJSONObject("data").optString("_event"));
        assertFalse(FloatIconView.getInstance(activity).isShowing());
        assertEquals(0, memory().getInt("auto_login_type", -1));
    }

    private int idOf(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
