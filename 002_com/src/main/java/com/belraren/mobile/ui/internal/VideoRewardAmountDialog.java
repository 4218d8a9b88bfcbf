/*
 * Asks for a reward amount and passes it to a listener only when it is above zero and no higher
 * than the ceiling set through setMaxAmount. A text watcher re-parses the input on every change,
 * enabling confirm and showing the over-limit message as needed.
 */
package com.belraren.mobile.ui.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belraren.mobile.widgets.SimpleTextWatcher;
import com.belraren.shortvideo.R;

import java.text.DecimalFormat;

public class VideoRewardAmountDialog extends BaseDialog {

    private TextView msgView;

    public VideoRewardAmountDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_video_reward_amount);
        setupViews();
    }

    /**
     * Stays 0 until setMaxAmount runs, and with a ceiling of 0 no input can enable confirm.
     */
    private double maxAmount;

    private void setupViews() {
        EditText amountView = findViewById(R.id.edt_amount);
        msgView = findViewById(R.id.txt_msg);
        View cancelButton = findViewById(R.id.btn_cancel);
        View confirmButton = findViewById(R.id.btn_confirm);

        msgView.setVisibility(View.GONE);
        confirmButton.setEnabled(false);
        amountView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparseable text stays 0, which disables confirm and hides the message;
                // with a ceiling of 500, input 600 disables confirm and shows the message, and 300
                // enables confirm.
                double amount = 0;
                try {
                    amount = Double.valueOf(s.toString());
                } catch (Exception e) {

                }
                confirmButton.setEnabled(amount > 0 && amount <= maxAmount);
                msgView.setVisibility(amount > maxAmount ? View.VISIBLE : View.GONE);
            }
        });

        cancelButton.setOnClickListener(v -> dismiss());

        confirmButton.setOnClickListener(v -> {
            // With a listener set, the listener decides whether to dismiss; this parse runs only
            // while confirm is enabled, which requires the same text to have parsed.
            if (null != listener) {
                listener.onConfirm(VideoRewardAmountDialog.this, Double.valueOf(amountView.getText().toString()));
            } else {
                dismiss();
            }
        });
    }

    public interface AmountConfirmListener {
        void onConfirm(Dialog dialog, double amount);
    }

    private AmountConfirmListener listener;

    public VideoRewardAmountDialog setListener(AmountConfirmListener l) {
        listener = l;
        return this;
    }

    public VideoRewardAmountDialog setMaxAmount(double amount) {
        // Everything outside ,###.## is literal text around a grouped number with at most two
        // decimals, so 12345.678 shows as 12,345.68; the confirm state is only recomputed on the
        // next text change.
        msgView.setText(new DecimalFormat("單筆金額上限NT$,###.##，請重新輸入").format(amount));
        maxAmount = amount;
        return this;
    }
}
