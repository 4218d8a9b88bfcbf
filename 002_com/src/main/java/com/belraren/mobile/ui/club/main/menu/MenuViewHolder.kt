/*
 * Draws one menu row: its title, the cancel or normal text color, and a count badge on an approval
 * row.
 */
package com.belraren.mobile.ui.club.main.menu

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belraren.shortvideo.R

class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: MenuItem) {
        itemView.findViewById<TextView>(R.id.item_title).run {
            text = item.title
            setTextColor(resolveTextColor(item))
        }
        bindApplicationCount(item)
    }

    private fun resolveTextColor(item: MenuItem): Int {
        val colorId = if (item is CancelMenuItem) R.color.color_club_menu_cancel_button_title
        else R.color.color_club_menu_normal_button_title

        return ContextCompat.getColor(itemView.context, colorId)
    }

    private fun bindApplicationCount(item: MenuItem) {
        itemView.findViewById<TextView>(R.id.tv_application_count).run {
            // The badge is hidden for non-approval rows and for a zero count. Setting GONE
            // explicitly stops a recycled view from keeping an earlier badge.
            if (item !is ApprovalMenuItem || item.applicationCount == 0) {
                visibility = View.GONE
                return
            }

            visibility = View.VISIBLE

            // Counts above 99 are clamped in the item itself, so 150 is shown as 99 and stays 99
            // on later binds until a new count is set.
            if (item.applicationCount > 99) {
                item.applicationCount = 99
            }
            text = item.applicationCount.toString()
        }
    }

}
