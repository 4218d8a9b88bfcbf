/*
 * Sealed root of every menu row kind; title is the text shown.
 */
package com.belraren.mobile.ui.club.main.menu

sealed class MenuItem(val title: String)
