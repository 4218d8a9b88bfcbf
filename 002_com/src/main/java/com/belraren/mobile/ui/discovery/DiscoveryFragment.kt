/*
 * Builds the discovery tab: a pull-to-refresh grid whose rows come from several network calls,
 * combined into view items for DiscoveryAdapter. Loading runs in stages. resetHeader puts the
 * search row at index 0 of items. readFirstStageData zips banners, trends, main board and sub
 * board and inserts them after that row. About 600 ms later readSecondStageData appends a second
 * banner, a title and the first topic page. Later pages come from readTopicList through the
 * load-more listener. The has_more flag of each topic response is stored in isLoadingMore and
 * decides whether pageNumber advances.
 */
package com.belraren.mobile.ui.discovery

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.facebook.drawee.backends.pipeline.Fresco
import com.belraren.mobile.database.VideoDatabase
import com.belraren.mobile.model.discovery.BannerResult
import com.belraren.mobile.model.discovery.DiscoverTopic
import com.belraren.mobile.model.discovery.DiscoverTopicResult
import com.belraren.mobile.model.discovery.H5Links
import com.belraren.mobile.model.discovery.MainBoardResult
import com.belraren.mobile.model.discovery.SubBoard
import com.belraren.mobile.model.search.TrendInfo
import com.belraren.mobile.ui.BaseFragment
import com.belraren.mobile.ui.club.invite.BaseItem
import com.belraren.mobile.ui.discovery.viewdto.BannerViewDTO
import com.belraren.mobile.ui.discovery.viewdto.HotSpotViewDTO
import com.belraren.mobile.ui.discovery.viewdto.HotTopicViewDTO
import com.belraren.mobile.ui.discovery.viewdto.MainBoardViewDTO
import com.belraren.mobile.ui.discovery.viewdto.RankingData
import com.belraren.mobile.ui.discovery.viewdto.RankingViewDTO
import com.belraren.mobile.ui.discovery.viewdto.SearchViewDTO
import com.belraren.mobile.ui.discovery.viewdto.SubBoardViewDTO
import com.belraren.mobile.ui.discovery.viewdto.TitleViewDTO
import com.belraren.mobile.ui.main.event.IntHolder
import com.belraren.mobile.ui.main.event.ToggleState
import com.belraren.mobile.ui.video.AdFrequencyController
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.mobile.widgets.hud.LoadingHud
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView
import com.belraren.shortvideo.R
import app.log.KeyboardUtils
import app.log.LogUtils
import app.repository.DiscoveryApi
import app.util.ScreenMetrics
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class DiscoveryFragment : BaseFragment() {
    /**
     * Assigned in bindViews during onCreateView, so setupRecyclerView and the listeners in
     * onViewCreated depend on that order.
     */
    private var refreshRecyclerView: RefreshRecyclerView? = null
    private var rootView: View? = null
    private var adapter: DiscoveryAdapter? = null

    /**
     * Set to true by any touch on the list and cleared when the tab becomes visible with the
     * toggle enabled; onActivityResult posts its event only while this is false.
     */
    private var pendingLogin = false
    /**
     * Holds the has_more flag of the latest topic response, not whether a request is in flight.
     */
    private var isLoadingMore = false

    private val pageRequestHelper = DiscoveryApi()
    /**
     * Mirrors the rows handed to the adapter; index 0 is always the search header after
     * resetHeader.
     */
    private val items = ArrayList<BaseItem>()

    /**
     * Next topic page to request; starts at 1, goes back to 1 on refresh and advances only after a
     * page that reports more data.
     */
    private var pageNumber = 1

    /**
     * Returns the stored has_more flag.
     */
    fun canLoadMore(): Boolean {
        return isLoadingMore
    }

    fun isPendingLogin(): Boolean {
        return pendingLogin
    }

    fun setLoadingMore(loadingMore: Boolean) {
        isLoadingMore = loadingMore
    }

    fun scrollToTop() {
        val firstPosition = 0
        refreshRecyclerView?.recyclerView?.layoutManager?.scrollToPosition(firstPosition)
    }

    fun setPendingLogin(pendingLogin: Boolean) {
        this.pendingLogin = pendingLogin
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root also anchors the loading HUD and the delayed second-stage post.
        rootView = inflater.inflate(R.layout.fragment_discovery_layout, container, false)
        bindViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs refreshRecyclerView from bindViews, because the adapter is built around its inner
        // RecyclerView.
        setupRecyclerView()
        LoadingHud.show(rootView)
        showToast(12)
        // The header must exist before the first stage runs, because that stage inserts at index
        // 1.
        resetHeader()
        scheduleFirstStage()
        refreshRecyclerView?.setOnRefreshListener { onRefreshRequested() }
        refreshRecyclerView?.setOnLoadMoreListener { loadTopicsPage() }
        AdFrequencyController.getInstance().onAdClosed()
    }


    private fun onRefreshRequested() {
        // A refresh starts paging over from page 1 and rebuilds the header before both stages
        // reload.
        pageNumber = 1
        resetHeader()
        scheduleFirstStage()
    }

    private fun scheduleFirstStage() {
        readFirstStageData()
        // The second stage is posted 600 ms later on the root view's message queue rather than
        // being chained to the first stage's result.
        rootView?.postDelayed({ loadSecondStage() }, 600)
    }

    private fun loadSecondStage() {
        readSecondStageData()
    }

    private fun loadTopicsPage() {
        readTopicList()
    }

    fun onLazyLoad() {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible with the toggle enabled clears the pending-login flag, marks the
        // adapter's first item, redraws every row and jumps to the top.
        if (isVisibleToUser && ToggleState.getInstance().isEnabled()) {
            pendingLogin = false
            adapter?.setFirstItemChecked(0)
            adapter?.notifyDataSetChanged()
        }
        if (isVisibleToUser && ToggleState.getInstance().isEnabled()) {
            refreshRecyclerView?.recyclerView?.layoutManager?.scrollToPosition(0)
        }
    }

    private fun readFirstStageData() {
        val bannerSingle = pageRequestHelper.loadBanners(3)
        val trendingSingle = pageRequestHelper.loadTrending()
        val boardSingle = pageRequestHelper.loadMainBoard()
        val subBoardSingle = pageRequestHelper.loadSubBoard()
        // Emits only when all four requests succeed; if any one fails, onError runs and none of
        // the first-stage rows are shown.
        Single.zip(bannerSingle, trendingSingle, boardSingle, subBoardSingle, { bannerResult, trendInfo, mainBoardResult, subBoard ->
            combineFirstStage(bannerResult, trendInfo, mainBoardResult, subBoard)
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<List<BaseItem>> {
            override fun onSuccess(itemObjects: List<BaseItem>) {
                // Inserts after the search header; with an empty list, index 1 would be out of
                // bounds, which is why resetHeader runs first.
                items.addAll(1, itemObjects)
                // Passes the whole items list rather than only the new rows.
                adapter?.addData(items, true)
                LoadingHud.dismiss(rootView)
            }

            override fun onError(e: Throwable) {
                LogUtils.logWtf(LOG_TAG, "[readFirstStageData][onError] message: ${e.message}")
                // The HUD is dismissed on both success and failure, so the spinner never stays up
                // after a failed first load.
                LoadingHud.dismiss(rootView)
                ToastUtils.showCustomLongRes(R.string.unknown_error)
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    private fun readSecondStageData() {
        val bannerSingle = pageRequestHelper.loadBanners(4)
        val topicSingle = pageRequestHelper.loadTopics(pageNumber)
        // combineSecondStage runs inside the zip, so isLoadingMore already holds this response's
        // has_more when onSuccess reads it.
        Single.zip(bannerSingle, topicSingle, { bannerResult, topicResult ->
            combineSecondStage(bannerResult, topicResult)
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<List<BaseItem>> {
            override fun onSuccess(itemObjects: List<BaseItem>) {
                // Example: on page 1, has_more=true moves pageNumber to 2 and calls
                // setLoadFinish(0); has_more=false keeps page 1 and calls setLoadFinish(1).
                if (isLoadingMore) {
                    pageNumber += 1
                    refreshRecyclerView?.setLoadFinish(0)
                } else {
                    refreshRecyclerView?.setLoadFinish(1)
                }
                items.addAll(itemObjects)
                // Unlike the first stage, this passes only the new rows, with false.
                adapter?.addData(itemObjects, false)
            }

            override fun onError(e: Throwable) {
                LogUtils.logWtf(LOG_TAG, "[readSecondStageData][onError] message: ${e.message}")
                ToastUtils.showCustomLongRes(R.string.unknown_error)
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    private fun readTopicList() {
        // buildTopicPage updates isLoadingMore from has_more before onSuccess reads it.
        pageRequestHelper.loadTopics(pageNumber).map { topicResult ->
            buildTopicPage(topicResult)
        }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<List<BaseItem>> {
            override fun onSuccess(itemObjects: List<BaseItem>) {
                if (isLoadingMore) {
                    pageNumber += 1
                    refreshRecyclerView?.setLoadFinish(0)
                } else {
                    refreshRecyclerView?.setLoadFinish(1)
                }
                items.addAll(itemObjects)
                adapter?.addData(itemObjects, false)
            }

            // A failed page is only logged, with no toast and no setLoadFinish call.
            override fun onError(e: Throwable) {
                LogUtils.logWtf(LOG_TAG, "[readTopicList][onError] message: ${e.message}")
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    private fun resetHeader() {
        items.clear()
        // The header row carries the toggle state as it is when the list is rebuilt.
        items.add(SearchViewDTO(ToggleState.getInstance().isEnabled()))
    }

    private fun setupRecyclerView() {
        adapter = DiscoveryAdapter(this, context, refreshRecyclerView?.recyclerView)
        // The grid is six spans wide, so a span size of 6 fills a row and 3 fills half of one.
        val manager = GridLayoutManager(activity, 6)
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions past the adapter's data count, such as extra rows added by the refresh
                // view, fall through to a full-width span.
                if (adapter != null && adapter!!.getDataCount() > position) {
                    val itemType = adapter!!.getItemViewType(position)
                    // items of type 3 take half a row
                    if (itemType == 3) {
                        return SMALL_SPAN
                    }
                }
                return 6
            }
        })
        refreshRecyclerView?.recyclerView?.layoutManager = manager
        refreshRecyclerView?.recyclerView?.addItemDecoration(GridSpacingDecoration())
        refreshRecyclerView?.setAdapter(adapter)
        // Passes 10 to the refresh view's load-more setting.
        refreshRecyclerView?.setOnLoadMoreBottomItemSize(10)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews(rootView: View?) {
        if (rootView == null) {
            return
        }
        refreshRecyclerView = rootView.findViewById(R.id.discovery_refresh_recyclerview)!!
        val refreshView = refreshRecyclerView ?: return
        (refreshView.recyclerView?.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        val lp = refreshView.layoutParams as FrameLayout.LayoutParams
        // The top margin equals the status bar height, so the first row starts below the status
        // bar.
        lp.setMargins(0, ScreenMetrics.getInstance().statusBarHeight, 0, 0)
        refreshView.layoutParams = lp
        refreshView.recyclerView?.setOnTouchListener { v, event -> onRecyclerTouch(v, event) }
        // Keeps up to 20 off-screen rows bound so they come back without rebinding.
        refreshView.recyclerView?.setItemViewCacheSize(20)
        refreshView.recyclerView?.addOnScrollListener(FrescoScrollListener())
    }

    /**
     * Pauses Fresco's image pipeline while a fling settles and resumes it once scrolling is idle;
     * the dragging state changes nothing, so images keep loading while the finger moves the list.
     */
    class FrescoScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // 2: settling, 0: idle
            if (newState == 2 && !Fresco.getImagePipeline().isPaused()) {
                Fresco.getImagePipeline().pause()
            } else if (newState == 0 && Fresco.getImagePipeline().isPaused()) {
                Fresco.getImagePipeline().resume()
            }
        }
    }

    /**
     * Any touch marks a pending login, hides the keyboard and passes 8 to setFirstItemChecked.
     * Returning false leaves the event unconsumed, so the list still scrolls.
     */
    private fun onRecyclerTouch(v: View?, event: MotionEvent?): Boolean {
        pendingLogin = true
        KeyboardUtils.hideKeyboard(activity)
        adapter?.setFirstItemChecked(8)
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Posts IntHolder(0) only when no touch has set the pending flag since the tab was last
        // shown and the toggle is enabled; the scroll to the top happens in every case.
        if (!pendingLogin && ToggleState.getInstance().isEnabled()) {
            EventBus.getDefault().post(IntHolder(0))
        }
        refreshRecyclerView?.recyclerView?.layoutManager?.scrollToPosition(0)
    }

    private fun combineFirstStage(bannerResult: BannerResult, trendInfo: TrendInfo, mainBoardResult: MainBoardResult, subBoard: SubBoard): List<BaseItem> {
        return buildFirstStageItems(bannerResult, trendInfo, mainBoardResult, subBoard)
    }

    private fun combineSecondStage(bannerResult: BannerResult, topicResult: DiscoverTopicResult): List<BaseItem> {
        // Order of rows: an optional banner, a title holding the page description, then one row
        // per topic.
        val hybridItemList = ArrayList<BaseItem>()
        val topBanner = bannerResult.banner
        if (topBanner != null && topBanner.isNotEmpty()) {
            hybridItemList.add(BannerViewDTO(topBanner))
        }
        hybridItemList.add(TitleViewDTO(topicResult.page_description))
        hybridItemList.addAll(buildTopicItems(topicResult.topics))
        // Called for its side effect: it records has_more for readSecondStageData's onSuccess.
        setLoadingMore(topicResult.has_more)
        return hybridItemList
    }

    private fun buildTopicPage(topicResult: DiscoverTopicResult): List<BaseItem> {
        setLoadingMore(topicResult.has_more)
        return buildTopicItems(topicResult.topics)
    }

    private fun buildTopicItems(topics: List<DiscoverTopic>?): List<BaseItem> {
        val hotSpotViewDTOList = ArrayList<BaseItem>()
        if (topics != null) {
            for (topic in topics) {
                // Counts how many recordings at the start of the topic's list are already in the
                // local video database, and stops at the first one that is not. Example: with
                // recordings a, b and c, where a and b are stored, the count is 2, so c is shown.
                var posUZ = 0
                val recordingInfo = topic.recording_info
                if (recordingInfo != null) {
                    for (videoInfo in recordingInfo) {
                        // This database lookup runs inside the Rx mapping, once for each recording
                        // checked.
                        val latestVideo = VideoDatabase.getInstance().videoDao().findByRecordingId(videoInfo.recording_id)
                        if (null == latestVideo) {
                            break
                        }
                        posUZ += 1
                    }
                }

                // every video is already stored: fall back to the first one
                if (posUZ >= topic.recording_info!!.size) {
                    posUZ = 0
                }

                // The row keeps the chosen index together with the recording at that index and the
                // topic info.
                val hotSpotViewDTO = HotSpotViewDTO(posUZ, topic.recording_info!![posUZ], topic.topic_info!!)
                hotSpotViewDTOList.add(hotSpotViewDTO)
            }
        }
        return hotSpotViewDTOList
    }



    private fun buildFirstStageItems(bannerResult: BannerResult, trendInfo: TrendInfo, mainBoardResult: MainBoardResult, subBoard: SubBoard): List<BaseItem> {
        val viewObjects = ArrayList<BaseItem>()
        val topBanner = bannerResult.banner
        if (topBanner != null && topBanner.isNotEmpty()) {
            viewObjects.add(BannerViewDTO(topBanner))
        }
        // Example: five trends chunk into rows of 2, 2 and 1, so one title plus three
        // HotTopicViewDTO rows.
        val hotList = trendInfo.results
        if (hotList != null && hotList.isNotEmpty()) {
            val trendTitle = getString(R.string.search_trend)
            viewObjects.add(TitleViewDTO(trendTitle))
            val hotDataChunks = hotList.chunked(2)
            for (hotDataList in hotDataChunks) {
                val hotTopic = HotTopicViewDTO(hotDataList)
                viewObjects.add(hotTopic)
            }
        }
        val mainBoard = mainBoardResult.main_board
        if (mainBoard != null && mainBoard.isNotEmpty()) {
            viewObjects.add(MainBoardViewDTO(mainBoard))
        }

        val linkViewDTO = buildLinkSection(subBoard.h5_links)
        if (null != linkViewDTO) {
            viewObjects.add(linkViewDTO)
        }

        // The sub-board row is added every time, even when every other section is empty.
        viewObjects.add(SubBoardViewDTO(subBoard))
        return viewObjects
    }

    /**
     * Merges at most two link entries into one RankingData. Music entries fill the name, title and
     * icon fields; faceu entries fill the cover, link and tag fields. A later entry of the same
     * type overwrites an earlier one, and entries of any other type are ignored.
     */
    private fun buildLinkSection(h5Links: List<H5Links>?): RankingViewDTO? {
        val rankingData = RankingData()
        if (h5Links != null) {
            for (h5Link in h5Links) {
                if (MUSIC_BOARD_TYPE == h5Link.board_type) {
                    rankingData.nameText = h5Link.description
                    rankingData.titleText = h5Link.url
                    rankingData.iconUrl = h5Link.board_type
                    continue
                }
                if (FACEU_BOARD_TYPE == h5Link.board_type) {
                    rankingData.coverUrl = h5Link.description
                    rankingData.linkUrl = h5Link.url
                    rankingData.tagText = h5Link.board_type
                }
            }
        }
        // Returns null unless a music entry set a non-blank titleText or a faceu entry set a
        // non-blank linkUrl. Example: a single faceu entry with a URL still yields a section.
        return if (rankingData.titleText.isNullOrBlank() && rankingData.linkUrl.isNullOrBlank()) {
            null
        } else {
            RankingViewDTO(rankingData)
        }
    }

    companion object {
        private val LOG_TAG = DiscoveryFragment::class.simpleName
        private const val FACEU_BOARD_TYPE = "faceu"
        private const val MUSIC_BOARD_TYPE = "music"
        /**
         * Half of the six-span row, so two of these items share a row.
         */
        private const val SMALL_SPAN = 3
        private const val MEDIUM_SPAN = 4
    }
}
