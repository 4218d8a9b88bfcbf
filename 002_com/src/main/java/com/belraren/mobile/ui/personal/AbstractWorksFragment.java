/*
 * Shows a user's works as a paged three-column grid that loads the next page when the list's end
 * is reached, and refreshes item state from bus events. The user id comes from the fragment
 * arguments in onCreate, and onCreateView then builds the list and starts the first page.
 * Subclasses supply requestWorks, getWorksType and supportsDrafts, and share page, uid,
 * loadedWorks and adapter with this class. requestWorks reads page and uid and must move page
 * forward after a success. onUserChanged resets the adapter and page and requests again when the
 * shown user changes or no data has arrived yet.
 */
package com.belraren.mobile.ui.personal;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.log.StringUtils;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.personal.model.ProfileUser;
import com.belraren.mobile.ui.video.VideoCollectEvent;
import com.belraren.mobile.ui.video.VideoTitleEditEvent;
import app.util.DensityUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreRecyclerView;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class AbstractWorksFragment extends BaseFragment {

    /**
     * Argument key for the user id; AuthorWorksFragment.newInstance writes it and onCreate reads
     * it back.
     */
    protected static final String EXTRA_UID = "extra_uid";

    protected LoadMoreRecyclerView recyclerView;

    /**
     * Holds the first page's response, which later pages update in place; null until a first page
     * succeeds, and set back to null when a first page fails, so that onUserChanged's last branch
     * retries.
     */
    protected WorksInfo loadedWorks;

    //当前页码
    protected int page = 1;

    // 记录最新看到的用户 id 值
    protected String uid;

    protected WorksAdapter adapter;

    /**
     * Assigned by the subclass only when a first page arrives while the parent is a
     * ProfileFragment; while it is null, the work-count updates sent to it are skipped.
     */
    protected ProfileFragment profileFragment;

    protected ProfileUser currentUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString(EXTRA_UID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_work_layout, container, false);

        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.work_recyclerview);

        initRecyclerView();

        // Must come after initRecyclerView, because loadWorks and requestWorks use recyclerView
        // and adapter.
        loadFirstPage();


        return view;
    }

    // 初始化作品列表
    private void initRecyclerView() {
       adapter = new WorksAdapter(getActivity(), isSelf(), getWorksType());
       adapter.attachRecyclerView(recyclerView);
       adapter.setSupportsDrafts(supportsDrafts());
       recyclerView.setAdapter(adapter);

       // With 7 works, positions 0 to 6 each take one of the 3 spans and position 7, the load-more
       // footer after the data, takes all 3, so the footer always gets its own full row.
       GridLayoutManager manager = new GridLayoutManager(getHostContext(), 3, GridLayoutManager.VERTICAL, false);
       manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
           @Override
           public int getSpanSize(int position) {
               // 列表末尾的加载更多项占满一行
               return position == adapter.getDataCount() ? 3 : 1;
           }
       });
       recyclerView.setLayoutManager(manager);

       recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
           @Override
           public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
               //右侧和底部间隔设定为 2dp
               outRect.set(0, 0, DensityUtils.dp2px(2.0f, getContext()), DensityUtils.dp2px(2.0f, getContext()));
           }
       });
       // page is still 1 until a first response has been handled, so a load-more trigger fired
       // before the first page lands does not send a second request for page 1.
       recyclerView.setOnLoadMoreListener(() -> {
                    if (page > 1) {
                        requestWorks();
                    }
                }
        );
    }

    protected void loadFirstPage() {
        page = 1;
        loadWorks(uid, true);
    }

    /**
     * Only checks that the given uid is non-empty; the request itself reads the uid and page
     * fields. force picks footer state 0 over 4, the same codes requestWorks uses for "more
     * available" and "no more".
     */
    public void loadWorks(String uid, boolean force) {
        if (!StringUtils.isEmpty(uid)) {
            recyclerView.setLoadFinish(force ? 0 : 4);
            requestWorks();
        }
    }

    /**
     * Does nothing until the view exists. It starts a fresh page-1 request in three cases: no uid
     * yet, a different uid, or the same uid with no loaded data. A repeat call for a user whose
     * works already loaded changes nothing. person must not be null.
     */
    public void onUserChanged(ProfileUser person) {
        if (recyclerView != null) {
            if (TextUtils.isEmpty(uid)) {
                // 初次打开页面，记录 uid 值，并开启请求
                adapter.clear();
                uid = person.getUid();
                page = 1;
                recyclerView.setLoadFinish(0);
                requestWorks();
            } else if (!uid.equals(person.getUid())) {
                // 发现及上次用户不一致，则更新 uid 为新用户 id ，且重置页码，重新请求数据
                adapter.clear();
                uid = person.getUid();
                page = 1;
                recyclerView.setLoadFinish(0);
                requestWorks();
            } else if (loadedWorks == null) {
                // 还没有数据（如首次加载失败）时，重新请求
                uid = person.getUid();
                page = 1;
                recyclerView.setLoadFinish(0);
                requestWorks();
            }
        }
    }

    /**
     * Called on failure so a failed first page leaves no stale data and onUserChanged can retry
     * it; a failed later page keeps what is already loaded.
     */
    protected void clearWorksIfFirstPage() {
        if (page == 1) {
            loadedWorks = null;
        }
    }

    // true 是自己的页面，false 为别人的页面
    protected boolean isSelf() {
        // True only when the direct parent fragment is a MeFragment, whatever uid is shown.
        return (getParentFragment() != null && (getParentFragment() instanceof MeFragment)) ? true : false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCollectEvent(VideoCollectEvent event) {
        if (adapter != null) {
            // Both handlers run on the main thread and skip the event when the view, and so the
            // adapter, has not been created yet.
            adapter.updateCollectState(event.videoId, event.collected);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoTitleEditEvent(VideoTitleEditEvent event) {
        if (adapter != null) {
            adapter.updateTitle(event.videoId, event.title);
        }
    }


    /**
     * Must request works for uid at page and, on success, fill the adapter and move page forward.
     */
    abstract void requestWorks();

    abstract int getWorksType();

    abstract boolean supportsDrafts();

}
