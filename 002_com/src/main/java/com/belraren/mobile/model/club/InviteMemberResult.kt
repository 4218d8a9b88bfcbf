package com.belraren.mobile.model.club

/** Answer to inviting a user: status 0 invited, -2 already invited. */
class InviteMemberResult {
    var status: Int = 0
}
