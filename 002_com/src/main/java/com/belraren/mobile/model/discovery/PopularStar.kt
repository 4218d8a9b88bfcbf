/*
 * Describes one popular user in a SubBoardItem, along with that user's newest videos.
 */
package com.belraren.mobile.model.discovery

class PopularStar {
    var user_id: String? = null
    var nick_name: String? = null
    var avatar: String? = null
    var rank: String? = null
    var effect: Long
    var type_image: String? = null
    var newest: List<NewestVideo>? = null

    /**
     * effect is declared without an initializer, so this block gives it 0.
     */
    init {
        effect = 0L
    }
}
