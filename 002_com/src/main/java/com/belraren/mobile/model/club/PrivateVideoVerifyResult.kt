package com.belraren.mobile.model.club

import com.belraren.mobile.model.video.VerifyInfo

/** A club-private recording once the viewer is verified: its verify state and playable urls. */
class PrivateVideoVerifyResult {
    var verify: VerifyInfo? = null
    var video_url: String? = null
    var long_video_url: String? = null
    var small_static_cover_url: String? = null
    var small_dynamic_cover_url: String? = null
    var static_cover_url: String? = null
    var dynamic_cover_url: String? = null
    var first_static_cover_url: String? = null
}
