/*
 * Pairs a type code with untyped data; -1 and null mean unset.
 */
package com.belraren.mobile.model.search

data class SearchResultInfo(val type: Int = -1, val data: Any? = null)
