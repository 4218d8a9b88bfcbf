/*
 * Opens the personal page for the user id given by the member list, through the list view's
 * context.
 */
package com.belraren.mobile.ui.club.main

import app.util.NavigationUtils

internal class ClubOwnerClickHandler(private val view: ClubUserListView) : (String) -> Unit {
    override fun invoke(it: String) {
        NavigationUtils.navigateToPersonal(
            view.context,
            it
        )
    }

}
