package com.belraren.mobile.ui.task;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.signin.SignInManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the task tab through TaskService and reports each result to the TaskView. Award claims
 * are sent to the server; nothing is paid or bought here.
 */
public class TaskPresenter {

    // Errors of these two requests are not shown to the user (see TaskFragment.onError).
    public static final int METHOD_USER_INFO = 100001;
    public static final int METHOD_SIGN_IN = 100002;
    public static final int METHOD_BANNER = 100003;
    public static final int METHOD_TASKS = 100004;
    public static final int METHOD_PROGRESS = 100005;
    public static final int METHOD_REWARDS = 100006;
    public static final int METHOD_BALANCE = 100007;
    public static final int METHOD_TREASURE_BOX = 100008;
    public static final int METHOD_AWARD = 100009;
    public static final int METHOD_NOTIFICATION = 100010;
    public static final int METHOD_TWENTY_EIGHT = 100011;

    private final TaskView view;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TaskService service;
    // The day's sign-in is sent once the sign-in row's data has arrived: its award is applied to that row.
    private boolean signInDue;

    public TaskPresenter(TaskView view) {
        this.view = view;
        this.service = new TaskService(disposables);
    }

    private Consumer<Throwable> onError(int method) {
        return e -> {
            view.setRefreshing(false);
            view.onError(method, e.getMessage());
        };
    }

    /**
     * First load of the tab: the daily sign-in, then everything the screen shows.
     */
    public void loadAll() {
        service.getBanners().subscribe(view::showBanners, onError(METHOD_BANNER));
        service.getUserInfo().subscribe(view::showUserInfo, onError(METHOD_USER_INFO));
        signInDue = true;
        // the sign-in row shows once SignInManager holds the day's sign-in state: fetched when it has none
        SignInManager.getInstance().checkSignIn(signed -> loadRewards());
        refreshAll();
    }

    /**
     * Reloads the lists, progress, sign-in row, wallet and treasure box; the task list's answer
     * ends the refresh (finishRefresh reads its routine tasks).
     */
    public void refreshAll() {
        view.setRefreshing(true);
        service.getTasks().subscribe(info -> {
            view.showTaskInfo(info);
            view.finishRefresh();
        }, onError(METHOD_TASKS));
        loadProgress();
        loadRewards();
        loadTreasureBox();
        loadBalance();
    }

    public void refreshIfLoggedIn(boolean signIn) {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        signInDue |= signIn;
        refreshAll();
    }

    public void loadTasks() {
        service.getTasks().subscribe(view::showTaskInfo, onError(METHOD_TASKS));
    }

    /**
     * Today's watch count and the 28-day plan.
     */
    public void loadProgress() {
        service.getDailyView().subscribe(view::showDailyViewInfo, onError(METHOD_PROGRESS));
        service.getTwentyEightTasks().subscribe(view::showTwentyEightTask, onError(METHOD_TWENTY_EIGHT));
    }

    /**
     * The 7-day sign-in row.
     */
    public void loadRewards() {
        service.getSignInData().subscribe(data -> {
            view.showSignInData(data);
            if (signInDue) {
                signInDue = false;
                service.getSignInInfo().subscribe(view::showSignInInfo, onError(METHOD_SIGN_IN));
            }
        }, onError(METHOD_REWARDS));
    }

    public void loadBalance() {
        service.getWalletSummary().subscribe(view::showWalletSummary, onError(METHOD_BALANCE));
    }

    public void loadTreasureBox() {
        service.getTreasureBox().subscribe(view::showTreasureBox, onError(METHOD_TREASURE_BOX));
    }

    /**
     * Tells the server that notifications were enabled (the notification task), then reloads the
     * task list.
     */
    public void finishTask() {
        disposables.add(service.getTaskCompletable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    service.markTaskNotificationSent();
                    loadTasks();
                }, onError(METHOD_NOTIFICATION)));
    }

    /**
     * A finished task (status 1) was tapped: claim its award.
     */
    public void bindInviter(long taskId, int linkType) {
        claimAchievement(taskId, linkType, 0);
    }

    public void claimAchievement(long id, int type) {
        claimAchievement(id, type, 0);
    }

    /**
     * Sends the claim of one achievement; the award goes to showAwardResult with type and flag,
     * and the wallet is reloaded.
     */
    public void claimAchievement(long id, int type, int flag) {
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("type", type);
        service.getAwardInfo(body).subscribe(info -> {
            view.showAwardResult(info, type, flag);
            loadBalance();
        }, onError(METHOD_AWARD));
    }

    public void destroy() {
        disposables.clear();
    }
}
