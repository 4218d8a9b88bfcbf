/*
 * Shows a club's detail screen as a RecyclerView list of typed rows: a cover image, an info block,
 * a member list and an optional join row. createItemTypes fixes which rows appear and in what
 * order. getItemViewType hands the constant stored at each position to onCreateViewHolder, which
 * inflates the matching layout. onBindViewHolder then fills each holder from the one shared
 * clubInfo. When clubInfo is null, rows are still created but left unbound. The default list has
 * no TYPE_BOTTOM row, so bottomClickListener only takes effect when createItemTypes is overridden
 * to include it.
 */
package com.belraren.mobile.ui.club.main

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils
import app.util.NavigationUtils
import app.log.DateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.defines.SafeClickListener
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.shortvideo.R

open class ClubDetailAdapter constructor(clubInfo: ClubInfo?, private var bottomClickListener: (() -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every holder binds from this one value. Reassigning it does not refresh rows already on
     * screen; they only pick it up when they are bound again.
     */
    protected var clubInfo: ClubInfo? = clubInfo

    /**
     * Built once at construction. Its size is the item count and each entry is the view type at
     * that position, so changing the rows later means reassigning this list.
     */
    protected var itemTypes: List<Int> = createItemTypes()

    class CoverViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clubCover: SimpleDraweeView = itemView.findViewById(R.id.img_club_cover)

        fun bind(clubInfo: ClubInfo) {
            ImageLoaderHelper.getLoader().displayImage(clubInfo.cover, clubCover)
        }
    }

    class InfoViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The bind values are cached here because the tip click handlers run later and must
         * explain the club that was last bound to this holder.
         */
        private var clubType: Int? = 0
        private var autoVerify: Int? = 0

        /**
         * Hands each category name back unchanged, so the joined text is the raw names.
         */
        private object CategoryNameFormatter : (String) -> CharSequence {
            override fun invoke(value: String): CharSequence = value
        }

        /**
         * Joins names with the ideographic comma "、", so ["a", "b"] becomes "a、b". A null category
         * list gives an empty string.
         */
        private fun formatCategories(info: ClubInfo): String {
            return info.categories?.joinToString(separator = "、", transform = CategoryNameFormatter) ?: ""
        }

        /**
         * Maps type 0, 1 and 2 to public, non-public and private labels; any other value returns
         * 0.
         */
        @StringRes
        private fun getClubTypeTextRes(info: ClubInfo): Int {
            return when (info.type) {
                0 -> R.string.club_type_public_text
                1 -> R.string.club_type_non_public_text
                2 -> R.string.club_type_private_text
                else -> 0
            }
        }

        /**
         * Maps auto_verify 1 to the automatic-approval label and 0 to the manager-review label;
         * any other value returns 0.
         */
        @StringRes
        private fun getVerifyTextRes(info: ClubInfo): Int {
            return when (info.auto_verify) {
                1 -> R.string.club_verify_auto_text
                0 -> R.string.club_verify_review_text
                else -> 0
            }
        }

        /**
         * Opens a one-button dialog on the holder's context with a blue confirm button. Its null
         * listener means confirming only closes the dialog.
         */
        private fun showExplanation(@StringRes titleRes: Int, @StringRes messageRes: Int) {
            MessageDialog(itemView.context)
                .setTitleAndMessageRes(titleRes, messageRes)
                .setConfirmTextColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
                .setConfirmButton(R.string.i_know, null)
                .show()
        }

        /**
         * Reads the cached autoVerify rather than the view. Values other than 0 and 1 show
         * nothing.
         */
        private fun onVerifyClick(view: View) {
            when (autoVerify) {
                1 ->
                    showExplanation(R.string.club_verify_auto_text, R.string.club_auto_review_explication)
                0 ->
                    showExplanation(R.string.club_verify_review_text, R.string.club_manager_review_explication)
                else -> {
                }
            }
        }

        /**
         * Uses the cached clubType with the same 0/1/2 mapping as getClubTypeTextRes; other values
         * show nothing.
         */
        private fun onClubTypeClick(view: View) {
            when (clubType) {
                0 ->
                    showExplanation(R.string.club_type_public_text, R.string.public_club_explication)
                1 ->
                    showExplanation(R.string.club_type_non_public_text, R.string.non_public_club_explication)
                2 ->
                    showExplanation(R.string.club_type_private_text, R.string.private_club_explication)
                else -> {
                }
            }
        }

        private fun bindClubType(info: ClubInfo) {
            // Sets the title label of the club_type row. The run block then swaps the receiver, so
            // textView ends up as that row's content TextView, not the title.
            val textView = itemView.findViewById<LinearLayout>(R.id.club_type)
                .findViewById<TextView>(R.id.title)
                .apply { this.setText(R.string.club_create_type_text) }
                .run {
                    itemView.findViewById<LinearLayout>(R.id.club_type)
                        .findViewById<TextView>(R.id.content)
                }

            textView.apply {
                this.setText(getClubTypeTextRes(info))
                // The trailing icon depends only on isPrivateClub, not on the type value, so a
                // non-public club whose isPrivateClub is false gets the public icon.
                val icon = ContextCompat.getDrawable(
                    itemView.context,
                    if (info.isPrivateClub) R.drawable.icon_private_club else R.drawable.icon_public_club
                )
                // Places the icon on the right of the text at its intrinsic size and clears the
                // other three drawables.
                setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
                compoundDrawablePadding = DensityUtils.dpToPx(3f, itemView.context)
            }

            itemView.findViewById<LinearLayout>(R.id.club_type)
                .findViewById<ImageView>(R.id.tips)
                .setVisibility(View.VISIBLE)

            itemView.findViewById<LinearLayout>(R.id.club_type)
                .findViewById<ImageView>(R.id.tips)
                .setOnClickListener { onClubTypeClick(it) }
        }

        /**
         * The type and verify values are cached first so the tip listeners set further down act on
         * this club. Each row is a LinearLayout holding a title and a content TextView; labels are
         * set before values.
         */
        fun bind(clubInfo: ClubInfo) {
            clubType = clubInfo.type
            autoVerify = clubInfo.auto_verify

            itemView.findViewById<LinearLayout>(R.id.club_name)
                .findViewById<TextView>(R.id.title)
                .apply { this.setText(R.string.club_create_topic_text) }

            itemView.findViewById<LinearLayout>(R.id.club_owner)
                .findViewById<TextView>(R.id.title)
                .apply { this.setText(R.string.club_create_creator_text) }

            itemView.findViewById<LinearLayout>(R.id.club_description)
                .findViewById<TextView>(R.id.title)
                .setText(R.string.club_create_description_text)

            itemView.findViewById<LinearLayout>(R.id.club_category)
                .findViewById<TextView>(R.id.title)
                .setText(R.string.club_create_category_text)

            itemView.findViewById<LinearLayout>(R.id.club_create_date)
                .findViewById<TextView>(R.id.title)
                .apply { this.setText(R.string.club_create_time_text) }

            itemView.findViewById<LinearLayout>(R.id.club_application)
                .findViewById<TextView>(R.id.title)
                .setText(R.string.club_create_verify_text)

            itemView.findViewById<LinearLayout>(R.id.club_name)
                .findViewById<TextView>(R.id.content)
                .apply { this.setText(clubInfo.title) }

            // A missing owner shows an empty name instead of failing.
            itemView.findViewById<LinearLayout>(R.id.club_owner)
                .findViewById<TextView>(R.id.content)
                .setText(clubInfo.owner?.nick_name ?: "")

            itemView.findViewById<LinearLayout>(R.id.club_description)
                .findViewById<TextView>(R.id.content)
                .setText(clubInfo.description)

            itemView.findViewById<LinearLayout>(R.id.club_category)
                .findViewById<TextView>(R.id.content)
                .setText(formatCategories(clubInfo))

            // create_time is converted to a Long before being formatted by DateUtils.
            itemView.findViewById<LinearLayout>(R.id.club_create_date)
                .findViewById<TextView>(R.id.content)
                .setText(DateUtils.formatDate(clubInfo.create_time.toLong()))

            // This passes a string resource id, so the resource lookup happens inside setText.
            itemView.findViewById<LinearLayout>(R.id.club_application)
                .findViewById<TextView>(R.id.content)
                .setText(getVerifyTextRes(clubInfo))

            itemView.findViewById<LinearLayout>(R.id.club_application)
                .findViewById<ImageView>(R.id.tips)
                .setVisibility(View.VISIBLE)

            itemView.findViewById<LinearLayout>(R.id.club_application)
                .findViewById<ImageView>(R.id.tips)
                .setOnClickListener { onVerifyClick(it) }

            // The club type row is bound last, in its own helper.
            bindClubType(clubInfo)
        }
    }

    class UserListViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val userList: ClubUserListView = itemView.findViewById(R.id.club_user_list)
        private val memberCountView: TextView = itemView.findViewById(R.id.club_member_count)

        fun bind(clubInfo: ClubInfo) {
            // A missing owner passes empty strings for id and avatar. The callback argument from
            // ClubUserListView is sent straight to the personal-page navigation.
            userList.setClubOwner(clubInfo.owner?.user_id ?: "", clubInfo.owner?.avatar ?: "") {
                NavigationUtils.navigateToPersonal(itemView.context, it)
            }

            userList.setClubAdmin(clubInfo.staff) {
                NavigationUtils.navigateToPersonal(itemView.context, it)
            }

            // Collects the show_members avatars in list order. A null list gives an empty list.
            userList.setClubMember(ArrayList<String>().apply {
                clubInfo.show_members?.forEach {
                    this.add(it.avatar)
                }
            })

            val memberCountContent = itemView.resources.getString(R.string.club_member_count, clubInfo.member_count)
            // Color the text from index 3 to the end
            val span = SpannableString(memberCountContent).apply {
                // The formatted count text must be at least 3 characters long, or setSpan rejects
                // the range.
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.color_text_yellow)),
                    3,
                    memberCountContent.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            memberCountView.text = span
        }
    }

    /**
     * clickListener is the adapter's bottomClickListener, passed in at creation time.
     */
    class BottomViewHolder constructor(itemView: View, var clickListener: (() -> Unit)?) :
        RecyclerView.ViewHolder(itemView) {
        private var joinButton: TextView = itemView.findViewById(R.id.join_club_button)
        private var statusView: TextView = itemView.findViewById(R.id.review_application_status)

        /**
         * Yellow status text for an accepted application.
         */
        private fun showSucceeded() {
            statusView.apply {
                setTextColor(ContextCompat.getColor(itemView.context, R.color.color_text_yellow))
                setText(R.string.join_club_succeed)
                visibility = View.VISIBLE
            }
        }

        private fun showRejected() {
            statusView.apply {
                setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_club_application_rejected
                    )
                )
                setText(R.string.join_club_rejected)
                visibility = View.VISIBLE
            }
        }

        private fun showSent() {
            statusView.apply {
                setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_club_application_wait_review
                    )
                )
                setText(R.string.join_club_sent)
                visibility = View.VISIBLE
            }
        }

        /**
         * The enabled state set from joined is overwritten a few lines below, so review_status
         * alone decides whether the button is enabled.
         */
        fun bind(clubInfo: ClubInfo) {
            joinButton.isEnabled = !clubInfo.joined
            // Taps go through SafeClickListener to onSafeClick. A null clickListener makes the tap
            // do nothing.
            joinButton.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    clickListener?.invoke()
                }
            })

            // The button is only enabled while no application has been made
            val isEnabled = clubInfo.review_status == -1
            joinButton.isEnabled = isEnabled

            // 0 means sent, 1 accepted and 2 rejected. Any other value, including -1, leaves
            // statusView as the layout or an earlier bind left it.
            when (clubInfo.review_status) {
                0 -> showSent()
                2 -> showRejected()
                1 -> showSucceeded()
            }
        }
    }

    /**
     * Holds the fallback layout for unknown view types and is never bound.
     */
    class EmptyViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each view type is a distinct single-bit value.
     */
    companion object {
        const val TYPE_COVER = 0x1
        const val TYPE_INFO = 0x2
        const val TYPE_USER_LIST = 0x4
        const val TYPE_BOTTOM = 0x8
    }

    /**
     * Any viewType that matches none of the constants falls through to the empty layout instead of
     * failing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_COVER -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_join_club_cover, parent, false)
                CoverViewHolder(itemView)
            }
            TYPE_INFO -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_join_club_info, parent, false)
                InfoViewHolder(itemView)
            }
            TYPE_USER_LIST -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_join_club_user_list, parent, false)
                UserListViewHolder(itemView)
            }
            TYPE_BOTTOM -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_join_club_bottom, parent, false)
                BottomViewHolder(itemView, bottomClickListener)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_join_club_empty, parent, false)
                EmptyViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int = itemTypes.size

    /**
     * Indexes itemTypes directly, so position must be below getItemCount.
     */
    override fun getItemViewType(position: Int): Int = itemTypes[position]

    /**
     * The default rows are cover, info and member list, in that order, with no join row.
     */
    open fun createItemTypes(): List<Int> = listOf(TYPE_COVER, TYPE_INFO, TYPE_USER_LIST)

    /**
     * Dispatch is by holder class, not by position. Each branch binds only when clubInfo is
     * non-null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CoverViewHolder -> clubInfo?.apply { holder.bind(this) }
            is InfoViewHolder -> clubInfo?.apply { holder.bind(this) }
            is UserListViewHolder -> clubInfo?.apply { holder.bind(this) }
            is BottomViewHolder -> clubInfo?.apply { holder.bind(this) }
            else -> {
            }
        }
    }

}
