/*
 * An empty class with no members, state or behaviour.
 */
package com.belraren.mobile.ui.club.m

class ClubPlaceholderB
