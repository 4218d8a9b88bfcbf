/*
 * Fetches the rocket status for an author and recording, validates it, and copies the remaining
 * count and the sent recording ids into the shared RocketState singleton. The state is updated in
 * doOnSuccess after validation, so a failed or invalid response leaves RocketState unchanged. No
 * scheduler is applied here.
 */
package app.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.rocket.RocketStatus;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.rocket.RocketApi;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class RocketRepository {
    public Single<RocketStatus> fetchRocketStatus(String authorId, String recordingId) {
        // recordingId and authorId are passed to getRocketStatus in the reverse of this method's order. IO
        // failures are retried up to the limit, 5000 ms apart.
        return RetrofitClient.getRetrofit().create(RocketApi.class).getRocketStatus(recordingId, authorId).retryWhen(new RetryWithDelay(5, 5000)).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return RocketRepository.this.unwrapStatus((GeneralResponse) obj);
            }
        }).doOnSuccess(new Consumer() {
            @Override
            public final void accept(Object obj) {
                RocketRepository.updateRocketState((RocketStatus) obj);
            }
        });
    }

    /**
     * validate() runs before the cast, so only a response that passes yields a status.
     */
    private RocketStatus unwrapStatus(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (RocketStatus) generalResponse.data;
    }

    private static void updateRocketState(RocketStatus rocketStatus) {
        if (rocketStatus == null) {
            return;
        }
        // remain becomes the count and recordings become the sent ids. A null status skips both,
        // which keeps the previous values.
        RocketState.getInstance().setCount(rocketStatus.remain);
        RocketState.getInstance().setSentRecordingIds(rocketStatus.recordings);
    }
}
