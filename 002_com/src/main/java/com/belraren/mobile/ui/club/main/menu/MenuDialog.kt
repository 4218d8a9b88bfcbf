/*
 * Shows MenuAdapter in a dialog as a vertical list. The adapter is created in init, so
 * setClubInfo, hasMenuItems and updateApprovalCount can be called straight after construction, and
 * each one simply forwards to the adapter. hasMenuItems is false until setClubInfo has filled the
 * rows.
 */
package com.belraren.mobile.ui.club.main.menu

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.shortvideo.R

class MenuDialog(ctx: Context, listener: MenuAdapter.Listener) : Dialog(ctx, R.style.DialogStyle) {

    private lateinit var adapter: MenuAdapter

    init {
        setContentView(R.layout.dialog_club_main_page_setting_menu)

        findViewById<RecyclerView>(R.id.rv_menu).apply {
            this@MenuDialog.adapter = MenuAdapter(ctx, listener)
            overScrollMode = View.OVER_SCROLL_NEVER
            // With no item animator, the notifyItemChanged from a badge update redraws the row
            // without a change animation.
            itemAnimator = null
            layoutManager = LinearLayoutManager(ctx)
            setAdapter(this@MenuDialog.adapter)
        }
    }

    fun setClubInfo(clubInfo: ClubInfo) {
        adapter.setClubInfo(clubInfo)
    }

    fun hasMenuItems(): Boolean {
        return adapter.itemCount > 0
    }

    fun updateApprovalCount(count: Int) {
        adapter.updateApprovalCount(count)
    }

}
