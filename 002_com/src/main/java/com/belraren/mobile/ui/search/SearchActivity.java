/*
 * Runs the search screen: a keyword that is typed, picked from history or passed in the intent
 * goes through performSearch. performSearch stores the keyword, shows the result container and
 * asks the fragment of the selected tab to search. The screen switches between results on one side
 * and history plus trending topics on the other. The keyword field keeps the last searched text,
 * so a tab change or a login event can run it again. Text changes swap the right-hand cancel icon
 * and turn the search button between finishing the screen and searching.
 */
package com.belraren.mobile.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.belraren.mobile.model.search.TrendInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.personal.CustomViewPager;
import com.belraren.mobile.ui.search.api.SearchApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.config2.AppConfig;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import io.reactivex.disposables.Disposable;
import app.pref.CommonPrefs;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Intent extra whose string, when not empty, is searched once the pager has first been laid
     * out.
     */
    public static final String EXTRA_SEARCH_KEY = "search_key";

    /**
     * Passed to setResult on every way out of the screen: the back button, system back and the
     * cancel button.
     */
    private static final int RESULT_CODE = 12323;
    /**
     * Upper bound on stored keywords; saveSearchHistory drops the oldest as soon as a seventh is
     * added.
     */
    private static final int MAX_HISTORY = 6;

    private EditText searchEditText;
    protected View searchResultContainer;
    private View historyContainer;
    private ListView historyList;
    private TextView clearHistoryButton;
    /**
     * Mirrors historyKeywords for duplicate checks. The list keeps the order, newest first, and is
     * the list the history adapter shows.
     */
    private Set<String> historySet = new HashSet<>();
    private List<String> historyKeywords = new ArrayList<>();
    private String keyword;
    private View trendContainer;
    /**
     * Reassigned by loadHotTopics and fetchHotTopics. TrendAdapter reads this field on every call,
     * so a reassignment appears after notifyDataSetChanged.
     */
    private TrendInfo trendInfo = new TrendInfo();
    private GridView trendGrid;
    private TrendAdapter trendAdapter;

    protected TabLayout tabLayout;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Index of the right-hand drawable in the left, top, right, bottom array returned by
        // getCompoundDrawables.
        final int value = 2;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release at or to the right of the view's right edge minus the icon width
                // counts as a tap on the cancel icon. This listener is attached only while text is
                // present, when cancelIcon is that drawable.
                if (event.getRawX() >= (searchEditText.getRight() - searchEditText.getCompoundDrawables()[value].getBounds().width())) {
                    searchEditText.setText("");
                    setResultMode(true);
                    return true;
                }
            }
            return false;
        }
    };
    private SearchHistoryAdapter historyAdapter;
    private Drawable searchIcon;
    private Drawable cancelIcon;
    protected CustomViewPager viewPager;
    protected SearchPagerAdapter pagerAdapter;

    private void saveSearchHistory() {

        // A duplicate keyword is not added, so it keeps its old place: with history [b, a],
        // searching a leaves the order unchanged.
        if (historySet.add(keyword)) {
            historyKeywords.add(0, keyword);
        }
        // Only one keyword can be added per call, so removing a single entry brings the count back
        // to six.
        if (historySet.size() > MAX_HISTORY) {
            // drop the oldest entry
            String key = historyKeywords.remove(historyKeywords.size() - 1);
            historySet.remove(key);
        }
        // The whole list is saved as a JSON array under search_history, the format that
        // loadSearchHistory parses.
        CommonPrefs.getInstance().putString("search_history", JSON.toJSONString(historyKeywords));

        showSearchHistory();
    }

    private void clearSearchHistory() {
        // Both collections are cleared in place, so the history adapter built on historyKeywords
        // is left empty too. The empty string stored here is read as no history on the next load.
        historySet.clear();
        historyKeywords.clear();
        CommonPrefs.getInstance().putString("search_history", "");
        historyContainer.setVisibility(View.GONE);
    }


    private void searchCurrentTab() {
        if (pagerAdapter != null && tabLayout != null) {
            // Only the selected tab's fragment searches now; the other tabs run the keyword when
            // they are selected, through onTabSelected.
            pagerAdapter.getItem(tabLayout.getSelectedTabPosition()).search(keyword, true);
        }
    }

    private void loadHotTopics() {
        trendInfo = (TrendInfo) CommonPrefs.getInstance().getObject("hot_topic", TrendInfo.class);
        // A cached list with entries is shown as it is, and no request is made. Otherwise the
        // trend panel stays hidden until fetchHotTopics brings results.
        if (trendInfo != null && trendInfo.results.size() > 0) {
            trendAdapter.notifyDataSetChanged();
        } else {
            trendContainer.setVisibility(View.GONE);
            fetchHotTopics();
        }
    }

    /**
     * Nothing is cached under "hot_topic" yet: the trending topics are asked for, kept there and
     * shown while the search results are not.
     */
    private void fetchHotTopics() {
        RetrofitClient.getRetrofit().create(SearchApi.class).getTrendingTopic()
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<TrendInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in disposables so the request can be disposed along with them.
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(TrendInfo info) {
                        // An empty answer leaves the cache and the hidden trend panel as they
                        // were.
                        if (info == null || StringUtils.isEmpty(info.results)) {
                            return;
                        }
                        CommonPrefs.getInstance().putObject("hot_topic", info);
                        trendInfo = info;
                        trendAdapter.notifyDataSetChanged();
                        // Trends appear only while no results are on screen, so a late answer does
                        // not cover a search that is already shown.
                        if (searchResultContainer.getVisibility() != View.VISIBLE) {
                            trendContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void setupViewPager() {
        List<SearchBaseFragment> fragments = new ArrayList<>();
        fragments.add(SearchAllFragment.newInstance());
        fragments.add(SearchUserFragment.newInstance());
        fragments.add(SearchSongFragment.newInstance());
        fragments.add(SearchTopicFragment.newInstance());
        fragments.add(SearchClubFragment.newInstance());
        fragments.add(SearchVideoFragment.newInstance());

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all six fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        String[] titles = getResources().getStringArray(R.array.search_page_titles);

        pagerAdapter.setTitles(titles);
        pagerAdapter.setFragments(fragments);
        // Fragments and titles are set after the adapter was attached, so this notification makes
        // the pager and the tabs pick them up.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // System back always ends the screen with RESULT_CODE instead of the default back
        // handling.
        setResult(RESULT_CODE);
        finish();
    }

    private void loadSearchHistory() {
        String historyString = CommonPrefs.getInstance().getStringValue("search_history");
        if (!StringUtils.isEmpty(historyString)) {
            // The stored JSON array is read back as a plain List of the saved strings, replacing
            // the empty initial list.
            historyKeywords = JSON.parseObject(historyString, List.class);
            historySet.addAll(historyKeywords);

            showSearchHistory();
        }

    }

    private void showSearchHistory() {
        if (historySet.size() > 0) {


            // The adapter is created once, on the list currently in historyKeywords; later changes
            // to that list need only a notification.
            if (historyAdapter == null) {
                historyAdapter = new SearchHistoryAdapter(this, R.layout.item_search_history, R.id.history, historyKeywords);
                historyList.setAdapter(historyAdapter);
            } else {
                historyAdapter.notifyDataSetChanged();
            }

            historyContainer.setVisibility(View.VISIBLE);
        }

    }

    private void setResultMode(boolean showHistory) {
        // Every fragment's previous search is reset, not only the selected one.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            pagerAdapter.getItem(i).resetSearch();
        }

        // With true, the history and trend panels replace the results. With false, only the reset
        // happens and the caller sets the panels.
        if (showHistory) {
            searchResultContainer.setVisibility(View.GONE);
            historyContainer.setVisibility(View.VISIBLE);
            trendContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.back_button).setOnClickListener(view -> {
            setResult(RESULT_CODE);
            finish();
        });

        searchEditText = findViewById(R.id.search_edit_text);
        searchResultContainer = findViewById(R.id.search_result_container);
        historyContainer = findViewById(R.id.history_container);
        historyList = findViewById(R.id.history_list);
        clearHistoryButton = findViewById(R.id.clear_history);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The search action or Enter starts a search. Every editor action returns true, so the
            // event is consumed either way.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                performSearch(searchEditText.getText().toString());
            }
            return true;
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSearchIcon(StringUtils.isEmpty(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearHistoryButton.setOnClickListener(view -> clearSearchHistory());
        // Until the first text change this button cancels; updateSearchIcon replaces its listener
        // and label as the text empties or fills.
        findViewById(R.id.search_button).setOnClickListener(view -> {
            setResult(RESULT_CODE);
            finish();
        });
        searchIcon = ContextCompat.getDrawable(this, R.drawable.ic_search_dark);
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        cancelIcon = ContextCompat.getDrawable(this, R.drawable.ic_search_cancel);
        cancelIcon.setBounds(0, 0, cancelIcon.getIntrinsicWidth(), cancelIcon.getIntrinsicHeight());
        trendContainer = findViewById(R.id.search_trend);
        trendGrid = findViewById(R.id.trend_grid);
        // The adapter and the views above must exist before loadHotTopics, which notifies the
        // adapter or hides the trend panel.
        trendAdapter = new TrendAdapter(getHostActivity());
        trendGrid.setAdapter(trendAdapter);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setNeedTouchScroll(false);

        // The pager adapter must exist before any text change, because updateSearchIcon calls
        // setResultMode, which loops over its pages.
        setupViewPager();

        loadHotTopics();
        loadSearchHistory();


        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        keyword = intent.getStringExtra(EXTRA_SEARCH_KEY);


        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the intent keyword is searched only once,
                // after the first layout.
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (!StringUtils.isEmpty(keyword)) {

                    // Setting the text also switches the button into search mode through
                    // onTextChanged.
                    searchEditText.setText(keyword);
                    historyContainer.setVisibility(View.GONE);
                    trendContainer.setVisibility(View.GONE);
                    performSearch(keyword);
                }

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // After a login the last keyword is searched again; when there is none, there is nothing
        // to redo.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        performSearch(keyword);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchTabSelectEvent(SearchIndex searchIndex) {
        // The position must be one of the pager's tab indexes, from 0 to 5.
        TabLayout.Tab tab = tabLayout.getTabAt(searchIndex.position);
        tab.select();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Without a keyword, changing tabs only changes pages. With one, all fragments are reset
        // and the new tab searches it.
        if (!StringUtils.isEmpty(keyword)) {
            setResultMode(false);
            searchCurrentTab();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    class SearchHistoryAdapter extends ArrayAdapter<String> {
        int layoutResId;

        public SearchHistoryAdapter(@androidx.annotation.NonNull Context context, int resource, int textViewResourceId, @androidx.annotation.NonNull List<String> objects) {
            super(context, resource, textViewResourceId, objects);

            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the listeners below are set again on every call to follow the
            // row's new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.history)).setText(getItem(position));
            convertView.setOnClickListener(view -> {
                String key = historyKeywords.get(position);
                searchEditText.setText(key);
                performSearch(key);
            });
            convertView.findViewById(R.id.remove).setOnClickListener(view -> {
                // The set entry is removed first. The adapter's remove then takes the item out of
                // historyKeywords, the list it shares, before that list is saved.
                historySet.remove(getItem(position));
                remove(getItem(position));
                CommonPrefs.getInstance().putString("search_history", JSON.toJSONString(historyKeywords));
                // Removing the last entry hides the panel, the same as clearing the history.
                if (historySet.size() == 0) {
                    historyContainer.setVisibility(View.GONE);
                }
            });
            return convertView;
        }
    }


    private boolean isValidKeyword(String keyword) {
        // An empty keyword is refused silently; one made only of spaces, such as "   ", shows a
        // toast before it is refused.
        if (!StringUtils.isEmpty(keyword)) {
            if (StringUtils.isEmpty(keyword.trim())) {
                ToastUtils.showLongRes(R.string.search_not_null);
                return false;
            }
            return true;
        }
        return false;
    }

    private void updateSearchIcon(boolean isEmpty) {
        if (isEmpty) {
            searchEditText.setCompoundDrawables(searchIcon, null, null, null);
            // Without text there is no cancel icon, so taps on the right edge must no longer clear
            // anything.
            searchEditText.setOnTouchListener(null);
            ((TextView) findViewById(R.id.search_button)).setText(R.string.cancel);
            findViewById(R.id.search_button).setOnClickListener(view -> {
                setResult(RESULT_CODE);
                finish();
            });
            setResultMode(true);
        } else {
            searchEditText.setCompoundDrawables(searchIcon, null, cancelIcon, null);
            searchEditText.setOnTouchListener(touchListener);
            ((TextView) findViewById(R.id.search_button)).setText(R.string.search);
            findViewById(R.id.search_button).setOnClickListener(view -> {
                AppAnalytics.logEvent(AnalyticsEvents.doSearch, (Bundle) null);
                performSearch(searchEditText.getText().toString());
            });
        }
    }

    private void performSearch(String key) {
        // A key containing this fixed string toggles the global debug info flag and shows its new
        // state, instead of searching.
        if (key.contains("wwssaaddba")) {
            AppConfig.debugInfoEnabled = !AppConfig.debugInfoEnabled;
            ToastUtils.showMessageLonger("Video debug info mode:: " + AppConfig.debugInfoEnabled);
            return;
        }
        if (isValidKeyword(key)) {
            // Old results are reset before the new keyword is stored, and keyword must be set
            // before saveSearchHistory, which reads it.
            setResultMode(false);
            keyword = key;
            saveSearchHistory();
            searchResultContainer.setVisibility(View.VISIBLE);
            // This must follow saveSearchHistory, which has just made the history panel visible.
            historyContainer.setVisibility(View.GONE);
            trendContainer.setVisibility(View.GONE);
            searchCurrentTab();

        }
    }

    private class TrendAdapter extends BaseAdapter {
        private Context context;

        public TrendAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty trend list gives zero rows, so getItem and getView are not asked for
            // any position.
            if (trendInfo == null || StringUtils.isEmpty(trendInfo.results)) {
                return 0;
            }
            return trendInfo.results.size();
        }

        @Override
        public Object getItem(int position) {

            if (!StringUtils.isEmpty(trendInfo.results)) {
                return trendInfo.results.get(position);
            }

            return null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_trend_key, null);
            }

            if (!StringUtils.isEmpty(trendInfo.results)) {
                TextView keyView = convertView.findViewById(R.id.keyword);
                keyView.setText(trendInfo.results.get(position).name);
                // A tap opens the topic by its id, taken from the current trendInfo.
                keyView.setOnClickListener(view -> NavigationUtils.navigateToTopic(SearchActivity.this, trendInfo.results.get(position).id));
            }


            return convertView;
        }
    }


}
