/*
 * Describes one H5 link by its description, url and board_type.
 */
package com.belraren.mobile.model.discovery

/**
 * H5链接
 */
class H5Links {
    var description: String? = null
    var url: String? = null
    var board_type: String? = null
}
