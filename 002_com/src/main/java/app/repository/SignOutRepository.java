package app.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.login.SessionHelper;

import app.net.RetrofitClient;
import app.notification.NotificationProviders;

import io.reactivex.i0;
import io.reactivex.t0.g_2;
import io.reactivex.t0.o;

public class SignOutRepository {

    /**
     * validate() throws on a failed response, so the returned empty string carries no data; only
     * whether it throws matters.
     */
    private String validateResponse(GeneralResponse response) throws Exception {
        response.validate();
        return "";
    }

    /**
     * The argument is ignored. In-memory login data is cleared first, then SessionHelper.logout
     * runs, then the push settings are cleared.
     */
    private void clearSession(String str) throws Exception {
        UserSession.getInstance().setLoginData((LoginData) null);
        SessionHelper.logout();
        NotificationProviders.getPushSettingManager().clear();
    }

    public i0<String> signOut() {
        return RetrofitClient.getRetrofit().create(LoginApi.class).logout().h(new o() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return SignOutRepository.this.validateResponse((GeneralResponse) obj);
            }
        }).d(new g_2() {
            @Override
            public final void accept(Object obj) throws Exception {
                SignOutRepository.this.clearSession((String) obj);
            }
        });
    }
}
