/*
 * One recent video of a PopularStar, with a String id plus static and dynamic covers.
 */
package com.belraren.mobile.model.discovery

class NewestVideo {
    var recording_id: String? = null
    var static_cover: String? = null
    var dynamic_cover: String? = null
}
