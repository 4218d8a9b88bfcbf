/*
 * Declares no members, so it holds no state and no behaviour.
 */
package com.belraren.mobile.ui.video;

public class VideoPlaceholder2 {
}
