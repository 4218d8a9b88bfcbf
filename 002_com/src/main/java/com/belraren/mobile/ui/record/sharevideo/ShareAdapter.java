/*
 * Lists share targets in a RecyclerView, each row showing an icon and a label picked by its share
 * type. Tapping the icon builds a ShareData from the current session and the shareSource label,
 * then passes it to ShareHelper with the row's share type. Type 6 first downloads the video at
 * shareSource.value through MediaDownloader and shares with the URL that call returns as the link.
 * Other types share straight away with callbacks that do nothing.
 */
package com.belraren.mobile.ui.record.sharevideo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.record.model.LabeledItem;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareHelper;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.StringUtils;
import app.util.MediaDownloader;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    /**
     * label supplies the share id and link; value is the video URL, used only for type 6.
     */
    public LabeledItem shareSource;
    private List<ShareItem> items;
    private Activity activity;

    public ShareAdapter(List<ShareItem> shareItems, Activity activity, LabeledItem source) {
        this.items = shareItems;
        this.activity = activity;
        this.shareSource = source;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the XML root are not applied.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_view, null);
        return new ShareViewHolder(root);
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return StringUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ShareViewHolder) holder).bind(items.get(position));
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView drawee;
        android.widget.TextView name;

        public ShareViewHolder(@NonNull View itemView) {
            super(itemView);
            drawee = itemView.findViewById(R.id.drawee_share);
            name = itemView.findViewById(R.id.tv_share_name);
        }

        public void bind(ShareItem item) {
            ImageLoaderHelper.getInstance().loadImage(item.iconRes, drawee);
            // the share types of ShareHelper.dispatchShare: 1 WeChat, 2 Facebook, 3 LINE, 4 Moments, 6 Instagram, 7 Messenger
            name.setText(new int[]{0, R.string.share_wechat, R.string.share_facebook, R.string.share_line,
                    R.string.share_wechat_moments, 0, R.string.share_instagram, R.string.share_messenger}[item.shareType]);
            // The listener sits on the icon only, not the whole row. A new ShareData is built on
            // every tap, so the title, avatar and link reflect the session at that moment.
            drawee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareData data = new ShareData();
                    // Title and image are filled only for a logged-in user and otherwise keep
                    // ShareData's defaults; the description and link are always set.
                    if (UserSession.getInstance().isLoggedIn()) {
                        data.title = String.format(StorageConfig.getInstance().getContext().getString(R.string.share_title),
                                UserSession.getInstance().getNickName());
                        data.imageUrl = UserSession.getInstance().getAvatar();
                    }
                    data.description = StorageConfig.getInstance().getContext().getString(R.string.share_def_des);
                    data.linkUrl = ShareManager.buildShareUrl(shareSource.label);
                    data.shareId = shareSource.label;

                    // Type 6 needs the video itself, so it is downloaded first and the share runs
                    // inside the download's callback with linkUrl replaced by the URL it returns.
                    // The this passed to ShareListenerAdapter is the click listener.
                    if (item.shareType == 6) {
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.video_url = shareSource.value;
                        videoInfo.recording_author = UserSession.getInstance().getUser();
                        MediaDownloader.downloadVideoAndSave(activity, videoInfo, (url) -> {
                            data.linkUrl = url;
                            ShareHelper.getInstance().share(activity, item.shareType, data, new ShareListenerAdapter(this));
                        });
                    } else {
                        // The result of these share types is not acted on.
                        ShareHelper.getInstance().share(activity, item.shareType, data, new ShareCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        }
    }


}
