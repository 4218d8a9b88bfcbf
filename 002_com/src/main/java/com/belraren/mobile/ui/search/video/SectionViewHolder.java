/*
 * Header row above a group of search results that shows the section title. When the section allows
 * it, a visible 'more' control posts a SearchIndex carrying the section's redirect index on the
 * default EventBus for its subscribers.
 */
package com.belraren.mobile.ui.search.video;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.search.SearchSectionInfo;
import com.belraren.mobile.ui.search.SearchIndex;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.EventBus;

public class SectionViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView moreView;

    public SectionViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.section_title);
        moreView = (TextView) itemView.findViewById(R.id.section_more);
    }

    /**
     * For a null section this clears the title and the click handler but leaves the control's
     * visibility as it was.
     */
    private void clear() {
        if (titleView != null) {
            titleView.setText("");
        }

        if (moreView != null) {
            moreView.setOnClickListener(null);
        }
    }

    public void bind(SearchSectionInfo sectionInfo) {
        if (sectionInfo == null) {
            clear();
            return;
        }

        if (titleView != null) {
            titleView.setText(sectionInfo.getTitle());
        }

        if (moreView != null) {
            if (sectionInfo.getShowMore()) {
                moreView.setOnClickListener(v -> {
                    EventBus.getDefault().post(new SearchIndex(sectionInfo.getRedirectIndex()));
                });
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setOnClickListener(null);
                // INVISIBLE rather than GONE keeps the control's space in the layout.
                moreView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
