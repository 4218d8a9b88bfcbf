/*
 * Drives CenterItemSelector with three feed cards whose window bounds are fixed, and a list stub
 * that reports a fixed visible rect and positions 0 to 2. selectItem sets the first card, and
 * onScrolled then picks the card with the largest overlap. A hand-written selection listener
 * records every selected card and every state change in order, so the test can check both the new
 * choice and the card it pauses. The texture host and item-action listeners are WallTestSupport
 * proxies that answer with default values.
 */
package com.belraren.mobile.ui.wall.callback;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.mobile.ui.wall.view.TextureHost;
import com.belraren.mobile.ui.wall.view.WallListAccess;
import com.belraren.mobile.ui.wall.view.adapter.FeedVideoViewHolder;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The card that plays is the one with the most height inside the list's window; the card it
 * replaces is paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class CenterItemSelectorTest {

    /**
     * Every card passed to onItemSelected, in call order.
     */
    private final List<FeedVideoViewHolder> selected = new ArrayList<>();
    /**
     * Every card passed to onItemStateChanged, whatever the pause flag was.
     */
    private final List<FeedVideoViewHolder> paused = new ArrayList<>();

    /**
     * The card is inflated with attachToRoot false, so it is never added to the throwaway parent.
     * Overriding getWindowBounds hands the selector the given rect without any layout or
     * scrolling.
     */
    private FeedVideoViewHolder card(Activity activity, Rect bounds) {
        List<String> calls = new ArrayList<>();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_feed, new FrameLayout(activity), false);
        return new FeedVideoViewHolder(view, (TextureHost) WallTestSupport.listener(calls, TextureHost.class),
                (WallItemActionListener) WallTestSupport.listener(calls, WallItemActionListener.class)) {
            @Override
            public Rect getWindowBounds() {
                return bounds;
            }
        };
    }

    @Test
    public void mostVisibleCardIsSelectedAndTheOldOnePaused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Window 100..900: the first card shows 300 px, the second 400 px, the third 100 px.
        FeedVideoViewHolder[] cards = {
                card(activity, new Rect(0, 50, 100, 400)),
                card(activity, new Rect(0, 400, 100, 800)),
                card(activity, new Rect(0, 800, 100, 1100))};
        WallListAccess list = new WallListAccess() {
            public Rect getVisibleRect() { return new Rect(0, 100, 100, 900); }
            public int getFirstVisiblePosition() { return 0; }
            public int getLastVisiblePosition() { return 2; }
            // Positions map straight into the array, so the selector can only ask for 0 to 2, the
            // range the two position methods report.
            public RecyclerView.ViewHolder findViewHolder(int position) { return cards[position]; }
        };
        CenterItemSelector selector = new CenterItemSelector(new ItemSelectionListener() {
            public void onItemSelected(FeedVideoViewHolder holder) { selected.add(holder); }
            public void onItemStateChanged(FeedVideoViewHolder holder, boolean isPausePlaying) { paused.add(holder); }
        }, list);

        // This makes card 0 the current card before any scroll, which gives the first entry in
        // selected.
        selector.selectItem(0, true);
        // The stubbed bounds don't move, so the choice rests only on each card's height clipped to
        // the window: 400-100, 800-400 and 900-800. The second card wins.
        selector.onScrolled(new RecyclerView(activity), 0, 10);

        assertEquals(2, selected.size());
        assertSame(cards[0], selected.get(0));
        assertSame(cards[1], selected.get(1));
        // The last state change goes to the card that lost the selection, not to the new one.
        assertSame(cards[0], paused.get(paused.size() - 1));

        // Scrolling again inside the same best card sends nothing more.
        selector.onScrolled(new RecyclerView(activity), 0, 10);
        assertEquals(2, selected.size());
    }
}
