/*
 * Receives the pending holder from CurrentSource.consume before the slot is cleared.
 */
package com.belraren.mobile.ui.video.source;

public interface ValueVisitor {
    void visit(ValueHolder holder);
}
