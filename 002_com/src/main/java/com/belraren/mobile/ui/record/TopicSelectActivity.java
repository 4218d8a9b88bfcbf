/*
 * TopicSelectActivity reuses the media-list layout as a topic picker. Before attaching
 * TopicSelectAdapter to the list, it gives the adapter the song id and the topics already picked,
 * both taken from the intent. It then asks RecordApi.getTopics for topics on an io thread and
 * passes them to the adapter on the main thread. Because the list is shown first, the preselected
 * state is in place before the server's topics arrive. The request is held in a
 * CompositeDisposable that is cleared in onDestroy.
 */
package com.belraren.mobile.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

import app.net.RetrofitClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Picking the topics of a video (NavigationUtils.navigateToTopicSelect, extras "transfer_data"
 * (the topics already picked) and "song_id"): the topics in TopicSelectAdapter; "done" returns
 * result 1 with the picked topics ("return_data") and the search keyword ("data_history").
 */
public class TopicSelectActivity extends BaseActivity {
    /**
     * Holds the topic request so onDestroy can dispose it, which stops a late response from
     * reaching the adapter after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TopicSelectAdapter adapter;

    /**
     * Covers the cast of the "transfer_data" extra to List<TOPInfo>.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        ((TextView) findViewById(R.id.media_list_title)).setText(R.string.topic_select_title);
        RecyclerView list = findViewById(R.id.media_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopicSelectAdapter(this);
        // This is null when the extra is absent, and the same value goes to both the adapter and
        // getTopics.
        String songId = getIntent().getStringExtra("song_id");
        adapter.setRecommendSongId(songId);
        Object selected = getIntent().getSerializableExtra("transfer_data");
        // A missing extra (null) or a non-List value is skipped; the element types are not checked
        // before the cast.
        if (selected instanceof List) {
            adapter.setSelectedTopics((List<TOPInfo>) selected);
        }
        list.setAdapter(adapter);

        TextView done = findViewById(R.id.media_list_done);
        done.setVisibility(android.view.View.VISIBLE);
        done.setOnClickListener(v -> {
            Intent data = new Intent();
            // Copied and turned into an Object[], so the extra is read back as an array, not as a
            // List.
            data.putExtra("return_data", new ArrayList<>(adapter.getSelectedTopics()).toArray());
            data.putExtra("data_history", adapter.getSearchKeyword());
            // The result code is 1, not RESULT_OK, so the caller must check for 1.
            setResult(1, data);
            finish();
        });

        disposables.add(RetrofitClient.getRetrofit().create(RecordApi.class).getTopics(1, songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null response or null data leaves the list showing only what was set
                    // before.
                    if (response != null && response.data != null) {
                        adapter.updateTopicItems(response.data.topics, true);
                    }
                }, throwable -> {
                    // On failure the preselected topics stay and a network-error toast is shown.
                    throwable.printStackTrace();
                    ToastUtils.show(R.string.network_error);
                }));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
