/*
 * Holds a list of category options, each with a cover, a display name and a numeric category id.
 */
package com.belraren.mobile.model.category;

import java.util.List;

public class CategoryInfo {
    public List<CategoryItem> options;

    public static class CategoryItem {
        public String cover;
        public String display_name;
        public int category_id;
    }
}
