package com.belraren.mobile.ui.club.main.menu

/**
 * Listed first for owners and admins; plain members never get it.
 */
class PostAnnouncementMenuItem(title: String) : MenuItem(title)
