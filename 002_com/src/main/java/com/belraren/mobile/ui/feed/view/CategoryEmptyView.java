/*
 * Empty-state panel for category, club and personal walls. bindEmptyContent picks the prompt and
 * the optional button text from layoutType. A tap on the action button goes to the
 * CategoryEmptyListener set through setListener.
 */
package com.belraren.mobile.ui.feed.view;

import android.content.res.Resources;
import android.view.View;

import com.belraren.shortvideo.R;

public class CategoryEmptyView extends FeedStateView {

    private CategoryEmptyListener listener;

    public CategoryEmptyView(View root, int layoutType) {
        super(root, layoutType);
    }

    @Override
    protected void onEmptyActionClick() {
        // With no listener set, the tap does nothing.
        if (listener != null) {
            listener.onAction();
        }
    }

    @Override
    protected void bindEmptyContent() {
        Resources resources = emptyView.getResources();
        String prompt = null;
        String action = null;
        // Only type 3 gets button text. Types other than 3, 4 and 5 leave both strings null, so
        // the prompt and the button show no text.
        switch (layoutType) {
            case 5:
                prompt = resources.getString(R.string.club_wall_empty_prompt_category_wall);
                break;
            case 4:
                prompt = resources.getString(R.string.club_wall_empty_prompt_club_wall);
                break;
            case 3:
                prompt = resources.getString(R.string.club_wall_empty_prompt_personal_wall);
                action = resources.getString(R.string.club_go_see_popular_club);
                break;
        }
        emptyImage.setImageResource(R.drawable.img_feed_video_empty_prompt);
        emptyPrompt.setText(prompt);
        emptyActionButton.setText(action);
    }

    public void setListener(CategoryEmptyListener listener) {
        this.listener = listener;
    }

    public interface CategoryEmptyListener {
        void onAction();
    }
}
