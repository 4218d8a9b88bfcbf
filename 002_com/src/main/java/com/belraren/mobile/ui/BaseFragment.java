/*
 * Shared base for the app's fragments. It registers with EventBus from onCreate until onDestroy
 * and disposes the collected Rx subscriptions in onDestroy. It keeps the application context from
 * onAttach and records when the view has been created. Keyboard-height changes are passed down the
 * tree of child BaseFragments. The dialog manager is borrowed lazily from the host BaseActivity.
 * The empty onLoginEvent subscriber gives every subclass at least one @Subscribe method, which
 * EventBus needs before register can succeed.
 */
package com.belraren.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belraren.mobile.defines.BackPressListener;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.widgets.DialogManager;
import com.belraren.mobile.widgets.ads.PopupAdsManager;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;

import app.util.BackPressHelper;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment implements BackPressListener, OnKeyboardHeightListener {
    /**
     * Null until onAttach runs, then it holds the application context, which outlives the host
     * activity.
     */
    private Context appContext;
    /**
     * Set in onViewCreated and not reset anywhere in this class, so it stays true after the view
     * is destroyed.
     */
    private boolean viewCreated;
    /**
     * Subclasses add their Rx subscriptions here so that onDestroy can dispose them all in one
     * call.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    protected DialogManager dialogManager;

    @Override
    public void onKeyboardHeightChanged(int orientation, int keyboardHeight) {
        // Recurses one level per call through the child fragment manager. Children that are not
        // BaseFragment, and their own children, do not receive the change.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).onKeyboardHeightChanged(orientation, keyboardHeight);
            }
        }
    }

    /**
     * Returns false when detached, or when the host Activity is finishing or destroyed. A context
     * that is not an Activity only has to pass the null check.
     */
    protected boolean isContextAlive() {
        if (getContext() == null) {
            return false;
        }
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return false;
        }
        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
            return false;
        }
        return true;
    }

    public Context getAppContext() {
        return appContext;
    }

    protected DialogManager getDialogManager() {
        // Created on first use and cached in the field. Under a BaseActivity host, the activity's
        // own manager is shared; otherwise this fragment gets its own instance.
        if(dialogManager == null) {
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                dialogManager = ((BaseActivity)getActivity()).getDialogManager();
            } else {
                dialogManager = new DialogManager(getActivity());
            }
        }

        return dialogManager;
    }

    public boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * {@link #onViewCreated(View, Bundle)} gets called and all views are guaranteed to be created
     * so you can safely do view operations.
     */
    public boolean isViewCreated() {
        return viewCreated;
    }

    protected void showToast(int adKey) {
        // A new PopupAdsManager is built for the host activity on each call, and it loads the ad
        // identified by adKey.
        new PopupAdsManager(getActivity()).loadAds(adKey);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public boolean onBackPressed() {
        // Delegates to BackPressHelper, which handles the press through this fragment's children.
        return BackPressHelper.handleChildBackPress(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events arrive only between the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Hook that the pager controllers call when this fragment's tab is chosen. It does nothing by
     * default.
     */
    public void onPageSelected() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent e) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // A page that fits the status bar comes in after the window handed its insets out: it asks for them again.
        if (view.getFitsSystemWindows()) {
            // Asks the window to dispatch the insets to this view again.
            androidx.core.view.ViewCompat.requestApplyInsets(view);
        }
    }

}
