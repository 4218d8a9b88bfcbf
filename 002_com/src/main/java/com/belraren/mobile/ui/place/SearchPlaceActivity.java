/*
 * Each edit in the search box starts a new request: blank text asks for nearby places, and any
 * other text asks for matches. Every request takes a sequence number, and a response that is not
 * the newest is dropped, so a slow answer to an older keyword never overwrites a newer list. A
 * nearby list gets an extra first row before the server's places. Taps come back through the
 * adapter's listener and end the activity with a result.
 */
package com.belraren.mobile.ui.place;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.place.PlaceSearchInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.place.api.PlaceApi;
import com.belraren.mobile.widgets.SimpleTextWatcher;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.belraren.library.http.response.GeneralResponse;

/**
 * Picks the place of a video being published (NavigationUtils.navigateToSearchPlace, request 67):
 * nearby places, or the places matching the typed keyword. A place is returned with result 100
 * under "KEY_PLACE"; the "no place" row returns -100.
 */
public class SearchPlaceActivity extends BaseActivity implements PlaceSearchAdapter.PlaceSearchListener {
    public static final int RESULT_PLACE = 100;
    public static final int RESULT_REMOVE_PLACE = -100;

    private PlaceSearchAdapter adapter;
    private LoadMoreRecyclerView listView;
    /**
     * Number of the latest request; each load raises it, and its callbacks compare their own
     * number against it.
     */
    private int loadSeq;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        listView = findViewById(R.id.place_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaceSearchAdapter(this, this);
        adapter.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        EditText input = findViewById(R.id.search_edit_text);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes spaces alone count as empty, so "  " loads nearby places instead
                // of searching for blanks.
                String keyword = s.toString().trim();
                load(keyword.isEmpty() ? null : keyword);
            }
        });
        load(null);
    }

    /** Nearby places when keyword is null, else the places matching it. */
    private void load(String keyword) {
        // Taken before the request starts. For example, typing "ca" then "caf" gives seq 1 and 2;
        // if 1 answers last, its handleValue sees loadSeq 2 and returns.
        final int seq = ++loadSeq;
        PlaceApi api = RetrofitClient.getRetrofit().create(PlaceApi.class);
        Single<GeneralResponse<PlaceSearchInfo>> request = keyword == null ? api.fetchNearbyPlaces() : api.searchPlaces(keyword);
        request.compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<PlaceSearchInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Handed to the inherited disposables collection along with the screen's
                        // other subscriptions.
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(PlaceSearchInfo info) {
                        if (seq != loadSeq) {
                            return;
                        }
                        List<PlaceInfo> places = new ArrayList<>();
                        // Only the nearby list gets the leading PlaceInfoSnapshot row; a search
                        // list holds just the matches.
                        if (keyword == null) {
                            places.add(new PlaceInfoSnapshot());
                        }
                        // A null body or null place list still shows the leading row (nearby) or
                        // an empty list (search) instead of failing.
                        if (info != null && info.getPlaces() != null) {
                            places.addAll(info.getPlaces());
                        }
                        // The second argument is 0 for a nearby list and 1 for a search list.
                        adapter.setPlaces(places, keyword == null ? 0 : 1);
                        listView.setLoadFinish(FooterViewHolder.STATE_HIDE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (seq != loadSeq) {
                            return;
                        }
                        // The current rows are kept; only the footer switches to its error state.
                        listView.setLoadFinish(FooterViewHolder.STATE_ERROR);
                    }
                });
    }

    @Override
    public void onRemoveSearchClick() {
        setResult(RESULT_REMOVE_PLACE);
        finish();
    }

    @Override
    public void onPlaceClick(PlaceInfo placeInfo) {
        setResult(RESULT_PLACE, new Intent().putExtra("KEY_PLACE", placeInfo));
        finish();
    }
}
