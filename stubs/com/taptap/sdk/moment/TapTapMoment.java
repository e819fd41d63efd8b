/*
 * Stand-in for the TapTap SDK's TapTapMoment (the real SDK isn't served by any registry): each call
 * reports a code and what it was given to the callback set with setCallback.
 * Codes: 10000 published, 20000 notice fetched, 30000 opened, 30100 closed, 50100 closed after
 * confirm, 70000 scene opened.
 */
package com.taptap.sdk.moment;

import com.taptap.sdk.moment.model.PublishMetaData;

public class TapTapMoment {
    public interface Callback {
        void onCallback(int code, String msg);
    }

    private static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static void open() {
        report(30000, "open");
    }

    public static void openScene(String sceneId) {
        report(70000, sceneId);
    }

    public static void close() {
        report(30100, "close");
    }

    public static void closeWithTitle(String title, String message) {
        report(50100, title + ": " + message);
    }

    /** The stand-in has no unread notices. */
    public static void fetchNotification() {
        report(20000, "0");
    }

    public static void publish(PublishMetaData data) {
        report(10000, data.content + " " + data.images);
    }

    private static void report(int code, String msg) {
        if (callback != null) {
            callback.onCallback(code, msg);
        }
    }
}
