/*
 * Binds one song search result into a row: an album cover that starts and stops a preview, the
 * song name with keyword matches colored, the singer, the duration, the recording count, and a row
 * click that opens the song's music topic. The caller passes the selected row position into bind
 * or bindCover, and the cover shows as selected when that equals this row's layout position. A tap
 * on the cover first asks the SearchCallback to stop playback. It then either deselects this row,
 * or selects it, plays its url and reports the new position back. bind must run first, since
 * bindCover reads the song it stores.
 */
package com.belraren.mobile.ui.search.video;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.search.SearchSongInfo;
import com.belraren.mobile.ui.search.SearchCallback;
import com.belraren.mobile.widgets.AlbumIcon;
import com.belraren.shortvideo.R;

import app.cache.FileCache;
import app.util.CommonUtils;
import app.util.CountFormatter;
import app.util.NavigationUtils;

import java.io.File;

public class SongViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView authorView;
    private TextView durationView;
    private TextView attendsView;
    /**
     * Set by bind; the cover and the cover's tap listener read cover and url from it.
     */
    private SearchSongInfo.SongResult song;
    /**
     * Row the cover listener treats as selected; it becomes -1 after this row is deselected by a
     * tap.
     */
    private int selectedPosition;
    private AlbumIcon albumIcon;
    /**
     * May be null; each call through it is checked first.
     */
    private SearchCallback listener;
    private String keyword;

    public SongViewHolder(String keyword, View itemView, SearchCallback listener) {
        super(itemView);
        albumIcon = (AlbumIcon) itemView.findViewById(R.id.album_icon);
        titleView = (TextView) itemView.findViewById(R.id.song_title);
        authorView = (TextView) itemView.findViewById(R.id.song_author);
        durationView = (TextView) itemView.findViewById(R.id.song_duration);
        attendsView = (TextView) itemView.findViewById(R.id.song_attends);
        this.keyword = keyword;
        this.listener = listener;
    }

    /**
     * Replaces the keyword given at construction; a recycled row is set to the current search's
     * keyword before it is bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    // colors every occurrence of the keyword in the song name
    private void highlightName(String content) {
        String lowerText = content.toLowerCase();
        int startIndex = 0;
        int i = lowerText.indexOf(keyword, startIndex);
        while (i != -1) {
            Spannable leadingText = new SpannableString(content.substring(startIndex, i));
            leadingText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, leadingText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.append(leadingText);
            Spannable highlightText = new SpannableString(content.substring(i, i + keyword.length()));
            highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#fff13f")), 0, highlightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.append(highlightText);
            startIndex = i + keyword.length();
            i = lowerText.indexOf(keyword, startIndex);
        }
        titleView.append(content.substring(startIndex));
    }

    public void bind(SearchSongInfo.SongResult songInfo, int selected) {
        this.song = songInfo;
        bindCover(selected);
        titleView.setText("");
        if (songInfo.name != null) {
            highlightName(songInfo.name);
        }
        albumIcon.getContext();
        authorView.setText(songInfo.singer);
        durationView.setText(CommonUtils.formatMinutesSeconds((long) songInfo.duration));
        attendsView.setText(attendsView.getContext().getString(R.string.video_attends,
                CountFormatter.formatCompactFromThousand(songInfo.recording_count)));
        // The song id is cast to long for navigation; the lambda reads songInfo, not the song
        // field.
        itemView.setOnClickListener(
                v -> NavigationUtils.navigateToMusicTopic(v.getContext(), (long) songInfo.id));
    }

    /**
     * position is the selected row passed in by the caller. The cover is drawn selected only when
     * it equals getLayoutPosition().
     */
    public void bindCover(int position) {
        selectedPosition = position;
        if (albumIcon != null) {
            albumIcon.setData(song.cover, position == getLayoutPosition());
            // Example: with selectedPosition 3 and this row at position 3, a tap deselects and
            // plays nothing. With this row at 5, a tap sets 5, selects the cover, plays the url
            // and reports 5. Playback is stopped first in both cases.
            albumIcon.setOnClickListener(v -> {
                if (listener != null) {
                    listener.stopPlayback();
                }
                // Compared with getLayoutPosition at tap time, so a row that moved since binding
                // is judged by where it is now.
                if (selectedPosition == getLayoutPosition()) {
                    // Deselecting is not reported to the callback; only a new selection is.
                    selectedPosition = -1;
                    albumIcon.setSelected(false);
                } else {
                    selectedPosition = getLayoutPosition();
                    albumIcon.setSelected(true);
                    playUrl(song.url);
                    if (listener != null) {
                        listener.setSelectedPosition(selectedPosition);
                    }
                }
            });
        }
    }

    private void playUrl(String url) {
        // With no url nothing is played, though the cover is already shown as selected.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 优先使用本地缓存文件
        File cacheFile = FileCache.getInstance().getFile(url);
        // A cached file that exists on disk is played by its absolute path instead of the network
        // url.
        if (null != cacheFile && cacheFile.exists()) {
            url = cacheFile.getAbsolutePath();
        }
        if (listener != null) {
            listener.playSource(url);
        }
    }
}
