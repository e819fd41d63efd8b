/*
 * Drives DalverexUnityBridge.bindLogin, the role-id login, and checks the bindLogin event that
 * reaches Unity. A role already verified logs straight in. An empty role id is refused with code
 * -1. An unverified role goes through the real-name form before code 0 is sent. A verified minor
 * gets LimitAgeDialog and no event. UnityPlayer.MESSAGES is cleared between cases so unityEvent
 * sees only the newest answer.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.ui.view.FloatIconView;
import com.dalverex.Jp.utils.MD5Util;
import com.dalverex.stub.BackendStub;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BindLoginJobTest extends LoginTestCase {

    @Test
    public void bindLoginReachesUnity() {
        BackendStub.User role = backend.user("role-1");
        role.real = true;
        initThroughBridge();
        DalverexUnityBridge.bindLogin(activity, "role-1");
        waitFor(() -> unityEvent("bindLogin") != null);
        JSONObject event = unityEvent("bindLogin");
        assertEquals(0, event.optInt("code"));
        assertEquals(role.uid, event.optJSONObject("data").optString("sdkUid"));
        assertEquals("role-1", event.optJSONObject("data").optString("uniqueId"));
        // The sign sent to /login/roleLogin is MD5Util.createSign over the role id and the sign
        // secret placeholder, checked against the request the stub recorded.
        assertEquals(MD5Util.createSign("role-1", "YOUR_SIGN_SECRET"), backend.last("/login/roleLogin").form.get("sign"));
        waitForRequest("/updatePlayGameTime");
        assertEquals(role.token, backend.last("/updatePlayGameTime").token);
        // A role login shows no float icon and leaves auto_login_type at 0, unlike the phone login
        // checked in LoginJobTest.
        assertFalse(FloatIconView.getInstance(activity).isShowing());
        assertEquals(0, memory().getInt("auto_login_type", 0));
    }

    @Test
    public void bindLoginRefusalUnverifiedRoleAndMinor() {
        initThroughBridge();
        DalverexUnityBridge.bindLogin(activity, "");
        waitFor(() -> unityEvent("bindLogin") != null);
        assertEquals(-1, unityEvent("bindLogin").optInt("code"));
        assertEquals("角色名为空", unityEvent("bindLogin").optJSONObject("data").optString("error"));

        UnityPlayer.MESSAGES.clear();
        DalverexUnityBridge.bindLogin(activity, "role-2");
        // An unverified role opens the real-name form, detected by its et_name field.
        waitFor(() -> shows("et_name"));
        TextView info = inDialog("tv_info");
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        tap("iv_back");
        type("et_name", "张三");
        type("et_id", "110101199001011234");
        tap("tv_ok");
        waitFor(() -> unityEvent("bindLogin") != null);
        assertEquals(0, unityEvent("bindLogin").optInt("code"));
        // Submitting the name and id number marks the role real in the stub before the success
        // event is sent.
        assertTrue(backend.user("role-2").real);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        UnityPlayer.MESSAGES.clear();
        backend.user("role-3").real = true;
        backend.user("role-3").age = 15;
        DalverexUnityBridge.bindLogin(activity, "role-3");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LimitAgeDialog);
        // The extra 200 ms gives a late bindLogin event time to arrive before asserting that none
        // was sent to the minor.
        idleFor(200);
        assertNull(unityEvent("bindLogin"));
    }
}
