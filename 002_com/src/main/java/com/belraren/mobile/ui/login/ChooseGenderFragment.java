/*
 * Lets a newly registered user pick a gender and save it to the profile. Tapping one of the two
 * options stores 1 or 2 in selectedGender and updates the icons, labels and next button. Next
 * sends that value through AccountRepository.updateProfile. On success it replaces this fragment
 * with ChooseInterestFragment carrying the same value and writes true under GENDER_PREF_KEY; a
 * failed save shows a toast and finishes the host activity. The logout button signs out and
 * restarts at the splash screen. Both requests add their Disposable to the inherited disposables
 * and cover the root layout with ProgressHud while they run.
 */
package com.belraren.mobile.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.belraren.library.http.exception.ApiException;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.ProgressHud;
import com.belraren.shortvideo.R;

import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;
import app.log.LogUtils;
import app.repository.AccountRepository;
import app.repository.SignOutRepository;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class ChooseGenderFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ChooseGenderFragment.class.getSimpleName();

    /**
     * Public so the SMS login screen can reset it to false before opening this flow; it is written
     * as true here once the gender has been saved.
     */
    public static final String GENDER_PREF_KEY = "pref_choose_gender";

    private ConstraintLayout layoutRoot;
    private TextView boyLabel;
    private TextView girlLabel;
    private TextView nextButton;
    private ImageView boyIcon;
    private ImageView girlIcon;

    /**
     * -1 means nothing chosen yet; the two options set 1 or 2, and the next button stays disabled
     * while this is -1.
     */
    private int selectedGender = -1;

    /**
     * Builds the update body from selectedGender and leaves the gender key out while it is still
     * -1, so the request then carries an empty map.
     */
    private void submitGender() {
        Map<String, Object> m = new HashMap<>();
        if (selectedGender != -1) {
            m.put("gender", selectedGender);
        }
        AccountRepository repository = new AccountRepository();
        repository.updateProfile(m)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                        // The HUD appears as soon as the request is subscribed and is dismissed
                        // first thing in both outcomes.
                        ProgressHud.show(layoutRoot);
                        disposables.add(s);
                    }

                    @Override
                    public void onSuccess(String o) {
                        ProgressHud.dismiss(layoutRoot);

                        // The response can arrive after the fragment is detached, so the
                        // navigation is skipped without an activity, but the preference below is
                        // written either way.
                        if (getActivity() != null) {
                            navigateToInterests();
                        }
                        CommonPrefs.getInstance().putBoolean(GENDER_PREF_KEY, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf(TAG, "[changeProfile] onFailure : " + e.getMessage());
                        ProgressHud.dismiss(layoutRoot);
                        // A LoginException message is shown as is; any other error is turned into
                        // a message by ApiException.handleException.
                        if (e instanceof LoginException) {
                            ToastUtils.showCustomShortMessage(e.getMessage());
                        } else {
                            ToastUtils.showCustomShortMessage(ApiException.handleException(e).message);
                        }

                        // A failed save leaves the whole registration screen rather than staying
                        // on this step.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Signs the account out. On success the activity is finished and the splash screen opened; a
     * failure only shows a toast and keeps the user here.
     */
    private void logoutAccount() {
        SignOutRepository repository = new SignOutRepository();
        repository.signOut()
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                        ProgressHud.show(layoutRoot);
                        disposables.add(s);
                    }

                    @Override
                    public void onSuccess(String o) {
                        ProgressHud.dismiss(layoutRoot);

                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().finish();
                        NavigationUtils.navigateToSplash(getActivity());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressHud.dismiss(layoutRoot);
                        ToastUtils.showCustomShortRes(R.string.logout_fail);
                        if (e != null) {
                            LogUtils.logWtf(TAG, "logout onFailure : " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Marks one option and clears the other, so the two icons and labels always show opposite
     * states. The caller must set selectedGender first, since updateNextButton reads it.
     */
    private void selectGender(boolean selectedBoy) {
        boyIcon.setSelected(selectedBoy);
        girlIcon.setSelected(!selectedBoy);
        setLabelColor(boyLabel, selectedBoy);
        setLabelColor(girlLabel, !selectedBoy);

        updateNextButton();
    }

    public static ChooseGenderFragment newInstance() {
        return new ChooseGenderFragment();
    }

    /**
     * Enables next only once selectedGender holds a choice; until then it stays disabled.
     */
    private void updateNextButton() {
        if (selectedGender != -1) {
            nextButton.setEnabled(true);
            nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_background_color));
        } else {
            nextButton.setEnabled(false);
            nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_background_color));
        }
    }

    /**
     * commitAllowingStateLoss lets the replace go through even if the response arrives after the
     * activity has saved its state, where commit would throw. The chosen value travels as the new
     * fragment's gender argument, for example 2 after tapping the girl option.
     */
    private void navigateToInterests() {
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_from_left)
                .replace(R.id.content_layout, ChooseInterestFragment.newInstance(selectedGender), null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_log_out:
                // Ignores a rapid second tap so one press does not start two sign-out requests.
                if (AnimationHelper.isDoubleClick()) return;
                logoutAccount();
                AppAnalytics.logEvent("login_select_gender_logout", (Bundle) null);
                break;

            case R.id.register_finish:
                // Same double-tap guard for the save request; the analytics event is logged once
                // the request has started, whatever its outcome.
                if (AnimationHelper.isDoubleClick()) return;
                submitGender();
                AppAnalytics.logEvent("register_select_gender_next", (Bundle) null);
                break;

            // The option rows have no double-tap guard, because tapping the same option again only
            // repeats the same state.
            case R.id.ll_boy:
                selectedGender = 1;
                selectGender(true);
                break;

            case R.id.ll_girl:
                selectedGender = 2;
                selectGender(false);
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_gender, container, false);
        bindViews(view);
        // Logged each time the view is created, so recreating the view logs it again.
        AppAnalytics.logEvent("register_select_gender_show", (Bundle) null);
        return view;
    }

    private void bindViews(View view) {
        layoutRoot = view.findViewById(R.id.parent_view);
        TextView logoutButton = view.findViewById(R.id.register_log_out);
        boyLabel = view.findViewById(R.id.register_sex_boy);
        girlLabel = view.findViewById(R.id.register_sex_girl);
        nextButton = view.findViewById(R.id.register_finish);

        LinearLayout boyButton = view.findViewById(R.id.ll_boy);
        LinearLayout girlButton = view.findViewById(R.id.ll_girl);
        boyIcon = view.findViewById(R.id.ibtn_boy);
        girlIcon = view.findViewById(R.id.ibtn_girl);

        logoutButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
        boyButton.setOnClickListener(this);

        // Starts disabled; updateNextButton keeps it so while selectedGender is -1 and runs again
        // on each selection.
        nextButton.setEnabled(false);
        updateNextButton();

        logoutButton.setVisibility(View.VISIBLE);
    }

    /**
     * A null label is skipped; otherwise the selected label gets the yellow text color and the
     * other the faded white.
     */
    private void setLabelColor(TextView label, boolean selected) {
        if (label != null) {
            if (selected) {
                label.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_yellow));
            } else {
                label.setTextColor(ContextCompat.getColor(getContext(), R.color.color_white_opacity_60));
            }
        }
    }
}
