/*
 * Stand-in for the Android-OAID library's DeviceID (the real library isn't served by any registry):
 * this device supports OAID, and getOAID answers once, at once, with an id derived from the
 * device's build fingerprint (stable for the device).
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return true;
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetComplete(UUID.nameUUIDFromBytes(("oaid:" + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8)).toString());
    }
}
