package com.belraren.mobile.ui.wall.view.adapter;

import android.view.View;

/**
 * The position is the adapter position read when the click happens.
 */
public interface ItemClickListener {
    /**
     * item的点击监听
     * @param view
     * @param position
     */
	void onItemClick(View view, int position);

}
