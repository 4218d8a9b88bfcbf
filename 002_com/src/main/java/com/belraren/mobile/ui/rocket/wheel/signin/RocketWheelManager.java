/*
 * Process-wide singleton that gates showing the rocket wheel. Page events feed ids through consume
 * or trigger, setReward supplies the sign-in reward, and consume, setReward, start and
 * setPageVisible each re-run tryShow. A show needs a callback, a started gate, no pending show, no
 * suspension, a visible page, RocketState allowing a send, a reward marked as not a lottery user,
 * a completed id sequence and a passing device block. A show sets pending, which blocks further
 * shows until the page is hidden, setSuspended is called or reset runs.
 */
package com.belraren.mobile.ui.rocket.wheel.signin;

import com.belraren.mobile.ui.rocketsend.RocketState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RocketWheelManager {

    private static final String TAG = "RocketWheelManager";

    private DailySignInReward reward;

    private RocketWheelCallback callback;

    /**
     * started is never cleared, not even by reset, so after the first start any later start,
     * release or fetchLottery call skips its tryShow.
     */
    private boolean started;
    private boolean suspended;
    private boolean pending;
    private boolean visible;
    private boolean completed;

    /**
     * Progress is destructive: matched ids are removed, and completed stays true until reset
     * rebuilds these structures through init.
     */
    private List<Queue<Integer>> queues;
    private List<ArrayList<Integer>> lists;

    private DeviceDisplayBlock displayBlock;

    public static RocketWheelManager getInstance() {
        return RocketWheelManager.Holder.INSTANCE;
    }

    private static class Holder {

        public static final RocketWheelManager INSTANCE = new RocketWheelManager();
    }

    private RocketWheelManager() {
        started = false;
        suspended = false;
        pending = false;
        visible = false;
        completed = false;
        queues = new ArrayList<>();
        lists = new ArrayList<>();
        init();
        // DeviceDisplayBlock reads its stored flag from CommonPrefs once, when the singleton is
        // first fetched.
        displayBlock = new DeviceDisplayBlock();
    }

    private void init() {
        // each queue completes when its ids arrive in order
        initQueues();
        // each list completes when all its ids arrive, in any order
        initLists();
    }

    /**
     * Queue [1] completes on id 1 alone; queue [2, 3] needs 2 and then 3, and a 3 arriving before
     * 2 does not match the head and is ignored.
     */
    private void initQueues() {
        Queue<Integer> queue = new LinkedList<>();
        queue.offer(1);
        queues.add(queue);

        Queue<Integer> queue1 = new LinkedList<>();
        queue1.offer(2);
        queue1.offer(3);
        queues.add(queue1);
    }

    /**
     * One list [4, 5] completes once both ids have arrived, for example 5 and then 4.
     */
    private void initLists() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(4);
        list.add(5);
        lists.add(list);
    }

    /**
     * id must not be null, because consumeFromQueues calls id.equals; an id found in no structure
     * changes nothing but still triggers a tryShow.
     */
    public void consume(Integer id) {
        consumeFromQueues(id);
        consumeFromLists(id);
        tryShow();
    }

    /**
     * The video page's name for consume.
     */
    public void trigger(Integer id) {
        consume(id);
    }

    private void consumeFromQueues(Integer id) {
        for (Queue<Integer> queue : queues) {
            // Only the head is compared, and the loop breaks only when a queue empties, so an id
            // can advance several unfinished queues in one call.
            if (id.equals(queue.peek())) {
                queue.poll();
                if (queue.isEmpty()) {
                    completed = true;
                    break;
                }
            }
        }
    }

    private void consumeFromLists(Integer id) {
        for (ArrayList<Integer> list : lists) {
            if (list.contains(id)) {
                // Passing the Integer object selects remove(Object), which removes the value; an
                // int argument would remove by index instead.
                list.remove(id);
                if (list.isEmpty()) {
                    completed = true;
                    break;
                }
            }
        }
    }

    /**
     * A null reward stops tryShow from showing until a non-null reward is set.
     */
    public void setReward(DailySignInReward reward) {
        this.reward = reward;
        tryShow();
    }

    private void tryShow() {
        if (callback == null) {
            return;
        }
        if (!started) {
            return;
        }
        if (pending) {
            return;
        }
        if (suspended) {
            return;
        }
        if (!visible) {
            return;
        }
        if (!RocketState.getInstance().canSend()) {
            return;
        }
        // A reward whose user may draw the lottery never leads to a show here.
        if (reward != null && reward.isNotLotteryUser()) {
            if (!completed) {
                return;
            }
            // Checked last because it writes the device flag. A device that may not draw is
            // marked only on the call that actually shows.
            if (displayBlock.shouldBlock(reward.isNotLotteryDevice())) {
                return;
            }
            // pending is set before show runs, so a tryShow re-entered from inside the callback
            // returns early.
            pending = true;
            callback.show(reward);
        }
    }

    /**
     * Hiding clears pending so that the next visible call can show again. For a device that may
     * not draw, the first show stores the block flag, so hiding and then showing the page returns
     * through shouldBlock.
     */
    public void setPageVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            pending = false;
        }
        if (visible) {
            tryShow();
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        tryShow();
    }

    /**
     * This does not retry tryShow, so a new callback waits for the next trigger.
     */
    public void setCallback(RocketWheelCallback listener) {
        this.callback = listener;
    }

    /**
     * The video page hands in the show callback and starts the gate; the lottery reward itself
     * arrives through setReward once the daily sign-in answers.
     */
    public void fetchLottery(RocketWheelCallback listener) {
        // If the gate was already started, start returns early and no show is attempted here.
        setCallback(listener);
        start();
    }

    /**
     * The video page's list has come: the gate is started (the callback stays for the next show).
     */
    public void release() {
        start();
    }

    /**
     * Any call clears pending; un-suspending also drops the reward, so nothing shows until
     * setReward brings a new one. No tryShow runs here.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        pending = false;
        if (!suspended) {
            reward = null;
        }
    }

    /**
     * Clears per-session state and rebuilds the id structures, but keeps started, the callback and
     * the device block's stored flag.
     */
    public void reset() {
        this.suspended = false;
        this.pending = false;
        this.visible = false;
        this.completed = false;
        this.reward = null;
        this.queues.clear();
        this.lists.clear();
        init();
    }
}
