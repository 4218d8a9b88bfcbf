/*
 * A menu row for managing the club's black list.
 */
package com.belraren.mobile.ui.club.main.menu

class BlackListMenuItem(title: String) : MenuItem(title)
