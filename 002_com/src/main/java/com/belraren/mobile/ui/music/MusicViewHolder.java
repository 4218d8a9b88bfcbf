/*
 * Displays one music list row: the constructor finds the album icon, name, singer and duration
 * views and hides the icon's play state. bind fills them from a music entry and applies the
 * selected flag to the icon and to the row view.
 */
package com.belraren.mobile.ui.music;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.widgets.AlbumIcon;
import com.belraren.shortvideo.R;

import app.util.CommonUtils;

public class MusicViewHolder extends RecyclerView.ViewHolder {

    private AlbumIcon albumIcon;

    private TextView nameView;

    private TextView singerView;

    private TextView durationView;

    public MusicViewHolder(View itemView) {
        super(itemView);
        albumIcon = itemView.findViewById(R.id.album_icon);
        nameView = itemView.findViewById(R.id.music_name);
        singerView = itemView.findViewById(R.id.singer_name);
        durationView = itemView.findViewById(R.id.music_duration);
        // Done once here rather than in bind, so every reused row starts without the play-state
        // indicator.
        albumIcon.hidePlayState();
    }

    public void bind(MusicListData.MusicData data, boolean isSelected) {
        albumIcon.setData(data.cover, isSelected);

        nameView.setText(data.name);
        singerView.setText(data.singer);
        // The raw duration is turned into display text by the shared formatter.
        durationView.setText(CommonUtils.formatDuration(data.duration));
        // Marks the whole row as selected in addition to the album icon.
        itemView.setSelected(isSelected);
    }
}
