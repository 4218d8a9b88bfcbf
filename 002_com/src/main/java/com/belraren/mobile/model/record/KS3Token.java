/*
 * Holds two public String fields, both null until assigned.
 */
package com.belraren.mobile.model.record;

public class KS3Token {
    public String Authorization;
    public String Date;
}
