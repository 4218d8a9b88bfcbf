/*
 * Combines three switches into one active check; all start false, so isActive is false until
 * visible and enabled are both set true, and whenever paused is true.
 */
package com.belraren.mobile.ui.video.gallery.model;

public class LoadFlags {

    private boolean visible;
    private boolean paused;
    private boolean enabled;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return visible && enabled && !paused;
    }
}
