/*
 * Binds one topic search result into a row: the topic name with each keyword match colored, a
 * participation count taken from the topic's total, and a click that opens the topic page. Each
 * bind clears the name view before highlighting. setKeyword must run before bind when the search
 * changes, so a recycled row matches the new keyword.
 */
package com.belraren.mobile.ui.search.video;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.search.SearchTopicInfo;
import com.belraren.shortvideo.R;

import app.util.CountFormatter;
import app.util.NavigationUtils;

public class TopicViewHolder extends RecyclerView.ViewHolder {

    /**
     * Taken from the item view; used for the count string and for navigation.
     */
    private Context context;
    private TextView descriptionView;
    private TextView attendsView;
    private String keyword;

    public TopicViewHolder(String keyword, View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.keyword = keyword;
        descriptionView = (TextView) itemView.findViewById(R.id.topic_desc);
        attendsView = (TextView) itemView.findViewById(R.id.topic_attends);
    }

    /**
     * Replaces the keyword given at construction; a recycled row is set to the current search's
     * keyword before it is bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    // colors every occurrence of the keyword in the topic name
    private void highlightName(String content) {
        String lowerText = content.toLowerCase();
        int startIndex = 0;
        int i = lowerText.indexOf(keyword, startIndex);
        while (i != -1) {
            Spannable leadingText = new SpannableString(content.substring(startIndex, i));
            leadingText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, leadingText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionView.append(leadingText);
            Spannable highlightText = new SpannableString(content.substring(i, i + keyword.length()));
            highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#fff13f")), 0, highlightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionView.append(highlightText);
            startIndex = i + keyword.length();
            i = lowerText.indexOf(keyword, startIndex);
        }
        descriptionView.append(content.substring(startIndex));
    }

    /**
     * topic must not be null; unlike the club row, there is no reset path for a missing result.
     */
    public void bind(SearchTopicInfo.TopicResult topic) {
        descriptionView.setText("");
        if (topic.name != null) {
            highlightName(topic.name);
        }
        attendsView.setText(context.getString(R.string.video_attends,
                CountFormatter.formatCompactFromThousand(topic.total)));

        // topic.id is passed through as-is; the lambda keeps the bound topic object.
        itemView.setOnClickListener(v ->
                NavigationUtils.navigateToTopic(context, topic.id));
    }
}
