/*
 * Empty-state panel for the follow and category feeds. It switches its image, prompt and button by
 * login state, by layoutType and by the hasUpdate flag set through setEmptyState. For a logged-in
 * follow feed (type 1), it also shows a RecommendFollowWidget list of suggested accounts. Button
 * taps go to FollowEmptyListener: find-video when logged in, find-people otherwise.
 */
package com.belraren.mobile.ui.feed.view;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.recommend.RecommendFollowWidget;
import com.belraren.shortvideo.R;

public class FollowEmptyView extends FeedStateView {
    private RecommendFollowWidget suggestHelper;
    private ViewGroup followListView;
    /**
     * Set by setEmptyState; when logged in, it chooses between the no-new-videos prompt and the
     * no-followees prompt.
     */
    private boolean hasUpdate;
    private FollowEmptyListener listener;

    public FollowEmptyView(View root, int feedType) {
        super(root, feedType);
        followListView = emptyView.findViewById(R.id.v_follow_list);
        // This sets only the starting visibility. bindEmptyContent works it out again on each
        // bind, since login state can change after construction.
        followListView.setVisibility(UserSession.getInstance().isLoggedIn() && feedType == 1 ?
                View.VISIBLE : View.GONE);
        suggestHelper = new RecommendFollowWidget(followListView);
    }

    @Override
    protected void onEmptyActionClick() {
        if (listener != null) {
            if (UserSession.getInstance().isLoggedIn()) {
                listener.onFindVideoClick(hasUpdate);
            } else {
                listener.onFindPeopleClick();
            }
        }
    }

    @Override
    protected void bindEmptyContent() {
        Resources resources = emptyView.getResources();
        int imgRes;
        String prompt;
        String actionText;

        // There are four outcomes: logged in with hasUpdate, logged in without it, logged out on a
        // category feed (type 2, with no button text), and logged out elsewhere, which shows a
        // login prompt.
        if (UserSession.getInstance().isLoggedIn()) {
            if (hasUpdate) {
                imgRes = R.drawable.img_feed_video_empty_prompt;
                prompt = resources.getString(R.string.the_user_you_followed_has_no_new_videos);
                actionText = resources.getString(R.string.go_see_other_interesting_videos);
            } else {
                imgRes = R.drawable.bg_video_followee_focus_no_one;
                prompt = resources.getString(R.string.you_have_no_followee_yet);
                actionText = resources.getString(R.string.go_find_someone_interesting);
            }
        } else {
            if (layoutType == 2) {
                imgRes = R.drawable.img_feed_video_empty_prompt;
                prompt = resources.getString(R.string.the_category_no_video);
                actionText = "";
            } else {
                imgRes = R.drawable.img_feed_not_login_empty_prompt;
                prompt = resources.getString(R.string.youre_not_login_yet);
                actionText = resources.getString(R.string.login_to_see_more_interesting_videos);
            }
        }

        emptyImage.setImageResource(imgRes);
        emptyPrompt.setText(prompt);
        emptyActionButton.setText(actionText);

        if (UserSession.getInstance().isLoggedIn()
                && layoutType == 1) {
            // When loadIfEmpty returns false, the current suggestions are pruned of users now
            // followed and redrawn instead.
            if (!suggestHelper.loadIfEmpty()) {
                suggestHelper.removeFollowedUsers();
                suggestHelper.refreshViews();
            }
            followListView.setVisibility(View.VISIBLE);
        } else {
            followListView.setVisibility(View.GONE);
        }
    }

    public void setEmptyState(boolean isEmpty, boolean hasUpdate) {
        // Stored before showEmpty, so content bound from then on picks the matching prompt.
        this.hasUpdate = hasUpdate;
        showEmpty(isEmpty);
    }

    public void setListener(FollowEmptyListener listener) {
        this.listener = listener;
    }

    public interface FollowEmptyListener {
        void onFindVideoClick(boolean hasUpdate);

        void onFindPeopleClick();
    }
}
