/*
 * Keeps an enabled flag for each of the four story wall action buttons. applyState overwrites all
 * four at once for a recognised club type, and isEnabled reads them back. The flags persist
 * between calls, so an owner keeps its last state until the next recognised type.
 */
package com.belraren.mobile.ui.wall.view.adapter

class ActionButtonStates {

    /**
     * Starts with every button enabled, the same as the type 0 case.
     */
    private val buttonStates = hashMapOf(
        StoryWallActionButton.ROCKET to true,
        StoryWallActionButton.LIKE to true,
        StoryWallActionButton.COMMENT to true,
        StoryWallActionButton.SHARE to true,
    )

    // type is the club type; any other value leaves the states unchanged
    fun applyState(type: Int,isAllowed: Boolean) {
        when(type) {
            1 -> {
                buttonStates[StoryWallActionButton.ROCKET] = false
                buttonStates[StoryWallActionButton.LIKE] = isAllowed
                buttonStates[StoryWallActionButton.COMMENT] = isAllowed
                buttonStates[StoryWallActionButton.SHARE] = isAllowed

            }

            // Like type 1, except that share is also forced off: applyState(2, true) leaves only
            // like and comment enabled.
            2 -> {
                buttonStates[StoryWallActionButton.ROCKET] = false
                buttonStates[StoryWallActionButton.LIKE] = isAllowed
                buttonStates[StoryWallActionButton.COMMENT] = isAllowed
                buttonStates[StoryWallActionButton.SHARE] = false
            }

            -1 -> {
                buttonStates[StoryWallActionButton.ROCKET] = false
                buttonStates[StoryWallActionButton.LIKE] = false
                buttonStates[StoryWallActionButton.COMMENT] = false
                buttonStates[StoryWallActionButton.SHARE] = false
            }
            0 -> {
                buttonStates[StoryWallActionButton.ROCKET] = true
                buttonStates[StoryWallActionButton.LIKE] = true
                buttonStates[StoryWallActionButton.COMMENT] = true
                buttonStates[StoryWallActionButton.SHARE] = true
            }
        }
    }

    fun isEnabled(button: StoryWallActionButton):Boolean {
        // Only a button outside the four initial keys misses the map and throws.
        return buttonStates[button] ?: throw Exception("type not support")
    }
}
