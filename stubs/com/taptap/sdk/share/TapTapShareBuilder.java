/*
 * Stand-in for the TapTap SDK's TapTapShareBuilder (the real SDK isn't served by any registry):
 * collects the share fields; share returns 0 (share page opened).
 */
package com.taptap.sdk.share;

import android.app.Activity;
import android.net.Uri;

import java.util.List;

public class TapTapShareBuilder {
    public static class Share {
        public int share(Activity activity) {
            return 0;
        }
    }

    private String title, contents, hashtagIds, groupLabelId, failUrl;
    private List<Uri> footerImageUrls;

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(List<Uri> footerImageUrls) {
        this.footerImageUrls = footerImageUrls;
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        this.failUrl = failUrl;
        return this;
    }

    public Share build() {
        return new Share();
    }
}
