/*
 * Declares an empty class with no fields or methods.
 */
package com.belraren.mobile.ui.club.create

class ClubCreateExtras {}
