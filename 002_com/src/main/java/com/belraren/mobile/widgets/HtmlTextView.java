/*
 * Shows HTML-formatted text in which each link is reported to a listener instead of being opened.
 * The HTML is parsed with Html.fromHtml, and each URLSpan is replaced by a LinkSpan that carries
 * the same URL and range. The html attribute, if present, sets the text when the view is inflated,
 * and every constructor installs LinkMovementMethod so that the spans receive taps.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belraren.shortvideo.R;

import java.lang.ref.WeakReference;

/**
 * 用于显示HTML文本，支持HTML中的跳转，回调方式需要用户自己实现。
 */
public class HtmlTextView extends AppCompatTextView {

    private static final String TAG = "HtmlTextView";

    /**
     * Can be null, in which case taps on links do nothing.
     */
    private OnClickLinkListener linkListener;

    public HtmlTextView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public void setHtmlText(int id) {
        setHtmlText(getResources().getString(id));
    }

    public void setOnClickLinkListener(OnClickLinkListener listener) {
        this.linkListener = listener;
    }

    /**
     * Package-private and called by every constructor. The movement method is set even when attrs
     * is null.
     */
    void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final Context context = getContext();
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.HtmlTextView);
            // Without an html value, the inflated text is kept.
            if (styledAttrs.hasValue(R.styleable.HtmlTextView_html)) {
                String html = styledAttrs.getString(R.styleable.HtmlTextView_html);
                setHtmlText(html);
            }
            styledAttrs.recycle();
        }

        // Without a movement method, ClickableSpans would not get onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Must be called on a builder, not on the immutable Spanned that fromHtml returns; toSpannable
     * copies it into one first.
     */
    private void replaceLinkSpan(SpannableStringBuilder strBuilder, URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // The new span covers the same range with the same flags, and the URLSpan is removed.
        ClickableSpan linkSpan = new LinkSpan(this, span.getURL());
        strBuilder.setSpan(linkSpan, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public void setHtmlText(String html) {
        // Null or empty input leaves the current text as it is.
        if (TextUtils.isEmpty(html)) {
            return;
        }
        this.setText(toSpannable(html), BufferType.SPANNABLE);
    }

    private CharSequence toSpannable(String html) {
        Spanned source = Html.fromHtml(html);
        SpannableStringBuilder span = new SpannableStringBuilder(source);
        // Gets every URLSpan in the parsed text. They are all replaced, so only the listener
        // handles links.
        URLSpan[] spans = span.getSpans(0, source.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            replaceLinkSpan(span, urlSpan);
        }
        return span;
    }

    public interface OnClickLinkListener {

        /**
         * 在点击一个链接的时候回调
         *
         * @param view 被点击的视图
         * @param link url
         */
        void onLinkClick(View view, String link);

    }

    private static class LinkSpan extends ClickableSpan {

        private final String url;
        /**
         * Weak, so a span kept alive by its text does not also keep the view reachable.
         */
        private WeakReference<HtmlTextView> viewRef;

        public LinkSpan(HtmlTextView view, String link) {
            viewRef = new WeakReference<>(view);
            url = link;
        }

        @Override
        public void onClick(View widget) {
            // Does nothing if the view has been garbage-collected or no listener is set.
            HtmlTextView view = viewRef.get();
            if (view != null && view.linkListener != null) {
                view.linkListener.onLinkClick(view, url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the link color, and the underline is then turned off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
