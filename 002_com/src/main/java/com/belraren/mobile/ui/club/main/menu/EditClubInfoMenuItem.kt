/*
 * A menu row offered to club owners for editing club info.
 */
package com.belraren.mobile.ui.club.main.menu

class EditClubInfoMenuItem(title: String) : MenuItem(title)
