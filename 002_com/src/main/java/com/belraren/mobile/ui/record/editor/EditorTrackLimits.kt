/*
 * Declares a limit of 3 tracks, private to this file.
 */
package com.belraren.mobile.ui.record.editor

private const val MAX_TRACKS = 3
