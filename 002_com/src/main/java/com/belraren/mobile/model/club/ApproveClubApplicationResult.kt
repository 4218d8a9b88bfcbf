package com.belraren.mobile.model.club

/** Answer to approving a join application; error_code 0 means done. */
class ApproveClubApplicationResult {
    var error_code: Int = 0
}
