/*
 * Sets each discovery list row's outer spacing from its adapter view type: 7.5 dp on the left and
 * right, plus a bottom gap that depends on the type.
 */
package com.belraren.mobile.ui.discovery

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils

/**
 * discovery列表装饰器
 */
class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rows outside the adapter's data range, including the -1 position of a detached view,
        // keep whatever offsets they already had.
        val adapter = parent.adapter as DiscoveryAdapter?
        val position = parent.getChildAdapterPosition(view)
        if (adapter != null && adapter.getDataCount() > 0 && position < adapter.getDataCount() && position >= 0) {
            val itemViewType = adapter.getItemViewType(position)
            val spanHorizontal = DensityUtils.dpToPx(7.5f, view.context)
            when (itemViewType) {
                // Types 1, 4, 6 and 7 get the largest bottom gap of 30 dp.
                1, 4, 6, 7 -> {
                    outRect.bottom = DensityUtils.dpToPx(30f, view.context)
                    outRect.right = spanHorizontal
                    outRect.left = spanHorizontal
                    outRect.top = 0
                }
                2 -> {
                    outRect.bottom = DensityUtils.dpToPx(20f, view.context)
                    outRect.right = spanHorizontal
                    outRect.left = spanHorizontal
                    outRect.top = 0
                }
                // Type 3 is also the half-width type in the fragment's span lookup, so these gaps
                // apply to each half-row cell.
                3, 5 -> {
                    outRect.bottom = DensityUtils.dpToPx(15f, view.context)
                    outRect.right = spanHorizontal
                    outRect.left = spanHorizontal
                    outRect.top = 0
                }
                else -> {
                    outRect.bottom = 0
                    outRect.left = 0
                    outRect.right = 0
                    outRect.top = 0
                }
            }
        }
    }
}
