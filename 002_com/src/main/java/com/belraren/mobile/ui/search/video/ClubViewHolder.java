/*
 * Binds one club search result into a RecyclerView row: cover image, title and description with
 * each keyword match colored, story and member counts, and a click that logs an analytics event
 * and opens the club page. bind writes every view on each call, so a recycled row keeps nothing
 * from its last result, and a null result resets the row through clear. The keyword is held per
 * holder and read by both highlight methods, so setKeyword must run before bind when the search
 * changes. Matching lower-cases the text but not the keyword, so only a lower-case keyword can
 * match.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.search.SearchClubInfo;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

public class ClubViewHolder extends RecyclerView.ViewHolder {
    /**
     * Id of the bound club, read by the click listener at tap time; empty when the result had no
     * id.
     */
    private String clubId;
    private TextView descriptionView;
    private TextView nameView;
    private TextView storyView;
    private SimpleDraweeView avatarView;
    private String keyword;
    private Context context;

    public ClubViewHolder(String keyword, View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.keyword = keyword;
        this.avatarView = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
        this.nameView = (TextView) itemView.findViewById(R.id.user_name);
        this.descriptionView = (TextView) itemView.findViewById(R.id.description);
        this.storyView = (TextView) itemView.findViewById(R.id.club_story_and_member_count);

    }

    /**
     * Replaces the keyword given at construction; a recycled row is set to the current search's
     * keyword before it is bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Used for a null result; loading an empty URL clears the avatar image.
     */
    private void clear() {
        ImageLoaderHelper.getLoader().displayImage("", this.avatarView);
        if (nameView != null) {
            nameView.setText("");
        }
        if (descriptionView != null) {
            descriptionView.setText("");
        }
        if (storyView != null) {
            storyView.setText("");
        }
    }

    // colors every occurrence of the keyword in the description
    private void highlightDescription(String content) {
        // Example with keyword "rock" and content "Rock Club": the match is at 0, so an empty
        // white piece and a yellow "Rock" are appended. startIndex then becomes 4, no further
        // match is found, and " Club" is appended without a span.
        String lowerText = content.toLowerCase();
        int startIndex = 0;
        int index = lowerText.indexOf(keyword, startIndex);
        // The loop only appends, so the old text must be cleared first or a recycled row would
        // show both texts.
        descriptionView.setText("");
        while (index != -1) {
            Spannable leadingText = new SpannableString(content.substring(startIndex, index));
            leadingText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, leadingText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionView.append(leadingText);
            // Cut from content rather than lowerText, so the colored match keeps its original
            // case.
            Spannable highlightText = new SpannableString(content.substring(index, index + keyword.length()));
            highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#fff13f")), 0, highlightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionView.append(highlightText);
            startIndex = index + keyword.length();
            index = lowerText.indexOf(keyword, startIndex);
        }
        descriptionView.append(content.substring(startIndex));
    }

    // colors every occurrence of the keyword in the title
    private void highlightTitle(String content) {
        String lowerText = content.toLowerCase();
        int startIndex = 0;
        int i = lowerText.indexOf(keyword, startIndex);
        nameView.setText("");
        while (i != -1) {
            Spannable leadingText = new SpannableString(content.substring(startIndex, i));
            leadingText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, leadingText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.append(leadingText);
            Spannable highlightText = new SpannableString(content.substring(i, i + keyword.length()));
            highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#fff13f")), 0, highlightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.append(highlightText);
            startIndex = i + keyword.length();
            i = lowerText.indexOf(keyword, startIndex);
        }
        nameView.append(content.substring(startIndex));
    }

    public void bind(SearchClubInfo.SearchResultInfo clubInfo) {
        if (clubInfo == null) {
            clear();
            return;
        }
        // An empty cover still loads an empty URL, so the previous row's image is not left
        // showing.
        if (!StringUtils.isEmpty(clubInfo.cover)) {
            ImageLoaderHelper.getLoader().displayImage(clubInfo.cover, avatarView);
        } else {
            ImageLoaderHelper.getLoader().displayImage("", avatarView);
        }
        if (!StringUtils.isEmpty(clubInfo.title)) {
            highlightTitle(clubInfo.title);
        } else {
            nameView.setText("");
        }
        if (!StringUtils.isEmpty(clubInfo.description)) {
            // Colors every match of the keyword; a description without one is shown plain.
            highlightDescription(clubInfo.description);
        } else {
            descriptionView.setText("");
        }
        // Both counts go through formatCount, so 1500 stories and 20 members become "999+" and
        // "20" inside the resource's format.
        storyView.setText(
                context.getString(R.string.club_search_result_story_and_member_count,
                        formatCount(clubInfo.story_count), formatCount(clubInfo.member_count)));
        if (!StringUtils.isEmpty(clubInfo.id)) {
            clubId = clubInfo.id;
            // The listener reads the clubId field at tap time, so it always opens the club from
            // the latest bind.
            itemView.setOnClickListener(view -> {
                AppAnalytics.logEvent(AnalyticsEvents.enterAuthorInfoPage, null);
                NavigationUtils.navigateToClubMainPage(context, clubId);
            });
        } else {
            // Removing the listener keeps a row without an id from opening the club that was bound
            // there before.
            clubId = "";
            itemView.setOnClickListener(null);
        }

    }

    /**
     * Counts above 999 are capped as text: 1000 gives "999+", while 999 gives "999".
     */
    private String formatCount(int count) {
        return String.format("%s", count > 999 ? "999+" : count);
    }

}
