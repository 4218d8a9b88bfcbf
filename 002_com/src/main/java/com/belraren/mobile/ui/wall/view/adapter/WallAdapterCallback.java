/*
 * Declares an empty interface that has no methods to implement.
 */
package com.belraren.mobile.ui.wall.view.adapter;

public interface WallAdapterCallback {
}
