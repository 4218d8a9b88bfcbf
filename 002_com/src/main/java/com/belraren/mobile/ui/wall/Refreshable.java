/*
 * Declares one no-argument refresh hook for implementers to provide.
 */
package com.belraren.mobile.ui.wall;

public interface Refreshable {
    void refresh();
}
