/*
 * VideoEditorActivityParams is a Serializable value object built only through its nested Builder.
 * The Builder writes into a single instance, and build() hands out that same object. The params
 * themselves have getters only, so fields can change after build only through a builder that is
 * still held. Compared with RecordActivityParams, it carries a destination page and a video url,
 * and has no face prop or extra-flow flag.
 */
package com.belraren.mobile.ui.record;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.TOPInfo;

import java.io.Serializable;

/**
 * What the video editor (and the publish page after it) opens with (intent extra
 * "extra_video_editor"): the video, the music, the pages it comes from and goes to, and the
 * topic, place, club and restriction flags the recording was made for.
 */
public class VideoEditorActivityParams implements Serializable {
    private UIPage fromPage;
    /**
     * Null unless setToPage is called.
     */
    private UIPage toPage;
    /**
     * Null unless setUrl is called; nothing here checks that it is set before build.
     */
    private String url;
    private BGMInfo bgmInfo;
    private TOPInfo topInfo;
    private PlaceInfo placeInfo;
    private ClubInfo clubInfo;
    /**
     * Stays 0 when setRestrictionFlag is never called.
     */
    private int restrictionFlag;

    public UIPage getFromPage() { return fromPage; }
    public UIPage getToPage() { return toPage; }
    public String getUrl() { return url; }
    /**
     * Named getBGMInfo here but getBgmInfo in RecordActivityParams, so code that handles both
     * classes must use each class's own spelling.
     */
    public BGMInfo getBGMInfo() { return bgmInfo; }
    public TOPInfo getTopInfo() { return topInfo; }
    public PlaceInfo getPlaceInfo() { return placeInfo; }
    public ClubInfo getClubInfo() { return clubInfo; }
    public int getRestrictionFlag() { return restrictionFlag; }

    public static class Builder {
        /**
         * Every Builder setter writes into this instance, and build() returns it.
         */
        private final VideoEditorActivityParams params = new VideoEditorActivityParams();

        public Builder() {
        }

        /**
         * fromPage can only be set through this constructor.
         */
        public Builder(UIPage fromPage) {
            params.fromPage = fromPage;
        }

        public Builder setToPage(UIPage toPage) { params.toPage = toPage; return this; }
        public Builder setUrl(String url) { params.url = url; return this; }
        public Builder setBGMInfo(BGMInfo bgmInfo) { params.bgmInfo = bgmInfo; return this; }
        public Builder setTopInfo(TOPInfo topInfo) { params.topInfo = topInfo; return this; }
        public Builder setPlaceInfo(PlaceInfo placeInfo) { params.placeInfo = placeInfo; return this; }
        public Builder setClubInfo(ClubInfo clubInfo) { params.clubInfo = clubInfo; return this; }
        public Builder setRestrictionFlag(int restrictionFlag) { params.restrictionFlag = restrictionFlag; return this; }

        /**
         * Returns the same instance rather than a copy.
         */
        public VideoEditorActivityParams build() {
            return params;
        }
    }
}
