package com.belraren.mobile.model.record;

import java.util.ArrayList;

/**
 * Groups a titled list of PropInfo entries.
 */
public class SortPropInfo {

    public String title;
    public ArrayList<PropInfo> list;
}
