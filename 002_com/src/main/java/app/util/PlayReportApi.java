/*
 * Builds form parameters for play reports and ad-play reports and sends both through the same
 * reportView endpoint of VideoApi, which is created from the shared Retrofit client. The video id
 * is passed apart from the parameter map.
 */
package app.util;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.ui.video.VideoApi;

import app.net.RetrofitClient;
import app.log.StringUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class PlayReportApi {


	/**
	 * 上报播放时长
	 */
	public static Observable<GeneralResponse<Object>> reportPlay(String vid, final int frequency, long playTime){

		// The frequency goes out as a string under "f", while play_time stays a long.
		String afrequency = String.valueOf(frequency);
		Map<String, Object> params = new HashMap<>();
		params.put("play_time", playTime);
		params.put("f", afrequency);
		return getService().reportView(vid, params);
	}

	/**
	 * 上报广告播放
	 *
	 * @param vid 视频id
	 * @param playTime 播放时长
	 * @param frequency 播放次数
	 * @param tid tid，为空时不上报
	 * @param pushId 推送id，为空时不上报
	 * @param isAd 是否是广告
	 * @param isAdT is_ad_t 标记
	 * @param adId 广告id，为空时不上报
	 * @return Observable<GeneralResponse<Object>>
	 */
	public static Observable<GeneralResponse<Object>> reportAdPlay(String vid, long playTime, final int frequency,
			String tid, String pushId, boolean isAd, boolean isAdT, String adId){

		String afrequency = String.valueOf(frequency);
		Map<String, Object> params = new HashMap<>();
		params.put("play_time", playTime);
		params.put("f", afrequency);
		// Both ad flags are always sent as booleans. The three ids below are added only when
		// StringUtils.isEmpty reports them non-empty, so an empty id is left out rather than sent
		// blank.
		params.put("is_ad", isAd);
		params.put("is_ad_t", isAdT);
		boolean isValidAdId = !StringUtils.isEmpty(adId);
		boolean isValidPushId = !StringUtils.isEmpty(pushId);
		if (!StringUtils.isEmpty(tid)) {
			params.put("tid", tid);
		}
		if (isValidPushId) {
			params.put("push_id", pushId);
		}
		if (isValidAdId) {
			params.put("ad_id", adId);
		}
		return getService().reportView(vid, params);
	}

	private static VideoApi getService() {
		// A new service proxy is created on every call; no instance is cached here.
		return RetrofitClient.getRetrofit().create(VideoApi.class);
	}
}
