/*
 * Covers the welfare page of the floating menu: the gift code and daily sign-in sections, the
 * recharge-rebate apply dialog, and the rebate claim list. The sections are filled from the
 * backend stub's signIn, transferDetail and transferReward configs, and the rebate sections stay
 * hidden without a role. Each rebate dialog is reached through openRebate, which replaces the
 * float window with it. Tests count recorded requests to prove that repeated or refused taps send
 * nothing.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.ui.dialog.DailySignInDialog;
import com.dalverex.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WelfareJobTest extends FloatTestCase {

    @Test
    public void giftCodeCopiesAndDailySignInOpens() throws Exception {
        backend.user(PHONE).giftCode = "GIFT-8888";
        backend.config("signIn").put("dec", "每日签到领奖励").put("url", "https://example.com/sign")
                .put("images", backend.getUrl() + "sign.png");
        loginByPhoneCode(PHONE);
        tapIcon();
        tapMenu("活动福利");
        // Waits until the section holding the gift code is shown.
        waitFor(() -> inDialog("rl_invite_review").getVisibility() == View.VISIBLE);
        assertEquals("GIFT-8888", text("tv_gift_code"));
        tap("tv_copy");
        assertEquals("GIFT-8888", clipboard());
        waitFor(() -> inDialog("rl_daily_sign_in").getVisibility() == View.VISIBLE);
        assertEquals("每日签到领奖励", text("tv_daily_sign_in_desc"));
        // Without a role the rebate sections stay hidden and are not even asked for.
        assertEquals(View.GONE, inDialog("rl_rebate_apply").getVisibility());
        assertNull(backend.last("/transferDetail"));

        tap("tv_enter");
        assertFalse(window.isShowing());
        // Entering sign-in closes the float window and opens the daily sign-in dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DailySignInDialog);
        tap("tv_ok");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/sign", browse.getDataString());
        // With activity checking on, the second tap's view intent has no handler, so the dialog
        // toasts the failure and stays open.
        shadowOf(activity.getApplication()).checkActivities(true); // now no app handles the link
        tap("tv_ok");
        assertEquals("跳转失败，请联系客服", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rebateApplyIsSentOnceConfirmedAndNotTwice() throws Exception {
        backend.config("transferDetail").getJSONObject("info").put("title", "充值返利")
                .put("content1", "<b>活动内容</b>").put("content2", "确认申请？");
        // Two reward images are served from the stub, so the grid below ends up with two children.
        backend.config("transferDetail").put("rewards", new JSONArray().put(backend.getUrl() + "r1.png").put(backend.getUrl() + "r2.png"));
        loginByPhoneCode(PHONE);
        enterRole();
        Dialog apply = openRebate("rl_rebate_apply", "tv_enter_rebate_apply");
        assertEquals(View.GONE, find(window.getWindow().getDecorView(), "rl_invite_review").getVisibility());
        assertEquals("充值返利", text("tv_title"));
        // content1 is HTML, so only its text shows.
        assertEquals("活动内容", text("tv_content"));
        // The button shows the accumulated recharge to two decimals, above the prompt to apply.
        assertEquals("当前累充 0.00 元\n点击前往申请", text("tv_ok"));
        GridView rewards = inDialog("gv_rewards");
        waitFor(() -> rewards.getChildCount() == 2);
        // The first tap swaps in the confirmation text from content2, and cancelling sends
        // nothing.
        tap("tv_ok");
        assertEquals("确认申请？", text("tv_content"));
        tap("tv_cancel");
        // The apply button is clicked again through the apply dialog's own view, and tv_submit
        // confirms.
        find(apply.getWindow().getDecorView(), "tv_ok").performClick();
        tap("tv_submit");
        waitForToast("申请成功");
        assertFalse(apply.isShowing());
        BackendStub.Req request = backend.last("/transferApply");
        // The request names transfer T1 together with the entered role's server and role.
        assertEquals("T1", request.form.get("transferId"));
        assertEquals("S1", request.form.get("serverId"));
        assertEquals("R1", request.form.get("roleId"));
        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals("/transferApply")).count());

        openRebate("rl_rebate_apply", "tv_enter_rebate_apply");
        // On reopening, the apply shows as done, and tapping only toasts, so the count of apply
        // requests stays at 1.
        assertEquals("当前累充 0.00 元\n已申请", text("tv_ok"));
        tap("tv_ok");
        assertEquals("您已申请过该活动，无需重复申请", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals("/transferApply")).count());
    }

    @Test
    public void rebateClaimMarksTheRowAndRefusesClaimedAndLockedRewards() throws Exception {
        JSONArray noImage = new JSONArray().put("");
        // Rows with status 0 can be claimed, and rows with status 2 show as not open. Each row
        // carries one empty image URL.
        backend.config("transferReward").put("title", "7日返利").put("rewards", new JSONArray()
                .put(new JSONObject().put("id", "R1").put("status", 0).put("title", "第1天").put("receivePoints", "10").put("imgurls", noImage))
                .put(new JSONObject().put("id", "R2").put("status", 2).put("title", "第2天").put("imgurls", noImage))
                .put(new JSONObject().put("id", "R3").put("status", 2).put("title", "第3天").put("imgurls", noImage)));
        loginByPhoneCode(PHONE);
        enterRole();
        openRebate("rl_rebate_get", "tv_enter_rebate_get");
        assertEquals("7日返利", text("tv_title"));
        RecyclerView rewards = inDialog("rv_rewards");
        assertEquals("10", text(row(rewards, 0), "tv_points"));
        assertEquals("未开放", text(row(rewards, 1), "bn_ok"));
        find(row(rewards, 0), "bn_ok").performClick();
        // Claiming marks the row as claimed in place and adds its receivePoints, 10, to the
        // backend user.
        waitFor(() -> "已领取".equals(text(row(rewards, 0), "bn_ok")));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("R1", backend.last("/rewardReceive").form.get("rewardId"));
        assertEquals(10, backend.user(PHONE).points);

        find(row(rewards, 0), "bn_ok").performClick();
        assertEquals("已领取过奖励，请前往游戏邮箱查看", ShadowToast.getTextOfLatestToast());
        find(row(rewards, 1), "bn_ok").performClick();
        // The two status-2 rows get different messages by position: row 1 says it opens at
        // tomorrow's login, and row 2 says it is not open yet.
        assertEquals("明天登录可领取", ShadowToast.getTextOfLatestToast());
        find(row(rewards, 2), "bn_ok").performClick();
        assertEquals("奖励未开放领取，敬请期待", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals("/rewardReceive")).count());
    }

    @Test
    public void rebateRowsScrolledIntoReusedViewsShowTheirOwnStateAndImages() throws Exception {
        JSONArray rows = new JSONArray();
        // There are sixteen rows. Rows 0 to 7 are claimed and have no image, and rows 8 to 15 are
        // claimable with one image each. Views reused from the first half must therefore not keep
        // the claimed text or the hidden pictures.
        for (int i = 0; i < 16; i++) {
            JSONArray images = new JSONArray();
            if (i >= 8) images.put(backend.getUrl() + "r" + i + ".png");
            rows.put(new JSONObject().put("id", "R" + i).put("status", i < 8 ? 1 : 0).put("imgurls", images));
        }
        backend.config("transferReward").put("rewards", rows);
        loginByPhoneCode(PHONE);
        enterRole();
        openRebate("rl_rebate_get", "tv_enter_rebate_get");
        RecyclerView rewards = inDialog("rv_rewards");
        assertEquals("已领取", text(row(rewards, 0), "bn_ok"));
        for (int i = 8; i < 16; i++) {
            assertEquals("领取", text(row(rewards, i), "bn_ok"));
            assertEquals(View.VISIBLE, find(row(rewards, i), "rv_pics").getVisibility());
        }
    }

    /** Opens the welfare panel, waits for the section and taps its button; returns the dialog. */
    private Dialog openRebate(String section, String button) {
        tapIcon();
        tapMenu("活动福利");
        waitFor(() -> inDialog(section).getVisibility() == View.VISIBLE);
        tap(button);
        assertFalse(window.isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
