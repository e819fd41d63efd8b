/*
 * Runs the first-start flow: SplashActivity shows a consent text with two links, each opening
 * ProtocolActivity on its own agreement page, and it holds the back key until the player accepts.
 * Accepting starts the Unity game activity and finishes the splash. A second SplashActivity built
 * in the same test skips the consent view and goes straight to the game. The second test opens
 * ProtocolActivity directly and checks it loads the given page with JavaScript off and keeps
 * followed links inside its WebView.
 */
package com.dalverex.Jp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.unity.DalverexUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First-run consent (SplashActivity) and the agreement pages (ProtocolActivity). */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {
    private static final String PORTAL = "https://www.sdk-portal.example/privacy/demo_game_1001/";

    /**
     * Resolves a view id from its resource name through ResUtil.
     */
    private static int id(Activity activity, String name) {
        return ResUtil.getId(activity, "id", name);
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call consumes one start; it
     * fails unless that start targets ProtocolActivity, and returns its url extra.
     */
    private static String openedPage(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void consentOnFirstRunThenStraightToGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = splash.findViewById(id(splash, "tv_content"));
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Spans come back in text order: the first opens the user agreement, the second the
        // privacy page.
        links[0].onClick(content);
        assertEquals(PORTAL + "user.html", openedPage(splash));
        links[1].onClick(content);
        assertEquals(PORTAL + "private.html", openedPage(splash));
        // Back is consumed, since onKeyDown returns true, and the splash stays open, so the
        // consent cannot be left without a choice.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        splash.findViewById(id(splash, "tv_access")).performClick();
        assertEquals(DalverexUnityPlayerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The consent given above is still stored for this launch, so tv_access is absent and the
        // game activity starts at once.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(again.findViewById(id(again, "tv_access")));
        assertEquals(DalverexUnityPlayerActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void agreementPageShowsUrlWithoutScriptsAndKeepsLinksInside() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class)
                .putExtra("url", PORTAL + "user.html");
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        WebView web = page.findViewById(id(page, "wv_protocol"));
        assertEquals(PORTAL + "user.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        // Returning true means the client handles the link itself; the last loaded url then shows
        // it opened in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PORTAL + "private.html"));
        assertEquals(PORTAL + "private.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(id(page, "iv_back")).performClick();
        assertTrue(page.isFinishing());
    }
}
