package com.belraren.mobile.model.club

/** Answer to posting or updating a club announcement; error_code 0 means saved. */
class AnnouncementResponseData {
    var error_code: Int = 0
}
