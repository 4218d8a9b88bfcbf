package app.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.belraren.mobile.model.video.CoverSubtitle;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.record.view.CoverTextView;
import com.belraren.mobile.widgets.StyledTextSpan;
import com.belraren.shortvideo.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Maps subtitle style ids to colors, gravity and placement. Styles "5" and "6" are the highlight
 * styles.
 */
public class CoverSubtitleUtils {
    public static final int POSITION_TOP = 1;
    public static final int POSITION_CENTER = 2;
    public static final int POSITION_BOTTOM = 3;

    public static final String STYLE_ID_1 = "1";
    public static final String STYLE_ID_2 = "2";
    public static final String STYLE_ID_3 = "3";
    public static final String STYLE_ID_4 = "4";
    public static final String STYLE_ID_5 = "5";
    public static final String STYLE_ID_6 = "6";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SubtitleStyle {}

    /**
     * parse the subtitle string to cover subtitle
     *
     * @param subtitle string
     * @return cover subtitle, or null if the data is not valid
     */
    public static CoverSubtitle parseSubtitle(String subtitle) {
        // Blank or whitespace-only input returns null without building a CoverSubtitle.
        if (StringUtils.isNullOrEmptyTrimmed(subtitle)) {
            return null;
        }
        CoverSubtitle localCover = new CoverSubtitle(subtitle);
        if (!localCover.isValidData()) {
            return null;
        }
        return localCover;
    }

    /**
     * apply the cover subtitle to the edit view
     *
     * @param editView edit cover display view
     * @param coverSubtitle cover subtitle data
     */
    public static void applySubtitle(final CoverTextView editView, final CoverSubtitle coverSubtitle) {
        if (coverSubtitle == null || !coverSubtitle.isValidData()) {
            return;
        }

        //display the subtitle
        final String styleId = coverSubtitle.style_id;
        editView.setStyle(styleId);
        editView.setText(coverSubtitle.text, TextView.BufferType.SPANNABLE);
        applyGravity(editView, styleId);

        // Positioning waits for the parent's layout pass. Without a parent, no listener is added
        // and visibility is left unchanged.
        if (editView.getParent() != null) {
            final ViewTreeObserver.OnGlobalLayoutListener listener1 = new SubtitleLayoutListener(editView, styleId, coverSubtitle);
            ((View) editView.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(listener1);
        }
    }


    /**
     * get SpannableString with background style
     * @param subtitle string text
     * @param styleId style id
     * @return styled text
     */
    public static SpannableString createStyledText(String subtitle, String styleId) {
        SpannableString ss = new SpannableString(subtitle);
        int bg_color = getBackgroundColor(styleId);
        StyledTextSpan spanStyle = new StyledTextSpan(bg_color, 15, isHighlightStyle(styleId));
        //Span to end
        ss.setSpan(spanStyle, 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    public static void applyGravity(TextView editView, String styleId) {
        if (editView == null || StringUtils.isNullOrEmptyTrimmed(styleId)) {
            return;
        }
        // Highlight styles are centered; all others are left/start aligned.
        int gravity = (isHighlightStyle(styleId)) ? Gravity.CENTER : (Gravity.LEFT | Gravity.START);
        editView.setGravity(gravity);
    }
    /**
     * get background color for diff subtitle theme
     *
     * @param styleId style id of the cover data
     * @return background color
     */
    public static int getBackgroundColor(String styleId) {
        //default
        int color = LangApplication.getInstance().getResources().getColor(R.color.color_cover_background_transparent);
        // This check is required, because a switch on a null String throws NullPointerException.
        // Style "2" and unknown ids keep the transparent default.
        if (StringUtils.isNullOrEmptyTrimmed(styleId)) {
            return color;
        }
        switch (styleId) {
            case STYLE_ID_5:
            case STYLE_ID_1:
                color = LangApplication.getInstance().getResources().getColor(R.color.color_cover_background_black);
                break;
            case STYLE_ID_3:
                color = LangApplication.getInstance().getResources().getColor(R.color.color_cover_background_yellow);
                break;
            case STYLE_ID_4:
            case STYLE_ID_6:
                color = LangApplication.getInstance().getResources().getColor(R.color.color_cover_background_red);
                break;
        }

        return color;
    }

    /**
     * get the edit background drawable filled with the style's background color
     * @param styleId style id of the cover data
     * @return background drawable
     */
    public static Drawable getBackgroundDrawable(String styleId) {
        // The cast assumes this resource is a shape drawable.
        GradientDrawable drawable = (GradientDrawable) LangApplication.getInstance()
                .getResources()
                .getDrawable(R.drawable.shape_dash_cover_subtitle_edit, null);

        if (StringUtils.isNullOrEmptyTrimmed(styleId)) {
            return drawable;
        }

        drawable.setColor(getBackgroundColor(styleId));
        // Drawables loaded from the same resource share one constant state. The copy is mutated so
        // it keeps its own color.
        Drawable resetDrawable = drawable.getConstantState().newDrawable().mutate();
        // clear the color on the original drawable; the mutated copy keeps it
        drawable.setColor(Color.TRANSPARENT);
        return resetDrawable;
    }

    /**
     * get text color for diff subtitle theme
     *
     * @param styleId style id of the cover data
     * @return text color
     */
    public static int getTextColor(String styleId) {
        //default
        int color = LangApplication.getInstance().getResources().getColor(R.color.color_cover_text_white);
        if (StringUtils.isNullOrEmptyTrimmed(styleId)) {
            return color;
        }

        // Only style "3" switches to black text; every other style stays white.
        switch (styleId) {
            case STYLE_ID_3:
                color = LangApplication.getInstance().getResources().getColor(R.color.color_cover_text_black);
                break;
        }
        return color;
    }

    /**
     * return is highlight the subtitle for diff subtitle theme
     *
     * @param styleId style id of the cover data
     * @return is highlight subtitle
     */
    public static boolean isHighlightStyle(String styleId) {
        if (StringUtils.isNullOrEmptyTrimmed(styleId)) {
            return false;
        }

        switch (styleId) {
            case STYLE_ID_6:
            case STYLE_ID_5:
                return true;
            default:
                return false;
        }
    }

    /**
     * get font size for diff subtitle theme
     *
     * @param type aspect ratio type
     * @return font size
     */
    public static int getFontSizeForType(int type) {
        // Type 1 gives 24, type 2 gives 14, type 3 gives 22; any other value also gives 24.
        switch (type) {
            case 1:
                return 24;
            case 2:
                return 14;
            case 3:
                return 22;
            default:
                return 24;
        }
    }

    /**
     * classify the width/height ratio of the video
     *
     * @param width video width
     * @param height video height
     * @return 1 for ratio <= 0.75, 2 for ratio >= 1.4, else 3
     */
    public static int getAspectRatioType(int width, int height) {
        // For example, 720x1280 gives 0.5625, so 1; 1920x1080 gives about 1.78, so 2; 1080x1080
        // gives 1.0, so 3. A height of 0 with a positive width gives Infinity, so 2; 0x0 gives
        // NaN, so 3.
        float ratio = width / (float) height;
        if (ratio <= 0.75) {
            return 1;
        } else if (ratio >= 1.4) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Swaps 2 and 3; every other index, 1 included, maps to 1.
     */
    public static int mapStyleIndex(int index) {
        switch (index) {
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 1;
        }
    }
}
