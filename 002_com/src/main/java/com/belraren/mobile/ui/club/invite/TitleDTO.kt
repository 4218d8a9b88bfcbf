/*
 * Section heading row; its title is shown and passed to the invite listener.
 */
package com.belraren.mobile.ui.club.invite

data class TitleDTO(override val viewType: Int, val title: String) : BaseItem(viewType)
