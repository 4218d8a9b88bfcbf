/*
 * Fetches a topic collection through a lazily created TopicApi proxy and unwraps it after
 * validating the GeneralResponse.
 */
package app.repository;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.topic.TopicCollection;
import com.belraren.mobile.ui.topic.api.TopicApi;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class TopicRepository {
    private TopicApi topicService;

    /**
     * Creates the proxy on the first call and keeps it for the lifetime of this instance.
     */
    private TopicApi getTopicService() {
        if (this.topicService == null) {
            this.topicService = RetrofitClient.getRetrofit().create(TopicApi.class);
        }
        return this.topicService;
    }

    /**
     * This call is not retried. topicId is passed unchanged to getTopicCollection.
     */
    public Single<TopicCollection> fetchTopicCollection(String topicId) {
        return getTopicService().getTopicCollection(topicId).map(new Function() {
            @Override
            public final Object apply(Object obj) throws Exception {
                return TopicRepository.unwrapTopicCollection((GeneralResponse) obj);
            }
        });
    }

    /**
     * A failed validate() throws inside map, so the Single ends with that error instead of
     * emitting data.
     */
    private static TopicCollection unwrapTopicCollection(GeneralResponse generalResponse) throws Exception {
        generalResponse.validate();
        return (TopicCollection) generalResponse.data;
    }
}
