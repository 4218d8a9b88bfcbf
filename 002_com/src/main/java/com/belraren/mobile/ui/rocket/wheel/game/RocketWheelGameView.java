/*
 * Holds what the controller reports: whether this device may receive, the rocket count, and a
 * delegate that is told at launch and on acquire errors. setRocketReceivedInfo takes the type from
 * the pair's first value and the count from its second. It reloads prize slots if the type differs
 * from rocketType, then hands the pair to the subclass's showReceivedInfo. setRocketReceivedFailed
 * goes to onReset.
 */
package com.belraren.mobile.ui.rocket.wheel.game;

import android.content.Context;

import com.belraren.mobile.ui.rocket.wheel.RocketWheelGenericView;
import com.belraren.mobile.ui.rocket.wheel.lottery.WheelPair;

public abstract class RocketWheelGameView extends RocketWheelGenericView implements RocketWheelGameContract {

    public static final String TAG = RocketWheelGameView.class.getSimpleName();

    protected ControllerDelegate controllerDelegate;

    private boolean deviceCanReceive;
    private int rocketCount;

    public RocketWheelGameView(Context context) {
        super(context);
    }

    protected int getRocketCount() {
        return rocketCount;
    }

    public void setControllerDelegate(ControllerDelegate delegate) {
        this.controllerDelegate = delegate;
    }

    public void setDeviceCanReceivedRocket(boolean canReceive) {
        this.deviceCanReceive = canReceive;
    }

    public void setRocketReceivedFailed() {
        onReset();
    }

    public void setRocketReceivedInfo(WheelPair resultProvider) {
        // Stored before showReceivedInfo because subclasses read getRocketCount there.
        rocketCount = resultProvider.getSecond();
        int targetType = resultProvider.getFirst();
        // rocketType is not updated here, so later calls keep comparing with the type from
        // setRocketType.
        boolean typeChanged = targetType != rocketType;
        if (typeChanged) {
            // 加载对应的奖品资源
            loadPrize(targetType);
        }
        showReceivedInfo(resultProvider);
    }

    protected boolean isDeviceCanReceive() {
        return deviceCanReceive;
    }

    /**
     * Does nothing when no delegate is set.
     */
    protected void notifyLaunch() {
        if (null != controllerDelegate) {
            controllerDelegate.onLaunchStart();
        }
    }

    public interface ControllerDelegate {

        void onLaunchStart();

        void onAcquireRocketError();
    }
}
