/*
 * Holds a video's ids, description, cover image URLs in several sizes and formats, video URL and
 * subtitle info, all as nullable strings that default to empty.
 */
package com.belraren.mobile.model.video

class BaseVideoInfo {
    var recording_id: String? = ""
    var description: String? = ""

    var user_id: String? = ""
    var static_cover_url: String? = ""
    var small_static_cover_url: String? = ""
    var dynamic_cover_url: String? = ""
    var small_dynamic_cover_url: String? = ""
    var jpg_cover_url: String? = ""

    var video_url: String? = ""
    var subtitle_info: String? = ""
}
