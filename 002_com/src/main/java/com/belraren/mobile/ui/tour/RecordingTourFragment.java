/*
 * Shows the recording guide as a vertical list of four cards and sends each tap to the template
 * gallery, the music picker, the plain recorder or the club recorder. onCreateView builds the
 * adapter and the RecordingTourPresenter, which pushes the local items through showTourItems at
 * once. onViewCreated, and each return from the hidden state, ask the presenter for server data,
 * which comes back through the same callback. A club tap goes through the presenter's club fetch
 * and returns in showClubs, which offers either a club picker or a dialog leading to a main tab.
 * The presenter must exist before onViewCreated runs, so it is created in onCreateView.
 */
package com.belraren.mobile.ui.tour;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.music.SelectMusicFragmentParams;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.record.RecordConfig;
import com.belraren.mobile.ui.tour.item.TourItem;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataRecordingTemplate;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.util.AppAnalytics;
import app.util.DensityUtils;
import app.util.NavigationUtils;

import java.util.List;

public class RecordingTourFragment extends BaseFragment implements TourView {

    private static final String TAG = RecordingTourFragment.class.getSimpleName();

    private TourListAdapter adapter;
    /**
     * Kept between showClubs calls so an older picker can be dismissed before a new one is shown.
     */
    private OptionsDialog clubDialog;
    /**
     * Created in onCreateView and cleared of subscriptions in onDestroyView; the lifecycle
     * callbacks below expect it to be non-null.
     */
    private RecordingTourPresenter presenter;

    @NonNull
    private RecyclerView.ItemDecoration createItemDecoration() {
        // Adds spacing above every item except the first one
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent,
                          @androidx.annotation.NonNull RecyclerView.State state) {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view that is
                // no longer bound to the adapter, so such a view also gets the top gap.
                int pos = parent.getChildAdapterPosition(view);
                if (pos != 0) {
                    outRect.top = DensityUtils.dpToPx(24f, getContext());
                }
            }
        };
    }

    private void openClubOrRecord() {
        // A repeated tap inside the double-click window was dropped by the list (TourListAdapter), so
        // neither the club request nor the login screen opens twice.
        if (UserSession.getInstance().isLoggedIn()) {
            // The result arrives later in showClubs; on a failed fetch the presenter passes an
            // empty list, which opens the no-club dialog instead.
            presenter.loadClubs();
        } else {
            // Logged-out users are sent to login with the source tag "record", and no club request
            // is made.
            NavigationUtils.navigateToLoginFrom(getActivity(), "record");
        }
    }

    private void openMusicSelect() {
        // The music picker is told it was opened from the recording tour page.
        SelectMusicFragmentParams params = new SelectMusicFragmentParams.Builder(UIPage.RECORD_TOUR).build();
        NavigationUtils.navigateToSelectMusic(getActivity(), params);
    }

    private void openRecord() {
        if (UserSession.getInstance().isLoggedIn()) {
            // Null params start the recorder with no club, unlike the club path in showClubs,
            // which passes the chosen ClubInfo.
            NavigationUtils.navigateToRecord(getContext(), (RecordActivityParams) null);
        } else {
            NavigationUtils.navigateToLoginFrom(getActivity(), "record");
        }
    }

    private void openTemplateGallery() {
        // The gallery title is the two strings joined with no separator between them.
        String title = getResources().getString(R.string.template_category_all)
                + getResources().getString(R.string.template);
        GalleryDataRecordingTemplate gallery = new GalleryDataRecordingTemplate(title);
        VideoDataSource.VideoDataSourceBuilder.create(12)
                .setGallery(gallery).apply();
        NavigationUtils.navigateToRecordingTemplate(getActivity());
    }

    @Override
    public void showTourItems(List<TourItem> items) {
        // Called first with the local list at startup, and again with the same list after server
        // data has been merged into it.
        adapter.setItems(items);
    }

    @Override
    public void showClubs(List<ClubInfo> clubs) {
        // A null list and an empty list both take the else branch and show the message dialog.
        if (clubs != null && clubs.size() > 0) {
            // A dialog built earlier is dismissed and rebuilt, so the picker always reflects the
            // list passed in this time.
            if (clubDialog != null) {
                clubDialog.dismiss();
            }
            clubDialog = new OptionsDialog(getActivity());
            // Labels and icons are parallel arrays in the same order as clubs, so the listener's
            // which maps straight back to clubs.get(which); for example, clubs [public A, private
            // B] give labels [A, B] and icons [public, private].
            String[] optionStrings = new String[clubs.size()];
            for (int i = 0; i < clubs.size(); i++) {
                optionStrings[i] = clubs.get(i).title;
            }
            int[] iconResIds = new int[clubs.size()];
            for (int i = 0; i < clubs.size(); i++) {
                ClubInfo clubInfo = clubs.get(i);
                if (clubInfo.isPrivateClub()) {
                    iconResIds[i] = R.drawable.ic_club_private_dark;
                } else {
                    iconResIds[i] = R.drawable.ic_club_public_dark;
                }
            }
            clubDialog.setTitle(getString(R.string.select_club))
                    .setLabels(optionStrings)
                    .setIconResIds(iconResIds)
                    .setOnOptionClickListener((dialog, which) -> {
                        // The picker closes before the recorder opens with the chosen club.
                        dialog.dismiss();
                        NavigationUtils.navigateToRecord(getContext(),
                                new RecordActivityParams.Builder().setClubInfo(clubs.get(which)).build());
                    }).show();
        } else {
            // Confirming this dialog leaves the tour for main tab 1, because there is no club to
            // record for.
            new MessageDialog(getActivity())
                    .setMessage(R.string.no_club_redirect_desc)
                    .setConfirmButton(R.string.i_know, v -> {
                        NavigationUtils.navigateToMainTab(getContext(), 1);
                    })
                    .show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecordConfig.loadConfig();
        View rootView = inflater.inflate(R.layout.fragment_recording_tour, container, false);
        // Every tap that passes the list's double-click guard logs "record_guide", even when a login
        // redirect stopped navigation. An unknown type logs an empty "from".
        adapter = new TourListAdapter(item -> {
            String text = "";
            switch (item.getType()) {
                case TourItem.TYPE_TEMPLATE:
                    text = "sample";
                    openTemplateGallery();
                    break;
                case TourItem.TYPE_MUSIC:
                    text = "music";
                    openMusicSelect();
                    break;
                case TourItem.TYPE_RECORD:
                    text = "original";
                    openRecord();
                    break;
                case TourItem.TYPE_CLUB:
                    text = "club";
                    openClubOrRecord();
                    break;
                default:
                    break;
            }
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("user_id", UserSession.getInstance().getUserId());
            analyticsBundle.putString("from", text);
            AppAnalytics.logEvent("record_guide", analyticsBundle);
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_recording_tour);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(createItemDecoration());
        // The list uses LinearLayoutManager's default vertical orientation, and the over-scroll
        // effect is turned off.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        // The repository builds the four local items from resources when it is constructed, so the
        // presenter can read them at once.
        TourRepository tourRepository = new TourRepository(getResources());
        presenter = new RecordingTourPresenter(this, tourRepository);
        // Shows the local items straight away, before any network result; loadTourData later
        // refreshes the same list.
        presenter.renderItems();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the presenter's subscriptions keeps pending tour and club results from reaching
        // this fragment after its views are gone.
        presenter.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again fetches the server data again; hiding does nothing.
        if (!hidden) {
            LogUtils.logVerbose(TAG, "call api");
            presenter.loadTourData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.logVerbose(TAG, "call api");
        // Runs after onCreateView, so presenter is already set here.
        presenter.loadTourData();
    }
}
