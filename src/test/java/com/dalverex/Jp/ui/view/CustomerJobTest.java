/*
 * Tests the customer-service view of the float menu: it fetches the contact and the answers,
 * caches them in the LoginMemory preferences, expands an answer, and copies the contact to the
 * clipboard. Without a backend the contact stays on its loading text and copying is refused with a
 * toast.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.dalverex.Jp.utils.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CustomerJobTest extends FloatTestCase {

    @Test
    public void contactAndAnswersAreFetchedCachedAndCopied() {
        loginByPhoneCode(PHONE);
        tapIcon();
        tapMenu("客服中心");
        waitFor(() -> "qq-demo-0001".equals(text("tv_contact")));
        // The customer request goes out with an empty token, and no role was entered first.
        assertEquals("", backend.last("/getCustomer/" + GAME_ID).token);
        assertEquals("qq-demo-0001", activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).getString("customer_qq", ""));
        assertEquals("<p>pay</p>", activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).getString("customer_pay", ""));
        tap("rl_drawer2");
        assertEquals(View.VISIBLE, inDialog("tv_answer2").getVisibility());
        assertEquals("pay", text("tv_answer2").trim());
        tap("tv_copy");
        assertEquals("qq-demo-0001", clipboard());
    }

    @Test
    public void withoutAnAnswerTheContactCannotBeCopied() {
        loginByPhoneCode(PHONE);
        backend.stop();
        tapIcon();
        tapMenu("客服中心");
        // With the backend stopped, the view still shows the loading string from resources after a
        // short wait.
        idleFor(300);
        assertEquals(ResUtil.getString(activity, "hg_float_customer_loading"), text("tv_contact"));
        tap("tv_copy");
        assertEquals("客服信息获取失败", ShadowToast.getTextOfLatestToast());
    }
}
