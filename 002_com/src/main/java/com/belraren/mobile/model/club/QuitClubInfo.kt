package com.belraren.mobile.model.club

/** Answer to quitting a club; error_code 0 means done. */
class QuitClubInfo {
    var error_code: Int = 0
}
