package com.belraren.mobile.ui.wall.callback

import com.belraren.mobile.ui.wall.view.adapter.StoryWallActionListener

/**
 * List callback
 */
interface ListCallback :
        StoryWallActionListener,
        MoreActionListener,
        TagCallback
