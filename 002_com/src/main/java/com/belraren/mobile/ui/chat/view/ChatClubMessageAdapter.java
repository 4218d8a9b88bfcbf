/*
 * RecyclerView adapter for a club chat that renders plain text, image, club-invitation and
 * jump-link messages, with the newest message at index 0. getItemViewType picks a layout from the
 * message type and sender, and onCreateViewHolder inflates it. onBindViewHolder then sets the
 * timestamp visibility and avatar before the holder's bind fills in the rest. Each bound holder
 * registers a status listener on its message so that status changes redraw its progress bar and
 * invitation buttons, and it detaches that listener when recycled. All taps are passed to the
 * ChatClubActionListener given at construction.
 */
package com.belraren.mobile.ui.chat.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.defines.SafeClickListener;
import com.belraren.mobile.model.chat.ChatClubInviteMessage;
import com.belraren.mobile.model.chat.ChatClubJumpLinkMessage;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.mobile.ui.chat.manager.ChatMessage;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.util.AnimationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Holds the message list and display limits shared by all view holders; the holders are inner
 * classes, so they read context, actionListener and the image bounds directly from this adapter.
 */
public class ChatClubMessageAdapter extends RecyclerView.Adapter<ChatClubMessageAdapter.ChatMessageViewHolder> {

    private static final String TAG = "ChatClubMessageAdapter";

    /**
     * Fraction of the screen width used as the largest width of an image bubble.
     */
    private static final float WIDTH_RATIO = 0.5714286f;

    /**
     * Fraction of the screen height used as the largest height of an image bubble; for a
     * 2000-pixel-tall screen that is 500 pixels.
     */
    private static final float HEIGHT_RATIO = 0.25f;

    /**
     * Five minutes in milliseconds; neighbouring messages closer together than this share one
     * visible timestamp.
     */
    private static final long MAX_TIME_GAP_MILLIS = 5 * 60 * 1000;

    /**
     * View type for other users' messages while placeholder mode is on; it falls to the default
     * branch of onCreateViewHolder and gets an empty View.
     */
    private final int TYPE_PLACEHOLDER = 0;

    private final int TYPE_SELF = 1;

    private final int TYPE_OTHER = 2;

    private final int TYPE_INVITATION = 3;

    private final int TYPE_JUMP_LINK = 4;

    /**
     * Ordered newest first: addMessage inserts at index 0, and onBindViewHolder treats position +
     * 1 as the older neighbour.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    private Context context;

    private String currentUserId;

    /**
     * When true, messages from other users are swapped for empty placeholder rows; flipping it
     * rebinds the whole list.
     */
    private boolean placeholderVisible = false;

    /**
     * Supplies the avatar shown for messages not sent by the current user; while it is null, those
     * avatars are not loaded.
     */
    private ChatManager.ChatSession statusListener;

    private ChatClubActionListener actionListener;

    /**
     * Pixel bounds passed to the image loader as a resize hint and used to clamp the displayed
     * image size.
     */
    private int maxImageWidth;

    private int maxImageHeight;

    /**
     * The current user id is read once here, so a later change of session user is not seen by an
     * existing adapter.
     */
    public ChatClubMessageAdapter(Context context, ChatClubActionListener listener) {
        this.context = context;
        this.actionListener = listener;

        currentUserId = UserSession.getInstance().getUserId();

        // Screen metrics are read once, so the image bounds do not follow later rotation or
        // resize; for example, a width of 1080 gives (int)(1080 * 0.5714286) = 617.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        maxImageWidth = (int) (metrics.widthPixels * WIDTH_RATIO);
        maxImageHeight = (int) (metrics.heightPixels * HEIGHT_RATIO);
    }

    private boolean isPlaceholderVisible() {
        return placeholderVisible;
    }

    /**
     * Clears every row and redraws the list from scratch.
     */
    public void clearMessages() {
        messages.clear();

        notifyDataSetChanged();
    }

