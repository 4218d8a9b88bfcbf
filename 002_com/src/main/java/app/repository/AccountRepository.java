package app.repository;

import android.webkit.WebStorage;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.ui.profile.ProfileChangedEvent;
import com.belraren.mobile.ui.profile.ProfileApi;

import app.net.RetrofitClient;

import io.reactivex.i0;
import io.reactivex.t0.g_2;
import io.reactivex.t0.o;

import java.util.Map;

import org.greenrobot.eventbus.c_2;

public class AccountRepository {
    /**
     * Sends the map through fetchProfile. The resulting string is always empty, since only
     * validation matters.
     */
    public i0<String> deleteAccount(Map<String, Object> map) {
        return RetrofitClient.getRetrofit().create(ProfileApi.class).fetchProfile(map).h(new o() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return AccountRepository.this.validateResponse((GeneralResponse) obj);
            }
        }).d(new g_2() {
            @Override
            public final void accept(Object obj) throws Exception {
                AccountRepository.this.notifyProfileChanged((String) obj);
            }
        });
    }

    private String validateResponse(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return "";
    }

    /**
     * The argument is unused. ProfileChangedEvent is sent before all WebStorage data is deleted.
     */
    private void notifyProfileChanged(String str) throws Exception {
        c_2.f().c(new ProfileChangedEvent());
        WebStorage.getInstance().deleteAllData();
    }
}
