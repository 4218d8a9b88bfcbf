/*
 * Keeps every new item by returning the given new list itself.
 */
package com.belraren.mobile.ui.wall.cache.filter;

import java.util.List;

public class PassThroughFilter implements ItemFilter {
    @Override
    public List filter(List oldItems, List newItems) {
        return newItems;
    }
}
