/* Stand-in for the TapAd SDK's DirichletAdConfig (the real SDK isn't served by any registry): its Builder takes the media settings, which the stand-in SDK never needs. */
package com.tapsdk.tapad.group;

public class DirichletAdConfig {
    public static class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private boolean debug;
        private DirichletAdCustomController controller;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController controller) {
            this.controller = controller;
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig();
        }
    }
}
