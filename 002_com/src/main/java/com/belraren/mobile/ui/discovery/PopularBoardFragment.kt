/*
 * Shows one sub-board as a one-column ranking of at most five stars. Each row shows an avatar, a
 * rank, a name, a formatted effect count and up to three newest-video covers. The owning pager
 * must call setData before the view is created; onCreateView then inflates either the empty layout
 * or the list with a PopularAdapter. The adapter joins the first newest recording id of each star
 * into one comma-separated string that every row shares. Tapping a row or a cover looks up that
 * row's id in the string and opens the video gallery at that index.
 */
package com.belraren.mobile.ui.discovery

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.StringUtils
import app.util.AnalyticsEvents
import app.util.AppAnalytics
import app.util.CountFormatter
import app.util.DensityUtils
import app.util.NavigationUtils
import app.util.PendingCounter
import app.config.StorageConfig
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.model.discovery.PopularStar
import com.belraren.mobile.model.discovery.SubBoardItem
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.ui.video.gallery.model.GalleryDataVideoList
import com.belraren.mobile.ui.video.source.VideoDataSource
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader
import com.belraren.shortvideo.R
import java.util.ArrayList
import java.util.LinkedList

class PopularBoardFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null
    /**
     * Set through setData. When true, the empty layout is inflated and no list is built.
     */
    private var empty = false
    /**
     * If this is still null when the view is built, the RecyclerView is configured but gets no
     * adapter.
     */
    private var boardItem: SubBoardItem? = null

    companion object {
        /**
         * The row cap, however many stars the board holds.
         */
        private const val MAX_ITEMS = 5
    }

    /**
     * Both values are read only in onCreateView, so this must run before the view is created. They
     * are kept in plain fields, not in the fragment's arguments.
     */
    fun setData(isEmpty: Boolean, subBoardItem: SubBoardItem) {
        empty = isEmpty
        boardItem = subBoardItem
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = if (empty) {
            inflater.inflate(R.layout.fragment_top_video_empty_layout, container, false)
        } else {
            inflater.inflate(R.layout.fragment_top_video_layout, container, false)
                .also { view -> setupRecyclerView(view) }
        }
        return rootView
    }

    private fun setupRecyclerView(rootView: View) {
        recyclerView = rootView.findViewById(R.id.top_video_recyclerview)!!
        recyclerView?.apply {
            // There are six spans and every item takes all six, so each row holds one star.
            val layoutManager =
                GridLayoutManager(activity, 6).apply {
                    spanSizeLookup = PopularSpanSizeLookup()
                }
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            addItemDecoration(PopularItemDecoration())
            // Copied to a local so that the null check applies to the mutable field.
            val realBoardItem = boardItem
            if (realBoardItem != null) {
                val adapter =
                    PopularAdapter(
                        realBoardItem
                    )
                this.adapter = adapter
                // Gives the adapter a RecyclerImageLoader bound to this list.
                adapter.attachToRecyclerView(this)
            }
        }
    }

    fun release() {}

    class PopularItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val horizontalMargin = DensityUtils.dpToPx(5f, view.context)
            // Five dp on the left and right and ten dp above each item; nothing below it.
            outRect.set(
                horizontalMargin,
                DensityUtils.dpToPx(10f, view.context),
                horizontalMargin,
                0
            )
        }
    }

    class PopularSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Matches the grid's six spans set in setupRecyclerView.
         */
        override fun getSpanSize(position: Int): Int = 6
    }

    class PopularAdapter(subBoardItem: SubBoardItem) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A null recordings list becomes an empty list, so counting and binding never see null.
         */
        private val stars: List<PopularStar> =
            subBoardItem.recordings ?: ArrayList()
        private val boardName = subBoardItem.name
            ?: " "
        /**
         * Property initializers run in order, so stars is already set when this runs; moving this
         * line above stars would break it.
         */
        private val videoIds = collectVideoIds()
        private var helper: RecyclerImageLoader? = null

        /**
         * Takes the first newest recording id of each star in list order. Stars with no newest
         * list, an empty one or a null id are skipped. This covers every star, not only the five
         * shown. For example, A(a1,a2), B(none), C(c1) give "a1,c1".
         */
        private fun collectVideoIds(): String {
            val ids = ArrayList<String>()
            for (star in stars) {
                val recordings = star.newest ?: continue
                val recording = recordings.firstOrNull() ?: continue
                val id = recording.recording_id ?: continue
                ids.add(id)
            }
            return TextUtils.join(",", ids)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    com.belraren.shortvideo.R.layout.item_discovery_popularity_item_layout,
                    parent,
                    false
                )
            return PopularViewHolder(view)
        }

        fun attachToRecyclerView(recyclerView: RecyclerView?) {
            if (recyclerView != null) {
                helper = RecyclerImageLoader(recyclerView)
            }
        }

        override fun getItemCount(): Int {
            // For example, eight stars show five rows, three stars show three, and none shows
            // zero.
            return if (stars.isEmpty()) 0
            else {
                val size = stars.size
                if (size > MAX_ITEMS) MAX_ITEMS else size
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder returns only PopularViewHolder, so this cast matches every
            // holder.
            val popularHolder = holder as PopularViewHolder
            // getItemCount keeps position below both MAX_ITEMS and stars.size.
            popularHolder.bind(boardName, stars[position], videoIds, position)
        }

        class PopularViewHolder(itemView: View) :
            RecyclerView.ViewHolder(
                itemView
            ) {
            private val rankView = itemView.findViewById<TextView>(R.id.rank_num_tv)!!
            private val nameView =
                itemView.findViewById<TextView>(R.id.discovery_popular_name)!!
            private val effectView =
                itemView.findViewById<TextView>(R.id.discovery_popular_des)!!
            private val avatarView =
                itemView.findViewById<SimpleDraweeView>(R.id.discovery_popular_avatar)!!
            private val newestCover1 =
                itemView.findViewById<SimpleDraweeView>(R.id.discovery_popular_newest1)!!
            private val newestCover2 =
                itemView.findViewById<SimpleDraweeView>(R.id.discovery_popular_newest2)!!
            private val newestCover3 =
                itemView.findViewById<SimpleDraweeView>(R.id.discovery_popular_newest3)!!
            /**
             * Reset on every bind. openGallery looks this id up in videoIds, so a recycled holder
             * follows its latest star.
             */
            private var newestVideoId: String? = null

            fun bind(
                boardName: String,
                star: PopularStar,
                videoIds: String,
                position: Int
            ) {
                newestVideoId = star.newest?.firstOrNull()?.recording_id
                ImageLoaderHelper.getLoader()
                    .displayImage(star.avatar, avatarView)
                rankView.text = star.rank
                nameView.text = star.nick_name
                effectView.text =
                    StringBuilder().apply {
                        // The count is formatted by CountFormatter and followed by the
                        // discovery_effect string.
                        append(CountFormatter.formatCompactFromTenThousand(star.effect))
                        append(
                            StorageConfig.getInstance().context.getString(
                                R.string.discovery_effect
                            )
                        )
                    }.toString()

                // Newest entries map onto these three slots by index, in order. Slots are hidden
                // first, then made visible for each entry.
                val newestCovers =
                    LinkedList<SimpleDraweeView>()
                newestCovers.add(newestCover1)
                newestCovers.add(newestCover2)
                newestCovers.add(newestCover3)
                newestCovers.forEach {
                    it.visibility = View.INVISIBLE
                    // Clearing the listeners matters on reuse: without it, a hidden slot in a
                    // recycled row would keep the click of its previous star.
                    it.setOnClickListener(null)
                }

                // Covers are decoded at a 42:56 ratio of the 42dp width
                val width = DensityUtils.dpToPx(42f, itemView.context)
                // For example, a width of 126 px gives 126 * 42 / 56 = 94 px, with integer
                // division dropping the fraction.
                val height = width * 42 / 56
                star.newest?.forEachIndexed { index, newest ->
                    newestCovers[index].visibility = View.VISIBLE

                    ImageLoaderHelper.getLoader()
                        .displayImage(
                            newest.static_cover,
                            newestCovers[index],
                            ResizeOptions(width, height)
                        )

                    // Each cover opens the same gallery as the row. index only reaches the
                    // analytics bundle.
                    newestCovers[index].setOnClickListener {
                        onNewestClick(
                            boardName,
                            position,
                            videoIds,
                            index,
                            it,
                        )
                    }
                }

                // Tapping anywhere else on the row opens the gallery without logging an event.
                itemView.setOnClickListener {
                    openGallery(itemView.context, boardName, position, videoIds)
                }
            }

            @Suppress("UNUSED_PARAMETER")
            private fun onNewestClick(
                boardName: String,
                position: Int,
                videoIds: String,
                index: Int,
                view: View
            ) {
                // The gallery is opened first and userRankPlay is logged afterwards. The event is
                // logged even when openGallery returns early.
                openGallery(itemView.context, boardName, position, videoIds)
                itemView.context.run {
                    Bundle().apply {
                        putString("type", boardName)
                        // The rank is 1-based, so position 0 is logged as "1".
                        putString("rank", (position + 1).toString())
                        putString("index", index.toString())
                    }.let {
                        AppAnalytics.logEvent(
                            AnalyticsEvents.userRankPlay,
                            it
                        )
                    }
                }
            }

            private fun openGallery(
                context: Context,
                boardName: String,
                position: Int,
                videoIds: String
            ) {
                // When no star had an id, there is nothing to open.
                if (StringUtils.isEmpty(videoIds)) {
                    // do nothing for no videoIds
                    return
                }
                val videoId = newestVideoId ?: return
                // The start index is this star's place among the ids, not its row position. With
                // videoIds "a1,c1", the star holding c1 opens at 1 even if it is in row 2.
                val galleryPosition = videoIds.split(",").indexOf(videoId)
                if (galleryPosition < 0) {
                    return
                }
                // The counter is set and the data source is built with the full id string and the
                // start index before navigateToVideo is called.
                PendingCounter.getInstance().setValue(17)
                VideoDataSource.VideoDataSourceBuilder.create(12)
                    .setGallery(
                        GalleryDataVideoList(
                            boardName,
                            videoIds,
                            galleryPosition,
                            2
                        )
                    )
                    .apply()
                NavigationUtils.navigateToVideo(context)
            }
        }
    }
}
