/*
 * Lists the friends returned by RecordApi.getFriends(1), converted by convertFriendsList(true), in
 * the shared one-line list adapter. Rows carry a viewType: 1 is a friend shown by nick name, 0 is
 * the recent header, and any other value is the followees header. Tapping a friend ends the
 * activity with result 2 and the friend in the intent; header taps do nothing.
 */
package com.belraren.mobile.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.friends.Follower;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Picking a friend to mention (NavigationUtils.navigateToMentionFriends): the recent contacts and
 * followees (RecordApi.getFriends); picking one returns result 2 with it ("extra_data_select").
 */
public class MentionFriendsActivity extends BaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        ((TextView) findViewById(R.id.media_list_title)).setText(R.string.mention_friends_title);
        RecyclerView list = findViewById(R.id.media_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        MediaTextListAdapter<Follower> adapter = new MediaTextListAdapter<>(
                follower -> follower.viewType == 1 ? follower.nick_name
                        : getString(follower.viewType == 0 ? R.string.mention_recent_header : R.string.mention_followees_header),
                follower -> {
                    // Header rows are not choices, so a tap on one returns early and the screen
                    // stays open.
                    if (follower.viewType != 1) return;
                    Intent data = new Intent();
                    data.putExtra("extra_data_select", follower);
                    setResult(2, data);
                    finish();
                });
        list.setAdapter(adapter);

        disposables.add(RetrofitClient.getRetrofit().create(RecordApi.class).getFriends(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null response or null data leaves the list empty; errors are only printed.
                    if (response != null && response.data != null) {
                        adapter.setItems(response.data.convertFriendsList(true));
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    protected void onDestroy() {
        // Disposing the request here stops its callback from filling the adapter of a finished
        // screen.
        disposables.clear();
        super.onDestroy();
    }
}
