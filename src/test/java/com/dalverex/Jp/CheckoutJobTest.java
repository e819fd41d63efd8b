/*
 * Runs checkout against BackendStub from end to end. Each test calls pay, which logs in once and
 * opens the sheet, then clicks views found by resource name on the sheet or on the latest dialog.
 * It checks both the requests the backend recorded and the lines the PayListener appended to
 * results. Failures are stored as code plus message, so an expected entry such as 3 支付失败 pairs the
 * listener code with the SDK text.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.listener.PayListener;
import com.dalverex.Jp.ui.activity.PayActivity;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pay sheet, coupon picker, points and coupon orders and the pay page, from DalverexSDK.pay to its PayListener. */
public class CheckoutJobTest extends SdkTestCase {

    /**
     * Each callback appends one line, so a test can assert the order and the number of outcomes as
     * well as their text.
     */
    private final List<String> results = new ArrayList<>();
    private final PayListener listener = new PayListener() {
        @Override
        public void onSuccess(String result) {
            results.add("ok " + result);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add(code + " " + msg);
        }
    };
    /**
     * The dialog that pay opened; onSheet, text and shown search here rather than in the latest
     * dialog, because pickers and confirm boxes open on top of it.
     */
    private Dialog sheet;

    /** Logs the player in on first call, then opens the pay sheet for the sku and waits until it shows the price. */
    private void pay(String sku) {
        // Login is detected from the backend's record of mobileLogin, so only the first pay in a
        // test adds gem60 at 6.00, logs in and enters a server.
        if (backend.last("/login/mobileLogin") == null) {
            backend.setProduct("gem60", "60 Gems", "6.00");
            loginByPhoneCode("13800000002");
            DalverexSDK.getInstance().enterServer("s1", "Server 1", "r1", "Hero", "10", "0");
        }
        DalverexSDK.getInstance().pay(activity, sku, "cp-9", "pass", listener);
        sheet = ShadowDialog.getLatestDialog();
        // A non-empty tv_real_cost is taken as the sign that the product answer has reached the
        // sheet.
        waitFor(() -> !text("tv_real_cost").isEmpty());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T onSheet(String idName) {
        return (T) sheet.findViewById(ResUtil.getId(activity, "id", idName));
    }

    private String text(String idName) {
        return this.<TextView>onSheet(idName).getText().toString();
    }

    private boolean shown(String idName) {
        return onSheet(idName).getVisibility() == View.VISIBLE;
    }

    /** A view of the position-th coupon row in the open picker, once the list shows it. */
    private <T extends View> T couponRow(int position, String idName) {
        RecyclerView list = inDialog("rv_coupon");
        // Rows are laid out after the list answer arrives, so this polls until the RecyclerView
        // has more than position children before it reads one.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position).findViewById(ResUtil.getId(activity, "id", idName));
    }

    private void tapCoupon(int position) {
        couponRow(position, "ll_coupon").performClick();
        idleFor(50);
    }

    private String couponNo(int position) {
        return this.<TextView>couponRow(position, "tv_no").getText().toString();
    }

    /** Waits for the order check that PayDialog posts one second after a points or coupon order. */
    private void awaitOrderCheck() {
        // Advancing the main looper clock by one second runs the delayed check without real
        // waiting, and waitFor then runs until its answer reaches the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !results.isEmpty());
    }

    @Test
    public void pointsOrderUnpaidFails() throws Exception {
        backend.config("init").put("switchStatus", "1");
        backend.user("13800000002").points = 100;
        pay("gem60");
        assertTrue(shown("ll_jifen_pay"));
        assertEquals("100", text("tv_jifen_num"));
        assertEquals("60", text("tv_jifen_cost"));

        onSheet("ll_jifen_pay").performClick();
        inDialog("tv_submit").performClick();
        waitForRequest("/order/payOrder");
        // payType 3 is the points order; the sheet closes at once, and no check is sent until the
        // one-second delay has passed.
        assertEquals("3", backend.last("/order/payOrder").form.get("payType"));
        assertFalse(sheet.isShowing());
        assertNull(backend.last("/order/checkOrder"));
        awaitOrderCheck();
        assertEquals(backend.lastOrder().orderNo, backend.last("/order/checkOrder").form.get("orderNo"));
        // The order was never marked paid, so the check ends in code 3.
        assertEquals(Arrays.asList("3 支付失败"), results);
    }

    @Test
    public void fullCouponOrderMarkedPaidSucceeds() throws Exception {
        // A coupon worth 10 with no minimum covers the whole 6.00 price, so the real cost drops to
        // 0.00 and the wepay and alipay rows hide.
        String couponId = backend.addCoupon("Ten off", 10, 0);
        pay("gem60");
        onSheet("ll_coupon").performClick();
        tapCoupon(0);
        inDialog("tv_ok").performClick();
        assertEquals("0.00", text("tv_real_cost"));
        assertFalse(shown("ll_wepay") || shown("ll_alipay"));

        onSheet("ll_only_coupon_pay").performClick();
        inDialog("tv_submit").performClick();
        waitForRequest("/order/payOrder");
        BackendStub.Req order = backend.last("/order/payOrder");
        // payType 4 is the coupon-only order, and the chosen coupon is sent as userCouponId.
        assertEquals("4", order.form.get("payType"));
        assertEquals(couponId, order.form.get("userCouponId"));
        assertFalse(sheet.isShowing());
        backend.markPaid(backend.lastOrder().orderNo);
        awaitOrderCheck();
        assertEquals(Arrays.asList("ok 支付成功"), results);
    }

    @Test
    public void couponPickerTabsSortAndDeselect() throws Exception {
        backend.addCoupon("One off", 1, 0);
        // An expiry one day out makes the first coupon the soonest to expire, so the sort tab
        // should put it first.
        backend.coupons().getJSONObject(0).put("expiredTime", System.currentTimeMillis() / 1000 + 86400);
        backend.addCoupon("Two off", 2, 5);
        backend.addCoupon("Big order", 50, 100);
        pay("gem60");
        onSheet("ll_coupon").performClick();
        waitForRequest("/userCouponByAmount");
        assertEquals("6.00", backend.last("/userCouponByAmount").form.get("amount"));
        // The default order puts Two off, at index 1 of the backend list, first; after sorting,
        // One off at index 0 leads.
        String best = "no." + backend.coupons().getJSONObject(1).getString("code");
        String soonest = "no." + backend.coupons().getJSONObject(0).getString("code");
        assertEquals(best, couponNo(0));
        inDialog("tv_sort").performClick();
        idleFor(50);
        assertEquals(soonest, couponNo(0));

        inDialog("tv_disable").performClick();
        idleFor(50);
        assertEquals(1, this.<RecyclerView>inDialog("rv_coupon").getAdapter().getItemCount());
        // Tapping the only disabled coupon selects nothing, so OK leaves 未选择 and the full 6.00.
        tapCoupon(0);
        inDialog("tv_ok").performClick();
        assertEquals("未选择", text("tv_coupon"));
        assertEquals("6.00", text("tv_real_cost"));

        onSheet("ll_coupon").performClick();
        inDialog("tv_enable").performClick();
        idleFor(50);
        // Two taps on the same row select it and then deselect it, so the order goes out without
        // userCouponId.
        tapCoupon(0);
        tapCoupon(0);
        inDialog("tv_ok").performClick();
        assertEquals("未选择", text("tv_coupon"));
        onSheet("ll_wepay").performClick();
        waitForRequest("/order/payOrder");
        assertNull(backend.last("/order/payOrder").form.get("userCouponId"));
    }

    @Test
    public void couponPickerShowsTheTabChosenBeforeTheListCame() throws Exception {
        backend.addCoupon("Two off", 2, 5);
        backend.addCoupon("Big order", 50, 100);
        pay("gem60");
        onSheet("ll_coupon").performClick();
        // The tab is switched before the coupon list has arrived, and the picker must still show
        // only Big order once the rows appear.
        inDialog("tv_disable").performClick();
        assertEquals("no." + backend.coupons().getJSONObject(1).getString("code"), couponNo(0));
        assertEquals(1, this.<RecyclerView>inDialog("rv_coupon").getAdapter().getItemCount());
    }

    @Test
    public void couponTappedBeforeTheSortedListIsLaidOutIsIgnored() throws Exception {
        backend.addCoupon("One off", 1, 0);
        pay("gem60");
        onSheet("ll_coupon").performClick();
        View coupon = couponRow(0, "ll_coupon");
        // The row view was taken from the unsorted list; sorting lays the list out again, and a
        // click on that old view must select nothing.
        inDialog("tv_sort").performClick();
        coupon.performClick();
        idleFor(50);
        inDialog("tv_ok").performClick();
        assertEquals("未选择", text("tv_coupon"));
    }

    @Test
    public void sheetRulesAndProductErrors() throws Exception {
        // With percent 0.8 the sheet shows 8.0 折 and 6.00 × 0.8 = 4.80.
        backend.config("pay").put("percent", 0.8);
        pay("gem60");
        assertTrue(shown("rl_discount"));
        assertEquals("8.0 折", text("tv_discount"));
        assertEquals("4.80", text("tv_discount_price"));
        assertFalse(shown("rl_coupon") || shown("rl_jifen") || shown("ll_jifen_pay"));
        onSheet("iv_back").performClick();
        assertEquals(Arrays.asList("1 取消支付"), results);

        DalverexSDK.getInstance().pay(activity, "unknown", "cp-9", "pass", listener);
        waitFor(() -> "获取商品信息失败(0)".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the backend stopped the product request fails; the listener gets code 2, and no
        // dialog is left showing.
        backend.stop();
        results.clear();
        DalverexSDK.getInstance().pay(activity, "gem60", "cp-9", "pass", listener);
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList("2 网络请求失败"), results);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedPointsOrderKeepsTheSheet() throws Exception {
        backend.config("init").put("switchStatus", "1");
        pay("gem60");
        onSheet("ll_jifen_pay").performClick();
        // Cancelling the points confirm sends no order, so the second attempt below is the first
        // payOrder.
        inDialog("tv_cancel").performClick();
        idleFor(100);
        assertNull(backend.last("/order/payOrder"));

        onSheet("ll_jifen_pay").performClick();
        inDialog("tv_submit").performClick();
        waitForRequest("/order/payOrder");
        // The backend refuses the points order, which comes back as code 3 with the backend
        // message, and the sheet stays open for another choice.
        assertEquals(Arrays.asList("3 积分不足"), results);
        assertTrue(sheet.isShowing());
    }

    @Test
    public void refusedWebOrderFails() throws Exception {
        backend.addCoupon("Two off", 2, 0);
        pay("gem60");
        onSheet("ll_coupon").performClick();
        tapCoupon(0);
        inDialog("tv_ok").performClick();
        // Marking the chosen coupon used after it was picked makes the backend refuse the web
        // order, so no pay page starts and the sheet closes.
        backend.coupons().getJSONObject(0).put("used", true);

        onSheet("ll_wepay").performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals(Arrays.asList("3 代金券不可用"), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payPageSendsRefererAndHandsAppLinksOut() {
        pay("gem60");
        onSheet("ll_wepay").performClick();
        waitForRequest("/order/payOrder");
        // The web order starts PayActivity with payUrl and host extras, and building that activity
        // from the captured intent loads payUrl with host as Referer.
        Intent start = shadowOf(activity).getNextStartedActivity();
        PayActivity page = Robolectric.buildActivity(PayActivity.class, start).setup().get();
        WebView web = page.findViewById(ResUtil.getId(page, "id", "wv_pay"));
        String host = start.getStringExtra("host");
        assertEquals(start.getStringExtra("payUrl"), shadowOf(web).getLastLoadedUrl());
        assertEquals(host, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // An alipays link leaves the WebView as an ACTION_VIEW intent, while an https link is
        // loaded in place with the same Referer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=1");
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", app.getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wx.tenpay.com/pay?x=1");
        assertEquals("https://wx.tenpay.com/pay?x=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(host, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }
}
