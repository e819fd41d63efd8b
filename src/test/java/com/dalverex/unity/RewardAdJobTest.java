/*
 * Checks that reward-ad results reach Unity as JSON messages of type rewardAd. After init and the
 * ad config request, opening an ad must give show, reward and close events in that order, and a
 * verified open adds a verify event that carries the reward. Opening before the config arrives, or
 * for a space id never added to DirichletSdk, must give onError events with codes 105 and 404.
 * Both helpers read UnityPlayer.MESSAGES, so each assertion sees every message sent since the list
 * was last cleared.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalverex.Jp.SdkTestCase;
import com.tapsdk.tapad.group.DirichletSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reward ads: the ad config fetched at init, RewardAdManager, TapAdHelper and the ad stand-in. */
public class RewardAdJobTest extends SdkTestCase {

    /** The rewardAd events that reached Unity, in order. */
    private static List<JSONObject> adEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Holds the lock of MESSAGES while looping, so a writer that locks the same list cannot
        // change it during the loop.
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) {
                // The third element of each message is parsed as the JSON payload, and only
                // payloads whose type is rewardAd are kept.
                JSONObject e = new JSONObject(m[2]);
                if ("rewardAd".equals(e.getString("type"))) events.add(e);
            }
        }
        return events;
    }

    private static List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        // Each name comes from data._event of the filtered events, so the list keeps the order in
        // which the messages were sent.
        for (JSONObject e : adEvents()) names.add(e.getJSONObject("data").getString("_event"));
        return names;
    }

    @Test
    public void rewardAdCallbacksReachUnity() throws Exception {
        // Adds space 2000, which is the withSpaceId that BackendStub's ad config returns by
        // default, so the opens below have a served space.
        DirichletSdk.addSpaceId(2000);
        initThroughBridge();
        // Waits for the ad config request, so the ads below are opened after the config has been
        // fetched.
        waitForRequest("/getJhAdConfig/" + GAME_ID);
        DalverexUnityBridge.openRewardAd(activity);
        assertEquals(Arrays.asList("onAdShow", "onRewardArrived", "onAdClose"), names());

        // Clears the earlier events, so names() below sees only what the verified open sends.
        UnityPlayer.MESSAGES.clear();
        DalverexUnityBridge.openRewardAdVerified(activity, "gold", 5, "order-7");
        assertEquals(Arrays.asList("onAdShow", "onRewardArrived", "onRewardVerify", "onAdClose"), names());
        // Index 2 is onRewardVerify in the order asserted just above.
        JSONObject verify = adEvents().get(2).getJSONObject("data");
        assertTrue(verify.getBoolean("isVerify"));
        assertEquals(5, verify.getInt("rewardAmount"));
        assertEquals("gold", verify.getString("rewardName"));
    }

    @Test
    public void adBeforeConfigOrForUnservedSpaceGivesError() throws Exception {
        // Set before init, so the ad config names space 2999, which this test never adds to
        // DirichletSdk.
        backend.config("ad").put("withSpaceId", "2999");
        DalverexUnityBridge.init(activity, "GameRoot", "OnSdkEvent");
        // Called right after init without waiting, so the first rewardAd event is expected to be
        // onError with code 105.
        DalverexUnityBridge.openRewardAd(activity);
        JSONObject early = adEvents().get(0);
        assertEquals(105, early.getInt("code"));
        assertEquals("onError", early.getJSONObject("data").getString("_event"));

        waitFor(() -> unityEvent("init") != null);
        waitForRequest("/getJhAdConfig/" + GAME_ID);
        // The verified open after the config has arrived gives the second onError, because space
        // 2999 is not served.
        DalverexUnityBridge.openRewardAdVerified(activity, "gold", 5, "");
        assertEquals(Arrays.asList("onError", "onError"), names());
        // Index 1 is that second onError, and its code must be 404.
        assertEquals(404, adEvents().get(1).getInt("code"));
    }
}
