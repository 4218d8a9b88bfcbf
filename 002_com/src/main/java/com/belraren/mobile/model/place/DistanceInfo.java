/*
 * Describes a distance as display text together with an integer value, serializable under a fixed
 * version id.
 */
package com.belraren.mobile.model.place;

import java.io.Serializable;

public class DistanceInfo implements Serializable {

    private static final long serialVersionUID = 6278956483648660894L;
    public String text;
    public int value;
}
