/*
 * Shows a full-width dialog listing the audit actions logged for one recording. The constructor
 * inflates the layout, binds the views and the close button, then starts the request, so at first
 * only the loading view is visible. A non-empty log goes to setAuditInfo, which fills the list
 * through ActionAdapter and reveals the log and the close button. An empty log or either error
 * callback shows a toast and dismisses. The request's Disposable is held until onStop disposes it,
 * so a reply that arrives after the dialog stops is not delivered.
 */
package com.belraren.mobile.ui.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belraren.mobile.model.internal.AuditActionInfo;
import com.belraren.mobile.ui.video.VideoApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;

import java.util.List;

public class VideoAuditDialog extends BaseDialog implements View.OnClickListener {
    private ListView actionList;
    private String recordingId;
    /**
     * loadAuditLog passes every subscription to this holder, and onStop is the only place that
     * calls disposables.dispose().
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private List<AuditActionInfo.ActionInfo> actions;

    public VideoAuditDialog(Context context, String recordingId) {
        super(context);
        setContentView(R.layout.dialog_video_audit);
        this.recordingId = recordingId;
        // The width change is skipped when there is no window; MATCH_PARENT stretches the dialog
        // across the full width.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }
        // bindViews must run before loadAuditLog, because the reply path reaches showActionList,
        // which uses actionList.
        bindViews();
        bindListeners();
        loadAuditLog();
    }

    private void loadAuditLog() {
        // The container and the close button stay hidden until showActionList swaps them with the
        // loading view.
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        findViewById(R.id.audit_log_container).setVisibility(View.GONE);
        findViewById(R.id.btn_close).setVisibility(View.GONE);

        RetrofitClient.getRetrofit().create(VideoApi.class)
                .fetchAuditActionLog(recordingId)
                .compose(SchedulerTransformers.singleSchedulers())
                .doOnSubscribe(disposable -> {
                    disposables.add(disposable);
                })
                .subscribe(new GeneralDataObserver<AuditActionInfo>() {
                    @Override
                    public void handleValue(AuditActionInfo model) {
                        // A null or empty action_log counts as no data: the dialog closes with a
                        // toast instead of showing an empty list.
                        if (model.action_log == null || model.action_log.size() == 0) {
                            ToastUtils.showCustomLongRes(R.string.internal_audit_log_no_data);
                            dismiss();
                        } else {
                            setAuditInfo(model);
                        }
                    }

                    @Override
                    public void notifyError(String error) {
                        // Both error paths close the dialog after a toast, so a failed request
                        // does not leave the spinner showing.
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

    private void bindViews() {
        actionList = findViewById(R.id.action_list);
    }

    private void bindListeners() {
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    private void showActionList() {
        // An adapter is set only for a non-empty list; because setAuditInfo is public, a caller's
        // empty list still reveals the container, just with no rows.
        if (actions != null && actions.size() > 0) {
            ActionAdapter adapter = new ActionAdapter(getContext(), R.layout.item_audit_action, actions);
            actionList.setAdapter(adapter);
        }
        findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
        findViewById(R.id.audit_log_container).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Once disposed, the composite also disposes anything that is added to it later.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    class ActionAdapter extends ArrayAdapter<AuditActionInfo.ActionInfo> {
        /**
         * Holds its own copy of the row layout id, because getView inflates the rows itself.
         */
        int layoutResId;

        public ActionAdapter(@androidx.annotation.NonNull Context context, int resource,
                @androidx.annotation.NonNull List<AuditActionInfo.ActionInfo> objects) {
            super(context, resource, objects);
            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and a row is inflated only when none is given; both texts
            // are set on every call, so a reused row never keeps an old item's time or action.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            }
            TextView timeTextView = convertView.findViewById(R.id.time);
            timeTextView.setText(getItem(position).time);

            TextView actionTextView = convertView.findViewById(R.id.action);
            actionTextView.setText(getItem(position).action);

            return convertView;
        }
    }

    /**
     * Replaces the held actions with info.action_log and redraws the list; info must not be null.
     */
    public void setAuditInfo(AuditActionInfo info) {
        actions = info.action_log;
        showActionList();
    }
}
