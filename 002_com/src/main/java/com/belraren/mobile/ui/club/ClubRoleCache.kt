/*
 * Keeps an in-memory map from club id to the user's role, filled from club info and queried for
 * owner or admin rights; entries stay until replaced or cleared.
 */
package com.belraren.mobile.ui.club

import com.belraren.mobile.model.club.ClubInfo

object ClubRoleCache {
    private const val UNKNOWN: Int = -1
    private const val MEMBER: Int = 3
    private const val ADMIN: Int = 2
    private const val OWNER: Int = 1
    private val clubRoles = LinkedHashMap<String, Int>()
    /**
     * Owner is checked first, so a club flagged both owner and admin is cached as owner.
     */
    private fun resolveRole(clubInfo: ClubInfo): Int = when {
        clubInfo.isUserClubOwner -> OWNER
        clubInfo.isUserClubAdmin -> ADMIN
        else -> MEMBER
    }

    /**
     * An empty list wipes every cached role, but a non-empty list only adds or overwrites entries,
     * so clubs missing from it keep their old role.
     */
    fun updateAll(clubInfoList: List<ClubInfo>) {
        if (clubInfoList.isEmpty()) {
            clear()
            return
        }
        clubInfoList.forEach { clubInfo -> updateClub(clubInfo) }
    }

    fun updateClub(clubInfo: ClubInfo) {
        clubRoles[clubInfo.club_id] = resolveRole(clubInfo)
    }

    fun clear() = clubRoles.clear()
    fun isOwnerOrAdmin(clubId: String): Boolean {
        // A club never cached counts as neither owner nor admin.
        val role = clubRoles.getOrElse(clubId) { UNKNOWN }
        return role == ADMIN || role == OWNER
    }
}
