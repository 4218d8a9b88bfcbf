/*
 * Keeps a list of VideoInfo and one selected position for a load-more RecyclerView, and shows the
 * content view only on the selected row. Binding a row gives it a click handler that selects that
 * row, rebinds the old and new rows and reports the position to the OnPositionChangedListener.
 * Subclasses supply VideoViewHolder implementations that fill each row. setVideos swaps the list
 * and redraws all rows; the footer is a loading placeholder.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.gallery.OnPositionChangedListener;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryVideoAdapter extends LoadMoreAdapter {
	/**
	 * Row holder that subclasses implement; getContentView may return null, and then
	 * setContentVisible does nothing.
	 */
	public abstract class VideoViewHolder extends RecyclerView.ViewHolder {

		public VideoViewHolder(View itemView) {
			super(itemView);
		}

		protected abstract void bindVideo(VideoInfo videoInfo, int position);

		public abstract View getContentView();

		public void setContentVisible(boolean visible) {
			View view = getContentView();
			if (view == null) {
				return;
			}

			if (visible) {
				view.setVisibility(View.VISIBLE);
			} else {
				// GONE, not INVISIBLE, so hidden content takes no layout space.
				view.setVisibility(View.GONE);
			}
		}
	}

	public static final int NO_SELECTION = -1;
	private List<VideoInfo> videos = new ArrayList<>();
	private int selectedPosition = NO_SELECTION;
	private OnPositionChangedListener listener;

	public GalleryVideoAdapter(Context context, OnPositionChangedListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		View loadingView = inflater.inflate(R.layout.layout_simple_loading_more, parent, false);
		// Kept in the inherited loadingHolder field and passed to the onLoadingHolderCreated hook
		// before RecyclerView receives it.
		loadingHolder = new PlaceholderHolder(loadingView, null);

		onLoadingHolderCreated(loadingHolder);
		return loadingHolder;
	}

	@Override
	protected void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The handler captures this bind's position and is replaced on every bind; taps that
		// isDoubleClick flags are dropped.
		holder.itemView.setOnClickListener(view -> {
			if (AnimationHelper.isDoubleClick()) {
				return;
			}

			selectItem(position);
			if (listener != null) {
				listener.onPositionChanged(position);
			}
		});

		VideoInfo info = videos.get(position);
		VideoViewHolder viewHolder = (VideoViewHolder) holder;
		viewHolder.bindVideo(info, position);

		boolean selected = isSelected(position);
		// Rebinding after notifyItemChanged is what shows or hides the content when the selection
		// moves.
		viewHolder.setContentVisible(selected);
	}

	@Override
	protected int getDataCount() {
		return videos.size();
	}

	/**
	 * Only refreshes a row when one was actually selected.
	 */
	void clearSelection() {
		int oldPosition = selectedPosition;
		selectedPosition = NO_SELECTION;
		if (oldPosition != NO_SELECTION) {
			notifyItemChanged(oldPosition);
		}
	}

	void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyItemChanged(selectedPosition);
	}

	boolean isSelected(int position) {
		return position == selectedPosition;
	}

	/**
	 * Example: selected 2, select 5 sets selectedPosition to 5 and rebinds rows 5 and 2; picking
	 * the same row again notifies it twice. The -1 check equals NO_SELECTION.
	 */
	public void selectItem(int position) {
		int oldPosition = selectedPosition;
		setSelectedPosition(position);

		if (oldPosition != -1) {
			notifyItemChanged(oldPosition);
		}
	}

	/**
	 * Stores the given list itself and leaves selectedPosition unchanged.
	 */
	public void setVideos(List<VideoInfo> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}
}
