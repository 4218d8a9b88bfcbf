/*
 * Builds the mixed result list for the all-types search screen. A SearchAllInfo response is
 * flattened into SearchResultInfo rows: a section header (type 0) followed by up to three users
 * (1), songs (2), topics (3) or clubs (4), and then one grid row (5) holding every video. The row
 * type chosen in buildResultList drives getDataViewType, createDataViewHolder and the casts in
 * bindDataViewHolder, so all three must agree. Later SearchVideoInfo pages are appended to the
 * stored recording list and the rows are rebuilt. As a SearchCallback, the adapter is handed to
 * song holders and owns the selected song position and the shared player.
 */
package com.belraren.mobile.ui.search

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belraren.mobile.model.search.SearchAllInfo
import com.belraren.mobile.model.search.SearchClubInfo
import com.belraren.mobile.model.search.SearchResultInfo
import com.belraren.mobile.model.search.SearchSectionInfo
import com.belraren.mobile.model.search.SearchSongInfo
import com.belraren.mobile.model.search.SearchTopicInfo
import com.belraren.mobile.model.search.SearchUserInfo
import com.belraren.mobile.model.search.SearchVideoInfo
import com.belraren.mobile.model.video.VideoInfo
import com.belraren.mobile.ui.music.IjkMusicPlayer
import com.belraren.mobile.ui.search.video.ClubViewHolder
import com.belraren.mobile.ui.search.video.SectionViewHolder
import com.belraren.mobile.ui.search.video.SongViewHolder
import com.belraren.mobile.ui.search.video.TopicViewHolder
import com.belraren.mobile.ui.search.video.UserViewHolder
import com.belraren.mobile.ui.search.video.VideoResultViewHolder
import com.belraren.shortvideo.R
import java.util.Locale

