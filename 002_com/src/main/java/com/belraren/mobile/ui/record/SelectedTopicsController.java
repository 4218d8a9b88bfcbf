/*
 * Shows the chosen topics as tag views inside a FlowLayout and keeps them in step with a private
 * BaseAdapter, which is used only for its count and change notifications. Any change to the list
 * calls notifyDataSetChanged, and the registered DataSetObserver then runs refreshViews.
 * refreshViews moves the current children into a holder cache, clears the layout and rebuilds one
 * view per adapter position, reusing cached holders first. An empty list still yields one add tag
 * that forwards clicks to OnItemClickListener, while topic tags carry a delete button. Click
 * callbacks receive MAX_COUNT and the current selection size so listeners can apply the limit.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.widgets.TopicTagView;
import com.belraren.shortvideo.R;
import com.nex3z.flowlayout.FlowLayout;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedTopicsController {
    private View rootView;
    private FlowLayout flowLayout;
    private Context context;
    private List<TOPInfo> selectedTopics;
    private String searchKeyword;

    /**
     * Bounds the holder cache; minus one, it is also the number of topics getSelectedTopics keeps.
     */
    private final int MAX_COUNT = 4;
    private final int DEFAULT_SPACING = 8;
    private final int DEFAULT_COLUMNS = 2;

    private OnItemClickListener itemClickListener;
    private OnAddClickListener addClickListener;
    private int itemWidth;
    private int itemSpacing;

    private SelectedTopicsAdapter adapter;
    private List<SelectedTopicHolder> holderCache;
    private DataSetObserver dataObserver;
    private SelectedTopicHolder addHolder;
    /**
     * Read each time a tag is bound; setEnabled pushes it straight into the add tag only.
     */
    private boolean enabled = true;

    /**
     * Order matters here: refreshViews creates the adapter that registerObserver attaches to, so
     * swapping the two would dereference a null adapter. Throws NullPointerException when the view
     * has no context or lacks the topic_layout FlowLayout.
     */
    public SelectedTopicsController(View rootView) {
        if (rootView.getContext() == null) {
            throw new NullPointerException("上下文不能为null。");
        }

        this.rootView = rootView;
        this.context = rootView.getContext();
        findViews();

        refreshViews();
        registerObserver();
    }

    private void updateItemWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        itemSpacing = DensityUtils.dpToPx(DEFAULT_SPACING, context);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)flowLayout.getLayoutParams();
        itemWidth = (screenWidth - lp.leftMargin - lp.rightMargin
                - flowLayout.getPaddingStart() - flowLayout.getPaddingEnd()
                - itemSpacing * (DEFAULT_COLUMNS-1))
                / DEFAULT_COLUMNS;
    }

    /**
     * Any earlier observer is removed first, so repeated registration never leaves two observers
     * that both rebuild the layout on one change.
     */
    private void registerObserver() {
        if (dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }

        adapter.registerDataSetObserver(dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshViews();
            }
        });
    }

    private void findViews() {
        if (flowLayout == null) {
            flowLayout = (FlowLayout)rootView.findViewById(R.id.topic_layout);
        }

        if (flowLayout == null) {
            throw new NullPointerException("找不到根节点。");
        }
    }

    private void refreshViews() {
        if (adapter == null) {
            adapter = new SelectedTopicsAdapter();
        }

        if (holderCache == null) {
            holderCache = new ArrayList<>(MAX_COUNT);
        }

        // Children are cached before removeAllViews so their holders can be rebound instead of
        // inflating new views; at most MAX_COUNT are kept.
        if (flowLayout.getChildCount() > 0) {
            for (int i = 0; i < flowLayout.getChildCount() && i < MAX_COUNT ; i++) {
                View child = flowLayout.getChildAt(i);
                holderCache.add(new SelectedTopicHolder(child));
            }
            flowLayout.removeAllViews();
        }

        // getCount is at least 1, so the layout always gets at least one tag after a refresh.
        for (int i = 0; i < adapter.getCount(); i++) {
            SelectedTopicHolder holder = adapter.obtainHolder(i, flowLayout);
            flowLayout.addView(holder.itemView);

            adapter.bindHolder(i, holder);
        }
    }

    /**
     * Creates the list lazily. It trims the list to the first MAX_COUNT - 1 entries by replacing
     * it with a subList view, so with five topics stored only the first three remain. Callers
     * mutate the returned list directly.
     */
    public List<TOPInfo> getSelectedTopics() {
        if (selectedTopics != null) {
            if (selectedTopics.size() > MAX_COUNT - 1) {
                selectedTopics = selectedTopics.subList(0, MAX_COUNT - 1);
            }
            return selectedTopics;
        }

        selectedTopics = new ArrayList<>();
        return selectedTopics;
    }

    /**
     * Null or empty input does nothing. Otherwise null entries are dropped and the rest appended;
     * the trim runs before the append, so the list can hold more until getSelectedTopics runs
     * again during binding.
     */
    public void addSelectedTopics(List<TOPInfo> topics) {
        if (topics == null || topics.size() <= 0) {
            return;
        }

        getSelectedTopics().addAll(filterNonNull(topics));

        adapter.notifyDataSetChanged();
    }

    /**
     * A null argument keeps the current list but still triggers a rebuild; otherwise the list is
     * replaced by a new list without nulls.
     */
    public void setSelectedTopics(List<TOPInfo> topics) {
        if (topics != null) {
            selectedTopics = filterNonNull(topics);
        }

        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private List<TOPInfo> filterNonNull(List<TOPInfo> topics) {
        List<TOPInfo> result = new ArrayList<>();
        for (TOPInfo topic : topics) {
            if (topic != null) {
                result.add(topic);
            }
        }
        return result;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    private class SelectedTopicsAdapter extends BaseAdapter {
        /**
         * Takes the oldest cached holder first and inflates a new view only when the cache is
         * empty.
         */
        public SelectedTopicHolder obtainHolder(int pos, ViewGroup parent) {
            SelectedTopicHolder holder = null;
            if (holderCache.size() > 0) {
                holder = holderCache.remove(0);
            }
            return holder != null ? holder : new SelectedTopicHolder(getView(pos, null, parent));
        }

        @Override
        public int getCount() {
            return selectedTopics != null && selectedTopics.size() > 0
                    ? selectedTopics.size()
                    : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_selected, parent, false);
            }
            return convertView;
        }

        void bindHolder(int pos, SelectedTopicHolder holder) {
            // There are three cases. A position inside the list shows that topic. Position 0 of an
            // empty list is the add entry. Any other position, past the end of a non-empty list,
            // shows the notify_friends string and forwards clicks to OnAddClickListener.
            if (pos < getSelectedTopics().size()) {
                // Cleared so setEnabled stops touching a holder that now shows a topic.
                addHolder = null;
                TOPInfo topInfo = getSelectedTopics().get(pos);
                holder.tagView.setTopicText(String.format("# %s", topInfo.topicName));
                holder.itemView.setOnClickListener(null);

                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.tagView.setEnabled(enabled);

                // Deleting clears the search keyword, removes this topic object from the list and
                // notifies, which rebuilds every tag through the observer.
                holder.deleteButton.setOnClickListener(v -> {
                    searchKeyword = null;
                    selectedTopics.remove(topInfo);
                    holder.tagView.setTopicTagCoverVisibility(View.GONE);
                    notifyDataSetChanged();
                });

                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null && enabled) {
                        itemClickListener.onItemClick(MAX_COUNT, getSelectedTopics().size());
                    }
                });

                holder.tagView.setTopicTagCoverByUrl(topInfo.topicTagUrl);
            } else if (pos == getSelectedTopics().size() && getSelectedTopics().size() == 0) {
                // Remembered so setEnabled can update this tag without a rebuild.
                addHolder = holder;

                holder.deleteButton.setVisibility(View.GONE);
                holder.tagView.setEnabled(enabled);
                holder.tagView.setTopicText(context.getString(R.string.add_challenge));

                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null && enabled) {
                        itemClickListener.onItemClick(MAX_COUNT, getSelectedTopics().size());
                    }
                });

            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.tagView.setTopicText(context.getText(R.string.notify_friends).toString());

                holder.itemView.setOnClickListener(v -> {
                    if (addClickListener != null) {
                        addClickListener.onAddClick(MAX_COUNT, getSelectedTopics().size());
                    }
                });
            }
        }
    }

    private class SelectedTopicHolder {
        View itemView;
        TopicTagView tagView;
        ImageView deleteButton;

        /**
         * Fails fast with NullPointerException when the view or its topic_tag_view and btn_delete
         * children are missing.
         */
        SelectedTopicHolder(View itemView) {
            if (itemView == null) {
                throw new NullPointerException("itemView对象不能为空。");
            }

            this.itemView = itemView;
            tagView = itemView.findViewById(R.id.topic_tag_view);
            deleteButton = itemView.findViewById(R.id.btn_delete);

            if (tagView == null || deleteButton == null) {
                throw new NullPointerException("找不到话题文本控件或删除按钮");
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int maxCount, int selectedCount);
    }

    public interface OnAddClickListener {
        void onAddClick(int maxCount, int selectedCount);
    }

    public void setAddClickListener(OnAddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    /**
     * Only the add tag updates now. Topic tags take the new value when next bound, and their click
     * handlers read the field at click time.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (addHolder != null) {
            addHolder.tagView.setEnabled(enabled);
        }
    }
}
