/*
 * A topic picker list. Position 0 is a search header and every later position is a topic row,
 * shifted by one. Picked topics are kept as TOPInfo entries in selectedTopics and matched to rows
 * by the row id turned into a string. Tapping a row toggles it, asks OnTopicSelectListener whether
 * one more may be added, redraws every row and reports the new count. The header stores the
 * trimmed query in searchKeyword and passes it to OnSearchListener. Rows read searchKeyword and
 * recommendSongId at bind time to add a highlight and an icon.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.log.KeyboardUtils;
import app.util.CountFormatter;
import app.util.DensityUtils;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.widgets.IconSpan;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TopicSelectAdapter extends LoadMoreAdapter{

    public interface OnTopicSelectListener {
        /**
         * Gets the current count before an add, and returning false blocks that add. Removing a
         * topic never asks this.
         */
        boolean canSelectMore(int selectedCount);
        void onSelectedCountChanged(int count);
    }

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public class TopicSelectViewHolder extends RecyclerView.ViewHolder {

        private TextView topicNameView, topicVideosView;
        private View selectedIconView;

        public TopicSelectViewHolder(View itemView) {
            super(itemView);
            topicNameView = itemView.findViewById(R.id.topic_name);
            topicVideosView = itemView.findViewById(R.id.topic_videos);
            selectedIconView = itemView.findViewById(R.id.ico_selected);
        }

        /**
         * Builds the name text with spans, fills in the video count and the check mark, and
         * installs a toggle click handler that holds this row's itemInfo.
         */
        public void bind(TopicItemInfo itemInfo) {
            if (!TextUtils.isEmpty(itemInfo.name)) {
                SpannableString span = null;
                String text = itemInfo.name;
                // TextUtils.equals treats two nulls as equal, so an unset recommendSongId never
                // matches.
                if (!TextUtils.isEmpty(recommendSongId) && TextUtils.equals(recommendSongId, itemInfo.song_id)) {
                    // The icon span covers only the last of the two added spaces, so one plain
                    // space stays between the name and the icon. For example, "Dance" becomes
                    // "Dance  " with length 7, and the icon covers index 6 to 7.
                    text += "  "; //为了插入图片
                    span = new SpannableString(text);
                    Drawable drawable;
                    // A Hans-script, zh_CN or bare zh default locale gets the simplified icon;
                    // every other locale gets the other one.
                    Locale locale = Locale.getDefault();
                    String script = locale.getScript();
                    if ("zh".equals(locale.getLanguage()) && ("Hans".equals(script)
                            || (TextUtils.isEmpty(script) && (TextUtils.isEmpty(locale.getCountry())
                            || "CN".equals(locale.getCountry()))))) {
                        drawable = topicNameView.getResources().getDrawable(R.drawable.icon_recommend_cn_zh);
                    } else {
                        drawable = topicNameView.getResources().getDrawable(R.drawable.icon_recommend_cn_tw);
                    }
                    // The icon is drawn as a square iconSize pixels wide, which is 14dp converted
                    // in the constructor.
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    IconSpan iconSpan = new IconSpan(drawable);
                    span.setSpan(iconSpan, text.length() - 1, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (span == null) {
                    span = new SpannableString(text);
                }
                if (!TextUtils.isEmpty(searchKeyword)) {
                    // The search runs on the plain name, which is a prefix of text, so the indices
                    // are also valid in span. Only the first case-sensitive match is colored, and
                    // no match gives index -1, which is skipped.
                    int index = itemInfo.name.indexOf(searchKeyword);
                    int end = index + searchKeyword.length();
                    if (index >= 0 && end > index) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
                        span.setSpan(colorSpan, index, end, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                topicNameView.setText(span);
            } else {
                topicNameView.setText("");
            }
            // The total is shortened by CountFormatter and placed into the video_attends string
            // template.
            String videos = String.format(topicVideosView.getResources().
                    getString(R.string.video_attends), CountFormatter.formatCompact(itemInfo.total));
            topicVideosView.setText(videos);
            // INVISIBLE keeps the icon's space, so names do not shift when a row is toggled.
            selectedIconView.setVisibility(indexOfSelected(itemInfo) >= 0 ? View.VISIBLE : View.INVISIBLE);
            itemView.setOnClickListener((View v) -> {
                int selectedIndex = indexOfSelected(itemInfo);
                if (selectedIndex >= 0) {
                    removeSelectedAt(selectedIndex);
                } else {
                    // With no listener set, no limit is checked here; MAX_SELECTED only sets the
                    // list's starting capacity.
                    if (topicSelectListener != null && !topicSelectListener.canSelectMore(selectedTopics.size())) {
                        return;
                    }
                    addSelectedTopic(itemInfo);
                }
                // Redraws every row, not just this one, so all check marks match selectedTopics.
                notifyDataSetChanged();
                if (topicSelectListener != null) {
                    topicSelectListener.onSelectedCountChanged(selectedTopics.size());
                }
            });
        }
    }

    /**
     * The single header row. It holds the search box and its clear button, and it writes
     * searchKeyword on the outer adapter.
     */
    class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        EditText searchInput;
        View clearButton;

        SearchHeaderViewHolder(View view) {
            super(view);
            searchInput = view.findViewById(R.id.edt_search);
            clearButton = view.findViewById(R.id.btn_clear);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the box resets the keyword to null and sends a null search. Typing
                    // text sends nothing until the search key is pressed.
                    clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    if (s.length() == 0 && searchListener != null) {
                        searchKeyword = null;
                        searchListener.onSearch(searchKeyword);
                    }
                }
            });
            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                // A search action from the keyboard, or the Enter key, sends the trimmed text,
                // hides the keyboard and consumes the event. Other actions, or having no search
                // listener, return false.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                        searchListener != null) {
                    searchKeyword = v.getText().toString().trim();
                    searchListener.onSearch(searchKeyword);
                    KeyboardUtils.hideKeyboard(v);
                    return true;
                }
                return false;
            });
            searchInput.setOnClickListener(v -> {
            });
            clearButton.setOnClickListener(v -> {
                searchInput.setText("");
            });
            // Runs the clear handler once at creation, so each new header starts with an empty
            // search box.
            clearButton.callOnClick();
        }
    }

    private final int TYPE_SEARCH = 0;
    private final int TYPE_TOPIC = 1;
    private final int MAX_SELECTED = 3;
    /**
     * The number of leading header rows. A topic at adapter position 3 is read from topicItems
     * index 2.
     */
    private final int SEARCH_HEADER_COUNT = 1;

    private String searchKeyword;
    private List<TopicItemInfo> topicItems;
    private List<TOPInfo> selectedTopics;
    private OnTopicSelectListener topicSelectListener;
    private OnSearchListener searchListener;
    private int highlightColor;
    private String recommendSongId;
    private int iconSize;

    public TopicSelectAdapter(Context context) {
        super(context);
        topicItems = new ArrayList<>();
        selectedTopics = new ArrayList<>(MAX_SELECTED);
        highlightColor = context.getResources().getColor(R.color.color_text_yellow);
        iconSize = DensityUtils.dpToPx(14.0F, context);
    }

    /**
     * With reset the list is replaced; without it the new page is appended. A null data list
     * changes nothing and triggers no redraw.
     */
    public void updateTopicItems(List<TopicItemInfo> data, boolean reset) {
        if (data != null) {
            if (reset) {
                topicItems.clear();
            }
            topicItems.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getDataCount() {
        // The count includes the header, so an empty topic list still gives 1 row.
        return topicItems.size() + SEARCH_HEADER_COUNT;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_SEARCH) {
            view = inflater.inflate(R.layout.item_topic_search, parent, false);
            return new SearchHeaderViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_topic_select, parent, false);
            return new TopicSelectViewHolder(view);
        }
    }

    @Override
    protected void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TopicSelectViewHolder) {
            TopicItemInfo itemInfo = topicItems.get(position - SEARCH_HEADER_COUNT);
            ((TopicSelectViewHolder) viewHolder).bind(itemInfo);
        }
    }

    @Override
    protected int getDataViewType(int position) {
        return position < SEARCH_HEADER_COUNT ? TYPE_SEARCH : TYPE_TOPIC;
    }

    /**
     * Returns the adapter's own list, not a copy. Changes a caller makes take effect without a
     * redraw or a count callback.
     */
    public List<TOPInfo> getSelectedTopics() {
        return selectedTopics;
    }

    /**
     * Copies the given entries into the internal list; null or empty clears the selection. It then
     * redraws and reports the count, just as a row tap does.
     */
    public void setSelectedTopics(List<TOPInfo> selectedTopics) {
        this.selectedTopics.clear();
        if (selectedTopics != null && selectedTopics.size() > 0) {
            this.selectedTopics.addAll(selectedTopics);
        }
        notifyDataSetChanged();
        if (topicSelectListener != null) {
            topicSelectListener.onSelectedCountChanged(this.selectedTopics.size());
        }
    }

    /**
     * A linear search that compares String.valueOf(id) with each topicId. For example, id 42
     * matches topicId "42". It returns -1 when nothing matches.
     */
    private int indexOfSelected(TopicItemInfo itemInfo) {
        for (int i = 0; i < selectedTopics.size(); i++) {
            if (String.valueOf(itemInfo.id).equals(selectedTopics.get(i).topicId)) {
                return i;
            }
        }
        return -1;
    }

    private void removeSelectedAt(int index) {
        selectedTopics.remove(index);
    }

    /**
     * The new entry carries only the id as a string and the name.
     */
    private void addSelectedTopic(TopicItemInfo itemInfo) {
        TOPInfo topInfo = new TOPInfo();
        topInfo.topicId = String.valueOf(itemInfo.id);
        topInfo.topicName = itemInfo.name;
        selectedTopics.add(topInfo);
    }

    public void setTopicSelectListener(OnTopicSelectListener topicSelectListener) {
        this.topicSelectListener = topicSelectListener;
    }

    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setRecommendSongId(String recommendSongId) {
        this.recommendSongId = recommendSongId;
    }
}
