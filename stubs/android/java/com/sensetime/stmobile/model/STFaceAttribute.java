/*
 * Joins the first attribute_count attributes as category:label; text, and returns empty text for a
 * null argument.
 */
package com.sensetime.stmobile.model;

/** Stand-in for the SenseTime SDK (st_mobile): a face's attributes. */
public class STFaceAttribute {
    public int attribute_count;
    public Attribute[] arrayAttribute = new Attribute[0];

    public static class Attribute {
        public String category;
        public String label;
        public float score;
    }

    public static String getFaceAttributeString(STFaceAttribute attribute) {
        if (attribute == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attribute.attribute_count && i < attribute.arrayAttribute.length; i++) {
            Attribute a = attribute.arrayAttribute[i];
            sb.append(a.category).append(':').append(a.label).append(';');
        }
        return sb.toString();
    }
}
