/*
 * Supplies the id and the role for the current club.
 */
package com.belraren.mobile.ui.comment.visibility

interface ClubContext {

    val clubId: String
    val clubRole: Int

}
