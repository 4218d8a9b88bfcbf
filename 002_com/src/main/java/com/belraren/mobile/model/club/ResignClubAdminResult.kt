/*
 * Holds a resign-admin outcome whose status is matched against SUCCESS or REQUEST_TOO_FREQUENTLY,
 * plus a message.
 */
package com.belraren.mobile.model.club

class ResignClubAdminResult {
    var status: Int = 0
    var message: String = ""

    companion object {
        const val SUCCESS = 0
        const val REQUEST_TOO_FREQUENTLY = 1
    }
}
