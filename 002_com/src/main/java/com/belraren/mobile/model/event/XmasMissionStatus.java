/*
 * Pairs an int status with a list of progress strings that starts null.
 */
package com.belraren.mobile.model.event;

import java.util.List;

public class XmasMissionStatus {
    public int status;
    public List<String> progress;
}
