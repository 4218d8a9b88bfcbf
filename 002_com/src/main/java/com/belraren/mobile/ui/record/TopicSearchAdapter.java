/*
 * Drives a RecyclerView for searching and picking topics, built on LoadMoreAdapter. Row 0 is
 * always a search box. With no keyword it is followed by an optional history section and an
 * optional hot section, each under a header; while searching, only the search results follow.
 * getDataCount recomputes the two header positions, which getDataItemViewType and
 * bindDataViewHolder use to map rows to lists. Tapping a topic toggles it in selectedTopics, asks
 * SelectListener.canSelect before adding and reports the new count; an added topic also moves to
 * the front of the history.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.widgets.DrawableSpan;
import com.belraren.mobile.widgets.TopicTagView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.log.KeyboardUtils;
import app.pref.CommonPrefs;
import app.util.CountFormatter;
import app.util.DensityUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TopicSearchAdapter extends LoadMoreAdapter {
    private List<TopicItemInfo> searchResults;
    private List<TopicItemInfo> history;
    private List<TOPInfo> selectedTopics;

    private SelectListener selectListener;
    private SearchListener searchListener;

    /**
     * Caps the history list in addHistory.
     */
    private int maxHistorySize;
    /**
     * Acts as a mode switch: at 1 or less, setSelectedTopics leaves the selection empty and taps
     * do not rebind the whole list.
     */
    private int page;

    private String songId;
    private int iconSize;
    private int highlightColor;

    /**
     * Null or empty means browse mode with history and hot sections; otherwise only search results
     * are listed, with matches highlighted.
     */
    private String searchKeyword;

    private final int TYPE_SEARCH = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_HEADER = 2;

    /**
     * Set to -1 when the section is absent, a value that never matches a row position.
     */
    private int historyHeaderPos;
    private int hotHeaderPos;

    private final int TYPE_SELECTED_ITEM = TYPE_ITEM;

    public TopicSearchAdapter(Context context, int page, int maxHistorySize) {
        super(context);

        this.page = page;
        this.maxHistorySize = maxHistorySize;

        searchResults = new ArrayList<>();
        selectedTopics = new ArrayList<>(page);

        highlightColor = context.getResources().getColor(R.color.color_text_yellow);
        iconSize = DensityUtils.dpToPx(14.0F, context);
    }

    private void removeSelected(int index) {
        selectedTopics.remove(index);
    }

    /**
     * Recomputes the header positions while counting. With no keyword, two history topics and
     * three results: search row 0, history header 1, history rows 2 and 3, hot header 4, result
     * rows 5 to 7, total 8. With a keyword and three results the count is 4 and both header
     * positions stay -1.
     */
    @Override
    protected int getDataCount() {
        historyHeaderPos = -1;
        hotHeaderPos = -1;

        int count = 0;
        if (TextUtils.isEmpty(searchKeyword)) {
            count++;    // 搜索框

            if (history != null && history.size() > 0) {
                historyHeaderPos = count;
                count++; // header
                count += history.size();
            }

            if (searchResults.size() > 0) {
                hotHeaderPos = count;
                count++; // header
                count += searchResults.size();
            }
        } else {
            count = searchResults.size() + 1;
        }
        return count;
    }

    public List<TopicItemInfo> getHistory() {
        return history;
    }

    public List<TOPInfo> getSelected() {
        return selectedTopics;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private void saveHistory(List<TopicItemInfo> selected) {
        boolean isExisted = false;
        if (history != null && selected != null) {
            for (TopicItemInfo existed : history) {
                if (existed == null) {
                    continue;
                }

                for (TopicItemInfo select : selected) {
                    if (select == null) {
                        continue;
                    }

                    if (TextUtils.equals(select.name, existed.name)) {
                        existed.id = select.id;
                        existed.total = select.total;

                        isExisted = true;
                        break;
                    }
                }
            }
        }

        if (!isExisted) {
            return;
        }

        Observable.just(history)
                .observeOn(Schedulers.io())
                .doOnNext((Consumer<List>) topics -> {
                    if (topics != null && topics.size() > 0) {
                        String data = JSON.toJSONString(topics);
                        CommonPrefs.getInstance().setString("data_history", data);
                    }
                })
                .subscribe();
    }

    /**
     * Headers are plain TextViews built in code with 12dp padding; every other non-search type
     * inflates the topic row.
     */
    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SEARCH) {
            return new SearchViewHolder(inflater.inflate(R.layout.item_topic_search, parent, false));
        } else if (viewType == TYPE_HEADER) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(parent.getResources().getColor(R.color.color_white_opacity_60));
            textView.setTextSize(14);
            int padding = DensityUtils.dpToPx(12.0F, parent.getContext());
            textView.setPadding(padding, padding, padding, padding);
            return new HeaderViewHolder(textView);
        } else {
            return new TopicViewHolder(inflater.inflate(R.layout.item_topic_select, parent, false));
        }
    }

    @Override
    protected int getDataItemViewType(int position) {
        // Row 0 is the search box in both modes.
        if (position < 1) {
            return TYPE_SEARCH;
        }

        if (position == historyHeaderPos || position == hotHeaderPos) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    public void setSelectedTopics(List<TOPInfo> topics) {
        // The selection is cleared before the page check. With page at most 1 it therefore ends
        // empty, and neither a refresh nor the listener call follows.
        selectedTopics.clear();

        if (page <= 1) {
            return;
        }

        if (topics != null && topics.size() > 0) {
            selectedTopics.addAll(topics);
        }

        notifyDataSetChanged();

        if (selectListener != null) {
            selectListener.onSelectedCountChanged(selectedTopics.size());
        }
    }

    private int indexOfHistory(TopicItemInfo info) {
        // Matches by name, not id. history must be non-null here; addHistory calls this only in
        // its non-null branch.
        for (int i = 0; i < history.size(); i++) {
            if (TextUtils.equals(info.name, history.get(i).name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A null list leaves the results untouched, even when clearOld is true.
     */
    public void addSearchResults(List<TopicItemInfo> newtopics, boolean clearOld) {
        if (newtopics == null) {
            return;
        }

        if (clearOld) {
            searchResults.clear();
        }

        searchResults.addAll(newtopics);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, so addHistory later edits that same list; null is ignored.
     */
    public void setHistory(List<TopicItemInfo> newHistory) {
        if (newHistory == null) {
            return;
        }

        history = newHistory;
        notifyDataSetChanged();
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    /**
     * Puts the topic first and drops any entry with the same name, then trims to maxHistorySize
     * with a subList view. With a limit of five and five stored entries, adding a new name makes
     * six and the last one is cut.
     */
    private void addHistory(TopicItemInfo topic) {
        if (history == null) {
            history = new ArrayList<>(1);
            history.add(topic);
        } else {
            int index = indexOfHistory(topic);
            if (index >= 0) {
                history.remove(index);
            }
            history.add(0, topic);
        }

        if (history.size() > maxHistorySize) {
            history = history.subList(0, maxHistorySize);
        }
    }

    private void addSelected(TopicItemInfo topic) {
        // The selection stores the TOPInfo form, while history keeps the TopicItemInfo itself.
        TOPInfo selected = TOPInfo.build(topic);
        selectedTopics.add(selected);

        addHistory(topic);
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each topic row starts with its count visible; history rows then hide it.
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicHolder = (TopicViewHolder)holder;
            topicHolder.setSelectedVisible(true);
            // Offsets count from the header. Using getDataCount's example, row 3 gives 3 - 1 - 1 =
            // 1, so history[1]. Row 6 fails that test (4 is not below 2) and gives 6 - 4 - 1 = 1,
            // so searchResults[1]. In search mode both headers are -1, so row r shows
            // searchResults[r - 1].
            if (historyHeaderPos > 0 && position - historyHeaderPos - 1 < history.size()) {
                topicHolder.bind(history.get(position - historyHeaderPos - 1));
                topicHolder.setSelectedVisible(false);
            } else if (hotHeaderPos > 0 && position - hotHeaderPos - 1 < searchResults.size()) {
                topicHolder.bind(searchResults.get(position - hotHeaderPos - 1));
            } else {
                topicHolder.bind(searchResults.get(position - 1));
            }

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            // Any header that is not the history header gets the hot label.
            headerHolder.headerText.setText(position == historyHeaderPos ? "歷史話題" : "熱門話題");
        }
    }

    private int indexOfSelected(TopicItemInfo topicInfo) {
        // Compares the item's numeric id, as a string, against the stored topicId, so selection is
        // tracked by id while history is tracked by name.
        for (int i = 0; i < selectedTopics.size(); i++) {
            if (String.valueOf(topicInfo.id).equals(selectedTopics.get(i).topicId)) {
                return i;
            }
        }

        return -1;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView)itemView;
        }
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        EditText searchEdit;
        View clearButton;

        SearchViewHolder(View itemView) {
            super(itemView);

            searchEdit = itemView.findViewById(R.id.edt_search);
            clearButton = itemView.findViewById(R.id.btn_clear);

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Searches on the text without its hash prefix and shows or hides the clear
                    // button from that text; clearing to empty reports null. searchKeyword changes
                    // only when a SearchListener is set.
                    String text = HashTagUtils.removeHashPrefix(s.toString());
                    clearButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                    if (text.length() == 0) {
                        if (searchListener != null) {
                            searchKeyword = null;
                            searchListener.onSearch(null);
                        }
                    } else if (text.length() > 0) {
                        if (searchListener != null) {
                            searchKeyword = text;
                            searchListener.onSearch(text);
                        }
                    }
                }
            });

            searchEdit.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(32) {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Computes the length the field would have after the edit. With 30
                            // chars, none replaced and 5 inserted, 35 exceeds 32, so the toast
                            // shows and LengthFilter then keeps only 2 of the 5.
                            int newLength = dest.length() - (dend - dstart) + (end - start);
                            if (newLength > 32) {
                                ToastUtils.showCustomShortMessage("最多輸入32個字哦~");
                            }
                            return super.filter(source, start, end, dest, dstart, dend);
                        }
                    }
            });

            searchEdit.setOnEditorActionListener((v, actionId, event) -> {
                // Submitting uses the trimmed raw text, without the hash-prefix removal the
                // watcher applies, and hides the keyboard. Without a listener the event is left
                // unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (searchListener != null) {
                        searchKeyword = v.getText().toString().trim();
                        searchListener.onSearch(searchKeyword);
                        KeyboardUtils.hideKeyboard(v);
                        return true;
                    }
                }
                return false;
            });

            searchEdit.setOnClickListener(view -> {
            });

            // Setting empty text runs the watcher, which reports a null search.
            clearButton.setOnClickListener(v -> searchEdit.setText(""));
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private View selectedIcon;
        private TopicTagView tagView;

        public TopicViewHolder(View itemView) {
            super(itemView);

            countView = itemView.findViewById(R.id.topic_videos);
            selectedIcon = itemView.findViewById(R.id.ico_selected);
            tagView = itemView.findViewById(R.id.topic_tag_view);
        }

        public void bind(TopicItemInfo info) {
            if (!TextUtils.isEmpty(info.name)) {
                String name = info.name;
                SpannableString span = null;
                // Topics tied to the current song get two trailing spaces, with an icon drawn over
                // the last one. Simplified Chinese locales use the cn_zh icon; these are zh with
                // Hans script, or zh with no script and either no country or CN. All other locales
                // use cn_tw.
                if (!TextUtils.isEmpty(songId) && TextUtils.equals(songId, info.song_id)) {
                    String suffix = "  ";
                    name += suffix;

                    span = new SpannableString(name);
                    Drawable drawable;
                    Locale locale = Locale.getDefault();
                    String script = locale.getScript();
                    if ("zh".equals(locale.getLanguage()) && ("Hans".equals(script)
                            || (TextUtils.isEmpty(script) && (TextUtils.isEmpty(locale.getCountry())
                            || "CN".equals(locale.getCountry()))))) {
                        drawable = tagView.getResources().getDrawable(R.drawable.icon_recommend_cn_zh);
                    } else {
                        drawable = tagView.getResources().getDrawable(R.drawable.icon_recommend_cn_tw);
                    }
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    span.setSpan(new DrawableSpan(drawable), name.length() - 1, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (span == null) {
                    span = new SpannableString(name);
                }

                // Highlights the first case-sensitive match in info.name. The spanned text starts
                // with that name, so the indices line up: for name summer dance and keyword dance
                // the span covers 7 to 12.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    int start = info.name.indexOf(searchKeyword);
                    int end = start + searchKeyword.length();
                    if (start >= 0 && end > start) {
                        span.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                tagView.setTopicText(span);
            } else {
                tagView.setTopicText("");
            }
            tagView.setTopicTagCoverByUrl(info.tag_cover_url);

            // The count is formatted compactly by CountFormatter; the selection mark reflects
            // whether the topic's id is in selectedTopics.
            countView.setText(String.format(countView.getResources().getString(R.string.video_attends), CountFormatter.formatCompactFromThousand(info.total)));
            selectedIcon.setVisibility(indexOfSelected(info) < 0 ? View.INVISIBLE : View.VISIBLE);

            itemView.setOnClickListener(v -> {
                // Re-evaluated at click time, since the selection may have changed after binding.
                // Removing is never refused. Adding is refused only when a listener's canSelect
                // returns false for the current count; without a listener, adding is unlimited.
                int selectedIndex = indexOfSelected(info);
                boolean isSelected = selectedIndex >= 0;

                if (isSelected) {
                    removeSelected(selectedIndex);
                } else {
                    boolean addable = selectListener == null || selectListener.canSelect(selectedTopics.size());

                    if (!addable) {
                        return;
                    }

                    addSelected(info);
                }

                // Only with page above 1 is the whole list rebound, which refreshes the selection
                // marks on other rows.
                if (page > 1) {
                    notifyDataSetChanged();
                }

                if (selectListener != null) {
                    selectListener.onSelectedCountChanged(selectedTopics.size());
                }
            });
        }

        /**
         * Despite the name, this toggles the video count view; the selection icon is set in bind.
         */
        public void setSelectedVisible(boolean b) {
            countView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * canSelect receives the count before the pending addition, and onSelectedCountChanged the
     * count after it.
     */
    public interface SelectListener {
        void onSelectedCountChanged(int selectedCount);

        boolean canSelect(int selectedCount);
    }

    public interface SearchListener {
        void onSearch(String keyword);
    }
}
