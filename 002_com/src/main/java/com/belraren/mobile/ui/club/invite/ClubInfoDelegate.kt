package com.belraren.mobile.ui.club.invite

/**
 * InviteUserFragment takes this from its host context in onAttach.
 */
interface ClubInfoDelegate {
    /**
     * @return club id.
     */
    val clubId: String

    /**
     * @return type of club.
     */
    val clubType: Int
}
