/*
 * Declares a 2000 millisecond delay; being file-private, it does not clash with the same name
 * elsewhere in the package.
 */
package com.belraren.mobile.ui.record.editor

private const val DELAY_MS: Long = 2000
