/*
 * Stand-in for the BDConvert attribution SDK's ConvertReportHelper (the real SDK isn't served by any
 * registry): keeps each reported event, in order, in EVENTS for tests and the example to read.
 */
package com.bytedance.ads.convert.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConvertReportHelper {
    /** Each entry: event name, a space, its parameters as JSON. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void onEventV3(String eventName, JSONObject params) {
        EVENTS.add(eventName + " " + params);
    }

    public static void onLoginEvent(String loginType, boolean success) {
        EVENTS.add("login " + params("type", loginType, "success", success));
    }

    public static void onEventRegister(String registerType, boolean success) {
        EVENTS.add("register " + params("type", registerType, "success", success));
    }

    public static void onEventPurchase(String eventName, String skuName, String skuId, int unitPrice,
                                       String currencyType, String payType, boolean isSuccess, int purchaseNumber) {
        EVENTS.add(eventName + " " + params("skuName", skuName, "skuId", skuId, "unitPrice", unitPrice,
                "currencyType", currencyType, "payType", payType, "success", isSuccess, "number", purchaseNumber));
    }

    private static JSONObject params(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
