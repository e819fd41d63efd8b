/*
 * Checks that game events and account milestones reach the two reporting libraries only when the
 * init config gives them app ids. Each test configures the backend, initialises through the Unity
 * bridge, then drives events, a login or a purchase. It then compares the ordered event strings
 * recorded in ConvertReportHelper.EVENTS and Tracking.EVENTS.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.dalverex.Jp.ui.activity.PayActivity;
import com.dalverex.unity.DalverexUnityBridge;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Custom and key events to BDConvert (DYJLHelper), and the login, register and purchase reports (DYJLHelper, ReyunHelper). */
public class TrackingJobTest extends SdkTestCase {
    private static final String PHONE = "13900139000";

    @Before
    public void clearEvents() {
        // Both event lists are static, so they are emptied before each test to keep one test's
        // events out of the next.
        ConvertReportHelper.EVENTS.clear();
        Tracking.EVENTS.clear();
    }

    @Test
    public void customAndKeyEventsGoToConvertSdk() throws Exception {
        // Putting jlAppId in the init config turns convert reporting on; the next test leaves it
        // unset and expects nothing recorded.
        backend.config("init").put("jlAppId", "jl-1");
        initThroughBridge();
        DalverexSDK.getInstance().onCustomEvent("level_up", new JSONObject().put("level", 5));
        DalverexSDK.getInstance().onKeyEvent("first_pay");
        // A key event is not sent under its own name: it becomes game_addiction, with the given
        // name kept in origin_event.
        assertEquals(Arrays.asList("level_up {\"level\":5}", "game_addiction {\"origin_event\":\"first_pay\"}"),
                ConvertReportHelper.EVENTS);
    }

    @Test
    public void nothingIsReportedWhenTheServerTurnsTrackingOff() throws Exception {
        // No app ids are configured here, so every call below must leave both lists empty.
        initThroughBridge();
        DalverexSDK.getInstance().onCustomEvent("level_up", new JSONObject());
        DalverexSDK.getInstance().onKeyEvent("first_pay");
        loginByPhoneCode(PHONE);
        assertTrue(ConvertReportHelper.EVENTS.isEmpty());
        assertTrue(Tracking.EVENTS.isEmpty());
    }

    @Test
    public void registerLoginRoleAndPurchaseAreReported() throws Exception {
        backend.config("init").put("ryAppKey", "ry-1").put("jlAppId", "jl-1");
        backend.setProduct("gem60", "60 Gems", "6.00");
        // Giving the new account a password skips the set-password page, so the login finishes at
        // once and both register and login are reported.
        backend.user(PHONE).password = "pass1234"; // a new account with a password: no set-password page
        initThroughBridge();
        loginByPhoneCode(PHONE);
        String uid = backend.user(PHONE).uid;
        // Tracking records init with the ryAppKey and a channel, then register and login keyed by
        // the backend's uid, in that order.
        assertEquals(Arrays.asList("init ry-1/_default_", "register " + uid, "login " + uid), Tracking.EVENTS);
        assertEquals(Arrays.asList("register {\"type\":\"phone_register\",\"success\":true}",
                "login {\"type\":\"phone_login\",\"success\":true}"), ConvertReportHelper.EVENTS);

        DalverexUnityBridge.enterServer("s1", "Server 1", "r1", "Hero", "10", "2");
        waitForRequest("/user/chooseRole");
        // The device id must not be empty, so an empty id matching an empty form field cannot pass
        // the check that follows.
        assertFalse(Tracking.getDeviceId().isEmpty());
        assertEquals(Tracking.getDeviceId(), backend.last("/user/chooseRole").form.get("deviceid"));

        DalverexUnityBridge.pay(activity, "gem60", "cp-1", "extra");
        waitForRequest("/order/getProductInfo");
        inDialog("ll_wepay").performClick();
        waitForRequest("/order/payOrder");
        Intent payPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payPage.getComponent().getClassName());
        backend.markPaid(payPage.getStringExtra("orderNo"));
        // The pay page is run through its whole lifecycle after the order is marked paid; the pay
        // result then reaches Unity later, hence the wait.
        Robolectric.buildActivity(PayActivity.class, payPage).setup().pause().stop().destroy();
        waitFor(() -> unityEvent("pay") != null);
        assertEquals(0, unityEvent("pay").getInt("code"));
        // Index 2 is the first event after register and login. The props after the five-character
        // "gift " prefix hold the sku, the price 6.00 read as 6, the quantity 1, the currency sign
        // and the payType from the payOrder request.
        String purchase = ConvertReportHelper.EVENTS.get(2);
        assertTrue(purchase.startsWith("gift "));
        JSONObject props = new JSONObject(purchase.substring(5));
        assertEquals("gem60", props.getString("skuId"));
        assertEquals(6, props.getInt("unitPrice"));
        assertEquals(1, props.getInt("number"));
        assertEquals("¥", props.getString("currencyType"));
        assertEquals(backend.last("/order/payOrder").form.get("payType"), props.getString("payType"));
    }
}
