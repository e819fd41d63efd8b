/*
 * Stand-in for the TapTap SDK's TapTapUpdate (the real SDK isn't served by any registry): there is
 * no update to install, so the flow ends as the user cancelling it.
 */
package com.taptap.sdk.update;

import android.app.Activity;

public class TapTapUpdate {
    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        callback.onCancel();
    }
}
