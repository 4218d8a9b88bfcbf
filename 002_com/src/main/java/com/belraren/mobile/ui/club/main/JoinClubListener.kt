/*
 * Callback a host implements to hear that a join attempt changed the club's state.
 */
package com.belraren.mobile.ui.club.main

interface JoinClubListener {

    fun onJoinRequested()
}
