/*
 * Paged category list with a total count and has_more.
 */
package com.belraren.mobile.model.club;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ClubCategoryInfo {

    public int total;
    public boolean has_more;
    public List<CategoryItem> list;


    public static class CategoryItem {

        public String name;
        public String cover;
        /**
         * fastjson reads the JSON key category_id into this camel-case field.
         */
        @JSONField(name = "category_id")
        public String categoryId;


    }
}
