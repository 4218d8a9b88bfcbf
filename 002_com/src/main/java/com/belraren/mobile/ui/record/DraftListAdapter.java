package com.belraren.mobile.ui.record;

import com.belraren.mobile.model.record.DraftInfo;

import java.util.List;

/** The rows of the drafts screen: a draft's description (if any), when it was started (its id is that time) and its length. */
public class DraftListAdapter extends MediaTextListAdapter<DraftInfo> {
    public interface OnDraftClickListener {
        void onDraftClick(DraftInfo draft);
    }

    public DraftListAdapter(OnDraftClickListener listener) {
        super(DraftListAdapter::label, listener::onDraftClick);
    }

    private static String label(DraftInfo draft) {
        String text = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)
                .format(new java.util.Date(Long.parseLong(draft.draftId)));
        if (draft.cutEndTime > draft.cutStartTime) {
            text += String.format(java.util.Locale.US, " · %.1f s", (draft.cutEndTime - draft.cutStartTime) / 1000f);
        }
        return draft.description != null && !draft.description.isEmpty() ? draft.description + "\n" + text : text;
    }

    public void setDrafts(List<DraftInfo> drafts) {
        setItems(drafts);
    }
}
