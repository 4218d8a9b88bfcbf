/*
 * Gallery page with load-more and author display turned on. Its RecordingTemplateAdapter sends
 * selections to onItemSelected and starts recording for a row's video through RecordMusicHelper.
 * The CompositeDisposable passed there is created in onCreate and disposed in onDestroy, so song
 * work started from this page ends with it.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.os.Bundle;

import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;

public class GalleryVideoFragment extends GalleryPageFragment {
	private CompositeDisposable disposables5;

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	protected boolean isAuthorVisible() {
		return true;
	}

	@Override
	protected void setupAdapter() {
		adapter = new RecordingTemplateAdapter(getContext(),
				this::onItemSelected
				, data -> RecordMusicHelper.startRecord(disposables5, getActivity(), data)
		);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disposables5 = new CompositeDisposable();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (disposables5 != null) {
			disposables5.dispose();
		}
	}
}
