/*
 * Calls the listener only when setValue gets a value that differs from the previous call's. Both
 * flags start false, so a first setValue(false) stays silent.
 */
package com.belraren.mobile.ui.video;

class ChangeNotifier {
    private boolean currentValue;
    private boolean lastValue;
    private OnChangeListener listener;

    public ChangeNotifier(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(boolean value) {
        this.currentValue = value;
        if (lastValue != currentValue) {
            listener.onValueChanged();
        }
        this.lastValue = this.currentValue;
    }

    public interface OnChangeListener {
        void onValueChanged();
    }
}
