/*
 * Checks payment as a Unity game drives it. openSheet logs in, enters a server and calls pay,
 * leaving the pay sheet open with its price loaded. onSheet finds views in that sheet. payOnWeb
 * taps a pay option, waits for /order/payOrder and builds the PayActivity the SDK asked to start.
 * The pay event's code depends on the outcome: -1 before init, 0 for an order marked paid, 3 for
 * an unpaid order (whose coupon is then released), and 1 when the sheet is closed.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.SdkTestCase;
import com.dalverex.Jp.ui.activity.PayActivity;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Payment as a Unity game drives it: DalverexUnityBridge.pay, the player's taps, the pay event. */
public class PayJobTest extends SdkTestCase {

    /**
     * Set only by openSheet; onSheet and the assertions read it, so openSheet must run first in
     * each test that uses it.
     */
    private Dialog sheet;

    /** A logged-in player in a role, the product on sale, the pay sheet open and loaded. */
    private void openSheet() {
        backend.setProduct("gem60", "60 Gems", "6.00");
        loginByPhoneCode("13800000001");
        DalverexUnityBridge.enterServer("s1", "Server 1", "r1", "Hero", "10", "0");
        DalverexUnityBridge.pay(activity, "gem60", "cp-1", "pass");
        sheet = ShadowDialog.getLatestDialog();
        // tv_real_cost is empty until the product answer arrives, so a non-empty price means the
        // sheet has finished loading.
        waitFor(() -> this.<TextView>onSheet("tv_real_cost").length() > 0);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T onSheet(String idName) {
        // The cast is unchecked: the caller picks T, and a wrong type fails with
        // ClassCastException where the value is used, not here.
        return (T) sheet.findViewById(ResUtil.getId(activity, "id", idName));
    }

    /** Taps a pay option and opens the pay page the sheet starts, as the player sees it. */
    private ActivityController<PayActivity> payOnWeb(String option) {
        onSheet(option).performClick();
        waitForRequest("/order/payOrder");
        // Robolectric records the intent the SDK started without creating the activity, so it is
        // built here from that intent; getNextStartedActivity also consumes it.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, page).setup();
    }

    @Test
    public void payBeforeInitIsRefused() {
        // pay is called right after init, before the init answer has been processed, so the SDK is
        // not ready yet.
        DalverexUnityBridge.init(activity, "GameRoot", "OnSdkEvent");
        DalverexUnityBridge.pay(activity, "gem60", "cp-1", "pass");
        JSONObject event = unityEvent("pay");
        assertEquals(-1, event.optInt("code"));
        assertEquals("init not finished", event.optString("message"));
        // After a short wait no sheet has opened and no product info was requested, so the refusal
        // happens before any request is made.
        idleFor(200);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(backend.last("/order/getProductInfo"));
    }

    @Test
    public void webPayMarkedPaidReachesUnity() throws Exception {
        openSheet();
        assertEquals("r1", backend.last("/order/getProductInfo").form.get("roleId"));
        assertEquals("60 Gems", this.<TextView>onSheet("tv_sku_name").getText().toString());
        assertEquals("6.00", this.<TextView>onSheet("tv_real_cost").getText().toString());

        ActivityController<PayActivity> page = payOnWeb("ll_wepay");
        BackendStub.Req order = backend.last("/order/payOrder");
        // Choosing ll_wepay sends payType "1", and the cp order, extra text and server from the
        // pay and enterServer calls reach the order request.
        assertEquals("1", order.form.get("payType"));
        assertEquals("cp-1", order.form.get("cpOrder"));
        assertEquals("pass", order.form.get("cText"));
        assertEquals("s1", order.form.get("serverId"));
        // The sheet closes once the order is placed and the pay page opens with the new order
        // number.
        assertFalse(sheet.isShowing());
        assertEquals(backend.lastOrder().orderNo, page.getIntent().getStringExtra("orderNo"));

        // The order is marked paid before the page is closed, so the check the SDK makes on
        // leaving the page finds it paid and reports code 0.
        backend.markPaid(backend.lastOrder().orderNo);
        page.get().findViewById(ResUtil.getId(page.get(), "id", "iv_back")).performClick();
        page.pause().stop().destroy();
        waitFor(() -> unityEvent("pay") != null);
        JSONObject event = unityEvent("pay");
        assertEquals(0, event.getInt("code"));
        assertEquals("gem60", event.getJSONObject("data").getString("skuId"));
        assertEquals("cp-1", event.getJSONObject("data").getString("cpOrderId"));
        assertEquals("pass", event.getJSONObject("data").getString("extra"));
    }

    @Test
    public void unpaidWebPayFailsAndReleasesItsCoupon() throws Exception {
        String couponId = backend.addCoupon("Two off", 2, 0);
        openSheet();
        onSheet("ll_coupon").performClick();
        RecyclerView list = inDialog("rv_coupon");
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(ResUtil.getId(activity, "id", "ll_coupon")).performClick();
        inDialog("tv_ok").performClick();
        // The coupon takes 2 off the 6.00 price: 6.00 - 2 = 4.00.
        assertEquals("4.00", this.<TextView>onSheet("tv_real_cost").getText().toString());

        ActivityController<PayActivity> page = payOnWeb("ll_alipay");
        assertEquals(couponId, backend.last("/order/payOrder").form.get("userCouponId"));
        String orderNo = backend.lastOrder().orderNo;
        // The page is destroyed without marking the order paid, so the SDK sends /couponRelease
        // for that order, reports code 3, and the coupon is unused again.
        page.pause().stop().destroy();
        waitForRequest("/couponRelease");
        assertEquals(orderNo, backend.last("/couponRelease").form.get("orderNo"));
        JSONObject event = unityEvent("pay");
        assertEquals(3, event.getInt("code"));
        assertFalse(backend.coupons().getJSONObject(0).getBoolean("used"));
    }

    @Test
    public void closingTheSheetCancels() {
        openSheet();
        onSheet("iv_back").performClick();
        assertFalse(sheet.isShowing());
        JSONObject event = unityEvent("pay");
        assertEquals(1, event.optInt("code"));
        assertEquals("取消支付", event.optJSONObject("data").optString("msg"));
    }
}
