/* Stand-in for the TapTap SDK's TapTapSdk (the real SDK isn't served by any registry): init only records that it ran. */
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static boolean initialized;

    public static void init(Context context, TapTapSdkOptions options) {
        initialized = true;
    }

    /** Stand-in only: whether init has run, for tests. */
    public static boolean isInitialized() {
        return initialized;
    }
}
