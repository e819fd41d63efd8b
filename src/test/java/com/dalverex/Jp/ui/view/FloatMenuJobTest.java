/*
 * Turns on the points switch and the inviteVip and question role configs, then checks that the
 * float menu lists all ten entries in order. Six of those entries replace the index view with
 * their own view and return to it on back.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class FloatMenuJobTest extends FloatTestCase {

    @Test
    public void menuShowsWhatTheConfigEnablesAndEachEntryOpensItsView() throws Exception {
        backend.config("init").put("switchStatus", "1");
        backend.config("role").getJSONObject("inviteVip").put("status", 1);
        backend.config("role").getJSONObject("question").put("status", 1);
        loginByPhoneCode(PHONE);
        enterRole();
        tapIcon();
        assertEquals(Arrays.asList("活动福利", "客服中心", "个人设置", "调查问卷", "VIP客服", "我的卡券", "我的钱包",
                "卡券活动", "隐藏浮窗", "切换账号"), menuTitles());
        Object[][] views = {{"活动福利", FloatFuliView.class}, {"客服中心", FloatCustomerView.class},
                {"个人设置", FloatSettingView.class}, {"我的卡券", FloatUserCouponView.class},
                {"我的钱包", FloatWalletView.class}, {"卡券活动", FloatCouponActsView.class}};
        // Each entry is opened from the index view, so back must restore FloatIndexView before the
        // next tap; the survey and VIP entries are only checked for presence.
        for (Object[] entry : views) {
            tapMenu((String) entry[0]);
            assertEquals(entry[1], content().getClass());
            tap("iv_back");
            assertEquals(FloatIndexView.class, content().getClass());
        }
    }
}
