/*
 * One sub-board with its url, name and board_type, and its PopularStar entries under recordings.
 */
package com.belraren.mobile.model.discovery

class SubBoardItem {
    var url: String? = null
    var name: String? = null
    var recordings: List<PopularStar>? = null
    var board_type: String? = null
}
