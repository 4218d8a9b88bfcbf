package com.belraren.mobile.ui.internal;

/**
 * A single yes/no condition, passed to ConditionUtils.evaluate.
 */
public interface ConditionChecker {
    boolean check();

    /**
     * Whether the feature behind this condition is open to the current user.
     */
    default boolean isEnabled() {
        return check();
    }
}
