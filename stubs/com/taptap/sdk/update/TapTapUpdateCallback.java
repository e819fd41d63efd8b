/* Stand-in for the TapTap SDK's TapTapUpdateCallback (the real SDK isn't served by any registry): told when the user cancels the update. */
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
