/*
 * Holds one title string as a BaseItem built with the number 5.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.ui.club.invite.BaseItem

data class TitleViewDTO(val title: String) : BaseItem(5) {
    override fun toString(): String {
        return "TitleViewDTO(title=$title)"
    }
}
