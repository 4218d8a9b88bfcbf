/*
 * Fills a four-column grid once, during onCreate, with the videos MediaStore lists on external
 * storage, ordered by date added. The query runs synchronously, and the grid is not refreshed
 * afterwards.
 */
package com.belraren.mobile.ui.record.local;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's videos (NavigationUtils.navigateToLocalVideo), newest first, in LocalVideoAdapter;
 * picking one opens it for cutting.
 */
public class LocalVideoActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        ((TextView) findViewById(R.id.media_list_title)).setText(R.string.local_video_title);
        RecyclerView list = findViewById(R.id.media_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        LocalVideoAdapter adapter = new LocalVideoAdapter(this);
        list.setAdapter(adapter);
        adapter.setVideos(queryVideos());
    }

    private List<LocalVideo> queryVideos() {
        List<LocalVideo> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // try-with-resources closes the cursor; a null cursor, from a provider that cannot answer,
        // just leaves the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by position, so 0 is the file path and 1 the length in ms,
                // matching the order of the projection; changing the projection means changing
                // these indexes.
                videos.add(new LocalVideo(cursor.getString(0), cursor.getLong(1)));
            }
        } catch (RuntimeException e) {
            // A failure partway through keeps the rows already read, so the grid can show a
            // partial list.
            e.printStackTrace();
        }
        return videos;
    }
}
