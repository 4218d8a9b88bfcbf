/*
 * Receives the user's clubs from a single-value reactive source and lets the user pick one for the
 * VideoPublishFragment. A non-empty list is shown as an options dialog of club titles. Picking a
 * public club assigns it at once. A non-public club first goes through a warning dialog, unless
 * the fragment reports the notice as already shown. Every path ends in selectClub, which writes
 * the fragment's clubInfo and asks it to refresh.
 */
package com.belraren.mobile.ui.record;

import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import app.pref.CommonPrefs;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

class ClubSelectObserver implements SingleObserver<List<ClubInfo>> {
    final VideoPublishFragment fragment;

    ClubSelectObserver(VideoPublishFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<ClubInfo> clubInfoList) {
        // A null or empty result shows a toast and clears any selection through selectClub(null).
        if (clubInfoList != null && clubInfoList.size() > 0) {
            final String[] clubLabels = new String[clubInfoList.size()];
            for (int i = 0; i < clubInfoList.size(); ++i) {
                clubLabels[i] = clubInfoList.get(i).title;
            }

            // Labels were filled in list order, so the clicked position indexes clubInfoList
            // directly.
            OptionsDialog clubSelectorDialog = new OptionsDialog(fragment.getActivity())
                    .setLabels(clubLabels)
                    .setOnOptionClickListener((dialog, position) -> {
                        dialog.dismiss();

                        ClubInfo selected = clubInfoList.get(position);
                        boolean needNotice = !selected.isPublicClub();
                        if (!needNotice) {
                            selectClub(selected);
                        } else if (!fragment.isPrivateNoticeShown()) {
                            showPrivateWarnningDialog(selected);
                        } else {
                            selectClub(selected);
                        }
                    });
            clubSelectorDialog.show();
        } else {
            ToastUtils.showCustomShortRes(R.string.club_mine_empty);
            selectClub(null);
        }
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.showCustomShortRes(R.string.request_fail);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Adds the subscription to the fragment's disposables container, so it is held with the
        // fragment's other subscriptions.
        fragment.disposables.add(d);
    }

    /**
     * Only the confirm button selects the club; cancelling leaves the selection unchanged. On
     * dismiss, the dialog's boolean is stored under is_never_show_private_notice.
     */
    private void showPrivateWarnningDialog(ClubInfo info) {
        MessageDialog privateWarnningDialog = new MessageDialog(fragment.getActivity())
                .setMessage(R.string.non_public_club_select_warn)
                .setCancelAndConfirm(R.string.cancel, null,
                        R.string.i_know,
                        view -> {
                            selectClub(info);
                        })
                .setDismissListener(aBoolean -> CommonPrefs.getInstance().putBoolean("is_never_show_private_notice", aBoolean));
        privateWarnningDialog.show();
    }

    private void selectClub(ClubInfo info) {
        fragment.clubInfo = info;
        fragment.refreshClubState();
    }
}
