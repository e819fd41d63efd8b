/*
 * Stand-in for the TapAd SDK's DirichletAdNative (the real SDK isn't served by any registry): a
 * rewarded video for a registered space is shown, verified with the reward asked for, and closed;
 * an unknown space id gets onError.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

public class DirichletAdNative {
    public interface RewardVideoAutoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onError(int code, String msg);

        void onRewardVerify(boolean isVerify, int rewardAmount, String rewardName, int code, String msg);
    }

    public void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener) {
        if (!DirichletSdk.spaceIds.contains(request.spaceId)) {
            listener.onError(404, "no ad for space id " + request.spaceId);
            return;
        }
        listener.onAdShow();
        listener.onRewardVerify(true, request.rewardAmount, request.rewardName, 0, "success");
        listener.onAdClose();
    }
}
