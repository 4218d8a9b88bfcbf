/*
 * Shows a music list to pick from, in one of three modes set by the SelectMusicFragmentParams in
 * the arguments: a category's songs, keyword search results, or a default list whose sections the
 * adapter switches between. initViews reads the arguments and builds the search bar, the title
 * bar, the refresh list and the MusicListAdapter; onCreateView then starts the first load for the
 * mode. Remote loads keep the value of the shared lastRequestTime and drop their callbacks once a
 * newer request or a section change has replaced it. The per-mode page counters advance only after
 * a page arrives, so after a failure the next load-more asks for the same page again.
 */
package com.belraren.mobile.ui.music;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.model.music.PopularMusic;
import com.belraren.mobile.model.music.MusicListData.MusicData;
import com.belraren.mobile.model.music.MusicSearchData;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.input.KeyboardAwareLinearLayout;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.repository.PopularMusicRepository;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on rootView in initViews for both keyboard events; both callbacks are empty.
 */
public class SelectMusicFragment extends BaseFragment implements KeyboardAwareLinearLayout.OnKeyboardShownListener
        , KeyboardAwareLinearLayout.OnKeyboardHiddenListener {
    private static final String TAG = SelectMusicFragment.class.getSimpleName();

    /**
     * Bundle key under which the caller of newInstance must store a SelectMusicFragmentParams;
     * initViews casts the value read from it.
     */
    public final static String EXTRA_SELECT_MUSIC = "extra_select_music";
    private KeyboardAwareLinearLayout rootView;
    private MusicListAdapter adapter;
    private RefreshRecyclerView refreshLayout;
    /**
     * Next page to fetch for the category list and the collection section. Each is set to the
     * returned page plus one only after a successful response, and is reset to 1 by a refresh or a
     * section change.
     */
    private int categoryPageNo = 1, collectionPageNo = 1, FIRST_PAGE = 1;
    /**
     * Next search page; resetSearchPage sets it back to FIRST_PAGE when the keyword changes or a
     * new search starts.
     */
    private int searchPageNo = FIRST_PAGE;
    private MusicCutLayout cutLayout;
    private long videoLength;
    private boolean fromVideoCut;

    private String categoryId, searchText;
    private EditText searchBar;
    private LinearLayout searchLayout;
    private SimpleTitleBar titleBar;
    /**
     * The screen that opened this one, and the mode shown here. toPage picks the title bar or the
     * search bar, the first load, and what refresh and load-more do. Both stay null without
     * arguments, which selects the default list.
     */
    private UIPage fromPage, toPage;

    /**
     * Trimmed keyword of the last search request. Load-more compares against it so that a changed
     * keyword restarts at page one.
     */
    private String lastSearchText;
    /**
     * Token shared by every request kind. A request keeps the value it saw, and its callbacks
     * return early if the field has changed since, so a late reply from an older query or section
     * can't overwrite the list.
     */
    private long lastRequestTime;
    private Drawable searchIcon;
    private Drawable cancelIcon;

    /**
     * Fetches one page of ten results for the trimmed keyword. With more false, or with a keyword
     * that differs from lastSearchText, it restarts at page one and empties the list first;
     * otherwise it asks for searchPageNo. Example: after pages 1 and 2 of "rain" arrive,
     * searchPageNo is 3; editing the keyword to "rainy" and scrolling resets the search to page 1.
     */
    private void searchMusic(boolean more) {
        // The spinner starts before the keyword check, so the empty-keyword return below has to
        // stop it again.
        refreshLayout.setRefreshing(true);
        if (!hasSearchKeyword()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        String text = searchBar.getText().toString().trim();
        if (!more || !TextUtils.equals(lastSearchText, text)) {
            resetSearchPage();
        }

        LogUtils.debug(TAG, "requestSearchMusic : " + searchPageNo);
        lastRequestTime = System.currentTimeMillis();
        final long requestTime = lastRequestTime;
        lastSearchText = text;
        // Captured so the callbacks work with the page actually requested, even if searchPageNo
        // changes meanwhile.
        final int pageNo = searchPageNo;
        RetrofitClient.getRetrofit().create(MusicApi.class)
                .searchSongs(lastSearchText, pageNo, 10)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<MusicSearchData>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(MusicSearchData data) {
                        // The spinner stops before the staleness check, so even a superseded reply
                        // ends the refresh animation.
                        refreshLayout.setRefreshing(false);
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        if (data == null) {
                            LogUtils.error(TAG, "data == null");
                            // With no body on the first page, the list shows state 2 with the
                            // no-result text. On a later page it shows state 1 and keeps the rows
                            // already loaded.
                            if (pageNo == 1) {
                                refreshLayout.setLoadFinish(2,
                                        getString(R.string.no_search_result));
                            } else {
                                refreshLayout.setLoadFinish(1);
                            }
                            return;
                        }

                        // A null result list becomes an empty one, so the adapter always receives
                        // a list.
                        if (data.results == null) {
                            data.results = new ArrayList<>();
                        }
                        // pageNo == 1 tells the adapter whether this is the first page of the
                        // query.
                        adapter.setSongs(data.results, (pageNo == 1));
                        adapter.notifyDataSetChanged();
                        // Advances from the captured page rather than from the field, so the
                        // counter moves only to one past the page that arrived.
                        searchPageNo = pageNo + 1;
                        if (data.has_more) {
                            refreshLayout.setLoadFinish(0);
                        } else {
                            // With no further pages, an adapter that still holds no rows gets the
                            // no-result text instead of state 1.
                            if (adapter.getDataCount() == 0) {
                                refreshLayout.setLoadFinish(2,
                                        getString(R.string.no_search_result));
                            } else {
                                refreshLayout.setLoadFinish(1);
                            }
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        refreshLayout.setRefreshing(false);
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        LogUtils.error(TAG, "requestSearchMusic : " + message);
                        // Errors and failures both end in state 3. The page counter is left
                        // unchanged, so the next load-more asks for the same page again.
                        refreshLayout.setLoadFinish(3);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        if (e != null) {
                            LogUtils.error(TAG, "requestSearchMusic onFailure : " + e.getMessage());
                        }
                        refreshLayout.setLoadFinish(3);
                    }
                });
    }

    /**
     * True when the bar holds something other than whitespace; both search paths check this before
     * sending a request.
     */
    private boolean hasSearchKeyword() {
        return !StringUtils.isEmpty(searchBar.getText().toString().trim());
    }

    /**
     * When the bar is empty, shows only the search icon and removes the touch handler. When it
     * holds text, adds the cancel icon on the right and the handler that reacts to it.
     * setCompoundDrawables uses the bounds set in initSearchIcons as given.
     */
    private void updateSearchDrawables(boolean empty) {
        if (empty) {
            searchBar.setCompoundDrawables(searchIcon, null, null, null);
            searchBar.setOnTouchListener(null);
        } else {
            searchBar.setCompoundDrawables(searchIcon, null, cancelIcon, null);
            searchBar.setOnTouchListener(clearTouchListener);
        }
    }

    /**
     * Reads the device's audio on an I/O thread and appends it to the list on the main thread. A
     * null from loadLocalSongs becomes an empty list. One list is emitted, and success reports
     * state 1 because nothing here is paged.
     */
    @SuppressLint("CheckResult")
    private void loadLocalMusic() {
        io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<List<MusicData>>) emitter -> {
            List<MusicData> localSongs = loadLocalSongs(getAppContext());
            emitter.onNext(localSongs != null ? localSongs : new ArrayList<>());
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe((Consumer<Disposable>) disposable -> {
                    // Joins the network requests in disposables, so it is disposed together with
                    // them.
                    disposables.add(disposable);
                })
                .subscribe((Consumer<List<MusicData>>) songs -> {
                    adapter.appendSongs(songs);
                    refreshLayout.setLoadFinish(1);
                }, e -> {
                    LogUtils.error(TAG, "loadLocalMusic onError : " + e.getMessage());
                    refreshLayout.setLoadFinish(3);
                });
    }

    /**
     * Handles taps on the bar's right-side drawable, which is the cancel icon while the bar holds
     * text.
     */
    private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {
        final int mode = 2;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only action 1, MotionEvent.ACTION_UP, is handled; every other event returns false,
            // so normal editing still works.
            if (motionEvent.getAction() == 1) {
                // A lift whose raw x lies within the right drawable's width of the bar's right
                // edge counts as a tap on the icon. Example: with a bar right of 1000 and a
                // 48-wide icon, any x from 952 counts.
                if (motionEvent.getRawX() >= searchBar.getRight()
                        - searchBar.getCompoundDrawables()[2].getBounds().width()) {
                    // If the bar is empty, the tap only drops focus and hides the keyboard. If it
                    // holds text, the tap clears it, resets search paging and shows state 2 with
                    // empty text. Either way the touch is consumed.
                    if (StringUtils.isEmpty(searchBar.getText().toString())) {
                        searchBar.clearFocus();
                        KeyboardUtils.hideKeyboard(getActivity());
                    } else {
                        searchBar.setText("");
                        resetSearchPage();
                        refreshLayout.setLoadFinish(2, "");
                    }
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
    };

    /**
     * Loads both icons with their intrinsic bounds. It must run before anything sets the bar's
     * text, because the text watcher then calls updateSearchDrawables with these fields.
     */
    private void initSearchIcons() {
        searchIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_search);
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        cancelIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_cancel);
        cancelIcon.setBounds(0, 0, cancelIcon.getIntrinsicWidth(), cancelIcon.getIntrinsicHeight());
    }

    /**
     * Requests page categoryPageNo of the songs for categoryId. On success it advances the counter
     * and reports whether more pages exist.
     */
    private void requestCategoryList() {
        LogUtils.debug(TAG, "requestMusicList : " + categoryPageNo);
        lastRequestTime = System.currentTimeMillis();
        final long requestTime = lastRequestTime;
        final int pageNo = categoryPageNo;
        RetrofitClient.getRetrofit().create(MusicApi.class)
                .fetchTagSongs(categoryId, categoryPageNo)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<MusicListData>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(MusicListData data) {
                        // A reply from a request that a newer one has superseded is dropped
                        // without touching the list.
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        if (data == null) {
                            LogUtils.error(TAG, "data == null");
                            if (pageNo == 1) {
                                refreshLayout.setLoadFinish(2);
                            } else {
                                refreshLayout.setLoadFinish(1);
                            }
                            return;
                        }

                        if (data.songs == null) {
                            data.songs = new ArrayList<>();
                        }
                        // replaceSongs is told whether this is the first page; the counter then
                        // moves past the page that arrived. Example: when page 2 arrives,
                        // categoryPageNo becomes 3.
                        adapter.replaceSongs(data.songs, (pageNo == 1));
                        adapter.notifyDataSetChanged();
                        categoryPageNo = pageNo + 1;

                        if (data.has_more) {
                            refreshLayout.setLoadFinish(0);
                        } else {
                            if (adapter.getDataCount() == 0) {
                                refreshLayout.setLoadFinish(2);
                            } else {
                                refreshLayout.setLoadFinish(1);
                            }
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        LogUtils.error(TAG, "requestMusicList : " + message);
                        refreshLayout.setLoadFinish(3);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        if (e != null) {
                            LogUtils.error(TAG, "requestMusicList onFailure : " + e.getMessage());
                        }
                        refreshLayout.setLoadFinish(3);
                    }
                });
    }

    /**
     * Pages through the collection section using collectionPageNo, and hands each response, tags
     * included, to updateMusicList.
     */
    private void requestCollectionMusicList() {
        LogUtils.debug(TAG, "requestColMusicList : " + collectionPageNo);
        lastRequestTime = System.currentTimeMillis();
        final long requestTime = lastRequestTime;
        final int pageNo = collectionPageNo;
        RetrofitClient.getRetrofit().create(MusicApi.class)
                .fetchSongLists(collectionPageNo)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<MusicListData>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(MusicListData data) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        if (data == null) {
                            LogUtils.error(TAG, "data == null");
                            if (pageNo == 1) {
                                refreshLayout.setLoadFinish(2);
                            } else {
                                refreshLayout.setLoadFinish(1);
                            }
                            return;
                        }

                        if (data.songs == null) {
                            data.songs = new ArrayList<>();
                        }
                        // Absent lists are replaced by empty ones, so updateMusicList never
                        // receives null lists.
                        if (data.songTags == null) {
                            data.songTags = new ArrayList<>();
                        }
                        adapter.updateMusicList(data, (pageNo == 1));
                        adapter.notifyDataSetChanged();
                        collectionPageNo = pageNo + 1;

                        if (data.has_more) {
                            refreshLayout.setLoadFinish(0);
                        } else {
                            if (adapter.getDataCount() == 0) {
                                refreshLayout.setLoadFinish(2);
                            } else {
                                refreshLayout.setLoadFinish(1);
                            }
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        LogUtils.error(TAG, "requestMusicList : " + message);
                        refreshLayout.setLoadFinish(3);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        if (e != null) {
                            LogUtils.error(TAG, "requestMusicList onFailure : " + e.getMessage());
                        }
                        refreshLayout.setLoadFinish(3);
                    }
                });
    }

    /**
     * Loads the default screen. It always asks for page 1 of all songs and replaces the adapter's
     * content through setMusicList. Later pages of this screen come from the section-based
     * load-more branches.
     */
    private void requestMusicList() {
        LogUtils.debug(TAG, "requestMusicList : " + categoryPageNo);
        lastRequestTime = System.currentTimeMillis();
        final long requestTime = lastRequestTime;
        RetrofitClient.getRetrofit().create(MusicApi.class)
                .fetchAllSongs(1)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<MusicListData>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(MusicListData data) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        // A null body shows state 2, because this call only ever asks for the
                        // first page.
                        if (data == null) {
                            LogUtils.error(TAG, "data == null");
                            refreshLayout.setLoadFinish(2);
                            return;
                        }

                        if (data.songs == null) {
                            data.songs = new ArrayList<>();
                        }
                        if (data.songTags == null) {
                            data.songTags = new ArrayList<>();
                        }
                        // Absent song lists, tags and middle tags become empty lists before
                        // setMusicList receives them.
                        if (data.middle_song_tag == null) {
                            data.middle_song_tag = new ArrayList<>();
                        }
                        adapter.setMusicList(data, true);
                        adapter.notifyDataSetChanged();

                        // There is no has_more check here: the list shows state 2 when it holds no
                        // rows and state 1 otherwise.
                        if (adapter.getDataCount() == 0) {
                            refreshLayout.setLoadFinish(2);
                        } else {
                            refreshLayout.setLoadFinish(1);
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        LogUtils.error(TAG, "requestMusicList : " + message);
                        refreshLayout.setLoadFinish(3);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (lastRequestTime != requestTime) {
                            return;
                        }
                        if (e != null) {
                            LogUtils.error(TAG, "requestMusicList onFailure : " + e.getMessage());
                        }
                        refreshLayout.setLoadFinish(3);
                    }
                });
    }

    /** The Hot tab: the top songs (/songs/top), as rows of the list. */
    private void requestHotMusicList() {
        // Does not renew lastRequestTime itself. It keeps the value the section listener wrote
        // just before calling it, so switching sections again drops this reply.
        final long requestTime = lastRequestTime;
        // Kept in disposables so it is disposed together with the other requests.
        disposables.add(new PopularMusicRepository().fetchPopularMusic().subscribe(musics -> {
            if (lastRequestTime != requestTime) {
                return;
            }
            // Each PopularMusic becomes a MusicData with its numeric id turned into a string, plus
            // name, cover, url and singer. The result replaces the whole list as a first page.
            List<MusicData> songs = new ArrayList<>();
            for (PopularMusic music : musics) {
                MusicData song = new MusicData();
                song.id = String.valueOf(music.id);
                song.name = music.name;
                song.cover = music.cover;
                song.url = music.url;
                song.singer = music.singer_name;
                songs.add(song);
            }
            adapter.setSongs(songs, true);
            adapter.notifyDataSetChanged();
            // Shows state 2 for an empty top list and state 1 otherwise, because the top list is
            // not paged.
            refreshLayout.setLoadFinish(songs.isEmpty() ? 2 : 1);
        }, e -> {
            // An error is shown only if no newer request or section change has happened since.
            if (lastRequestTime == requestTime) {
                refreshLayout.setLoadFinish(3);
            }
        }));
    }

    /**
     * Returns the search to its first page. On the search screen it also empties the list; on
     * other screens the list belongs to another mode and is left alone.
     */
    private void resetSearchPage() {
        searchPageNo = FIRST_PAGE;
        if (toPage == UIPage.MUSIC_SEARCH) {
            adapter.setSongs(new ArrayList(), true);
        }
    }

    /**
     * Called from the keyboard's search action or the Enter key. A blank keyword only shows a
     * toast.
     */
    private void submitSearch() {
        if (!hasSearchKeyword()) {
            ToastUtils.show(R.string.search_not_null);
            return;
        }
        searchBar.clearFocus();
        KeyboardUtils.hideKeyboard(getActivity());
        // On the search screen the search restarts from page one here. On any other screen it
        // opens a new search screen with the untrimmed text, the same source page and the same
        // video length, then empties this bar; the text watcher then switches the icons back.
        if (toPage == UIPage.MUSIC_SEARCH) {
            searchMusic(false);
        } else {
            SelectMusicFragmentParams params = new SelectMusicFragmentParams.Builder(fromPage)
                    .setToPage(UIPage.MUSIC_SEARCH)
                    .setSearchText(searchBar.getText().toString())
                    .setVideoLength(videoLength).build();

            NavigationUtils.startSelectMusic(getActivity(), params);
            searchBar.setText("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first: it reads toPage from the arguments and creates refreshLayout
        // and the adapter that the first load uses.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_music_layout, container, false);
        initViews(view);
        refreshLayout.setRefreshing(true);
        // The first load follows the mode: a category page, search page one, or the default song
        // list.
        if (toPage == UIPage.MUSIC_CATEGORY) {
            requestCategoryList();
        } else if (toPage == UIPage.MUSIC_SEARCH) {
            searchMusic(false);
        } else {
            requestMusicList();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the adapter exists only after the view has been built.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
    }

    /**
     * Runs on the main thread for each MusicItem posted on the event bus and updates that song's
     * favourite flag in the list. It is ignored until the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicCollectEvent(MusicItem item) {
        if (adapter != null) {
            adapter.updateFavorite(item.getMusic(), item.isSelected());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any preview that is playing whenever the screen goes to the background.
        if (adapter != null) {
            adapter.pausePlayback();
        }
    }

    /**
     * Builds every view and listener from the arguments, and the order matters. The arguments come
     * first, since toPage decides the layout. The icons come before any setText, since the text
     * watcher uses them. The adapter comes after the refresh listeners, which read it only when
     * they fire.
     */
    private void initViews(View view) {
        rootView = view.findViewById(R.id.root_view);
        rootView.addOnKeyboardShownListener((KeyboardAwareLinearLayout.OnKeyboardShownListener) this);
        rootView.addOnKeyboardHiddenListener((KeyboardAwareLinearLayout.OnKeyboardHiddenListener) this);

        // The helper gets its guide layout now and is passed to the adapter later as its spacing
        // listener.
        SelectMusicGuideHelper selectMusicGuideHelper = new SelectMusicGuideHelper();
        selectMusicGuideHelper.setGuideLayout(view.findViewById(R.id.layout_select_music_newbie_guide));
        BGMInfo bgmInfo = null;
        String categoryName = "";
        // Without arguments, every field keeps its default and toPage stays null, which selects
        // the default list mode.
        if (getArguments() != null) {
            SelectMusicFragmentParams params = (SelectMusicFragmentParams) getArguments()
                    .getSerializable(EXTRA_SELECT_MUSIC);
            fromPage = params.getFromPage();
            toPage = params.getToPage();
            // True only when the caller is the video cut screen.
            fromVideoCut = (params.getFromPage() == UIPage.VIDEO_CUT);
            videoLength = params.getVideoLength();
            bgmInfo = params.getBGMInfo();
            searchText = params.getSearchText();
            categoryId = params.getCategoryId();
            categoryName = params.getCategoryName();
        }

        titleBar = view.findViewById(R.id.music_title_bar);
        searchBar = view.findViewById(R.id.search_bar);
        searchLayout = view.findViewById(R.id.search_layout);
        initSearchIcons();

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSearchDrawables(StringUtils.isEmpty(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Both the IME search action and the Enter key submit. Returning true consumes every
        // editor action, including those that do nothing here.
        searchBar.setOnEditorActionListener((textView, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submitSearch();
            }
            return true;
        });

        // Category mode shows a title bar and hides search. Search mode fills the bar with the
        // passed keyword, which also runs the icon update. The default mode shows the empty search
        // bar.
        if (toPage == UIPage.MUSIC_CATEGORY) {
            titleBar.setTitlte(categoryName);
            titleBar.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        } else if (toPage == UIPage.MUSIC_SEARCH) {
            titleBar.setVisibility(View.GONE);
            searchBar.setText(searchText);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }

        // Both back buttons close the hosting activity.
        titleBar.setLeftLayout(R.layout.layout_title_bar_back);
        view.findViewById(R.id.title_bar_back).setOnClickListener(v -> getActivity().finish());
        view.findViewById(R.id.search_bar_back).setOnClickListener(v -> getActivity().finish());

        cutLayout = view.findViewById(R.id.music_cut_layout);
        refreshLayout = view.findViewById(R.id.music_refresh_layout);

        // Pull-to-refresh restarts the current mode from its first page. categoryPageNo is reset
        // in every mode, collectionPageNo only in the default one.
        refreshLayout.setOnRefreshListener(() -> {
            categoryPageNo = 1;
            if (toPage == UIPage.MUSIC_CATEGORY) {
                requestCategoryList();
            } else if (toPage == UIPage.MUSIC_SEARCH) {
                searchMusic(false);
            } else {
                collectionPageNo = 1;
                requestMusicList();
            }
        });

        // Load-more asks for the next page of the current mode. In the default mode it depends on
        // the adapter's section: local reads the device list, and collection pages only after its
        // first page has arrived, that is, once collectionPageNo is above 1. Other sections load
        // nothing.
        refreshLayout.setOnLoadMoreListener(() -> {
            if (toPage == UIPage.MUSIC_CATEGORY) {
                requestCategoryList();
            } else if (toPage == UIPage.MUSIC_SEARCH) {
                searchMusic(true);
            } else if (adapter.getSectionType() == MusicDataSource.Section.Type.LOCAL) {
                loadLocalMusic();
            } else if ((adapter.getSectionType() == MusicDataSource.Section.Type.COLLECTION)
                    && (collectionPageNo > 1)) {
                this.requestCollectionMusicList();
            }
        });

        adapter = new MusicListAdapter(getContext(), cutLayout);
        adapter.setSpacingListener(selectMusicGuideHelper);
        adapter.init(fromPage, toPage, fromVideoCut, videoLength, bgmInfo);
        // A section switch resets the collection counter to 1 and renews lastRequestTime, so
        // replies still in flight from the previous section are dropped.
        adapter.setSectionListener(type -> {
            collectionPageNo = 1;
            lastRequestTime = System.currentTimeMillis();
            // Collection sets state 0 or 4 from adapter.hasMoreData, then fetches its first page.
            // Discovery shows state 1 at once, hot fetches the top songs, and any other section
            // shows state 0.
            if (type == MusicDataSource.Section.Type.COLLECTION) {
                if (adapter.hasMoreData()) {
                    refreshLayout.setLoadFinish(0);
                } else {
                    refreshLayout.setLoadFinish(4);
                }
                this.requestCollectionMusicList();
            } else if (type == MusicDataSource.Section.Type.DISCOVERY) {
                refreshLayout.setLoadFinish(1);
            } else if (type == MusicDataSource.Section.Type.HOT) {
                requestHotMusicList();
            } else {
                refreshLayout.setLoadFinish(0);
            }
        });

        // A 15-column grid. View types 1, 7 and 8 and any unlisted type fill the row. Type 2 takes
        // 15 / 5 = 3 columns, so five items share a row; type 3 takes 15 / 3 = 5, so three share a
        // row.
        final int SPAN = 15;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN,
                GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == 1) {
                    return SPAN;
                } else if (type == 8) {
                    return SPAN;
                } else if (type == 7) {
                    return SPAN;
                } else if (type == 2) {
                    return SPAN / 5;
                } else if (type == 3) {
                    return SPAN / 3;
                } else {
                    return SPAN;
                }
            }
        });
        // The layout manager is set on the inner RecyclerView before the adapter is attached.
        RecyclerView recyclerView = refreshLayout.getRecyclerView();
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setAdapter(adapter);
    }

    /**
     * The bundle should hold a SelectMusicFragmentParams under EXTRA_SELECT_MUSIC, which initViews
     * reads.
     */
    public static SelectMusicFragment newInstance(final Bundle bundle) {
        SelectMusicFragment videoCutFragment = new SelectMusicFragment();
        videoCutFragment.setArguments(bundle);
        return videoCutFragment;
    }

    /**
     * Queries the device's audio sorted by title key. It keeps rows flagged as music whose DATA
     * path ends in .mp3 and whose duration is over 3 whole seconds. It returns null when the query
     * gives no cursor, otherwise a list that may be empty.
     */
    public List<MusicData> loadLocalSongs(final Context context) {
        List<MusicData> mAllMusic = new ArrayList<>();
        mAllMusic.clear();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_MUSIC,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION
                        }, null, null, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            if (isMusic == 0) {
                continue;
            }

            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

            MusicData music = new MusicData();
            music.singer = artist;
            // The duration stays in milliseconds, cast to int.
            music.duration = (int) duration;
            music.name = title;
            music.url = url;
            music.isLocalMusic = true;
            // The cover is a content URI string built from the media id and the album id.
            music.cover = getAlbumArtUri(id, albumId);
            // Integer division truncates the duration: 3999 ms gives 3 and is dropped, while 4000
            // ms gives 4 and is kept.
            if (music.url.endsWith(".mp3") && ((music.duration / 1000) > 3)) {
                mAllMusic.add(music);
            }
        }
        cursor.close();
        return mAllMusic;
    }

    /**
     * A negative album id uses the per-track albumart path under the media id; otherwise the album
     * id is appended to the albumart base URI. Example: albumId 42 yields that base with /42
     * appended.
     */
    public String getAlbumArtUri(long musicId, long albumId) {
        Uri mAlbumArt = null;
        if (albumId < 0L) {
            mAlbumArt = Uri.parse("content://media/external/audio/media/" + musicId
                    + "/albumart");
        } else {
            mAlbumArt = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                    albumId);
        }
        return mAlbumArt.toString();
    }
}
