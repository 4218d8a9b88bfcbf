/*
 * Holds a list of trend results as one BaseItem built with the number 8.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.model.search.TrendInfo
import com.belraren.mobile.ui.club.invite.BaseItem

data class HotTopicViewDTO(val topics: List<TrendInfo.TrendResultInfo>) :
    BaseItem(8) {
    override fun toString(): String {
        return "HotTopicViewDTO(topics=$topics)"
    }
}
