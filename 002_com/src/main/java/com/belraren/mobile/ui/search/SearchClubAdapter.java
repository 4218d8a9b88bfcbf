package com.belraren.mobile.ui.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.search.SearchClubInfo;
import com.belraren.mobile.ui.search.video.ClubViewHolder;
import com.belraren.shortvideo.R;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps club results across pages. Each bind appends, except a cache bind, which replaces.
 */
public class SearchClubAdapter extends SearchBaseAdapter {

    private String keyword;
    private List<SearchClubInfo.SearchResultInfo> results = new ArrayList<>();

    SearchClubAdapter(Context context) {
        super(context);
    }

    @Override
    void bindResult(ValueHolder result, boolean isCache) {
        if (result != null && result.getValue() instanceof SearchClubInfo) {
            SearchClubInfo clubInfo = (SearchClubInfo) result.getValue();
            // An empty page changes nothing, even for a cache bind, so earlier results stay.
            if (StringUtils.isEmpty(clubInfo.results)) {
                return;
            }
            // A cache bind replaces the list. A non-cache bind appends the next page.
            if (isCache) {
                results.clear();
            }
            results.addAll(clubInfo.results);
            notifyDataChanged();
        }
    }

    @Override
    public void search(String keyword) {
        // Stored in lower case and passed in that form to the ClubViewHolders. A null keyword
        // throws here.
        this.keyword = keyword.toLowerCase();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The keyword is read when the holder is created and again on every bind, so holders made
        // before a later search() take the new value.
        return new ClubViewHolder(keyword, inflater.inflate(R.layout.item_search_club_result, parent, false));
    }

    @Override
    protected int getDataCount() {
        return results.size();
    }

    @Override
    public void onSearchStarted() {
        results.clear();
        notifyDataChanged();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchClubInfo.SearchResultInfo clubInfo = results.get(position);
        ((ClubViewHolder)holder).setKeyword(keyword);
        ((ClubViewHolder)holder).bind(clubInfo);
    }
}
