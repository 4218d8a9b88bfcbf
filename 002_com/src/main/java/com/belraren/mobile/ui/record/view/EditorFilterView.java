/*
 * Editing panel that lets the user lay effect ranges onto a video timeline and pick a time effect.
 * Two horizontal lists sit over a SectionSeekBar: a strip of frame thumbnails fed through addThumb
 * or setThumbInfoList, and filter icons whose set depends on a mode, 0 for motion effects and 1
 * for time effects, which the two tab texts switch. Holding a motion icon opens a range at the
 * player position and releasing it closes the range; the revoke button takes ranges back. The host
 * must call setOnEditLayerListener before any touch, because the tab, revoke and icon handlers
 * call the listener without a null check. The host also feeds playback progress in through
 * setPlaybackPosition.
 */
package com.belraren.mobile.ui.record.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.ui.record.editor.EditorPanelListener;
import com.belraren.mobile.ui.record.editor.EditorSelectFilterView;
import com.belraren.mobile.ui.record.model.MentionUser;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.ScreenMetrics;

import app.log.StringUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorFilterView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private TextView tipText;
    private FilterAdapter filterAdapter;
    private SectionSeekBar seekBar;
    private TextView motionFilterText;
    private TextView timeFilterText;
    private View revokeButton;
    private ThumbAdapter thumbAdapter;
    private EditorSelectFilterView.OnEditFilterListener editListener;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set,
     * setPlaybackPosition skips updates so player progress does not pull the thumb away from the
     * user's finger.
     */
    private boolean tracking = false;

    public EditorFilterView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Returns whatever popRange gives back; the revoke handler passes it to onFilterTimeChanged
     * together with the seek bar's last position.
     */
    private int getFilterIndex() {
        return seekBar.popRange();
    }

    /**
     * Wires the two tabs and the revoke button. Each tab switch sets the adapter and the seek bar
     * to the same mode so icons and ranges stay in step, then calls onEditConfirmed.
     */
    private void setupClickListener(Context context) {
        motionFilterText.setOnClickListener(view -> {
            motionFilterText.setTextColor(context.getResources().getColor(R.color.color_white));
            timeFilterText.setTextColor(context.getResources().getColor(R.color.record_beauty_dialog_gray));
            tipText.setText(context.getResources().getString(R.string.pressed_and_use_effect));
            filterAdapter.setMode(0);
            seekBar.setFilterMode(0);
            // 需要根据seekbar的状态来决定是否可用
            setRevokeButtonState(seekBar.hasRanges());
            editListener.onEditConfirmed();
        });
        timeFilterText.setOnClickListener(view -> {
            timeFilterText.setTextColor(context.getResources().getColor(R.color.color_white));
            motionFilterText.setTextColor(context.getResources().getColor(R.color.record_beauty_dialog_gray));
            tipText.setText(context.getResources().getString(R.string.video_editer_set_speed));
            filterAdapter.setMode(1);
            seekBar.setFilterMode(1);
            // 时间滤镜没有可撤销的
            setRevokeButtonState(false);
            editListener.onEditConfirmed();
        });
        revokeButton.setOnClickListener( view -> {
            // When AnimationHelper.isDoubleClick reports a repeated tap, the tap is ignored, so
            // one quick double tap takes back only one range.
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            // popRange runs before hasRanges so the button state reflects the ranges left
            // afterwards; once none remain the button is disabled.
            int filterIndex = getFilterIndex();
            setRevokeButtonState(seekBar.hasRanges());
            long lastPosition = seekBar.getLastPosition();
            editListener.onFilterTimeChanged(filterIndex, lastPosition);
        });
    }

    public void reverseThumbs() {
        thumbAdapter.reverse();
    }

    public String getFirstThumbPath() {
        return thumbAdapter.getFirstThumbPath();
    }

    public float getTimeFilterStart() {
        return seekBar.getTimeFilterStart();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the thumb's final progress as a seek request only when the drag ends, because
        // onProgressChanged ignores intermediate moves. tracking is cleared after the callback.
        EditorPanelListener listener = editListener;
        if (listener != null) {
            listener.onSeekRequested(seekBar.getProgress());
        }
        tracking = false;
    }

    public void setOnEditLayerListener(EditorSelectFilterView.OnEditFilterListener listener) {
        this.editListener = listener;
        // The same listener is handed to the seek bar so its own callbacks also reach the host.
        seekBar.setOnEditLayerListener(listener);
    }

    public void setRevokeButtonState(boolean enabled) {
        revokeButton.setEnabled(enabled);
    }

    /**
     * Marks a time effect as chosen from outside, updating both the icon highlight and the seek
     * bar. Unlike a tap on the icon, it does not call onFilterChanged.
     */
    public void setSelectTimeIndex(int index) {
        filterAdapter.setSelectedIndex(index);
        seekBar.setTimeFilterIndex(index);
    }

    public void setThumbInfoList(List<MentionUser> list) {
        thumbAdapter.setItems(list);
    }

    public void setTimeFilterStart(float start) {
        seekBar.setTimeFilterStart(start);
    }

    class ThumbAdapter extends RecyclerView.Adapter {
        private final List<MentionUser> thumbs = new ArrayList<>();
        private final Context context;
        private final int thumbWidth;
        private final int thumbHeight;

        ThumbAdapter(Context context) {
            this.context = context;
            // Thumbnail width is one fifteenth of the screen width, so fifteen thumbnails fill it;
            // 1080 px gives 72 px. The height comes from a dimension resource.
            this.thumbWidth = ScreenMetrics.getInstance().getScreenWidth() / 15;
            this.thumbHeight = (int) this.context.getResources().getDimension(R.dimen.video_thumbnail_height);
        }

        @Override
        public int getItemCount() {
            return thumbs.size();
        }

        /**
         * Returns the nickname field of the first item, which this adapter loads as the image file
         * path, or an empty string when there are no items.
         */
        String getFirstThumbPath() {
            return StringUtils.isEmpty(thumbs) ? "" : thumbs.get(0).nickname;
        }

        void reverse() {
            Collections.reverse(thumbs);
            notifyDataSetChanged();
        }

        void add(MentionUser info) {
            // 缩略图路径为空时沿用上一张缩略图
            if (StringUtils.isEmpty(info.nickname)) {
                int count = getItemCount();
                // A first item with an empty path stays empty, because there is no earlier item to
                // copy from.
                if (count > 0) {
                    info.nickname = thumbs.get(count-1).nickname;
                }
            }
            thumbs.add(info);
            // Only the new last row is announced, so appending does not rebind the existing
            // thumbnails.
            notifyItemInserted(thumbs.size() - 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ThumbViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_editor_thumb, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            final ThumbViewHolder holder = (ThumbViewHolder) viewHolder;
            ImageLoaderHelper.getInstance().loadImage("file://" + thumbs.get(position).nickname, holder.thumbImage);
        }

        void setItems(List<MentionUser> thumbs) {
            // When StringUtils reports the list as empty, the current thumbnails are kept rather
            // than cleared.
            if (StringUtils.isEmpty(thumbs)) return;
            this.thumbs.clear();
            this.thumbs.addAll(thumbs);
            notifyDataSetChanged();
        }

        private final class ThumbViewHolder extends RecyclerView.ViewHolder {
            final SimpleDraweeView thumbImage;

            ThumbViewHolder(View itemView) {
                super(itemView);
                this.thumbImage = itemView.findViewById(R.id.thumb_image);
                // The cast requires item_video_editor_thumb to place thumb_image inside a
                // LinearLayout; the computed size replaces the layout's own.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbImage.getLayoutParams();
                params.width = thumbWidth;
                params.height = thumbHeight;
                thumbImage.setLayoutParams(params);
            }
        }
    }

    public void setVideoDuration(long duration) {
        // The duration becomes the seek bar maximum through an int cast, matching the int progress
        // set by setPlaybackPosition; values beyond the int range wrap.
        seekBar.setMax((int) duration);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_editor_filter, this);
        RecyclerView thumbRecyclerView = this.findViewById(R.id.filter_recycle_view);
        seekBar = this.findViewById(R.id.filter_seek_bar);
        // This view listens to drags so it can set tracking and issue seeks.
        seekBar.setOnSeekBarChangeListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbRecyclerView.setLayoutManager(layoutManager);
        thumbAdapter = new ThumbAdapter(context);
        thumbRecyclerView.setAdapter(thumbAdapter);

        RecyclerView filterRecycleView = this.findViewById(R.id.filter_recycler_view);
        motionFilterText = this.findViewById(R.id.motion_filter);
        timeFilterText = this.findViewById(R.id.time_filter);
        tipText = this.findViewById(R.id.filter_tip);
        revokeButton = findViewById(R.id.filter_revoke);
        // Revoke starts disabled because no range exists yet.
        revokeButton.setEnabled(false);
        filterRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(context);
        filterAdapter.setMode(0);
        filterRecycleView.setAdapter(filterAdapter);
        setupClickListener(context);
    }

    public EditorFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditorFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Lists the effects EditorFilterFactory provides for the current mode. Items are fetched by
     * position at bind time, so a mode change only needs notifyDataSetChanged. In mode 1 the entry
     * whose index equals selectedIndex shows its selected image.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        private final Context context;
        private int mode = 0;
        private int selectedIndex = 0;

        FilterAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            EditorFilterResource item = EditorFilterFactory.Companion.getInstance().getFilterResource(mode, position);
            // With no resource for the position, the holder keeps what it showed before and gets
            // no new tag or touch listener.
            if (item == null) {
                return;
            }
            if (mode == 0) {
                holder.nameText.setText(context.getResources().getString(item.getNameId()));
                holder.icon.setImageResource(item.getImageId());
            } else if (mode == 1) {
                holder.nameText.setText(context.getResources().getString(item.getNameId()));
                if (item.getIndex() == selectedIndex) {
                    holder.icon.setImageResource(item.getSelectId());
                } else {
                    holder.icon.setImageResource(item.getImageId());
                }
            }
            // The tag carries the bound item because the touch listener, reattached on every bind,
            // reads the row's current item from the view rather than a captured one.
            holder.icon.setTag(item);
            bindTouchListener(holder.icon);
        }

        @Override
        public int getItemCount() {
            // Any mode other than 0 or 1 shows an empty list.
            if (mode == 0) {
                return EditorFilterFactory.Companion.getInstance().getMotionFilterCount();
            } else if (mode == 1) {
                return EditorFilterFactory.Companion.getInstance().getTimeFilterCount();
            } else {
                return 0;
            }
        }

        void setMode(int mode) {
            // Setting the same mode again skips the full rebind.
            if (this.mode == mode) {
                return;
            }
            this.mode = mode;
            notifyDataSetChanged();
        }

        void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_editor_filter, viewGroup, false);
            return new FilterViewHolder(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        private void bindTouchListener(ImageView icon) {
            // Returns true for every event so the icon receives the whole gesture from press to
            // release. The mode is read when the event arrives, not when the row was bound.
            icon.setOnTouchListener((view, motionEvent) -> {
                EditorFilterResource item = (EditorFilterResource) view.getTag();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only motion effects react to the press: the icon switches to its selected
                    // image and a new range opens at the current player position in the effect's
                    // colour. Time effects wait for the release.
                    if (mode == 0) {
                        ((ImageView)view).setImageResource(item.getSelectId()); // 按下特效图标
                        seekBar.addRange(item.getIndex(), editListener.getPlayerCurrentPosition(), item.getColorId());
                        editListener.onFilterApplied(item.getIndex(), false); // 按下
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                    || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE
                    || motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP) {
                    if (mode == 0) {
                        ((ImageView)view).setImageResource(item.getImageId()); // 释放特效图标
                        // Closes the range opened on press at the player position now, so the
                        // range spans as long as the icon was held. It also enables revoke.
                        seekBar.setRangeEnd(editListener.getPlayerCurrentPosition());
                        setRevokeButtonState(true);
                        editListener.onFilterApplied(item.getIndex(), true); // 释放
                    } else {
                        // A cancelled gesture also changes nothing, even on a different time
                        // effect.
                        if (item.getIndex() == selectedIndex
                                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            return true; // 已选中的时间滤镜不重复处理
                        }
                        selectedIndex = item.getIndex();
                        // The refresh is posted so the list rebinds after the current touch event
                        // has been handled rather than during it.
                        view.post(() -> notifyItemRangeChanged(0, getItemCount()));
                        seekBar.setTimeFilterIndex(item.getIndex());
                        editListener.onFilterChanged(item.getIndex());
                    }
                }
                return true;
            });
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView nameText;
            FilterViewHolder(View itemView) {
                super(itemView);
                this.icon =  itemView.findViewById(R.id.filter_image);
                this.nameText = itemView.findViewById(R.id.filter_name);
            }
        }
    }

    /**
     * Runs the same seek-bar calls as the revoke button but discards both results and calls no
     * listener, then sets the button from hasRanges.
     */
    public void refreshRevokeState() {
        getFilterIndex();
        setRevokeButtonState(seekBar.hasRanges());
        seekBar.getLastPosition();
    }

    /**
     * Adds a range whose start and end are both known at once; unlike the press-and-release path,
     * it leaves the revoke button as it is.
     */
    public void addSection(int start, long startTime, long currentPosition, int mode) {
        seekBar.addCompletedRange(start, startTime, currentPosition, mode);
    }

    public void resetFilters() {
        // Revoke is disabled together with clearing the ranges, so nothing is left to take back.
        setRevokeButtonState(false);
        seekBar.clearRanges();
    }

    public void setPlaybackPosition(long position) {
        // Player progress is ignored during a drag; the position is cast to int to match the
        // maximum set by setVideoDuration.
        if (tracking) {
            return;
        }
        seekBar.setProgress((int)position);
    }

    public void addThumb(MentionUser info) {
        thumbAdapter.add(info);
    }
}
