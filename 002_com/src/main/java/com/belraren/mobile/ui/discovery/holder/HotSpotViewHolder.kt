/*
 * Holds the title text view of a hot-spot row, which the constructor finds once, and sets its text
 * on demand through setTitle.
 */
package com.belraren.mobile.ui.discovery.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belraren.shortvideo.R

class HotSpotViewHolder: RecyclerView.ViewHolder {

    private var titleView :TextView

    constructor(itemView: View) : super(itemView) {
        titleView = itemView.findViewById(R.id.hot_spot_title)!!
    }

    fun setTitle(title :String) {
        titleView.text = title
    }
}
