package com.belraren.mobile.model.club

/** Answer to rejecting a join application; error_code 0 means done. */
class RejectClubApplicationResult {
    var error_code: Int = 0
}
