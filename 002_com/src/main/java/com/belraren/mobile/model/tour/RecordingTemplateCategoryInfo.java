/*
 * Serializable template category attached to a video, with every id kept as a string.
 */
package com.belraren.mobile.model.tour;

import java.io.Serializable;

public class RecordingTemplateCategoryInfo implements Serializable {

    public String id;
    public String title;
    public String category_id;
    public String category;
}
