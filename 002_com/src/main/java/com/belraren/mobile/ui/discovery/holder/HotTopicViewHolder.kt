/*
 * Shows up to two trending hashtags in a recycler row. Tapping one logs the tag id, sets up the
 * video data source with a hashtag gallery for that tag, and navigates to the video screen. bind
 * stores the list so the shared click handler can map each view id back to position 0 or 1.
 */
package com.belraren.mobile.ui.discovery.holder

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AppAnalytics
import app.util.NavigationUtils
import com.belraren.mobile.model.search.TrendInfo
import com.belraren.mobile.ui.video.gallery.model.GalleryDataHashtag
import com.belraren.mobile.ui.video.source.VideoDataSource
import com.belraren.mobile.widgets.TopicTagView
import com.belraren.shortvideo.R

class HotTopicViewHolder : RecyclerView.ViewHolder, View.OnClickListener {

    private var topicTag1 : TopicTagView
    private var topicTag2 : TopicTagView

    /**
     * Held between bind and onClick and replaced on each bind.
     */
    private var trends: List<TrendInfo.TrendResultInfo>? = null

    constructor(itemView: View) : super(itemView) {
        this.topicTag1 = itemView.findViewById(R.id.discovery_hot_topic_1)!!
        this.topicTag2 = itemView.findViewById(R.id.discovery_hot_topic_2)!!
    }

    fun bind(data: List<TrendInfo.TrendResultInfo>) {
        this.trends = data
        topicTag1.setOnClickListener(this)
        topicTag2.setOnClickListener(this)

        // firstOrNull and getOrNull let a short list hide the unused tag. A one-item list, for
        // example, shows only the first tag.
        bindTopicTag(topicTag1, this.trends?.firstOrNull())
        bindTopicTag(topicTag2, this.trends?.getOrNull(1))
    }

    override fun onClick(v: View?) {
        var trend: TrendInfo.TrendResultInfo? = null

        if (v != null) {
            when(v.id) {
                // Each tag view maps to a fixed list position, matching the order used in bind.
                R.id.discovery_hot_topic_1->{
                    trend = this.trends?.get(0)
                }
                R.id.discovery_hot_topic_2->{
                    trend = this.trends?.get(1)
                }
            }
        }
        // A null view or any other view id leaves trend null, and the tap then does nothing.
        if (null != trend) {
            //埋点
            val bundle = Bundle()
            bundle.putString("tagid", trend.id.toString()) //tag id
            AppAnalytics.logEvent("search_hottag_click", bundle)

            // The data source is set up with this tag's id, name and avatar before navigation
            // starts.
            VideoDataSource.VideoDataSourceBuilder.create(12)
                    .setGallery(GalleryDataHashtag(trend.id.toString(), trend.name,trend.user_avatar))
                    .apply();

            NavigationUtils.navigateToVideo(itemView.context)
        }
    }

    /**
     * A null topic hides the tag with GONE so it takes no space. Otherwise the tag is shown with a
     * "# " prefix and its cover image.
     */
    private fun bindTopicTag(topicTag: TopicTagView, topic: TrendInfo.TrendResultInfo?) {
        if (topic == null) {
            topicTag.visibility = View.GONE
        } else {
            topicTag.visibility = View.VISIBLE
            topicTag.setTopicText("# " + topic.name)
            topicTag.setTopicTagCoverByUrl(topic.tag_cover_url)
        }
    }
}
