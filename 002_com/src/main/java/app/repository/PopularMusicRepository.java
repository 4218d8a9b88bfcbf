package app.repository;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.music.PopularMusic;
import com.belraren.mobile.ui.music.MusicApi;

import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;

import io.reactivex.i0;
import io.reactivex.t0.g_2;
import io.reactivex.t0.o;

import java.util.List;

public class PopularMusicRepository {
    public static final String CACHE_KEY = "popular_music_list";

    /**
     * This call is not retried. The list is unwrapped first and cached only after that.
     */
    public i0<List<PopularMusic>> fetchPopularMusic() {
        return RetrofitClient.getRetrofit().create(MusicApi.class).fetchTopSongs().h(new o() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return PopularMusicRepository.this.unwrapMusicList((GeneralResponse) obj);
            }
        }).d(new g_2() {
            @Override
            public final void accept(Object obj) {
                PopularMusicRepository.cacheMusicList((List) obj);
            }
        }).a(SchedulerTransformers.observableSchedulers());
    }

    /**
     * validate() throws on a failed response. Otherwise data is returned as a raw List.
     */
    private List unwrapMusicList(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (List) generalResponse.data;
    }

    /**
     * A null list leaves the previously cached JSON in place instead of overwriting it.
     */
    private static void cacheMusicList(List list) {
        if (list == null) {
            return;
        }
        CommonPrefs.getInstance().putString(CACHE_KEY, JSON.toJSONString(list));
    }
}
