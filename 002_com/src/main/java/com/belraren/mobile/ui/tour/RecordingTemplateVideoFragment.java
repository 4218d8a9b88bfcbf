/*
 * Shows a vertical pager of recording template videos with an optional gallery overlay and a
 * template category menu. createPresenter builds a TourGalleryController and registers this
 * fragment as its right-nav, page and gallery callback. setupRootView then asks the playlist for
 * gallery data and, for gallery type 5, adds the category menu and an all-templates title. Gallery
 * callbacks from the controller are forwarded to the playlist. Page enter and leave events flip
 * galleryVisible, the host's slide lock, the guide bubble and analytics.
 */
package com.belraren.mobile.ui.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.tour.RecordingTemplateInfo;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.guide.RecordingTemplateGuide;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.tour.item.TourSelection;
import com.belraren.mobile.ui.video.TemplateCategoryMenu;
import com.belraren.mobile.ui.video.VideoPageCallback;
import com.belraren.mobile.ui.video.base.BaseVideoFragment;
import com.belraren.mobile.ui.video.base.BaseVideoPageFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.view.RightNavListener;
import com.belraren.mobile.ui.video.view.RightNavState;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.shortvideo.R;

import app.util.AppAnalytics;

import java.util.ArrayList;
import java.util.List;

public class RecordingTemplateVideoFragment extends BaseVideoFragment implements VideoPageCallback, GalleryCallback, RightNavListener {

    private SimpleDraweeView coverImage;
    private TextView titleText;
    private View galleryView;
    private View categoryView;
    private boolean songsFlag;
    private boolean hasGallery;

    private TemplateCategoryMenu categoryMenu;
    private boolean galleryVisible;

    private RecordingTemplateGuide tourHelper;

    /**
     * Logs the navbar open or close action under one analytics event, with the action stored under
     * the type key.
     */
    private void trackNavbarEvent(String element) {
        Bundle bundle = new Bundle();
        bundle.putString("type", element);
        AppAnalytics.logEvent("record_guide_sample_navbar", bundle);
    }

