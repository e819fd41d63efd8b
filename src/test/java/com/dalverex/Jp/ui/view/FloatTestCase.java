package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.SdkTestCase;
import com.dalverex.Jp.ui.activity.ProtocolActivity;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.unity.DalverexUnityBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Float-window jobs: a player logged in through the SDK taps the float icon and its menu. */
abstract class FloatTestCase extends SdkTestCase {
    static final String PHONE = "13800138000";
    /** The float window the last tap on the icon opened. */
    Dialog window;

    /** The float icon as the window manager holds it, or null when it is not shown. */
    FloatIconView icon() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) if (v instanceof FloatIconView) return (FloatIconView) v;
        return null;
    }

    /** A finger down and up on the icon; returns the float window that opens. */
    Dialog tapIcon() {
        long t = SystemClock.uptimeMillis();
        icon().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(50);
        return window = ShadowDialog.getLatestDialog();
    }

    /** Enters a role the way the game does, as many float views need one. */
    void enterRole() {
        DalverexUnityBridge.enterServer("S1", "Server 1", "R1", "Hero", "10", "0");
        waitForRequest("/user/chooseRole");
    }

    /** The titles of the float menu's entries, in grid order. */
    List<String> menuTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView menu = find(window.getWindow().getDecorView(), "rv_menu");
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) titles.add(text(row(menu, i), "tv_item"));
        return titles;
    }

    void tapMenu(String title) {
        RecyclerView menu = find(window.getWindow().getDecorView(), "rv_menu");
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            if (title.equals(text(row(menu, i), "tv_item"))) {
                find(row(menu, i), "ll_item").performClick();
                return;
            }
        }
        fail("no menu entry " + title);
    }

    /** What the float window shows now. */
    View content() {
        return ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }

    static <T extends View> T find(View root, String id) {
        T view = root.findViewById(ResUtil.getId(root.getContext(), "id", id));
        if (view == null) fail("no view " + id);
        return view;
    }

    static <T extends View> T find(Activity root, String id) {
        return find(root.getWindow().getDecorView(), id);
    }

    static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    static String text(String id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    static void type(String id, String value) {
        ((TextView) inDialog(id)).setText(value);
    }

    static void tap(String id) {
        inDialog(id).performClick();
    }

    /** Row i of a list once it has one, scrolled into view as a player would. */
    static View row(RecyclerView list, int i) {
        waitFor(() -> {
            if (list.getAdapter().getItemCount() <= i) return false;
            list.scrollToPosition(i);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The next activity started from this one must be ProtocolActivity, which, opened, loads url. */
    static void assertProtocolPage(Activity from, String url) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) find(page, "wv_protocol")).getLastLoadedUrl());
    }
}
