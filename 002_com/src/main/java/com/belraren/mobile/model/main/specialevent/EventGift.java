/*
 * Plain holder of an id, a name, a url and a count, with no methods.
 */
package com.belraren.mobile.model.main.specialevent;

/**
 * 特殊事件礼物
 */
public class EventGift {
    public int id;
    public String name;
    public String url;
    public int num;
}
