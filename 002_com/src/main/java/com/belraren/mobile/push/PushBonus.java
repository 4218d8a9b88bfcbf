/*
 * Serializable value pairing a bonus type, such as "cash" or "gold", with an amount; both fields
 * are final and set once.
 */
package com.belraren.mobile.push;

import java.io.Serializable;

public class PushBonus implements Serializable {
    private static final long serialVersionUID = 3158189074251973825L;
    public static final String BONUS_TYPE_CASH = "cash";
    public static final String BONUS_TYPE_GOLD = "gold";
    public final int amount;
    public final String type;

    public PushBonus(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
