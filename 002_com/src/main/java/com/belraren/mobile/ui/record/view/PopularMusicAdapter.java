/*
 * Feeds a RecyclerView in which row 0 is a "more music" entry and each later row shows one popular
 * song. setMusics inserts a blank placeholder at the head of the given list so that list indexes
 * and adapter positions line up. Binding row 0 makes a tap open the music selection screen.
 * Tapping a song row hands that row's PopularMusic to the registered listener.
 */
package com.belraren.mobile.ui.record.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.music.PopularMusic;
import com.belraren.mobile.ui.music.SelectMusicFragmentParams;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;

import java.util.List;

public class PopularMusicAdapter extends RecyclerView.Adapter<PopularMusicAdapter.MusicViewHolder> {

    private List<PopularMusic> musics;
    private OnMusicClickListener clickListener;
    private long sourceId;

    public void setMusics(List<PopularMusic> musics) {
        // Keeps and edits the caller's own list, so the placeholder appears in it too; the list
        // must accept add(0, ...), or a fixed-size or unmodifiable list throws here.
        this.musics = musics;
        this.musics.add(0, new PopularMusic());
        notifyDataSetChanged();
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setOnMusicClickListener(OnMusicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Zero until setMusics is called, so an unfed adapter shows no rows, not even the "more"
        // entry.
        return musics != null? musics.size() : 0;
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Both row kinds share one layout; onBindViewHolder tells them apart purely by visibility.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_music, viewGroup, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder musicViewHolder, final int position) {
        if (position == 0) {
            // Both branches set all three visibilities because a holder bound as row 0 can later
            // be recycled for a song row, and the other way round.
            musicViewHolder.moreButton.setVisibility(View.VISIBLE);
            musicViewHolder.singerName.setVisibility(View.GONE);
            musicViewHolder.songName.setVisibility(View.GONE);
            musicViewHolder.cover.setImageResource(R.drawable.more_music);
            musicViewHolder.itemView.setOnClickListener(v -> {
                // Opens music selection for the video-cut page, passing sourceId through the
                // builder's setVideoLength; sourceId is 0 if never set.
                SelectMusicFragmentParams params = new SelectMusicFragmentParams.Builder(UIPage.VIDEO_CUT)
                        .setVideoLength(sourceId)
                        .build();
                NavigationUtils.navigateToSelectMusic(v.getContext(), params);
            });
        } else {
            // position indexes the list directly, so the placeholder shifts every song by one.
            PopularMusic popularMusic = musics.get(position);
            musicViewHolder.singerName.setText(popularMusic.singer_name);
            musicViewHolder.songName.setText(popularMusic.name);
            musicViewHolder.moreButton.setVisibility(View.GONE);
            musicViewHolder.singerName.setVisibility(View.VISIBLE);
            musicViewHolder.songName.setVisibility(View.VISIBLE);
            musicViewHolder.cover.setImageResource(R.drawable.music_background);
            musicViewHolder.itemView.setOnClickListener(v -> {
                // Taps are ignored while no listener is registered.
                if (clickListener != null) {
                    clickListener.onMusicClick(musics.get(position));
                }
            });
        }
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView singerName;
        TextView songName;
        TextView moreButton;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            singerName = itemView.findViewById(R.id.singer_name);
            songName = itemView.findViewById(R.id.song_name);
            cover = itemView.findViewById(R.id.image);
            moreButton = itemView.findViewById(R.id.more_music);
        }
    }

    /**
     * Receives the PopularMusic of a tapped song row; row 0 never reaches it.
     */
    public interface OnMusicClickListener {
        void onMusicClick(PopularMusic music);
    }
}
