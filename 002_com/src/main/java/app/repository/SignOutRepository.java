/*
 * Logs out on the server and, only once the response validates, clears the local session: the
 * login data is set to null, SessionHelper.logout() runs, and then the push settings are cleared.
 */
package app.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.login.SessionHelper;

import app.net.RetrofitClient;
import app.notification.NotificationProviders;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SignOutRepository {

    private String validateResponse(GeneralResponse response) throws Exception {
        response.validate();
        // The empty string is just the success value carried to doOnSuccess and the subscriber.
        return "";
    }

    private void clearSession(String str) throws Exception {
        // The string argument is ignored. If the server call or validate() fails, none of these
        // steps run and the local session stays as it was.
        UserSession.getInstance().setLoginData(null);
        SessionHelper.logout();
        NotificationProviders.getPushSettingManager().clear();
    }

    public Single<String> signOut() {
        return RetrofitClient.getRetrofit().create(LoginApi.class).logout().map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return SignOutRepository.this.validateResponse((GeneralResponse) obj);
            }
        }).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) throws Exception {
                SignOutRepository.this.clearSession((String) obj);
            }
        });
    }
}
