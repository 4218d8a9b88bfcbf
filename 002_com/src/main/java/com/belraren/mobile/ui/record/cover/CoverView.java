/*
 * A frame view that shows a horizontal RecyclerView of covers backed by VideoEditAdapter.
 * setEditInfo hands each VideoEditInfo to the adapter, and showCovers and hideCovers toggle the
 * list. Only the AttributeSet constructor inflates the layout and creates the list and adapter.
 * The other methods therefore rely on the view being built from XML.
 */
package com.belraren.mobile.ui.record.cover;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belraren.mobile.ui.record.thumb.VideoEditAdapter;
import com.belraren.mobile.ui.record.thumb.VideoEditInfo;
import com.belraren.shortvideo.R;

/**
 * Horizontal strip of covers backed by VideoEditAdapter.
 */
public class CoverView extends FrameLayout {

    private RecyclerView recyclerView;
    private VideoEditAdapter coverAdapter;

    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attach set to true places the layout's views directly under this frame,
        // so findViewById can find the list.
        LayoutInflater.from(context).inflate(R.layout.layout_cover_view, this, true);
        recyclerView = findViewById(R.id.cover_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        coverAdapter = new VideoEditAdapter(context);
        recyclerView.setAdapter(coverAdapter);
    }

    public void showCovers() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void hideCovers() {
        // GONE, unlike INVISIBLE, also gives up the list's layout space.
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Each call passes one info object straight to the adapter's addItem.
     */
    public void setEditInfo(VideoEditInfo info) {
        coverAdapter.addItem(info);
    }
}
