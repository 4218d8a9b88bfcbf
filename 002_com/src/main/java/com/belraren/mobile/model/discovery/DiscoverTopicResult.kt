/*
 * One page of discovery topics with a page description and a has_more flag.
 */
package com.belraren.mobile.model.discovery

class DiscoverTopicResult {
    var page_description: String = ""
    var topics: List<DiscoverTopic>? = null
    var has_more: Boolean = false
}
