/*
 * Base for club member list screens, which reads the club id from its arguments in onCreate. In
 * onCreateView it inflates a shared layout with a back-button title bar and a vertical
 * LoadMoreRecyclerView. Subclasses supply the title, the subtitle, data setup and loading.
 * initData runs once after the views are bound and before the first loadMembers, and loadMembers
 * runs again on each load-more request.
 */
package com.belraren.mobile.ui.club;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

public abstract class ClubMemberListFragment extends BaseFragment {

    protected static final String ARG_CLUB_ID = "club_id";
    protected static final int TYPE_MEMBERS = 0;
    protected static final int TYPE_ADMINS = 1;

    protected String clubId;
    protected LoadMoreRecyclerView recyclerView;

    private void bindViews(View view) {
        TextView subtitleText = view.findViewById(R.id.subtitle_text_view);
        subtitleText.setText(getSubtitleText());

        SimpleTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitlte(getTitleText());
        titleBar.setLeftLayout(R.layout.layout_title_bar_back);
        // Finishes the hosting activity, and does nothing once the fragment is detached and
        // getActivity() returns null.
        view.findViewById(R.id.title_bar_back).setOnClickListener(v -> {
            if(getActivity() != null) {
                getActivity().finish();
            }
        });

        recyclerView = view.findViewById(R.id.member_management_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setOnLoadMoreListener(() -> loadMembers());
    }

    /**
     * Returns null when there are no arguments or no club_id key, so subclasses can see a null
     * clubId.
     */
    private String readClubIdFromArguments() {
        Bundle args = getArguments();
        if(args != null) {
            return args.getString(ARG_CLUB_ID);
        }

        return null;
    }

    protected abstract void initData();
    protected abstract String getTitleText();
    protected abstract String getSubtitleText();
    protected abstract void loadMembers();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubId = readClubIdFromArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_club_member_list, container, false);
        // bindViews must come first because it assigns recyclerView, which initData and
        // loadMembers may use.
        bindViews(view);
        initData();
        loadMembers();

        return view;
    }

}
