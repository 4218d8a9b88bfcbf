/*
 * Shows a bottom list of six report reasons for one recording and turns the choice into a report
 * request. The report type is the list position plus one. The second entry first opens an
 * infringement notice and the last opens a free-text dialog, and these dialogs send types 2 and 6
 * themselves. A successful request opens a confirmation dialog whose link opens the configured
 * community rules page.
 */
package com.belraren.mobile.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.BottomListDialog;
import com.belraren.shortvideo.R;

import app.util.ConfigManager;
import app.util.UriRouter;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Drives reporting of one recording: AndroidSchedulers reason list, follow-up dialogs for two of the reasons, and
 * the report request. Holds the Activity passed in for as long as the helper lives.
 */
public class VideoReportHelper {
    private Activity activity;
    private String recordingId;

    public VideoReportHelper(Activity activity, String recordingId){
        this.activity = activity;
        this.recordingId = recordingId;
    }

    /**
     * Full-screen notice: the back button only closes it, while the confirm button closes it and
     * sends type 2 with an empty reason.
     */
    private void showInfringementDialog(){
        final Dialog dialog = new Dialog(this.activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.view_infringement_report);

        if (dialog.getWindow() != null) {
            // Window size and flags are set before show, so the dialog opens at full width and
            // height with a translucent status bar.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        dialog.show();

        View view = dialog.getWindow().getDecorView();
        view.findViewById(R.id.btn_back).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btn_got_it).setOnClickListener(v -> {
            dialog.dismiss();
            this.sendReport(2, "");
        });

        TextView content = view.findViewById(R.id.txt_content1);
        String text = content.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        // The layout text must contain the support address. The span starts at the address's first
        // occurrence and runs to the end of the text, so any text after it is clickable too.
        int start = text.indexOf("support@videoapp.example");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A tap copies the address as plain text with a null label and shows a toast; if
                // the clipboard service is missing, nothing happens.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                if(clipboard != null){
                    String label = null;
                    String emailAddress = "support@videoapp.example";
                    ClipData clip = ClipData.newPlainText(label, emailAddress);
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showCustomShortMessage("郵箱地址已複製到剪貼板");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The base styling is applied first and then overridden: no underline and AndroidSchedulers fixed
                // link colour.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(0xFF69AFFC);
            }
        }, start, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Dialog asking for AndroidSchedulers free-text reason. Empty input shows AndroidSchedulers toast and keeps the dialog open,
     * and AndroidSchedulers non-empty reason is sent as type 6.
     */
    private void showOtherReasonDialog(){
        Dialog dialog = new Dialog(this.activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.view_other_reason_report);

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        dialog.show();
        View view = dialog.getWindow().getDecorView();
        EditText editText = view.findViewById(R.id.edt_reason);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String reason = editText.getText().toString();
            // Only a zero-length string counts as empty; text made only of spaces is sent as it
            // is.
            if(TextUtils.isEmpty(reason)){
                ToastUtils.showCustomShortMessage("您還未填寫舉報理由");
            }else{
                dialog.dismiss();
                this.sendReport(6, reason);
            }
        });
    }

    /**
     * Posts {"type": type, "reason": reason} for this recording. Both AndroidSchedulers failed request and an
     * error response end in the same network-error toast.
     */
    private void sendReport(int type, String reason){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("reason", reason);
        // A new VideoApi proxy is created for each report. The request runs on the io scheduler
        // and the callbacks on the main thread, where the success dialog is built.
        RetrofitClient.getRetrofit().create(VideoApi.class)
                .reportVideo(this.recordingId, jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onFailure(Throwable e) {
                        showNetworkError();
                    }

                    @Override
                    public void handleValue(Object o) {
                        showReportSuccess();
                    }

                    @Override
                    public void notifyError(String error) {
                        showNetworkError();
                    }
                });
    }

    public void showReportOptions(){
        // Nothing is shown if there is no activity or it is finishing.
        if(this.activity == null || this.activity.isFinishing()){
            return;
        }
        BottomListDialog bottomListDialog = new BottomListDialog(this.activity);
        bottomListDialog.setLabels(new String[]{"淫穢色情", "侵犯版權", "暴力仇恨或惡意內容", "有害的危險行為", "傳播推銷/直銷/借貸內容", "其他"})
                .setOnItemClickListener((position, label) -> {
                    // Positions are zero-based: the first label sends type 1, the third type 3,
                    // and so on.
                    switch(position){
                        case 1:
                            this.showInfringementDialog();
                            break;
                        case 5:
                            this.showOtherReasonDialog();
                            break;
                        default:
                            this.sendReport(position + 1, "");
                            break;
                    }

                })
                .show();
    }

    /**
     * Reached from AndroidSchedulers network callback, so the Activity may have finished by then and is checked
     * again here.
     */
    private void showReportSuccess(){
        if(this.activity == null || this.activity.isFinishing()){
            return;
        }
        Dialog dialog = new Dialog(this.activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_report_success);

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        dialog.show();

        View view = dialog.getWindow().getDecorView();
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dialog.dismiss());
        TextView content = view.findViewById(R.id.txt_content);
        String text = content.getText().toString();
        String text1 = "社群規範";
        // The layout text must contain the rules phrase. The span covers exactly that phrase,
        // unlike the infringement notice, whose span runs to the end of the text.
        int start = text.indexOf(text1);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The dialog is dismissed before routing, so it is gone when the user returns.
                dialog.dismiss();
                UriRouter.open(VideoReportHelper.this.activity, ConfigManager.getInstance().getCommunitySpecificationPage());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(0xFF0078FF);
            }
        }, start, start + text1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);

        content.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void showNetworkError(){
        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
    }
}
