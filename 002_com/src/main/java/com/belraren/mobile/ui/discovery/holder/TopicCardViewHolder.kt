/*
 * Renders a topic card made of a video cover loaded through a shared recycler image loader, the
 * topic's tag, and an optional subtitle over the cover. Tapping the tag opens the topic page.
 * Tapping the cover sets a pending counter value, sets up the video data source with a hashtag
 * gallery that includes the card's video ordinal, and navigates to the video screen. bind has to
 * run after construction, because construction registers the cover as the holder's image view.
 */
package com.belraren.mobile.ui.discovery.holder

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import app.util.CoverSubtitleUtils
import app.util.NavigationUtils
import app.util.PendingCounter
import com.belraren.mobile.model.topic.TopicItemInfo
import com.belraren.mobile.ui.discovery.viewdto.HotSpotViewDTO
import com.belraren.mobile.ui.record.view.CoverTextView
import com.belraren.mobile.ui.video.gallery.model.GalleryDataHashtag
import com.belraren.mobile.ui.video.source.VideoDataSource
import com.belraren.mobile.widgets.TopicTagView
import com.belraren.mobile.widgets.recycler.ImageViewHolder
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader
import com.belraren.shortvideo.R

class TopicCardViewHolder(itemView: View) : ImageViewHolder(itemView) {
    private val coverImage : SimpleDraweeView
    private val topicTag : TopicTagView
    private val subtitleView : CoverTextView
    companion object {

        private fun openTopicDetail(topic: TopicItemInfo, v: View) {
            NavigationUtils.navigateToTopic(v.context, topic.id);
        }

        /**
         * index is the video ordinal from the bound item. It is passed into the hashtag gallery
         * together with the topic's id, name and avatar.
         */
        private fun onCoverClick(topic: TopicItemInfo, index: Int, view: View) {
            PendingCounter.getInstance().setValue(17);
            VideoDataSource.VideoDataSourceBuilder
                    .create(12)
                    .setGallery(GalleryDataHashtag(topic.id.toString(), topic.name, topic.user_avatar, index))
                    .apply();
            NavigationUtils.navigateToVideo(view.context);
        }
    }

    init {
        coverImage = itemView.findViewById(R.id.drawee_view_cover1)!!
        topicTag = itemView.findViewById(R.id.topic_tag_view)!!
        subtitleView = itemView.findViewById(R.id.cover_subtitle)!!
        // Registers the cover as the image target of ImageViewHolder before any bind asks the
        // loader to fill it.
        this.setImageView(coverImage)
    }

    fun bind(loader: RecyclerImageLoader, item: HotSpotViewDTO) {
        // Both cover URLs are set on the holder before loadImage, which receives the holder
        // itself.
        this.setLowResUrl(item.videoInfo.dynamic_cover_url)
        this.url = item.videoInfo.static_cover_url
        loader.loadImage(this)

        this.bindTopic(item.topic, item.videoOrdinal)
        // Hidden first so a recycled card does not keep an earlier item's subtitle. It is shown
        // again only when a subtitle parses and reports valid data.
        this.subtitleView.setVisibility(View.GONE)

        val subtitle = CoverSubtitleUtils.parseSubtitle(item.videoInfo.subtitle_info)
        if (subtitle != null && subtitle.isValidData()) {
            CoverSubtitleUtils.applySubtitle(this.subtitleView, subtitle)
            this.subtitleView.setVisibility(View.VISIBLE)
        }
    }

    private fun bindTopic(topic: TopicItemInfo, index: Int) {
        this.topicTag.setTopicText("#" + topic.name)

        // Both listeners are replaced on each bind and capture this topic and index, so a reused
        // card navigates for its current item.
        this.topicTag.setOnClickListener { view ->
            openTopicDetail(topic, view)
        }

        this.coverImage.setOnClickListener { v ->
            onCoverClick(topic, index, v)
        }

        this.topicTag.setTopicTagCoverByUrl(topic.tag_cover_url)
    }
}
