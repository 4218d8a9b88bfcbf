package com.belraren.mobile.ui.wall.view.adapter

/**
 * The four action buttons of a story card; a disabled one is reported through
 * StoryWallActionListener.onActionClicked.
 */
enum class StoryWallActionButton {
    ROCKET, LIKE, COMMENT, SHARE
}
