/*
 * Declares callbacks for a rocket wheel game: reset, dismiss request, showing a WheelPair's
 * received info, lottery start and refresh.
 */
package com.belraren.mobile.ui.rocket.wheel.game;

import com.belraren.mobile.ui.rocket.wheel.lottery.WheelPair;

public interface RocketWheelGameContract {

    void onReset();

    void onDismissRequested();

    void showReceivedInfo(WheelPair wheelPair);

    void onStartLottery();

    void onRefresh();
}
