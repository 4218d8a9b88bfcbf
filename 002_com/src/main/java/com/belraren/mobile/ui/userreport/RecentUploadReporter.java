/*
 * Sends the user IDs of listed users or comment authors over the push socket as one recent_uploads
 * message. It also passes RequestParams arriving on that socket to a callback on the main thread.
 * The instance listens from construction until unregister. Every subscription goes into the
 * CompositeDisposable handed in, so its owner decides when they end. Errors in either direction
 * are dropped.
 */
package com.belraren.mobile.ui.userreport;

import com.belraren.mobile.defines.Callback;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.PushSocketManager;
import com.belraren.mobile.ui.video.RequestParams;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentUploadReporter implements PushSocketManager.MessageListener {

    private CompositeDisposable disposables;

    /**
     * Set to null by unregister; onMessage checks it at delivery time.
     */
    private Callback<RequestParams> listener;

    public RecentUploadReporter(CompositeDisposable disposables, Callback<RequestParams> listener) {
        this.disposables = disposables;
        this.listener = listener;

        PushSocketManager.getInstance().addMessageListener(this);
    }

    private void uploadRecentUsers(List<String> userIDs) {
        JSONObject body = new JSONObject();
        try {
            // If building the array fails, the error is printed and the message is still sent,
            // without user_ids.
            body.put("user_ids", new JSONArray(userIDs));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called on a computation thread, because both report methods subscribe there without
        // switching back. An ID list of a and b is sent as {"user_ids":["a","b"]}.
        PushSocketManager.getInstance().sendMessage("recent_uploads", body);
    }

    public void unregister() {
        listener = null;
        PushSocketManager.getInstance().removeMessageListener(this);
    }

    public void reportUsers(ArrayList<UserInfo> userList) {
        // An empty list still yields an empty ID list, so a message with an empty array is sent. A
        // null user_id fails the mapping in RxJava 2, and since that error is ignored, nothing is
        // sent.
        Observable.fromIterable(userList)
                .subscribeOn(Schedulers.computation())
                .map(user -> user.user_id)
                .toList()
                .subscribe(new SingleObserver<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(List<String> uids) {
                        uploadRecentUsers(uids);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void reportCommentUsers(List<CommentItem> comments) {
        // Follows the same path as reportUsers, using the comment authors' IDs in comment order.
        Observable.fromIterable(comments)
                .subscribeOn(Schedulers.computation())
                .map(comment -> comment.user_id)
                .toList()
                .subscribe(new SingleObserver<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(List<String> uids) {
                        uploadRecentUsers(uids);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public void onMessage(Object event) {
        // Other event types are ignored, and RequestParams moves to the main thread before the
        // listener sees it.
        if (event instanceof RequestParams) {
            Single.just((RequestParams) event)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<RequestParams>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onSuccess(RequestParams info) {
                            // A message already on its way when unregister runs finds the listener
                            // null and is dropped.
                            if (listener != null) {
                                listener.onResult(info);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

}
