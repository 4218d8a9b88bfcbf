/*
 * Shows interest options for the gender passed in as an argument and saves the ones the user
 * picks. On view creation it fetches the options through InterestRepository and fills a
 * three-column grid. Tapping an option's image toggles its id in selectedIds, a set shared by
 * every view holder, and the finish button is enabled while at least requiredCount ids are chosen.
 * Finish saves the set, logs one analytics event per id and, on success, finishes the host
 * activity. A failed load or save shows a toast and also finishes the activity through
 * handleError.
 */
package com.belraren.mobile.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.http.exception.ApiException;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.model.personal.UserInterest;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.ProgressHud;
import com.belraren.shortvideo.R;

import app.network.download.SchedulerTransformers;
import app.repository.InterestRepository;
import app.util.AnimationHelper;
import app.util.AppAnalytics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseInterestFragment extends BaseFragment {
    private static final String GENDER_ARG = "gender";
    /**
     * Minimum number of chosen interests, checked by hasEnoughInterests after every toggle.
     */
    private final int requiredCount = 2;
    private RecyclerView recyclerView;
    private TextView finishView;
    private InterestAdapter interestAdapter;

    /**
     * Held by the fragment rather than by the holders, so choices survive row recycling and bind
     * can redraw each check mark from it.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    private InterestRepository interestRepo = new InterestRepository();

    private boolean hasEnoughInterests() {
        return selectedIds.size() >= requiredCount;
    }

    private void loadInterests() {
        // Needs the arguments bundle set by newInstance; when the bundle has no gender entry it
        // falls back to 1.
        int gender = getArguments().getInt(GENDER_ARG, 1);
        interestRepo = new InterestRepository();
        interestRepo.fetchUserInterest(gender)
                .compose(SchedulerTransformers.observableSchedulers())
                .doFinally(() -> {
                    ProgressHud.dismiss();
                })
                .subscribe(new SingleObserver<UserInterest>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                        disposables.add(s);
                        ProgressHud.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }

                    @Override
                    public void onSuccess(UserInterest userInterest) {
                        // The result is dropped when the fragment is no longer added or visible,
                        // or when the body or its options list is null; the grid then stays empty.
                        if (isAdded() && isVisible() && userInterest != null && userInterest.options != null) {
                            interestAdapter.setOptions(userInterest.options);
                        }
                    }
                });
    }

    /**
     * Logs one event per chosen id with the id as a string. For example, ids 3 and 7 give two
     * events with categoryid "3" and "7", in the set's iteration order.
     */
    private void reportSelections() {

        for (Integer interestId : selectedIds) {
            Bundle bundle = new Bundle();
            bundle.putString("categoryid", String.valueOf(interestId));
            AppAnalytics.logEvent("register_select_like", bundle);
        }
    }

    /**
     * Sends the whole id set. On success the finish button is made unclickable before the activity
     * finishes, so no later tap can submit again.
     */
    private void submitInterests() {
        interestRepo.saveInterests(selectedIds)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                        disposables.add(s);
                        ProgressHud.show();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        finishView.setClickable(false);

                        ProgressHud.dismiss();

                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressHud.dismiss();
                        handleError(e);
                    }
                });
    }

    /**
     * Shared by load and save: after the toast the host activity is finished, so any error ends
     * the whole registration screen.
     */
    private void handleError(Throwable e) {
        if (e instanceof LoginException) {
            ToastUtils.showCustomShortMessage(e.getMessage());
        } else {
            ToastUtils.showCustomShortMessage(ApiException.handleException(e).message);
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * This is where the gender argument is set; loadInterests reads it back.
     */
    public static ChooseInterestFragment newInstance(int gender) {
        ChooseInterestFragment fragment = new ChooseInterestFragment();
        Bundle args = new Bundle();
        args.putInt(GENDER_ARG, gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_interest, container, false);
        bindViews(view);
        loadInterests();
        return view;
    }

    private void bindViews(View view) {
        finishView = view.findViewById(R.id.finish_view);
        finishView.setEnabled(false);
        // The double-tap guard keeps one press from saving twice. Selections are reported as soon
        // as the save starts, not after it succeeds.
        finishView.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            submitInterests();
            reportSelections();
        });

        recyclerView = view.findViewById(R.id.option_recycler_view);
        interestAdapter = new InterestAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(interestAdapter);
    }

    private class InterestAdapter extends RecyclerView.Adapter<InterestViewHolder> {
        private List<UserInterest.Option> options;

        /**
         * Replaces the list reference and redraws every row; before the first call getItemCount
         * reports 0.
         */
        void setOptions(List<UserInterest.Option> newOptions) {
            this.options = newOptions;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return options != null ? options.size() : 0;
        }

        @Override
        public void onBindViewHolder(InterestViewHolder holder, int position) {
            holder.bind(options.get(position));
        }

        @NonNull
        @Override
        public InterestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_interest_layout, parent, false);
            return new InterestViewHolder(view);
        }
    }

    private class InterestViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView nameView;
        final ImageView selectIcon;

        UserInterest.Option option;

        InterestViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.name);
            selectIcon = itemView.findViewById(R.id.select);
        }

        /**
         * Each bind records the option in this holder, so the click listener set here acts on the
         * option now shown and not on an earlier one. The check mark is derived from selectedIds,
         * so a recycled row shows the right state.
         */
        void bind(UserInterest.Option option) {
            this.option = option;
            nameView.setText(option.display_name);
            ImageLoaderHelper.getLoader().displayImage(option.cover, image);
            selectIcon.setImageResource(selectedIds.contains(option.interest_id)
                    ? R.drawable.ic_check : R.drawable.shape_unselect);

            // Only the image reacts to taps. A tap toggles the id and the icon together, then
            // rechecks the threshold: with requiredCount 2, picking a second option enables
            // finish, and removing one disables it again.
            image.setOnClickListener(v -> {
                if (selectedIds.contains(this.option.interest_id)) {
                    selectIcon.setImageResource(R.drawable.shape_unselect);
                    selectedIds.remove(this.option.interest_id);
                } else {
                    selectIcon.setImageResource(R.drawable.ic_check);
                    selectedIds.add(this.option.interest_id);
                }
                finishView.setEnabled(hasEnoughInterests());
            });
        }
    }
}
