/*
 * Shows a rewards task screen: today's watch count, coin and cash balances, a seven-day sign-in
 * row, banners, and newbie, routine, treasure-chest, lucky-user and 28-day task sections. A
 * TaskPresenter loads the data and calls back the show* methods, which store each result in a
 * field and then call the matching update* method to redraw from that field. Because the update*
 * methods read only fields, initContentViews can run them before any data arrives, and they draw
 * defaults. onViewCreated must assign taskManager before createPresenter runs. onResume and
 * onHiddenChanged drive login redirects and reloads. Claims and sign-ins go back through the
 * presenter, and showAwardResult then refreshes everything.
 */
package com.belraren.mobile.ui.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.mobile.model.personal.DailyViewInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.personal.WalletSummary;
import com.belraren.mobile.model.reward.SignInData;
import com.belraren.mobile.model.task.AwardInfo;
import com.belraren.mobile.model.task.BannerInfo;
import com.belraren.mobile.model.task.InviterInfo;
import com.belraren.mobile.model.task.SignInInfo;
import com.belraren.mobile.model.task.TaskInfo;
import com.belraren.mobile.model.task.TaskInfo.LuckTask;
import com.belraren.mobile.model.task.TaskInfo.Task;
import com.belraren.mobile.model.task.TreasureBoxInfo;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.message.PageCursor;
import com.belraren.mobile.ui.signin.SignInManager;
import com.belraren.mobile.ui.task.adapter.TwentyEightTaskAdapter;
import com.belraren.mobile.ui.task.dialog.MoneyArrivedInviteFriendDialog;
import com.belraren.mobile.ui.task.dialog.TwentyEightTaskDetailDialog;
import com.belraren.mobile.ui.task.view.LuckUserTaskView;
import com.belraren.mobile.widgets.ListViewWrapper;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.TwentyEightSeekBar;
import com.belraren.mobile.widgets.banner.Banner;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.notification.NotificationProviders;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.ConfigManager;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import app.util.NotificationHelper;
import app.util.SessionManager;
import app.util.UriRouter;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own TaskView for the presenter, its own click listener for most header
 * views, and the award listener for the 28-day adapter.
 */
