/*
 * Drives the tour video pager and manages the gallery overlay fragment and template category menu
 * on top of it. showGallery adds a VideoGalleryFragment under a fixed tag and reacts to its open
 * and close events. It calls the recording listener, toggles the template panel of the current
 * page through TourVideoAdapter and, for types other than 5, makes a mute call. closeGallery
 * removes the fragment by the same tag. GalleryCallback events are passed straight to
 * galleryListener, so setGalleryListener must run before the gallery reports anything. onReset
 * closes open overlays before falling back to the base reset.
 */
package com.belraren.mobile.ui.tour;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.video.TemplateCategoryMenu;
import com.belraren.mobile.ui.video.VideoPageCallback;
import com.belraren.mobile.ui.video.base.BaseVideoFragment;
import com.belraren.mobile.ui.video.base.BaseVideoPageFragment;
import com.belraren.mobile.ui.video.base.BaseViewParams;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.ui.video.gallery.GalleryVisibilityListener;
import com.belraren.mobile.ui.video.gallery.VideoGalleryFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.PullToRefreshLayout;
import com.belraren.mobile.ui.video.view.RightNavListener;
import com.belraren.mobile.ui.video.view.RightNavState;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.shortvideo.R;

import io.reactivex.disposables.CompositeDisposable;

public class TourGalleryController extends BaseVideoPageFragment implements GalleryCallback {
    private VideoPageCallback recordingListener;
    private GalleryCallback galleryListener;
    private VideoGalleryFragment galleryFragment;
    private TemplateCategoryMenu categoryMenu;
    /**
     * May be null, in which case setRightNavListener registers nothing.
     */
    private final GestureProxyLayout gestureLayout;

    public TourGalleryController(BaseVideoFragment baseVideoFragment, VerticalViewPager viewPager, PullToRefreshLayout refreshLayout, GestureProxyLayout gestureLayout, CompositeDisposable lifecycleSubject) {
        super(baseVideoFragment, viewPager, refreshLayout, lifecycleSubject);
        this.gestureLayout = gestureLayout;
    }

    /**
     * Forwards the gesture layout's right-nav callbacks to rightNavListener. Without a gesture
     * layout nothing is forwarded.
     */
    public void setRightNavListener(final RightNavListener rightNavListener) {
        if (gestureLayout == null || rightNavListener == null) return;
        gestureLayout.addListener(new GestureProxyLayout.GestureListener() {
            @Override
            public void onRightNavRequested(RightNavState state) {
                rightNavListener.onRightNavRequested(state);
            }

            @Override
            public void onRightNavStateChanged2(RightNavState state) {
                rightNavListener.onRightNavStateChanged2(state);
            }

            @Override
            public void onRightNavOffset(float offset, int position) {
                rightNavListener.onRightNavOffset(offset, position);
            }
        });
    }

