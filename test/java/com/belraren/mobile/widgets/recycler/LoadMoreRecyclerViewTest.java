package com.belraren.mobile.widgets.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list on the load-more adapter asks for its next page once its end is on screen, and only
 * while the previous page is not still loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadMoreRecyclerViewTest {

    /** A page of plain text rows. */
    static class RowsAdapter extends LoadMoreAdapter {
        final List<String> rows = new ArrayList<>();

        RowsAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected int getDataCount() {
            return rows.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup container, int itemViewType) {
            TextView view = new TextView(container.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }
    }

    private void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void reachingTheEndAsksForTheNextPageOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RowsAdapter adapter = new RowsAdapter(activity);
        for (int i = 0; i < 20; i++) {
            adapter.rows.add("row " + i);
        }
        list.setAdapter(adapter);
        activity.setContentView(list);
        int[] asked = {0};
        list.setOnLoadMoreListener(() -> asked[0]++);
        // The first page came back with more to come.
        list.setLoadFinish(LoadMoreRecyclerView.STATE_LOADING);
        layout(list);

        // The top of the list: nothing is asked for.
        list.scrollBy(0, 10);
        assertEquals(0, asked[0]);

        // The loading row at the end comes into view: the next page is asked for.
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, asked[0]);

        // Still at the end while that page loads: no second request.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertEquals(1, asked[0]);

        // The page arrived with more to come: at the end again, the page after is asked for.
        for (int i = 20; i < 40; i++) {
            adapter.rows.add("row " + i);
        }
        adapter.notifyDataRangeInserted(20, 20);
        list.setLoadFinish(LoadMoreRecyclerView.STATE_LOADING);
        layout(list);
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, asked[0]);
    }

    @Test
    public void theLastPageStopsTheRequests() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RowsAdapter adapter = new RowsAdapter(activity);
        for (int i = 0; i < 20; i++) {
            adapter.rows.add("row " + i);
        }
        list.setAdapter(adapter);
        activity.setContentView(list);
        int[] asked = {0};
        list.setOnLoadMoreListener(() -> asked[0]++);
        // The server said this was the last page.
        list.setLoadFinish(LoadMoreRecyclerView.STATE_FAILED);
        layout(list);

        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        assertEquals(0, asked[0]);
    }

    @Test
    public void theFooterFollowsTheData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RowsAdapter adapter = new RowsAdapter(activity);
        adapter.rows.add("a");
        adapter.rows.add("b");
        // Two data rows and the loading row after them.
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(1));
        FrameLayout parent = new FrameLayout(activity);
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(2)) instanceof FooterViewHolder);
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).itemView instanceof TextView);
    }
}
