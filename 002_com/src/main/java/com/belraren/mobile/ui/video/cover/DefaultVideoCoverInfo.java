/*
 * Subclass of VideoCoverInfo that adds no fields or behavior of its own.
 */
package com.belraren.mobile.ui.video.cover;

public class DefaultVideoCoverInfo extends VideoCoverInfo {

}
