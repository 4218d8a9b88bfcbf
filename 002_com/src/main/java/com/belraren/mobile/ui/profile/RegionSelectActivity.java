/*
 * Lets the user pick one region from a string array resource, countries when regionLevel is 1 and
 * provinces otherwise, and returns it to the caller. onCreate wires the views and an empty list,
 * then RegionLoadTask reads the array off the main thread and hands it to the adapter. Tapping a
 * row stores its full entry in selectedRegion, redraws the check marks and shows the done button;
 * done returns that entry under EXTRA_SELECTED_REGION with RESULT_OK. At country level the top row
 * also opens a nested selector for result, and an OK result from it is passed straight up.
 */
package com.belraren.mobile.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.NavigationUtils;

import java.lang.ref.WeakReference;

public class RegionSelectActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_SELECTED_REGION = "selected_region";
    public static final String EXTRA_REGION_LEVEL = "region_level";

    private View backButton;
    private View doneButton;
    private RecyclerView listView;
    /**
     * Request code for the nested selector opened from the top row; onActivityResult matches on
     * it.
     */
    final private int REQUEST_REGION = 10000;
    /**
     * The full resource entry, including its part before the "|", or null while nothing is picked;
     * it is kept across recreation through the saved state.
     */
    private String selectedRegion;
    /**
     * Each entry holds its display text after a "|"; the whole entry is what gets selected and
     * returned.
     */
    private String[] regionNames;
    // 1: country, otherwise province
    private int regionLevel;


    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select);
        readExtras();
        bindViews();
        setupList();
        bindListeners();
        loadRegions();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the pick stored by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            selectedRegion = savedInstanceState.getString(EXTRA_SELECTED_REGION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(EXTRA_SELECTED_REGION, selectedRegion);
        }
    }

    private void onDoneClicked() {
        returnResult();
    }

    private void readExtras() {
        Intent intent = getIntent();
        regionLevel = intent.getIntExtra(EXTRA_REGION_LEVEL, 1);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.btn_done);
        listView = (RecyclerView) findViewById(R.id.lst_addresses);
    }

    private void setupList() {
        // The button starts hidden; updateDoneButton shows it once a region is picked.
        doneButton.setVisibility(View.INVISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        listView.setLayoutManager(llm);
        RegionAdapter adapter = new RegionAdapter();
        listView.setAdapter(adapter);
    }

    private void loadRegions() {
        // Runs asynchronously, so onCreate returns before the names arrive.
        new RegionLoadTask(this).execute();
    }

    private void returnResult() {
        Intent data = new Intent();
        // Both the done button and a nested selector's OK result end here and finish this screen.
        data.putExtra(EXTRA_SELECTED_REGION, selectedRegion);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void updateDoneButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (!TextUtils.isEmpty(selectedRegion)) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the nested selector returns; a cancel leaves this screen open for
        // another pick. The nested entry replaces any pick made here.
        if (requestCode == REQUEST_REGION) {
            if (resultCode == Activity.RESULT_OK) {
                selectedRegion = data.getStringExtra(EXTRA_SELECTED_REGION);
                returnResult();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_done:
                onDoneClicked();
                break;
        }
    }

    /**
     * Static with a WeakReference, so a running task does not keep a closed activity alive; when
     * the activity is gone it reports false and nothing is updated.
     */
    private static class RegionLoadTask extends AsyncTask<Void, Integer, Boolean> {

        private WeakReference<RegionSelectActivity> activityRef;
        /**
         * Filled on the background thread and handed over in onPostExecute, which runs on the main
         * thread.
         */
        private String[] loadedNames;

        RegionLoadTask(RegionSelectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            RegionSelectActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.regionLevel == 1) {
                    loadedNames = activity.getResources().getStringArray(R.array.countries);
                } else {
                    loadedNames = activity.getResources().getStringArray(R.array.provinces);
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            RegionSelectActivity activity = activityRef.get();
            if (result && activity != null) {
                activity.regionNames = loadedNames;
                // The refresh comes after the names are set because getItemCount reads
                // regionNames; updateDoneButton then matches the button to any selection already
                // held.
                activity.listView.getAdapter().notifyDataSetChanged();
                activity.updateDoneButton();
            }
        }
    }

    private class RegionAdapter extends RecyclerView.Adapter<CheckableViewHolder> {

        private final int TYPE_LOCATION = 0;
        private final int TYPE_TOP = 1;
        private final int TYPE_REGION = 2;
        private final int TYPE_BOTTOM = 3;

        @Override
        public void onBindViewHolder(CheckableViewHolder holder, int position) {
            // dispatch
            if (holder instanceof LocationViewHolder) {
                bindLocation((LocationViewHolder) holder, position);
            } else if (holder instanceof TopRegionHolder) {
                bindTop((TopRegionHolder) holder, position);
            } else if (holder instanceof RegionItemHolder) {
                bindRegion((RegionItemHolder) holder, position);
            } else if (holder instanceof BottomRegionHolder) {
                bindBottom((BottomRegionHolder) holder, position);
            }
            // The check mark compares the full entry, not the shown text, with selectedRegion, so
            // entries that share a display part still mark only the picked one.
            int idx = positionOf(position);
            // update check view
            if (idx >= 0 && idx < regionNames.length) {
                if (regionNames[idx].equals(selectedRegion)) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows before the load keeps onBindViewHolder from reading a null array.
            if (regionNames != null) {
                return regionNames.length;
            }
            return 0;
        }

        @Override
        public CheckableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckableViewHolder result = null;
            View newView = null;
            switch (viewType) {
                case TYPE_LOCATION: {
                    newView = getLayoutInflater().inflate(R.layout.item_location, parent, false);
                    result = new LocationViewHolder(newView);
                    break;
                }
                case TYPE_TOP: {
                    newView = getLayoutInflater().inflate(R.layout.item_region_top, parent, false);
                    result = new TopRegionHolder(newView);
                    break;
                }
                case TYPE_REGION: {
                    newView = getLayoutInflater().inflate(R.layout.item_region, parent, false);
                    result = new RegionItemHolder(newView);
                    break;
                }
                case TYPE_BOTTOM: {
                    newView = getLayoutInflater().inflate(R.layout.item_region_bottom, parent, false);
                    result = new BottomRegionHolder(newView);
                    break;
                }
            }
            return result;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row gets the top holder and the last the bottom one: three names give top,
            // region, bottom. A single name sits at position 0 and gets the top type, since that
            // check comes first.
            if (position == 0) {
                return TYPE_TOP;
            }
            if (position == getItemCount() - 1) {
                return TYPE_BOTTOM;
            }
            return TYPE_REGION;
        }


        private void bindLocation(LocationViewHolder holder, int position) {
            String currentText = holder.locationText.getText().toString();
            if (!TextUtils.isEmpty(currentText) && currentText.equals(selectedRegion)) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            holder.locationBackground.setOnClickListener(v -> {
                String text = holder.locationText.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                selectedRegion = text;
                listView.getAdapter().notifyDataSetChanged();
                updateDoneButton();
            });
        }

        private void bindTop(TopRegionHolder holder, int position) {
            // The top row is also a region row: it binds the first entry, then shows or hides the
            // extra entry by level.
            bindRegionItem(holder, position);
            // show taiwan
            if (regionLevel == 1) {
                holder.showTaiwan();
                holder.taiwanBackground.setOnClickListener(v -> {
                    // Ignores taps that AnimationHelper.isDoubleClick flags as repeats.
                    if (AnimationHelper.isDoubleClick()) {
                        return;
                    }
                    // The nested selector's OK result is forwarded by onActivityResult, and this
                    // screen then closes with it.
                    NavigationUtils.navigateToRegionSelectForResult(RegionSelectActivity.this, REQUEST_REGION, 2, selectedRegion);
                });
            } else {
                // Hidden at other levels so the row shows only its region.
                holder.hideTaiwan();
            }
        }

        private void bindRegion(RegionItemHolder holder, int position) {
            bindRegionItem(holder, position);
        }

        private void bindBottom(BottomRegionHolder holder, int position) {
            bindRegionItem(holder, position);
        }

        private void bindRegionItem(RegionViewHolder holder, int position) {
            int idx = positionOf(position);
            // Shows the part after the first "|": an entry "a|b" displays "b". An entry with
            // nothing after a "|" makes index 1 out of range and throws.
            holder.regionText.setText(regionNames[idx].split("\\|")[1]);
            // select this region on click
            holder.regionBackground.setOnClickListener(v -> {
                // The handler captures idx at bind time and rebinding replaces it, so a recycled
                // row selects its current entry.
                selectedRegion = regionNames[idx];
                listView.getAdapter().notifyDataSetChanged();
                updateDoneButton();
            });
        }

        private int positionOf(int position) {
            // Returns position unchanged, so adapter positions and array indexes coincide.
            return position;
        }
    }

    private class CheckableViewHolder extends RecyclerView.ViewHolder {
        View checkView;
        CheckableViewHolder(View view) {
            super(view);
            // Every row layout must contain this view, since onBindViewHolder sets its visibility
            // on each bind.
            checkView = view.findViewById(R.id.v_bingo);
        }
    }

    private class LocationViewHolder extends CheckableViewHolder {
        View locationBackground;
        TextView locationText;
        LocationViewHolder(View view) {
            super(view);
            locationBackground = view.findViewById(R.id.bg_location);
            locationText = (TextView) view.findViewById(R.id.txt_location);
        }
    }

    private class RegionViewHolder extends CheckableViewHolder {
        View regionBackground;
        TextView regionText;

        RegionViewHolder(View view) {
            super(view);
            regionBackground = view.findViewById(R.id.bg_region);
            regionText = (TextView) view.findViewById(R.id.txt_region);
        }
    }

    private class TopRegionHolder extends RegionViewHolder {
        View taiwanBackground;
        private View taiwanText;
        private View taiwanArrow;

        TopRegionHolder(View view) {
            super(view);
            taiwanBackground = view.findViewById(R.id.bg_taiwan);
            taiwanText = view.findViewById(R.id.txt_taiwan);
            taiwanArrow = view.findViewById(R.id.ic_arrow);
        }

        /**
         * Hides the background, text and arrow together so no part of the extra entry stays
         * visible.
         */
        void hideTaiwan() {
            taiwanBackground.setVisibility(View.GONE);
            taiwanText.setVisibility(View.GONE);
            taiwanArrow.setVisibility(View.GONE);
        }

        void showTaiwan() {
            taiwanBackground.setVisibility(View.VISIBLE);
            taiwanText.setVisibility(View.VISIBLE);
            taiwanArrow.setVisibility(View.VISIBLE);
        }
    }
    private class BottomRegionHolder extends RegionViewHolder {

        BottomRegionHolder(View view) {
            super(view);
        }
    }

    private class RegionItemHolder extends RegionViewHolder {

        RegionItemHolder(View view) {
            super(view);
        }
    }

}
