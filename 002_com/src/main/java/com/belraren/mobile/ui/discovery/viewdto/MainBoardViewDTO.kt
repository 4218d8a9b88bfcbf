/*
 * Holds a list of main boards as one BaseItem built with the number 6; nothing here rejects an
 * empty list.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.model.discovery.MainBoard
import com.belraren.mobile.ui.club.invite.BaseItem

data class MainBoardViewDTO(val data: List<MainBoard>) :
    BaseItem(6) {
    override fun toString(): String {
        return "MainBoardViewDTO(data=$data)"
    }
}
