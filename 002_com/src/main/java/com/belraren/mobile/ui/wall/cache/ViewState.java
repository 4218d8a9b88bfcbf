/*
 * A mutable position and flag for one wall. They start at 0 and false until a setter runs.
 */
package com.belraren.mobile.ui.wall.cache;

public class ViewState {
    private int position;
    private boolean flagged;

    public int getPosition() {
        return position;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
