/*
 * Shows one club's blacklist as a paged list and lets the user remove members from it. loadMembers
 * requests page pageNumber from the repository, reports the outcome to the recycler view, appends
 * the users, and advances the page only on success, so a failed page is requested again next time.
 * Removing a user flags the row as processing, logs an analytics event, and calls the repository.
 * Success clears the flag and drops the row; failure clears the flag and shows a toast. clubId,
 * recyclerView and disposables come from ClubMemberListFragment.
 */
package com.belraren.mobile.ui.club.blacklist.fragment;

import android.os.Bundle;

import com.belraren.mobile.model.club.BlackListUser;
import com.belraren.mobile.model.club.ClubBlackList;
import com.belraren.mobile.ui.club.ClubMemberListFragment;
import com.belraren.mobile.ui.club.blacklist.adapter.BlackListAdapter;
import com.belraren.mobile.ui.club.repository.ClubBlacklistRepository;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AppAnalytics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class BlackListFragment extends ClubMemberListFragment implements BlackListAdapter.RemoveListener {
    private final ClubBlacklistRepository repository = new ClubBlacklistRepository();
    private BlackListAdapter adapter;
    private int pageNumber = 1;

    /**
     * The club id travels in the arguments bundle under "club_id".
     */
    public static BlackListFragment newInstance(String clubId) {
        Bundle bundle = new Bundle();
        bundle.putString("club_id", clubId);

        BlackListFragment fragment = new BlackListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.club_member_black_list_sub_title);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.club_member_black_list);
    }

    @Override
    protected void initData() {
        // The fragment itself is the adapter's RemoveListener, so remove taps arrive in onRemove.
        adapter = new BlackListAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadMembers() {
        repository.getBlacklist(clubId, pageNumber)
                .subscribe(new SingleObserver<ClubBlackList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is collected in the shared disposables.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(ClubBlackList result) {
                        // Code 0 is used when has_more is true, otherwise 1.
                        if (result.has_more) {
                            recyclerView.setLoadFinish(0);
                        } else {
                            recyclerView.setLoadFinish(1);
                        }
                        // On the first page, an empty list adds a call with code 2 after the 1
                        // above. For example, page 1 with has_more false and no users gives
                        // setLoadFinish(1) and then setLoadFinish(2).
                        if (pageNumber == 1 && StringUtils.isEmpty(result.list)) {
                            recyclerView.setLoadFinish(2);
                        }
                        adapter.addUsers(result.list);
                        // The only place the page advances, so onError leaves pageNumber
                        // unchanged.
                        pageNumber += 1;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                        recyclerView.setLoadFinish(3);
                    }
                });
    }

    @Override
    public void onRemove(BlackListUser user, int position) {
        // The position argument is not used; rows are found by user_id.
        adapter.setProcessing(user.user_id, true);

        Bundle bundle = new Bundle();
        bundle.putString("clubid", clubId);
        AppAnalytics.logEvent("club_black_remove", bundle);
        repository.removeFromBlacklist(clubId, user.user_id).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(String result) {
                // The flag is cleared before the row is removed, so both notifications target the
                // same index.
                adapter.setProcessing(user.user_id, false);
                adapter.removeUser(user.user_id);
            }

            @Override
            public void onError(Throwable e) {
                adapter.setProcessing(user.user_id, false);
                ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
            }
        });
    }
}
