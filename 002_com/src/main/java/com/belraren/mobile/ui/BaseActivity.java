/*
 * Common base for the app's screens, built on SlideActivity's swipe support. When the activity is
 * recreated with the cache disabled, onCreate restarts the app at the splash screen. Otherwise it
 * sets up the action bar, the loading HUD, the dialog manager and the EventBus registration. The
 * resumed flag, set in onResume and cleared in onPause, lets only the visible screen react to
 * auth-error events, while force-update events show a toast from any registered screen. The class
 * also holds a CompositeDisposable for subclasses and a prepare dialog that is dismissed whenever
 * the screen resumes or stops.
 */
package com.belraren.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.belraren.library.login.event.AuthErrorEvent;
import com.belraren.mobile.ui.login.SessionHelper;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.share.ShareHelper;
import com.belraren.mobile.ui.video.ScreenMode;
import com.belraren.mobile.ui.video.dialog.VideoActivityPrepareLaunchDialog;
import com.belraren.mobile.widgets.DialogManager;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.event.model.ForceUpdateEvent;
import app.log.LogUtils;
import app.util.CommonUtils;
import app.util.NavigationUtils;
import app.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends SlideActivity {
  // The host activity
  private Context hostActivity;
  // The dialog manager
  private DialogManager dialogManager;

  /**
   * True only between onResume and onPause; onAuthError checks it.
   */
  private boolean resumed;

  /**
   * Set when onCreate redirects to the splash screen and finishes, so subclasses can tell that the
   * rest of the setup was skipped.
   */
  protected boolean redirecting = false;

  private VideoActivityPrepareLaunchDialog prepareLaunchDialog;

  /**
   * Subclasses add their subscriptions here, and onDestroy disposes all of them.
   */
  protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  public Context getHostActivity() {
    return hostActivity;
  }

  /**
   * Creates a manager lazily when none exists; onCreate also assigns a new one unconditionally.
   */
  public DialogManager getDialogManager() {
    if (dialogManager == null) {
      dialogManager = new DialogManager(this);
    }
    return dialogManager;
  }

  public boolean isLoggedIn() {
    return UserSession.getInstance().isLoggedIn();
  }

  /**
   * Sets the status bar color; subclasses may override this.
   */
  protected void initStatusBar() {
    StatusBarUtil.setWindowStatusBarColor(this, ContextCompat.getColor(getHostActivity(),R.color.common_background_color));
  }

  @Override
  public void finish() {
    super.finish();
  }

  public void showPrepareDialog(@ScreenMode int screenMode) {
    if(!CommonUtils.isActivityAlive(this)) {
      return;
    }
    // Mode 0 dismisses an existing dialog, and mode 1 creates the dialog once as non-cancelable
    // and shows it; any other value does nothing.
    switch (screenMode) {
      case 0:
        if (prepareLaunchDialog != null) {
          prepareLaunchDialog.dismiss();
        }
        break;
      case 1:
        if (prepareLaunchDialog == null) {
          prepareLaunchDialog = new VideoActivityPrepareLaunchDialog(this);
          prepareLaunchDialog.setCancelable(false);
        }
        prepareLaunchDialog.show();
        break;
    }
  }

  @Override
  public Context getApplicationContext() {
    return super.getApplicationContext();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 57 is forwarded to ShareHelper; other results reach only the superclass.
    if (requestCode == 57) {
      ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAuthError(AuthErrorEvent authError) {
    // Only the resumed activity reacts, so one auth error gives a single logout and one trip to
    // login even when several activities receive the event; once signed out (a sign-out, or the
    // first auth error's clearToken), a late "token invalid" answer leaves the screens alone.
    if (resumed && isLoggedIn()) {
      LogUtils.logWarn("AuthError -> " + getClass().getSimpleName());
      // handle auth error
      UserSession.getInstance().clearToken();
      SessionHelper.logout();
      NavigationUtils.navigateToLoginFrom(this,"login_from_request_auth_error");
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    if (null != savedInstanceState) {
      // Removing the saved fragment state before super.onCreate keeps the fragment manager from
      // restoring old fragments into the recreated activity.
      savedInstanceState.remove("android:support:fragments");
    }
    super.onCreate(savedInstanceState);

    // Recreation with the cache disabled sends the user back to the splash screen without an
    // animation; the early return leaves hostActivity null and skips the EventBus registration.
    if (savedInstanceState != null && !StorageConfig.getInstance().cacheEnabled) {
      redirecting = true;
      NavigationUtils.navigateToSplash(this);
      finish();
      overridePendingTransition(0, 0);
      return;
    }

    hostActivity = this;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setElevation(0.0f);
      }
    }
    LoadingHud.attachWindow(getWindow());

    // 创建一个dialog
    dialogManager =  new DialogManager(this);


    // This registration is matched by the unregister in onDestroy; onAuthError and
    // onToastForceUpdate are the subscribers it enables.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    if (disposables != null) {
      disposables.dispose();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Runs only after the subclass's onCreate has finished, so an override of initStatusBar can
    // rely on that setup.
    initStatusBar();
  }

  @Override
  protected void onResume() {
    super.onResume();
    LoadingHud.resumeWindow(getWindow());
    resumed = true;
    // Dismisses any prepare dialog that is still showing when the screen comes back.
    showPrepareDialog(0);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    try {
      // An exception thrown while saving state is printed and swallowed, so the activity does not
      // crash, but outState may be incomplete.
      super.onSaveInstanceState(outState);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    showPrepareDialog(0);
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onToastForceUpdate(ForceUpdateEvent event) {
    com.belraren.mobile.widgets.ToastUtils.showShortRes(R.string.please_update_to_latest_version);
  }
}
