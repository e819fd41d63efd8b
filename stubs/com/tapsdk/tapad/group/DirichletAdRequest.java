/* Stand-in for the TapAd SDK's DirichletAdRequest (the real SDK isn't served by any registry): a rewarded-video request. */
package com.tapsdk.tapad.group;

public class DirichletAdRequest {
    final long spaceId;
    final String userId;
    final String rewardName;
    final int rewardAmount;
    final String extra1;

    DirichletAdRequest(Builder b) {
        spaceId = b.spaceId;
        userId = b.userId;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        extra1 = b.extra1;
    }

    public static class Builder {
        private long spaceId;
        private String userId;
        private String rewardName;
        private int rewardAmount;
        private String extra1;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public DirichletAdRequest build() {
            return new DirichletAdRequest(this);
        }
    }
}
