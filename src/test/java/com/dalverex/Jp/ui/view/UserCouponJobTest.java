/*
 * Checks the coupon page of the floating menu: how each coupon is laid out, which of the unused,
 * used and expired tabs it falls under, the role sent with the request, and the rules link.
 * Coupons are seeded in the backend stub, and the JSON objects it returns are edited in place to
 * mark one used and one expired.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;

public class UserCouponJobTest extends FloatTestCase {

    @Test
    public void couponsShowByTabAndTheRulesPageOpens() throws Exception {
        // The third argument is the spend threshold. A threshold of zero shows as "no threshold"
        // on the used tab.
        backend.addCoupon("新手券", 5, 30);
        backend.addCoupon("通用券", 2, 0);
        JSONObject used = backend.coupons().getJSONObject(1).put("used", true);
        backend.addCoupon("过期券", 8, 50);
        backend.coupons().getJSONObject(2).put("expiredTime", 1700000000L);
        // A threshold of 1e10 must print as plain digits, not in exponent form.
        backend.addCoupon("大额券", 5, 1e10);
        loginByPhoneCode(PHONE);
        enterRole();
        tapIcon();
        tapMenu("我的卡券");
        RecyclerView list = inDialog("rv_coupon");
        // The unused tab lists only the first and the last coupon, so row 1 is the large one.
        assertEquals("5", text(row(list, 0), "tv_discount"));
        assertEquals("满 30 元可用", text(row(list, 0), "tv_threshold"));
        assertEquals("新手券", text(row(list, 0), "tv_desc"));
        assertEquals("no.NO1", text(row(list, 0), "tv_no"));
        assertTrue(text(row(list, 0), "tv_time").startsWith("有效期至 "));
        assertEquals("满 10000000000 元可用", text(row(list, 1), "tv_threshold"));
        BackendStub.Req request = backend.last("/userCoupon");
        // The coupons are requested for server S1 and role R1.
        assertEquals("S1", request.form.get("serverId"));
        assertEquals("R1", request.form.get("roleId"));

        tap("tv_used");
        waitFor(() -> "无门槛".equals(text(row(list, 0), "tv_threshold")));
        assertEquals("no." + used.getString("code"), text(row(list, 0), "tv_no"));
        tap("tv_expired");
        waitFor(() -> "过期券".equals(text(row(list, 0), "tv_desc")));
        // The expected text is 1700000000 epoch seconds shown at UTC+8, so the assertion depends
        // on that offset.
        assertEquals("有效期至 2023-11-15 06:13:20", text(row(list, 0), "tv_time"));
        // Only the one expired coupon is in this tab.
        assertEquals(1, list.getAdapter().getItemCount());

        tap("tv_rules");
        assertProtocolPage(activity, "https://www.sdk-host.example/privacy/" + GAME_ID + "/coupon.html");
    }

    @Test
    public void aTabChosenBeforeTheCouponsArriveShowsItsOwnList() throws Exception {
        backend.addCoupon("新手券", 5, 30);
        backend.addCoupon("过期券", 8, 50);
        backend.coupons().getJSONObject(1).put("expiredTime", 1700000000L);
        loginByPhoneCode(PHONE);
        enterRole();
        tapIcon();
        tapMenu("我的卡券");
        // The tab is picked before the list is read, and the list must still show only that tab's
        // coupons.
        tap("tv_expired");
        RecyclerView list = inDialog("rv_coupon");
        assertEquals("过期券", text(row(list, 0), "tv_desc"));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
