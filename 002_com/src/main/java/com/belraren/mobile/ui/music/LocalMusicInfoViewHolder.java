/*
 * Holds the views of one row in the local track list and fills them from a MusicData: the album
 * icon with its selection state, the title, the singer, the duration formatted by
 * ResourceUtils.formatSeconds, and the row's own selected state.
 */
package com.belraren.mobile.ui.music;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belraren.mobile.util.ResourceUtils;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.widgets.AlbumIcon;
import com.belraren.shortvideo.R;

public class LocalMusicInfoViewHolder extends RecyclerView.ViewHolder {
    private AlbumIcon albumIcon;
    private TextView musicNameView;
    private TextView singerNameView;
    private TextView durationView;

    public LocalMusicInfoViewHolder(View itemView) {
        super(itemView);
        albumIcon = itemView.findViewById(R.id.album_icon);
        musicNameView = itemView.findViewById(R.id.music_name);
        singerNameView = itemView.findViewById(R.id.singer_name);
        durationView = itemView.findViewById(R.id.music_duration);

        // The album icon is reset once when the holder is created. Each later bind only sets its
        // cover and selection state on top of that.
        albumIcon.reset();
    }

    public void bind(MusicListData.MusicData musicData, boolean isSelected) {
        albumIcon.setData(musicData.cover,isSelected);
        musicNameView.setText(musicData.name);
        singerNameView.setText(musicData.singer);
        durationView.setText(ResourceUtils.formatSeconds(musicData.duration));
        itemView.setSelected(isSelected);
    }
}
