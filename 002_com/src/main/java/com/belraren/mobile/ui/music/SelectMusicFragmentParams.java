package com.belraren.mobile.ui.music;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.record.BGMInfo;

import java.io.Serializable;

/**
 * What the music picker is opened with (extra "extra_select_music"): the page it comes from and
 * the one to show (main list, a category, search), the video length, the current music, the
 * search text and the category.
 */
public class SelectMusicFragmentParams implements Serializable {
    private UIPage fromPage;
    private UIPage toPage;
    private long videoLength;
    private BGMInfo bgmInfo;
    private String searchText;
    private String categoryId;
    private String categoryName;

    private SelectMusicFragmentParams() {
    }

    public UIPage getFromPage() {
        return fromPage;
    }

    public UIPage getToPage() {
        return toPage;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public BGMInfo getBGMInfo() {
        return bgmInfo;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public static class Builder {
        private final SelectMusicFragmentParams params = new SelectMusicFragmentParams();

        public Builder(UIPage fromPage) {
            params.fromPage = fromPage;
        }

        public Builder setToPage(UIPage toPage) {
            params.toPage = toPage;
            return this;
        }

        public Builder setVideoLength(long videoLength) {
            params.videoLength = videoLength;
            return this;
        }

        public Builder setBGMInfo(BGMInfo bgmInfo) {
            params.bgmInfo = bgmInfo;
            return this;
        }

        public Builder setSearchText(String searchText) {
            params.searchText = searchText;
            return this;
        }

        public Builder setCategoryId(String categoryId) {
            params.categoryId = categoryId;
            return this;
        }

        public Builder setCategoryName(String categoryName) {
            params.categoryName = categoryName;
            return this;
        }

        public SelectMusicFragmentParams build() {
            return params;
        }
    }
}
