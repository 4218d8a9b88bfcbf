/*
 * A menu row offered only to club owners for managing members.
 */
package com.belraren.mobile.ui.club.main.menu

class ManageMemberMenuItem(title: String) : MenuItem(title)
