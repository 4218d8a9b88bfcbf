/*
 * Shows club members as a list of avatars, one row per string, with each string handed to the
 * shared image loader for display in that row's drawee view.
 */
package com.belraren.mobile.ui.club.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.shortvideo.R

class MemberAdapter : RecyclerView.Adapter<MemberAdapter.ViewHolder>() {

    private val members = ArrayList<String>()

    override fun getItemCount(): Int {
        return members.size
    }

    /**
     * Copies the given strings into the adapter's own list, replacing the old ones, so later
     * changes to the caller's list don't show. Every row is then rebound, and an empty list clears
     * the view.
     */
    fun setMembers(newMembers: List<String>) {
        members.run {
            clear()
            addAll(newMembers)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_club_member, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.loadAvatar(members[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var avatar: SimpleDraweeView = itemView.findViewById(R.id.avatar)

        fun loadAvatar(newAvatar: String) {
            ImageLoaderHelper.getLoader().displayImage(newAvatar, avatar)
        }
    }
}
