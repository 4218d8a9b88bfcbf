/*
 * Shows a bubble tied to the shared rocket cooldown kept by RocketSendManager, and hides it when
 * that cooldown's remaining time runs out. showBubble starts the cooldown with a value and shows
 * the bubble. showIfMatched shows it again only while the cooldown is active, unexpired and holds
 * the same value. Both end in scheduleHide, which keeps one pending hide task that hides the view
 * and deactivates the cooldown.
 */
package com.belraren.mobile.ui.rocket.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belraren.mobile.ui.rocketsend.RocketCooldown;
import com.belraren.mobile.ui.rocketsend.RocketSendManager;

/**
 * 火箭消耗气泡TextView
 */
public class ConsumeRocketBubbleTextView extends AppCompatTextView {

    private static final String TAG = ConsumeRocketBubbleTextView.class.getSimpleName();

    private Runnable hideRunnable;

    public ConsumeRocketBubbleTextView(Context context) {
        super(context);
    }

    public ConsumeRocketBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsumeRocketBubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removing the old task first keeps a single hide pending. The delay is read from the cooldown
     * at call time, so each call restarts the timer from the current remaining time.
     */
    private void scheduleHide() {
        if (null != hideRunnable) {
            removeCallbacks(hideRunnable);
        }
        hideRunnable = () -> {
            setVisibility(GONE);
            // Deactivating here makes later showIfMatched calls hide the bubble until the cooldown
            // is started again.
            RocketSendManager.getInstance().getCooldown().deactivate();
        };
        long remaining = RocketSendManager.getInstance().getCooldown().getRemainingMillis();
        postDelayed(hideRunnable, remaining);
    }

    /**
     * 冷却有效、数值匹配且未过期时显示气泡，否则隐藏
     */
    public void showIfMatched(int prize) {
        RocketCooldown cooldown = RocketSendManager.getInstance().getCooldown();
        if (!cooldown.isActive()) {
            setVisibility(GONE);
            return;
        }

        int cooldownValue = cooldown.getValue();
        if (cooldownValue != prize) {
            setVisibility(GONE);
            return;
        }

        if (cooldown.isExpired()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        scheduleHide();
    }

    public void showBubble(int value) {
        // Starting the cooldown before scheduleHide lets the hide delay use the new remaining
        // time.
        RocketSendManager.getInstance().getCooldown().start(value);
        post(() -> {
            setVisibility(VISIBLE);
        });
        scheduleHide();
    }
}
