/*
 * Declares an empty class with no members or behavior.
 */
package com.belraren.mobile.ui.video

class VideoUiHelper
