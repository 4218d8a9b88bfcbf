/*
 * Shows a full-screen reward dialog for an invitation. setupViews fills the title, texts, button
 * label and a default amount, and showAmount can later replace the amount. The next button
 * navigates to the task screen and the close button dismisses, each after a click animation.
 */
package com.belraren.mobile.ui.personal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.NavigationUtils;

/**
 * InvitationRewards
 *
 * use {@link #showAmount(String)} to set amount.
 */
public class InviteAwardFromFriendDialog  extends Dialog {

    /**
     * Default shown until showAmount is called; formatted as 2.50.
     */
    private final float amount = 2.5f;

    public InviteAwardFromFriendDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_invite_award);
        final Window window = getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;

        window.setAttributes(attributes);
        setupViews();
    }

    private void playClickAnimation(View v) {
        v.setAnimation(AnimationUtils.loadAnimation(getOwnerActivity(), R.anim.elastic_on_click));
    }

    /**
     * Show amount of your awarded
     *
     * @param amount amount as a decimal string, converted to float for display.
     */
    public void showAmount(String amount) {
        if (! StringUtils.isEmpty(amount)) {
            // Non-empty input that is not a number makes Float.valueOf throw
            // NumberFormatException; input such as 3 is shown as 3.00.
            float value = Float.valueOf(amount);
            final TextView money = findViewById(R.id.money);
            // String.format without a Locale uses the default locale, so the decimal separator
            // follows the device.
            money.setText(String.format("%.2f", value));
        }
    }

    private void claimReward() {
        NavigationUtils.navigateToTask(getOwnerActivity());
        dismiss();
    }

    protected void setupViews() {
        final TextView title = findViewById(R.id.title);
        final TextView descUpper = findViewById(R.id.desc_upper);
        final TextView descLest = findViewById(R.id.desc_below);
        final TextView money = findViewById(R.id.money);
        final TextView button = findViewById(R.id.next);

        title.setText(R.string.invite_friend_title);
        descUpper.setVisibility(View.VISIBLE);
        descUpper.setText(R.string.invite_friend_upper_msg);
        money.setText(String.format("%.2f", amount));
        descLest.setText(R.string.invite_friend_lower_msg);
        button.setText(R.string.invite_friend_btn);

        findViewById(R.id.next).setOnClickListener(v -> {
            playClickAnimation(v);
            // The claim runs as the end action of a ViewPropertyAnimator started on the button, so
            // navigation waits for that run to finish instead of firing on tap.
            v.animate().withEndAction(this::claimReward).start();
        });

        findViewById(R.id.close).setOnClickListener(v -> {
            playClickAnimation(v);
            v.animate().withEndAction(this::dismiss).start();
        });
    }

}
