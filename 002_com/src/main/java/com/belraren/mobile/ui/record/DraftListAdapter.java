package com.belraren.mobile.ui.record;

import com.belraren.mobile.model.record.DraftInfo;

import java.util.List;

/** The rows of the drafts screen: a draft's description, else its id. */
public class DraftListAdapter extends MediaTextListAdapter<DraftInfo> {
    public interface OnDraftClickListener {
        void onDraftClick(DraftInfo draft);
    }

    public DraftListAdapter(OnDraftClickListener listener) {
        super(draft -> draft.description != null && !draft.description.isEmpty() ? draft.description : draft.draftId,
                listener::onDraftClick);
    }

    public void setDrafts(List<DraftInfo> drafts) {
        setItems(drafts);
    }
}
