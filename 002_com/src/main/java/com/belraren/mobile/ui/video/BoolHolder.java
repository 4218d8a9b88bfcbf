/*
 * Mutable boolean box whose public value field callers read and overwrite.
 */
package com.belraren.mobile.ui.video;

public class BoolHolder {
    public boolean value;

    public BoolHolder(boolean value) {
        this.value = value;
    }
}
