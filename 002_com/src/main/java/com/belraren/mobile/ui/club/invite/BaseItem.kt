/*
 * Base row type whose viewType selects the holder that displays it.
 */
package com.belraren.mobile.ui.club.invite

open class BaseItem(open val viewType: Int)
