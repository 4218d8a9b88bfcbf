/*
 * Passes the owner user id given at construction to the optional callback on onSafeClick. A null
 * callback ignores the click.
 */
package com.belraren.mobile.ui.club.main

import android.view.View
import com.belraren.mobile.defines.SafeClickListener

class ClubOwnerClickListener(private val onUserClick: ((String) -> Unit)?,
                             private val userId: String) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        onUserClick?.invoke(userId)
    }

}
