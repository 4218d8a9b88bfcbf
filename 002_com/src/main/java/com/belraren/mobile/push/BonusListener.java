/*
 * Single-method callback that hands a PushBonus to whoever implements it.
 */
package com.belraren.mobile.push;

public interface BonusListener {
    void onBonus(PushBonus bonus);
}
