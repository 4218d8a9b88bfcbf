package com.belraren.mobile.ui.club.main

import com.belraren.mobile.model.club.ClubInfo

class JoinClubAdapter(clubInfo: ClubInfo?, joinAction: (() -> Unit)?) : ClubDetailAdapter(clubInfo, joinAction) {

    override fun createItemTypes(): List<Int> {
        // These are the item types shown, in this order.
        return listOf(1, 2, 4, 8)
    }

    fun updateClubInfo(newClubInfo: ClubInfo) {
        // clubInfo is replaced before itemTypes is reassigned with a new list holding the same
        // types; the rows are then bound again (the join button and the status line below it).
        clubInfo = newClubInfo
        this.itemTypes = itemTypes.toList()
        notifyDataSetChanged()
    }
}
