package com.belraren.mobile.ui.club.main.menu

/**
 * Admins and plain members get it; owners are never offered quitting.
 */
class QuitClubMenuItem(title: String) : MenuItem(title)