    private View inflate(@LayoutRes int layoutRes, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    /**
     * Needs a full notifyDataSetChanged because the view type of every other-user row changes with
     * this flag.
     */
    public void setPlaceholderVisible(boolean placeholderVisible) {
        this.placeholderVisible = placeholderVisible;

        notifyDataSetChanged();
    }

    /**
     * Lets the holder unhook its message status listener so the message no longer updates a view
     * that may now show another row.
     */
    @Override
    public void onViewRecycled(@NonNull ChatClubMessageAdapter.ChatMessageViewHolder holder) {
        super.onViewRecycled(holder);

        holder.recycle();
    }

    /**
     * Text, image, invitation and jump-link rows all use ClubInvitationViewHolder; only the
     * inflated layout differs. Its bind decides which child views to use from the message type.
     */
    @Override
    @NonNull
    public ChatClubMessageAdapter.ChatMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SELF:
                return new ClubInvitationViewHolder(inflate(R.layout.item_message_chat_box_self, parent));
            case TYPE_OTHER:
                return new ClubInvitationViewHolder(inflate(R.layout.item_message_chat_box_other, parent));
            case TYPE_INVITATION:
                return new ClubInvitationViewHolder(inflate(R.layout.item_message_chat_box_club_invitation, parent));
            // Jump-link rows reuse the invitation layout with the title hidden and white text on
            // the first button, which carries the first link.
            case TYPE_JUMP_LINK: {
                ClubInvitationViewHolder holder = new ClubInvitationViewHolder(inflate(R.layout.item_message_chat_box_club_invitation, parent));
                if (holder.titleText != null) {
                    holder.titleText.setVisibility(View.GONE);
                }
                if (holder.declineButton != null) {
                    holder.declineButton.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                }
                return holder;
            }
            // Covers TYPE_PLACEHOLDER: a bare View whose holder does nothing on bind.
            default:
                View view = new View(context);
                return new ChatMessageViewHolder(view);
        }
    }

    /**
     * Message type 4 and type 3 win over the sender check, so invitations and jump links keep
     * their own layout even when the current user sent them.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        if (message.type == 4) {
            return TYPE_JUMP_LINK;
        }
        if (message.type == 3) {
            return TYPE_INVITATION;
        }
        if (TextUtils.equals(message.userId, currentUserId)) {
            return TYPE_SELF;
        }
        // other users' messages are rendered as empty views while the placeholder mode is on
        if (isPlaceholderVisible()) {
            return TYPE_PLACEHOLDER;
        }
        return TYPE_OTHER;
    }

    /**
     * Only ClubInvitationViewHolder gets the timestamp and avatar; placeholder holders go straight
     * to their empty bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ChatClubMessageAdapter.ChatMessageViewHolder holder, int position) {
        ChatMessage message = messages.get(position);

        if (holder instanceof ChatClubMessageAdapter.ClubInvitationViewHolder) {
            ChatClubMessageAdapter.ClubInvitationViewHolder clubViewHolder = (ChatClubMessageAdapter.ClubInvitationViewHolder) holder;
            // the time is shown unless the next (older) message is at most five minutes apart
            boolean showTime = true;
            // The last position has no older neighbour, so it always shows its time. Example: a
            // message at 10:07 followed by an older one at 10:03 is 4 minutes apart, which is
            // within the gap, so its time is hidden.
            if (position + 1 < messages.size()) {
                ChatMessage old = messages.get(position + 1);
                if (message.timestamp - old.timestamp <= MAX_TIME_GAP_MILLIS) {
                    showTime = false;
                }
            }
            clubViewHolder.setShowTime(showTime);

            // Own messages use the session avatar; other senders use the avatar from
            // statusListener when one is set.
            if (TextUtils.equals(message.userId, currentUserId)) {
                clubViewHolder.loadAvatar(UserSession.getInstance().getAvatar());
            } else if (statusListener != null) {
                clubViewHolder.loadAvatar(statusListener.getAvatar());
            }
        }
        holder.bind(message);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Replaces the list with the given collection's contents in its iteration order, which should
     * be newest first to match addMessage.
     */
    public void setMessages(Collection<ChatMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);

        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items, which is the older end of the list given that new messages
     * enter at index 0.
     */
    public void addMessages(Collection<ChatMessage> messages) {
        this.messages.addAll(messages);

        notifyDataSetChanged();
    }

    /**
     * Removal uses List.remove(Object), so it matches through ChatMessage.equals and removes only
     * the first match.
     */
    public void removeMessage(ChatMessage message) {
        this.messages.remove(message);

        notifyDataSetChanged();
    }

    /**
     * New messages enter at the top, and only that insertion is animated; the old top row is not
     * rebound, so its timestamp visibility is not recomputed against the new neighbour.
     */
    public void addMessage(ChatMessage message) {
        messages.add(0, message);
        notifyItemInserted(0);
    }

    /**
     * Avatars read from this listener are only picked up by rows bound after the call.
     */
    public void setStatusListener(ChatManager.ChatSession statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Base holder with no-op bind and recycle; used as-is for placeholder rows.
     */
    class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        ChatMessageViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ChatMessage message) {

        }

        public void recycle() {

        }
    }

    /**
     * Holder shared by every real message layout. Some views, such as imageView, titleText and the
     * option buttons, exist only in some layouts, which is why the view-creation and click setup
     * check them for null.
     */
    class ClubInvitationViewHolder extends ChatMessageViewHolder {


        View itemView;

        /**
         * The message currently bound; every click handler reads it at click time, so taps always
         * act on the latest bound row.
         */
        com.belraren.mobile.ui.chat.manager.ChatMessage message;

        /**
         * Set by onBindViewHolder just before bind, which reads it.
         */
        boolean showTime = false;

        TextView dateText;

        SimpleDraweeView avatarView;

        com.facebook.drawee.view.SimpleDraweeView imageView;

        TextView messageText;

        TextView stateText;

        ProgressBar progressBar;

        ProgressBar downloadProgressBar;

        TextView titleText;

        TextView declineButton;

        TextView acceptButton;

        View divider;

        ClubInvitationViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            avatarView = itemView.findViewById(R.id.dv_avatar);
            messageText = itemView.findViewById(R.id.tv_message);
            this.imageView = itemView.findViewById(R.id.dv_image);
            stateText = itemView.findViewById(R.id.tv_state);
            dateText = itemView.findViewById(R.id.tv_message_date);
            progressBar = itemView.findViewById(R.id.pb_progress);
            downloadProgressBar = itemView.findViewById(R.id.pb_download_progress);
            titleText = itemView.findViewById(R.id.tv_title);
            declineButton = itemView.findViewById(R.id.tv_decline);
            divider = itemView.findViewById(R.id.divider);
            acceptButton = itemView.findViewById(R.id.tv_accept);

            // Returns false so the long press is not consumed and other long-click handling still
            // runs.
            itemView.setOnLongClickListener(view -> {
                if (actionListener != null) {
                    actionListener.onMessageLongClick(message);
                }
                return false;
            });

            // Only layouts that contain dv_image get an image click handler.
            if (imageView != null) {
                imageView.setOnClickListener(v -> {
                    if (AnimationHelper.isDoubleClick()) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onImageClick(message);
                    }
                });
            }

            // Unlike the image handler, the double-click check here runs only when a listener is
            // set.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        if (AnimationHelper.isDoubleClick()) {
                            return;
                        }
                        actionListener.onAvatarClick(message);
                    }
                }
            });
        }

        /**
         * Clears the status listener that bind registered on the message.
         */
        @Override
        public void recycle() {
            message.setStatusListener(null);
        }

        /**
         * Registered on the bound message in bind; it drives the invitation buttons and hides the
         * progress bar as the message status changes.
         */
        private final ChatMessage.StatusListener clubInvitationListener = new ChatMessage.StatusListener() {
            @Override
            public void onStatusChanged(int status) {
                LogUtils.logVerbose(TAG, "onClubInvitationStatusChange() status=%s", status);
                updateClubStatus(status);
            }

            @Override
            public void onChanged() {
                // Posted through stateText so the visibility change runs on the view's UI thread
                // even if the callback comes from elsewhere; the bar is hidden once the status is
                // anything other than 0 or -1.
                stateText.post(() -> {
                    if (message.getStatus() != 0 && message.getStatus() != -1) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        };

        private Drawable bothOptionsBackground() {
            return loadDrawable(R.drawable.bg_chat_message_club_invitation_option_both);
        }

        private Drawable startOptionBackground() {
            return loadDrawable(R.drawable.bg_chat_message_club_invitation_option_start);
        }

        private Drawable endOptionBackground() {
            return loadDrawable(R.drawable.bg_chat_message_club_invitation_option_end);
        }

        /**
         * Maps an invitation status to button layout: 1 shows a single enabled accepted button, -1
         * and -2 a single disabled declined or expired button, and 0 both enabled options with
         * split backgrounds. The progress bar shows only for status 2, which then falls into the
         * logged default branch with the buttons untouched.
         */
        void updateClubStatus(int status) {
            progressBar.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
            switch (status) {
                case 1:
                    showAcceptStatus(context.getString(R.string.club_chat_message_status_accepted));
                    setOptionClickListeners();
                    break;
                case -1:
                    showDisabledStatus(context.getString(R.string.club_chat_message_status_declined));
                    break;
                case -2:
                    showDisabledStatus(context.getString(R.string.club_chat_message_status_expired));
                    break;
                // After a click disables a button, redrawing with status 0 restores the pending
                // state in full.
                case 0:
                    declineButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    acceptButton.setVisibility(View.VISIBLE);

                    declineButton.setText(R.string.club_chat_message_option_decline);
                    acceptButton.setText(R.string.club_chat_message_option_accept);
                    // The status-0 branch re-enables both buttons after a click disabled them.
                    declineButton.setEnabled(true);
                    acceptButton.setEnabled(true);

                    declineButton.setBackground(startOptionBackground());
                    acceptButton.setBackground(endOptionBackground());

                    setOptionClickListeners();
                    break;
                default:
                    LogUtils.logWtf(TAG, "updateClubUserInvitationOptions() unsupported case:%s", status);
                    break;
            }
        }

        /**
         * Public invitations, those with a non-empty link, always show a single enabled button
         * with the go-ahead text, whatever their status.
         */
        void showPublicInvitation() {
            showAcceptStatus(context.getString(R.string.club_chat_message_option_go_ahead));
            setOptionClickListeners();
        }

        /**
         * Uses the decline button as a full-width disabled label and hides the accept button and
         * divider.
         */
        private void showDisabledStatus(String text) {
            acceptButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            declineButton.setVisibility(View.VISIBLE);
            declineButton.setText(text);
            declineButton.setEnabled(false);
            declineButton.setBackground(bothOptionsBackground());
        }

        /**
         * Uses the accept button as the only full-width enabled option, so tapping it still
         * reaches setOptionClickListeners' accept handler.
         */
        private void showAcceptStatus(String text) {
            declineButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setText(text);
            acceptButton.setEnabled(true);
            acceptButton.setBackground(bothOptionsBackground());
        }

        /**
         * Both handlers are installed again on each status redraw; they read message at click
         * time, so they stay correct after the holder is rebound.
         */
        private void setOptionClickListeners() {
            if (declineButton != null) {
                declineButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(@NonNull View v) {
                        // Disabling the tapped button blocks repeat taps until a status redraw
                        // enables it again.
                        v.setEnabled(false);
                        if (actionListener != null) {
                            actionListener.onDeclineClick(message);
                        }
                    }
                });
            }

            if (acceptButton != null) {
                acceptButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(@NonNull View v) {
                        v.setEnabled(false);
                        if (actionListener != null) {
                            // Status 0 means the invitation is still pending, so the tap accepts
                            // it; any other status, such as the public go-ahead button or an
                            // already accepted invitation, opens it instead.
                            if (message.clubInvite.action.status == 0) {
                                getOuter().actionListener.onAcceptClick(message);
                            } else {
                                getOuter().actionListener.onOpenClick(message);
                            }
                        }

                        // private invitations are marked as accepted locally right away
                        if (TextUtils.isEmpty(message.clubInvite.extra.link)) {
                            message.clubInvite.action.status = 1;
                            updateClubStatus(1);
                        }
                    }
                });
            }
        }

        /**
         * Records the message, hooks its status listener, sets the timestamp, then fills the views
         * for message type 2 (image), 3 (invitation), 4 (jump links) or 1 (text); other types only
         * get the progress bar and date handling.
         */
        @Override
        public void bind(ChatMessage message) {
            // The send progress bar shows only for image messages whose status is -1 or 0; every
            // other row hides it.
            if (message.type != 2 || (message.getStatus() != -1 && message.getStatus() != 0)) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            this.message = message;
            // Registering here before the views are filled means a status change during binding
            // still reaches this holder.
            this.message.setStatusListener(clubInvitationListener);

            // When setDate runs it always leaves the date visible; otherwise the date view is
            // hidden so a reused view does not keep an earlier row's time.
            if (showTime) {
                setDate(this.message.timestamp);
            } else {
                dateText.setVisibility(View.GONE);
            }

            switch (message.type) {
                case 2: {
                    imageView.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    String path = this.message.src;
                    if (!TextUtils.isEmpty(path)) {
                        // Remote paths starting with http load as given, and anything else is
                        // treated as a local file path. The resize hint keeps decoding near the
                        // bubble's bounds.
                        ImageLoaderHelper.getLoader().displayImage(path.startsWith("http") ? path : "file://" + path, imageView, (ImageOptions) null, new ResizeOptions(maxImageWidth, maxImageHeight), new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onIntermediateImageSet(String id, @Nullable ImageInfo ref) {
                            }

                            @Override
                            public void onFinalImageSet(String id, @androidx.annotation.Nullable ImageInfo imageInfo, @androidx.annotation.Nullable Animatable animatable) {
                                // A zero height would make the scaling below divide by zero, so
                                // the size is left as the layout sets it.
                                if (imageInfo == null || imageInfo.getHeight() == 0 || imageView == null) {
                                    return;
                                }
                                int width = imageInfo.getWidth();
                                int height = imageInfo.getHeight();
                                // Height is clamped first and width scaled by the same ratio; the
                                // width check after it can shrink both again. Example with bounds
                                // 617x500: a 1000x2000 image becomes 250x500, and a 2000x500 image
                                // becomes 617x154.
                                if (height > maxImageHeight) {
                                    width *= maxImageHeight;
                                    width /= height;
                                    height = maxImageHeight;
                                }
                                if (width > maxImageWidth) {
                                    height *= maxImageWidth;
                                    height /= width;
                                    width = maxImageWidth;
                                }
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = width;
                                params.height = height;
                                imageView.setLayoutParams(params);
                                downloadProgressBar.setVisibility(View.GONE);
                            }

                            // On failure the image and its spinner are hidden so the row collapses
                            // to its other views.
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                imageView.setVisibility(View.GONE);
                                downloadProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    break;
                }
                case 3: {
                    ChatClubInviteMessage invite = this.message.clubInvite;
                    titleText.setText(invite.title);
                    messageText.setText(invite.content);

                    // A non-empty extra link marks a public invitation, which gets the go-ahead
                    // button instead of the status-driven buttons.
                    boolean isPublicInvitation = !TextUtils.isEmpty(invite.extra.link);
                    LogUtils.logVerbose(TAG, "bind() isPublic=%s, title=%s link=%s",
                        isPublicInvitation, invite.title, invite.extra.link);
                    if (isPublicInvitation) {
                        showPublicInvitation();
                    } else {
                        updateClubStatus(invite.action.status);
                    }
                    break;
                }
                case 4:
                    // With no jump links the row shows neither text nor buttons and keeps whatever
                    // the inflated layout or a previous bind left there.
                    if (StringUtils.isEmpty(this.message.jumpLinks)) {
                        break;
                    }

                    messageText.setText(this.message.text);
                    LogUtils.logVerbose(TAG, "bind() extra=%s", JSON.toJSONString(this.message.jumpLinks));

                    int size = this.message.jumpLinks.size();

                    // The first link always goes on the decline button, drawn with the full-width
                    // background until a second link splits it.
                    if (size > 0) {
                        try {
                            ChatClubJumpLinkMessage jumpLink = this.message.jumpLinks.get(0);
                            declineButton.setText(jumpLink.btn);
                            declineButton.setBackground(bothOptionsBackground());
                            declineButton.setOnClickListener(v -> {
                                if (AnimationHelper.isDoubleClick()) {
                                    return;
                                }
                                try {
                                    actionListener.onJumpLinkClick(this.message.jumpLinks.get(0));
                                } catch (Exception e) {

                                }
                            });
                        } catch (Exception e) {

                        }
                    }

                    // A second link shows the accept button and divider and splits the backgrounds
                    // into start and end halves; with fewer than two, the extra button and divider
                    // are hidden.
                    if (size > 1) {
                        try {
                            ChatClubJumpLinkMessage jumpLink = this.message.jumpLinks.get(1);
                            divider.setVisibility(View.VISIBLE);
                            acceptButton.setVisibility(View.VISIBLE);
                            acceptButton.setText(jumpLink.btn);
                            declineButton.setBackground(startOptionBackground());
                            acceptButton.setBackground(endOptionBackground());
                            acceptButton.setOnClickListener(v -> {
                                if (AnimationHelper.isDoubleClick()) {
                                    return;
                                }

                                try {
                                    actionListener.onJumpLinkClick(this.message.jumpLinks.get(1));
                                } catch (Exception e) {

                                }
                            });
                            declineButton.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                        } catch (Exception e) {

                        }
                    } else {
                        acceptButton.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                    break;
                // Plain text rows hide the image and its spinner, which a reused image row may
                // have left visible.
                case 1: {
                    imageView.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.GONE);
                    messageText.setText(this.message.text);
                    break;
                }
            }

        }

        /**
         * Must be called before bind, which is where the value is applied.
         */
        void setShowTime(boolean showTime) {
            this.showTime = showTime;
        }

        /**
         * Formats the timestamp as month, day and 24-hour time in the device's default locale. The
         * view is made visible even for a date of zero or less.
         */
        public void setDate(long date) {
            if (date > 0) {
                dateText.setVisibility(View.VISIBLE);
            }

            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
            dateText.setText(formatter.format(new Date(date)));
            dateText.setVisibility(View.VISIBLE);
        }

        /**
         * An empty or null URL leaves the avatar view untouched, so a recycled holder can keep the
         * previous row's avatar.
         */
        public void loadAvatar(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            ImageLoaderHelper.getLoader().displayImage(url, avatarView);
        }

        private Drawable loadDrawable(@DrawableRes int resId) {
            return ContextCompat.getDrawable(context, resId);
        }

        /**
         * Gives the accept handler, an anonymous class inside this holder, a direct reference to
         * the enclosing adapter's listener.
         */
        final ChatClubMessageAdapter getOuter() {
            return ChatClubMessageAdapter.this;
        }
    }

    /**
     * Callbacks fired by the holders on user taps; each receives the bound message or, for jump
     * links, the chosen link entry.
     */
    public interface ChatClubActionListener {

        void onJumpLinkClick(ChatClubJumpLinkMessage jumpLink);

        void onImageClick(ChatMessage message);

        void onMessageLongClick(ChatMessage message);

        void onAvatarClick(ChatMessage message);

        void onOpenClick(ChatMessage message);

        void onAcceptClick(ChatMessage message);

        void onDeclineClick(ChatMessage message);
    }
}
