/*
 * Serializable description of one gallery. Subclasses set the type code in their constructors, and
 * GalleryLoader casts by that code, so an object's type must match its subclass. The category,
 * rank and type codes are shared with GalleryController and GalleryLoader.
 */
package com.belraren.mobile.ui.video.gallery.model;

import java.io.Serializable;

public class GalleryData implements Serializable {

    /**
     * CATEGORY_DEFAULT and CATEGORY_24HR_HOT are both 0; VideoListCache.toKey combines either one
     * with the type.
     */
    public static final int CATEGORY_DEFAULT = 0;
    /**
     * Passed as key to GalleryController.load, it reloads the current key instead of loading -1.
     */
    public static final int CATEGORY_USE_CACHE = -1;
    public static final int CATEGORY_24HR_HOT = 0;
    public static final int CATEGORY_WEEKLY_HOT = 1;

    public static final int RANK_TYPE_NONE = 0;
    public static final int RANK_TYPE_VIDEO = 1;
    public static final int RANK_TYPE_USER = 2;

    public static final int PAGE_DEFAULT = 1;
    public static final int PAGE_AUTO_ASSIGN = -1;

    public static final String CATEGORY = "CATEGORY";
    public static final String TYPE = "TYPE";

    public static final String TAG = GalleryData.class.getSimpleName();

    public static final int TYPE_DYNAMIC_BOARD = 0;
    public static final int TYPE_HOT_VIDEO = 1;
    public static final int TYPE_HOT_USER = 2;
    public static final int TYPE_HOT_HASHTAG = 3;
    public static final int TYPE_VIDEO_LIST = 4;
    public static final int TYPE_RECORDING_TEMPLATE = 5;
    public static final int TYPE_HOT_VIDEO_24H = 9;
    public static final int TYPE_VIDEO_BEAUTY = 6;
    public static final int TYPE_VIDEO_FOOD = 7;
    public static final int TYPE_VIDEO_TALENT = 8;

    private static final long serialVersionUID = -5618437569431736798L;

    protected int type;
    protected int index;
    protected int rankType = RANK_TYPE_NONE;

    public int getIndex() {
        return index;
    }

    public int getRankType() {
        return rankType;
    }

    public int getType() {
        return type;
    }

    public boolean hasRank() {
        return rankType != RANK_TYPE_NONE;
    }
}
