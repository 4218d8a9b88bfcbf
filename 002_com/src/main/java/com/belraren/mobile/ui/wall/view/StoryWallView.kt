/*
 * Receiver for DeleteStoryPresenter: the deleted story id plus a message, or an error message.
 */
package com.belraren.mobile.ui.wall.view

interface StoryWallView {
    fun onStoryDeleted(storyId: String?, result: String?)

    fun showError(message: String?)

}
