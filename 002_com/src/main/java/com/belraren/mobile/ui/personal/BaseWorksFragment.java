package com.belraren.mobile.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.data.MutableText;
import com.belraren.shortvideo.R;

/**
 * A tab of a personal page: a 3-column grid of one user's works (fragment_work_layout). The user
 * id comes from the "extra_uid" argument or from updateUser/applyCallback; subclasses make the
 * request of page `page` in loadWorks.
 */
public abstract class BaseWorksFragment extends BaseFragment {
    protected static final String EXTRA_UID = "extra_uid";

    protected String userId;
    protected RecyclerView recyclerView;
    protected WorksAdapter worksAdapter;
    protected WorksInfo worksInfo;
    /** The page the next request asks for, from 1. */
    protected int page = 1;
    /** False once the last page arrived (both names are the same flag's, by tab). */
    protected boolean hasMore = true;
    protected boolean canLoadMore = true;
    /** True while a request started by loadNextPage is in flight. */
    protected boolean loading;
    /** The tip under the grid (empty list, error); both names stand for the same view. */
    protected TextView footerText;
    protected TextView footerView;
    protected ImageView rocketIcon;
    protected View rocketSwitchView;
    /** The user the parent last asked this tab to show. */
    protected MutableText callback;
    protected final PageState pageState = new PageState();

    /** The works type the adapter shows (1 works, 2 collected). */
    abstract int getWorksType();

    /** Requests page `page` for userId. */
    protected abstract void loadWorks();

    /** Whether scrolling to the end of the grid asks for the next page. */
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString(EXTRA_UID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_layout, container, false);
        recyclerView = view.findViewById(R.id.work_recyclerview);
        footerText = view.findViewById(R.id.footer_text);
        footerView = footerText;
        rocketIcon = view.findViewById(R.id.see_rocket_img);
        rocketSwitchView = view.findViewById(R.id.switch_container);

        worksAdapter = new WorksAdapter(getActivity(), isOwnTab(), getWorksType(), disposables);
        worksAdapter.setUserId(userId);
        // the works tab (type 1) shows the own page's likes and a rejected work's "not passed" label
        worksAdapter.setShowMovies(getWorksType() == 1);
        worksAdapter.attachRecyclerView(recyclerView);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return worksAdapter.isFooterAt(position) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(worksAdapter);
        if (isPagingEnabled()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    if (dy > 0 && !rv.canScrollVertically(1)) {
                        loadNextPage();
                    }
                }
            });
        }
        loadNextPage();
        return view;
    }

    public boolean isViewReady() {
        return worksAdapter != null && getView() != null;
    }

    /** True when the tab shows the signed-in user's own works. */
    protected boolean isOwnTab() {
        return UserSession.getInstance().isCurrentUser(userId);
    }

    /** Asks for page `page` unless a request is already in flight or there is no user. */
    protected void loadNextPage() {
        if (loading || userId == null) {
            return;
        }
        loading = true;
        loadWorks();
    }

    protected void finishLoading() {
        loading = false;
    }

    protected void hideLoading() {
        loading = false;
    }

    /** Starts again from the first page. */
    protected void refreshWorks() {
        pageState.setState(PageState.FIRST_PAGE);
        loadNextPage();
    }

    /** Loads the first page again (the tab is shown again, or the own works changed). */
    public void reload() {
        if (isViewReady()) {
            refreshWorks();
        }
    }

    public void onPageShown() {
        reload();
    }

    /** Shows the works of the user in text, reloading when it is another user. */
    public void updateUser(MutableText user) {
        callback = user;
        applyCallback(user);
    }

    protected void applyCallback(MutableText user) {
        if (user == null || user.text == null || user.text.equals(userId)) {
            return;
        }
        userId = user.text;
        if (isViewReady()) {
            worksAdapter.clearWorks();
            worksAdapter.setUserId(userId);
            refreshWorks();
        }
    }

    /** Where the tab is in its paging: setState(FIRST_PAGE) makes the next request page 1. */
    protected class PageState {
        static final int FIRST_PAGE = 0;

        public void setState(int state) {
            if (state == FIRST_PAGE) {
                page = 1;
                worksInfo = null;
                hasMore = true;
                canLoadMore = true;
                loading = false;
            }
        }
    }
}
