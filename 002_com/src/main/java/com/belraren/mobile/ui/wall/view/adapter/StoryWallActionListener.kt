/*
 * Combines two callback interfaces and adds onActionClicked for a StoryWallActionButton.
 */
package com.belraren.mobile.ui.wall.view.adapter

import com.belraren.mobile.ui.wall.callback.WallActionListener

interface StoryWallActionListener: WallAdapterCallback,WallActionListener {

    fun onActionClicked(action: StoryWallActionButton)
}
