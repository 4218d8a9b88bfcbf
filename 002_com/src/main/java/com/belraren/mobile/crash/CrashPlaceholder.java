/*
 * Declares an empty class with no fields or methods.
 */
package com.belraren.mobile.crash;

public class CrashPlaceholder {

}
