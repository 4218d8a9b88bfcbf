package app.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.rocket.RocketStatus;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.rocket.RocketApi;

import app.net.RetrofitClient;

import io.reactivex.i0;
import io.reactivex.t0.g_2;
import io.reactivex.t0.o;

public class RocketRepository {
    public i0<RocketStatus> fetchRocketStatus(String str, String str2) {
        // str2 and str are passed to getRocketStatus in the reverse of this method's order. IO
        // failures are retried up to the limit, 5000 ms apart.
        return RetrofitClient.getRetrofit().create(RocketApi.class).getRocketStatus(str2, str).l(new RetryWithDelay(5, 5000)).h(new o() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return RocketRepository.this.unwrapStatus((GeneralResponse) obj);
            }
        }).d(new g_2() {
            @Override
            public final void accept(Object obj) {
                RocketRepository.updateRocketState((RocketStatus) obj);
            }
        });
    }

    private RocketStatus unwrapStatus(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (RocketStatus) generalResponse.data;
    }

    /**
     * A null status leaves RocketState untouched. Otherwise the remaining count and the sent
     * recording ids are both overwritten.
     */
    private static void updateRocketState(RocketStatus rocketStatus) {
        if (rocketStatus == null) {
            return;
        }
        RocketState.getInstance().setCount(rocketStatus.remain);
        RocketState.getInstance().setSentRecordingIds(rocketStatus.recordings);
    }
}
