/*
 * Draws circular progress in one of three styles: ticks placed around the circle from the top, a
 * stroked arc, or a filled wedge. These sit over an optional center disc and under centered text.
 * Attributes are read once in the constructor and copied into four paints. onSizeChanged then
 * derives the center, radius, arc bounds and gradient shader, which all drawing reads. Setters
 * store a value, update whichever paint or shader caches it, and invalidate; only progress
 * survives a save and restore of instance state.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.belraren.shortvideo.R;

public class CircleProgressBar extends View {

    /**
     * Values of the cpb_style attribute. Any other value draws as STYLE_LINE through the default
     * branch of drawByStyle.
     */
    private static final int STYLE_LINE = 0;
    private static final int STYLE_FILL = 1;
    private static final int STYLE_STROKE = 2;

    private static final int DEFAULT_LINE_COUNT = 45;
    private static final float DEFAULT_LINE_WIDTH = 4f;
    private static final int DEFAULT_MAX = 100;
    private static final float DEFAULT_TEXT_SIZE = 11;
    private static final float DEFAULT_STROKE_WIDTH = 1;

    private static final String DEFAULT_COLOR = "#fff2a670";
    private static final String DEFAULT_BACKGROUND_COLOR = "#ffe3e3e5";

    private static final int DEFAULT_START_DEGREE = 0;

    /**
     * Gradient kinds for cpb_progress_shader. A gradient is built only when the start and end
     * colors differ.
     */
    private static final int SHADER_LINEAR = 0;
    private static final int SHADER_RADIAL = 1;
    private static final int SHADER_SWEEP = 2;

    /**
     * Arc bounds: a square around the center, inset by half the stroke width so the stroke is
     * drawn inside the view.
     */
    private final RectF rectF = new RectF();
    private final Rect textBounds = new Rect();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Radius of the view
     */
    private float radius;

    /**
     * Center position
     */
    private float centerX;
    private float centerY;

    /**
     * Number of lines drawn in line style
     */
    private int lineCount;
    /**
     * Current progress
     */
    private int progress;

    /**
     * Fill of the center disc; Color.TRANSPARENT means no disc is drawn.
     */
    private int backgroundColor;
    private int progressEndColor;
    private int progressStartColor;
    private int progressBackgroundColor;
    /**
     * In degrees, and used by the arc styles and the sweep gradient. drawLines ignores it and
     * always starts at the top.
     */
    private int progressStartDegree;

    /**
     * Length of each line drawn in line style
     */
    private float lineWidth;

    /**
     * Maximal progress value
     */
    private int max = DEFAULT_MAX;

    private int style;
    private int shaderType;
    private Paint.Cap strokeCap;
    private float textSize;
    private float strokeWidth;
    private int progressTextColor;
    /**
     * Source of the center text. Null hides the text, and so does a null or empty result.
     */
    private ProgressFormatter formatter = new DefaultFormatter();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * Rounds to the nearest pixel: 11 dp at density 1.5 is 16.5 + 0.5, which gives 17 px.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        backgroundColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_background_color, Color.TRANSPARENT);
        lineCount = typedArray.getInt(R.styleable.CircleProgressBar_cpb_line_count, DEFAULT_LINE_COUNT);
        progressStartDegree = typedArray.getInt(R.styleable.CircleProgressBar_cpb_progress_start_degree, DEFAULT_START_DEGREE);
        progress = typedArray.getInt(R.styleable.CircleProgressBar_cpb_progress, 0);
        style = typedArray.getInt(R.styleable.CircleProgressBar_cpb_style, STYLE_LINE);
        shaderType = typedArray.getInt(R.styleable.CircleProgressBar_cpb_progress_shader, SHADER_LINEAR);
        // The attribute's int indexes Paint.Cap.values(), which is ordered BUTT, ROUND, SQUARE.
        // Without the attribute the cap is BUTT.
        strokeCap = typedArray.hasValue(R.styleable.CircleProgressBar_cpb_progress_stroke_cap) ? Paint.Cap.values()[typedArray.getInt(R.styleable.CircleProgressBar_cpb_progress_stroke_cap, 0)] : Paint.Cap.BUTT;
        // The default sizes are converted from dp, while XML dimensions are already resolved to
        // whole pixels.
        lineWidth = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_cpb_line_width, dpToPx(getContext(), DEFAULT_LINE_WIDTH));
        textSize = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_cpb_progress_text_size, dpToPx(getContext(), DEFAULT_TEXT_SIZE));
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_cpb_progress_stroke_width, dpToPx(getContext(), DEFAULT_STROKE_WIDTH));
        progressStartColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress_start_color, Color.parseColor(DEFAULT_COLOR));
        progressEndColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress_end_color, Color.parseColor(DEFAULT_COLOR));
        progressTextColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress_text_color, Color.parseColor(DEFAULT_COLOR));
        progressBackgroundColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progress_background_color, Color.parseColor(DEFAULT_BACKGROUND_COLOR));

        typedArray.recycle();
    }

    /**
     * Reads rectF, the center and the radius, so before the first onSizeChanged they are all 0. A
     * shader keeps the colors it was built with, which is why the color, degree and type setters
     * call this again.
     */
    private void updateShader() {
        Shader shader = null;

        if (progressStartColor != progressEndColor) {
            switch (shaderType) {
                case SHADER_LINEAR: {
                    shader = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, progressStartColor, progressEndColor, Shader.TileMode.CLAMP);
                    break;
                }

                case SHADER_RADIAL: {
                    shader = new RadialGradient(centerX, centerY, radius, progressStartColor, progressEndColor, Shader.TileMode.CLAMP);
                    break;
                }

                case SHADER_SWEEP: {
                    // epsilon is 2 * strokeWidth / (PI * radius) radians; a stroke of 10 and a
                    // radius of 100 give about 0.064 rad, or 3.65 degrees.
                    final float epsilon = (float) (strokeWidth / Math.PI * 2 / radius);
                    // Unless the cap is BUTT in stroke style, the gradient start moves back by
                    // epsilon. That way a cap reaching back past the arc's start is painted with
                    // the start color rather than the end color.
                    final float startAngle = (float) (progressStartDegree - (strokeCap == Paint.Cap.BUTT && style == STYLE_STROKE ? 0.0 : Math.toDegrees(epsilon)));

                    shader = new SweepGradient(centerX, centerY, new int[]{progressStartColor, progressEndColor}, new float[]{0, 1});

                    final Matrix gradientMatrix = new Matrix();
                    // A SweepGradient begins at the positive x axis, and rotating it about the
                    // center aligns it with startAngle.
                    gradientMatrix.postRotate(startAngle, centerX, centerY);
                    shader.setLocalMatrix(gradientMatrix);
                }
            }

            // An unknown shaderType leaves shader null here, so the paint falls back to its plain
            // color.
            progressPaint.setShader(shader);
        } else {
            progressPaint.setShader(null);
            progressPaint.setColor(progressStartColor);
        }
    }

    /**
     * Draw the progress bar.
     *
     * @param canvas Canvas that draw the stuff.
     */
    private void drawByStyle(Canvas canvas) {
        switch (style) {
            case STYLE_FILL:
                drawFilledRing(canvas);
                break;

            default:
            case STYLE_LINE:
                drawLines(canvas);
                break;

            case STYLE_STROKE:
                drawRing(canvas);
                break;
        }
    }

    private void drawProgressText(Canvas canvas) {
        if (formatter == null)
            return;

        final CharSequence text = formatter.format(progress, max);

        if (TextUtils.isEmpty(text))
            return;

        textPaint.setTextSize(textSize);
        textPaint.setColor(progressTextColor);
        textPaint.getTextBounds(String.valueOf(text), 0, text.length(), textBounds);
        // textAlign CENTER centers the text horizontally on centerX. The baseline sits half the
        // glyph height below center, for example 10 px lower for bounds 20 px tall.
        canvas.drawText(text, 0, text.length(), centerX, centerY + textBounds.height() / 2, textPaint);
    }

    private void drawLines(Canvas Canvas) {
        // Tick i points at angle i * 2π / lineCount measured clockwise from the top, since x uses
        // sin and y subtracts cos. Each tick runs inward from radius by lineWidth.
        float degreePerItem = (float) (Math.PI * 2 / lineCount);
        float realRadius = radius - lineWidth;
        // The number of ticks drawn in the progress paint, truncated: progress 50 of 100 with 45
        // ticks gives 22.5, so 22.
        int totalItem = (int) ((float) progress / max * lineCount);

        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;

        for (int i = 0; i < lineCount; i++) {
            startX = centerX + (float) Math.sin(i * degreePerItem) * realRadius;
            startY = centerY - (float) Math.cos(i * degreePerItem) * realRadius;
            endX = centerX + (float) Math.sin(i * degreePerItem) * radius;
            endY = centerY - (float) Math.cos(i * degreePerItem) * radius;

            if (i < totalItem)
                Canvas.drawLine(startX, startY, endX, endY, progressPaint);
            else
                Canvas.drawLine(startX, startY, endX, endY, backgroundPaint);
        }
    }

    private void drawRing(Canvas canvas) {
        // The full 360-degree track goes first so the progress arc is drawn over it. Progress 25
        // of 100 sweeps 90 degrees.
        canvas.drawArc(rectF, progressStartDegree, 360, false, backgroundPaint);
        canvas.drawArc(rectF, progressStartDegree, progress * 360.0F / max, false, progressPaint);
    }

    private void drawFilledRing(Canvas canvas) {
        canvas.drawArc(rectF, progressStartDegree, 360, false, backgroundPaint);
        // useCenter true closes the arc through the center into a wedge. With FILL paints, the
        // track drawn above is a full disc.
        canvas.drawArc(rectF, progressStartDegree, progress * 360.0F / max, true, progressPaint);
    }

    public int getMax() {
        return max;
    }

    /**
     * Current progress, 0 by default.
     *
     * @return The current progress.
     */
    public int getProgress() {
        return progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawCenter(canvas);
        drawByStyle(canvas);
        drawProgressText(canvas);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only progress is restored; every other setting comes back from the XML attributes read
        // in the constructor.
        setProgress(savedState.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.progress = progress;

        return savedState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division, so a 201 px width puts centerX at 100. The smaller half becomes the
        // radius so the circle fits both dimensions, ignoring padding.
        centerX = w / 2;
        centerY = h / 2;

        radius = Math.min(centerX, centerY);
        updateBounds();
    }

    /**
     * Rebuilds rectF from the current center and radius, then insets it by half the stroke.
     */
    private void updateBounds() {
        // Reset from the center and radius each time, so repeated stroke-width changes never stack
        // insets.
        rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // Built before the inset, so a linear gradient spans the full outer square, from top 0 to
        // bottom 200 in a 200 px view.
        updateShader();

        rectF.inset(strokeWidth / 2, strokeWidth / 2);
    }

    /**
     * Colors only the center disc. super is not called, so the view's own background is left
     * unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        centerPaint.setColor(backgroundColor);

        invalidate();
    }

    public void setCap(Paint.Cap cap) {
        strokeCap = cap;

        progressPaint.setStrokeCap(strokeCap);
        backgroundPaint.setStrokeCap(strokeCap);

        invalidate();
    }

    public void setLineCount(int count) {
        lineCount = count;
        invalidate();
    }

    public void setLineWidth(float width) {
        lineWidth = width;
        invalidate();
    }

    /**
     * Not validated: max is the divisor for the tick count, the sweep angle and the default text.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Not clamped: progress 150 of 100 sweeps 540 degrees, marks every tick as progress, and
        // the default text reads 150%.
        this.progress = progress;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
        backgroundPaint.setColor(progressBackgroundColor);

        invalidate();
    }

    public void setProgressEndColor(int color) {
        progressEndColor = color;

        updateShader();
        invalidate();
    }

    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setProgressStartColor(int color) {
        progressStartColor = color;

        updateShader();
        invalidate();
    }

    public void setProgressStartDegree(int degree) {
        progressStartDegree = degree;
        updateShader();
        invalidate();
    }

    public void setProgressStrokeWidth(float width) {
        strokeWidth = width;
        // Both paints take the new width, and updateBounds re-insets rectF and rebuilds the
        // shader, since epsilon depends on the width.
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);
        updateBounds();

        invalidate();
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        invalidate();
    }

    public void setProgressTextSize(float size) {
        textSize = size;
        invalidate();
    }

    public void setShader(int shaderType) {
        this.shaderType = shaderType;

        updateShader();
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;

        // FILL for the wedge style, and STROKE for the ring and the ticks.
        progressPaint.setStyle(this.style == STYLE_FILL
                ? Paint.Style.FILL
                : Paint.Style.STROKE);

        backgroundPaint.setStyle(this.style == STYLE_FILL
                ? Paint.Style.FILL
                : Paint.Style.STROKE);

        invalidate();
    }

    /**
     * Set paint's info, including color and size;
     */
    private void initPaints() {
        // Runs after initAttributes, because it reads the fields that method sets.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        progressPaint.setStyle(style == STYLE_FILL
                ? Paint.Style.FILL
                : Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressStartColor);
        progressPaint.setStrokeCap(strokeCap);

        backgroundPaint.setStyle(style == STYLE_FILL
                ? Paint.Style.FILL
                : Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(progressBackgroundColor);
        backgroundPaint.setStrokeCap(strokeCap);

        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(backgroundColor);
    }

    private void drawCenter(Canvas canvas) {
        if (backgroundColor != Color.TRANSPARENT)
            canvas.drawCircle(centerX, centerY, radius, centerPaint);
    }

    private static final class DefaultFormatter implements ProgressFormatter {
        private static final String PERCENT_FORMAT = "%d%%";

        @Override
        public CharSequence format(int progress, int max) {
            // Truncates toward zero, so 2 of 3 is 66.67 and is shown as 66%; %% writes a literal
            // percent sign.
            return String.format(PERCENT_FORMAT, (int) ((float) progress / max * 100));
        }
    }

    private static final class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the super state, and the Parcel constructor reads it back in the same
            // order.
            out.writeInt(progress);
        }
    }

    public interface ProgressFormatter {
        /**
         * Called on every draw with the raw progress and max; a null or empty result draws no
         * text.
         */
        CharSequence format(int progress, int max);
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ProgressStyleMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ProgressCapMarker {
    }
}
