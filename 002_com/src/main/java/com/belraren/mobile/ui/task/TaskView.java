/*
 * Declares the callbacks the task screen implements to receive data; each show method takes the
 * model type that a matching TaskApi call returns, and the last two drive the pull-to-refresh
 * state.
 */
package com.belraren.mobile.ui.task;

import com.belraren.mobile.arch.BaseView;
import com.belraren.mobile.model.personal.DailyViewInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.personal.WalletSummary;
import com.belraren.mobile.model.reward.SignInData;
import com.belraren.mobile.model.task.AwardInfo;
import com.belraren.mobile.model.task.BannerInfo;
import com.belraren.mobile.model.task.InviterInfo;
import com.belraren.mobile.model.task.SignInInfo;
import com.belraren.mobile.model.task.TaskInfo;
import com.belraren.mobile.model.task.TreasureBoxInfo;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;

/**
 * Extends BaseView, so implementers also provide whatever that shared contract requires.
 */
public interface TaskView extends BaseView {

    void showBanners(BannerInfo data);

    void showTaskInfo(TaskInfo data);

    void showDailyViewInfo(DailyViewInfo data);

    void showSignInInfo(SignInInfo data);

    void showSignInData(SignInData data);

    void showTreasureBox(TreasureBoxInfo data);

    /**
     * Along with the award result the view receives a task id and an index, letting it tie the
     * result to the item that was claimed.
     */
    void showAwardResult(AwardInfo info, int taskId, int index);

    void showWalletSummary(WalletSummary data);

    void showUserInfo(UserInfo data);

    void showTwentyEightTask(TwentyEightTaskInfo data);

    void showInviter(InviterInfo data);

    /**
     * setRefreshing switches the refresh indicator on or off, while finishRefresh ends the current
     * refresh.
     */
    void setRefreshing(boolean value);

    void finishRefresh();

}
