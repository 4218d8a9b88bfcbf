package com.belraren.mobile.ui.internal;

/**
 * A single yes/no condition, passed to ConditionUtils.evaluate.
 */
public interface ConditionChecker {
    boolean check();
}
