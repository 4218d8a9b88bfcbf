/*
 * Public-field model carrying a type string and a recording id.
 */
package com.belraren.mobile.model.websocket;

public class Push {
    public String type;
    public String recording_id;
}
