/*
 * Fetches the top songs from MusicApi, validates the GeneralResponse, and on success caches the
 * list as a JSON string in CommonPrefs under CACHE_KEY before the subscriber receives it. The call
 * is not retried, so a network or validation error goes straight to the subscriber and the
 * existing cache stays as it was.
 */
package app.repository;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.music.PopularMusic;
import com.belraren.mobile.ui.music.MusicApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class PopularMusicRepository {
    public static final String CACHE_KEY = "popular_music_list";

    public Single<List<PopularMusic>> fetchPopularMusic() {
        return RetrofitClient.getRetrofit().create(MusicApi.class).fetchTopSongs().map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return PopularMusicRepository.this.unwrapMusicList((GeneralResponse) obj);
            }
        }).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) {
                PopularMusicRepository.cacheMusicList((List) obj);
            }
        }).compose(SchedulerTransformers.observableSchedulers());
    }

    private List unwrapMusicList(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (List) generalResponse.data;
    }

    private static void cacheMusicList(List list) {
        // A null list leaves whatever was cached before in place.
        if (list == null) {
            return;
        }
        CommonPrefs.getInstance().putString(CACHE_KEY, JSON.toJSONString(list));
    }
}
