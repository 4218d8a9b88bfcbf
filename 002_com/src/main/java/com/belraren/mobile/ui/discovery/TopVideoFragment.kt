/*
 * Shows one main board's hot videos as a three-column grid with rank badges and subtitles. Tapping
 * a cover logs an event and opens the video gallery for that board at the tapped position.
 * newInstance stores the MainBoard as a serializable argument, and onCreate unpacks it into the
 * name, type and video list. onCreateView builds the list from those fields, so onCreate must run
 * first. Each item loads its cover through the adapter's RecyclerImageLoader and its rank image
 * directly through the image loader.
 */
package com.belraren.mobile.ui.discovery

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AnalyticsEvents
import app.util.AppAnalytics
import app.util.CoverSubtitleUtils
import app.util.DensityUtils
import app.util.NavigationUtils
import app.util.PendingCounter
import com.facebook.drawee.view.SimpleDraweeView
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.model.discovery.HotVideo
import com.belraren.mobile.model.discovery.MainBoard
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.ui.record.view.CoverTextView
import com.belraren.mobile.ui.video.gallery.model.GalleryDataBoard
import com.belraren.mobile.ui.video.source.VideoDataSource
import com.belraren.mobile.widgets.recycler.ImageViewHolder
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader
import com.belraren.shortvideo.R
import java.util.ArrayList

class TopVideoFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var boardName: String = ""
    private var boardType: String = ""
    /**
     * Filled from the arguments in onCreate. Null recordings become an empty list.
     */
    private var hotVideos: List<HotVideo> = ArrayList()

    companion object {
        private const val ARG_TOP_VIDEO_DATA =
            "top_video_data"

        // The board goes into the arguments Bundle, which the framework keeps when it re-creates
        // the fragment. Fields set after construction are not kept.
        fun newInstance(mainBoard: MainBoard) =
            TopVideoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        ARG_TOP_VIDEO_DATA,
                        mainBoard
                    )
                }
            }
    }

    private fun setupRecyclerView(rootView: View) {
        recyclerView = rootView.findViewById(R.id.top_video_recyclerview)!!
        val layoutManager =
            GridLayoutManager(activity, 6).apply {
                spanSizeLookup = TopVideoSpanSizeLookup()
            }
        recyclerView?.apply {
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            addItemDecoration(TopVideoItemDecoration())
            val adapter =
                TopVideoAdapter(
                    boardType,
                    boardName,
                    hotVideos
                )
            this.adapter = adapter
            // Gives the adapter a RecyclerImageLoader for this list, which bind uses to load each
            // cover.
            adapter.attachToRecyclerView(this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments?.getSerializable(ARG_TOP_VIDEO_DATA) as MainBoard).run {
            // A null name or type becomes an empty string, so the adapter, the analytics bundle
            // and the gallery get a non-null value.
            boardName = name ?: ""
            boardType = board_type ?: ""
            hotVideos = recordings ?: ArrayList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_top_video_layout, container, false)
            .apply {
                setupRecyclerView(this)
            }
    }

    fun release() {}

    class TopVideoItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val horizontalMargin = DensityUtils.dpToPx(5f, view.context)
            outRect.set(
                horizontalMargin,
                DensityUtils.dpToPx(10f, view.context),
                horizontalMargin,
                0
            )
        }
    }

    class TopVideoSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Two of the grid's six spans gives three covers per row.
         */
        override fun getSpanSize(position: Int): Int = 2
    }

    class TopVideoAdapter(
        private val boardType: String,
        private val boardName: String,
        private val videos: List<HotVideo>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Null until attachToRecyclerView runs. Until then, bind skips the helper's cover load
         * because of the ?. call.
         */
        private var helper: RecyclerImageLoader? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_discovery_sub_hot_video,
                    parent,
                    false
                )
            return TopVideoViewHolder(view)
        }

        fun attachToRecyclerView(recyclerView: RecyclerView?) {
            if (recyclerView != null) {
                helper = RecyclerImageLoader(recyclerView)
            }
        }

        override fun getItemCount(): Int {
            return videos.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val imageViewHolder = holder as TopVideoViewHolder
            imageViewHolder.bind(helper, videos[position], position, boardType, boardName)
        }

        class TopVideoViewHolder(itemView: View) :
            ImageViewHolder(
                itemView
            ) {
            init {
                // Assigns the base class's imageView to the cover view. bind later attaches the
                // click listener to that view.
                imageView = itemView.findViewById<SimpleDraweeView>(R.id.top_video_drawee_view)!!
            }

            private val rankBgView =
                itemView.findViewById<SimpleDraweeView>(R.id.rank_bg)!!
            private val rankNumView = itemView.findViewById<TextView>(R.id.board_num)!!
            private val coverSubtitleView =
                itemView.findViewById<CoverTextView>(R.id.cover_subtitle)!!

            fun bind(
                helper: RecyclerImageLoader?,
                data: HotVideo,
                position: Int,
                boardType: String,
                boardName: String
            ) {
                // Stores the cover URL on the holder, then hands the holder to the helper. The
                // rank image below is loaded directly.
                setUrl(data.static_cover)
                helper?.loadImage(this)

                ImageLoaderHelper.getLoader()
                    .displayImage(data.tag_image, rankBgView)

                // Positions 0 to 2 hide the number, leaving only the rank image. From position 3
                // the text reads "NO.4", "NO.5" and so on.
                if (position <= 2) {
                    rankNumView.visibility = View.GONE
                } else {
                    rankNumView.visibility = View.VISIBLE
                    rankNumView.text = StringBuilder().apply {
                        append("NO.")
                        append((position + 1).toString())
                    }
                }
                val subtitle = CoverSubtitleUtils.parseSubtitle(data.subtitle_info)
                // The view is hidden when parsing gives null or invalid data, so a recycled holder
                // does not keep an earlier video's subtitle.
                if (subtitle != null && subtitle.isValidData()) {
                    CoverSubtitleUtils.applySubtitle(coverSubtitleView, subtitle)
                } else {
                    coverSubtitleView.visibility = View.GONE
                }
                // The listener captures this bind's data and position. Rebinding the holder
                // replaces it.
                imageView.setOnClickListener {
                    Bundle().apply {
                        putString("type", boardName)
                        // The rank is 1-based, so position 0 is logged as "1".
                        putString("rank", (position + 1).toString())
                    }.let {
                        AppAnalytics.logEvent(AnalyticsEvents.hotRankPlay, it)
                    }

                    // Unlike the popular list, this gallery is keyed by board type, board name and
                    // the tapped position, not by a list of ids.
                    PendingCounter.getInstance().setValue(17)
                    VideoDataSource.VideoDataSourceBuilder.create(12)
                        .setGallery(
                            GalleryDataBoard(
                                boardType,
                                boardName,
                                data.avatar,
                                position
                            )
                        )
                        .apply()
                    NavigationUtils.navigateToVideo(it.context)
                }
            }
        }
    }
}
