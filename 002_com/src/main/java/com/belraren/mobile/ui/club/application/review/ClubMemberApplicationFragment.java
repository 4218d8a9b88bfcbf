/*
 * Lists a club's membership applications and carries out pass and reject decisions on them.
 * loadMembers fetches pages by pageIndex into MemberApplicationAdapter. A row tap opens a reused
 * confirmation dialog, and the dialog's confirm callback marks the row processing and sends the
 * request through ClubApplicationRepository. On the result the row becomes passed or rejected, or
 * goes back to pending with a toast on failure. Request subscriptions go into the inherited
 * disposables, and both dialogs are dismissed and dropped when the view is destroyed.
 */
package com.belraren.mobile.ui.club.application.review;

import android.os.Bundle;

import com.belraren.mobile.model.club.ApproveClubApplicationResult;
import com.belraren.mobile.model.club.ClubMember;
import com.belraren.mobile.model.club.ClubMemberList;
import com.belraren.mobile.model.club.RejectClubApplicationResult;
import com.belraren.mobile.ui.club.ClubMemberListFragment;
import com.belraren.mobile.ui.club.application.list.ApplicationActionListener;
import com.belraren.mobile.ui.club.application.list.MemberApplicationAdapter;
import com.belraren.mobile.ui.club.application.reject.ApproveCheckDialog;
import com.belraren.mobile.ui.club.application.reject.RejectCheckDialog;
import com.belraren.mobile.ui.club.repository.ClubApplicationRepository;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.network.download.SchedulerTransformers;
import app.util.AppAnalytics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class ClubMemberApplicationFragment extends ClubMemberListFragment implements ApplicationActionListener, ApproveCheckDialog.ApproveDialogListener, RejectCheckDialog.RejectConfirmListener {
    private MemberApplicationAdapter adapter;
    private final ClubApplicationRepository memberService = new ClubApplicationRepository();
    /**
     * Next page to request, starting at 1. It rises only after a successful load, so a failed load
     * retries the same page.
     */
    private int pageIndex = 1;
    private RejectCheckDialog rejectDialog;
    private ApproveCheckDialog approveDialog;


    /**
     * The club id is stored in the fragment arguments under "club_id".
     */
    public static ClubMemberApplicationFragment newInstance(String clubId) {
        Bundle args = new Bundle();
        args.putString("club_id", clubId);

        ClubMemberApplicationFragment fragment = new ClubMemberApplicationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Logs an analytics event that carries the current club id under "clubid".
     */
    private void trackClubEvent(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("clubid", clubId);
        AppAnalytics.logEvent(eventName, bundle);
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.club_member_application_list);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.club_member_application);
    }

    @Override
    protected void initData() {
        // This fragment serves as the adapter's action listener, so row taps come back to
        // onPassClick and onRejectClick.
        adapter = new MemberApplicationAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadMembers() {

        memberService.getApplications(clubId, pageIndex).compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<ClubMemberList>() {
                    @Override
                    public void onSuccess(ClubMemberList clubMemberList) {

                        // Footer status is 0 when the server reports more pages and 1 when it does
                        // not. An empty first page overrides it with 2 and adds nothing to the
                        // list.
                        if (clubMemberList.has_more) {
                            recyclerView.setLoadFinish(0);
                        } else {
                            recyclerView.setLoadFinish(1);
                        }
                        if (pageIndex == 1 && StringUtils.isEmpty(clubMemberList.data)) {
                            recyclerView.setLoadFinish(2);
                        } else {
                            adapter.addMembers(clubMemberList.data);
                        }
                        // Advanced even after an empty page.
                        pageIndex++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a toast is shown and pageIndex is unchanged, so the next load asks
                        // for the same page again.
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }


    /**
     * The dialogs are built on the old view's context, so they are dismissed and set to null, and
     * the next tap builds new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (approveDialog != null) {
            approveDialog.dismiss();
            approveDialog = null;
        }

        if (rejectDialog != null) {
            rejectDialog.dismiss();
            rejectDialog = null;
        }
    }

    /**
     * The dialog is created once, with the activity as its context, and then re-bound for each
     * member before it is shown.
     */
    @Override
    public void onRejectClick(ClubMember member, int position) {
        if (getContext() == null) return;
        if (rejectDialog == null) {
            if (getActivity() != null) {
                rejectDialog = new RejectCheckDialog(getActivity(), this);

            }
        }
        rejectDialog.bindMember(member, position);
        rejectDialog.show();
    }

    @Override
    public void onPassClick(ClubMember member, int memberIndex) {

        if (getContext() == null) return;
        // The approve dialog is created once and re-bound for each member before it is shown.
        if (approveDialog == null) {
            approveDialog = new ApproveCheckDialog(getContext(), this);
        }
        approveDialog.bindMember(member, memberIndex);
        approveDialog.show();

    }

    /**
     * The row is set to processing before the request, so its buttons are disabled while waiting.
     * Result codes 0 and 1 both count as passed. Any other code, or a network error, returns the
     * row to pending with a toast so the reviewer can try again.
     */
    @Override
    public void onApproveConfirmed(ClubMember member, int index) {
        final int position = index;
        adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_PROCESSING);
        trackClubEvent("club_approval_agree");
        memberService.approveApplication(clubId, member.application_id).compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<ApproveClubApplicationResult>() {
                    @Override
                    public void onSuccess(ApproveClubApplicationResult approveClubApplicationResult) {
                        if (approveClubApplicationResult.getError_code() == 0 || approveClubApplicationResult.getError_code() == 1) {
                            adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_PASSED);
                        } else {
                            adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_PENDING);
                            ToastUtils.showCustomShortRes(R.string.unknown_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_PENDING);
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Follows the same flow as onApproveConfirmed, but only code 0 counts as rejected.
     * addToBlackList is sent as 1 or 0, and when it is set an extra black-list analytics event is
     * logged.
     */
    @Override
    public void onRejectConfirmed(boolean addToBlackList, ClubMember target, final int position) {
        adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_PROCESSING);
        trackClubEvent("club_approval_refuse");
        if (addToBlackList) {
            trackClubEvent("club_approval_black");
        }
        memberService.rejectApplication(clubId, target.application_id, addToBlackList ? 1 : 0).compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<RejectClubApplicationResult>() {
                    @Override
                    public void onSuccess(RejectClubApplicationResult approveClubApplicationResult) {
                        if (approveClubApplicationResult.getError_code() == 0) {
                            adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_REJECTED);
                        } else {
                            adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_PENDING);
                            ToastUtils.showCustomShortRes(R.string.unknown_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.updateAdjudgeStatus(position, MemberApplicationAdapter.ApplicationViewHolder.STATUS_PENDING);
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }
}
