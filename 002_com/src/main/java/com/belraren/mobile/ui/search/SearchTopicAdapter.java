/*
 * Backs the topic search result list. bindResult appends pages of topics to an in-memory list, and
 * the list is cleared when a new search starts. Before each topic is bound, its row holder is
 * given the current lower-cased keyword.
 */
package com.belraren.mobile.ui.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.search.SearchTopicInfo;
import com.belraren.mobile.ui.search.video.TopicViewHolder;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicAdapter extends SearchBaseAdapter {

    private List<SearchTopicInfo.TopicResult> topics;
    /**
     * Null until search() is first called, so holders created or bound before then receive null.
     */
    private String keyword;

    SearchTopicAdapter(Context context) {
        super(context);
        topics = new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The keyword is copied into each holder when it is created, and again on every bind, so
        // holders created before a later search() take the new keyword.
        return new TopicViewHolder(keyword,
                inflater.inflate(R.layout.item_search_topic_result, parent, false));
    }

    @Override
    protected int getDataCount() {
        return topics.size();
    }

    @Override
    public void onSearchStarted() {
        // Empties the list and refreshes, which removes the previous search's rows before any new
        // results arrive.
        topics.clear();
        notifyDataSetChanged();
    }

    @Override
    public void search(String keyword) {
        // Stored lower-cased before it is passed to the holders.
        this.keyword = keyword.toLowerCase();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchTopicInfo.TopicResult info =  topics.get(position);
        ((TopicViewHolder) holder).setKeyword(keyword);
        ((TopicViewHolder) holder).bind(info);
    }

    @Override
    void bindResult(SearchBaseAdapter.ValueHolder holder, boolean clear) {
        if (holder.getValue() instanceof SearchTopicInfo) {
            SearchTopicInfo result = (SearchTopicInfo) holder.getValue();
            // A null result or an empty topic list is ignored, so the existing rows stay and no
            // refresh happens.
            if (result != null && !StringUtils.isEmpty(result.results)) {
                if (clear) {
                    // clear=true replaces the list instead of appending to it.
                    topics.clear();
                }
                topics.addAll(result.results);
                notifyDataSetChanged();
            }
        }
    }

}
