/*
 * Holds six mutable text and URL strings, each null until a caller sets it.
 */
package com.belraren.mobile.ui.discovery.viewdto

class RankingData {
    var nameText: String? = null
    var titleText: String? = null
    var tagText: String? = null
    var iconUrl: String? = null
    var coverUrl: String? = null
    var linkUrl: String? = null
}