    public void closeGallery() {
        // The tag matches the one used when showGallery adds the fragment. commitAllowingStateLoss
        // lets the removal go ahead even after the host state is saved, though the change may then
        // be lost on restore.
        Fragment fragment = fragmentManager.findFragmentByTag("VideoGalleryFragment");
        if (fragment != null)
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out)
                    .remove(fragment)
                    .commitAllowingStateLoss();
    }

    @Override
    protected VideoPageAdapter createAdapter(VerticalViewPager viewPager, CompositeDisposable lifecycleSubject) {
        // Source type and key are read from the shared VideoDataSource instance at creation time,
        // so the adapter is tied to whatever source is set when the presenter is created.
        BaseViewParams params = new BaseViewParams(viewPager.getContext(),
                VideoDataSource.instance.getSourceType(),
                VideoDataSource.instance.getSourceKey(),
                lifecycleSubject);
        return new TourVideoAdapter(params);
    }

    @Override
    public void onListStateChanged(VideoListState state) {

    }

    @Override
    public void onReset() {
        // Each case closes the open overlay and returns instead of resetting; the base reset runs
        // only when nothing is open. For example, an open gallery with an expanded menu closes
        // both in one call and the next call resets, while a closed gallery with a collapsed menu
        // resets at once.
        if (galleryFragment == null && categoryMenu == null) {
            super.onReset();
            return;
        }
        // When only the gallery exists and is closed, super.onReset runs and the later checks all
        // fail because categoryMenu is null.
        if (galleryFragment != null && categoryMenu == null) {
            if (galleryFragment.isOpened()) {
                galleryFragment.dismissGallery();
                return;
            }
            super.onReset();
        }
        if (galleryFragment == null && categoryMenu != null) {
            if (categoryMenu.isExpanded()) {
                categoryMenu.setExpanded(false);
                return;
            }
            super.onReset();
        }
        if (galleryFragment != null && categoryMenu != null) {
            if (galleryFragment.isOpened() && categoryMenu.isExpanded()) {
                galleryFragment.dismissGallery();
                categoryMenu.setExpanded(false);
                return;
            }
            if (galleryFragment.isOpened()) {
                galleryFragment.dismissGallery();
                return;
            }
            if (categoryMenu.isExpanded()) {
                categoryMenu.setExpanded(false);
                return;
            }
            super.onReset();
        }
    }

    /**
     * Requires showGallery to have run, since galleryFragment is dereferenced. The template panel
     * is hidden while the gallery is open and shown while it is closed.
     */
    public void filterGallery(String text) {
        galleryFragment.setTitleText(text);
        if (galleryFragment.isOpened()) {
            getAdapter().setTemplateHidden(false);
        } else {
            getAdapter().setTemplateHidden(true);
        }

    }

    @Override
    protected TourVideoAdapter getAdapter() {
        return (TourVideoAdapter) super.getAdapter();
    }

    public void showGallery(final GalleryData data) {
        galleryFragment = VideoGalleryFragment.newInstance(this, data);
        // Open and close events toggle the template panel of the current page:
        // setTemplateHidden(false) fades it out and setTemplateHidden(true) fades it in.
        galleryFragment.setVisibilityListener(new GalleryVisibilityListener() {
            @Override
            public void onOpened() {
                // Without a recording listener the open event changes nothing, not even the panel.
                if (recordingListener == null) return;
                recordingListener.onLeavePage();
                if (data.getType() == 5) {
                    getAdapter().setTemplateHidden(false);
                } else {
                    getAdapter().setTemplateHidden(false);
                    listener.setMuted(false);
                }

            }

            @Override
            public void onClosed() {
                // Closing removes the fragment by its tag, as closeGallery does, before the page
                // is entered again.
                Fragment fragment = fragmentManager.findFragmentByTag("VideoGalleryFragment");
                if (fragment != null)
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out)
                            .remove(fragment)
                            .commitAllowingStateLoss();

                if (recordingListener != null) {
                    recordingListener.onEnterPage();
                }

                if (data.getType() == 5) {
                    getAdapter().setTemplateHidden(true);
                } else {
                    getAdapter().setTemplateHidden(true);
                    listener.setMuted(true);
                }

            }
        });

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The gallery goes into R.id.fragment_container, and adding it hides the current template
        // panel right away.
        ft.add(R.id.fragment_container, galleryFragment, "VideoGalleryFragment").commitAllowingStateLoss();

        if (data.getType() == 5) {
            getAdapter().setTemplateHidden(false);

        } else {
            getAdapter().setTemplateHidden(false);
        }
    }

    public void setRecordingListener(VideoPageCallback recordingListener) {
        this.recordingListener = recordingListener;
    }

    @Override
    public void onDataLoaded(GalleryData data, int position, boolean hasPrevious, boolean hasNext) {
        // galleryListener is set in the fragment's createPresenter; a call before that would throw
        // a NullPointerException.
        galleryListener.onDataLoaded(data, position, hasPrevious, hasNext);
    }

    @Override
    public void onChildAttached(int parentPos, int childPos, GalleryCallback callback) {
        galleryListener.onChildAttached(parentPos, childPos, callback);
    }

    @Override
    public void onPositionChanged(int position, int childCount, int parentPos) {
        galleryListener.onPositionChanged(position, childCount, parentPos);
    }

    @Override
    public void onListenerAttached(GalleryCallback listener) {
        galleryListener.onListenerAttached(listener);
    }

    public void setCategoryMenu(TemplateCategoryMenu categoryMenu) {
        this.categoryMenu = categoryMenu;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Keeps the gallery's selected tab in step with the pager page.
        if (galleryFragment != null) {
            galleryFragment.selectTab(position);
        }
    }

    public void setGalleryListener(GalleryCallback galleryListener) {
        this.galleryListener = galleryListener;
    }
}
