/*
 * Gives callers access to the TextureView a host owns.
 */
package com.belraren.mobile.ui.wall.view;

import android.view.TextureView;

public interface TextureHost {
    TextureView getTextureView();
}
