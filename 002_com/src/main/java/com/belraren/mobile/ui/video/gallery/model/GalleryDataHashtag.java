/*
 * Gallery of a topic's videos, paged by GalleryLoader using topicId, with the index passed into
 * each loaded state.
 */
package com.belraren.mobile.ui.video.gallery.model;

public class GalleryDataHashtag extends GalleryData {

    private static final long serialVersionUID = 6249694727246893411L;

    private final String topicId;
    private final String hashtag;
    private final String avatarUrl;

    public GalleryDataHashtag(String topicId, String hashtag, String avatarUrl) {
        this(topicId, hashtag, avatarUrl, 0);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getHashTag() {
        return hashtag;
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * Sets TYPE_HOT_HASHTAG, which makes GalleryLoader cast this object and call loadTopicVideos.
     */
    public GalleryDataHashtag(String topicId, String hashtag, String avatarUrl, int index) {
        super();
        this.type = TYPE_HOT_HASHTAG;
        this.topicId = topicId;
        this.hashtag = hashtag;
        this.avatarUrl = avatarUrl;
        this.index = index;
    }
}
