package com.belraren.mobile.ui.record;

import com.belraren.mobile.ui.record.flow.status.RecordStatus;
import com.belraren.mobile.ui.record.flow.step.Step;
import com.belraren.mobile.ui.record.model.ShareDraft;

/**
 * Binds a recorded draft to a step chain: the chain starts with the draft's RecordStatus.
 */
public class EffectBinder {

    public void bind(Step step, ShareDraft model) {
        step.execute(new RecordStatus(model));
    }
}
