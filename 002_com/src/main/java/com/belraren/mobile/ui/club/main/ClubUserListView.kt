/*
 * A compound view that shows a club's owner, up to two leading admins and a row of member avatars.
 * Every constructor calls initialize, which inflates one layout, caches its children and sets up a
 * horizontal, reverse-laid-out, non-scrolling RecyclerView whose items overlap. Callers then fill
 * the view with setClubOwner, setClubAdmin and setClubMember. Owner and admin taps go through the
 * click listener classes to the given callback with a user id.
 */
package com.belraren.mobile.ui.club.main

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.shortvideo.R

class ClubUserListView : RelativeLayout {
    private lateinit var ownerAvatar: SimpleDraweeView
    private lateinit var adminAvatar: SimpleDraweeView
    private lateinit var secondAdminAvatar: SimpleDraweeView
    private lateinit var ownerLayout: LinearLayout
    private lateinit var adminLayout: LinearLayout
    private lateinit var secondAdminLayout: LinearLayout
    private lateinit var memberRecyclerView: RecyclerView
    private lateinit var clubUserAdapter: MemberAdapter

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize()
    }

    private fun initialize() {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_club_user_list, this, true)
        ownerLayout = view.findViewById<LinearLayout>(R.id.club_owner)
        ownerAvatar = view.findViewById(R.id.owner_avatar)
        adminAvatar = view.findViewById(R.id.admin_avatar)
        secondAdminAvatar = view.findViewById(R.id.second_admin_avatar)
        adminLayout = view.findViewById(R.id.admin_layout)
        secondAdminLayout = view.findViewById(R.id.second_admin_layout)
        memberRecyclerView = view.findViewById(R.id.club_member_recycler_view)
        val layoutManager = object : LinearLayoutManager(context) {
            // The row never scrolls, so members that do not fit are cut in setClubMember instead.
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        // With reverseLayout on a horizontal list, adapter position 0 sits at the end side and
        // later items run toward the start.
        layoutManager.reverseLayout = true
        layoutManager.orientation = (RecyclerView.HORIZONTAL)
        memberRecyclerView.layoutManager = layoutManager
        clubUserAdapter = MemberAdapter()
        memberRecyclerView.adapter = clubUserAdapter
        memberRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                // 除第一个外的头像向右重叠
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.right = -DensityUtils.dp2px(15f, context)
                }
            }
        })
    }

    /**
     * 设置靠前的管理员
     */
    fun setClubAdmin(admins: List<ClubInfo.Member>?, onUserClick: ((String) -> Unit)?) {
        // Both admin slots are hidden first, so a shorter or null list on a later call leaves no
        // stale avatar visible.
        adminLayout.visibility = View.GONE
        secondAdminLayout.visibility = View.GONE
        if (!admins.isNullOrEmpty()) {
            // Only indices 0 and 1 are handled, so a third or later admin is ignored. The second
            // slot uses ClubMemberClickListener, which forwards user_id in the same way.
            for (i in admins.indices) {
                when (i) {
                    0 -> {
                        adminLayout.visibility = View.VISIBLE
                        ImageLoaderHelper.getLoader()
                            .displayImage(admins[0].avatar, adminAvatar)

                        adminLayout.setOnClickListener(ClubAdminClickListener(onUserClick, admins[0]))

                    }
                    1 -> {
                        secondAdminLayout.visibility = View.VISIBLE
                        ImageLoaderHelper.getLoader()
                            .displayImage(admins[1].avatar, secondAdminAvatar)
                        secondAdminLayout.setOnClickListener(ClubMemberClickListener(onUserClick, admins[1]))
                    }
                }
            }
        }
    }

    /**
     * 设置成员
     */
    fun setClubMember(members: List<String>) {
        // The width is read 100 ms after the call. If the RecyclerView still has width 0 then,
        // subList(0, 0) shows no members.
        memberRecyclerView.postDelayed({
            val perAvatarWidth =
                DensityUtils.dp2px(25f, context)
            // Each avatar is given 25dp. For example, if dp2px returns 50px, 10 members need
            // 500px; in a 320px-wide list, 320 / 50 = 6, so only the first 6 members are shown.
            val viewWidth = perAvatarWidth * members.size
            if (viewWidth > memberRecyclerView.width) {
                val defaultWidth = memberRecyclerView.width
                clubUserAdapter.setMembers(members.subList(0, defaultWidth / perAvatarWidth))
            } else {
                clubUserAdapter.setMembers(members)
            }
        }, 100)

    }

    fun release() {}

    /**
     * 设置会长头像
     */
    fun setClubOwner(userId: String, avatar: String?, onUserClick: ((String) -> Unit)?) {
        // A null or empty avatar skips loading and leaves the current image in place, but the
        // click listener and visibility are still set.
        if (!avatar.isNullOrEmpty()) {
            ImageLoaderHelper.getLoader().displayImage(avatar, ownerAvatar)
        }
        ownerLayout.setOnClickListener(ClubOwnerClickListener(onUserClick, userId))
        ownerLayout.visibility = VISIBLE
    }
}
