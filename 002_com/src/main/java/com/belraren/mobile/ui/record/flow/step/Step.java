/*
 * Forms a tree of flow steps driven by statuses. Each step registers with StatusDispatcher in its
 * constructor and reacts in onStatusReceived to the status that ends it. finish then unregisters
 * the step and executes each child with that status. Progress over the tree is counted as 100 per
 * step, against the weights that subclasses set.
 */
package com.belraren.mobile.ui.record.flow.step;

import app.log.StringUtils;
import com.belraren.mobile.ui.record.flow.dispatch.StatusDispatcher;
import com.belraren.mobile.ui.record.flow.dispatch.StatusListener;
import com.belraren.mobile.ui.record.flow.status.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制流程的步骤
 */
public abstract class Step implements StatusListener {
    private static final String TAG = "Step";
    private List<Step> children = new ArrayList<>();

    /**
     * 本步骤已完成的进度
     */
    private int weight = 0;

    public Step() {
        // Because registration happens at construction, a step reacts to matching statuses from
        // the moment it is built, whether or not execute has run.
        StatusDispatcher.getInstance().addListener(this);
    }

    private int getWeight() {
        return weight;
    }

    /**
     * 执行本步骤
     */
    public abstract void execute(Status status);

    /**
     * 具体子类收到状态改变的处理
     */
    protected abstract void onStatusReceived(Status status);

    /**
     * 状态改变事件处理
     */
    @Override
    public void onStatus(Status status) {
        onStatusReceived(status);
    }

    /**
     * 本步骤完成：取消监听并执行子步骤
     */
    protected void finish(Status status) {
        StatusDispatcher.getInstance().removeListener(this);
        if (!StringUtils.isEmpty(children)) {
            for (Step step : children) {
                step.execute(status);
            }
        }
    }

    /**
     * 添加子步骤
     */
    public Step addChildren(Step... steps) {
        for (Step step : steps) {
            children.add(step);
        }
        return this;
    }

    /**
     * 设置已完成的进度
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 所有步骤的总量
     */
    public int getTotalSteps() {
        // Example: a root with two children gives 3 × 100 = 300.
        return countSteps(this);
    }

    /**
     * 当前已完成的总量
     */
    public int getDoneSteps() {
        // Sums weights over the same tree; with root weight 100 and one child at 50, the result is
        // 150 out of 300.
        return countDoneSteps(this);
    }

    /**
     * 数所有步骤
     */
    private int countSteps(Step root) {
        int sum = root.stepCost();
        for (Step childStep : root.children) {
            sum += countSteps(childStep);
        }
        return sum;
    }

    /**
     * 数完成的步骤
     */
    private int countDoneSteps(Step root) {
        int sum = root.getWeight();
        for (Step childStep : root.children) {
            sum += countDoneSteps(childStep);
        }
        return sum;
    }

    //每一步骤的总量，取一个整百的值
    private int stepCost() {
        return 100;
    }
}
