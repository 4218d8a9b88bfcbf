/*
 * Finds or builds a horizontal RecyclerView inside the given container, then fetches follow
 * suggestions for sourcePage and hands them to the adapter. The users list is the shared state:
 * loadIfEmpty skips the request while it has entries, refreshViews pushes it to the adapter, and
 * removeFollowedUsers prunes it in place. A follow tap sends a follow or unfollow request and
 * flips the user's flag once the server answers. release ends every pending request.
 */
package com.belraren.mobile.ui.recommend;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.recommend.RecommendFollowInfo;
import com.belraren.mobile.ui.follow.FollowApi;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.util.NavigationUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

/**
 * The horizontal list of recommended users to follow, inside a given container. The list loads
 * the suggestions for sourcePage (an author id; empty for the signed-in user's own suggestions)
 * once, on demand; a follow tap follows the user, a close tap drops the card.
 */
public class RecommendFollowWidget implements View.OnClickListener, RecommendFollowAdapter.Listener {
    protected final ViewGroup rootView;
    /**
     * The view that holds the list: a child with id recommend_follow_container when the root has
     * one, otherwise the root itself.
     */
    protected ViewGroup listContainer;
    protected RecyclerView recyclerView;
    protected RecommendFollowAdapter adapter;
    protected List<RecommendFollowInfo.User> users;
    protected String sourcePage;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True from the start of a request until it completes or fails, so overlapping loadIfEmpty
     * calls send only one request.
     */
    private boolean loading;

    public RecommendFollowWidget(ViewGroup rootView) {
        this.rootView = rootView;
        initViews();
        bindListeners();
    }

    protected void initViews() {
        listContainer = rootView.findViewById(R.id.recommend_follow_container);
        if (listContainer == null) {
            listContainer = rootView;
        }
        recyclerView = rootView.findViewById(R.id.recommend_follow_list);
        // When the layout has no list, one is created with the same id, so a later findViewById on
        // the root finds it.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(rootView.getContext());
            recyclerView.setId(R.id.recommend_follow_list);
            listContainer.addView(recyclerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecommendFollowAdapter();
        recyclerView.setAdapter(adapter);
    }

    protected void bindListeners() {
        adapter.setListener(this);
    }

    /** Called when there is nothing to recommend. */
    protected void onListEmpty() {
    }

    /** Loads the suggestions when none are held; false when some are held already. */
    public boolean loadIfEmpty() {
        // A null list and an empty one both count as nothing held, so an earlier empty answer or a
        // failure allows a new request.
        if (users != null && !users.isEmpty()) {
            return false;
        }
        load();
        return true;
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        // This class never assigns sourcePage, so it is null here unless it is set from outside
        // the class.
        RetrofitClient.getRetrofit().create(RecommendApi.class)
                .fetchFollowSuggestions(sourcePage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GeneralResponse<RecommendFollowInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(GeneralResponse<RecommendFollowInfo> response) {
                        // A response without data sets users to null; refreshViews still runs, so
                        // the adapter gets the new value even when it is empty.
                        users = response.data == null ? null : response.data.users;
                        refreshViews();
                        if (users == null || users.isEmpty()) {
                            onListEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reset here as well as in onComplete, because a failed request never
                        // completes; without it, no later load could start.
                        loading = false;
                        onListEmpty();
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                    }
                });
    }

    /** Drops the users that are followed by now. */
    public void removeFollowedUsers() {
        if (users == null) {
            return;
        }
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove inside a for-each loop would throw.
        Iterator<RecommendFollowInfo.User> iterator = users.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().followed) {
                iterator.remove();
            }
        }
    }

    public void refreshViews() {
        adapter.setUsers(users);
    }

    public void release() {
        disposables.clear();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onUserRemoved(int position, RecommendFollowInfo.User user) {
        if (users == null || users.isEmpty()) {
            onListEmpty();
        }
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onAvatarClick(int position, RecommendFollowInfo.User user) {
        NavigationUtils.navigateToPersonal(rootView.getContext(), user.user_id);
    }

    @Override
    public void onFollowClick(int position, RecommendFollowInfo.User user) {
        FollowApi api = RetrofitClient.getRetrofit().create(FollowApi.class);
        // The request depends on the flag's current value: a followed user is unfollowed, and any
        // other user is followed.
        disposables.add((user.followed ? api.unfollowAsSingle(user.user_id) : api.followAsSingle(user.user_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Flipped only on success, so a failed request leaves the row as it was;
                    // position is the one captured at tap time.
                    user.followed = !user.followed;
                    adapter.notifyItemChanged(position);
                }, Throwable::printStackTrace));
    }
}
