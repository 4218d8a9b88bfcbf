/*
 * Bottom sheet of downloadable recording props, grouped into tabs, where the user picks one
 * effect; the choice goes out through PropDialogListener. The first show triggers onCreate, which
 * shows a loading view, fills the tabs from the JSON cached in CommonPrefs, then fetches the
 * sorted groups from RecordApi, caches them and rebuilds the pages. Each tab is a five-column grid
 * backed by PropAdapter. Tapping a prop selects it when its file already exists in the cache
 * directory; otherwise it starts a PropDownloader and selects the prop on success. selectedPropId
 * is shared by every page, so any change redraws all live pages through refreshAdapters.
 */
package com.belraren.mobile.ui.record.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.record.PropInfo;
import com.belraren.mobile.model.record.SortPropInfo;
import com.belraren.mobile.ui.personal.CustomViewPager;
import com.belraren.mobile.ui.record.RecordApi;
import com.belraren.mobile.ui.record.ThumbnailUtils2;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.widgets.ShapeIndicatorView;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.LogUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;
import app.util.AnimationHelper;
import app.util.AppAnalytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordPropDialog extends Dialog {
    /**
     * Preference key under which the last server list of groups is stored as JSON. It is read
     * before the network request completes.
     */
    private static final String PREF_KEY = "pref_record_props";

    private final View loadingContainer;
    private final PropPagerAdapter pagerAdapter;
    /**
     * A single selection for the whole dialog across all tabs. The selected cell shows its
     * background view, and null means nothing is selected.
     */
    private String selectedPropId;
    /**
     * Last id sent by reportPropUsed, so the same selection is reported only once in a row.
     */
    private String reportedPropId;
    private PropDialogListener listener;
    /**
     * Supplied by the caller, which owns its lifetime. Every request and download started here is
     * added to it.
     */
    private final CompositeDisposable compositeDisposable;

    private RecordPropDialog(@NonNull Context context, CompositeDisposable compositeDisposable) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_record_prop);
        this.compositeDisposable = compositeDisposable;
        loadingContainer = findViewById(R.id.load_container);
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.prop_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.prop_tab);
        pagerAdapter = new PropPagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNeedTouchScroll(true);//允许左右滑动
        tabLayout.setupWithViewPager(viewPager);
        ShapeIndicatorView shapeIndicatorView = (ShapeIndicatorView) findViewById(R.id.prop_indicator);
        shapeIndicatorView.setupWithTabLayout(tabLayout);
        shapeIndicatorView.setupWithViewPager(viewPager);

        // Double taps are dropped. The listener hears onClean before the selection is cleared and
        // the grids are redrawn.
        findViewById(R.id.prop_clean).setOnClickListener(v -> {
            if(AnimationHelper.isDoubleClick()) {
                return;
            }
            if(null != listener) {
                listener.onClean();
            }
            clearSelection();
        });
    }
    /**
     * The list holds only the pages the pager currently has. Pages built later pick up the
     * selection when instantiateItem binds them.
     */
    private void refreshAdapters() {
        List<LoadMoreRecyclerView> pageRecyclerViews = pagerAdapter.getPageRecyclerViews();
        int size = pageRecyclerViews.size();
        for(int i = 0; i < size; i++) {
            pageRecyclerViews.get(i).getAdapter().notifyDataSetChanged();
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        if(null != listener) {
            listener.onDismiss();
        }
    }
    /**
     * Dialog calls onCreate only on the first show, so the prop list is fetched once per dialog
     * instance, not on every show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchProps();
    }
    @Override
    public void show() {
        super.show();
        if(null != listener) {
            listener.onShow();
        }
    }
    /**
     * Parse failures are printed and ignored. When nothing usable is parsed, the loading view
     * stays up until the network answer arrives.
     */
    private void loadCachedProps() {
        try {
            List<SortPropInfo> sortGroups = JSON.parseArray(CommonPrefs.getInstance().getStringValue(PREF_KEY), SortPropInfo.class);
            if (!StringUtils.isEmpty(sortGroups)) {
                pagerAdapter.setSortGroups(sortGroups);
                LoadingHud.hide(loadingContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Full real-display width at the bottom, with dimAmount 0 so the screen behind is not
     * darkened.
     */
    public static RecordPropDialog create(Activity fragmentActivity, CompositeDisposable compositeDisposable) {
        RecordPropDialog dialog = new RecordPropDialog(fragmentActivity, compositeDisposable);
        WindowManager windowManager = fragmentActivity.getWindowManager();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        params.width = size.x;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    /**
     * Cached groups, if any, appear at once and are replaced when the request succeeds.
     */
    private void fetchProps() {
        LoadingHud.show(loadingContainer);
        loadCachedProps();
        Disposable disposable = RetrofitClient.getRetrofit().create(RecordApi.class).getSortedProps()
                .compose(SchedulerTransformers.singleSchedulers())
                .map(response -> {
                    ResponseChecker.checkResponse(response);
                    return (ArrayList<SortPropInfo>) response.data;
                })
                .subscribe(sortGroups -> {
                    LoadingHud.hide(loadingContainer);
                    // Null data hides the loading view but leaves both the displayed groups and
                    // the stored cache untouched.
                    if (null == sortGroups) {
                        return;
                    }
                    // Stored before the pages are rebuilt, so the next dialog opens with this
                    // list.
                    CommonPrefs.getInstance().setString(PREF_KEY, JSON.toJSONString(sortGroups));
                    pagerAdapter.setSortGroups(sortGroups);
                }, error -> {
                    ResponseChecker.handleLoginError(error);
                    LoadingHud.hide(loadingContainer);
                });
        compositeDisposable.add(disposable);
    }
    private void clearSelection() {
        selectedPropId = null;
        refreshAdapters();
    }
    /**
     * Joins the same directory and prop id that PropDownloader receives. A prop counts as
     * downloaded when this file exists.
     */
    private String getPropPath(String propId) {
        return ThumbnailUtils2.getVideoCacheDir().getAbsolutePath() + File.separator + propId;
    }
    /**
     * Only warms the image cache ahead of time. An empty url is skipped.
     */
    private void preloadGuideImage(String guideThumb) {
        if (!StringUtils.isEmpty(guideThumb)) {
            ImageLoaderHelper.getLoader().putCacheEntry(guideThumb, StorageConfig.getInstance().getContext());
        }
    }
    class PropPagerAdapter extends PagerAdapter {
        private final List<SortPropInfo> sortGroups;
        private final Context context;
        private final List<LoadMoreRecyclerView> pageRecyclerViews = new ArrayList<>();
        PropPagerAdapter(Context context) {
            this.context = context;
            sortGroups = new ArrayList<>();
        }
        /**
         * Copies the given groups into the adapter's own list, so later changes to the caller's
         * list do not reach the pager.
         */
        void setSortGroups(List<SortPropInfo> sortGroups) {
            this.sortGroups.clear();
            this.sortGroups.addAll(sortGroups);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return sortGroups.size();
        }
        List<LoadMoreRecyclerView> getPageRecyclerViews() {
            return pageRecyclerViews;
        }
        /**
         * Returning POSITION_NONE makes ViewPager destroy and recreate every page on
         * notifyDataSetChanged, so new groups always get fresh grids.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return sortGroups.get(position).title;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new grid, and it stays registered in pageRecyclerViews until
            // destroyItem removes it.
            LoadMoreRecyclerView pageRecyclerView = new LoadMoreRecyclerView(context);
            final GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            // Every cell takes one of the five columns.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            pageRecyclerView.setLayoutManager(layoutManager);
            PropAdapter pageAdapter = new PropAdapter(context);
            pageRecyclerView.setAdapter(pageAdapter);
            pageAdapter.setProps(sortGroups.get(position).list);
            pageRecyclerViews.add(pageRecyclerView);
            container.addView(pageRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return pageRecyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (object instanceof LoadMoreRecyclerView) {
                LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) object;
                pageRecyclerViews.remove(recyclerView);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
    public class PropAdapter extends RecyclerView.Adapter<PropAdapter.PropViewHolder> {
        private final List<PropInfo> props;
        private final Context context;
        PropAdapter(Context context) {
            this.context = context;
            props = new ArrayList<>();
        }
        /**
         * An empty list is ignored and the current props are kept. The PropInfo objects themselves
         * are modified: each gets its cache path and a downloading flag read from PropDownloader.
         * A download still running from an earlier page or dialog therefore shows its progress
         * bar.
         */
        void setProps(List<PropInfo> props) {
            if(StringUtils.isEmpty(props)) {
                return;
            }
            this.props.clear();
            int size = props.size();
            for (int i = 0; i < size; i++) {
                PropInfo propInfo = props.get(i);
                propInfo.path = getPropPath(propInfo.id);
                propInfo.downloading = PropDownloader.isDownloading(propInfo.id);
            }
            this.props.addAll(props);
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return props.size();
        }
        /**
         * Linear search by id. Returns -1 for an empty id or when the prop is not in this page's
         * list.
         */
        int indexOfProp(String propId) {
            if(StringUtils.isEmpty(propId)) {
                return -1;
            }
            for(int i = 0; i < getItemCount(); i++) {
                if(propId.equals(props.get(i).id)) {
                    return i;
                }
            }
            return -1;
        }
        @Override
        public PropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PropViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_prop, parent, false));
        }

        @Override
        public void onBindViewHolder(PropViewHolder holder, int position) {
            PropInfo propInfo = props.get(position);
            ImageLoaderHelper.getLoader().displayImage(propInfo.thumbnail, holder.cover);
            // Three display states: when the file is present, both the sign and the progress bar
            // are hidden; during a running download only the progress bar shows; otherwise only
            // the sign shows.
            if(new File(propInfo.path).exists()) {
                holder.signView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                if(propInfo.downloading) {
                    holder.signView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.signView.setVisibility(View.VISIBLE);
                }
            }
            // INVISIBLE rather than GONE keeps the background's space in the layout when the cell
            // is not selected.
            if (!StringUtils.isEmpty(propInfo.id) && propInfo.id.equals(selectedPropId)) {
                holder.background.setVisibility(View.VISIBLE);
            } else {
                holder.background.setVisibility(View.INVISIBLE);
            }
            // position is captured at bind time and used only as the analytics index.
            holder.cover.setOnClickListener(v -> {
                if(AnimationHelper.isDoubleClick()) {
                    return;
                }
                // Tapping the prop that is already selected does nothing, so the listener is not
                // told twice.
                if(!StringUtils.isEmpty(selectedPropId) && selectedPropId.equals(propInfo.id)) {
                    return;
                }
                // When the prop's file exists, the prop is selected at once and every page is
                // redrawn. A record_ui_property_use event then logs its id and position.
                if(new File(propInfo.path).exists()) {
                    selectedPropId = propInfo.id;
                    refreshAdapters();
                    if(null != listener) {
                        listener.onPropSelected(propInfo);
                    }
                    Bundle prop = new Bundle();
                    prop.putString("property", propInfo.id);
                    prop.putString("index", String.valueOf(position));
                    AppAnalytics.logEvent("record_ui_property_use", prop);
                } else {
                    // A second tap during a download is ignored. Otherwise the flag is set and the
                    // cell redrawn before the download starts, so the progress bar appears at
                    // once.
                    if(propInfo.downloading) {
                        return;
                    }
                    propInfo.downloading = true;
                    notifyItemChanged(position);
                    downloadProp(propInfo);
                }
            });
        }

        /**
         * On success the prop is selected automatically and the listener is told, even if the user
         * tapped another prop in the meantime. On failure only the flag is reset, and the cell is
         * found again by id because the list may have changed during the download. The null
         * progress listener becomes a no-op inside PropDownloader.
         */
        void downloadProp(PropInfo propInfo) {
            preloadGuideImage(propInfo.guide_url);
            new PropDownloader(propInfo.id, propInfo.url).download(success -> {
                if(success) {
                    propInfo.downloading = false;
                    selectedPropId = propInfo.id;
                    refreshAdapters();
                    if(null != listener) {
                        listener.onPropSelected(propInfo);
                    }
                } else {
                    propInfo.downloading = false;
                    int index = indexOfProp(propInfo.id);
                    if(index >= 0) {
                        notifyItemChanged(index);
                    }
                }
            }, null, compositeDisposable);
        }

        class PropViewHolder extends RecyclerView.ViewHolder {
            final SimpleDraweeView cover;
            final ImageView signView;
            final View background;
            final ProgressBar progressBar;
            PropViewHolder(View itemView) {
                super(itemView);
                cover = (SimpleDraweeView) itemView.findViewById(R.id.prop_cover);
                signView = (ImageView) itemView.findViewById(R.id.prop_sign);
                background = itemView.findViewById(R.id.prop_background);
                progressBar = (ProgressBar) itemView.findViewById(R.id.prop_progress);
            }
        }
    }
    public void setListener(PropDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the id and redraws nothing. Cells show the new selection the next time they are
     * bound.
     */
    public void setSelectedPropId(String propId) {
        selectedPropId = propId;
    }

    /**
     * The field is copied into a local so the request uses the id as it was at the call.
     * reportedPropId is set before the request, so a failed report is not retried for the same id.
     * Errors are only logged.
     */
    public void reportPropUsed() {
        final String selectedPropId = this.selectedPropId;
        if(StringUtils.isEmpty(selectedPropId) || selectedPropId.equals(reportedPropId)) {
            return;
        }
        reportedPropId = selectedPropId;
        Disposable disposable = RetrofitClient.getRetrofit()
                .create(RecordApi.class)
                .markPropUsed(selectedPropId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(generalResponse -> {
                    ResponseChecker.checkResponse(generalResponse);
                }, error -> {
                    LogUtils.logWtf("RecordPropDialog", "reportFaceUUsed Error : " + error.getMessage());
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Callbacks for a prop selection, the clean button, and the dialog's show and dismiss.
     */
    public interface PropDialogListener {
        void onPropSelected(PropInfo propInfo);
        void onDismiss();
        void onShow();
        void onClean();
    }
}
