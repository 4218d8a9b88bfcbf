/*
 * Binds a list of tour entries to rows with a cover image, icon, title, description and an
 * optional scrolling new-songs line, and reports row taps to a click listener. setItems replaces
 * the adapter's own copy of the list and rebinds everything. Each bind writes the row views and,
 * for type 4 entries, arms a one-time guide bubble anchored to the row. Whether the bubble was
 * shown is kept in CommonPrefs, so it appears at most once across bindings and app launches.
 */
package com.belraren.mobile.ui.tour;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.ui.main.view.BubbleView;
import com.belraren.mobile.ui.tour.item.TourItem;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.pref.CommonPrefs;
import app.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class TourListAdapter extends RecyclerView.Adapter<TourListAdapter.TourItemViewHolder> {

    /**
     * May be null, in which case taps are ignored.
     */
    private OnTourItemClickListener listener;
    private final List<TourItem> items = new ArrayList<>();

    public TourListAdapter(OnTourItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TourItemViewHolder h, int position) {
        h.bind(h.itemView, items.get(position), position);
    }

    /**
     * Copies the entries so later changes to the caller's list do not reach the adapter. A null
     * list throws from addAll after the old items are already cleared.
     */
    public void setItems(List<TourItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public TourItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording_tour, parent, false);
        return new TourItemViewHolder(view);
    }

    public interface OnTourItemClickListener {
        void onItemClick(TourItem item);
    }

    class TourItemViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView coverView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final ImageView iconView;
        private final View newSongsView;
        private final TextView newSongMarquee;

        public TourItemViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.img_recording_tour_cover);
            titleView = itemView.findViewById(R.id.tv_recording_tour_title);
            descriptionView = itemView.findViewById(R.id.tv_recording_tour_description);
            iconView = itemView.findViewById(R.id.img_icon_recording_tour);
            newSongsView = itemView.findViewById(R.id.view_new_songs_marquee);
            newSongMarquee = itemView.findViewById(R.id.tv_recording_tour_new_song_marquee);
        }

        /**
         * The layout listener removes itself after its first layout pass. The pref flag is written
         * before the popup is built, so only the first layout pass with the flag unset shows the
         * bubble.
         */
        private void showClubBubble() {
            // Waiting for a layout pass makes the anchor's width and measured height available for
            // the offsets below.
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!CommonPrefs.getInstance().getBoolean("bubble_club", false)) {
                    CommonPrefs.getInstance().putBoolean("bubble_club", true);
                    View anchor = itemView;
                    PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_guide_tap_club_publish, null);
                    BubbleView bubbleView = (BubbleView) view.findViewById(R.id.bv_guide_tab_club_publish);
                    popupWindow.setContentView(view);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    // A fully transparent background keeps only the inflated bubble visible around
                    // the anchor.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    // For example, a 400 by 200 pixel row gives x 100 and y -350. showAsDropDown
                    // starts at the anchor's bottom, so the popup sits 150 pixels above the row's
                    // top.
                    int x = anchor.getWidth() / 4;
                    int y = (int) (-anchor.getMeasuredHeight() * 1.75);
                    popupWindow.showAsDropDown(anchor, x, y, Gravity.CENTER);
                    bubbleView.setAnchor(anchor);
                }
              }
            });
        }

        private final String clubTag = "bubble_club";
        public void bind(View convertView, TourItem item, int position) {
            if (item == null) return;

            if (item.hasSongsMessage()) {
                newSongsView.setVisibility(View.VISIBLE);
                newSongMarquee.setText(item.getSongsDisplayMessage());
                // Selection is what lets a marquee TextView scroll.
                newSongMarquee.setSelected(true);
            } else {
                newSongsView.setVisibility(View.GONE);
            }

            iconView.setImageResource(item.getIconRes());
            // An empty title or description leaves the view's existing text in place.
            if (!StringUtils.isEmpty(item.getTitle())) {
                titleView.setText(item.getTitle());
            }

            if (!StringUtils.isEmpty(item.getDescription())) {
                descriptionView.setText(item.getDescription());
            }

            String imageUrl = item.getImageUrl();
            if (!StringUtils.isEmpty(imageUrl)) {
                // With an empty URL the cover view keeps whatever image it showed before.
                ImageLoaderHelper.getLoader().displayImage(imageUrl, coverView, 0);
            }

            // The listener is reassigned on each bind, so it always refers to this row's current
            // item. Rapid repeat taps are dropped by the double-click check.
            convertView.setOnClickListener(v -> {
                if (AnimationHelper.isDoubleClick()) return;
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });

            // type 4 is the club entry, which shows a one-time guide bubble
            if (item.getType() == 4) {
                // Called on every bind of such an item, adding a fresh layout listener each time;
                // the pref check inside limits the bubble to one showing.
                showClubBubble();
            }

        }

    }
}
