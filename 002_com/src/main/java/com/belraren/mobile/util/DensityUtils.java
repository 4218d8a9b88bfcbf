package com.belraren.mobile.util;

/**
 * The dp conversion under this package name; all members are in app.util.DensityUtils.
 */
public class DensityUtils extends app.util.DensityUtils {
}
