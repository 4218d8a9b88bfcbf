/*
 * Club member management screen. It pages members from ClubMemberRepository into MemberAdapter and
 * turns row actions into server requests. Role changes and removals mark the row busy and call the
 * repository. When the result arrives they clear the busy flag, then apply or report the outcome
 * by error code. A removal first goes through a reused RemoveMemberDialog, whose confirmation
 * comes back through onConfirm. Every subscription is added to the inherited disposables
 * container.
 */
package com.belraren.mobile.ui.club.member.list;

import android.os.Bundle;

import com.belraren.mobile.model.club.ClubMember;
import com.belraren.mobile.model.club.ClubMemberList;
import com.belraren.mobile.model.club.DeleteClubMemberResult;
import com.belraren.mobile.model.club.UpdateMemberRoleResult;
import com.belraren.mobile.ui.club.ClubMemberListFragment;
import com.belraren.mobile.ui.club.member.adapter.MemberAdapter;
import com.belraren.mobile.ui.club.member.dialog.RemoveMemberDialog;
import com.belraren.mobile.ui.club.repository.ClubMemberRepository;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.AppAnalytics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class MemberListFragment extends ClubMemberListFragment implements MemberAdapter.MemberActionListener, RemoveMemberDialog.RemoveConfirmListener {

    /**
     * Manager role value, the same 2 the adapter uses for managers.
     */
    private final static int ROLE_MANAGER = 2;
    private MemberAdapter adapter;
    /**
     * Next page to request; 1 means no page has loaded yet. It only advances on success, so a
     * failed load retries the same page.
     */
    private int page = 1;
    /**
     * Created on the first remove and reused after that; cleared in onDestroyView.
     */
    private RemoveMemberDialog removeDialog;
    private ClubMemberRepository repository = new ClubMemberRepository();

    /**
     * The club id goes into the arguments under "club_id".
     */
    public static MemberListFragment newInstance(String clubId) {
        Bundle args = new Bundle();
        args.putString("club_id", clubId);
        MemberListFragment fragment = new MemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every analytics event carries the club id under "clubid".
     */
    private void trackEvent(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("clubid", clubId);
        AppAnalytics.logEvent(name, bundle);
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.club_member_list);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.club_member_management);
    }

    @Override
    protected void initData() {
        // The fragment is the adapter's action listener, so row clicks arrive in onChangeRole and
        // onRemove.
        adapter = new MemberAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadMembers() {
        repository.getMembers(clubId, page)
                .subscribe(new SingleObserver<ClubMemberList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(ClubMemberList data) {
                        // Tells the list 0 while more pages remain and 1 once the last page has
                        // arrived.
                        if (data.has_more) {
                            recyclerView.setLoadFinish(0);
                        } else {
                            recyclerView.setLoadFinish(1);
                        }

                        // The viewer role is set from the first page only, and before that page's
                        // rows are added, so they bind with it.
                        if (page == 1) {
                            adapter.updateCurrentUserRole(data.data);
                        }

                        adapter.addMembers(data.data);
                        page++;

                    }

                    @Override
                    public void onError(Throwable e) {
                        // page is not advanced, so the next load requests the same page again.
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }
                });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed together with the view and set to null, so the next onRemove creates a new
        // dialog.
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }

    }

    @Override
    public void onChangeRole(ClubMember member, int role, int pos) {
        // Checked locally before any request: with two role 2 members already loaded, promoting
        // another only shows a toast. Demotions are never blocked here. The server reports the
        // same limit with error code 3.
        if (role == ROLE_MANAGER && adapter.countManagers() >= 2) {
            ToastUtils.showCustomShortRes(R.string.club_member_max_two_manager);
            return;
        }

        // The row is marked busy before the request, which disables its buttons so a second tap
        // cannot start an overlapping request.
        adapter.setProcessing(member.user_id, true);
        if (role == 2) {
            trackEvent("club_hr_add_admin");
        } else {
            trackEvent("club_hr_remove_admin");
        }
        // true asks to make the member a manager; false asks to remove the manager role.
        repository.updateMemberRole(clubId, member.user_id, role == ROLE_MANAGER)
                .subscribe(new SingleObserver<UpdateMemberRoleResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(UpdateMemberRoleResult data) {
                        // The busy flag is cleared for every result code. Only code 0 applies the
                        // new role to the row.
                        adapter.setProcessing(member.user_id, false);
                        switch (data.getError_code()) {
                            case 0:
                                adapter.setMemberRole(member.user_id, role);
                                // Sets the activity result to 200 after a successful change;
                                // failures leave the result as it was.
                                getActivity().setResult(200);
                                break;
                            case 2:
                                ToastUtils.showCustomShortRes(R.string.permission_denied);
                                break;
                            case 3:
                                ToastUtils.showCustomShortRes(R.string.club_member_max_two_manager);
                                break;
                            default:
                                ToastUtils.showCustomShortRes(R.string.unknown_error);
                                break;

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.setProcessing(member.user_id, false);
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }
                });
    }


    @Override
    public void onConfirm(boolean addToBlackList, final ClubMember member, int position) {
        // Same busy-then-request pattern as onChangeRole; the busy flag is cleared again in both
        // onSuccess and onError.
        adapter.setProcessing(member.user_id, true);

        trackEvent("club_hr_kick");
        if (addToBlackList) {
            trackEvent("club_hr_black");
        }

        // The blacklist choice is sent as 1 when checked and 0 otherwise.
        repository.deleteMember(clubId, member.user_id, addToBlackList ? 1 : 0)
                .subscribe(new SingleObserver<DeleteClubMemberResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(DeleteClubMemberResult deleteClubMemberResult) {
                        adapter.setProcessing(member.user_id, false);
                        switch (deleteClubMemberResult.getError_code()) {
                            // Codes 0 and 1 both remove the row locally.
                            case 0:
                            case 1:
                                adapter.removeMember(member.user_id);
                                break;
                            case 2:
                                ToastUtils.showCustomShortRes(R.string.permission_denied);
                                break;
                            default:
                                ToastUtils.showCustomShortRes(R.string.unknown_error);
                                break;
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.setProcessing(member.user_id, false);
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }
                });
    }

    @Override
    public void onRemove(ClubMember member, int position) {
        // Guard for a detached fragment, which has no context for the dialog.
        if (getContext() == null) {
            return;
        }
        if (removeDialog == null) {
            // Built with the activity and this fragment as the confirm listener. Later calls reuse
            // it and only swap in the new member.
            removeDialog = new RemoveMemberDialog(getActivity(), this);
        }
        removeDialog.setMember(member, position);
        removeDialog.show();
    }
}