public class TaskFragment extends BaseFragment
    implements TaskView, View.OnClickListener, TaskTabNavigator, TwentyEightTaskAdapter.AwardListener {
  /**
   * Section type codes; TYPE_ROUTINE is given to the routine adapter and to the locally added
   * notification task, while the newbie adapter is built with a literal 0.
   */
  public static final int TYPE_NEWBIE = 0;
  public static final int TYPE_ROUTINE = 1;
  /**
   * When true the invite container is hidden; setRefreshing writes it and updateInviteView reads
   * it.
   */
  private boolean inviteVisible = true;
  /**
   * Days left for the newbie tasks, taken from the first newbie task. It keeps its previous value
   * when a response has no newbie tasks, and a value of zero or less hides the section.
   */
  private int newbieExpiredDays = 0;
  private TaskPresenter presenter;
  private DailyViewInfo dailyViewInfo;
  private WalletSummary walletSummary;
  private SignInData signInData;
  private List<BannerItem> bannerItems;
  /**
   * Holds at most one box, because showTreasureBox clears the list before adding the new one.
   */
  private List<TreasureBoxInfo> treasureBoxes;
  /**
   * Null when the newbie tasks have expired or are all finished, so updateTaskLists hides that
   * section.
   */
  private List<Task> newbieTasks;
  private List<Task> routineTasks;
  /**
   * Only the first entry is read, to tag the treasure box and build its stage nodes.
   */
  private List<Task> treasureChestTasks;

  private View watchBackground;
  private View inviteContainer;
  private View newbieContainer;
  private View routineContainer;
  private View friendIcon;
  private SimpleDraweeView walletIcon;

  private TextView watchText;
  private TextView coinText;
  private TextView cashText;
  private TextView watchTag;
  private TextView coinTag;
  private TextView cashTag;
  private TextView withdrawTag;
  private TextView friendTag;
  private TextView walletText;

  private View signInView;
  private TextView signInTipText;
  private TextView day1Text;
  private TextView day2Text;
  private TextView day3Text;
  private TextView day4Text;
  private TextView day5Text;
  private TextView day6Text;
  private TextView day7Text;

  private TextView coin1Text;
  private TextView coin2Text;
  private TextView coin3Text;
  private TextView coin4Text;
  private TextView coin5Text;
  private TextView coin6Text;
  private TextView coin7Text;
  private View day1Icon;
  private View day2Icon;
  private View day3Icon;
  private View day4Icon;
  private View day5Icon;
  private View day6Icon;
  private View day7Icon;

  private Banner banner;
  private TextView accountText;
  private View inviteButton;
  private TextView inviteText;

  private TextView newbieLeftText;
  private LinearLayout newbieList;
  private LinearLayout routineList;
  private LinearLayout treasureBoxList;
  private ListViewWrapper newbieListWrapper;
  private ListViewWrapper routineListWrapper;
  private ListViewWrapper treasureBoxListWrapper;
  private TaskListAdapter newbieAdapter;
  private TaskListAdapter routineAdapter;
  private TreasureBoxAdapter treasureAdapter;

  /**
   * Set before the add-inviter page is opened; the next onResume with a logged-in user clears it
   * and reloads progress.
   */
  private boolean waitingForBind = false;
  /**
   * Two-step login redirect. The first resume while logged out sets it and opens login. The next
   * resume either reloads everything (logged in) or gives up and goes to main tab 0.
   */
  private boolean waitingForLogin = false;
  /**
   * Push and recommend-task settings store, read by refreshSignInState, onAwardClaimed and
   * showTaskInfo.
   */
  private SessionManager taskManager;

  private LuckUserTaskView luckUserView;
  private ImageView closeButton;


  //BEGIN 28 天任务
  private ConstraintLayout task28Layout;
  /**
   * These 28-day views stay null until bind28DaysTaskViews runs at the end of initContentViews.
   */
  private RecyclerView task28Recycler;
  private TwentyEightSeekBar twentyEightSeekBar;
  private TextView receiveMoneyText;
  private TextView remainDaysText;
  private TextView openRemindText;
  //END 28 天任务

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The view is only inflated here; lookups and data loading wait for onViewCreated.
    return inflater.inflate(R.layout.fragment_task, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // This must be assigned before createPresenter, because createPresenter calls
    // taskManager.initDefaultSettings().
    taskManager = NotificationProviders.getRepository();
    // bindViews comes after the presenter exists, because it ends with onHiddenChanged(false),
    // which starts a task reload through the presenter.
    createPresenter();
    bindViews(view);
    // When logged in this adds loadAll on top of the refreshAll already requested by bindViews;
    // when logged out nothing loads until onResume's login flow.
    loadLoginData();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The reminder follows the current notification setting on every resume, even while hidden, so
    // it updates after returning from system settings.
    if(openRemindText != null) {
      openRemindText.setVisibility(NotificationHelper.isNotificationEnabled() ? View.GONE : View.VISIBLE);
    }
    if (this.isHidden()) {
      return;
    }
    // The branches below run only while the fragment is visible, so a hidden tab does not trigger
    // login redirects.
    if (UserSession.getInstance().isLoggedIn()) {
      if (waitingForLogin) {
        waitingForLogin = false;
        loadLoginData();
        loadTaskData();
      }
      if (waitingForBind) {
        waitingForBind = false;
        presenter.loadProgress();
      }
      // Runs on every visible resume: it fetches sign-in data fully when none is held yet, and
      // refreshes the lucky-user weekly notice.
      loadSignInData();
      luckUserView.updateWeekNotice();
    } else {
      if (waitingForLogin) {
        waitingForLogin = false;
        NavigationUtils.navigateToMainTab(getContext(), 0);
      } else {
        waitingForLogin = true;
        NavigationUtils.navigateToLoginFrom(getContext(), "login_from_request_auth_error");
      }
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (getActivity() != null) {
      // The soft keyboard pans the window only while this fragment is visible; a hidden fragment
      // leaves the window alone.
      getActivity().getWindow()
          .setSoftInputMode(hidden ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    if (!hidden) {
      // Showing the fragment replays the icon animation and also reloads task data (see
      // playSignInHintAnimation).
      playSignInHintAnimation();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Matches the request code that navigateToTab passes when it opens the notification settings,
    // so returning from there reloads rewards.
    if (requestCode == 30678 && resultCode == 30678) {
      presenter.loadRewards();
    }
  }

  @Override
  public void showUserInfo(UserInfo userInfo) {
    if (userInfo != null) {
      // Only the mobile-binding and lunar-award fields are copied onto the session user, then
      // saved back so other screens see them.
      UserInfo user = UserSession.getInstance().getUser();
      user.bound_with_mobile = userInfo.bound_with_mobile;
      user.lunar_award = userInfo.lunar_award;
      UserSession.getInstance().updateUser(user);
    }
  }

  @Override
  public void showDailyViewInfo(DailyViewInfo dailyViewInfo) {
    this.dailyViewInfo = dailyViewInfo;
    // The stored value feeds the count-up animation; a null value leaves the shown count as it is.
    updateDailyViewCount();
  }

  @Override
  public void showWalletSummary(WalletSummary walletSummary) {
    this.walletSummary = walletSummary;
    updateWalletViews();
  }

  @Override
  public void showSignInData(SignInData signInData) {
    this.signInData = signInData;
    // The week row is redrawn first, so it shows the new data even when the sign-in view is hidden
    // below.
    updateSignInWeek();

    // The sign-in section shows only when both the response and SignInManager hold signed info;
    // otherwise it is hidden.
    if (signInData != null && signInData.signed_info != null && SignInManager.getInstance()
        .getSignedInfo() != null) {
      signInView.setVisibility(View.VISIBLE);
      if (signInData.signed_info.has_signed_today) {
        // If markSignedToday returns false, SignInManager is reloaded from this response instead.
        if (!SignInManager.getInstance().markSignedToday(true)) {
          SignInManager.getInstance().updateFromData(signInData);
        }
        EventBus.getDefault().post(new PageCursor());
        showToast(13);
      } else {
        // Not yet signed today: only the balance is refreshed here.
        presenter.loadBalance();
      }
    } else {
      signInView.setVisibility(View.GONE);
    }
  }

  @Override
  public void showSignInInfo(SignInInfo signInInfo) {
    if (signInInfo == null) {
      return;
    }
    presenter.loadBalance(); // the sign-in's award is booked to the wallet
    // Updates the held data locally instead of refetching. Consecutive days wrap within a week,
    // for example 3 becomes 4, and 7 becomes 1 and also triggers a full task reload below.
    if (signInData != null && signInData.signed_info != null) {
      signInData.signed_info.has_signed_today = true;
      int temp = signInData.signed_info.consecutive_days;
      signInData.signed_info.consecutive_days = temp % 7 + 1;
      updateSignInWeek();
      SignInManager.getInstance().markSignedToday(true);
      EventBus.getDefault().post(new PageCursor());
      if (temp >= 7) {
        // 周签到任务完成的时候, 做一次全部刷新
        presenter.loadTasks();
      }
      if (getActivity() != null && !getActivity().isFinishing()) {
        // The animation dialog is shown only while the activity is alive, to avoid showing it on a
        // finishing window.
        new AnimationDialog(getActivity()).setImageUrl(signInInfo.img_url).show();
      }
    }
  }

  @Override
  public void showBanners(BannerInfo bannerInfo) {
    if (bannerInfo != null) {
      // A null or empty advertising list leaves the earlier bannerItems and banner untouched.
      if (bannerInfo.advertising != null && bannerInfo.advertising.size() > 0) {
        bannerItems = new ArrayList<>();
        // Only the image and url of each advertising entry are copied into a fresh BannerItem
        // list, and the banner is then rebuilt from it.
        for (int i = 0; i < bannerInfo.advertising.size(); i++) {
          BannerItem bannerItem = new BannerItem();
          bannerItem.image = bannerInfo.advertising.get(i).image;
          bannerItem.url = bannerInfo.advertising.get(i).url;
          bannerItems.add(bannerItem);
        }
        updateBanner();
      }
    }
  }

  @Override
  public void showInviter(InviterInfo inviterInfo) {
  }

  @Override
  public void setRefreshing(boolean refreshing) {
    // True hides the invite container and false shows it (see updateInviteView).
    inviteVisible = refreshing;
    updateInviteView();
  }

  @Override
  public void showTaskInfo(TaskInfo taskInfo) {
    if (taskInfo != null) {
      if (taskInfo.Newbie != null && taskInfo.Newbie.size() > 0) {
        newbieExpiredDays = taskInfo.Newbie.get(0).expired_in;
      }
      // Example: expired_in 3 with one task at status 1 keeps the list; expired_in 0, or every
      // task at status 2 or above, clears it.
      newbieTasks = newbieExpiredDays <= 0 || allTasksFinished(taskInfo.Newbie) ? null : taskInfo.Newbie;
      routineTasks = taskInfo.Routine;
      treasureChestTasks = taskInfo.treasure_chest;

      // While system notifications are off, a local routine task is appended. It is added to the
      // list received from the server, not to a copy.
      if (taskManager.isSystemNotificationDisabled()) {
        Task task = new Task();
        task.name = getString(R.string.task_see_notification_content);
        task.description = getString(R.string.task_see_notification_description);
        task.type = TYPE_ROUTINE;
        if (routineTasks == null) {
          routineTasks = new ArrayList<>();
        }
        routineTasks.add(task);
      }

      // This may remove the link-type-2 routine task, so it must run before the lists are drawn.
      refreshSignInState();
      updateTaskLists();
      updateLuckTask(taskInfo.luckUser);
    }

    // The treasure box is fetched only when chest tasks exist; its reply arrives through
    // showTreasureBox.
    if (!StringUtils.isEmpty(treasureChestTasks)) {
      presenter.loadTreasureBox();
    }
  }

  @Override
  public void showTreasureBox(TreasureBoxInfo treasureBoxInfo) {
    if (treasureBoxInfo != null) {
      if (treasureBoxes == null) {
        treasureBoxes = new ArrayList<>();
      }
      treasureBoxes.clear();
      treasureBoxes.add(treasureBoxInfo);
      updateTreasureBoxView();
      updateTreasureChest(); // the chests' row takes the box (it was drawn only as the view was made)
    }
  }

  @Override
  public void showTwentyEightTask(TwentyEightTaskInfo twentyEightTaskInfo) {
    // The manager keeps this info so that onAwardClaimed can later read the updated totals from
    // it.
    TwentyEightTaskManager.getInstance().setTaskInfo(twentyEightTaskInfo);
    if (!TwentyEightTaskManager.getInstance().isTaskOngoing()) {
      task28Layout.setVisibility(View.GONE);
      return;
    }
    remainDaysText.setText(String.valueOf(twentyEightTaskInfo.remainingDays));
    String remainMoneyStr = "NT$ " + twentyEightTaskInfo.receivedBonus;
    receiveMoneyText.setText(remainMoneyStr);
    // A new adapter and seven-column grid are built on each call, one column per weekday of the
    // 28-day grid.
    TwentyEightTaskAdapter adapter = new TwentyEightTaskAdapter(getContext());
    GridLayoutManager marinLayoutManager = new GridLayoutManager(getContext(), 7);
    task28Recycler.setLayoutManager(marinLayoutManager);
    task28Recycler.setAdapter(adapter);
    adapter.setTaskInfo(twentyEightTaskInfo);
    adapter.setListener(this);
    // The seek bar starts from the count of successful days in the info.
    twentyEightSeekBar.setCumulativeDays(twentyEightTaskInfo.getSuccessDay());
    task28Layout.setVisibility(View.VISIBLE);
  }

  @Override
  public void showAwardResult(AwardInfo awardInfo, int type, int flag) {
    // Every claim reloads all data before any dialog is shown.
    presenter.refreshAll();
    if (awardInfo != null && awardInfo.award_log != null) {
      if (getActivity() != null && !getActivity().isFinishing()) {
        // Flag 0 shows the amount dialog and flag 1 the arrived dialog; other flags show nothing.
        // Coins (award_type 0) are truncated to an integer, for example 12.9 shows 12; other types
        // use two decimals, for example 1234.5 shows 1,234.5.
        if (flag == 0) {
          String profit;
          if (awardInfo.award_log.award_type == 0) {
            profit = String.format(Locale.getDefault(), "%d",
                (int) awardInfo.award_log.amount);
          } else {
            profit = new DecimalFormat(",###.##").format(awardInfo.award_log.amount);
          }
          new AwardDialog(getActivity()).setAward(profit, awardInfo.award_log.award_type == 1)
                  .show();
        } else if (flag == 1) {
          new AwardArrivedDialog(getActivity(), awardInfo.award_log.amount).show();
        }
      }
      // Runs whenever award_log is present, even if no dialog was shown because the activity was
      // finishing.
      onAwardClaimed(type);
    }
  }

  private void onAwardClaimed(int type) {
    // Claiming a type-2 award marks the recommend task stopped and then resets the recommend
    // flags, in that order.
    if (type == 2) {
      taskManager.markRecommendTaskStopped();
      taskManager.resetRecommendFlags();
    }
  }

  @Override
  public void navigateToTab(int type) {
    // Only type 2 is handled: it opens notification settings with the request code that
    // onActivityResult checks.
    if (type == 2) {
      if (getActivity() != null) {
        NavigationUtils.navigateToNotificationSettingForResult(this, getActivity(), 30678);
      }
    }
  }

  @Override
  public void finishRefresh() {
    // Marks every link-type-2 routine task as status 1 before rewards are reloaded.
    updateRoutineLinkStatus(1);
    presenter.loadRewards();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.edt_account:
      case R.id.btn_invite:
        // 如果没有绑定手机, 弹出绑定提示
        showBindMobileOrLaunchWithdraw();
        break;
      case R.id.tag_watch:
      case R.id.bg_watch:
        ToastUtils.showShortRes(R.string.today_watch_video_count);
        break;
      case R.id.txt_withdraw:
      case R.id.ico_withdraw:
        // Analytics events are logged before each URL opens; the coin and cash background taps
        // open the wallet URL without logging.
        AppAnalytics.logEvent("mission_nav_getcash", (Bundle) null);

        UriRouter.open(view.getContext(), ConfigManager.getInstance().getDrawCashUrl());
        break;
      case R.id.txt_record:
      case R.id.ico_record:
        AppAnalytics.logEvent("mission_nav_getcash_log", (Bundle) null);
        UriRouter.open(view.getContext(), ConfigManager.getInstance().getDrawCashRecordUrl());
        break;
      case R.id.txt_friend:
      case R.id.ico_friend:
        AppAnalytics.logEvent("mission_nav_invite", (Bundle) null);
        UriRouter.open(view.getContext(), ConfigManager.getInstance().getInviteUrl());
        break;
      case R.id.bg_coin:
      case R.id.bg_cash:
        UriRouter.open(view.getContext(), ConfigManager.getInstance().getWalletUrl());
        break;
      case R.id.txt_wallet:
      case R.id.ico_wallet:
        AppAnalytics.logEvent("mission_nav_wallet", (Bundle) null);
        UriRouter.open(view.getContext(), ConfigManager.getInstance().getWalletUrl());
        break;
      case R.id.dialog_28_days_open_remind:
        NavigationUtils.openNotificationSettings(getContext());
        break;
      case R.id.dialog_28_days_title_activity_detail:
      case R.id.dialog_28_days_title_activity_detail_icon:
        new TwentyEightTaskDetailDialog(getContext()).show();
        break;
      default:
        break;
    }
  }

  @Override
  public void onError(int method, String message) {
    // 100001 和 100002 不提示任何消息
    if (method != 100001 && method != 100002) {
      ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
    }
  }

  private void showBindMobileOrLaunchWithdraw() {
    // Dialogs and navigation need a live activity, so a detached or finishing fragment does
    // nothing.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    UserInfo user = UserSession.getInstance().getUser();
    // Only an explicit value of 0 counts as unbound; a null user goes straight to the add-inviter
    // page.
    if (user != null && user.bound_with_mobile == 0) {
      new AlertDialog(getActivity()).setConfirmListener(v -> {
        NavigationUtils.navigateToPhoneBinding(getContext(), 0, 1, null);
      }).show();
    } else {
      // Set before leaving, so that onResume reloads progress when the user comes back.
      waitingForBind = true;
      UriRouter.open(getContext(), ConfigManager.getInstance().getAddInviterUrl());
    }
  }

  private void refreshSignInState() {
    // The running state is read before markRecommendTaskRunning and applyRecommendState. The
    // finishTask check below uses this earlier value.
    boolean wasRunning = taskManager.isRecommendTaskRunning();

    // The recommend task counts as active when it was already running or when notifications or
    // recommend are off.
    if (wasRunning || taskManager.isNotificationOrRecommendOff()) {

      taskManager.markRecommendTaskRunning();
      taskManager.applyRecommendState();
      if(taskManager.isRecommendReopened() && wasRunning && !taskManager.isTaskResultSent()) {
        presenter.finishTask();
      }
    } else {
      // Otherwise the link-type-2 routine task is dropped from the current list before it is
      // drawn.
      removeRoutineLinkTask();
    }
  }

  private void createPresenter() {
    presenter = new TaskPresenter(this);
    // Every new fragment view starts from the push settings' defaults.
    taskManager.initDefaultSettings();
  }

  private void bindViews(View view) {
    watchBackground = view.findViewById(R.id.bg_watch);
    watchText = view.findViewById(R.id.txt_watch);
    coinText = view.findViewById(R.id.txt_coin);
    cashText = view.findViewById(R.id.txt_cash);
    inviteContainer = view.findViewById(R.id.v_invite);
    newbieContainer = view.findViewById(R.id.v_task_new);
    routineContainer = view.findViewById(R.id.v_task_daily);
    friendIcon = view.findViewById(R.id.ico_friend);
    walletIcon = view.findViewById(R.id.ico_wallet);

    watchTag = view.findViewById(R.id.tag_watch);
    coinTag = view.findViewById(R.id.tag_coin);
    cashTag = view.findViewById(R.id.tag_cash);
    withdrawTag = view.findViewById(R.id.tag_withdraw);
    friendTag = view.findViewById(R.id.tag_friend);
    walletText = view.findViewById(R.id.txt_wallet);

    signInView = view.findViewById(R.id.view_sign_in);
    signInTipText = view.findViewById(R.id.txt_sign_in_tip);
    day1Text = view.findViewById(R.id.txt_day1);
    day2Text = view.findViewById(R.id.txt_day2);
    day3Text = view.findViewById(R.id.txt_day3);
    day4Text = view.findViewById(R.id.txt_day4);
    day5Text = view.findViewById(R.id.txt_day5);
    day6Text = view.findViewById(R.id.txt_day6);
    day7Text = view.findViewById(R.id.txt_day7);

    coin1Text = view.findViewById(R.id.txt_coin1);
    coin2Text = view.findViewById(R.id.txt_coin2);
    coin3Text = view.findViewById(R.id.txt_coin3);
    coin4Text = view.findViewById(R.id.txt_coin4);
    coin5Text = view.findViewById(R.id.txt_coin5);
    coin6Text = view.findViewById(R.id.txt_coin6);
    coin7Text = view.findViewById(R.id.txt_coin7);
    day1Icon = view.findViewById(R.id.ico_day1);
    day2Icon = view.findViewById(R.id.ico_day2);
    day3Icon = view.findViewById(R.id.ico_day3);
    day4Icon = view.findViewById(R.id.ico_day4);
    day5Icon = view.findViewById(R.id.ico_day5);
    day6Icon = view.findViewById(R.id.ico_day6);
    day7Icon = view.findViewById(R.id.ico_day7);

    banner = view.findViewById(R.id.banner);
    accountText = view.findViewById(R.id.edt_account);
    inviteButton = view.findViewById(R.id.btn_invite);
    inviteText = view.findViewById(R.id.txt_invite);
    newbieLeftText = view.findViewById(R.id.txt_left);
    newbieList = view.findViewById(R.id.lst_task);
    routineList = view.findViewById(R.id.lst_task_daily);
    treasureBoxList = view.findViewById(R.id.lst_task_treasure_box);
    luckUserView = view.findViewById(R.id.v_task_luck_user);
    closeButton = view.findViewById(R.id.iv_close);

    // Content is drawn from whatever the data fields hold; on a fresh view they are null, so
    // defaults and hidden sections appear.
    initContentViews(view);
    setClickListeners(view);
    
    // Treats the first bind as becoming visible: it sets the keyboard mode, schedules the icon
    // animation and starts a task reload.
    onHiddenChanged(false);
  }

  private void setClickListeners(View view) {
    watchBackground.setOnClickListener(this);

    watchTag.setOnClickListener(this);
    view.findViewById(R.id.bg_coin).setOnClickListener(this);
    view.findViewById(R.id.bg_cash).setOnClickListener(this);
    view.findViewById(R.id.ico_withdraw).setOnClickListener(this);
    view.findViewById(R.id.txt_withdraw).setOnClickListener(this);
    view.findViewById(R.id.ico_record).setOnClickListener(this);
    view.findViewById(R.id.txt_record).setOnClickListener(this);
    view.findViewById(R.id.ico_friend).setOnClickListener(this);
    view.findViewById(R.id.txt_friend).setOnClickListener(this);
    view.findViewById(R.id.ico_wallet).setOnClickListener(this);
    view.findViewById(R.id.txt_wallet).setOnClickListener(this);
    accountText.setOnClickListener(this);
    inviteButton.setOnClickListener(this);
  }

  private void initContentViews(View view) {
    updateDailyViewCount();
    updateWalletViews();
    updateTreasureBoxView();
    updateWalletHeader();
    updateAccountTexts();
    updateSignInWeek();
    updateBanner();
    updateInviteView();
    updateTaskLists();
    // The chest row needs both chest tasks and a box, so it stays hidden here until
    // showTreasureBox fills the box.
    updateTreasureChest();
    setLuckUserListener();
    setBackButton();
    // Binds the 28-day views and leaves their content to showTwentyEightTask.
    bind28DaysTaskViews(view);
  }

  private void removeRoutineLinkTask() {
    if (!StringUtils.isEmpty(routineTasks)) {
      Task targetLinkTask = null;
      for (Task task : routineTasks) {
        // Only the first task with link_type 2 is removed. The list is changed in place, and it
        // may be the list received in showTaskInfo.
        if (task.link_type == 2) {
          targetLinkTask = task;
          break;
        }
      }
      if (targetLinkTask != null) {
        routineTasks.remove(targetLinkTask);
      }
    }
  }

  private void loadLoginData() {
    if (UserSession.getInstance().isLoggedIn()) {
      presenter.loadAll();
    }
  }

  private void loadSignInData() {
    if (UserSession.getInstance().isLoggedIn()) {
      // Passes true only while no sign-in data is held yet, so the first visible resume asks for a
      // full sign-in fetch.
      presenter.refreshIfLoggedIn(signInData == null);
    }
  }

  private void loadTaskData() {
    if (UserSession.getInstance().isLoggedIn()) {
      // Sign-in data is refreshed only when some is already held, with false for the same flag
      // loadSignInData uses.
      presenter.refreshAll();
      if (signInData != null) {
        presenter.refreshIfLoggedIn(false);
      }
    }
  }

  private void updateRoutineLinkStatus(int status) {
    // Changes status in place, so the routine adapter shows it on its next setTasks call.
    for (Task task : routineTasks) {
      if (task != null && task.link_type == 2) {
        task.status = status;
      }
    }
  }

  private void playSignInHintAnimation() {
    // The flip starts 2 seconds later. The context check skips it if the fragment was detached
    // meanwhile.
    friendIcon.postDelayed(() -> {
      if (getContext() != null && friendIcon != null) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_horizontal_flip);
        friendIcon.startAnimation(anim);
      }
    }, 2000);
    loadTaskData();
  }

  private long calcAnimDuration(double from, double to) {
    // The cast truncates the difference before scaling, then the result is capped at 2000 ms.
    // Example: 1.5 to 3.75 gives 2 → 20000 → 2000 ms; 0 to 0.5 gives 0 ms.
    return Math.min(2000, (long) Math.abs(from - to) * 100 * 100);
  }

  private long calcCountDuration(int from, int to) {
    // 100 ms per unit of difference, capped at 2000 ms. Example: 3 to 15 gives 1200 ms; 0 to 50
    // gives 2000 ms.
    return Math.min(2000, Math.abs(from - to) * 100);
  }

  private void updateLuckTask(List<LuckTask> luckTask) {
    if (luckUserView != null) {
      if (luckTask == null || luckTask.size() < 1) {
        luckUserView.setVisibility(View.GONE);
      } else {
        // Only the first lucky-user task is passed to the view.
        luckUserView.setLuckTask(luckTask.get(0));
      }
    }
  }

  private void updateWalletViews() {
    // x元即将过期
    String expire = walletSummary != null && walletSummary.expire_cash > 0 ? new DecimalFormat(",###.##").format(
        walletSummary.expire_cash) : "";
    // The expiring-cash tag shows only for a positive expire_cash, formatted with up to two
    // decimals.
    if (!StringUtils.isEmpty(expire)) {
      cashTag.setVisibility(View.VISIBLE);
      cashTag.setText(String.format("NT$%s即將過期", expire));
    } else {
      cashTag.setVisibility(View.GONE);
    }
    int oldLocalCoin = 0;
    try {
      // The previous value is parsed back from the shown text, with its commas removed. Text that
      // fails to parse, such as the empty text on first draw, starts the animation from 0.
      oldLocalCoin = Integer.valueOf(coinText.getText().toString().replace(",", ""));
    } catch (Exception e) {
      // ignored
    }
    // With no summary the target equals the start, so the animation has zero length and the text
    // keeps its value. Example: 1,200 to 1,500 coins lasts 2000 ms.
    int newLocalCoin = walletSummary != null ? (int) walletSummary.balance_gold : oldLocalCoin;
    long duration = calcCountDuration(oldLocalCoin, newLocalCoin);
    ValueAnimatorHelper.animateInt(oldLocalCoin, newLocalCoin, duration,
        value -> coinText.setText(new DecimalFormat(",###").format(value)));

    float oldLocalCash = 0;
    try {
      oldLocalCash = Float.valueOf(cashText.getText().toString().replace(",", ""));
    } catch (Exception e) {
      // ignored
    }
    float newLocalCash = walletSummary != null ? (float) walletSummary.balance_cash : oldLocalCash;
    // Cash uses the float duration rule, so a change under one unit animates in 0 ms.
    duration = calcAnimDuration(oldLocalCash, newLocalCash);
    ValueAnimatorHelper.animateFloat(oldLocalCash, newLocalCash, duration,
        value -> cashText.setText(new DecimalFormat(",###.##").format(value)));
  }

  private void updateWalletHeader() {
    // The icon comes from a local resource URI through the image loader, not from the server.
    ImageLoaderHelper.getLoader().displayImage("res:///2131232420", walletIcon);
    walletText.setText(R.string.wallet);
  }

  private void updateDailyViewCount() {
    int oldOnlineCount = 0;
    try {
      oldOnlineCount = Integer.valueOf(watchText.getText().toString().replace(",", ""));
    } catch (Exception e) {
      // ignored
    }
    // As with the wallet, a null dailyViewInfo keeps the shown count.
    int newOnlineCount = dailyViewInfo != null ? dailyViewInfo.daily_viewed_count : oldOnlineCount;
    long duration = calcCountDuration(oldOnlineCount, newOnlineCount);
    ValueAnimatorHelper.animateInt(oldOnlineCount, newOnlineCount, duration,
        value -> watchText.setText(new DecimalFormat(",###").format(value)));
  }

  private void updateAccountTexts() {
    String withdrawInfo = ConfigManager.getInstance().getWithdrawTip();
    String inviteInfo = ConfigManager.getInstance().getInviteTip();
    // Each tip comes from config and its tag is hidden when the tip is empty.
    if (!StringUtils.isEmpty(withdrawInfo)) {
      withdrawTag.setVisibility(View.VISIBLE);
      withdrawTag.setText(withdrawInfo);
    } else {
      withdrawTag.setVisibility(View.GONE);
    }
    if (!StringUtils.isEmpty(inviteInfo)) {
      friendTag.setVisibility(View.VISIBLE);
      friendTag.setText(inviteInfo);
    } else {
      friendTag.setVisibility(View.GONE);
    }
  }

  private void updateTreasureBoxView(){
    String todayMaxGold="";
    if (treasureBoxes != null && treasureBoxes.size() > 0){
      TreasureBoxInfo treasureBoxInfo =treasureBoxes.get(0);
      int remain = (int) (treasureBoxInfo.max_gold-treasureBoxInfo.already_got);
      // 没有剩余金币时不显示提示
      todayMaxGold = String.valueOf(remain >0? remain:"");
    }
    if(!StringUtils.isEmpty(todayMaxGold)){
      coinTag.setVisibility(View.VISIBLE);
      coinTag.setText(String.format(CommonUtils.getString2(R.string.txt_today_maximum_coins),todayMaxGold));

      // Divides by 1000. A whole part of at least 1 makes the tag swap to the formatted amount
      // over 1000 ms, then swap back to the coin text after a 500 ms delay. Example: 3800 gives
      // 3.8, so the swap runs; 800 gives 0.8, so it does not.
      double todayMaxDollar = (Double.valueOf(todayMaxGold)/1000);
      if((int)todayMaxDollar > 0) {
        String oldText = coinTag.getText().toString();
        String newText = new DecimalFormat(CommonUtils.getString2(R.string.txt_display_coin_to_dollar)).format(todayMaxDollar);
        TextSwapAnimator.animateTextChange(coinTag,newText,1000,0).addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            TextSwapAnimator.animateTextChange(coinTag,oldText,1000,500);
          }
        });
      }

    }else{
      coinTag.setVisibility(View.GONE);
    }
  }

  private void updateBanner() {
    if (bannerItems == null || bannerItems.size() == 0) {
      banner.setVisibility(View.GONE);
      return;
    }
    Context context = getContext();
    // A detached fragment skips the setup, because the corner radius needs a context to convert
    // dp.
    if (context == null) {
      return;
    }
    banner.setVisibility(View.VISIBLE);
    float radius = DensityUtils.dpToPx(8.0F, context);
    banner.setIndicatorGravity(5)
        .setCornerRadius(radius)
        .setBannerItems(bannerItems)
        .refresh();

    banner.setOnBannerListener(position -> {
      AppAnalytics.logEvent("mission_banner_click", (Bundle) null);
      // The position is reduced modulo the item count, so a position past the end maps back into
      // the list: position 5 with 3 items opens item 2.
      UriRouter.open(getContext(), bannerItems.get(position % bannerItems.size()).url);
    });
  }

  private void updateInviteView() {
    if (!inviteVisible) {
      String addInviterAward = ConfigManager.getInstance().getAddInviterAward();
      if (addInviterAward == null) {
        // A null config value shows "*" in place of the amount.
        addInviterAward = "*";
      }
      inviteText.setText(String.format("再領取NT$%s紅包", addInviterAward));
      inviteContainer.setVisibility(View.VISIBLE);
    } else {
      inviteContainer.setVisibility(View.GONE);
    }
  }

  private void updateSignInWeek() {
    // Seven slots, one per day. Missing awards stay 0, and entries beyond the seventh are ignored.
    int[] awardTypes = {0, 0, 0, 0, 0, 0, 0};
    int[] awardAmounts = {0, 0, 0, 0, 0, 0, 0};
    int week = 7;
    if (signInData != null) {
      if (signInData.awards != null) {
        for (int i = 0; i < signInData.awards.size(); i++) {
          if (i < awardAmounts.length) {
            awardTypes[i] = signInData.awards.get(i).award_type;
            awardAmounts[i] =
                Double.valueOf(signInData.awards.get(i).amount).intValue();
          }
        }
      }
      if (signInData.signed_info != null) {
        week = signInData.signed_info.consecutive_days;
      }
    }
    int index = 1;
    // Index is the number of leading days drawn dim, at least 1. Example: 3 consecutive days gives
    // index 3 and nextIndex 3, the fourth day's award. With no data, week 7 gives index 7 and
    // nextIndex 0. 8 days gives 8 % 8 = 0, then index 1.
    index = Math.max(index, week % 8);
    int nextIndex = index % awardAmounts.length;
    int dimColor = getResources().getColor(R.color.task_sign_in_dim_color);
    int lightColor = getResources().getColor(R.color.task_primary_color_yellow);
    // Award type 0 uses the coin text and any other type uses the cash text for the next award.
    String nextAward = awardTypes[nextIndex] == 0 ? CommonUtils.getFormattedString(R.string.sign_in_next_award,
            awardAmounts[nextIndex]) :
            CommonUtils.getFormattedString(R.string.sign_in_next_award_cash,
                    awardAmounts[nextIndex]);
    signInTipText.setText(nextAward);
    TextView[] dayTexts =
        {day1Text, day2Text, day3Text, day4Text, day5Text, day6Text, day7Text};
    TextView[] coinTexts =
        {coin1Text, coin2Text, coin3Text, coin4Text, coin5Text, coin6Text, coin7Text};
    View[] dayIcons =
        {day1Icon, day2Icon, day3Icon, day4Icon, day5Icon, day6Icon, day7Icon};
    for (int i = 0; i < dayTexts.length; i++) {
      // A coin award of 0 or less shows "----"; cash awards show as "$" plus the whole amount, for
      // example 5 gives "$5".
      coinTexts[i].setText(
          awardTypes[i] == 0 ? String.valueOf(awardAmounts[i] <= 0 ? "----" : awardAmounts[i])
          :
              new DecimalFormat("$#").format(awardAmounts[i]));
      if (i < index) {
        dayTexts[i].setTextColor(dimColor);
        dayIcons[i].setBackgroundResource(
            awardTypes[i] == 0 ? R.drawable.ico_sign_in_coin_dim :
                R.drawable.ico_sign_in_cash_dim);
      } else {
        dayTexts[i].setTextColor(lightColor);
        dayIcons[i].setBackgroundResource(
            awardTypes[i] == 0 ? R.drawable.ico_sign_in_coin_light :
                R.drawable.ico_sign_in_cash_light);
      }
    }
  }

  private void updateTaskLists() {
    if (StringUtils.isEmpty(newbieTasks)) {
      newbieContainer.setVisibility(View.GONE);
    } else {
      newbieContainer.setVisibility(View.VISIBLE);
      newbieLeftText.setText(String.format(Locale.getDefault(), "還有%d天結束", newbieExpiredDays));
      // The wrapper and adapter are created once and reused. Later calls only hand over the new
      // list.
      if (newbieListWrapper == null) {
        newbieListWrapper = new ListViewWrapper(newbieList);
      }
      if (newbieAdapter == null) {
        newbieAdapter = new TaskListAdapter(0, this);
        newbieListWrapper.setAdapter(newbieAdapter);
        // Task actions from both lists are sent to presenter.bindInviter.
        newbieAdapter.setOnTaskActionListener(presenter::bindInviter);
      }
      newbieAdapter.setTasks(newbieTasks);
    }
    if (StringUtils.isEmpty(routineTasks)) {
      routineContainer.setVisibility(View.GONE);
    } else {
      routineContainer.setVisibility(View.VISIBLE);
      if (routineListWrapper == null) {
        routineListWrapper = new ListViewWrapper(routineList);
      }
      if (routineAdapter == null) {
        routineAdapter = new TaskListAdapter(TYPE_ROUTINE, this);
        routineListWrapper.setAdapter(routineAdapter);
        routineAdapter.setOnTaskActionListener(presenter::bindInviter);
      }
      routineAdapter.setTasks(routineTasks);
    }
  }

  private void updateTreasureChest(){
    // The row shows only when both a chest task and a box are held.
    if(treasureChestTasks == null || treasureChestTasks.size() == 0
        || treasureBoxes == null || treasureBoxes.size() == 0){
      treasureBoxList.setVisibility(View.GONE);
    }else{
      treasureBoxList.setVisibility(View.VISIBLE);
      if(treasureBoxListWrapper == null){
        treasureBoxListWrapper = new ListViewWrapper(treasureBoxList);
      }
      if(treasureAdapter == null){
        treasureAdapter = new TreasureBoxAdapter();
        treasureBoxListWrapper.setAdapter(treasureAdapter);
        // Treasure claims go through claimAchievement with 0 as the second argument.
        treasureAdapter.setListener(id -> {presenter.claimAchievement(id,0);});
      }
      String coinStage = ConfigManager.getInstance().getTreasureChestStage();

      // Builds one node per comma-separated stage in config. With no stage config the box keeps
      // any nodes it already had.
      if(!TextUtils.isEmpty(coinStage)){
        treasureBoxes.get(0).taskId = treasureChestTasks.get(0).id;
        int taskStatus = treasureChestTasks.get(0).status;
        String progreess = treasureChestTasks.get(0).progress;

        double taskProgress = 0;
        if(progreess != null && progreess.contains("/")){
          // The target is the number after the slash in the progress text; without a slash it
          // stays 0.
          taskProgress = Double.valueOf(progreess.substring(progreess.indexOf("/")+1));
        }
        treasureBoxes.get(0).nodes = new ArrayList<>();
        for(String coin: coinStage.split(",")){
          TreasureBoxInfo.Node node = new TreasureBoxInfo.Node();
          // Stages below the target are marked 2, the stage equal to it takes the task's status,
          // and higher stages keep the node default. Example: stages "100,300,500", progress
          // "2/300", status 1 give 2, 1, default.
          if(Double.valueOf(coin) < taskProgress){
            node.status = 2;
          }else if(Double.valueOf(coin).doubleValue() == taskProgress){
            node.status = taskStatus;
          }
          node.coin = Integer.valueOf(coin);
          treasureBoxes.get(0).nodes.add(node);
        }

      }

      treasureAdapter.setTreasureBoxes(treasureBoxes);
    }
  }

  private void setLuckUserListener() {
    luckUserView.setLuckUserActionListener((id, type) -> {
      // Lucky-user claims pass their own type and 1 as the last argument.
      presenter.claimAchievement(id, type, 1);
    });
  }

  private void setBackButton() {
    // The close button is shown only when the host is a TaskActivity, where it finishes that
    // activity.
    if (getActivity() instanceof TaskActivity) {
      closeButton.setVisibility(View.VISIBLE);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getActivity().finish();
        }
      });
    }
  }

  private boolean allTasksFinished(List<Task> list) {
    if (list != null) {
      for (Task item : list) {
        // Status below 2 counts as unfinished and null entries are skipped, so a null or empty
        // list counts as all finished.
        if (item != null && item.status < 2) {
          return false;
        }
      }
    }
    return true;
  }

  private void bind28DaysTaskViews(View view) {
    task28Layout = view.findViewById(R.id.layout_28_days_task);
    task28Recycler = view.findViewById(R.id.dialog_28_days_recycler_view);
    twentyEightSeekBar = view.findViewById(R.id.dialog_28_days_seek_bar);
    receiveMoneyText = view.findViewById(R.id.dialog_28_days_receive_money);
    remainDaysText = view.findViewById(R.id.dialog_28_days_title_remain_days);
    TextView task28DetailText = view.findViewById(R.id.dialog_28_days_title_activity_detail);
    TextView task28DetailIcon = view.findViewById(R.id.dialog_28_days_title_activity_detail_icon);
    openRemindText = view.findViewById(R.id.dialog_28_days_open_remind);
    boolean openRemind = NotificationHelper.isNotificationEnabled();
    // The reminder is shown and made clickable only if notifications are off at bind time;
    // onResume later changes only its visibility.
    if(!openRemind){
      openRemindText.setVisibility(View.VISIBLE);
      openRemindText.setOnClickListener(this);
    }
    task28DetailText.setOnClickListener(this);
    task28DetailIcon.setOnClickListener(this);
  }

  @Override
  public void onAwardChanged(boolean status) {
    // Reads the info stored by showTwentyEightTask, so the amounts shown are what the manager
    // holds after the claim.
    TwentyEightTaskInfo taskInfo = TwentyEightTaskManager.getInstance().getTaskInfo();
    twentyEightSeekBar.advanceOneDay();
    String remainMoneyStr = "NT$ " + taskInfo.receivedBonus;
    receiveMoneyText.setText(remainMoneyStr);
    remainDaysText.setText(String.valueOf(taskInfo.remainingDays));
    // Status false shows only a toast; true opens the invite-friend dialog.
    if(!status){
      ToastUtils.showCustomShortRes(R.string.str_28_days_money_arrived_title_2);
      return;
    }
    new MoneyArrivedInviteFriendDialog(getContext())
            .show();
  }
}
