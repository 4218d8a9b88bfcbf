package com.belraren.mobile.model.club

/** Answer to removing a member; error_code 0 means removed. */
class DeleteClubMemberResult {
    var error_code: Int = 0
}
