/*
 * Wraps a list of banner items in one BaseItem built with the number 1; each DTO in this package
 * passes BaseItem a different number.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.model.discovery.BannerItem
import com.belraren.mobile.ui.club.invite.BaseItem

data class BannerViewDTO(val banners: List<BannerItem>) : BaseItem(1) {
    /**
     * Prints only the banner list.
     */
    override fun toString(): String {
        return "BannerViewDTO(banners=$banners)"
    }
}
