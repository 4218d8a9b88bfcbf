/*
 * Feeds the club settings menu rows to a RecyclerView. setClubInfo rebuilds the rows from the
 * user's role and the club type. A tap on a row hands its MenuItem to the Listener, and
 * updateApprovalCount changes the badge on the approval row. Binding, clicks and count updates all
 * read one private list, so the menu stays empty until setClubInfo has run.
 */
package com.belraren.mobile.ui.club.main.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AnimationHelper
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.shortvideo.R

class MenuAdapter(val context: Context, val listener: Listener) : RecyclerView.Adapter<MenuViewHolder>() {

    interface Listener {
        fun onMenuItemClick(item: MenuItem)
    }

    private val items = mutableListOf<MenuItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_club_main_page_setting_menu, parent, false)
        ).apply {
            // Taps are dropped when AnimationHelper.isDoubleClick() returns true. A holder at
            // NO_POSITION is also skipped, so items is never indexed with -1.
            itemView.setOnClickListener {
                if (AnimationHelper.isDoubleClick()) {
                    return@setOnClickListener
                }
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                listener.onMenuItemClick(items[position])
            }
        }
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Replaces all rows. Call it again whenever the club info or the user's role changes, because
     * the rows are not rebuilt on their own.
     */
    fun setClubInfo(clubInfo: ClubInfo) {
        buildItems(clubInfo)
    }

    /**
     * Sets the count on the first ApprovalMenuItem and refreshes only that row. When there is no
     * approval row, as in a plain member's menu, nothing changes.
     */
    fun updateApprovalCount(count: Int) {
        items.forEachIndexed { index, item ->
            if (item !is ApprovalMenuItem) {
                return@forEachIndexed
            }
            item.applicationCount = count
            notifyItemChanged(index)
            // This plain return leaves updateApprovalCount itself, not just the lambda, so rows
            // after the first approval row are never scanned.
            return
        }
    }

    private fun buildItems(info: ClubInfo) {
        items.clear()
        // Row sets by role: the owner gets six rows plus Cancel, with no Quit. An admin gets six
        // rows including Quit and Resign plus Cancel. A plain member of a type 0 club gets Invite,
        // Quit and Cancel, and one of any other type gets Quit and Cancel.
        val additionalMenuItems: MutableList<MenuItem> = if (info.isUserClubOwner) {
            context.resources.run {
                mutableListOf(
                        PostAnnouncementMenuItem(getString(R.string.club_post_club_announcement)),
                        ApprovalMenuItem(getString(R.string.club_review_club_approval)),
                        ManageMemberMenuItem(getString(R.string.club_manage_member)),
                        EditClubInfoMenuItem(getString(R.string.club_edit_club_info)),
                        BlackListMenuItem(getString(R.string.club_manage_black_list)),
                        InviteFriendMenuItem(getString(R.string.club_invite_friend))
                )
            }
        } else if (info.isUserClubAdmin) {
            context.resources.run {
                mutableListOf(
                        PostAnnouncementMenuItem(getString(R.string.club_post_club_announcement)),
                        ApprovalMenuItem(getString(R.string.club_review_club_approval)),
                        BlackListMenuItem(getString(R.string.club_manage_black_list)),
                        InviteFriendMenuItem(getString(R.string.club_invite_friend)),
                        QuitClubMenuItem(getString(R.string.quit_club)),
                        ResignManagerMenuItem(getString(R.string.setting_option_resign_club_manager))
                )
            }
        } else {
            mutableListOf<MenuItem>().apply {
                // Only clubs of type 0 let plain members invite friends.
                if (info.type == 0) {
                    add(InviteFriendMenuItem(context.resources.getString(R.string.club_invite_friend)))
                }
                add(QuitClubMenuItem(context.resources.getString(R.string.quit_club)))
            }
        }
        // Cancel is appended after the role rows, so it is always the last row shown.
        if (additionalMenuItems.size > 0) {
            val cancelTitle = context.resources.getString(R.string.cancel)
            additionalMenuItems.add(CancelMenuItem(cancelTitle))
        }

        items.addAll(additionalMenuItems)

        // The whole list has been swapped, so every row is refreshed at once.
        notifyDataSetChanged()
    }

}
