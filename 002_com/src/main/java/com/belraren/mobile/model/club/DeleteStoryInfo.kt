package com.belraren.mobile.model.club

/** Answer to deleting a story or an announcement; error_code 0 means deleted. */
class DeleteStoryInfo {
    var error_code: Int = 0
}
