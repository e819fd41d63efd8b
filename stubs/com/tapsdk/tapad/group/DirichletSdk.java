/*
 * Stand-in for the TapAd SDK's DirichletSdk (the real SDK isn't served by any registry): init
 * succeeds. The ad spaces the platform serves are registered with addSpaceId.
 */
package com.tapsdk.tapad.group;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class DirichletSdk {
    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String msg);
    }

    static final Set<Long> spaceIds = new HashSet<>();

    /** Stand-in only: an ad space the ad platform has for this media (a test or the example sets it). */
    public static void addSpaceId(long spaceId) {
        spaceIds.add(spaceId);
    }

    public static void init(Context context, DirichletAdConfig adConfig, InitListener listener) {
        listener.onInitSuccess();
    }
}
