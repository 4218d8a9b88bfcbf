/*
 * A menu row whose applicationCount is shown as a count badge.
 */
package com.belraren.mobile.ui.club.main.menu

class ApprovalMenuItem(title: String, var applicationCount: Int = 0) : MenuItem(title)
