/*
 * Full-screen dialog that shows a register or bonus guide view chosen by type and by the device's
 * animation support. It listens to its own guide view: a main click dismisses it, an end event is
 * passed to the play listener and then dismisses it, and other clicks go to the start listener.
 * The guide content is drawn only once the dialog is shown.
 */
package com.belraren.mobile.ui.rocket.wheel.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.rocket.wheel.WheelComponentClickListener;
import com.belraren.mobile.ui.rocket.wheel.WheelEndListener;
import com.belraren.mobile.ui.rocket.wheel.WheelStartListener;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.LogUtils;

public class RocketWheelGuideDialog extends Dialog implements
        WheelComponentClickListener, WheelEndListener, DialogInterface.OnShowListener {
    private static final String TAG = RocketWheelGuideDialog.class.getSimpleName();

    private RocketWheelGuideView guideView;
    private WheelEndListener playListener;
    private WheelStartListener clickListener;

    /**
     * type picks the register or bonus guide; rocketType is passed straight to the view.
     */
    public RocketWheelGuideDialog(@NonNull Context context, int type, int rocketType) {
        super(context, R.style.rocket_wheel_dialog);

        setContentView(R.layout.dialog_rocket_wheel);
        setOnShowListener(RocketWheelGuideDialog.this);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        guideView = RocketWheelGuideFactory.createGuideView(context, type);
        // The dialog registers itself for both end and component events, so its onEnd and
        // onMainClick both close it.
        guideView.setPlayButtonClickListener(this);
        guideView.setWheelComponentClickListener(this);
        guideView.setRocketType(rocketType);
        container.addView(guideView);

        // The run-out toast appears as soon as a bonus dialog is built, before it is shown.
        if (type == RocketWheelGuideView.TYPE_BONUS) {
            showRunOutToast(context);
        }
    }

    private void showRunOutToast(@NonNull Context context) {
        ToastUtils.showToast(context,
                context.getResources().getString(R.string.run_out_of_rocket), 2000);
    }

    @Override
    public void onMainClick() {
        LogUtils.logVerbose(TAG, "onDismissButtonClicked");

        dismiss();
    }

    /**
     * Ignored while no start listener is set.
     */
    @Override
    public void onOtherClick() {
        if (clickListener != null) {
            clickListener.onStart();
        }
    }

    @Override
    public void onExtraClick() {
        // no operation
    }

    /**
     * The outer listener runs before dismissal, so it still sees the dialog as showing.
     */
    @Override
    public void onEnd() {
        if (playListener != null) {
            playListener.onEnd();
        }
        dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Drawing waits until the dialog is shown; updateIfReady may still skip it if the view is
        // not ready.
        guideView.updateIfReady();
    }

    public void setClickListener(WheelStartListener listener) {
        this.clickListener = listener;
    }

    public void setPlayListener(WheelEndListener listener) {
        this.playListener = listener;
    }
}
