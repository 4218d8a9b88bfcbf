/*
 * Bonus event switch, with its amount, display wording and link URL.
 */
package com.belraren.mobile.model.task;

public class BonusEvent {
    public boolean ENABLED;
    public long AMOUNT;
    public String WORDING;
    public String URL;
}
