/*
 * A club context that also exposes the current user's id.
 */
package com.belraren.mobile.ui.comment.visibility

interface UserClubContext : ClubContext {

    val userId: String

}
