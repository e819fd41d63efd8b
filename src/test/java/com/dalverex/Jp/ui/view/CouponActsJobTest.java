/*
 * Tests the coupon-activity entry of the float menu and the CouponActivity page it opens. The
 * backend is seeded with activities and their coupons before login, a role is entered, and the
 * list rows are read. The first test follows one activity to its page, checks how each coupon
 * status is shown, and claims one. The claim request carries the coupon, activity and server ids.
 * The second test checks that an activity with an empty id opens nothing and that the page closes
 * itself when its request fails.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.ui.activity.CouponActivity;
import com.dalverex.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CouponActsJobTest extends FloatTestCase {

    @Test
    public void claimACouponFromAnActivity() throws Exception {
        // K1 has status 1 and a threshold of 30, K2 status 2 and no threshold; these values drive
        // the labels checked below.
        backend.activities().put(new JSONObject().put("id", "A1").put("title", "充值送券").put("intro", "")
                .put("userTaskValueName", "已充值 30 元").put("detail", new JSONObject().put("title", "充值活动")
                        .put("content", "<b>活动规则</b>").put("image", ""))
                .put("couponList", new JSONArray()
                        .put(new JSONObject().put("id", "K1").put("money", 5).put("enough", 30).put("taskName", "充值30元").put("status", 1))
                        .put(new JSONObject().put("id", "K2").put("money", 10).put("enough", 0).put("taskName", "充值100元").put("status", 2))));
        loginByPhoneCode(PHONE);
        // A role is entered because the claim request carries the server id, S1 as set in
        // enterRole.
        enterRole();
        tapIcon();
        tapMenu("卡券活动");
        View act = row(inDialog("rv_coupon"), 0);
        assertEquals("充值送券", text(act, "tv_title"));
        // With an empty intro the row shows a fixed prompt; the second test shows that a non-empty
        // intro is shown as is.
        assertEquals("点此查看活动详情", text(act, "tv_desc"));
        find(act, "ll_act").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("A1", intent.getStringExtra("id"));

        Activity page = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        RecyclerView coupons = find(page, "rv_awards");
        View claimable = row(coupons, 0), notReached = row(coupons, 1);
        assertEquals("充值活动", text(page.getWindow().getDecorView(), "tv_title"));
        assertEquals("已充值 30 元", text(page.getWindow().getDecorView(), "tv_program"));
        // The detail content is HTML, so the bold tags are absent from the shown text.
        assertEquals("活动规则", text(page.getWindow().getDecorView(), "tv_content"));
        // The discount line follows enough: with 30 it reads as spend 30 get 5 off, with 0 as a
        // 10-yuan coupon with no threshold.
        assertEquals("满30-5元优惠券", text(claimable, "tv_discount"));
        // Status 1 shows as claimable; status 2 shows as not reached and its button is disabled.
        assertEquals("可\n领\n取", text(claimable, "tv_get"));
        assertEquals("10元无门槛券", text(notReached, "tv_discount"));
        assertEquals("未\n达\n成", text(notReached, "tv_get"));
        assertFalse(find(notReached, "tv_get").isEnabled());

        find(claimable, "tv_get").performClick();
        // Row 0 is fetched afresh on each check, since the list may rebind its rows after the
        // claim.
        waitFor(() -> "已\n领\n取".equals(text(row(coupons, 0), "tv_get")));
        assertFalse(find(row(coupons, 0), "tv_get").isEnabled());
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        BackendStub.Req claim = backend.last("/couponReceive");
        assertEquals("K1", claim.form.get("couponId"));
        assertEquals("A1", claim.form.get("activityId"));
        assertEquals("S1", claim.form.get("serverId"));
        // The claimed coupon is now the player's own.
        assertEquals("充值30元", backend.coupons().getJSONObject(0).getString("title"));

        find(page, "tv_more").performClick();
        // The more link opens ProtocolActivity on the game's coupon page, whose path includes
        // GAME_ID.
        assertProtocolPage(page, "https://www.gamesdk.example/privacy/" + GAME_ID + "/coupon.html");
    }

    @Test
    public void anActivityWithoutIdOpensNothingAndANetworkErrorClosesTheActivityPage() throws Exception {
        backend.activities().put(new JSONObject().put("id", "").put("title", "敬请期待").put("intro", "即将开启"))
                .put(new JSONObject().put("id", "A2").put("title", "充值送券").put("intro", ""));
        loginByPhoneCode(PHONE);
        enterRole();
        tapIcon();
        tapMenu("卡券活动");
        RecyclerView acts = inDialog("rv_coupon");
        assertEquals("即将开启", text(row(acts, 0), "tv_desc"));
        find(row(acts, 0), "ll_act").performClick();
        assertEquals("无活动配置", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the empty id is refused with a toast before any page opens.
        assertNull(shadowOf(activity).getNextStartedActivity());

        find(row(acts, 1), "ll_act").performClick();
        // Stopping the backend before the page is built makes its load request fail, after which
        // the page finishes by itself.
        backend.stop();
        Activity page = Robolectric.buildActivity(CouponActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(page::isFinishing);
    }
}
