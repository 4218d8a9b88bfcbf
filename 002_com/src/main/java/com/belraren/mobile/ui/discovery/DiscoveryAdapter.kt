/*
 * Feeds a RecyclerView with a mixed list of discovery rows on top of LoadMoreAdapter. Callers push
 * BaseItem lists through addData, and getItemViewType reads each item's own viewType.
 * createDataViewHolder inflates a holder for that type, and bindDataViewHolder casts the item at
 * the position back to the matching view DTO before binding it. The items list is the shared
 * state: getDataCount reports its size, and positions past it fall back to the base adapter's
 * types. The top video, red star and search holders receive the fragment, and hot spot video
 * holders receive the image loader built from the given RecyclerView.
 */
package com.belraren.mobile.ui.discovery

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belraren.mobile.ui.club.invite.BaseItem
import com.belraren.mobile.ui.discovery.holder.BannerViewHolder
import com.belraren.mobile.ui.discovery.holder.HotSpotViewHolder
import com.belraren.mobile.ui.discovery.holder.HotTopicViewHolder
import com.belraren.mobile.ui.discovery.holder.DiscoveryTabViewHolder
import com.belraren.mobile.ui.discovery.holder.RankViewHolder
import com.belraren.mobile.ui.discovery.holder.RedStarViewHolder
import com.belraren.mobile.ui.discovery.holder.SearchBarViewHolder
import com.belraren.mobile.ui.discovery.holder.TopicCardViewHolder
import com.belraren.mobile.ui.discovery.viewdto.BannerViewDTO
import com.belraren.mobile.ui.discovery.viewdto.HotSpotViewDTO
import com.belraren.mobile.ui.discovery.viewdto.HotTopicViewDTO
import com.belraren.mobile.ui.discovery.viewdto.MainBoardViewDTO
import com.belraren.mobile.ui.discovery.viewdto.RankingViewDTO
import com.belraren.mobile.ui.discovery.viewdto.SearchViewDTO
import com.belraren.mobile.ui.discovery.viewdto.SubBoardViewDTO
import com.belraren.mobile.ui.discovery.viewdto.TitleViewDTO
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader
import com.belraren.shortvideo.R

class DiscoveryAdapter(private val fragment: DiscoveryFragment,
                       context: Context?,
                       recyclerView: RecyclerView?) : LoadMoreAdapter(context) {

    /**
     * Rows in display order. Only addData changes its length, and setFirstItemChecked edits item 0
     * in place.
     */
    private val items: MutableList<BaseItem> = ArrayList()

    /**
     * Created once in init from the constructor's recyclerView, and handed only to
     * TopicCardViewHolder.bind.
     */
    private val exposureHelper: RecyclerImageLoader

    init {
        exposureHelper = RecyclerImageLoader(recyclerView)
    }

    fun addData(data: List<BaseItem>, refresh: Boolean) {
        if (refresh) {
            items.clear()
        }
        // Read after any clear and before addAll, so it is the index of the first new row. For
        // example, 5 existing rows plus 3 appended without refresh gives
        // notifyItemRangeInserted(5, 3).
        val position = items.size
        items.addAll(data)

        // A refresh replaces every row, so a full change notification is sent instead of a range
        // insert.
        if (refresh) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(position, data.size)
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        // The case numbers must match the viewType values the DTOs report through getItemViewType.
        // Any other number returns null, so what happens next is up to LoadMoreAdapter.
        when (viewType) {
            //  广告栏
            1 -> {
                return BannerViewHolder(inflater.inflate(R.layout.item_discovery_banner, parent, false))
            }

            //  乐币榜, 音特效榜
            4 -> {
                return RankViewHolder(inflater.inflate(R.layout.item_discovery_music_special_effects_rank, parent, false))
            }

            //  热点视频
            3 -> {
                return TopicCardViewHolder(inflater.inflate(R.layout.item_discovery_hot_spot_video_layout, parent, false))
            }

            //  热点板块
            5 -> {
                return HotSpotViewHolder(inflater.inflate(R.layout.item_discovery_hot_spot_title_layout, parent, false))
            }

            //  Top video
            6 -> {
                return DiscoveryTabViewHolder(inflater.inflate(R.layout.item_discovery_top_video, parent, false))
            }

            //  红人堂
            7 -> {
                return RedStarViewHolder(inflater.inflate(R.layout.item_discovery_red_star_list, parent, false))
            }

            //  热搜话题
            8 -> {
                return HotTopicViewHolder(inflater.inflate(R.layout.layout_item_discovery_hot_topic, parent, false))
            }

            //  搜索
            2 -> {

                val v = inflater.inflate(R.layout.item_discovery_search_layout, parent, false)
                return SearchBarViewHolder(v)
            }

            else -> {
                return null
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions at or past items.size are not data rows, so the base adapter supplies their
        // type.
        return if (position < items.size) items[position].viewType else super.getItemViewType(position)
    }

    public override fun getDataCount(): Int {
        return items.size
    }

    /**
     * An index of 0 means the search row should show its history list. The first row changes only
     * if it is a SearchViewDTO whose displayHistoryList is non-null and differs from that result.
     * For example, false with index 0 becomes true and row 0 is rebound, while false with index 2
     * changes nothing.
     */
    fun setFirstItemChecked(index: Int) {
        val item = items.getOrNull(0)
        if (item == null) return
        if (item is SearchViewDTO && item.displayHistoryList != null && item.displayHistoryList != (index == 0)) {
            item.displayHistoryList = index == 0
            notifyItemChanged(0)
        }

    }

    /**
     * Dispatches on the holder class and then safe-casts the item. If the item is not the expected
     * DTO, or its payload is null, no bind call is made for that row.
     */
    override fun bindDataViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is BannerViewHolder) {
            val banner = items[position] as? BannerViewDTO
            banner?.banners?.let { viewHolder.bind(it)
        }

        } else if (viewHolder is RankViewHolder) {
            val rank = items[position] as? RankingViewDTO
            rank?.data?.let { viewHolder.bind(it)
        }

        } else if (viewHolder is TopicCardViewHolder) {
            val topic = items[position] as? HotSpotViewDTO
            // Hot spot video rows get the shared image loader along with their item.
            topic?.let { viewHolder.bind(exposureHelper, it)
        }

        } else if (viewHolder is HotSpotViewHolder) {
            val title = items[position] as? TitleViewDTO
            title?.title?.let { viewHolder.setTitle(it)
        }

        } else if (viewHolder is DiscoveryTabViewHolder) {
            val board = items[position] as? MainBoardViewDTO
            board?.let { viewHolder.bind(fragment, it.data)
        }

        } else if (viewHolder is RedStarViewHolder) {
            val subBoard = items[position] as? SubBoardViewDTO
            subBoard?.let { viewHolder.bindSubBoard(fragment, it.subBoard)
        }

        } else if (viewHolder is HotTopicViewHolder) {
            val topic = items[position] as? HotTopicViewDTO
            topic?.let { viewHolder.bind(it.topics)
        }

        } else if (viewHolder is SearchBarViewHolder) {
            val view = items[position] as? SearchViewDTO
            // Passes the flag that setFirstItemChecked toggles, together with the fragment.
            view?.let { viewHolder.setSearchMode(fragment, it.displayHistoryList)
        }

        }
    }
}
