/*
 * Shows recommended users grouped under titled sections in a RecyclerView and lets each user be
 * invited. The owner appends sections with addSection, which flattens a title and its members into
 * one list of BaseItem rows. Each row's viewType picks the holder in onCreateViewHolder and the
 * bind in onBindViewHolder. A tap on a user's invite button passes the user id and row position to
 * the constructor callback and shows the in-progress state. The owner later calls
 * updateInvitationStatus with that position to store the outcome and rebind the row, while title
 * rows report taps on their more view to the listener.
 */
package com.belraren.mobile.ui.club.invite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.log.LogUtils
import app.util.AnalyticsEvents
import app.util.AppAnalytics
import app.util.NavigationUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.defines.SafeClickListener
import com.belraren.mobile.model.club.RecommendClubMember
import com.belraren.mobile.ui.club.main.ClubDetailAdapter
import com.belraren.mobile.ui.login.UserSession
import com.belraren.shortvideo.R

class InviteUserAdapter(private var callback: ((userId: String, position: Int) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows in display order. Only addSection adds to this list and nothing removes from it, so a
     * position handed out with a click still names the same row when the reply arrives.
     */
    private val items: MutableList<BaseItem> = mutableListOf()
    /**
     * Read only in onCreateViewHolder and captured by each TitleViewHolder, so setListener must be
     * called before title rows are created for them to report taps.
     */
    private var listener: InviteUserFragment2.OnInviteListener? = null

    companion object {
        private const val TAG = "RecommendClubUserAdapter"

        /**
         * Stored in each row's viewType and returned by getItemViewType; onCreateViewHolder maps
         * them to layouts.
         */
        private const val TYPE_TITLE = 1
        private const val TYPE_USER = 2
    }

    fun setListener(listener: InviteUserFragment2.OnInviteListener) {
        this.listener = listener
    }

    /**
     * Appends nothing for a null or empty list, so a title never appears without members.
     * Otherwise it adds one title row, then one row per member; for example, three members add
     * four rows.
     */
    fun addSection(title: String, values: List<RecommendClubMember>?) {
        if (values.isNullOrEmpty()) {
            return
        }
        items.add(TitleDTO(TYPE_TITLE, title))
        for (value in values) {
            items.add(UserDTO(TYPE_USER, value))
        }
        // Refreshes every row, not just the appended range.
        notifyDataSetChanged()
    }

    class TitleViewHolder(itemView: View, var listener: InviteUserFragment2.OnInviteListener?) :
        RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val moreView: TextView = itemView.findViewById(R.id.more)

        fun bind(item: TitleDTO) {
            titleView.text = item.title
            moreView.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The listener comes from the holder's field, so it is the value the adapter
                    // had when this holder was created.
                    listener?.onInviteClicked(item.title)
                }
            })
        }
    }

    /**
     * Binds one recommended member: avatar, name, and an invite button whose look follows the
     * invitation status stored on the member.
     */
    class UserViewHolder(itemView: View, var callback: ((userId: String, position: Int) -> Unit)?) :
        RecyclerView.ViewHolder(itemView) {
        private val avatarView: SimpleDraweeView = itemView.findViewById(R.id.user_avatar)
        private val nameView: TextView = itemView.findViewById(R.id.user_name)
        /**
         * Nullable because the layout may lack the invite view; updateButton and bind then skip
         * all button handling.
         */
        private val inviteButton: TextView? = itemView.findViewById(R.id.invite)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)

        // 0: invite possible, 1 and 2: button hidden, 3: invitation in progress
        private fun updateButton(state: Int) {
            val button = inviteButton
            if (button == null) {
                LogUtils.logVerbose(TAG, "invite is null, return!")
                return
            }

            // Any other state leaves the button and progress bar as they were, which on a recycled
            // holder is the previous row's look.
            when (state) {
                0 -> {
                    button.isEnabled = true
                    button.setText(R.string.club_invite_button_default)
                    button.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }

                1,
                2 -> {
                    button.visibility = View.GONE
                    progressBar.visibility = View.GONE
                }

                3 -> {
                    button.isEnabled = false
                    button.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                }
            }
        }

        fun bind(data: UserDTO) {
            val user = data.user

            if (user.avatar != null) {
                ImageLoaderHelper.getLoader().displayImage(user.avatar, avatarView)
            } else {
                ImageLoaderHelper.getLoader().displayImage("", avatarView)
            }

            // The click listener is cleared when there is no id, so a recycled holder does not
            // keep the previous user's profile link.
            if (user.user_id != null) {
                avatarView.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        AppAnalytics.logEvent(AnalyticsEvents.enterAuthorInfoPage, null)
                        val context = itemView.context
                        NavigationUtils.navigateToPersonal(context, user.user_id)
                    }
                })
            } else {
                avatarView.setOnClickListener(null)
            }

            nameView.text = user.nick_name
            inviteButton?.let { button ->
                button.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        if (UserSession.getInstance().isLoggedIn()) {
                            // adapterPosition is read at tap time, so it reflects the row's
                            // current place. The model keeps its old status; only the view
                            // switches to state 3 until updateInvitationStatus is called.
                            callback?.invoke(user.user_id, adapterPosition)
                            updateButton(3)
                        } else {
                            NavigationUtils.navigateToLoginFrom(itemView.context, "follow")
                        }
                    }
                })
                // Sets the button from the stored status on every bind, so a rebind during a
                // pending invite shows the stored status rather than the progress state.
                updateButton(user.invitation_status)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_invite_user_title, parent, false)
                TitleViewHolder(view, listener)
            }

            TYPE_USER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_invite_user_result, parent, false)
                UserViewHolder(view, callback)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_join_club_empty, parent, false)
                ClubDetailAdapter.EmptyViewHolder(view)
            }
        }
    }

    /**
     * Holders of any other type are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> holder.bind(items[position] as TitleDTO)
            is UserViewHolder -> holder.bind(items[position] as UserDTO)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * position must be a user row, because a title row fails the cast with ClassCastException. For
     * example, the fragment passes 1 after a successful invite, which hides the button on rebind.
     */
    fun updateInvitationStatus(position: Int, state: Int) {
        (items[position] as UserDTO).user.invitation_status = state
        notifyItemChanged(position)
    }
}
