/*
 * Feeds the discovery screen's vertical list, mapping each DiscoveryItem's type to one of five row
 * holders: search bar, auto-playing banner, topic title, horizontal video strip and single column
 * banner. The fragment pushes pages in through setData or appendData. LoadMoreAdapter reads back
 * through getDataItemCount and getDataItemViewType, which use the same items list, and routes
 * creation and binding to onCreateDataViewHolder and onBindDataViewHolder. Each video strip row
 * builds its own TopicRecyclerAdapter on bind. The banner holder publishes its widget into the
 * shared banner field, so pauseBanners and resumeBanners can stop and restart auto-play from the
 * fragment's lifecycle callbacks.
 */
package com.belraren.mobile.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.config.AppConfig;
import app.log.StringUtils;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.AnalyticsEvent;
import app.util.DensityUtils;
import com.belraren.mobile.util.LinkRouter;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.util.ScreenConfig;
import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.discovery.model.DiscoveryItem;
import com.belraren.mobile.ui.discovery.model.TopicItem;
import com.belraren.mobile.widgets.SlowSpeedRecyclerView;
import com.belraren.mobile.widgets.banner.Banner;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdapter extends LoadMoreAdapter {
    public static final String TAG = "DiscoveryAdapter";
    /**
     * Backing rows in display order; replaced by setData, extended by appendData, and indexed by
     * position in getDataItemViewType and onBindDataViewHolder.
     */
    private List<DiscoveryItem> items = new ArrayList<>();
    public Context context;
    public long timestamp;
    /**
     * Set by each BannerHolder constructor, so it holds the widget of the most recently created
     * banner holder; it is null until a banner row has been created, which is why the pause and
     * resume methods check it.
     */
    public Banner banner;

    public DiscoveryAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Replaces the whole list: it is cleared first, so a null or empty argument leaves the adapter
     * with no data rows, and then a full notifyDataSetChanged rebinds everything.
     */
    public void setData(List<DiscoveryItem> beans) {
        items.clear();
        if (!StringUtils.isEmpty(beans)) {
            items.addAll(beans);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the next page after the existing rows; a null or empty list adds nothing but still
     * triggers a full refresh.
     */
    public void appendData(List<DiscoveryItem> beans) {
        if (!StringUtils.isEmpty(beans)) {
            items.addAll(beans);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getDataItemViewType(int position) {
        // The row type comes straight from the item and must be one of the values
        // onCreateDataViewHolder handles (1, 2, 4, 6 or 7).
        return items.get(position).type;
    }

    @Override
    protected int getDataItemCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Any other type falls through all branches and null is returned.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            holder = new BannerHolder(layoutInflater.inflate(R.layout.item_discovery_banner, null));
        } else if (viewType == 2) {
            holder = new TitleViewHolder(layoutInflater.inflate(R.layout.item_discovery_title_layout, parent, false));
        } else if (viewType == 4) {
            holder = new RecyclerViewHolder(layoutInflater.inflate(R.layout.item_recyclerview_layout, null));
        } else if (viewType == 6) {
            holder = new ColumnBannerHolder(layoutInflater.inflate(R.layout.item_discovery_column_banner_layout, null));
        } else if (viewType == 7) {
            holder = new SearchViewHolder(layoutInflater.inflate(R.layout.item_discovery_search_layout, null));
        }
        return holder;
    }

    @Override
    protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class rather than on the position's type; the search row has
        // no per-item data, so it binds without the item.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bind(items.get(position));
        } else if (holder instanceof RecyclerViewHolder) {
            ((RecyclerViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof ColumnBannerHolder) {
            ((ColumnBannerHolder) holder).bind(items.get(position));
        } else if (holder instanceof SearchViewHolder) {
            ((SearchViewHolder) holder).bindView();
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView arrowIcon;
        private TextView amountText;
        private View topicContainer;
        private TextView totalTopicText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_discovery_title);
            arrowIcon = (ImageView) itemView.findViewById(R.id.image_next);
            amountText = (TextView) itemView.findViewById(R.id.tv_topic_amount);
            topicContainer = itemView.findViewById(R.id.topic_container);
            totalTopicText = (TextView) itemView.findViewById(R.id.total_topic);
        }

        /**
         * Shows the title with a leading '#', so 'dance' becomes '#dance'. The container and the
         * total-topic text both log the same topic click event and open the topic with this item's
         * id. Listeners are set again on each bind, so a recycled holder points at its new item.
         */
        public void bind(DiscoveryItem item) {
            titleText.setText("#" + item.title);
            topicContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent(AnalyticsEvent.DISCOVERY_TOPIC_CLICK, (Bundle) null);
                    Navigator.openTopic(context, item.id);
                }
            });
            totalTopicText.setOnClickListener(v -> {
                Analytics.logEvent(AnalyticsEvent.DISCOVERY_TOPIC_CLICK, (Bundle) null);
                Navigator.openTopic(context, item.id);
            });
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private SlowSpeedRecyclerView recyclerView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            recyclerView = (SlowSpeedRecyclerView) itemView.findViewById(R.id.discovery_recyclerview);
            // The strip scrolls horizontally and is configured once per holder; each bind only
            // swaps in a new adapter.
            recyclerView.setScale(0.6);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
        }

        /**
         * Wraps every video in a type-3 TopicItem and, when there are at least eight videos,
         * appends one type-5 item that carries the topic id. For example, 10 videos give 11 items,
         * 5 videos give 5, and a null or empty list gives none. A fresh TopicRecyclerAdapter is
         * built each time, so a recycled holder never shows the previous row's videos.
         */
        public void bind(DiscoveryItem item) {
            List<VideoInfo> videos = (ArrayList<VideoInfo>) item.data;

            List<TopicItem> topicItems = new ArrayList<>();
            if (videos != null && videos.size() > 0 && videos.size() >= 8) {
                for (VideoInfo info : videos) {
                    TopicItem topicItem = new TopicItem();
                    topicItem.video = info;
                    topicItem.type = 3;
                    topicItems.add(topicItem);
                }
                TopicItem topicItem = new TopicItem();
                topicItem.type = 5;
                topicItem.topicId = item.id;
                topicItems.add(topicItem);
            } else if (videos != null && videos.size() > 0) {
                // no more topic item
                for (VideoInfo info : videos) {
                    TopicItem topicItem = new TopicItem();
                    topicItem.video = info;
                    topicItem.type = 3;
                    topicItems.add(topicItem);
                }
            }
            TopicRecyclerAdapter adapter = new TopicRecyclerAdapter(context);
            // setRecyclerView runs before the lists are added and before the adapter is attached,
            // so the child's load helper exists before any cover is bound.
            adapter.setRecyclerView(recyclerView);
            // The raw video list is passed alongside the wrappers because the child adapter
            // indexes videos by adapter position when opening the player; the type-3 items sit at
            // the same positions.
            adapter.addVideos(videos);
            adapter.addItems(topicItems);
            recyclerView.setAdapter(adapter);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        private Banner itemBanner;

        public BannerHolder(View itemView) {
            super(itemView);
            itemBanner = (Banner) itemView.findViewById(R.id.item_banner);
            // Publishes this widget for pauseBanners and resumeBanners.
            banner = itemBanner;
            itemBanner.setBannerStyle(7);
        }

        private void bind(DiscoveryItem discoveryItem) {

            ArrayList<BannerItem> bannerItems = (ArrayList) discoveryItem.data;
            itemBanner.setImages(bannerItems).setAutoPlay(true).start();
            itemBanner.setOnBannerListener(position -> {
                // The position is wrapped by the banner count before lookup; for example, position
                // 5 with 3 banners selects index 2. The banner id is logged with the click before
                // its url is opened.
                int bnnPos = position % bannerItems.size();
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bannerItems.get(bnnPos).banner_id));
                Analytics.logEvent(AnalyticsEvent.DISCOVERY_BANNER_CLICK, bundle);
                LinkRouter.open(context, bannerItems.get(bnnPos).url);
            });
            // Padding is 8dp on the left, top and right and none at the bottom, converted with the
            // application context.
            itemBanner.setPadding(DensityUtils.dp2px(8.0f, AppConfig.getInstance().getContext()),
                    DensityUtils.dp2px(8.0f, AppConfig.getInstance().getContext()),
                    DensityUtils.dp2px(8.0f, AppConfig.getInstance().getContext()),
                    0);
        }
    }

    public class ColumnBannerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView columnBanner;

        public ColumnBannerHolder(View itemView) {
            super(itemView);
            columnBanner = (SimpleDraweeView) itemView.findViewById(R.id.drawee_column_banner);
        }

        public void bind(DiscoveryItem discoveryItem) {
            // Unlike the carousel row, this row's data is a single BannerItem; a click opens its
            // url.
            BannerItem bannerItem = (BannerItem) discoveryItem.data;
            ImageLoaderHelper.getInstance().loadImage(bannerItem.image, columnBanner);
            columnBanner.setOnClickListener(view -> LinkRouter.open(context, bannerItem.url));
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public EditText searchBar;
        public RelativeLayout searchContainer;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchBar = (EditText) itemView.findViewById(R.id.discovery_search_bar);
            searchContainer = (RelativeLayout) itemView.findViewById(R.id.discovery_search_container);
        }

        public void bindView() {
            searchBar.setOnClickListener(view -> {
                Navigator.openSearch(context);
            });
            // Top padding equals the status bar height, so the search bar sits below it; the
            // horizontal padding converts 0dp and the bottom is 0.
            searchContainer.setPadding(DensityUtils.dp2px(0.0f, AppConfig.getInstance().getContext()),
                    ScreenConfig.getInstance().getStatusBarHeight(),
                    DensityUtils.dp2px(0.0f, AppConfig.getInstance().getContext()),
                    0);
        }
    }


    /**
     * Acts only on the banner currently held in the banner field and does nothing before a banner
     * row exists.
     */
    public void pauseBanners() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    public void resumeBanners() {
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

}
