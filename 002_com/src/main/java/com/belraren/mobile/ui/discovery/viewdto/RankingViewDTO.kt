/*
 * Wraps a RankingData in a BaseItem built with 4; RankingData is a plain class, so equality
 * compares it by identity.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.ui.club.invite.BaseItem

data class RankingViewDTO(val data: RankingData) : BaseItem(4) {

    override fun toString(): String {
        return "RankingViewDTO(data=$data)"
    }
}
