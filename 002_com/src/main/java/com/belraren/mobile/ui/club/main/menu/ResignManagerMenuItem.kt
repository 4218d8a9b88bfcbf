package com.belraren.mobile.ui.club.main.menu

/**
 * Only admins see it, placed last before the cancel entry.
 */
class ResignManagerMenuItem(title: String) : MenuItem(title)
