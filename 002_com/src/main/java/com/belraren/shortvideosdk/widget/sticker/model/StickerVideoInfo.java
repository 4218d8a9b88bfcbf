/*
 * A plain mutable bean: each field has a getter and a setter that store the value as given, with
 * no checks, so nothing here keeps startTime before endTime or lets only one of stickerPath,
 * bitmap and text be set.
 */
package com.belraren.shortvideosdk.widget.sticker.model;

import android.graphics.Bitmap;

import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker;

/**
 * A sticker placed on a video: its id, where it sits (centre as a fraction of the view), its
 * turn and scale, its image or text, the time it shows, and the GL sticker that draws it.
 */
public class StickerVideoInfo {

    /** The space (px of the sticker image) around a text sticker's text. */
    public static class TextPadding {
        /**
         * The paddings are final and have no setters, so changing a sticker's padding means
         * building a new TextPadding and passing it to setTextPadding.
         */
        private final int topPadding;
        private final int bottomPadding;
        private final int leftPadding;
        private final int rightPadding;

        /**
         * The arguments run top, bottom, left, right, not the usual left, top, right, bottom, so a
         * call such as new TextPadding(4, 4, 8, 8) sets 4 px above and below and 8 px at the
         * sides.
         */
        public TextPadding(int topPadding, int bottomPadding, int leftPadding, int rightPadding) {
            this.topPadding = topPadding;
            this.bottomPadding = bottomPadding;
            this.leftPadding = leftPadding;
            this.rightPadding = rightPadding;
        }

        public int getTopPadding() { return topPadding; }
        public int getBottomPadding() { return bottomPadding; }
        public int getLeftPadding() { return leftPadding; }
        public int getRightPadding() { return rightPadding; }
    }

    private int stickerId;
    private float xPosition;
    private float yPosition;
    private float degree;
    /**
     * Starts at 1 so a new sticker is drawn at its own size until setScale is called; the other
     * number fields start at 0.
     */
    private float scale = 1f;
    private String stickerPath;
    private String text;
    private float textSize;
    /**
     * The setter keeps the caller's Bitmap object itself, not a copy, so recycling it elsewhere
     * also affects this sticker.
     */
    private Bitmap bitmap;
    private long startTime;
    private long endTime;
    /**
     * Stays null until setTextPadding is called, as does sticker, so readers must allow for null.
     */
    private TextPadding textPadding;
    private BaseSticker sticker;

    public int getStickerId() { return stickerId; }
    public void setStickerId(int stickerId) { this.stickerId = stickerId; }
    public float getXPosition() { return xPosition; }
    public void setXPosition(float xPosition) { this.xPosition = xPosition; }
    public float getYPosition() { return yPosition; }
    public void setYPosition(float yPosition) { this.yPosition = yPosition; }
    public float getDegree() { return degree; }
    public void setDegree(float degree) { this.degree = degree; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public String getStickerPath() { return stickerPath; }
    public void setStickerPath(String stickerPath) { this.stickerPath = stickerPath; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public TextPadding getTextPadding() { return textPadding; }
    public void setTextPadding(TextPadding textPadding) { this.textPadding = textPadding; }
    public BaseSticker getSticker() { return sticker; }
    public void setSticker(BaseSticker sticker) { this.sticker = sticker; }
}
