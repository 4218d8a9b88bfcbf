/*
 * Binds a list of banner items to a carousel widget in a recycler row. Tapping a banner opens that
 * item's url through the router and logs a tap event with the item's id. The constructor looks up
 * the carousel once, and each bind replaces its items and its click handler when the row is
 * reused.
 */
package com.belraren.mobile.ui.discovery.holder

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AnalyticsEvents
import app.util.AppAnalytics
import app.util.UriRouter
import com.belraren.mobile.model.discovery.BannerItem
import com.belraren.mobile.widgets.banner.Banner
import com.belraren.shortvideo.R

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var banner: Banner

    init {
        banner = itemView.findViewById(R.id.item_banner)!!
        banner.setIndicatorGravity(7)
    }

    fun bind(data: List<BannerItem>) {

        this.banner.setBannerItems(data).setAutoPlay(true).refresh()
        this.banner.setOnBannerListener{ position: Int ->
            onBannerClick(data,this, position)
        }
    }

    private fun onBannerClick(data: List<BannerItem>, holder: BannerViewHolder, position: Int) {
        // The reported position is wrapped into the list's range, so position 7 over 3 items gives
        // index 1. The list must not be empty when a tap arrives, because the modulo divides by
        // its size.
        val pos = position % data.size
        val info = data[pos]
        val url = info.url
        UriRouter.open(holder.itemView.context, url)
        val bundle = Bundle()
        bundle.putString("id", info.id.toString())
        AppAnalytics.logEvent(AnalyticsEvents.tapBanner, bundle)
    }
}
