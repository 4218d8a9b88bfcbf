/*
 * Holds an expiry and a signature as Strings, both null until assigned.
 */
package com.belraren.mobile.model.record;

public class UploadSignature {
    public String expire;
    public String signature;
}
