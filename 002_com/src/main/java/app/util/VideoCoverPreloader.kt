/*
 * Registers request headers for a private video's cover images and video stream ahead of loading,
 * keyed by each URL. For every video whose isPrivateVideo() is true and whose verify object is
 * present, each of five cover URLs is paired with a header map holding the matching verify field
 * and the owner's user_id, then handed to ImageLoaderHelper. The video URL gets the same kind of
 * pair through LangApplication. Other videos pass through without effect.
 */
package app.util

import com.google.common.collect.Maps
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.model.video.VideoInfo
import com.belraren.mobile.ui.LangApplication

class VideoCoverPreloader {
    companion object {
        fun preloadList(list: List<VideoInfo>) {
            // An empty list does nothing; each element gets cover and video headers in turn.
            if (list.isNotEmpty()) {
                for (videoInfo in list) {
                    preloadCovers(videoInfo)
                    preloadVideo(videoInfo)
                }
            }
        }

        fun preload(videoInfo: VideoInfo?) {
            // Null input is ignored; otherwise this does the same per-video work as preloadList.
            if (videoInfo != null) {
                preloadCovers(videoInfo)
                preloadVideo(videoInfo)
            }
        }

        private fun preloadCovers(videoInfo: VideoInfo?) {
            if (videoInfo != null && videoInfo.isPrivateVideo()) {
                val verify = videoInfo.verify
                if (verify != null) {
                    var headers: MutableMap<String, String>?

                    headers = Maps.newHashMap()
                    headers["verify"] = verify.dynamic_cover_url ?: ""
                    headers["user-id"] = videoInfo.user_id
                    ImageLoaderHelper.putCacheEntry(videoInfo.dynamic_cover_url, headers)

                    headers = Maps.newHashMap()
                    headers["verify"] = verify.small_static_cover_url ?: ""
                    headers["user-id"] = videoInfo.user_id
                    ImageLoaderHelper.putCacheEntry(videoInfo.small_static_cover_url, headers)

                    headers = Maps.newHashMap()
                    headers["verify"] = verify.small_dynamic_cover_url ?: ""
                    headers["user-id"] = videoInfo.user_id
                    ImageLoaderHelper.putCacheEntry(videoInfo.small_dynamic_cover_url, headers)

                    headers = Maps.newHashMap()
                    headers["verify"] = verify.static_cover_url ?: ""
                    headers["user-id"] = videoInfo.user_id
                    ImageLoaderHelper.putCacheEntry(videoInfo.static_cover_url, headers)

                    headers = Maps.newHashMap()
                    headers["verify"] = verify.first_static_cover_url ?: ""
                    headers["user-id"] = videoInfo.user_id
                    ImageLoaderHelper.putCacheEntry(videoInfo.first_static_cover_url, headers)
                }
            }
        }

        private fun preloadVideo(videoInfo: VideoInfo?) {
            if (videoInfo != null && videoInfo.isPrivateVideo()) {
                val verify = videoInfo.verify
                if (verify != null) {
                    // The video_url token goes to LangApplication instead of the image cache.
                    val headers = Maps.newHashMap<String, String>()
                    headers["verify"] = verify.video_url ?: ""
                    headers["user-id"] = videoInfo.user_id
                    LangApplication.putHeaders(videoInfo.video_url, headers)
                }
            }
        }
    }
}
