package com.belraren.mobile.model.property;

import java.util.List;

/**
 * Wraps a results list of PropertyItem entries, each with an item number, name, image and a long
 * expire_ts.
 */
public class Property {
    public List<PropertyItem> results;

    public static class PropertyItem {
        public int item_sn;
        public String item_name;
        public String item_img;
        public long expire_ts;
    }
}
