/*
 * Checks the timed pop-ups after enterServer. Each test puts a pop-up's settings, including a
 * delay in seconds, into the backend config, then enterServer runs init, phone login and the
 * bridge's enterServer. advance then moves the main looper's clock past the delay, and showing
 * waits for the dialog. startedUrl consumes the next started intent to read the link a dialog
 * opened, and count tallies recorded requests by path. Several tests assert the absence of a
 * request or dialog after idling, so they rely on timers not firing before advance.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.SdkTestCase;
import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.ui.dialog.DailySignInDialog;
import com.dalverex.Jp.ui.dialog.InviteReviewDialog;
import com.dalverex.Jp.ui.dialog.QuestionnaireDialog;
import com.dalverex.Jp.ui.dialog.VIPCustomerDialog;
import com.dalverex.Jp.ui.dialog.WeComDialog;
import com.dalverex.Jp.ui.view.FloatIconView;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The timed pop-ups GameHelper schedules after enterServer, shown one at a time by DialogQueueManager. */
public class PopupJobTest extends SdkTestCase {
    private static final String PHONE = "13800138000";

    private void enterServer() {
        initThroughBridge();
        loginByPhoneCode(PHONE);
        DalverexUnityBridge.enterServer("s1", "Server 1", "r1", "Hero", "10", "2");
        // Waiting for /getWeixinInfo gives each test a fixed point after server entry before it
        // starts advancing time.
        waitForRequest("/getWeixinInfo");
    }

    /**
     * Only the main looper's clock moves, which runs tasks posted on it with delays up to that
     * many seconds.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String startedUrl() {
        // Each call removes the intent it reads, so two calls return two different starts; with
        // none left the intent is null and this call throws.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static Dialog showing(Class<?> type) {
        // A dismissed dialog can still be the latest one, so the wait also requires it to be
        // showing.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * delayTime sets when the invite pops up; validIntTime is how long the player must stay away,
     * which the tests exercise with 0 (counts) and 3600 (too early).
     */
    private JSONObject openInvite(long validSeconds) throws Exception {
        backend.config("role").put("delayTime", "2");
        return backend.config("invite").put("isOpen", "1").put("awardStatus", "1").put("des", "Review us")
                .put("otherUrl", "https://example.com/review").put("images", new JSONArray().put(""))
                .put("validIntTime", validSeconds);
    }

