package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.SdkTestCase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TapTap moment, review, share and deep link, through TapV4Helper and the Tap stand-ins. */
public class TapTapJobTest extends SdkTestCase {

    /** "code msg" of each tapMoment event that reached Unity. */
    private static List<String> momentEvents() throws Exception {
        List<String> events = new ArrayList<>();
        // Holds the lock of MESSAGES while looping, so a writer that locks the same list cannot
        // change it during the loop.
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) {
                JSONObject e = new JSONObject(m[2]);
                if ("tapMoment".equals(e.getString("type"))) {
                    // Reduces each event to "code msg", so a whole sequence can be compared with
                    // one list.
                    events.add(e.getJSONObject("data").getInt("code") + " " + e.getJSONObject("data").getString("msg"));
                }
            }
        }
        return events;
    }

    @Test
    public void momentCallsReachUnityThroughGlobalCallback() throws Exception {
        initThroughBridge();
        DalverexSDK sdk = DalverexSDK.getInstance();
        DalverexUnityBridge.openTapMoment();
        sdk.openTapMomentWithSceneID("scene-7");
        sdk.getTapMomentNotice();
        sdk.oneClickPublish("hello", Arrays.asList("a.png"));
        sdk.closeTapMomentWithTips("Bye", "See you");
        sdk.closeTapMoment();
        // One entry per call above, in the same order. For example, oneClickPublish("hello",
        // [a.png]) gives "10000 hello [a.png]", with the list written by its toString.
        assertEquals(Arrays.asList("30000 open", "70000 scene-7", "20000 0", "10000 hello [a.png]",
                "50100 Bye: See you", "30100 close"), momentEvents());
    }

    @Test
    public void tapShareResultReachesUnity() throws Exception {
        initThroughBridge();
        DalverexUnityBridge.openTapShare(activity, "app-1", "Title", "Desc", "tag-1", "label-2", "https://example.com/fail");
        JSONObject event = unityEvent("tapShare");
        assertEquals(0, event.getInt("code"));
        assertEquals("app-1", event.getJSONObject("data").getString("tapAppId"));
        assertEquals("拉起TapTap分享页成功", event.getJSONObject("data").getString("msg"));
    }

    @Test
    public void tapCallsBeforeTapInitOnlyStartIt() throws Exception {
        // Changed before init, so the init answer carries a switch value of 0.
        backend.config("init").put("taptapLoginSwitch", "0");
        initThroughBridge();
        DalverexSDK.getInstance().closeTapMoment();
        DalverexSDK.getInstance().openTapMomentWithSceneID("");
        DalverexUnityBridge.openTapShare(activity, "app-1", "Title", "Desc", "", "", "");
        // The share made before Tap starts shows a toast instead of sending a tapShare event.
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(unityEvent("tapShare"));
        // Neither moment call made before the first openTapMoment sends an event.
        assertEquals(0, momentEvents().size());
        DalverexUnityBridge.openTapMoment();
        assertEquals(Arrays.asList("30000 open"), momentEvents());
    }

    @Test
    public void tapReviewAndDeepLink() throws Exception {
        backend.config("init").put("taptapLoginSwitch", "0");
        initThroughBridge();
        DalverexUnityBridge.openTapReview("123");
        // getNextStartedActivity removes each intent from Robolectric's queue, so the next
        // assertion sees the jumpToTap intent.
        assertEquals("taptap://taptap.com/app?app_id=123&tab_name=review&action=post_review",
                shadowOf(activity).getNextStartedActivity().getDataString());
        DalverexSDK.getInstance().jumpToTap("taptap://taptap.com/app?app_id=123");
        assertEquals("taptap://taptap.com/app?app_id=123", shadowOf(activity).getNextStartedActivity().getDataString());

        DalverexUnityBridge.openTapMoment();
        // Once openTapMoment has run, a review call is expected to start no activity.
        DalverexUnityBridge.openTapReview("123");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With activity checks on, an intent that no installed app resolves fails to start, so
        // jumpToTap shows the install hint toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        DalverexSDK.getInstance().jumpToTap("taptap://taptap.com/app?app_id=123");
        assertEquals("请检查是否安装TapTap应用", ShadowToast.getTextOfLatestToast());
    }
}
