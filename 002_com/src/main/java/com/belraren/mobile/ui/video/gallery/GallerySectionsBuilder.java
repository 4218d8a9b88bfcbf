/*
 * Chooses the pager pages and their titles from the gallery data's type number. Type 1 yields two
 * pages: the given data as index 0, titled for the 24-hour board, and a new GalleryDataVideo as
 * index 1, titled for the weekly board. Types 0, 2, 3, 4 and 5 each yield one page, titled by a
 * field of the subtype that galleryData is cast to. Any other type leaves the section list empty
 * and the titles null.
 */
package com.belraren.mobile.ui.video.gallery;

import android.content.res.Resources;

import com.belraren.mobile.ui.video.gallery.list.GalleryPageFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataBoard;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataHashtag;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataRecordingTemplate;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataUser;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataVideo;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataVideoList;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class GallerySectionsBuilder {
    /**
     * Null until a handled type sets it; once set, its length equals the number of sections.
     */
    private String[] titles;

    private List<GalleryPageFragment> sections = new ArrayList<>();

    public GallerySectionsBuilder(GalleryCallback callback, GalleryData galleryData, Resources resources) {
        // Each case casts galleryData to the subtype for its number, so data whose class does not
        // match its type throws ClassCastException.
        switch (galleryData.getType()) {
            case 1:
                titles = new String[]{resources.getString(R.string.hot_video_board_24h),
                        resources.getString(R.string.hot_video_board_weekly)};
                sections.add(GalleryPageFragment.newInstance(callback, galleryData, 0));
                // The weekly page gets fresh empty data rather than the caller's data.
                sections.add(GalleryPageFragment.newInstance(callback, new GalleryDataVideo(), 1));
                break;
            case 2:
                titles = new String[]{((GalleryDataUser) galleryData).getNickName()};
                sections.add(GalleryPageFragment.newInstance(callback, galleryData));
                break;
            case 4:
                titles = new String[]{((GalleryDataVideoList) galleryData).getTitle()};
                sections.add(GalleryPageFragment.newInstance(callback, galleryData));
                break;
            case 3:
                titles = new String[]{((GalleryDataHashtag) galleryData).getHashTag()};
                sections.add(GalleryPageFragment.newInstance(callback, galleryData));
                break;
            case 0:
                titles = new String[]{((GalleryDataBoard) galleryData).getTitle()};
                sections.add(GalleryPageFragment.newInstance(callback, galleryData));
                break;
            case 5:
                titles = new String[]{((GalleryDataRecordingTemplate) galleryData).getTempTitle()};
                sections.add(GalleryPageFragment.newInstance(callback, galleryData));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the builder's own list, not a copy.
     */
    public List<GalleryPageFragment> getSections() {
        return sections;
    }

    public String[] getTitles() {
        return titles;
    }
}
