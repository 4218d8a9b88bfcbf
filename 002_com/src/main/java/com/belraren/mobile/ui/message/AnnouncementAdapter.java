/*
 * Keeps the announcements of one account in a list and feeds it to LoadMoreAdapter through
 * getDataCount, createDataViewHolder and bindDataViewHolder. setAnnouncements adds or replaces
 * pages, and removeAnnouncement drops rows by id. Each bound row sets a long-press handler that
 * passes its announcement's id to the delete listener. The adapter itself never removes a row on a
 * long press: the list changes only through removeAnnouncement.
 */
package com.belraren.mobile.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.message.OfficialAnnouncementInfo;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Announcements of one official account; a long press asks the listener to delete one.
 */
public class AnnouncementAdapter extends LoadMoreAdapter {
    public interface OnDeleteListener {
        void onDelete(long announcementId);
    }

    private final List<OfficialAnnouncementInfo.Announcement> announcements = new ArrayList<>();
    private final OnDeleteListener deleteListener;

    public AnnouncementAdapter(Context context, OnDeleteListener listener) {
        super(context);
        deleteListener = listener;
    }

    /**
     * With clear true the list is replaced, and with false the page is appended. A null list with
     * clear true leaves the list empty. Both cases redraw every row.
     */
    public void setAnnouncements(List<OfficialAnnouncementInfo.Announcement> list, boolean clear) {
        if (clear) {
            announcements.clear();
        }
        if (list != null) {
            announcements.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Every entry with a matching id is removed, not just the first. Removing through the iterator
     * avoids the ConcurrentModificationException that list.remove inside a for-each loop would
     * throw. An unknown id leaves the list as it was, but the adapter still notifies.
     */
    public void removeAnnouncement(long announcementId) {
        Iterator<OfficialAnnouncementInfo.Announcement> it = announcements.iterator();
        while (it.hasNext()) {
            if (it.next().id == announcementId) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getDataCount() {
        return announcements.size();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new AnnouncementHolder(inflater.inflate(R.layout.item_official_announcement, parent, false));
    }

    /**
     * The position is used directly as the index into announcements.
     */
    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AnnouncementHolder) holder).bind(announcements.get(position));
    }

    class AnnouncementHolder extends RecyclerView.ViewHolder {
        final TextView contentText;
        final TextView timeText;
        final SimpleDraweeView imageView;

        AnnouncementHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.announcement_content);
            timeText = itemView.findViewById(R.id.announcement_time);
            imageView = itemView.findViewById(R.id.announcement_image);
        }

        void bind(OfficialAnnouncementInfo.Announcement announcement) {
            contentText.setText(announcement.content);
            timeText.setText(announcement.create_time);
            // A null or empty URL hides the image. Visibility is set in both branches because
            // holders are recycled. A row that showed an image earlier would otherwise keep it
            // visible for an announcement that has none.
            if (TextUtils.isEmpty(announcement.image_url)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ImageLoaderHelper.getLoader().displayImage(announcement.image_url, imageView);
            }
            // Each bind replaces the previous handler, so a recycled row always deletes the
            // announcement it currently shows. Returning true consumes the long press even when no
            // listener is set.
            itemView.setOnLongClickListener(v -> {
                if (deleteListener != null) {
                    deleteListener.onDelete(announcement.id);
                }
                return true;
            });
        }
    }
}
