/*
 * Holds how a login was made, either as a name or as one of the TYPE_ codes; each constructor sets
 * one and leaves the other null or 0.
 */
package com.belraren.mobile.ui.login;

public class LoginSource {

    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;

    private String typeName;
    private int typeCode;

    public LoginSource(String typeName) {
        this.typeName = typeName;
    }

    public LoginSource(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
