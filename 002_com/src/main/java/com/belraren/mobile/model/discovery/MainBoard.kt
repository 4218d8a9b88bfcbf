/*
 * A Serializable board of HotVideo recordings with its url, board_type, name and tag text color.
 */
package com.belraren.mobile.model.discovery

import java.io.Serializable

class MainBoard : Serializable {
    var recordings: List<HotVideo>? = null
    var url: String? = null
    var board_type: String? = null
    var name: String? = null
    var tag_text_color: String? = null
}
