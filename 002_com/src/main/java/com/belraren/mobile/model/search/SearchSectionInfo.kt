/*
 * Describes one search section: its title, whether to show more, and the redirect index.
 */
package com.belraren.mobile.model.search

data class SearchSectionInfo(
    val title: String = "",
    val showMore: Boolean = false,
    val redirectIndex: Int = 0// 跳转页面
)
