/*
 * Mutable holder for one public text value, set by its constructor and reassignable afterwards.
 */
package com.belraren.mobile.ui.profile;

public class UserInfoField {
    public String text;
    public UserInfoField(String text) {
        this.text = text;
    }
}
