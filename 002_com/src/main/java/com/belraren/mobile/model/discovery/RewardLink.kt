/*
 * A description and url pair that SubBoard uses as its top-user reward link.
 */
package com.belraren.mobile.model.discovery

class RewardLink {
    var description: String? = null
    var url: String? = null
}
