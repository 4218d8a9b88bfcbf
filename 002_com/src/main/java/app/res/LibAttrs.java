package app.res;

import com.belraren.shortvideo.R;

/**
 * The styleables of the app's own views (res/values/attrs_user.xml) under the names the views
 * use. The views read attributes by index, in the order of the attrs in each styleable.
 */
public class LibAttrs {

    public static class TitleBarStyleable {
        public static final int[] Banner = R.styleable.Banner;
        public static final int[] BorderTextView = R.styleable.BorderTextView;
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int[] CollectButton = R.styleable.CollectButton;
        public static final int[] HollowTextView = R.styleable.HollowTextView;
        public static final int[] HtmlTextView = R.styleable.HtmlTextView;
        public static final int[] TopicTagView = R.styleable.TopicTagView;
        public static final int[] TwentyEightSeekBar = R.styleable.TwentyEightSeekBar;
        public static final int[] title_bar_style = R.styleable.title_bar_style;
        public static final int[] VideoCutView = R.styleable.VideoCutView;
        public static final int[] SelectRangeView = R.styleable.SelectRangeView;
        public static final int[] CoverSubtitleText = R.styleable.CoverSubtitleText;
    }
}
