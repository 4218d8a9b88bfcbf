/*
 * Connects the tour screen to its data: it takes the tour item list from TourRepository at
 * construction and hands that same list to the view. loadTourData fetches server entries, copies
 * their images and song text onto the matching items, and sends the list again. loadClubs fetches
 * the user's clubs and answers the view through showClubs both on success and on failure, using an
 * empty list for a failure. Every subscription goes into one CompositeDisposable, which release
 * clears.
 */
package com.belraren.mobile.ui.tour;

import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.tour.RecordingTourData;
import com.belraren.mobile.ui.tour.item.TourItem;

import app.log.LogUtils;
import app.log.StringUtils;
import app.repository.UserClubRepository;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RecordingTourPresenter {

    private static final String TAG = RecordingTourPresenter.class.getSimpleName();

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TourView view;
    private final TourRepository model;
    /**
     * The same list instance the repository built; merges change its items in place.
     */
    private final List<TourItem> tourItems;

    public RecordingTourPresenter(TourView view, TourRepository model) {
        this.view = view;
        this.model = model;
        tourItems = model.getTourItems();
    }

    public void release() {
        if (disposables != null) {
            // clear disposes the current subscriptions but leaves the container usable, so a later
            // load call can still subscribe.
            disposables.clear();
        }
    }

    public void loadTourData() {
        model.fetchTourData().subscribe(new SingleObserver<List<RecordingTourData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(List<RecordingTourData> tourData) {
                // Edits land on the cached list, so the view always receives one list object, and
                // fields that get no new value keep their earlier content.
                mergeTourData(tourItems, tourData);
                view.showTourItems(tourItems);
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged; the view keeps showing the items it already has.
                LogUtils.logWtf(TAG, e.toString());
            }
        });
    }

    public void renderItems() {
        view.showTourItems(tourItems);
    }

    public void loadClubs() {
        UserClubRepository repository = new UserClubRepository();
        repository.fetchUserClubs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ClubInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(List<ClubInfo> clubInfos) {
                        view.showClubs(clubInfos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf(TAG, e.toString());
                        // An empty list makes the view show its no-club dialog, so the tap still
                        // gets a visible response.
                        view.showClubs(new ArrayList<>());
                    }
                });
    }

    // Copies the server-provided image and song message onto the matching local items
    private void mergeTourData(List<TourItem> tourItems, List<RecordingTourData> dataList) {
        for (RecordingTourData data : dataList) {
            // An absent or unknown type stays TYPE_NONE, and since the repository builds no
            // TYPE_NONE item, that entry changes nothing.
            int type = TourItem.TYPE_NONE;
            String dataTypeStr = data.type;
            if (!StringUtils.isEmpty(dataTypeStr)) {
                switch (dataTypeStr) {
                    case "template":
                        type = TourItem.TYPE_TEMPLATE;
                        break;
                    case "music":
                        type = TourItem.TYPE_MUSIC;
                        break;
                    case "record":
                        type = TourItem.TYPE_RECORD;
                        break;
                    case "club_record":
                        type = TourItem.TYPE_CLUB;
                        break;
                    default:
                        break;
                }
            }
            // Every item of the matched type is updated, and if two entries share a type the later
            // one wins; for example, music(url A) followed by music(url B) leaves url B.
            for (TourItem item : tourItems) {
                if (item.getType() == type) {
                    String imageUrl = data.image_url;
                    // Empty values never clear an image or message that is already set.
                    if (!StringUtils.isEmpty(imageUrl)) {
                        item.setImageUrl(imageUrl);
                    }
                    if (type == TourItem.TYPE_MUSIC) {
                        String songsMessage = data.getSongsDisplayMessage();
                        if (!StringUtils.isEmpty(songsMessage)) {
                            item.setSongsDisplayMessage(songsMessage);
                        }
                    }
                }
            }
        }
    }
}
