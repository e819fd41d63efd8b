package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalverex.Jp.SdkTestCase;
import com.dalverex.Jp.ui.activity.SplashActivity;
import com.dalverex.Jp.utils.ResUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric plays Android and this example plays the Unity engine's part. The
 * launcher (SplashActivity) shows the consent, accepting opens DalverexUnityPlayerActivity, and
 * the game script calls DalverexUnityBridge.init and then login against the backend stand-in.
 * The Unity stand-in prints every UnitySendMessage payload.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
public class UnityHostExample extends SdkTestCase {

    @Test
    public void startGameAndLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(ResUtil.getId(splash, "id", "tv_access")).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher accepted, starting " + next.getComponent().getClassName());
        activity = Robolectric.buildActivity(DalverexUnityPlayerActivity.class, next).setup().get();

        System.out.println("backend stand-in at " + backend.getUrl());
        DalverexUnityBridge.init(activity, "GameRoot", "OnSdkEvent");
        waitFor(() -> unityEvent("init") != null);
        assertEquals(0, unityEvent("init").optInt("code"));

        DalverexUnityBridge.login(activity);
        idleFor(200);
        System.out.println("login dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    }
}
