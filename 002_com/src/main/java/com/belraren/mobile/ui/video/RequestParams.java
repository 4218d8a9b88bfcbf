/*
 * Wraps a parameter map, storing the given map itself rather than a copy.
 */
package com.belraren.mobile.ui.video;

import java.util.HashMap;

public class RequestParams {
    //wrapper for interface params
    public HashMap<String, String> params;

    public RequestParams(HashMap<String, String> params) {
        this.params = params;
    }

}
