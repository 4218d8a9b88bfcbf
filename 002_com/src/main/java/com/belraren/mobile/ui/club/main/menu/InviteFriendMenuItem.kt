/*
 * A menu row for inviting friends to the club.
 */
package com.belraren.mobile.ui.club.main.menu

class InviteFriendMenuItem(title: String) : MenuItem(title)
