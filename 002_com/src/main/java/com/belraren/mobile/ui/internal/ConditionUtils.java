/*
 * Static helper that takes a ConditionChecker and yields a boolean.
 */
package com.belraren.mobile.ui.internal;

public final class ConditionUtils {

    public static boolean evaluate(ConditionChecker conditionChecker) {
        return false;
    }
}
