/*
 * Empty class with a no-argument constructor and no state.
 */
package com.belraren.mobile.ui.wall.event;

public class Placeholder {
    public Placeholder() {
    }
}
