/*
 * The closing menu row, drawn in its own text color.
 */
package com.belraren.mobile.ui.club.main.menu

class CancelMenuItem(title: String) : MenuItem(title)
