/* Stand-in for the TapTap SDK's PublishMetaData (the real SDK isn't served by any registry): the content of a Moment post. */
package com.taptap.sdk.moment.model;

import java.util.List;

public class PublishMetaData {
    public final String content;
    public final List<?> videos;
    public final List<String> images;

    public PublishMetaData(String content, List<?> videos, List<String> images) {
        this.content = content;
        this.videos = videos;
        this.images = images;
    }
}
