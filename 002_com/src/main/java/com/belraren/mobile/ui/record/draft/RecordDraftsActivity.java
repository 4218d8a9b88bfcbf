/*
 * Lists the drafts DraftManager holds and reopens one in the video editor. The list is filled in
 * onCreate and again on every DraftsUpdatedEvent, each time replacing the adapter's rows with
 * DraftManager's current list. Tapping a row marks that draft as current, then opens the editor
 * with the draft's file, music, club and place.
 */
package com.belraren.mobile.ui.record.draft;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.record.DraftInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.record.DraftListAdapter;
import com.belraren.mobile.ui.record.VideoEditorActivityParams;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.Subscribe;

import app.util.NavigationUtils;

/**
 * The saved drafts (NavigationUtils.navigateToRecordDrafts), newest first; a draft opens again in
 * the editor, where it can be edited, saved again or published.
 */
public class RecordDraftsActivity extends BaseActivity {
    private DraftListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        ((TextView) findViewById(R.id.media_list_title)).setText(R.string.record_drafts_title);
        RecyclerView list = findViewById(R.id.media_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before load(), which writes into it; each row calls back into
        // openDraft.
        adapter = new DraftListAdapter(this::openDraft);
        list.setAdapter(adapter);
        load();
    }

    @Subscribe
    public void onDraftsUpdated(DraftsUpdatedEvent event) {
        // A plain @Subscribe method runs on the thread that posted the event, which may not be the
        // main thread, so the reload is moved there before it touches the adapter.
        runOnUiThread(this::load);
    }

    private void load() {
        adapter.setDrafts(DraftManager.getInstance().getDrafts());
    }

    private void openDraft(DraftInfo draft) {
        // This is set before navigating, so the draft is already current when the editor opens.
        DraftManager.getInstance().setCurrentDraft(draft);
        VideoEditorActivityParams params = new VideoEditorActivityParams.Builder(UIPage.RECORD_DRAFT)
                .setUrl(draft.currentPath)
                .setBGMInfo(draft.bgmInfo2)
                .setClubInfo(draft.clubInfo)
                .setPlaceInfo(draft.placeInfo)
                .build();
        NavigationUtils.navigateToVideoEditor(this, params);
    }
}
