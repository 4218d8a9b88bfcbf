/*
 * Backs the song search result list. Pages of songs arrive through bindResult and are appended, or
 * replace the list when asked, and each row is bound with the lower-cased keyword and the current
 * selection index. The adapter also owns one music player and passes itself to every row holder as
 * the callback. Through that callback a URL can be played, playback paused, the player released,
 * or the selection moved, which redraws every row.
 */
package com.belraren.mobile.ui.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.search.SearchSongInfo;
import com.belraren.mobile.ui.music.IjkMusicPlayer;
import com.belraren.mobile.ui.search.video.SongViewHolder;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicAdapter extends SearchBaseAdapter implements SearchCallback {
    private String tag = SearchMusicAdapter.class.getSimpleName();

    private List<SearchSongInfo.SongResult> songs;
    /**
     * -1 means no row is selected; it returns to -1 whenever a new search starts.
     */
    private int selectedIndex;
    private String keyword;
    private IjkMusicPlayer player;

    SearchMusicAdapter(Context context) {
        super(context);
        songs = new ArrayList<>();
        player = new IjkMusicPlayer();
        selectedIndex = -1;
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The keyword is passed when the holder is created and again on every bind, so holders
        // created before a later search() take the new keyword.
        return new SongViewHolder(keyword,
                inflater.inflate(R.layout.item_search_music_result, parent, false), this);
    }

    @Override
    protected int getDataCount() {
        return songs.size();
    }

    @Override
    public void onSearchStarted() {
        songs.clear();
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onEmptyResult() {
        // Releases the player rather than pausing it; SearchSongFragment calls this from
        // onDestroy.
        player.release();
    }

    @Override
    public void stopPlayback() {
        player.pause();
    }

    @Override
    public void search(String keyword) {
        // Lower-cased here; a null keyword throws.
        this.keyword = keyword.toLowerCase();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchSongInfo.SongResult info =  songs.get(position);
        ((SongViewHolder) holder).setKeyword(keyword);
        ((SongViewHolder) holder).bind(info, selectedIndex);
    }

    @Override
    void bindResult(SearchBaseAdapter.ValueHolder holder, boolean clear) {
        if (holder.getValue() instanceof SearchSongInfo) {
            SearchSongInfo result = (SearchSongInfo) holder.getValue();
            // A null result or an empty song list leaves the existing rows untouched and triggers
            // no refresh.
            if (result != null && !StringUtils.isEmpty(result.results)) {
                if (clear) {
                    songs.clear();
                }
                songs.addAll(result.results);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        LogUtils.logAny(tag, "selectMusicItem(pos=%s)", position);
        selectedIndex = position;
        // A full refresh is used so the row that was selected before is also rebound with the new
        // index.
        notifyDataSetChanged();
    }

    @Override
    public void playSource(@androidx.annotation.NonNull String url) {
        player.setDataSource(url);
    }

}
