/*
 * Callbacks a presenter uses to report a submit's outcome message.
 */
package com.belraren.mobile.ui.club.create

interface AnnouncementView {
    fun onSuccess(message: String?)
    fun onError(message: String?)
}
