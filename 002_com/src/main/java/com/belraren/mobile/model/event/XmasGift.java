/*
 * Plain holder of two public int fields, both zero until assigned.
 */
package com.belraren.mobile.model.event;

public class XmasGift {
    public int item_id;
    public int serial_number;
}
