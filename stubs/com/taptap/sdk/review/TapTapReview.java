/* Stand-in for the TapTap SDK's TapTapReview (the real SDK isn't served by any registry): accepts the call; there is no review panel. */
package com.taptap.sdk.review;

public class TapTapReview {
    public static void openReview() {
    }
}
