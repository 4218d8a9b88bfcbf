/*
 * Holds the state shared by the per-type search tabs: keyword, page counter, loading flag, adapter
 * and result list. onCreateView inflates the layout, lets the subclass build its adapter, attaches
 * the load-more listener and builds the progress dialog. search checks the keyword, hides the
 * keyboard, sets the footer and hands off to the subclass loadData, whose callbacks move page on
 * and clear loading. resetSearch returns page to 1 for a new query.
 */
package com.belraren.mobile.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import app.log.KeyboardUtils;
import app.log.StringUtils;
import app.util.CommonUtils;

public abstract class SearchBaseFragment extends BaseFragment {

    protected SearchBaseAdapter adapter;
    protected ProgressDialog progressDialog;
    protected final int firstPage = 1;
    protected int page = 1;
    protected String keyword;
    protected boolean loading = false;

    protected LoadMoreRecyclerView recyclerView;

    private void initProgressDialog() {
        if (!CommonUtils.isActivityAlive(getContext())) {
            return;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setLoadingText(getResources()
                .getString(R.string.searching));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void initLoadMore() {
        recyclerView.setOnLoadMoreListener(() -> {
            // Load-more fires only after a page has reported has_more (page > 1) and while no
            // request is running; loading is cleared by the subclass success handler or by
            // onSearchError.
            if (page > 1 && !loading) {
                loading = true;
                search(keyword, true);
            }
        });
    }

    protected void search(String keyword, boolean isLoadMore) {
        // An empty keyword returns before the keyboard, footer or stored keyword change.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
        recyclerView.setLoadFinish(isLoadMore ? 0 : 4);
        // Stored so the load-more listener can repeat the last query.
        this.keyword = keyword;
        loadData(keyword);
    }

    public void resetSearch() {
        // Without this, a new query would ask for whatever page the previous one had reached.
        page = 1;
        if (adapter != null) {
            adapter.onSearchStarted();
        }
    }


    protected void onSearchError() {
        loading = false;
        progressDialog.dismiss();
        recyclerView.setLoadFinish(3);
        ToastUtils.showCustomShortRes(R.string.footer_error);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchbase_layout, container, false);
        // recyclerView must be assigned before setupAdapter, which sets its layout manager and
        // adapter.
        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.result_view);
        setupAdapter();
        initLoadMore();
        initProgressDialog();
        return view;
    }

    abstract void setupAdapter();

    abstract void loadData(String keyword);
}
