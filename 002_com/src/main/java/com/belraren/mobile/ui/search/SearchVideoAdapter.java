/*
 * Backs the video search results. bindResult appends pages of VideoInfo, and each row shows a
 * cover loaded through an external RecyclerImageLoader, the author's avatar, the author's name
 * with keyword matches highlighted, and a compactly formatted hot count. Row height comes from a
 * value set by setCoverHeight. A tap hands the whole current video list and the tapped position to
 * VideoDataSource, then opens the video screen.
 */
package com.belraren.mobile.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.search.SearchVideoInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.recycler.ImageViewHolder;
import com.belraren.mobile.widgets.recycler.RecyclerImageLoader;
import com.belraren.shortvideo.R;

import app.util.CountFormatter;
import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoAdapter extends SearchBaseAdapter {
    private String tag = SearchVideoAdapter.class.getSimpleName();

    private Context context;

    private List<VideoInfo> videos;
    /**
     * Performs the cover loads; bind calls it for every row, so it must be set before rows are
     * bound.
     */
    private RecyclerImageLoader listener;
    /**
     * Row height in pixels, applied on each bind; it stays 0 until setCoverHeight is called.
     */
    private int coverHeight;

    /**
     * The lower-cased keyword that highlightAuthor searches for.
     */
    private String keyword;

    public SearchVideoAdapter(Context context) {
        super(context);
        this.context = context;
        videos = new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_search_video_result, parent, false));
    }

    @Override
    public int getDataCount() {
        return videos.size();
    }

    @Override
    public void onSearchStarted() {
        videos.clear();
        notifyDataSetChanged();
    }

    public void setCoverHeight(int height) {
        coverHeight = height;
    }

    @Override
    public void bindResult(SearchBaseAdapter.ValueHolder holder, boolean clear) {
        if (holder.getValue() instanceof SearchVideoInfo) {
            SearchVideoInfo result = (SearchVideoInfo) holder.getValue();
            // A null result or an empty page is ignored; clear=true replaces the existing videos
            // instead of appending.
            if (result != null && !StringUtils.isEmpty(result.results) && result.results.size() > 0) {
                if (clear) {
                    videos.clear();
                }

                if (!StringUtils.isEmpty(result.results)) {
                    videos.addAll(result.results);
                }

                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoInfo info =  videos.get(position);
        ((VideoViewHolder) holder).bind(info);
    }

    public void setListener(RecyclerImageLoader listener) {
        this.listener = listener;
    }

    public class VideoViewHolder extends ImageViewHolder {

        SimpleDraweeView avatarView;
        TextView authorName;
        TextView hotCountText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.author_head);
            authorName = itemView.findViewById(R.id.author_name);
            hotCountText = itemView.findViewById(R.id.hot_count);
        }

        // Shows every occurrence of the keyword in yellow and the rest in white
        private void highlightAuthor(String nickName) {
            // Works like the nickname highlighter in SearchUserAdapter but does not clear the view
            // itself; bind empties authorName first. Example: name "Kai" with keyword "ka" gives
            // white "" and yellow "Ka", then "i" appended with no span.
            String lowerNickName = nickName.toLowerCase();
            Spannable highlight;
            int previousOffset = 0;

            while (true) {
                int newOffset = lowerNickName.indexOf(keyword, previousOffset);
                if (newOffset == -1) {
                    authorName.append(nickName.substring(previousOffset));
                    break;
                }

                highlight = new SpannableString(nickName.substring(previousOffset, newOffset));
                highlight.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")),
                        0, highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                authorName.append(highlight);

                highlight = new SpannableString(nickName.substring(newOffset, newOffset + keyword.length()));
                highlight.setSpan(new ForegroundColorSpan(Color.parseColor("#fff13f")),
                        0, highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                authorName.append(highlight);

                previousOffset = newOffset + keyword.length();
            }
        }

        public void bind(VideoInfo info) {
            // The cover view is looked up on each bind and given to the ImageViewHolder base, with
            // the static URL as the main image and the dynamic one as the low-res URL; the
            // listener then performs the load.
            setImageView((SimpleDraweeView) itemView.findViewById(R.id.cover));
            setUrl(info.small_static_cover_url);
            setLowResUrl(info.small_dynamic_cover_url);
            listener.loadImage(this);

            // The row is sized to coverHeight only if it already has layout params; otherwise it
            // keeps its size.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null) {
                lp.height = coverHeight;
            }

            // The name is cleared and a missing avatar is shown as none, so a row without an
            // author shows nothing from a recycled item.
            authorName.setText("");
            ImageLoaderHelper.getLoader().displayImage(
                    info.recording_author != null ? info.recording_author.avatar : null, avatarView);
            if (info.recording_author != null && info.recording_author.nick_name != null) {
                highlightAuthor(info.recording_author.nick_name);
            }

            hotCountText.setText(CountFormatter.formatCompact(info.aside.hot_count));

            itemView.setOnClickListener(v -> {
                // A negative adapter position means the holder is no longer bound to a row, so the
                // tap is ignored.
                if (getAdapterPosition() < 0) {
                    return;
                }
                PendingCounter.getInstance().setValue(10);
                // Passes every loaded video together with the tapped index, both read at tap time
                // rather than bind time, before navigating.
                VideoDataSource.VideoDataSourceBuilder.create(8)
                        .addVideos(videos)
                        .setIndex(getAdapterPosition())
                        .apply();
                NavigationUtils.navigateToVideo(SearchVideoAdapter.this.context);
            });
        }
    }

}
