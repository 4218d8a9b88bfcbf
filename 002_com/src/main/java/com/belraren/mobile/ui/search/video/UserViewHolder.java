/*
 * Binds one user search result into a row. The row shows the avatar, an optional label image over
 * the avatar or beside the nickname, the nickname with keyword matches colored, the signature, a
 * user number highlighted only on an exact keyword match, and a follow and unfollow button pair.
 * bind stores userId, which the click handlers, follow, unfollow and updateFollowButtons all read.
 * follow and unfollow copy that id before the network call, so a reply that arrives after a rebind
 * still updates StaticFollowCache but leaves the new user's buttons alone. At most one of the two
 * buttons is visible at a time.
 */
package com.belraren.mobile.ui.search.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.search.SearchUserInfo;
import com.belraren.mobile.ui.follow.FollowApi;
import com.belraren.mobile.ui.follow.StaticFollowCache;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.SingleGeneralObserver;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import app.util.NotificationPrompt;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 搜索个人
 */
public class UserViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "UserViewHolder";
    private SimpleDraweeView avatarView;
    /**
     * Label image over the avatar, shown when the result's label locations contain "1".
     */
    private SimpleDraweeView avatarLabelView;
    /**
     * Label image beside the nickname, shown when the locations contain "2".
     */
    private SimpleDraweeView nickLabelView;
    /**
     * Id of the bound user. It is null before the first bind or when the result has none, and
     * follow and unfollow then do nothing.
     */
    private String userId;
    /**
     * Follow button, visible when the user is not followed; alreadyFocusView is the unfollow
     * button shown when the user is followed.
     */
    private TextView focusView;
    private TextView alreadyFocusView;
    private TextView signatureView;
    private TextView nameView;
    private TextView userIdView;
    private String keyword;
    private Context context;

    public UserViewHolder(String keyword, View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.keyword = keyword;
        this.avatarView = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
        this.avatarLabelView = (SimpleDraweeView) itemView.findViewById(R.id.avatar_label);
        this.nickLabelView = (SimpleDraweeView) itemView.findViewById(R.id.nick_label);
        this.userIdView = (TextView) itemView.findViewById(R.id.user_id);
        this.nameView = (TextView) itemView.findViewById(R.id.user_name);
        this.signatureView = (TextView) itemView.findViewById(R.id.signature);
        this.focusView = (TextView) itemView.findViewById(R.id.focus);
        this.alreadyFocusView = (TextView) itemView.findViewById(R.id.already_focus);
        // Runs before any bind, while userId is still null, so the row starts in the not-followed
        // state unless the session counts null as the current user.
        updateFollowButtons(false);
    }

    /**
     * Replaces the keyword given at construction; a recycled row is set to the current search's
     * keyword before it is bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Mirror of follow for the unfollow button, without the notification prompt on success.
     */
    private void unfollow() {
        if (null == userId) {
            return;
        }
        // disable button immediately after tap, and re-enable it when done
        alreadyFocusView.setEnabled(false);

        // Copied so the callback can tell whether this row still shows the same user when the
        // reply arrives.
        final String targetId = userId;
        RetrofitClient.getRetrofit()
                .create(FollowApi.class)
                .unfollow(targetId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void handleValue(String result) {
                        // change button status of the user
                        StaticFollowCache.setFollowed(targetId, false);
                        // Re-enabled even if the row now shows another user, so the button is
                        // never left disabled after a reply.
                        alreadyFocusView.setEnabled(true);
                        // only update button appearance if the target user is still the one bound
                        if (StringUtils.isEqual(targetId, userId)) {
                            updateFollowButtons(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the cache and the button's look stay as they were; the button
                        // is enabled again and a toast is shown.
                        onUnfollowFailed();
                        LogUtils.logWtf(TAG, "cancelFocus : " + e.getMessage());
                    }
                });
    }

    private void follow() {
        if (null == userId) {
            return;
        }
        // disable button immediately after tap, and re-enable it when done
        focusView.setEnabled(false);

        // hold the current id for the callback, the 'userId' field may change in the meantime
        final String targetId = userId;
        RetrofitClient.getRetrofit()
                .create(FollowApi.class)
                .follow(targetId)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<String>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void handleValue(String result) {
                        // change button status of the user
                        StaticFollowCache.setFollowed(targetId, true);
                        focusView.setEnabled(true);
                        // only update button appearance if the target user is still the one bound
                        if (StringUtils.isEqual(targetId, userId)) {
                            updateFollowButtons(true);
                            // The notification prompt is checked only when the followed user is
                            // still shown in this row.
                            NotificationPrompt.getInstance().checkAndShow(context);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onFollowFailed();
                        LogUtils.logWtf(TAG, "focus onFailure : " + e.getMessage());
                    }
                });
    }

    private void onUnfollowFailed() {
        alreadyFocusView.setEnabled(true);
        ToastUtils.showCustomShortRes(R.string.cancel_focus_fail);
    }

    private void onFollowFailed() {
        focusView.setEnabled(true);
        ToastUtils.showCustomShortRes(R.string.focus_fail);
    }

    /**
     * The whole id is colored. The label comes from formatting R.string.moyin_no with an empty
     * argument, and the id is then appended in yellow.
     */
    private void highlightUserId(String content) {
        Spannable highlightText = new SpannableString(content);
        highlightText.setSpan(
                new ForegroundColorSpan(Color.parseColor("#fff13f")), 0,
                highlightText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userIdView.setText(context.getResources().getString(R.string.moyin_no, ""));
        userIdView.append(highlightText);
    }

    // colors every occurrence of the keyword in the nick name
    private void highlightNickName(String content) {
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

    /**
     * result must not be null. Every view is written on each call, so a recycled row keeps nothing
     * from its last user.
     */
    public void bind(SearchUserInfo.SearchResultInfo result) {

        if (result.avatar != null) {
            ImageLoaderHelper.getLoader().displayImage(result.avatar, avatarView);
        } else {
            ImageLoaderHelper.getLoader().displayImage("", avatarView);
        }
        // Default options shared by both label loads.
        ImageOptions options = new ImageOptions();
        // Half of 82dp in pixels; the avatar label is centered on this x offset.
        int center = DensityUtils.dpToPx(82f / 2, context);
        if (null != result.new_type) {
            String imgUrl = result.new_type.image;
            if (!TextUtils.isEmpty(imgUrl)) {
                List<String> newTypeLocations = result.new_type.location;
                if ((newTypeLocations != null)) {
                    // Location "1" puts the label over the avatar and clears the nickname label.
                    // The "2" check below may set the nickname label again, so both labels can
                    // show.
                    if (newTypeLocations.contains("1")) {
                        ImageLoaderHelper.getLoader().displayImage("", nickLabelView);
                        ImageLoaderHelper.getLoader().displayImage(imgUrl, avatarLabelView, options, new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                // A missing image or a zero height returns early, which also
                                // avoids dividing by zero below.
                                if (imageInfo == null || imageInfo.getHeight() == 0 || avatarLabelView == null) {
                                    return;
                                }
                                float ratio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarLabelView.getLayoutParams();
                                // The width follows the image's aspect ratio at the view's fixed
                                // height, and the margin centers the label on center. For example,
                                // a 200x100 image at a height of 40 gives ratio 2, width 80, and a
                                // left margin of center minus 40.
                                layoutParams.width = (int) (layoutParams.height * ratio);
                                layoutParams.leftMargin = center - layoutParams.width / 2;
                                avatarLabelView.setLayoutParams(layoutParams);
                            }
                        });
                    } else {
                        ImageLoaderHelper.getLoader().displayImage("", avatarLabelView);
                    }
                    if (newTypeLocations.contains("2")) {
                        ImageLoaderHelper.getLoader().displayImage(imgUrl, nickLabelView, options, new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                if (imageInfo == null || imageInfo.getHeight() == 0 || nickLabelView == null) {
                                    return;
                                }
                                float ratio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nickLabelView.getLayoutParams();
                                // Only the width is adjusted here; the nickname label keeps its
                                // position in the layout.
                                layoutParams.width = (int) (layoutParams.height * ratio);
                                nickLabelView.setLayoutParams(layoutParams);
                            }
                        });
                    } else {
                        ImageLoaderHelper.getLoader().displayImage("", nickLabelView);
                    }
                } else {
                    // With no locations, and in the branches below with no image or no label at
                    // all, both label views are cleared so a recycled row drops its old labels.
                    ImageLoaderHelper.getLoader().displayImage("", avatarLabelView);
                    ImageLoaderHelper.getLoader().displayImage("", nickLabelView);
                }
            } else {
                ImageLoaderHelper.getLoader().displayImage("", avatarLabelView);
                ImageLoaderHelper.getLoader().displayImage("", nickLabelView);
            }
        } else {
            ImageLoaderHelper.getLoader().displayImage("", avatarLabelView);
            ImageLoaderHelper.getLoader().displayImage("", nickLabelView);
        }
        if (result.nick_name != null) {
            highlightNickName(result.nick_name);
        } else {
            nameView.setText("");
        }

        if (result.signature != null) {
            signatureView.setText(result.signature);
        } else {
            signatureView.setText("");
        }

        // Must be set before updateFollowButtons below, which reads userId to hide both buttons
        // for the current user.
        userId = result.user_id;
        if (result.user_id != null) {
            // The lambda reads result.user_id from the bound result, not the field.
            itemView.setOnClickListener(v -> {
                AppAnalytics.logEvent(AnalyticsEvents.enterAuthorInfoPage, null);
                NavigationUtils.navigateToPersonal(context, result.user_id);
            });
        } else {
            itemView.setOnClickListener(null);
        }

        if (result.moyin_id != null) {
            // Exact, case-sensitive equality: "1234" is highlighted only for keyword "1234", not
            // for "123". A partial match shows plain text in the label format.
            if (result.moyin_id.equals(keyword)) {
                highlightUserId(result.moyin_id);
            } else {
                userIdView.setText(context.getResources().getString(R.string.moyin_no, result.moyin_id));
            }
        } else {
            userIdView.setText("");
        }
        // Button state comes from the result's followed flag; StaticFollowCache is not read here.
        updateFollowButtons(result.followed);

        focusView.setOnClickListener(v -> {
            // Only following needs a login; a logged-out tap opens login with "follow" as its
            // source.
            if (UserSession.getInstance().isLoggedIn()) {
                trackFollowClick(true);
                follow();
            } else {
                NavigationUtils.navigateToLoginFrom(context, "follow");
            }
        });

        // The unfollow tap makes no login check.
        alreadyFocusView.setOnClickListener(v -> {
            trackFollowClick(false);
            unfollow();
        });
    }

    /**
     * Logs tapFollow with source "search", and follow set to "1" for a follow tap or "0" for an
     * unfollow tap.
     */
    private void trackFollowClick(boolean action) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "search");
        bundle.putString("follow", action ? "1" : "0");
        AppAnalytics.logEvent(AnalyticsEvents.tapFollow, bundle);
    }

    private void updateFollowButtons(boolean isFollowed) {
        // hide both buttons if the user is the current user
        if (UserSession.getInstance().isCurrentUser(userId)) {
            focusView.setVisibility(View.GONE);
            alreadyFocusView.setVisibility(View.GONE);
        } else {
            // Otherwise exactly one of the two buttons is visible: follow when isFollowed is
            // false, unfollow when it is true.
            focusView.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
            alreadyFocusView.setVisibility(isFollowed ? View.VISIBLE : View.GONE);
        }
    }
}
