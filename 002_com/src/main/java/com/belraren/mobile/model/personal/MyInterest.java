/*
 * Wraps a list of Content entries, each holding only an int interest_id.
 */
package com.belraren.mobile.model.personal;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class MyInterest {
    public List<Content> result;

    public static class Content {
        public int interest_id;
    }
}
