/*
 * Stand-in for the Reyun tracking SDK's Tracking (the real SDK isn't served by any registry): keeps
 * each reported event, in order, in EVENTS for tests and the example to read; the device id is
 * derived from the app key, so it is stable.
 */
package com.reyun.tracking.sdk;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Tracking {
    /** Each entry: event name, then its parameter ("init appKey/channelId", "login accountId"...). */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static String deviceId = "";

    public static void preInit(Context context, String appKey) {
        deviceId = UUID.nameUUIDFromBytes(("tracking:" + appKey).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters params) {
        preInit(context, params.appKey);
        EVENTS.add("init " + params.appKey + "/" + params.channelId);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setLoginSuccessBusiness(String accountId) {
        EVENTS.add("login " + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        EVENTS.add("register " + accountId);
    }

    public static void exitSdk() {
        EVENTS.add("exit");
    }
}
