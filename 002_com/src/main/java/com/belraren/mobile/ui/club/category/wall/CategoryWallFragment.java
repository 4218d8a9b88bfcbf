/*
 * Shows the story wall for one club category as a screen built on WallBaseFragment. newInstance
 * stores the category id and name as arguments, and readArguments copies them back into fields.
 * The base class's hooks then build the adapter, a CategoryWallPresenter for that category and the
 * cached view state. After the view is created, the back title shows the category name and the
 * first page load starts. Feed type 5 is the one value passed to the adapter, the state store and
 * getWallType.
 */
package com.belraren.mobile.ui.club.category.wall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.cache.ViewStateStore;
import com.belraren.mobile.ui.wall.delete.WatchReporter;
import com.belraren.mobile.ui.wall.view.WallBaseFragment;
import com.belraren.mobile.ui.wall.view.adapter.WallInfoProvider;
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.shortvideo.R;

import java.util.List;

public class CategoryWallFragment extends WallBaseFragment
        implements WallInfoProvider {
    /**
     * Argument keys written by newInstance and read by readArguments. Both must use the same
     * constants or the fields stay null.
     */
    private static final String ARG_CATEGORY_ID = "CATEGORY_ID";
    private static final String ARG_CATEGORY_NAME = "CATEGORY_NAME";

    private String categoryId;
    private String categoryName;

    public static CategoryWallFragment newInstance(String categoryId,
                                                   String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY_ID, categoryId);
        bundle.putString(ARG_CATEGORY_NAME, categoryName);
        CategoryWallFragment fragment = new CategoryWallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the category name as a back title. Tapping it pops this fragment's manager back stack.
     */
    private void bindBackButton(@NonNull View view) {
        TextView tvTitle = view.findViewById(R.id.back_text);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(categoryName);
        tvTitle.setOnClickListener(clickedView -> {
            getFragmentManager().popBackStack();
        });
    }

    /**
     * Returns the same feed type as getInitialFeedType, so this provider agrees with the adapter
     * and the cached state.
     */
    @Override
    public int getWallType() {
        return getInitialFeedType();
    }

    @Override
    protected void readArguments(Bundle bundle) {
        categoryId = bundle.getString(ARG_CATEGORY_ID);
        categoryName = bundle.getString(ARG_CATEGORY_NAME);
    }

    @Override
    public boolean isCurrentUser(@NonNull String userId) {
        return UserSession.getInstance().isCurrentUser(userId);
    }

    /**
     * The fragment is passed twice to the adapter and also registered as its item listener. State
     * changes go to the base class's actionListener.
     */
    @Override
    protected WallItemAdapter createAdapter() {
        WallItemAdapter adapter =
                new WallItemAdapter(
                        getInitialFeedType(), this, this);
        adapter.setItemListener(this);
        adapter.setStateListener(actionListener);
        return adapter;
    }

    @Override
    protected WatchReporter createWallController() {
        // The presenter gets categoryId once, at creation. If readArguments has not set it yet,
        // the value stays null and every load in the presenter returns without making a request.
        return new CategoryWallPresenter(this, categoryId);
    }

    @Override
    protected ViewState createFeedData() {
        // The store key is the constant feed type, not the category id, so every category wall
        // instance asks ViewStateStore for the same entry.
        return ViewStateStore.getInstance().getState(getInitialFeedType());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures the base class's permissionChecker with the signed-in user's id before any
        // view exists.
        permissionChecker.configure(
                UserSession.getInstance().getUserId(), 3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Deactivates the shared player only after the base class has torn down the view.
        playerController.setActive(false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindBackButton(view);
        // On CategoryWallPresenter this starts fetchPage without scrolling to top. The 1 is passed
        // to view.onRefreshState, while the request itself uses the presenter's currentPage and a
        // page size of 20.
        wallController.setPageSize(1);
        // Pauses the base class's refreshTimer right after the first load starts, so the wall is
        // not refreshed on a timer.
        refreshTimer.pause();
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater,
                                     @Nullable ViewGroup container) {
        return inflater.inflate(
                R.layout.fragment_category_wall, container, false);
    }

    @Override
    protected void configureVideoSource(
            VideoDataSource.VideoDataSourceBuilder builder,
            List<VideoInfo> items,
            int currentPageIndex) {
        // The base class fills the builder first, then the source key is set to categoryId so the
        // playback source is tied to this category.
        super.configureVideoSource(builder, items, currentPageIndex);
        builder.setSourceKey(categoryId);
    }

    @Override
    public boolean canManageStory() {
        return false;
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    protected int getListType() {
        return 20;
    }

    @Override
    protected int getPageSource() {
        return 18;
    }

    /**
     * This value is used by getWallType, createAdapter and createFeedData, so changing it moves
     * all three together.
     */
    @Override
    protected int getInitialFeedType() {
        return 5;
    }

}
