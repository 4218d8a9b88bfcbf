/*
 * Holds five int counters for likes, stars, rockets, fans and followees.
 */
package com.belraren.mobile.model.personal;

public class AnimationPersonalData {
    public int like;
    public int star;
    public int rocket;
    public int fans;
    public int followee;
}
