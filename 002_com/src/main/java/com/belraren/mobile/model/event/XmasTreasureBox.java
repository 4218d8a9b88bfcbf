/*
 * Plain holder of five int fields and one double amount, with no methods.
 */
package com.belraren.mobile.model.event;

public class XmasTreasureBox {
    public int status;
    public int award_type;
    public double award_amount;
    public int target_boot;
    public int target_elk;
    public int target_hat;
}
