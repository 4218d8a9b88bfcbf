/*
 * Feeds banner pages to a ViewPager, either inflating a default image page or using views from a
 * pluggable ItemViewFactory. With more than one item it reports 10000 extra pages and maps each
 * pager position back with a modulo, so swiping seems endless. In factory mode, pages removed in
 * destroyItem are pooled and handed out again by instantiateItem. The default path inflates a
 * fresh page every time. setItems replaces the list and notifies the pager.
 */
package com.belraren.mobile.widgets.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdaper extends PagerAdapter {

    /**
     * Lets a caller supply its own page views. createView is called only when the recycle pool is
     * empty. bindView runs for every page shown, including reused ones, with the item index
     * already reduced to the list range.
     */
    public interface ItemViewFactory {
        View createView(Context context);

        void bindView(View view, int pos);
    }

    private Context context;

    /**
     * Owned copy filled by setItems, so later changes to the caller's list don't reach the
     * adapter.
     */
    private List<BannerItem> items = new ArrayList<>();
    private RoundingParams roundingParams;

    private OnBannerClickListener clickListener;

    private ItemViewFactory viewFactory;
    /**
     * Pool of pages taken off the pager. It is filled only while a viewFactory is set and is
     * created on the first destroyItem.
     */
    private List<View> recycledViews;

    public BannerAdaper(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        //不超过1张图时,不做循环
        if (items.size() <= 1) {
            return items.size();
        }

        // Example: 3 items report 10003 pages, and instantiateItem maps position 7 to item 7 % 3 =
        // 1.
        return items.size() + 10000;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    public void setItems(List<BannerItem> items) {
        this.items.clear();
        if (!StringUtils.isEmpty(items)) {
            this.items.addAll(items);
        }

        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The modulo needs a non-empty list. With zero items getCount returns 0, so the pager has
        // no position to instantiate.
        final int realPos = position % items.size();
        if (viewFactory != null) {
            View view;
            if (recycledViews != null && recycledViews.size() > 0) {
                view = recycledViews.remove(0);
            } else {
                view = viewFactory.createView(container.getContext());
            }

            container.addView(view);
            viewFactory.bindView(view, realPos);
            return view;
        }

        // Default page is a fresh layout per position. Its image is loaded from the item's image
        // field and rounded only if setRoundingParams was called.
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_item, null);
        final SimpleDraweeView image = view.findViewById(R.id.banner_item_img);
        if (roundingParams != null) {
            image.getHierarchy().setRoundingParams(roundingParams);
        }

        ImageLoaderHelper.getLoader().displayImage(items.get(realPos).image, image);
        container.addView(view);

        // The click listener is attached only when a page is created, so setClickListener must be
        // called before pages exist. The listener receives the real item index, not the pager
        // position.
        if (clickListener != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(realPos);
                }
            });
        }

        return view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only factory pages are pooled. Default pages are dropped here and rebuilt on the next
        // instantiateItem.
        if (viewFactory != null) {
            if (recycledViews == null) {
                recycledViews = new ArrayList<>();
            }

            recycledViews.add((View) object);
        }

        container.removeView((View) object);
    }

    public final class BannerItemHolder {
        public SimpleDraweeView image;
    }

    public void setClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
    }

    public void setViewFactory(ItemViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }
}
