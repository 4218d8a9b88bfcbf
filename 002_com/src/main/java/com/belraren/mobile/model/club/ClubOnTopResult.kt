/*
 * Holds the outcome of a club on-top request as a status compared against the companion constants.
 */
package com.belraren.mobile.model.club

class ClubOnTopResult {

    companion object {
        const val STATUS_FAILED_TO_CANCEL = -1
        const val STATUS_SUCCESS = 0
        const val STATUS_ALREADY_ON_TOP = 1
    }

    var status: Int = 0
}
