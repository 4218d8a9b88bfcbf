/*
 * Turns the discovery-screen and trending-topic requests into RxJava Singles that emit only the
 * unwrapped payload. Each load method builds a service from the shared Retrofit instance, sets the
 * call's scheduler, and maps the GeneralResponse envelope through a private extract function. Each
 * extract function calls validate and then casts data to the result type. Any exception thrown
 * there, whether from the null checks, validate or the cast, is delivered as the Single's error
 * rather than thrown to the caller.
 */
package app.repository

import app.net.RetrofitClient
import app.network.download.SchedulerTransformers
import com.belraren.library.http.response.GeneralResponse
import com.belraren.mobile.model.discovery.BannerResult
import com.belraren.mobile.model.discovery.DiscoverTopicResult
import com.belraren.mobile.model.discovery.MainBoardResult
import com.belraren.mobile.model.discovery.SubBoard
import com.belraren.mobile.model.search.TrendInfo
import com.belraren.mobile.ui.search.api.SearchApi
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class DiscoveryApi {

    fun loadBanners(type: Int): Single<BannerResult> {
        // The service interface is created anew from the Retrofit instance on every call, and the
        // request runs on the io scheduler.
        return RetrofitClient.getRetrofit().create(com.belraren.mobile.ui.web.api.DiscoverApi::class.java)
                .getBanner(type)
                .subscribeOn(Schedulers.io())
                .map(::extractBanner)
    }

    fun loadTopics(position: Int): Single<DiscoverTopicResult> {
        return RetrofitClient.getRetrofit().create(com.belraren.mobile.ui.web.api.DiscoverApi::class.java)
                .getTopics(position, 10)
                .subscribeOn(Schedulers.io())
                .map(::extractTopicList)
    }

    fun loadSubBoard(): Single<SubBoard> {
        return RetrofitClient.getRetrofit().create(com.belraren.mobile.ui.web.api.DiscoverApi::class.java)
                .getSubBoard()
                .subscribeOn(Schedulers.io())
                .map(::extractSubBoard)
    }

    fun loadMainBoard(): Single<MainBoardResult> {
        return RetrofitClient.getRetrofit().create(com.belraren.mobile.ui.web.api.DiscoverApi::class.java)
                .getMainBoard()
                .subscribeOn(Schedulers.io())
                .map(::extractMainBoard)
    }

    fun loadTrending(): Single<TrendInfo> {
        return RetrofitClient.getRetrofit().create(SearchApi::class.java)
                .getTrendingTopic()
                .compose(SchedulerTransformers.observableSchedulers())
                .map(::extractTrend)
    }

    private fun extractBanner(it: GeneralResponse<BannerResult>): BannerResult {
        // A null payload fails here with NullPointerException before validate runs, so it is
        // rejected even when validate would pass.
        if (it.data == null) throw NullPointerException()
        it.validate()
        return it.data as BannerResult
    }

    private fun extractTrend(it: GeneralResponse<TrendInfo>): TrendInfo {
        it.validate()
        return it.data as TrendInfo
    }

    private fun extractTopicList(it: GeneralResponse<DiscoverTopicResult>): DiscoverTopicResult {
        if (it.data == null) throw NullPointerException()
        it.validate()
        return it.data as DiscoverTopicResult
    }

    private fun extractSubBoard(response: GeneralResponse<SubBoard>): SubBoard {
        // There is no explicit null check here, so a null payload that passes validate makes the
        // cast below throw instead.
        response.validate()
        return response.data as SubBoard
    }

    private fun extractMainBoard(response: GeneralResponse<MainBoardResult>): MainBoardResult {
        response.validate()
        return response.data as MainBoardResult
    }

}
