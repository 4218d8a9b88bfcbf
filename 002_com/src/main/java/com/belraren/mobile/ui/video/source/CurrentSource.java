/*
 * Keeps at most one pending value holder in a process-wide singleton, which is created on the
 * first getInstance call. setCurrent stores a holder and replaces any earlier one, and consume
 * hands it to a visitor once and then empties the slot.
 */
package com.belraren.mobile.ui.video.source;

public class CurrentSource {
    private ValueHolder current;

    private void clear() {
        this.current = null;
    }

    private static class InstanceHolder {
        private static final CurrentSource instance = new CurrentSource();
    }

    public static CurrentSource getInstance() {
        return InstanceHolder.instance;
    }

    private CurrentSource() {
        clear();
    }

    public boolean hasCurrent() {
        return current != null;
    }

    public void consume(ValueVisitor visitor) {
        if (current != null) {
            visitor.visit(current);
            clear();
        }
    }

    public void setCurrent(ValueHolder currentVideo) {
        this.current = currentVideo;
    }
}
