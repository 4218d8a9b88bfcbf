/*
 * Turns link and H5 configuration data into a jump to the record screen. Song collections are
 * fetched with Retrofit and RxJava, their music is downloaded, and a BGMInfo is built. Topics
 * become TOPInfo, and place ids are resolved through a second request. handleH5Configs gathers
 * song, face and place values into a bit mask (0x1 song, 0x2 face, 0x4 place). It then chains
 * SongCollectionCallback, SongFileCallback and openPlaceDetail, so each async step carries the
 * earlier results on to startRecord.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.belraren.library.login.LoginException;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.H5Config;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.topic.SongCollection;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.ui.place.api.PlaceApi;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.topic.api.TopicApi;
import com.belraren.mobile.ui.video.ResponseChecker;
import com.belraren.mobile.ui.web.api.DiscoverApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import java.util.List;

public class JumpLinkUtils {
    private static final String TAG = "JumpLinkUtils";

    /**
     * Standalone song jump: no loading indicator is shown, and the record screen gets only the
     * background music, with no face, place, restriction flag or extra-flow flag.
     */
    public static void openSongCollection(final Context context, final String collectionId) {
        if (context == null) {
            return;
        }
        RetrofitClient.getRetrofit().create(TopicApi.class)
                .getSongCollection(collectionId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<SongCollection>() {
                    @Override
                    public void handleValue(SongCollection response) {
                        if (response != null) {
                            final SongCollection.SongCollectionItem song = response.song;
                            if (song != null) {
                                try {
                                    // Navigation waits for the download because BGMInfo needs the
                                    // local file path.
                                    MediaDownloader.downloadMusic(context,
                                            song.song_url,
                                            String.valueOf(song.song_id),
                                            new MediaDownloader.DownloadCallback() {
                                                @Override
                                                public void onDownloaded(String filePath) {
                                                    final BGMInfo bgmInfo = BGMInfo.buildForRecord(collectionId, filePath, song.song_name,
                                                            song.singer_name, song.song_cover);
                                                    final RecordActivityParams params = new RecordActivityParams.Builder()
                                                            .setBgmInfo(bgmInfo).build();
                                                    NavigationUtils.navigateToRecord(context, params);
                                                }
                                            });
                                } catch (Exception e) {
                                    LogUtils.logWtf(TAG, Log.getStackTraceString(e));
                                }
                            }
                        }
                    }

                    @Override
                    public void notifyError(String error) {
                        // Errors are only logged here; the user sees no message.
                        LogUtils.logWtf(TAG, error);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A LoginException with code 404 shows the off-shelf toast; every failure
                        // is also logged.
                        if (e != null && e instanceof LoginException) {
                            final LoginException exception = (LoginException) e;
                            if (exception.getCode() == 404) {
                                ToastUtils.showCustomShortRes(R.string.resources_off_shelf);
                            }
                        }
                        LogUtils.logWtf(TAG, e.getMessage());
                    }
                });
    }

    public static void openTopic(final Context context, final String topicId) {
        if (context == null) {
            return;
        }
        // Shown before the request and hidden in each of the three callbacks, so success, error
        // and failure all clear it.
        LoadingHud.show();
        RetrofitClient.getRetrofit().create(DiscoverApi.class)
                .getTopic(topicId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<TopicItemInfo>() {
                    @Override
                    public void handleValue(TopicItemInfo topic) {
                        LoadingHud.hide();
                        // A null topic clears the indicator but opens nothing.
                        if (topic != null) {
                            final RecordActivityParams params = new RecordActivityParams.Builder().setTopInfo(
                                    TOPInfo.build(topic)).build();
                            NavigationUtils.navigateToRecord(context, params);
                        }
                    }

                    @Override
                    public void notifyError(String error) {
                        LoadingHud.hide();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        LoadingHud.hide();
                    }
                });
    }

    public static void handleH5Configs(final Context context, final List<H5Config> configs) {
        if (context == null) {
            return;
        }
        String songCollectionId = null;
        String faceUIdText = null;
        String placeId = null;
        // Records which config types were accepted. Example: entries of types 1, 2 and 3 give 0x7;
        // only type 3 gives 0x4.
        int restrictionFlag = 0;
        for (final H5Config config : configs) {
            switch (config.getType()) {
                case 1:
                    // A later type-1 entry overwrites an earlier one; type 3 behaves the same way.
                    songCollectionId = config.getValue();
                    restrictionFlag |= 0x1;
                    break;
                case 2:
                    // For the face id, the first non-empty value is kept, but an earlier empty
                    // value can still be replaced; the 0x2 bit is set only when a value is taken.
                    if (StringUtils.isNullOrEmpty(faceUIdText)) {
                        faceUIdText = config.getValue();
                        restrictionFlag |= 0x2;
                    }
                    break;
                case 3:
                    placeId = config.getValue();
                    restrictionFlag |= 0x4;
                    break;
                default:
                    break;
            }
        }
        // With a song id, the place step waits for the song request and download; without one, it
        // runs at once with no BGMInfo.
        if (!StringUtils.isNullOrEmpty(songCollectionId)) {
            RetrofitClient.getRetrofit().create(TopicApi.class)
                    .getSongCollection(songCollectionId)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new SongCollectionCallback(context, songCollectionId, faceUIdText, placeId, restrictionFlag));
        } else {
            // faceUIdText is parsed with Integer.valueOf on this path, so when present it has to
            // hold a decimal integer.
            openPlaceDetail(context, null, parseFaceUId(faceUIdText), placeId, restrictionFlag);
        }
    }

    /**
     * Carries the collected face, place and flag values across the song request, so the download
     * callback can continue the chain.
     */
    static final class SongCollectionCallback extends GeneralDataObserver<SongCollection> {

        final Context context;
        final String collectionId;
        final String faceUIdText;
        final String placeId;
        final int restrictionFlag;

        SongCollectionCallback(Context context, String songCollectionId, String faceUIdText, String placeId, int restrictionFlag) {
            this.context = context;
            this.collectionId = songCollectionId;
            this.faceUIdText = faceUIdText;
            this.placeId = placeId;
            this.restrictionFlag = restrictionFlag;
        }

        @Override
        public void handleValue(SongCollection response) {
            if (response != null) {
                // A missing response or song ends the chain with no navigation and no message.
                final SongCollection.SongCollectionItem song = response.song;
                if (song != null) {
                    try {
                        MediaDownloader.downloadMusic(context,
                            song.song_url,
                            String.valueOf(song.song_id),
                            new SongFileCallback(this, song));
                    } catch (Exception e) {
                        // A failure while starting the download is only logged, and the chain
                        // stops.
                        LogUtils.logWtf(TAG, Log.getStackTraceString(e));
                    }
                }
            }
        }

        @Override
        public void notifyError(String error) {
            LogUtils.logWtf(TAG, error);
        }

        @Override
        public void onFailure(Throwable e) {
            // Same 404 handling as openSongCollection; the chain ends here, so no record screen
            // opens.
            if (e != null && e instanceof LoginException) {
                final LoginException exception = (LoginException) e;
                if (exception.getCode() == 404) {
                    ToastUtils.showCustomShortRes(R.string.resources_off_shelf);
                }
            }
            LogUtils.logWtf(TAG, e.getMessage());
        }

        /**
         * Runs after the music download and hands the built BGMInfo, together with the owner's
         * stored values, to the place step.
         */
        static class SongFileCallback implements MediaDownloader.DownloadCallback {

            final SongCollectionCallback owner;
            final SongCollection.SongCollectionItem songItem;

            SongFileCallback(SongCollectionCallback owner, SongCollection.SongCollectionItem songItem) {
                this.owner = owner;
                this.songItem = songItem;
            }

            @Override
            public void onDownloaded(String filePath) {
                // The collection id goes in as the first argument, as in openSongCollection.
                final BGMInfo bgmInfo = BGMInfo.buildForRecord(owner.collectionId, filePath, songItem.song_name,
                        songItem.singer_name, songItem.song_cover);
                // The face id string is parsed here as in handleH5Configs, so when present it must
                // be a decimal integer.
                openPlaceDetail(owner.context, bgmInfo, parseFaceUId(owner.faceUIdText),
                        owner.placeId, owner.restrictionFlag);
            }
        }
    }

    public static void openPlaceDetail(Context context, BGMInfo bgmInfo, int faceUId, String placeId, int restrictionFlag) {
        // Without a place id, the record screen opens at once with a null PlaceInfo.
        if (!StringUtils.isNullOrEmpty(placeId)) {
            RetrofitClient.getRetrofit().create(PlaceApi.class)
                .fetchPlaceDetail(placeId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(placeResponse -> {
                    // checkResponse sees the wrapper before data is unwrapped; anything it throws
                    // goes to the error consumer below.
                    ResponseChecker.checkResponse(placeResponse);
                    return placeResponse.data;
                })
                .subscribe(placeDetailInfo -> {
                    startRecord(context, bgmInfo, faceUId, placeDetailInfo, restrictionFlag);
                }, e -> {
                    // ResponseChecker takes care of login errors. Other errors show a retry dialog
                    // only when the place bit is set; otherwise the jump ends without a message.
                    if (!ResponseChecker.handleLoginError(e)) {
                        if ((restrictionFlag & 0x4) != 0) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                                    .setMessage(context.getResources().getString(R.string.failed_to_fetch_place_info))
                                    .setPositiveButton(R.string.retry, (dialogInterface, which) -> {
                                        // Retry repeats only the place request with the same
                                        // arguments; the song is not fetched or downloaded again.
                                        openPlaceDetail(context, bgmInfo, faceUId, placeId, restrictionFlag);
                                    })
                                    .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                                    .create();
                            // Button colors are set in the show listener because AlertDialog
                            // buttons exist only once the dialog is shown.
                            alertDialog.setOnShowListener(dialog -> {
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(context.getResources().getColor(R.color.color_black));
                                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                        .setTextColor(context.getResources().getColor(R.color.color_gray));
                            });
                            alertDialog.show();
                        }
                    }
                });
        } else {
            startRecord(context, bgmInfo, faceUId, null, restrictionFlag);
        }
    }

    private static int parseFaceUId(String faceUIdText) {
        // Null or empty maps to 0, and "42" maps to 42.
        return StringUtils.isNullOrEmpty(faceUIdText) ? 0 : Integer.valueOf(faceUIdText);
    }

    private static void startRecord(Context context,
                                    BGMInfo bgmInfo,
                                    int faceUId,
                                    PlaceInfo placeInfo,
                                    int restrictionFlag) {
        // Every H5 path sets the extra-flow flag and passes the restriction mask; bgmInfo and
        // placeInfo may each be null.
        final RecordActivityParams params = new RecordActivityParams.Builder()
                .setBgmInfo(bgmInfo)
                .setFaceUId(faceUId)
                .setPlaceInfo(placeInfo)
                .setRestrictionFlag(restrictionFlag)
                .setHasExtraFlow(true)
                .build();
        NavigationUtils.navigateToRecord(context, params);
    }
}
