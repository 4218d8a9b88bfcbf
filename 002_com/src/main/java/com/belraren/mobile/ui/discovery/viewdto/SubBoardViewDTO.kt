/*
 * Holds a single SubBoard as one BaseItem built with the number 7.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.model.discovery.SubBoard
import com.belraren.mobile.ui.club.invite.BaseItem

data class SubBoardViewDTO(val subBoard: SubBoard) :
    BaseItem(7) {
    override fun toString(): String {
        return "SubBoardViewDTO(subBoard=$subBoard)"
    }
}
