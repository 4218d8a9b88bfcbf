/*
 * Adds game state and prize data to the wheel layout. Two flags gate the game: wheelReady, set
 * once every child has been sized, and deviceReceived, set once setRocketType has loaded prize
 * slots. loadPrize keeps the current slot of a tier, and keeps its next slot as the default prize
 * that the tomorrow message names.
 */
package com.belraren.mobile.ui.rocket.wheel;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.drawee.view.GenericDraweeView;
import com.belraren.shortvideo.R;
import com.belraren.mobile.ui.rocket.wheel.animation.WheelState;
import com.belraren.mobile.ui.rocket.wheel.resource.WheelResourceManager;
import com.belraren.mobile.ui.rocket.wheel.resource.WheelSlot;

public abstract class RocketWheelGenericView extends RocketWheelLayout {

    public static final String TAG = RocketWheelGenericView.class.getSimpleName();

    protected WheelComponentClickListener componentClickListener;
    protected WheelSlot currentPrize;
    protected WheelSlot defaultPrize;
    protected WheelState wheelState;

    private boolean wheelReady;
    private boolean deviceReceived;
    protected int rocketType;

    public RocketWheelGenericView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Created here instead of in the declaration because init runs inside the base
        // constructor.
        wheelState = new WheelState();
    }

    /**
     * Each call builds a new resource manager and replaces both slots. Callers check each slot for
     * null before using it.
     */
    protected void loadPrize(int tier) {
        WheelResourceManager resourceManager = new WheelResourceManager();
        resourceManager.createResources(tier);
        currentPrize = resourceManager.getCurrent();
        defaultPrize = resourceManager.getNext();
    }

    @Override
    public void onWheelReady() {
        wheelReady = true;
    }

    protected boolean isWheelReady() {
        return wheelReady;
    }

    public void setWheelComponentClickListener(WheelComponentClickListener listener) {
        this.componentClickListener = listener;
    }

    protected boolean isDeviceReceived() {
        return deviceReceived;
    }

    public void setRocketType(int rocketType) {
        this.rocketType = rocketType;
        // 加载对应的奖品资源
        loadPrize(rocketType);
        // Set after loadPrize, so a true flag means prize slots were loaded for some type.
        deviceReceived = true;
    }

    protected void loadImage(GenericDraweeView target, int rId) {
        WheelImageLoader.loadImage(target, rId);
        target.setVisibility(VISIBLE);
    }

    protected void setMessage(String message) {
        ViewGroup.LayoutParams params = mainTextView.getLayoutParams();
        // Width is scaled from its current value, so repeated calls compound: 200 becomes 300,
        // then 450. Width and the 13 sp text size change even when no text is set, since only
        // setText depends on defaultPrize.
        params.width = (int) (params.width * 1.5f);
        mainTextView.setLayoutParams(params);
        mainTextView.setTextSize(13);
        if (null != defaultPrize) {
            mainTextView.setText(message);
        }
    }

    /** The "come back tomorrow" message with the default prize, or the width and size alone without one. */
    protected void showTomorrowMessage() {
        setMessage(defaultPrize == null ? null : getResources().getString(R.string.come_here_tomorrow_wait_for_u, defaultPrize.getFirst()));
    }
}
