/*
 * Turns a text into an image sticker. Text.create() draws the text onto a copy of its background
 * bitmap. setText() puts that bitmap, with the info's position, scale and angle, into a new Image
 * and also sets the sticker's start and end times. create() runs only inside setText(), so later
 * calls to setColor, setTypeface or setBitmap show only after setText is called again.
 */
package com.belraren.shortvideosdk.texture.impl.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo;

/** A sticker showing a text drawn over its background image (inside the image's text padding). */
public class TextSticker extends ImageSticker {

    /** Draws a sticker's text onto its background bitmap. */
    public static class Text {
        private final StickerVideoInfo info;
        private final boolean editable;
        private final boolean bold;
        private int color;
        private Typeface typeface;
        private final int gravity;
        private Bitmap bitmap;

        public Text(StickerVideoInfo info, boolean editable, boolean bold, int color, Typeface typeface, int gravity) {
            this.info = info;
            this.editable = editable;
            this.bold = bold;
            this.color = color;
            this.typeface = typeface;
            this.gravity = gravity;
            // The background comes from the info at construction; setBitmap replaces it.
            this.bitmap = info.getBitmap();
        }

        public Text(StickerVideoInfo info, boolean editable) {
            this(info, editable, false, Color.BLACK, Typeface.DEFAULT, 0);
        }

        public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
        public void setColor(int color) { this.color = color; }
        public void setTypeface(Typeface typeface) { this.typeface = typeface; }

        /** A copy of the background with the text centred in the padded area; null without a background. */
        public Bitmap create() {
            if (bitmap == null) return null;
            // A mutable ARGB_8888 copy is drawn on, because a Canvas needs a mutable bitmap and
            // the background itself stays untouched.
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            String text = info.getText();
            if (text == null || text.isEmpty()) return out;
            StickerVideoInfo.TextPadding padding = info.getTextPadding();
            Rect area = new Rect(0, 0, out.getWidth(), out.getHeight());
            if (padding != null) {
                // For example, a 200x100 bitmap with padding left 10, top 20, right 30 and bottom
                // 0 gives the area (10,20)-(170,100), centred at (90,60).
                area.set(padding.getLeftPadding(), padding.getTopPadding(),
                        out.getWidth() - padding.getRightPadding(), out.getHeight() - padding.getBottomPadding());
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTypeface(bold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
            // A text size of zero or less falls back to 36.
            paint.setTextSize(info.getTextSize() > 0 ? info.getTextSize() : 36f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The ascent is negative and the descent positive, so this moves the baseline to
            // centre the glyphs vertically. With ascent -30 and descent 10 the baseline sits 10
            // below the centre.
            float y = area.exactCenterY() - (fm.ascent + fm.descent) / 2f;
            new Canvas(out).drawText(text, area.exactCenterX(), y, paint);
            return out;
        }
    }

    private Text text;

    public TextSticker() {
        super();
    }

    /** Shows the text drawn on its background at the place the info gives. */
    public void setText(Text text, StickerVideoInfo info) {
        this.text = text;
        Image image = new Image();
        image.setX(info.getXPosition());
        image.setY(info.getYPosition());
        image.setScale(info.getScale());
        // A null result from create() (no background) means onDrawPre uploads nothing and no
        // texture is drawn.
        image.setBitmap(text.create());
        // setImage clears the uploaded flag, so the new bitmap is uploaded on the next draw.
        setImage(image, info.getDegree());
        setEffectStartTimestamp(info.getStartTime());
        // The end time from the info is handed to addRenderSectionPts.
        addRenderSectionPts(info.getEndTime());
    }

    public Text getText() { return text; }
}
