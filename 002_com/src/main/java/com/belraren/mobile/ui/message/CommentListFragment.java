/*
 * Shows one comment list, chosen by the comment_type argument, with pull-to-refresh and load-more.
 * onCreate picks the presenter for that type and starts the first load. onCreateView builds an
 * adapter of the same type and wires refresh to presenter.reload and load-more to
 * presenter.loadData. The presenter callback feeds each page into showComments. Type 0 pages get a
 * ReplyListener that forwards to the host, and a CommentChangedEvent later flags the replied row
 * through markReplied.
 */
package com.belraren.mobile.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.model.message.CommentItemInfo;
import com.belraren.mobile.model.message.MineCommentInfo;
import com.belraren.mobile.ui.comment.CommentChangedEvent;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.recycler.RefreshRecyclerView;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CommentListFragment extends BaseFragment {
  public static final int TYPE_REPLY = 1;
  public static final int TYPE_MINE = 0;
  private static final String ARG_COMMENT_TYPE = "comment_type";
  private ReplyListener activityListener;
  private ReplyListener replyListener;
  private CommentAdapter adapter;
  private RefreshRecyclerView refreshList;
  private BasePresenter presenter;
  private int commentType = TYPE_MINE;

  /** init data presenter */
  private void initPresenter() {
    BasePresenter.PresenterCallback callback =
        new BasePresenter.PresenterCallback<MineCommentInfo>() {
          @Override
          public void onSuccess(MineCommentInfo data) {
            // The HUD is dismissed for every response. Responses that arrive before the view
            // exists are dropped without touching the views.
            LoadingHud.dismiss();
            if (adapter != null) {
              // isFirstPage is read inside the callback, before the presenter advances pageIndex,
              // so a first-page response replaces the rows and later pages are appended.
              showComments(data, presenter.isFirstPage());
            }
          }

          @Override
          public void onError(Throwable t) {
            LoadingHud.dismiss();
            refreshList.setRefreshing(false);
          }
        };
    // Type 0 loads with MineCommentPresenter and type 1 with MineCommentLoader; the adapter built
    // in onCreateView uses the same number as its row type.
    switch (commentType) {
      case 0:
        presenter = new MineCommentPresenter(callback);
        break;

      case 1:
        presenter = new MineCommentLoader(callback);
        break;
    }
  }

  public static CommentListFragment newInstance(int type) {
    CommentListFragment fragment = new CommentListFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_COMMENT_TYPE, type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // the reply type page does not bind the reply event
    if (getArguments() != null && getArguments().getInt(ARG_COMMENT_TYPE) == TYPE_REPLY) {
      return;
    }
    // forward replies to the host when it implements ReplyListener
    if (context instanceof ReplyListener) {
      activityListener = (ReplyListener) context;
      // The wrapper reads activityListener at reply time. On type 1 pages both fields stay null
      // and the adapter gets no listener.
      replyListener =
          new ReplyListener() {
            @Override
            public void onReply(CommentItemInfo comment) {
              activityListener.onReply(comment);
            }
          };
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      commentType = bundle.getInt(ARG_COMMENT_TYPE);
    }
    // Loading starts here, before the view exists. Results reach the adapter only through the
    // view check in onSuccess.
    initPresenter();
    presenter.loadData();
    LoadingHud.show();
  }

  @Override
  @Nullable
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_commentary, container, false);
    adapter = new CommentAdapter(getContext(), commentType, replyListener);
    refreshList = view.findViewById(R.id.comment_list);
    refreshList.setAdapter(adapter);
    refreshList.setOnRefreshListener(
        () -> {
          presenter.reload();
        });
    refreshList.setOnLoadMoreListener(
        () -> {
          presenter.loadData();
        });
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      // Drops the callback and cancels pending requests, so a late response no longer reaches this
      // fragment.
      presenter.detach();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLangIdChanged(CommentChangedEvent event) {
    // Runs on the main thread. A null adapter means the view was never built, so the event is
    // ignored.
    if (adapter != null) {
      adapter.markReplied(event.commentId);
    }
  }

  private void showComments(MineCommentInfo data, boolean clear) {
    if (data == null) {
      refreshList.setLoadFinish(2);
      return;
    }
    adapter.addComments(data.comments, clear);
    // Load-finish state: has_more true passes 0, has_more false passes 1, and a null response or
    // an empty page passes 2.
    if (data.comments == null || data.comments.size() == 0) {
      refreshList.setLoadFinish(2);
    } else {
      refreshList.setLoadFinish(data.has_more ? 0 : 1);
    }
  }
}
