/*
 * Shows a full-screen dialog listing the to-tail history log of one topic. The constructor builds
 * the list views, wires the close button and starts a single network fetch for the topic id. The
 * result either fills the adapter and scrolls to the last row, or, when empty or failing, shows a
 * toast and dismisses the dialog. The fetch is added to a CompositeDisposable that onStop
 * disposes, so a pending request does not outlive the dialog.
 */
package com.belraren.mobile.ui.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.internal.AuditActionInfo;
import com.belraren.mobile.model.internal.VideoToTailInfo;
import com.belraren.mobile.ui.video.VideoApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TopicVideoToTailHistoryDialog extends BaseDialog implements View.OnClickListener {

    private List<AuditActionInfo.ActionInfo> actionList;

    HistoryLogAdapter logAdapter;
    LinearLayoutManager layoutManager;
    private RecyclerView logList;


    /**
     * Disposed in onStop; a disposed CompositeDisposable disposes anything added later, and the
     * fetch starts only from the constructor, so a dialog shown again after stopping does not
     * reload.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private String topicId;

    public TopicVideoToTailHistoryDialog(Context context, String topicId) {
        super(context);
        setContentView(R.layout.dialog_topic_video_to_tail_history);
        this.topicId = topicId;

        if (null != getWindow()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            getWindow().setAttributes(layoutParams);
        }
        // initViews must run before loadHistory, because the success callback uses logAdapter and
        // layoutManager; topicId is stored first because the request reads it.
        initViews();
        bindListeners();
        loadHistory();
    }

    private void loadHistory() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_close).setVisibility(View.VISIBLE);

        RetrofitClient.getRetrofit().create(VideoApi.class)
                .fetchTailLog(topicId)
                .compose(SchedulerTransformers.singleSchedulers())
                .doOnSubscribe(c -> disposables.add(c))
                .subscribe(new GeneralDataObserver<VideoToTailInfo>() {
                    @Override
                    public void handleValue(VideoToTailInfo videoToTailInfo) {
                        findViewById(R.id.loading_view).setVisibility(View.GONE);

                        // A null or empty log list counts as no data: the dialog closes after a
                        // toast instead of showing an empty list.
                        if (null == videoToTailInfo.logs || videoToTailInfo.logs.size() == 0) {
                            ToastUtils.showCustomLongRes(R.string.internal_audit_log_no_data);
                            dismiss();
                        } else {
                            logAdapter.setLogs(videoToTailInfo.logs);
                            // The layout manager's item count comes from the adapter, so after 5
                            // logs are set it scrolls to position 4, the last one.
                            layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
                        }
                    }

                    @Override
                    public void notifyError(String s) {
                        // On either error path the loading view is left visible, since the dialog
                        // is dismissed right after.
                        ToastUtils.showCustomLongRes(R.string.unknown_error);

                        dismiss();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtils.showCustomLongRes(R.string.request_fail);

                        dismiss();
                    }
                });

    }

    private void initViews() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_log_container).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_close).setOnClickListener(this);

        logAdapter = new HistoryLogAdapter();
        logList = findViewById(R.id.rv_log_history);
        logList.setAdapter(logAdapter);
        layoutManager = new LinearLayoutManager(getContext());
        // With stackFromEnd, a list shorter than the screen sits at the bottom, and without
        // reverse layout the last log is drawn lowest.
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(true);
        logList.setLayoutManager(layoutManager);
    }

    private void bindListeners() {
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != disposables) {
            disposables.dispose();
        }
    }

    class HistoryLogAdapter extends RecyclerView.Adapter<HistoryLogAdapter.HistoryLogViewHolder> {

        List<VideoToTailInfo.HistoryLog> logs = new ArrayList<>();

        /**
         * Copies the given logs into the adapter's own list, so later changes to the caller's list
         * are not seen, then redraws every row.
         */
        void setLogs(List<VideoToTailInfo.HistoryLog> targetLogs) {
            logs.clear();
            logs.addAll(targetLogs);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return logs.size();
        }

        @Override
        public HistoryLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_topic_video_to_tail_log, null);
            return new HistoryLogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryLogViewHolder historyLogViewHolder, int i) {
            historyLogViewHolder.bind(logs.get(i));
        }

        class HistoryLogViewHolder extends RecyclerView.ViewHolder {

            TextView dateView;
            TextView actionView;
            TextView operatorView;

            public HistoryLogViewHolder(View view) {
                super(view);
                dateView = view.findViewById(R.id.tv_date);
                actionView = view.findViewById(R.id.tv_action);
                operatorView = view.findViewById(R.id.tv_user);
            }

            void bind(VideoToTailInfo.HistoryLog log) {
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // update_time is in seconds; multiplying by 1000L gives milliseconds as a long, so
                // 90 becomes 90000. The result is formatted in the device's default time zone and
                // locale.
                dateView.setText(utcFormat.format(new Date(log.update_time * 1000L)));
                actionView.setText(log.reason);
                // The operator text comes from a string resource that takes the nickname as its
                // format argument.
                String operator = operatorView.getResources().getString(R.string.topic_video_to_tail_history_log_operator, log.nickname);
                operatorView.setText(operator);
            }
        }
    }
}
