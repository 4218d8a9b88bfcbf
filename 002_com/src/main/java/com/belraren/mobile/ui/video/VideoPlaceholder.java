/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.belraren.mobile.ui.video;

public class VideoPlaceholder {
}
