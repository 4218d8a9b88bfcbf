package com.belraren.mobile.model.club

/** Answer to accepting or declining a club invitation: status 0 done, -1 failed, -2 expired or already handled. */
class ClubInvitationInfo {
    var status: Int = 0
}
