package com.belraren.mobile.widgets.slidr.model;

/**
 * The screen being swiped away: made see-through while the swipe runs (so the screen below
 * shows), and opaque again if the swipe is given up.
 */
public interface SlideCallback {
    void makeTranslucent();

    void restoreOpaque();
}