    @Test
    public void inviteReviewGivesGiftCodeWhenPlayerReturns() throws Exception {
        ActivityController<DalverexUnityPlayerActivity> game = Robolectric.buildActivity(DalverexUnityPlayerActivity.class).setup();
        activity = game.get();
        openInvite(0);
        enterServer();
        advance(2);
        showing(InviteReviewDialog.class);
        assertEquals("r1", backend.last("/getInviteInfo").form.get("roleId"));
        TextView ok = inDialog("tv_ok");
        ok.performClick();
        assertEquals("https://example.com/review", startedUrl());
        // Pausing and resuming the real game activity delivers onResume, which, with validIntTime
        // 0, fetches the gift code.
        game.pause().resume();
        TextView code = inDialog("tv_gift_code");
        waitFor(() -> code.length() > 0);
        assertEquals(backend.user(PHONE).giftCode, code.getText().toString());
        // Once the code is shown, OK changes to the copy label and puts the code on the clipboard
        // instead of opening the link.
        assertEquals("一键复制礼包码", ok.getText().toString());
        ok.performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void inviteReviewReturnTooEarlyDoesNotCount() throws Exception {
        openInvite(3600);
        enterServer();
        advance(2);
        showing(InviteReviewDialog.class);
        TextView ok = inDialog("tv_ok");
        ok.performClick();
        startedUrl();
        // onResume is called through the bridge; with 3600 s required no /getCode is sent, and OK
        // still opens the link.
        DalverexUnityBridge.onResume(activity);
        idleFor(300);
        assertNull(backend.last("/getCode"));
        ok.performClick();
        assertEquals("https://example.com/review", startedUrl());
    }

    @Test
    public void weComOpensLinkAndDontRemindHidesIt() throws Exception {
        backend.config("weixin").put("isOpen", "1").getJSONObject("data").put("delayTime", "1")
                .put("des", "Join us").put("url", "https://example.com/wecom").put("imgs", new JSONArray().put(""));
        enterServer();
        advance(1);
        Dialog dialog = showing(WeComDialog.class);
        inDialog("tv_ok").performClick();
        assertEquals("https://example.com/wecom", startedUrl());
        // OK on a web link also sends /inviteWeixinMark.
        waitForRequest("/inviteWeixinMark");
        ((CheckBox) inDialog("cb_remind")).setChecked(true);
        inDialog("iv_back").performClick();
        waitForRequest("/inviteWeixin");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weComIgnoresNonWebLinkAndPlainClose() throws Exception {
        backend.config("weixin").put("isOpen", "1").getJSONObject("data").put("delayTime", "1")
                .put("des", "Join us").put("url", "weixin://join").put("imgs", new JSONArray().put(""));
        enterServer();
        advance(1);
        Dialog dialog = showing(WeComDialog.class);
        inDialog("tv_ok").performClick();
        inDialog("iv_back").performClick();
        idleFor(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(backend.last("/inviteWeixinMark"));
        assertNull(backend.last("/inviteWeixin"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dailySignInShowsUntilDontRemindToday() throws Exception {
        backend.config("role").put("dailySignInDelayTime", "1");
        backend.config("signIn").put("url", "https://example.com/sign");
        enterServer();
        advance(1);
        // The sign-in request goes out after its 1 s delay; the dialog shows after a further 3 s.
        waitForRequest("/dailySignIn");
        advance(3);
        Dialog dialog = showing(DailySignInDialog.class);
        inDialog("tv_ok").performClick();
        assertEquals("https://example.com/sign", startedUrl());
        ((CheckBox) inDialog("iv_check")).setChecked(true);
        inDialog("iv_back").performClick();
        waitForRequest("/noRemind");
        assertFalse(dialog.isShowing());

        // A second server entry repeats the requests, counted at 2 each, yet after 4 s the latest
        // dialog is still the old one, so no new sign-in pops up.
        DalverexUnityBridge.enterServer("s1", "Server 1", "r1", "Hero", "11", "2");
        waitFor(() -> count("/getWeixinInfo") == 2);
        advance(1);
        waitFor(() -> count("/dailySignIn") == 2);
        advance(4);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void vipCustomerPopsUpAfterItsDelay() throws Exception {
        backend.config("role").getJSONObject("inviteVip").put("status", 1).put("delayTime", "2");
        backend.config("vip").put("jumpUrl", "https://example.com/vip").put("customer", "vip-888");
        enterServer();
        assertTrue(CurrentRoleConfig.getInstance().isVipCustomerShow());
        advance(2);
        Dialog dialog = showing(VIPCustomerDialog.class);
        inDialog("tv_copy_code").performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("vip-888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        inDialog("iv_ok").performClick();
        assertEquals("https://example.com/vip", startedUrl());
        inDialog("iv_back").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vipCustomerWithEmptyDelayIsListedButDoesNotPopUp() throws Exception {
        // An empty delay keeps the VIP entry listed but never schedules it, so /getInviteVipInfo
        // is not requested.
        backend.config("role").getJSONObject("inviteVip").put("status", 1).put("delayTime", "");
        enterServer();
        assertTrue(CurrentRoleConfig.getInstance().isVipCustomerShow());
        advance(2);
        idleFor(100);
        assertNull(backend.last("/getInviteVipInfo"));
    }

    @Test
    public void popupsDueTogetherShowOneAtATime() throws Exception {
        backend.config("role").getJSONObject("inviteVip").put("status", 1).put("delayTime", "1");
        backend.config("weixin").put("isOpen", "1").getJSONObject("data").put("delayTime", "1")
                .put("des", "Join us").put("url", "https://example.com/wecom").put("imgs", new JSONArray().put(""));
        enterServer();
        advance(1);
        Dialog weCom = showing(WeComDialog.class);
        // The VIP info is fetched while WeCom is open, but WeCom stays latest; the VIP dialog
        // shows only after WeCom is closed.
        waitForRequest("/getInviteVipInfo");
        assertSame(weCom, ShadowDialog.getLatestDialog());
        inDialog("iv_back").performClick();
        showing(VIPCustomerDialog.class);
    }

    @Test
    public void questionnaireFromFloatMenuReportsTimeOnReturn() throws Exception {
        backend.config("role").getJSONObject("question").put("status", 1).put("questionId", "Q1")
                .put("jumpUrl", "https://example.com/q");
        enterServer();
        FloatIconView icon = FloatIconView.getInstance(activity);
        // A down and up at the same point with no move counts as a tap, opening the float menu.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(100);
        RecyclerView menu = inDialog("rv_menu");
        // The questionnaire row is found by its title text among the menu's rows.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            TextView title = item.findViewById(ResUtil.getId(activity, "id", "tv_item"));
            if ("调查问卷".equals(title.getText().toString())) item.findViewById(ResUtil.getId(activity, "id", "ll_item")).performClick();
        }
        Dialog dialog = showing(QuestionnaireDialog.class);
        assertEquals("https://example.com/q", startedUrl());
        // Returning after the link sends /questionReport with an end time not before the start
        // time, closes the dialog and removes the questionnaire entry.
        DalverexUnityBridge.onResume(activity);
        waitForRequest("/questionReport");
        BackendStub.Req report = backend.last("/questionReport");
        assertEquals("Q1", report.form.get("questionId"));
        assertEquals("s1", report.form.get("serverId"));
        assertTrue(Long.parseLong(report.form.get("endTime")) >= Long.parseLong(report.form.get("startTime")));
        assertFalse(dialog.isShowing());
        assertFalse(CurrentRoleConfig.getInstance().isQuestionnaireShow());
    }

    @Test
    public void questionnaireInANewGameActivityOpensFromIt() throws Exception {
        // The base activity is destroyed and a game activity takes its place, so the rerun
        // scenario must open its dialog from the new one.
        DalverexUnityBridge.onDestroy(activity);
        activity = Robolectric.buildActivity(DalverexUnityPlayerActivity.class).setup().get();
        questionnaireFromFloatMenuReportsTimeOnReturn();
        assertSame(activity, ((QuestionnaireDialog) ShadowDialog.getLatestDialog()).getActivity());
    }

    private int count(String path) {
        int n = 0;
        // Counts every recorded request with exactly this path, including repeats.
        for (BackendStub.Req r : backend.requests()) if (r.path.equals(path)) n++;
        return n;
    }
}
