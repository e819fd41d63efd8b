/* Stand-in for the TapAd SDK's DirichletAdManager (the real SDK isn't served by any registry): hands out the ad native. */
package com.tapsdk.tapad.group;

import android.app.Activity;

public class DirichletAdManager {
    private static final DirichletAdManager instance = new DirichletAdManager();

    public static DirichletAdManager get() {
        return instance;
    }

    public DirichletAdNative createAdNative(Activity activity) {
        return new DirichletAdNative();
    }
}
