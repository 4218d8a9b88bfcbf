/*
 * Turns ProfileFragment into the signed-in user's own profile. It takes userId from LoginManager
 * at creation, hides the back button, pads the bottom by the navigation bar height, and floats a
 * bubble only while the content is scrolled to the top. Each time the page becomes visible it
 * checks the stored invite award: a zero value may open an award dialog, and a non-zero value
 * opens the invite-award dialog once and clears it. The wallet summary then reloads. Delayed tasks
 * re-check visibility when they run, because the user may have left the page.
 */
package com.belraren.mobile.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;

import com.belraren.library.utils.HandlerUtils;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.personal.dialog.AwardDialog;
import com.belraren.mobile.ui.personal.dialog.InviteAwardFromFriendDialog;
import com.belraren.mobile.utils.AnimationUtils2;
import com.belraren.mobile.utils.AwardManager;
import com.belraren.mobile.utils.InviteManager;
import com.belraren.shortvideo.R;

public class MeFragment extends ProfileFragment {
    private View bubbleView;
    private boolean isVisibleToUser;
    private Animation bubbleAnimation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginManager.getInstance().isLogin()) {
            // When nobody is logged in, userId keeps whatever value it inherited.
            userId = LoginManager.getInstance().getUserId();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.INVISIBLE);
        coordinatorView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.navigate_bar_height));
        bubbleView = coordinatorView.findViewById(R.id.bubble);
        // A scroll above 0 cancels and hides the bubble. A scroll at 0 or below shows it and
        // starts a new float animation, which is kept so it can be cancelled later.
        setScrollCallback(scrollY -> {
            if (scrollY > 0) {
                if (bubbleAnimation != null) {
                    bubbleAnimation.cancel();
                    bubbleAnimation = null;
                }
                bubbleView.clearAnimation();
                bubbleView.setVisibility(View.INVISIBLE);
            } else {
                bubbleView.setVisibility(View.VISIBLE);
                bubbleAnimation = AnimationUtils2.startFloatAnimation(bubbleView, -12, 1000);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept so the delayed tasks and dialog methods can tell whether the page is still shown
        // when they run.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // The stored invite award must parse as a float. A value of 0 takes the plain award
            // path.
            if (Float.parseFloat(LoginManager.getInstance().getInviteAward()) == 0) {
                if (InviteManager.getInstance().shouldShowAward()) {
                    // After 300 ms, hasAward is checked again before openSettings runs.
                    HandlerUtils.getHandler(0).postDelayed(() -> {
                        if (AwardManager.hasAward()) {
                            openSettings();
                        }
                    }, 300);
                }
            } else if (InviteManager.getInstance().shouldShowInviteAward()) {
                HandlerUtils.getHandler(0).postDelayed(() -> {
                    // The award is passed to the dialog before it is cleared, so the dialog gets
                    // the value and later visits take the other path.
                    loadAvatar(LoginManager.getInstance().getInviteAward());
                    LoginManager.getInstance().clearInviteAward();
                }, 500);
            }
            // Reloads on every change to visible, whichever award branch ran.
            loadWalletSummary();
        }
    }

    /**
     * Shows InviteAwardFromFriendDialog with the given award, but only while visible and attached
     * to an activity.
     */
    private void loadAvatar(String id) {
        if (isVisibleToUser) {
            if (getActivity() != null) {
                InviteAwardFromFriendDialog inviteAwardFromFriendDialog = new InviteAwardFromFriendDialog(getContext());
                inviteAwardFromFriendDialog.setOwnerActivity(getActivity());
                inviteAwardFromFriendDialog.setAward(id);
                inviteAwardFromFriendDialog.show();
            }
        }
    }

    private void openSettings() {
        if (isVisibleToUser) {
            if (getActivity() != null) {
                int type = AwardManager.getAwardType();
                final AwardDialog awardDialog = new AwardDialog(getContext(), type);
                awardDialog.setOwnerActivity(getActivity());
                // A second 300 ms delay follows the first, about 600 ms in total. Visibility and a
                // non-finishing activity are checked again because the dialog was built before the
                // wait.
                new Handler().postDelayed(() -> {
                    if (isVisibleToUser && getActivity() != null && !getActivity().isFinishing()) {
                        awardDialog.show();
                    }
                }, 300);
            }
        }
    }
}
