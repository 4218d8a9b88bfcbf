/*
 * Sends a profile update through ProfileApi and, once the server's GeneralResponse passes
 * validate(), posts a ProfileChangedEvent on the default EventBus and wipes all WebView storage.
 * Validation runs in map before doOnSuccess, so a failed check reaches the subscriber as an error
 * and neither side effect happens.
 */
package app.repository;

import android.webkit.WebStorage;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.ui.profile.ProfileChangedEvent;
import com.belraren.mobile.ui.profile.ProfileApi;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AccountRepository {
    /**
     * Sends the map through ProfileApi.updateProfile. The resulting string is always empty, since
     * only validation matters.
     */
    public Single<String> updateProfile(Map<String, Object> map) {
        return RetrofitClient.getRetrofit().create(ProfileApi.class).updateProfile(map).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return AccountRepository.this.validateResponse((GeneralResponse) obj);
            }
        }).doOnSuccess(new Consumer() {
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

    private void notifyProfileChanged(String str) throws Exception {
        EventBus.getDefault().post(new ProfileChangedEvent());
        // Runs after the event is posted. The emitted string is ignored, so these steps depend
        // only on the call succeeding.
        WebStorage.getInstance().deleteAllData();
    }
}
