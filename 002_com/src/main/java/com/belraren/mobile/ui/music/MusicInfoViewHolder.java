/*
 * Holds the views of one track row that has a favorite button and a button leading to the song's
 * videos. bind fills the icon, title, singer and duration from a MusicData, marks the row selected
 * and picks the collect or uncollect icon from is_favorite. The two buttons are public so the
 * adapter can attach its own click handlers to them on each bind.
 */
package com.belraren.mobile.ui.music;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraren.mobile.util.ResourceUtils;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.widgets.AlbumIcon;
import com.belraren.shortvideo.R;

public class MusicInfoViewHolder extends RecyclerView.ViewHolder {
    private AlbumIcon albumIcon;
    private TextView nameView;
    private TextView singerView;
    private TextView durationView;
    public ImageView collectButton;
    public View toVideosButton;

    public MusicInfoViewHolder(View itemView) {
        super(itemView);
        albumIcon = itemView.findViewById(R.id.album_icon);
        nameView = itemView.findViewById(R.id.music_name);
        singerView = itemView.findViewById(R.id.singer_name);
        durationView = itemView.findViewById(R.id.music_duration);
        collectButton = itemView.findViewById(R.id.music_collect);
        toVideosButton = itemView.findViewById(R.id.music_to_videos);

        albumIcon.reset();
    }

    public void bind(MusicListData.MusicData musicData, boolean isSelected) {
        albumIcon.setData(musicData.cover,isSelected);
        nameView.setText(musicData.name);
        singerView.setText(musicData.singer);
        // The duration is cast to long and passed to formatDuration, while the local row formats
        // the same field with formatSeconds.
        durationView.setText(ResourceUtils.formatDuration((long) musicData.duration));
        itemView.setSelected(isSelected);
        // The icon only mirrors is_favorite at bind time. The adapter swaps it again directly when
        // the button is tapped.
        collectButton.setImageResource(musicData.is_favorite ? R.drawable.icon_music_collect : R.drawable.icon_music_uncollect);
    }
}
