/*
 * Holds the list of banner items, which stays null until it is assigned.
 */
package com.belraren.mobile.model.discovery

class BannerResult {
    var banner: List<BannerItem>? = null
}