    @Override
    protected View setupRootViewInflate(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_recording_tour_video, container, false);
    }

    @Override
    protected BaseVideoPageFragment createPresenter() {
        // rootView, refreshLayout, gestureLayout and disposables come from the base fragment. The
        // pager is looked up in the inflated layout, so that layout must contain R.id.view_pager.
        TourGalleryController controller = new TourGalleryController(this, (VerticalViewPager) rootView.findViewById(R.id.view_pager), refreshLayout, gestureLayout, disposables);
        // The controller forwards the gesture layout's right-nav callbacks to this fragment, whose
        // handlers are empty.
        controller.setRightNavListener((RightNavListener) this);
        controller.setRecordingListener(this);
        controller.setGalleryListener(this);
        return controller;
    }


    @Override
    protected void onPageShown() {
    }

    @Override
    protected void onPageHidden() {

    }

    @Override
    public void setMuted(boolean isMuted) {
        // Without a gallery the mute request is ignored and songsFlag keeps its value.
        if (!hasGallery) return;
        songsFlag = isMuted;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // tourHelper is assigned only in setupRootView, hence the null check.
        if (tourHelper != null) {
            tourHelper.dismiss();
        }
    }


    private void verifyPrivateVideo() {
        galleryView = rootView.findViewById(R.id.view_video_gallery);

        // The overlay is shown and the controller's gallery fragment is created only when the
        // playlist reports a gallery. Otherwise the overlay view is hidden and no category menu
        // exists.
        if (playlist.hasGallery()) {
            hasGallery = true;
            galleryView.setVisibility(View.VISIBLE);
            galleryView.setOnClickListener(v -> getPresenter().closeGallery());
            GalleryData data = playlist.getGallery();
            getPresenter().showGallery(data);
            // With null data the cover and title views are never looked up, so coverImage and
            // titleText stay null.
            if (data == null) return;
            if (data.getType() == 5) {
                // Runs before titleText is found, which is why the category callback checks
                // titleText for null.
                reloadFeed();
            }
            coverImage = rootView.findViewById(R.id.img_author_video_gallery_item);
            titleText = rootView.findViewById(R.id.tv_title_video_gallery);

            if (data.getType() == 5) {
                ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_im_white_bg, coverImage);
                titleText.setText(getResources().getString(R.string.template_category_all) + getResources().getString(R.string.template));

            }
        } else {
            galleryView.setVisibility(View.GONE);
        }
    }

    private void reloadFeed() {
        categoryView = rootView.findViewById(R.id.view_template_category_menu);
        // On a category pick, the title becomes the category name plus the template suffix and the
        // gallery fragment's title is updated. The playlist then reloads with the category value
        // passed as the position argument of onDataLoaded, with hasPrevious false and hasNext
        // true.
        categoryMenu = new TemplateCategoryMenu(categoryView, templateCategoryInfo -> {
            String title = templateCategoryInfo.name + getString(R.string.template);
            if (titleText != null) {
                titleText.setText(title);
            }
            getPresenter().filterGallery(title);
            onDataLoaded(playlist.getGallery(), templateCategoryInfo.value, false, true);

            Bundle bundle = new Bundle();
            bundle.putString("type", String.valueOf(templateCategoryInfo.value));
            AppAnalytics.logEvent("record_guide_sample_type_dropdown", bundle);
        });
        // Registering the menu lets the controller's onReset collapse it.
        getPresenter().setCategoryMenu(categoryMenu);
    }

    /**
     * Navbar is closed
     */
    @Override
    public void onEnterPage() {
        // The flag is set before openMainActivity because that method reads it to decide whether
        // to unlock sliding.
        galleryVisible = true;
        openMainActivity();

        if (tourHelper != null) {
            tourHelper.showIfNeeded(getContext(), galleryView);
        }
        trackNavbarEvent("close");
    }

    /**
     * Navbar is opened
     */
    @Override
    public void onLeavePage() {
        // Clearing the flag first means openMainActivity leaves the slide lock alone until the
        // page is entered again.
        galleryVisible = false;
        openBaseActivity();

        if (tourHelper != null) {
            tourHelper.dismiss();
        }

        trackNavbarEvent("open");
    }

    @Override
    protected void openMainActivity() {
        // Unlocks sliding only when the host is not MainActivity and the gallery page is visible.
        // The cast assumes such a host is a BaseActivity.
        if (getActivity() != null) {
            if (!(getActivity() instanceof MainActivity)) {
                if (galleryVisible) {
                    ((BaseActivity) getActivity()).unlockSlide();
                } else {
                    return;
                }
            }

        }
    }

    public void onRightNavClosed() {

    }

    @Override
    protected void setupRootView(View rootView) {
        // Runs before tourHelper is created, so nothing in verifyPrivateVideo can use the guide.
        verifyPrivateVideo();

        tourHelper = new RecordingTemplateGuide();// guide
    }

    @Override
    protected TourGalleryController getPresenter() {
        return (TourGalleryController) super.getPresenter();
    }

    @Override
    public void onRightNavRequested(RightNavState state) {

    }

    @Override
    public void onRightNavOffset(float offset, int position) {

    }

    @Override
    public void onRightNavStateChanged2(RightNavState state) {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onPositionChanged(int position, int childCount, int parentPos) {
        playlist.onPositionChanged(position, childCount, parentPos);
    }

    @Override
    public void onListenerAttached(GalleryCallback listener) {
        playlist.onListenerAttached(listener);
    }

    @Override
    public void onDataLoaded(GalleryData data, int position, boolean hasPrevious, boolean hasNext) {
        playlist.onDataLoaded(data, position, hasPrevious, hasNext);
    }

    @Override
    public void onListStateChanged(VideoListState videoListState) {
        // categoryMenu exists only after reloadFeed, that is for gallery type 5, and categories
        // are taken only from the first state sent.
        if (categoryMenu == null) return;
        if (videoListState.isFirstSent()) {
            categoryMenu.setCategories(toSelections(videoListState.getCategoryList()));
        }
    }

    /**
     * Turns the server's template categories into the menu's id and title pairs.
     */
    private static List<TourSelection> toSelections(List<RecordingTemplateInfo.VideoTemplateCategory> categoryList) {
        if (categoryList == null) {
            return null;
        }
        List<TourSelection> categories = new ArrayList<>();
        for (RecordingTemplateInfo.VideoTemplateCategory category : categoryList) {
            // Keeps the server's order; an empty input gives an empty list.
            categories.add(new TourSelection(category.id, category.title));
        }
        return categories;
    }

    @Override
    public void onChildAttached(int parentPos, int childPos, GalleryCallback callback) {
        playlist.onChildAttached(parentPos, childPos, callback);
        // After forwarding, this fragment also registers itself with the playlist as a gallery
        // listener.
        playlist.addGalleryListener(this);
    }
}
