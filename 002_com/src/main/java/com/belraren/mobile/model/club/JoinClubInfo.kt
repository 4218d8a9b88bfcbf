package com.belraren.mobile.model.club

/** Answer to applying to join a club; error_code 0 means the application went in. */
class JoinClubInfo {
    var error_code: Int = 0
}
