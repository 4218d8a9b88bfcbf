/*
 * When the base listener calls onSafeClick, this listener passes the bound admin's user_id to the
 * optional callback. If the callback is null, the click does nothing.
 */
package com.belraren.mobile.ui.club.main

import android.view.View
import com.belraren.mobile.defines.SafeClickListener
import com.belraren.mobile.model.club.ClubInfo

class ClubAdminClickListener(private val onUserClick: ((String) -> Unit)?,
                             private val admin: ClubInfo.Member) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        onUserClick?.invoke(admin.user_id)
    }

}
