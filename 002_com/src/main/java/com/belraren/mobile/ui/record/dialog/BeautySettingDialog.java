/*
 * Bottom-anchored settings panel for tuning beauty sliders and picking a filter from one long
 * horizontal list grouped under three tabs. When RecordUtils.canAccess() is true, it also offers a
 * hair color picker. Each slider move by the user writes into one shared BeautyParameter and hands
 * the whole object to the BeautyChangeListener. Filter picks, hair color picks, show and dismiss
 * are reported through the same listener. Tabs and filter list keep each other in sync: tapping a
 * tab scrolls the list, and selecting or scrolling filters moves the tab strip and its separate
 * indicator view. Callers obtain the dialog from create() and restore saved values through the
 * setter methods, which do not call the listener.
 */
package com.belraren.mobile.ui.record.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.belraren.mobile.ui.record.model.BeautyParameter;
import com.belraren.mobile.ui.record.RecordUtils;
import com.belraren.mobile.widgets.FixedWidthShapeIndicatorView;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BeautySettingDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, EffectFilterAdapter.OnFilterSelectedListener {

  private static final int TAB_FIRST = 0;
  private static final int TAB_SECOND = 1;
  private static final int TAB_THIRD = 2;
  private static final int FIRST_FILTER_POSITION = 0;
  /**
   * Together with THIRD_TAB_START_POSITION this splits filter positions into tabs: 0–34 first,
   * 35–45 second, 46 onward third. The tab and scroll methods below repeat these values as
   * literals, so a boundary change has to be made there too.
   */
  private static final int SECOND_TAB_START_POSITION = 35;
  private static final int THIRD_TAB_START_POSITION = 46;
  /**
   * Renders a value as, for example, "40 %", the same text onProgressChanged builds by
   * concatenation.
   */
  private static final String PERCENT_FORMAT = "%d %%";
  private static final int EXCLUDED_SCROLL_POSITION = 30;

    private BeautyChangeListener beautyListener;
  /**
   * Created once in the constructor and mutated in place; the same instance is passed to every
   * onBeautyChanged call.
   */
  private final BeautyParameter beautyParameter;
  private TextView whitenValueText;
  private TextView reddenValueText;
  private TextView smoothValueText;
  private TextView contrastValueText;
  private TextView saturationValueText;
  private SeekBar whitenSeekBar;
  private SeekBar reddenSeekBar;
  private SeekBar smoothSeekBar;
  private RecyclerView filterRecyclerView;
  private EffectFilterAdapter filterAdapter;
  private List<ConstraintLayout> optionLayouts;
  private TabLayout tabLayout;
  private LinearLayoutManager filterLayoutManager;
  // selected filter position
  private int selectedFilterIndex = FIRST_FILTER_POSITION;
  /**
   * Static, so it is shared by all instances and overwritten each time setupTabs runs.
   */
  private static String[] filterCategoryNames;
  private FixedWidthShapeIndicatorView indicatorView;

    private TextView bigEyeValueText;
    private TextView thinFaceValueText;
    private TextView shrinkJawValueText;
    private TextView narrowFaceValueText;
    private SeekBar bigEyeSeekBar;
    private SeekBar thinFaceSeekBar;
    private SeekBar shrinkJawSeekBar;
    private SeekBar narrowFaceSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar saturationSeekBar;

    /**
     * Private; instances come from create(), which also sizes and positions the window.
     */
    private BeautySettingDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_beauty_setting);
        beautyParameter = new BeautyParameter();

    setupOptions();
    bindViews();
    setupFilterList(context);
    setupTabs();
    // The hair color list is only filled when the same access check that added the hair option in
    // setupOptions passes.
    if (RecordUtils.canAccess()) {
      setupHairColors();
    }
    }

  private void bindViews() {
    whitenValueText = findViewById(R.id.whiten_value);
    whitenSeekBar = findViewById(R.id.beauty_whiten);
    whitenSeekBar.setOnSeekBarChangeListener(this);

    reddenValueText = findViewById(R.id.redden_value);
    reddenSeekBar = findViewById(R.id.beauty_redden);
    reddenSeekBar.setOnSeekBarChangeListener(this);

    smoothValueText = findViewById(R.id.smooth_value);
    smoothSeekBar = findViewById(R.id.beauty_smooth);
    smoothSeekBar.setOnSeekBarChangeListener(this);

    thinFaceValueText = findViewById(R.id.thin_face_value);
    thinFaceSeekBar = findViewById(R.id.beauty_thin_face);
    thinFaceSeekBar.setOnSeekBarChangeListener(this);

    bigEyeValueText = findViewById(R.id.big_eye_value);
    bigEyeSeekBar = findViewById(R.id.beauty_big_eye);
    bigEyeSeekBar.setOnSeekBarChangeListener(this);

    shrinkJawValueText = findViewById(R.id.shrink_jaw_value);
    shrinkJawSeekBar = findViewById(R.id.beauty_shrink_jaw);
    shrinkJawSeekBar.setOnSeekBarChangeListener(this);

    narrowFaceValueText = findViewById(R.id.narrow_face_value);
    narrowFaceSeekBar = findViewById(R.id.beauty_narrow_face);
    narrowFaceSeekBar.setOnSeekBarChangeListener(this);

    contrastValueText = findViewById(R.id.contrast_value);
    contrastSeekBar = findViewById(R.id.beauty_contrast);
    contrastSeekBar.setOnSeekBarChangeListener(this);

    saturationValueText = findViewById(R.id.saturation_value);
    saturationSeekBar = findViewById(R.id.beauty_saturation);
    saturationSeekBar.setOnSeekBarChangeListener(this);
  }

  private void setupTabs() {
    // The array must hold at least three names. Tapped tabs are later identified by comparing
    // their text against these same entries.
    filterCategoryNames = getContext().getResources().getStringArray(R.array.filter_category_name);
    tabLayout = findViewById(R.id.tab_layout);
    tabLayout.addTab(tabLayout.newTab().setText(filterCategoryNames[0]));
    tabLayout.addTab(tabLayout.newTab().setText(filterCategoryNames[1]));
    tabLayout.addTab(tabLayout.newTab().setText(filterCategoryNames[2]));
    // Hides TabLayout's own indicator; indicatorView draws the selection mark instead.
    tabLayout.setSelectedTabIndicatorHeight(0);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {

        // A tab without text is ignored, so the list does not scroll.
        if (tab.getText() == null) {
          return;
        }

        // The tab is identified by its text. A tab matching neither of the first two names falls
        // to the last branch and scrolls to position 46.
        if (filterCategoryNames[0].equals(tab.getText().toString())) {
            // Puts the tab's first filter at the start edge of the list with no offset.
            filterLayoutManager.scrollToPositionWithOffset(0, 0);
        } else if (filterCategoryNames[1].equals(tab.getText().toString())) {
            filterLayoutManager.scrollToPositionWithOffset(35, 0);
        } else {
            filterLayoutManager.scrollToPositionWithOffset(46, 0);
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

    indicatorView = findViewById(R.id.indicator);

    // Links the custom indicator to the tab strip; updateTabSelection and the scroll listener also
    // move it directly.
    indicatorView.setupWithTabLayout(tabLayout);
  }

  private void setupHairColors() {
    RecyclerView hairColorRecyclerView = findViewById(R.id.hair_color_recycler_view);
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    hairColorRecyclerView.setLayoutManager(manager);
    HairColorAdapter adapter = new HairColorAdapter(getContext());
    hairColorRecyclerView.setAdapter(adapter);
    // Selecting a color is forwarded to the listener only when one is set; no selection state is
    // kept in the dialog.
    adapter.setColors(FilterConfig.buildHairColorItems());
    adapter.setOnHairColorSelectedListener(hairColorItem -> {
      if (beautyListener != null) {
        beautyListener.onHairColorChanged(hairColorItem);
      }
    });
  }

  /**
   * Moves the tab strip and the custom indicator to the tab that contains selectedFilterIndex.
   * setScrollPosition only moves the strip without selecting the tab, so onTabSelected does not
   * fire and the list is not scrolled back.
   */
  private void updateTabSelection() {
    int index = tabIndexForSelection();
    tabLayout.setScrollPosition(index, 0, true);
    indicatorView.onTabSelected(tabLayout.getTabAt(index));
  }

  @Override
  public void dismiss() {
    // The listener hears onDismiss after the window has been dismissed.
    super.dismiss();

    if (beautyListener != null) {
      beautyListener.onDismiss();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // The setters below call setProgress programmatically, which arrives here with fromUser false
    // and stops. This keeps state restoration from echoing back to the listener.
    if (!fromUser) {
      return;
    }

    // For example, progress 40 shows "40 %".
    String text = progress + " %";
    switch (seekBar.getId()) {
      case R.id.beauty_whiten:
        beautyParameter.setWhitenValue(progress);
        whitenValueText.setText(text);
        break;
      case R.id.beauty_redden:
        beautyParameter.setReddenValue(progress);
        reddenValueText.setText(text);
        break;
      case R.id.beauty_smooth:
        beautyParameter.setSmoothValue(progress);
        smoothValueText.setText(text);
        break;
      case R.id.beauty_thin_face:
        beautyParameter.setThinFaceValue(progress);
        thinFaceValueText.setText(text);
        break;
      case R.id.beauty_big_eye:
        beautyParameter.setBigEyeValue(progress);
        bigEyeValueText.setText(text);
        break;
      case R.id.beauty_shrink_jaw:
        beautyParameter.setShrinkJawValue(progress);
        shrinkJawValueText.setText(text);
        break;
      case R.id.beauty_narrow_face:
        beautyParameter.setNarrowFaceValue(progress);
        narrowFaceValueText.setText(text);
        break;
      case R.id.beauty_contrast:
        beautyParameter.setContrastValue(progress);
        contrastValueText.setText(text);
        break;
      case R.id.beauty_saturation:
        beautyParameter.setSaturationValue(progress);
        saturationValueText.setText(text);
        break;
    }

    // The whole parameter object goes out after every change, not just the changed field.
    if (beautyListener != null) {
      beautyListener.onBeautyChanged(beautyParameter);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void show() {
    // onShow is called after the window is shown.
    super.show();

    if (beautyListener != null) {
      beautyListener.onShow();
    }
  }

  public static BeautySettingDialog create(Activity activity) {
    BeautySettingDialog dialog = new BeautySettingDialog(activity);
    WindowManager wm = activity.getWindowManager();
    // The window can be null, in which case the dialog is returned with default window attributes.
    if (dialog.getWindow() != null) {
      WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
      Point point = new Point();
      // getRealSize gives the full display size, including system decoration areas. The dialog
      // spans that width, sits at the bottom, and dimAmount 0 leaves the screen behind it
      // undimmed.
      wm.getDefaultDisplay().getRealSize(point);
      lp.width = point.x;
      lp.gravity = Gravity.BOTTOM;
      lp.dimAmount = 0;
      dialog.getWindow().setAttributes(lp);
    }

    return dialog;
  }

  public interface BeautyChangeListener {

    void onDismiss();

    void onFilterIndexChanged(int index);

    void onHairColorChanged(HairColorAdapter.HairColorItem item);

    void onBeautyChanged(BeautyParameter parameter);

      void onShow();
    }

  /**
   * Maps a filter position to its tab: 34 gives the first tab, 35 the second, 46 the third.
   */
  private int tabIndexForSelection() {
    if (selectedFilterIndex < 35) {
      return TAB_FIRST;
    } else if (selectedFilterIndex < 46) {
      return TAB_SECOND;
    }

      return TAB_THIRD;
  }

  /**
   * Derives the tab from what is visible rather than from the selection. For example, first 40 and
   * last 44 give the second tab, and first 46 gives the third.
   */
  private int tabIndexFromScroll() {
    int firstVisibleIndex = filterLayoutManager.findFirstVisibleItemPosition();
    int lastVisibleIndex = filterLayoutManager.findLastVisibleItemPosition();

    if (firstVisibleIndex < 35 || lastVisibleIndex < 35) {
      return TAB_FIRST;
    } else if (firstVisibleIndex >= 46 || lastVisibleIndex == 30) {
      return TAB_THIRD;
    }

      return TAB_SECOND;
  }

    /**
     * Chooses the internal or regular option array depending on access. Each content layout is
     * tagged with an option's text, so tapping an option shows the layout whose tag equals that
     * text and hides every other layout. The filter layout gets the first option. The hair color
     * layout gets the second option only under access, so the options array needs two entries in
     * that case.
     */
    private void setupOptions() {
        optionLayouts = new ArrayList<>();

        RecyclerView optionRecyclerView = findViewById(R.id.option_recycler_view);
        String[] options;
        if (RecordUtils.canAccess()) {
            options = getContext().getResources().getStringArray(R.array.internal_beauty_option);
        } else {
            options = getContext().getResources().getStringArray(R.array.beauty_option);
        }
        BeautyOptionAdapter optionAdapter = new BeautyOptionAdapter(getContext(), t -> {

            for (ConstraintLayout layout : optionLayouts) {
                // An option with no matching tag hides every registered layout.
                if (t.equals(layout.getTag())) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        optionAdapter.setOptions(Arrays.asList(options));

        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        optionRecyclerView.setLayoutManager(manager);
        optionRecyclerView.setAdapter(optionAdapter);

        ConstraintLayout filterLayout = (ConstraintLayout) findViewById(R.id.filter_layout);
        filterLayout.setTag(options[0]);
        optionLayouts.add(filterLayout);

        if (RecordUtils.canAccess()) {
            ConstraintLayout hairColorLayout = (ConstraintLayout) findViewById(R.id.beauty_hair_layout);
            hairColorLayout.setTag(options[1]);
            optionLayouts.add(hairColorLayout);
        }
    }

  /**
   * Updates the tab strip, the adapter highlight and the list scroll, without calling the
   * listener. Before the tab update, the caller should have already set the indicator, tab and
   * filter fields, which the constructor does.
   */
  public void setSelectedFilter(int filterIndex) {
    this.selectedFilterIndex = filterIndex;
    updateTabSelection();
    if (filterAdapter != null) {
      filterAdapter.setSelectedPosition(filterIndex);
    }

    if (filterRecyclerView != null) {
      filterRecyclerView.scrollToPosition(filterIndex);
    }
  }

  private void setupFilterList(Context context) {
    filterRecyclerView = findViewById(R.id.filter_recycler_view);

    filterLayoutManager = new LinearLayoutManager(context);
    filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    filterRecyclerView.setLayoutManager(filterLayoutManager);
    filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The tab follows the scroll position only while the first filter is selected. With any
        // other selection, the tab stays on the one holding the selected filter.
        if (selectedFilterIndex != 0) {
          return;
        }

        int index = tabIndexFromScroll();
        tabLayout.setScrollPosition(index, 0, true);
        indicatorView.onTabSelected(tabLayout.getTabAt(index));
      }
    });
    filterAdapter = new EffectFilterAdapter(context);
    filterRecyclerView.setAdapter(filterAdapter);

    filterAdapter.setFilters(FilterConfig.buildFilterItems());
    // The dialog itself receives filter clicks through onFilterSelected.
    filterAdapter.setOnFilterSelectedListener(this);
  }

  public int getSelectedFilter() {
    return selectedFilterIndex;
  }

  /**
   * Called by the filter adapter on a click. It stores the position, reports it, then moves the
   * tabs to match.
   */
  @Override
  public void onFilterSelected(int position) {
    this.selectedFilterIndex = position;
    if (beautyListener != null) {
      beautyListener.onFilterIndexChanged(position);
    }

    updateTabSelection();
  }

  /**
   * Restores the three basic values into the parameter, sliders and labels. The listener is not
   * notified, because onProgressChanged ignores non-user changes.
   */
  public void setBasicBeauty(int smooth, int white, int ruddy) {
    beautyParameter.setSmoothValue(smooth);
    beautyParameter.setWhitenValue(white);
    beautyParameter.setReddenValue(ruddy);

    smoothSeekBar.setProgress(smooth);
    whitenSeekBar.setProgress(white);
    reddenSeekBar.setProgress(ruddy);

    smoothValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, smooth));
    whitenValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, white));
    reddenValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, ruddy));
  }

  /**
   * topFace is stored as the shrink-jaw value and smallFace as the narrow-face value.
   */
  public void setFaceShape(int thin, int bigEye, int topFace, int smallFace) {
    beautyParameter.setThinFaceValue(thin);
    beautyParameter.setBigEyeValue(bigEye);
    beautyParameter.setShrinkJawValue(topFace);
    beautyParameter.setNarrowFaceValue(smallFace);

    thinFaceSeekBar.setProgress(thin);
    bigEyeSeekBar.setProgress(bigEye);
    shrinkJawSeekBar.setProgress(topFace);
    narrowFaceSeekBar.setProgress(smallFace);

    thinFaceValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, thin));
    bigEyeValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, bigEye));
    shrinkJawValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, topFace));
    narrowFaceValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, smallFace));
  }

  /**
   * Same restore pattern as setBasicBeauty for contrast and saturation.
   */
  public void setContrastSaturation(int contrast, int saturation) {
    beautyParameter.setContrastValue(contrast);
    beautyParameter.setSaturationValue(saturation);

    contrastSeekBar.setProgress(contrast);
    saturationSeekBar.setProgress(saturation);

    contrastValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, contrast));
    saturationValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, saturation));
  }

  public void setBeautyListener(BeautyChangeListener listener) {
    beautyListener = listener;
  }
}
