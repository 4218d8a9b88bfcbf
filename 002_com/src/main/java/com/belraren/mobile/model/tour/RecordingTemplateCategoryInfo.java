package com.belraren.mobile.model.tour;

public class RecordingTemplateCategoryInfo {

    public String id;
    public String title;
    /**
     * The ids are Strings here, while VideoTemplateCategory.id is an int.
     */
    public String category_id;
    public String category;
}
