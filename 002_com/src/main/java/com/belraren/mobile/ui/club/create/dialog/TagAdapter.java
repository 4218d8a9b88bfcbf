/*
 * Holds an ordered list of text tags and gives each row an add icon or a remove icon, according to
 * the mode fixed in the constructor. In MODE_ADD the add icon calls onTagClick, an empty hook that
 * subclasses override. In MODE_REMOVE the cancel icon calls onRemoveRequested, which drops the tag
 * and rebinds. addTag enforces a limit of three tags, but setTags accepts any number.
 */
package com.belraren.mobile.ui.club.create.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * Enforced only by addTag; setTags can load more than this.
     */
    private static final int MAX_TAGS = 3;
    public static final int MODE_NONE = -1;
    public static final int MODE_ADD = 0;
    public static final int MODE_REMOVE = 1;
    private List<Tag2> tags = new ArrayList<>();
    /**
     * Always replaced by the value passed to the constructor.
     */
    private int mode = MODE_ADD;

    /**
     * Tag2 does not override equals, so list lookups and removals match by instance, not by text.
     */
    public static class Tag2 {
        String text;

        public Tag2(String text) {
            this.text = text;
        }
    }

    public TagAdapter(int mode) {
        this.mode = mode;
    }

    /**
     * Removes the first entry that is this exact instance; if the same instance was added twice,
     * one copy remains.
     */
    private void removeTag(Tag2 tag) {
        tags.remove(tag);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Builds a new list of texts in display order, so the caller cannot change the adapter through
     * it.
     */
    public List<String> getTagTexts() {
        List<String> tagTexts = new ArrayList<>();
        for (Tag2 tag : tags) {
            tagTexts.add(tag.text);
        }
        return tagTexts;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.bind(tags.get(position));
    }

    public void onTagClick(Tag2 tag) {
    }

    public void onRemoveRequested(Tag2 tag) {
        removeTag(tag);
    }

    /**
     * The argument must not be null, because addAll throws NullPointerException on null.
     */
    public void setTags(List<Tag2> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_tag, null, false);
        return new TagViewHolder(itemView);
    }

    /**
     * Duplicates are not checked. For example, with three tags a fourth call returns false and
     * leaves the list unchanged.
     */
    public boolean addTag(Tag2 tag) {
        if (tags.size() >= MAX_TAGS) {
            return false;
        }
        tags.add(tag);
        notifyDataSetChanged();
        return true;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        Tag2 tag;
        TextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_tag);
            // Mode is read once per holder at creation; since it never changes after construction,
            // every row in one adapter gets the same icons.
            switch (mode) {
                case MODE_ADD:
                    itemView.findViewById(R.id.iv_cancel).setVisibility(View.GONE);
                    itemView.findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the field when the click happens, so a recycled holder acts on
                            // the tag it was bound to last.
                            Tag2 targetTag = tag;
                            if (targetTag != null) {
                                getTagAdapter().onTagClick(targetTag);
                            }
                        }
                    });
                    break;
                case MODE_REMOVE:
                    itemView.findViewById(R.id.iv_add).setVisibility(View.GONE);
                    itemView.findViewById(R.id.iv_cancel).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tag2 targetTag = tag;
                            if (targetTag != null) {
                                getTagAdapter().onRemoveRequested(targetTag);
                            }
                        }
                    });
                    break;
                default:
                    itemView.findViewById(R.id.iv_cancel).setVisibility(View.GONE);
                    itemView.findViewById(R.id.iv_add).setVisibility(View.GONE);
                    break;
            }
        }

        protected void bind(Tag2 tag) {
            // A null tag leaves the previous tag and text in place.
            if (tag == null) {
                return;
            }
            this.tag = tag;
            textView.setText(this.tag.text);
        }

        /**
         * Lets the anonymous listeners call the outer adapter's methods, so a subclass override of
         * onTagClick is the one invoked.
         */
        final TagAdapter getTagAdapter() {
            return TagAdapter.this;
        }
    }
}
