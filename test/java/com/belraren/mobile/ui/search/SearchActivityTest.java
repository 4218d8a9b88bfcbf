/*
 * Drives the search screen in two ways: built directly with Robolectric.buildActivity, and reached
 * from the Discover tab of a Home screen started through ProgramRunner. History is read from the
 * history ListView's adapter and is kept in CommonPrefs under "search_history", so screens built
 * later see what earlier ones left. Screens that load from the backend are polled, either with the
 * local waitFor, which idles the main looper between checks, or with ScreenSupport.await. The last
 * test drives SearchTopicAdapter alone and binds a view holder that was made before the keyword
 * changed.
 */
package com.belraren.mobile.ui.search;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.topic.TopicActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.function.BooleanSupplier;

/**
 * Search history: each search goes first in the list, blanks are not kept, at most six stay,
 * the list is there again on the next visit, and clearing empties it. Hot topics come from the
 * backend replacement and open their topic; a search fills each result tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class SearchActivityTest {

    /**
     * Sets the text and fires the keyboard's search action on the box, so the activity's own
     * editor-action handling runs as it does for a real search key.
     */
    private static void search(SearchActivity activity, String key) {
        EditText box = activity.findViewById(R.id.search_edit_text);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView history(SearchActivity activity) {
        return activity.findViewById(R.id.history_list);
    }

    @Test
    public void historyKeepsTheLastSixSearchesAcrossVisits() {
        // This test builds the screen without the app's start-up, so the storage context is set
        // and Fresco is initialized here by hand.
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // as LangApplication.onCreate does (ImageLoaderHelper with Fresco)
        com.facebook.drawee.backends.pipeline.Fresco.initialize(RuntimeEnvironment.getApplication());
        // Starting from an empty history keeps the counts below independent of earlier tests.
        app.pref.CommonPrefs.getInstance().putString("search_history", ""); // as clearing it does
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(first, "cats");
        search(first, "   ");
        search(first, "dogs");
        // The blank search is dropped, so three searches leave two entries, newest first: dogs,
        // then cats.
        assertEquals(2, history(first).getAdapter().getCount());
        assertEquals("dogs", history(first).getAdapter().getItem(0));
        assertEquals("cats", history(first).getAdapter().getItem(1));
        for (String key : new String[]{"k1", "k2", "k3", "k4", "k5"}) {
            search(first, key);
        }
        // Five more searches make seven entries (k5, k4, k3, k2, k1, dogs, cats); only six stay,
        // so cats, the oldest, falls off.
        assertEquals(6, history(first).getAdapter().getCount());
        assertEquals("k5", history(first).getAdapter().getItem(0));

        // A fresh activity reads the saved list, where dogs is now last, at index 5.
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(6, history(second).getAdapter().getCount());
        assertEquals("dogs", history(second).getAdapter().getItem(5));

        // Clearing in the second screen hides the container, and the third screen built afterwards
        // finds nothing saved either.
        second.findViewById(R.id.clear_history).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.history_container).getVisibility());
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, third.findViewById(R.id.history_container).getVisibility());
    }

    /**
     * Checks up to 1000 times, 10 ms apart (about ten seconds), and idles the main looper after
     * each sleep so posted callbacks and responses can run; if done still fails at the end, the
     * assertion fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen as a caller opens it (NavigationUtils.navigateToSearchForResult: "search_key"). */
    private static SearchActivity open() throws Exception {
        ShellTestSupport.backend();
        // The extra is present but holds a null String, so the screen opens with no key to search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.EXTRA_SEARCH_KEY, (String) null);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void hotTopicsAreFetchedShownAndOpenTheirTopic() throws Exception {
        SearchActivity activity = open();
        AbsListView trends = activity.findViewById(R.id.trend_grid);
        // The grid fills once the hot-topic fetch returns its three entries.
        waitFor(() -> trends.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_trend).getVisibility());
        // getView with no convertView builds a new row from the adapter, and its keyword view
        // carries the click handler pressed next.
        View first = trends.getAdapter().getView(0, null, trends);
        first.findViewById(R.id.keyword).performClick();
        // getNextStartedActivity reads the intent the click fired from the shadow, without running
        // the topic screen.
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertTrue(topic.getLongExtra(TopicActivity.EXTRA_TOPIC_ID, -1) > 0);
        // kept for the next visit
        assertEquals(3, ((AbsListView) open().findViewById(R.id.trend_grid)).getAdapter().getCount());
    }

    /** Types into the Discover tab's search bar and presses search on the keyboard; the search screen opens. */
    private static SearchActivity searchFromDiscover(MainActivity main, String key) throws Exception {
        // The Discover tab is the fragment tagged "main_tab_4"; its view and search bar may not
        // exist yet, so the bar is awaited.
        com.belraren.mobile.ui.discovery.DiscoveryFragment discover = (com.belraren.mobile.ui.discovery.DiscoveryFragment)
                main.getSupportFragmentManager().findFragmentByTag("main_tab_4");
        EditText bar = ScreenSupport.await(() -> discover.getView().findViewById(R.id.discovery_search_bar));
        bar.setText(key);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // ScreenSupport.started gives the search screen that Home fired, and ProgramRunner.start
        // runs it so the returned screen is live.
        return (SearchActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                ScreenSupport.started(main, SearchActivity.class));
    }

    @Test
    public void aSearchFromTheDiscoverBarFillsUsersVideosMusicAndTopics() throws Exception {
        ShellTestSupport.backend();
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        // The finally block closes every screen ProgramRunner started even when an assertion
        // fails, so none is left open for the next test.
        try {
            // Switching to the Discover tab is what creates the fragment that searchFromDiscover
            // looks up.
            ScreenSupport.click(main.findViewById(R.id.discovery_layout));
            // an empty query is refused: the search screen opens on its hot topics, searching nothing
            SearchActivity empty = searchFromDiscover(main, "");
            assertTrue(empty.findViewById(R.id.search_result_container).getVisibility() != View.VISIBLE);
            empty.finish();

            SearchActivity activity = searchFromDiscover(main, "o");
            // The query "o" is already the first entry in the new screen's history.
            assertEquals("o", history(activity).getAdapter().getItem(0));
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            // Each tab is selected before its fragment is polled; the fragment's adapter may still
            // be null, so waitFor checks for null before counting data.
            for (int i = 0; i < activity.pagerAdapter.getCount(); i++) {
                tabs.getTabAt(i).select();
                SearchBaseFragment tab = activity.pagerAdapter.getItem(i);
                waitFor(() -> tab.adapter != null && tab.adapter.getDataCount() > 0);
            }
            // The last tab's videos: a row shows its cover and the author's avatar at their size, and opens the player.
            SearchBaseFragment videos = activity.pagerAdapter.getItem(activity.pagerAdapter.getCount() - 1);
            // The first row is awaited because the list lays out children only after its data is
            // bound.
            View row = ScreenSupport.await(() -> videos.recyclerView.getChildAt(0));
            // Sizes above 1 px show the cover and avatar were laid out at real sizes instead of
            // being left collapsed.
            assertTrue(row.findViewById(R.id.cover).getHeight() > 1 && row.findViewById(R.id.author_head).getWidth() > 1);
            ScreenSupport.tap(row);
            ScreenSupport.started(activity, com.belraren.mobile.ui.video.VideoActivity.class);
        } finally {
            ProgramRunner.closeAll();
        }
    }

    /** Ava carries a user label (on her avatar and by her name): her row under All and under Users shows it, sized to its picture. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the label's picture is decoded
    public void aUserRowShowsTheUsersLabel() throws Exception {
        ShellTestSupport.backend();
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        try {
            ScreenSupport.click(main.findViewById(R.id.discovery_layout));
            SearchActivity activity = searchFromDiscover(main, "Ava");
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            // Only the first two tabs are checked; in each, the await returns null until the list
            // exists and holds a view with the text Ava, and rowOf gives that view's row.
            for (int i = 0; i < 2; i++) {
                tabs.getTabAt(i).select();
                SearchBaseFragment tab = activity.pagerAdapter.getItem(i);
                View row = ScreenSupport.rowOf(ScreenSupport.await(() -> tab.recyclerView == null ? null : ScreenSupport.findText(tab.recyclerView, "Ava")));
                for (int label : new int[]{R.id.avatar_label, R.id.nick_label}) {
                    com.facebook.drawee.view.SimpleDraweeView view = row.findViewById(label);
                    // Each label is awaited until its image is set and its width is exactly three
                    // times its height.
                    ScreenSupport.await(() -> view.getHierarchy().hasImage() && view.getWidth() == 3 * view.getHeight());
                }
            }
        } finally {
            ProgramRunner.closeAll();
        }
    }

    /** A topic row made during one search and reused for the next highlights the new keyword. */
    @Test
    public void aReusedTopicRowHighlightsTheNewKeyword() {
        SearchTopicAdapter adapter = new SearchTopicAdapter(RuntimeEnvironment.getApplication());
        // The holder is created while the keyword is Cat and bound after it changes to Dog, so the
        // binding has to use the adapter's current keyword, not one taken when the row was made.
        adapter.search("Cat");
        androidx.recyclerview.widget.RecyclerView.ViewHolder row =
                adapter.createDataViewHolder(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.search("Dog");
        com.belraren.mobile.model.search.SearchTopicInfo.TopicResult topic = new com.belraren.mobile.model.search.SearchTopicInfo.TopicResult();
        topic.name = "dog days";
        // The adapter is given a single topic, dog days, which is the one bound at position 0.
        adapter.bindResult(new SearchBaseAdapter.ValueHolder<>(new com.belraren.mobile.model.search.SearchTopicInfo(java.util.List.of(topic))), true);
        adapter.bindDataViewHolder(row, 0);
        android.text.Spanned name = (android.text.Spanned) ((android.widget.TextView) row.itemView.findViewById(R.id.topic_desc)).getText();
        // Spans over the first three characters, "dog", are read, and the last one found must
        // carry the highlight colour #fff13f.
        android.text.style.ForegroundColorSpan[] spans = name.getSpans(0, 3, android.text.style.ForegroundColorSpan.class);
        assertTrue(spans.length > 0);
        assertEquals(android.graphics.Color.parseColor("#fff13f"), spans[spans.length - 1].getForegroundColor());
    }
}
