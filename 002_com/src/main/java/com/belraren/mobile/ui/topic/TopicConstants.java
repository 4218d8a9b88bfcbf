/*
 * Two integer constants, TYPE_ONE and TYPE_TWO, holding the values 1 and 2.
 */
package com.belraren.mobile.ui.topic;

public class TopicConstants {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
}
