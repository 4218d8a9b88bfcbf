/*
 * Plain mutable holder for an access token and user id, both empty by default.
 */
package com.belraren.mobile.model.login

class InstagramAuthorization {

    var access_token: String = ""
    var user_id: String = ""
}
