package com.belraren.mobile.ui.place;

/**
 * EventBus payload: a place id (name) and whether it is now collected (enabled).
 */
public class NamedFlag {
    private final String name;
    private final boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
