/*
 * Supplies the wall type, permission flags and current-user checks to view holders.
 */
package com.belraren.mobile.ui.wall.view.adapter

interface WallInfoProvider {

    fun canManageStory(): Boolean

    fun isCurrentUser(userId: String): Boolean

    fun getWallType(): Int

    fun isAllowed(): Boolean
}
