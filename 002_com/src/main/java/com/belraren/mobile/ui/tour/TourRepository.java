/*
 * Supplies the recording tour's content: a fixed list of four items built from string and drawable
 * resources at construction, and a network call for server-side tour entries. The items appear in
 * display order: template, music, record, club. getTourItems hands out the list itself, so callers
 * share and change it. fetchTourData turns the API response into a list that is never null.
 */
package com.belraren.mobile.ui.tour;

import android.content.res.Resources;

import com.belraren.mobile.model.tour.RecordingTourData;
import com.belraren.mobile.model.tour.RecordingTourInfo;
import com.belraren.mobile.ui.record.RecordApi;
import com.belraren.mobile.ui.tour.item.TourItem;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TourRepository {

    private List<TourItem> tourItems;

    public TourRepository(Resources resources) {
        buildTourItems(resources);
    }

    private void buildTourItems(Resources resources) {
        tourItems = new ArrayList<>();
        TourItem item;
        item = new TourItem(TourItem.TYPE_TEMPLATE,
                resources.getString(R.string.recording_tour_title_start_from_template),
                resources.getString(R.string.recording_tour_desc_start_from_template),
                R.drawable.ic_recording_tour_template);
        tourItems.add(item);
        item = new TourItem(TourItem.TYPE_MUSIC,
                resources.getString(R.string.recording_tour_title_start_from_music),
                resources.getString(R.string.recording_tour_desc_start_from_music),
                R.drawable.ic_recording_tour_music);
        tourItems.add(item);
        item = new TourItem(TourItem.TYPE_RECORD,
                resources.getString(R.string.recording_tour_title_start_whatever),
                resources.getString(R.string.recording_tour_desc_start_whatever),
                R.drawable.ic_recording_tour_record);
        tourItems.add(item);
        item = new TourItem(TourItem.TYPE_CLUB,
                resources.getString(R.string.recording_tour_title_club),
                resources.getString(R.string.recording_tour_desc_club),
                R.drawable.ic_recording_tour_club);
        tourItems.add(item);
    }

    public List<TourItem> getTourItems() {
        return tourItems;
    }

    public Single<List<RecordingTourData>> fetchTourData() {
        // The request runs on the io scheduler, and because observeOn comes before map, response
        // checking and unwrapping run on the Android main thread.
        return RetrofitClient.getRetrofit().create(RecordApi.class).getShootTour()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    // Anything thrown here ends the Single with an error instead of a value.
                    ResponseChecker.validateResponse(response);
                    RecordingTourInfo info = (RecordingTourInfo) response.data;
                    // A missing data object or shoot_tour field gives an empty list, so the merge
                    // loop runs zero times.
                    return info != null && info.shoot_tour != null
                            ? info.shoot_tour : new ArrayList<RecordingTourData>();
                });
    }
}
