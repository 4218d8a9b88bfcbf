/*
 * Backs the user search result list and does each row's work itself. UserViewHolder shows the
 * avatar, optional badge images beside the avatar or the name, the nickname with keyword matches
 * highlighted, the signature, the id and the follow buttons. Follow and unfollow requests start
 * from the row, disable their button while in flight, record the outcome in StaticFollowCache, and
 * change the buttons only if the holder still shows the same user. The keyword set by search() is
 * shared by all holders and read at bind time. setFollowed lets outside code change one result's
 * followed flag and redraw.
 */
package com.belraren.mobile.ui.search;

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
import android.view.ViewGroup;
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

import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import app.util.NotificationPrompt;
import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class SearchUserAdapter extends SearchBaseAdapter {
    private String tag = SearchUserAdapter.class.getSimpleName();

    /**
     * Used by the inner holders for resources, navigation and the notification prompt.
     */
    private Context context;
    /**
     * One options object is shared by every badge image load.
     */
    private ImageOptions imageConfig;

    private List<SearchUserInfo.SearchResultInfo> results;
    /**
     * The lower-cased search text, read by highlightNickName and by the id comparison in bind, so
     * search() must run before rows are bound.
     */
    private String keyword;

    /**
     * 41dp converted to pixels; it is the horizontal anchor used to offset the avatar badge.
     */
    private int avatarSize;

    public SearchUserAdapter(Context context) {
        super(context);
        this.context = context;
        results = new ArrayList<>();
        imageConfig = new ImageOptions();
        avatarSize = DensityUtils.dpToPx(41.0F, context);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Holders are created without the keyword; they read the adapter's field on each bind.
        return new UserViewHolder(inflater.inflate(R.layout.item_search_user_result, parent, false));
    }

    @Override
    protected int getDataCount() {
        return results.size();
    }

    @Override
    public void onSearchStarted() {
        // Drops the previous results and redraws the empty list as soon as a new search begins.
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is used directly as an index into results.
        SearchUserInfo.SearchResultInfo info = results.get(position);
        ((UserViewHolder) holder).bind(info);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        /**
         * The id of the user bound right now. It is null before the first bind or when the result
         * has none, and in that case follow actions do nothing. The async callbacks compare
         * against it to detect that the holder was rebound.
         */
        String userId;

        SimpleDraweeView avatarView;
        SimpleDraweeView avatarLabel;
        SimpleDraweeView nickLabel;
        TextView userIdText;
        TextView nameText;
        TextView signatureText;
        TextView focusButton;
        TextView alreadyFocusButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            avatarLabel = itemView.findViewById(R.id.avatar_label);
            nickLabel = itemView.findViewById(R.id.nick_label);
            userIdText = itemView.findViewById(R.id.user_id);
            nameText = itemView.findViewById(R.id.user_name);
            signatureText = itemView.findViewById(R.id.signature);
            focusButton = itemView.findViewById(R.id.focus);
            alreadyFocusButton = itemView.findViewById(R.id.already_focus);
            // Sets a starting button layout before any data is bound, while userId is still null.
            updateFollowButtons(false);
        }

        private void cancelFocus() {
            if (userId == null) {
                return;
            }

            // The button stays disabled until the request finishes, which blocks repeated taps;
            // the success and failure paths both enable it again.
            alreadyFocusButton.setEnabled(false);
            // The id is captured now because userId changes if this holder is rebound before the
            // response arrives.
            final String id = userId;
            RetrofitClient.getRetrofit().create(FollowApi.class).unfollow(id)
                    .compose(SchedulerTransformers.observableSchedulers())
                    .subscribe(new SingleGeneralObserver<String>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            onCancelFocusFailed();
                            LogUtils.logWtf(tag, "cancelFocus : " + e.getMessage());
                        }

                        @Override
                        public void handleValue(String unused) {
                            // The cache is updated for the requested id even when the row now
                            // shows someone else.
                            StaticFollowCache.setFollowed(id, false);
                            alreadyFocusButton.setEnabled(true);
                            // The holder may have been rebound to another user meanwhile
                            if (StringUtils.isEqual(id, userId)) {
                                updateFollowButtons(false);
                            }
                        }
                    });
        }

        private void focus() {
            if (userId == null) {
                return;
            }

            // Disabled for the length of the request; the button is enabled again on success or in
            // onFocusFailed.
            focusButton.setEnabled(false);
            final String id = userId;
            RetrofitClient.getRetrofit().create(FollowApi.class).follow(id)
                    .compose(SchedulerTransformers.observableSchedulers())
                    .subscribe(new SingleGeneralObserver<String>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            onFocusFailed();
                            LogUtils.logWtf(tag, "focus onFailure : " + e.getMessage());
                        }

                        @Override
                        public void handleValue(String unused) {
                            // As with unfollow, the captured id is recorded whatever the holder
                            // now shows.
                            StaticFollowCache.setFollowed(id, true);
                            focusButton.setEnabled(true);
                            // The holder may have been rebound to another user meanwhile
                            if (StringUtils.isEqual(id, userId)) {
                                updateFollowButtons(true);
                                // The notification prompt is only considered after a successful
                                // follow of the user who is still shown.
                                NotificationPrompt.getInstance().checkAndShow(context);
                            }
                        }
                    });
        }

        private void onCancelFocusFailed() {
            alreadyFocusButton.setEnabled(true);
            ToastUtils.showCustomShortRes(R.string.cancel_focus_fail);
        }

        private void onFocusFailed() {
            focusButton.setEnabled(true);
            ToastUtils.showCustomShortRes(R.string.focus_fail);
        }

        /**
         * Used when the id equals the keyword: the label is built with an empty argument, and the
         * whole id is then appended in the highlight colour.
         */
        private void highlightMoyinId(String moyinId) {
            Spannable highlight = new SpannableString(moyinId);
            highlight.setSpan(new ForegroundColorSpan(Color.parseColor("#fff13f")),
                    0, highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userIdText.setText(context.getResources().getString(R.string.moyin_no, ""));
            userIdText.append(highlight);
        }

        // Shows every occurrence of the keyword in yellow and the rest in white
        private void highlightNickName(String nickName) {
            // Matching is case-insensitive because the lower-cased nickname is searched for the
            // lower-cased keyword, while pieces are cut from the original so its casing is kept.
            // Example: nickname "AbcAB" with keyword "ab" matches at 0 and 3, giving white "" and
            // yellow "Ab", then white "c" and yellow "AB", then an empty tail.
            String lowerNickName = nickName.toLowerCase();
            Spannable highlight;
            int previousOffset = 0;

            // Cleared first because the loop only appends; without this a recycled holder would
            // keep the previous name.
            nameText.setText("");

            while (true) {
                int newOffset = lowerNickName.indexOf(keyword, previousOffset);
                if (newOffset == -1) {
                    // The text after the last match is appended with no colour span.
                    nameText.append(nickName.substring(previousOffset));
                    break;
                }

                highlight = new SpannableString(nickName.substring(previousOffset, newOffset));
                highlight.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")),
                        0, highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameText.append(highlight);

                highlight = new SpannableString(nickName.substring(newOffset, newOffset + keyword.length()));
                highlight.setSpan(new ForegroundColorSpan(Color.parseColor("#fff13f")),
                        0, highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameText.append(highlight);

                // The search resumes after the match, so overlapping matches are skipped: "aaa"
                // with keyword "aa" highlights the first two letters and leaves the last "a"
                // plain.
                previousOffset = newOffset + keyword.length();
            }
        }

        public void bind(SearchUserInfo.SearchResultInfo info) {
            // A null avatar still loads an empty URL instead of skipping the call, so a recycled
            // view is given a new request on every bind.
            if (info.avatar != null) {
                ImageLoaderHelper.getLoader().displayImage(info.avatar, avatarView);
            } else {
                ImageLoaderHelper.getLoader().displayImage("", avatarView);
            }

            // A badge needs a type, a non-empty image and a location. The location string is
            // checked for "1", which loads into avatarLabel, and for "2", which loads into
            // nickLabel; both can apply to the same result.
            if (info.new_type != null
                    && !TextUtils.isEmpty(info.new_type.image)
                    && info.new_type.location != null) {
                if (info.new_type.location.contains("1")) {
                    // The name badge is cleared first; if the location also contains "2", it is
                    // loaded again below.
                    ImageLoaderHelper.getLoader().displayImage("", nickLabel);
                    ImageLoaderHelper.getLoader().displayImage(info.new_type.image, avatarLabel, imageConfig, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            // A zero height is skipped, which keeps the ratio below from dividing
                            // by zero.
                            if (imageInfo != null
                                    && imageInfo.getHeight() != 0
                                    && avatarLabel != null) {
                                // The width follows the image's aspect ratio at the view's fixed
                                // height, and the margin centres the badge on a point avatarSize
                                // from its left anchor. Example: height 30 px and a 200x100 image
                                // give width 60 and margin avatarSize - 30.
                                float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) avatarLabel.getLayoutParams();
                                lp.width = (int) (lp.height * ratio);
                                lp.leftMargin = avatarSize - lp.width / 2;
                                avatarLabel.setLayoutParams(lp);
                            }
                        }
                    });
                } else {
                    ImageLoaderHelper.getLoader().displayImage("", avatarLabel);
                }

                if (info.new_type.location.contains("2")) {
                    ImageLoaderHelper.getLoader().displayImage(info.new_type.image, nickLabel, imageConfig, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            if (imageInfo != null
                                    && imageInfo.getHeight() != 0
                                    && nickLabel != null) {
                                float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) nickLabel.getLayoutParams();
                                // Only the width is adjusted here; unlike the avatar badge, no
                                // margin is set.
                                lp.width = (int) (lp.height * ratio);
                                nickLabel.setLayoutParams(lp);
                            }
                        }
                    });
                } else {
                    ImageLoaderHelper.getLoader().displayImage("", nickLabel);
                }
            } else {
                // When there is no badge data, both badge views are cleared.
                ImageLoaderHelper.getLoader().displayImage("", avatarLabel);
                ImageLoaderHelper.getLoader().displayImage("", nickLabel);
            }

            if (info.nick_name != null) {
                highlightNickName(info.nick_name);
            } else {
                nameText.setText("");
            }

            if (info.signature != null) {
                signatureText.setText(info.signature);
            } else {
                signatureText.setText("");
            }

            // Assigned before updateFollowButtons below, which reads it to spot the signed-in
            // user's own entry, and before the follow listeners, which read it when tapped.
            userId = info.user_id;
            if (info.user_id != null) {
                // The listener captures info, so a tap opens the page of the user bound at that
                // time.
                itemView.setOnClickListener(v -> {
                    AppAnalytics.logEvent(AnalyticsEvents.enterAuthorInfoPage, (Bundle) null);
                    NavigationUtils.navigateToPersonal(SearchUserAdapter.this.context, info.user_id);
                });
            } else {
                // Removing the listener stops a recycled row from opening the previous user's
                // page.
                itemView.setOnClickListener(null);
            }

            if (info.moyin_id != null) {
                // Only a whole-id match with the lower-cased keyword is highlighted, so an id
                // containing upper-case letters does not match.
                if (info.moyin_id.equals(keyword)) {
                    highlightMoyinId(info.moyin_id);
                } else {
                    userIdText.setText(context.getResources().getString(R.string.moyin_no, info.moyin_id));
                }
            } else {
                userIdText.setText("");
            }

            // Uses the followed flag carried by the result, not StaticFollowCache.
            updateFollowButtons(info.followed);

            focusButton.setOnClickListener(v -> {
                // Signed-out users are sent to login instead of following; the unfollow listener
                // makes no such check.
                if (UserSession.getInstance().isLoggedIn()) {
                    trackFollowClick(true);
                    focus();
                } else {
                    NavigationUtils.navigateToLoginFrom(context, "follow");
                }
            });

            alreadyFocusButton.setOnClickListener(v -> {
                trackFollowClick(false);
                cancelFocus();
            });
        }

        // Both buttons stay hidden for the signed-in user's own entry
        private void updateFollowButtons(boolean followed) {
            if (UserSession.getInstance().isCurrentUser(userId)) {
                focusButton.setVisibility(View.GONE);
                alreadyFocusButton.setVisibility(View.GONE);
            } else {
                focusButton.setVisibility(followed ? View.GONE : View.VISIBLE);
                alreadyFocusButton.setVisibility(followed ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Logs a tap on either follow button with "from" set to "search" and "follow" set to "1" for
     * follow or "0" for unfollow.
     */
    private void trackFollowClick(boolean is_follow) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "search");
        bundle.putString("follow", is_follow ? "1" : "0");
        AppAnalytics.logEvent(AnalyticsEvents.tapFollow, bundle);
    }

    @Override
    void bindResult(SearchBaseAdapter.ValueHolder holder, boolean clear) {
        // Only a SearchUserInfo value is accepted; any other value, a null list or an empty list
        // leaves the rows unchanged.
        if (holder.getValue() instanceof SearchUserInfo) {
            SearchUserInfo result = (SearchUserInfo) holder.getValue();
            if (result != null && !StringUtils.isEmpty(result.results)
                    && result.results.size() > 0) {
                if (clear) {
                    // clear=true replaces the existing results instead of appending this page.
                    results.clear();
                }

                if (!StringUtils.isEmpty(result.results)) {
                    results.addAll(result.results);
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates only the first result whose user_id equals userId and then refreshes the whole list;
     * an id that is not present changes nothing.
     */
    public void setFollowed(String userId, boolean follow) {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).user_id != null && results.get(i).user_id.equals(userId)) {
                results.get(i).followed = follow;
                notifyDataSetChanged();
                break;
            }
        }
    }

}
