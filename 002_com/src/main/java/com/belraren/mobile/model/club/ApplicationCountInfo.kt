package com.belraren.mobile.model.club

/** Pending join applications of a club; error_code -1 means the request failed. */
class ApplicationCountInfo {
    var error_code: Int = 0
    var application_count: Int = 0
}
