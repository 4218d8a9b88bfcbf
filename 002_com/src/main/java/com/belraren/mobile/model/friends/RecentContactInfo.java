/*
 * Declares an empty class with no fields or methods.
 */
package com.belraren.mobile.model.friends;

public class RecentContactInfo {
}
