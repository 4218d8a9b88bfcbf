/*
 * Saves a ShareDraft through a SaveRecordStep and shows its progress. A non-cancelable dialog is
 * shown when the step starts and dismissed on success or failure, and each outcome is followed by
 * its own short toast. The step and the model are handed together to EffectBinder.bind.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;

import com.belraren.mobile.ui.record.model.ShareDraft;
import com.belraren.mobile.ui.record.EffectBinder;
import com.belraren.mobile.ui.record.flow.step.SaveRecordStep;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.shortvideo.R;

public class WatermarkExportHelper {

    public static void export(Context context, ShareDraft model) {
        // Created before the step so all three callbacks share this one dialog and the context
        // captured from the caller.
        ProgressDialog progressDialog = new ProgressDialog(context);
        SaveRecordStep saveRecordStep = new SaveRecordStep(new SaveRecordStep.SaveCallbacks() {

            @Override
            public void onStart() {
                progressDialog.setCancelable(false);
                progressDialog.setLoadingText(context.getString(R.string.processing));
                progressDialog.show();
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                ToastUtils.showCustomShortRes(R.string.export_without_watermark_success);
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                ToastUtils.showCustomShortRes(R.string.export_without_watermark_failed);
            }
        });
        new EffectBinder().bind(saveRecordStep, model);
    }
}
