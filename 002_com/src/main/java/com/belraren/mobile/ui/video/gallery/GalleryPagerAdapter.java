/*
 * Supplies the gallery's ViewPager with page fragments and tab titles that GallerySectionsBuilder
 * creates once, in the constructor, from the gallery data. getItem returns the same prebuilt
 * fragment on each call, so callers can use it to reach live pages.
 */
package com.belraren.mobile.ui.video.gallery;

import android.content.res.Resources;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belraren.mobile.ui.video.gallery.list.GalleryPageFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;

import java.util.List;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private List<GalleryPageFragment> sections;
    private String[] titles;

    public GalleryPagerAdapter(FragmentManager fm, GalleryCallback eventListener, GalleryData galleryData,
                               Resources resources) {
        super(fm);

        final GallerySectionsBuilder builder = new GallerySectionsBuilder(eventListener, galleryData,
                resources);
        // Titles and sections are parallel: the title at index i names the fragment at index i.
        titles = builder.getTitles();
        sections = builder.getSections();
    }

    @Override
    public int getCount() {
        // Zero for a data type the builder does not handle.
        return sections.size();
    }

    @Override
    public GalleryPageFragment getItem(int position) {
        return sections.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