class SearchAllTypeAdapter(private val mContext: Context)
    : SearchBaseAdapter(mContext), SearchCallback {

    /**
     * Holds the latest response. Later video pages are appended to its recording list, so it must
     * be set before any SearchVideoInfo arrives.
     */
    private var searchAllInfo: SearchAllInfo? = null
    /**
     * search stores this in lowercase and onEmptyResult sets it to null; it is passed to every
     * holder except section headers.
     */
    private var searchKeyword: String? = null
    private var searchResults: MutableList<SearchResultInfo>? = arrayListOf()
    private var musicHelper = IjkMusicPlayer()
    /**
     * Holds the position of the highlighted song row, with -1 meaning none; it is reset on each
     * new search.
     */
    private var selectedPosition = -1

    /**
     * 清空 [searchAllInfo] 包含的对象数据
     */
    private fun clearSearchData(){
        // The lists are emptied in place. The video grid row holds the recording list itself, so
        // that row empties at once, while the other rows keep their items until the list is
        // rebuilt.
        if (searchAllInfo != null) {
            searchAllInfo!!.user?.clear()
            searchAllInfo!!.song?.clear()
            searchAllInfo!!.topic?.clear()
            searchAllInfo!!.club?.clear()
            searchAllInfo!!.recording?.clear()
        }
    }

    /**
     * 把搜索到的所有内容组装到 [searchResults] 列表中
     */
    private fun buildResultList(){
        // The rows are rebuilt from scratch each time. Example: 5 users and 2 songs give a header,
        // 3 users, a header and 2 songs; the user header's flag is true (5 >= 3) and the song
        // header's flag is false.
        if (searchResults != null) {
            searchResults!!.clear()

            // add user result
            var resultCount = searchAllInfo?.user?.size ?: 0
            if (resultCount > 0) {
                val valName = mContext.getString(R.string.search_title_user)
                // The flag is set at 3 or more results, so exactly 3 results set it even though
                // all three fit in the preview. The last argument repeats the section's row type.
                val sectionInfo = SearchSectionInfo(valName, resultCount >= MAX_PREVIEW_COUNT, 1)
                searchResults!!.add(SearchResultInfo(0, sectionInfo))

                resultCount = getPreviewCount(resultCount)
                var i = 0
                while (i < resultCount) {
                    // i stays below the capped count, which never exceeds the list size, so
                    // getOrNull only returns null when the list itself is missing.
                    val userInfo: SearchUserInfo.SearchResultInfo? = searchAllInfo?.user?.getOrNull(i++)
                    searchResults!!.add(SearchResultInfo(1, userInfo))
                }
            }

            // add song result
            resultCount = searchAllInfo?.song?.size ?: 0
            if (resultCount > 0) {
                val valSection = mContext.getString(R.string.search_title_song)
                val sectionInfo = SearchSectionInfo(valSection, resultCount >= MAX_PREVIEW_COUNT, 2)
                searchResults!!.add(SearchResultInfo(0, sectionInfo))

                resultCount = getPreviewCount(resultCount)
                var i = 0
                while (i < resultCount) {
                    val songInfo: SearchSongInfo.SongResult? = searchAllInfo?.song?.getOrNull(i++)
                    searchResults!!.add(SearchResultInfo(2, songInfo))
                }
            }

            // add topic result
            resultCount = searchAllInfo?.topic?.size ?: 0
            if (resultCount > 0) {
                val valTopic = mContext.getString(R.string.search_title_topic)
                val sectionInfo = SearchSectionInfo(valTopic, resultCount >= MAX_PREVIEW_COUNT, 3)
                searchResults!!.add(SearchResultInfo(0, sectionInfo))

                resultCount = getPreviewCount(resultCount)
                var i = 0
                while (i < resultCount) {
                    val topicInfo: SearchTopicInfo.TopicResult? = searchAllInfo?.topic?.getOrNull(i++)
                    searchResults!!.add(SearchResultInfo(3, topicInfo))
                }
            }

            // add club result
            resultCount = searchAllInfo?.club?.size ?: 0
            if (resultCount > 0) {
                val valClub = mContext.getString(R.string.search_title_club)
                val sectionInfo = SearchSectionInfo(valClub, resultCount >= MAX_PREVIEW_COUNT, 4)
                searchResults!!.add(SearchResultInfo(0, sectionInfo))

                resultCount = getPreviewCount(resultCount)
                var i = 0
                while (i < resultCount) {
                    val clubInfo: SearchClubInfo.SearchResultInfo? = searchAllInfo?.club?.getOrNull(i++)
                    searchResults!!.add(SearchResultInfo(4, clubInfo))
                }
            }

            // add video grid result
            resultCount =
                searchAllInfo?.recording?.size ?: 0
            if (resultCount > 0) {
                val valVideo = mContext.getString(R.string.search_title_video)
                val sectionInfo = SearchSectionInfo(valVideo, resultCount >= MAX_PREVIEW_COUNT, 5)
                searchResults!!.add(SearchResultInfo(0, sectionInfo))
                // Videos are not capped: one row carries the whole recording list, so appended
                // pages show up in it.
                searchResults!!.add(SearchResultInfo(5, searchAllInfo?.recording))
            }
        }
    }

    /**
     * A video page is ignored when no SearchAllInfo has been bound yet or the page is empty. With
     * replace, a video page first clears every section, so only the new videos remain after the
     * rebuild.
     */
    override fun bindResult(result: ValueHolder<*>, replace: Boolean) {
        val value = result.value
        if (value is SearchAllInfo) {
            if (replace) {
                clearSearchData()
            }
            searchAllInfo = value
            buildResultList()
            notifyDataSetChanged()
        } else if (value is SearchVideoInfo) {
            if (searchAllInfo == null) {
                return
            }

            val videoList = value.results
            if (videoList != null && videoList.isNotEmpty()) {
                if (replace) {
                    clearSearchData()
                }

                // If the response had no recording list, ?. skips the add and the new videos are
                // dropped.
                searchAllInfo!!.recording?.addAll(videoList)
                buildResultList()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * One player, created with the adapter, is shared by all song rows.
     */
    override fun playSource(source: String) {
        musicHelper.setDataSource(source)
    }

    override fun search(searchKey: String) {
        // Holders get the keyword at construction and again on every bind, so rows made before
        // this call take the new keyword when they are bound.
        searchKeyword = searchKey.lowercase(Locale.getDefault())
    }

    /**
     * viewType values come from getDataViewType. Anything unmatched, including header type 0 and
     * -1, gets a section header holder.
     */
    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            1 -> UserViewHolder(searchKeyword,
                inflater.inflate(R.layout.item_search_user_result, parent, false))
            2 -> SongViewHolder(searchKeyword,
                inflater.inflate(R.layout.item_search_music_result, parent, false), this)
            3 -> TopicViewHolder(searchKeyword,
                inflater.inflate(R.layout.item_search_topic_result, parent, false))
            4 -> ClubViewHolder(searchKeyword,
                inflater.inflate(R.layout.item_search_club_result, parent, false))
            5 -> VideoResultViewHolder(searchKeyword,
                inflater.inflate(R.layout.item_search_video_grid, parent, false))
            else -> SectionViewHolder(
                inflater.inflate(R.layout.item_search_section, parent, false))
        }
    }

    override fun getDataViewType(position: Int): Int {
        // Returns -1 for a position outside the list, which createDataViewHolder turns into a
        // section holder.
        return searchResults?.getOrNull(position)?.type ?: -1
    }

    override fun getDataCount(): Int {
        return if (searchResults == null) 0 else searchResults!!.size
    }

    /**
     * Clears the data and the selection but not searchResults, so item rows stay until a result
     * rebuilds the list. The video grid row empties because it shares the recording list.
     */
    override fun onSearchStarted() {
        clearSearchData()
        selectedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Drops the response and keyword, empties the rows, then releases the shared player.
     */
    override fun onEmptyResult() {
        searchAllInfo = null
        searchKeyword = null
        if (searchResults != null) {
            searchResults!!.clear()
        }

        musicHelper.release()
    }

    override fun stopPlayback() {
        musicHelper.pause()
    }

    /**
     * The row data at each position must match the holder type picked from that same row's type in
     * buildResultList, because every cast here is non-null.
     */
    override fun bindDataViewHolder(contentViewHolder: RecyclerView.ViewHolder, position: Int) {
        when (contentViewHolder) {
            is SectionViewHolder -> {
                val sectionInfo = searchResults?.getOrNull(position)?.data as SearchSectionInfo
                contentViewHolder.bind(sectionInfo)
            }
            is UserViewHolder -> {
                contentViewHolder.setKeyword(searchKeyword)
                val userInfo = searchResults?.getOrNull(position)?.data as SearchUserInfo.SearchResultInfo
                contentViewHolder.bind(userInfo)
            }
            is SongViewHolder -> {
                contentViewHolder.setKeyword(searchKeyword)
                val musicInfo = searchResults?.getOrNull(position)?.data as SearchSongInfo.SongResult
                contentViewHolder.bind(musicInfo, selectedPosition)
            }
            is TopicViewHolder -> {
                contentViewHolder.setKeyword(searchKeyword)
                val topicInfo = searchResults?.getOrNull(position)?.data as SearchTopicInfo.TopicResult
                contentViewHolder.bind(topicInfo)
            }
            is ClubViewHolder -> {
                contentViewHolder.setKeyword(searchKeyword)
                val clubInfo = searchResults?.getOrNull(position)?.data as SearchClubInfo.SearchResultInfo
                contentViewHolder.bind(clubInfo)
            }
            is VideoResultViewHolder -> {
                contentViewHolder.setKeyword(searchKeyword)
                val videoInfo = searchResults?.getOrNull(position)?.data as MutableList<VideoInfo>
                contentViewHolder.setVideos(videoInfo)
            }
        }
    }

    /**
     * Notifying the old position before overwriting it rebinds both the previously selected row
     * and the new one.
     */
    override fun setSelectedPosition(position: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    /**
     * Caps a section at MAX_PREVIEW_COUNT: a size of 5 gives 3, and a size of 2 gives 2.
     */
    private fun getPreviewCount(size: Int): Int {
        return if (size > MAX_PREVIEW_COUNT) MAX_PREVIEW_COUNT else size
    }

    companion object {
        private val TAG = SearchAllTypeAdapter::class.simpleName
        private const val MAX_PREVIEW_COUNT = 3
    }
}
