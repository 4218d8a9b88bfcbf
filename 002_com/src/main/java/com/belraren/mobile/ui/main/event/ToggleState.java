package com.belraren.mobile.ui.main.event;

/**
 * An on/off state. Posted on EventBus it shows or hides the main components (bottom bar, home
 * tabs); the shared instance is the flag the home search button sets for the discovery page.
 */
public class ToggleState {
    private static final ToggleState INSTANCE = new ToggleState(false);

    private boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public static ToggleState getInstance() {
        return INSTANCE;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
