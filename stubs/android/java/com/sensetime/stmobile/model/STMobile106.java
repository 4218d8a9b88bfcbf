package com.sensetime.stmobile.model;

/** Stand-in for the SenseTime SDK (st_mobile): a face's 106 key points and box. */
public class STMobile106 {
    public STRect rect = new STRect();
    public float score;
    public STPoint[] points_array = new STPoint[0];
    public int ID;

    public STRect getRect() { return rect; }
    public float getScore() { return score; }
}
