/*
 * Holds a mutable width and height pair, both zero by default.
 */
package com.belraren.shortvideosdk.entity

data class Size(var width: Int = 0, var height: Int = 0)
