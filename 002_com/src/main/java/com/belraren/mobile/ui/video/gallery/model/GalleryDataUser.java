/*
 * Gallery of one user's recordings: GalleryLoader pages through them by uid and passes the index
 * into each state; the three-argument constructor starts at index 0.
 */
package com.belraren.mobile.ui.video.gallery.model;

public class GalleryDataUser extends GalleryData {
    private static final long serialVersionUID = -8899011259957247709L;

    private final String uid;
    private final String nickname;
    private final String avatarUrl;

    public GalleryDataUser(String uid, String nickname, String avatarUrl) {
        this(uid, nickname, avatarUrl, 0);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public GalleryDataUser(String uid, String nickname, String avatarUrl, int index) {
        super();
        // Sets TYPE_HOT_USER, which routes loading to loadWorks.
        this.type = TYPE_HOT_USER;
        this.uid = uid;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.index = index;
    }
}
