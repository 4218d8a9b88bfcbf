/*
 * Carries one mutable flag about showing the history list, as a BaseItem built with 2; changing it
 * changes equals and hashCode.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.ui.club.invite.BaseItem

data class SearchViewDTO(var displayHistoryList: Boolean) : BaseItem(2) {
    override fun toString(): String {
        return "SearchViewDTO(displayHistoryList=$displayHistoryList)"
    }
}
