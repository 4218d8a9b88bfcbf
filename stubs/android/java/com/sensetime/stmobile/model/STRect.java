package com.sensetime.stmobile.model;

/** Stand-in for the SenseTime SDK (st_mobile): a rectangle. */
public class STRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getRight() { return right; }
    public int getBottom() { return bottom; }
}
