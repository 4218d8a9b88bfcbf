/*
 * Loads a recording's comments once through CommentApi and keeps the folded result in a small
 * in-memory cache shared through the singleton. loadComments answers from the cache when it can,
 * synchronously on the calling thread. Otherwise it starts a request and keeps its handle under
 * the recording id, so cancelRequest can dispose it. On success the list is folded, trimmed and
 * cached before the consumer sees it. On failure the consumer gets an empty list and nothing is
 * cached, so the next call goes to the network again.
 */
package com.belraren.mobile.ui.video;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.comment.FoldedCommentCountItem;
import com.belraren.mobile.ui.comment.CommentFoldHelper;
import com.belraren.mobile.ui.comment.api.CommentApi;

import app.log.StringUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommentCache {

    public static CommentCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Map<String, Disposable> requests;
    private CommentApi commentApi;
    /**
     * Static map capped at 10 entries: when a put makes it 11, the entry inserted earliest is
     * evicted. The map is built without access ordering, so reading a cached entry does not keep
     * it alive.
     */
    private static Map<String, List<CommentItem>> commentCache =
            new LinkedHashMap<String, List<CommentItem>>(10) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, List<CommentItem>> eldest) {
                    return size() > 10;
                }
            };

    private CommentCache() {
        requests = new HashMap<>();
        commentApi = RetrofitClient.getRetrofit().create(CommentApi.class);
    }

    /**
     * The handle is removed before it is disposed, so a later loadComments for the same id starts
     * with no stale entry; unknown ids are ignored.
     */
    public void cancelRequest(String recordingId) {
        Disposable request = requests.remove(recordingId);
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
    }

    public void loadComments(String recordingId, Consumer<List<CommentItem>> consumer) {
        if (commentCache.containsKey(recordingId)) {
            List<CommentItem> commentItems = commentCache.get(recordingId);
            if (consumer != null) {
                try {
                    consumer.accept(commentItems);
                } catch (Exception e) { }
            }
        } else {
            // Requests this recording's comments with the arguments 0L and 2 as given; results
            // arrive on the threads chosen by singleSchedulers.
            Disposable request = commentApi.getComments(recordingId, 0L, 2)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe((Consumer<GeneralResponse>) response -> {
                        if (response != null
                                && response.data != null
                                && !StringUtils.isEmpty(((CommentInfo) response.data).data)) {
                            List<CommentItem> commentItemList = ((CommentInfo) response.data).data;
                            List<CommentItem> items = new CommentFoldHelper()
                                    .foldComments(commentItemList);
                            if (!StringUtils.isEmpty(items)) {
                                // A FoldedCommentCountItem at the very end of the folded list is
                                // dropped, so the cached and delivered list ends with a real
                                // comment.
                                CommentItem lastReply = items.get(items.size() - 1);
                                if (lastReply instanceof FoldedCommentCountItem) {
                                    items.remove(items.size() - 1);
                                }
                            }
                            if (commentCache != null) {
                                commentCache.put(recordingId, items);
                            }
                            if (consumer != null) {
                                consumer.accept(items);
                            }
                        }
                    }, (Consumer<Throwable>) error -> {
                        if (consumer != null) {
                            consumer.accept(new ArrayList<>());
                        }
                    });
            // Stored after subscribe returns; a second call for the same id before the first
            // finishes replaces the earlier handle in the map.
            requests.put(recordingId, request);
        }
    }

    private static class SingletonHolder {
        private static final CommentCache INSTANCE = new CommentCache();
    }
}
