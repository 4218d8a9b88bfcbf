/*
 * Pages horizontally through the photos in its arguments, snapping one page at a time, with an
 * optional checkbox to toggle each photo's selection. The "photos" argument fills both the list
 * and the starting selection, so every photo starts selected; "selection" decides whether the
 * controls show. Each time scrolling settles, the snapped page becomes currentIndex and the
 * checkbox is resynced. Confirm passes the selected photos to the ConfirmListener in list order
 * and goes back. The host's slide gesture is locked while the fragment is shown and unlocked when
 * it is hidden.
 */
package com.belraren.mobile.ui.chat.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewPhotoFragment extends BaseFragment {
    private static final String TAG = PreviewPhotoFragment.class.getSimpleName();

    private List<String> photos;
    /**
     * Starts as a copy of photos; only the checkbox on the current page edits it.
     */
    private List<String> selectedPhotos;

    private PhotoAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView indexText;
    private TextView titleText;

    /**
     * Controls show unless the "selection" argument is false.
     */
    private boolean showControls = true;
    private CheckBox selectCheckBox;
    private Button confirmButton;

    private ConfirmListener confirmListener;
    private PagerSnapHelper snapHelper;

    /**
     * Index of the page snapped into view; starts at the first page.
     */
    int currentIndex = 0;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Once scrolling stops, the snap helper's centred view gives the page
                    // position.
                    View view = snapHelper.findSnapView(layoutManager);
                    int position = layoutManager.getPosition(view);
                    currentIndex = position;
                    syncCheckBox();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    void syncCheckBox() {
        // Out-of-range indices, such as an empty list, leave the checkbox untouched.
        if (currentIndex < 0 || currentIndex >= photos.size()) {
            return;
        }
        selectCheckBox.setChecked(selectedPhotos.contains(photos.get(currentIndex)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_preview_photo, null, false);
        // Arguments are read before the adapter is built, because the adapter takes the photos
        // list.
        readArguments(getArguments());

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_photo);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        indexText = (TextView) view.findViewById(R.id.tv_index);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        confirmButton.setOnClickListener(v -> {
            // Keep the selected photos in their original order.
            List<String> pathes = new ArrayList<>();
            // Walks photos rather than selectedPhotos so the confirmed list keeps page order even
            // after photos are unselected and reselected.
            for (String photo : photos) {
                if (selectedPhotos.contains(photo)) {
                    pathes.add(photo);
                }
            }
            if (confirmListener != null) {
                confirmListener.onConfirm(pathes);
            }
            // Goes back to the screen under this fragment after notifying the listener.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        selectCheckBox = (CheckBox) view.findViewById(R.id.cb_photo_select);
        selectCheckBox.setOnClickListener(v -> {
            // Same range guard as syncCheckBox.
            if (currentIndex < 0 || currentIndex >= photos.size()) {
                return;
            }
            String photo = photos.get(currentIndex);
            // Toggles with no limit on how many photos stay selected.
            if (selectedPhotos.contains(photo)) {
                selectedPhotos.remove(photo);
            } else {
                selectedPhotos.add(photo);
            }
            selectCheckBox.setChecked(selectedPhotos.contains(photo));
        });

        // PagerSnapHelper settles each fling on a single page, which is what currentIndex relies
        // on.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        adapter = new PhotoAdapter(getActivity(), photos);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        // Locks the host activity's slide gesture while this fragment is showing; onHiddenChanged
        // undoes it.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).lockSlide();
        }

        if (showControls) {
            selectCheckBox.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            indexText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            selectCheckBox.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            indexText.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
        // Sets the checkbox for the first page, since no scroll has ended yet.
        syncCheckBox();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlocks the slide gesture when the fragment is hidden and locks it again when it is
        // shown.
        if (getActivity() instanceof BaseActivity) {
            if (hidden) {
                ((BaseActivity)getActivity()).unlockSlide();
            } else {
                ((BaseActivity)getActivity()).lockSlide();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * A null bundle or missing keys leave the current fields unchanged.
     */
    void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        if (args.containsKey("photos")) {
            photos = args.getStringArrayList("photos");
            // The selection is a separate copy, so unchecking a photo never removes it from the
            // paged list.
            selectedPhotos = new ArrayList<>(photos);
        }
        if (args.containsKey("selection")) {
            showControls = args.getBoolean("selection");
        }
    }

    /**
     * AlbumFragment uses this to replace its grid selection with the confirmed photos.
     */
    interface ConfirmListener {
        void onConfirm(List<String> photos);
    }
}
