package com.belraren.mobile.ui.wall.callback

/**
 * Story wall item callback with tag handling
 */
interface ItemCallback :
        WallItemActionListener,
        TagCallback
