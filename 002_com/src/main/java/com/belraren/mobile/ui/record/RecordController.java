/*
 * Builds the recording screen's overlay of controls from a layout and restores stored choices from
 * CommonPrefs: take mode, the first-run camera suggestion, the beauty-tip flag and the
 * front-camera flag. It turns clicks, gallery selections and touch gestures into calls on a
 * RecordControlDelegate. The host must call setDelegate before any input, because every handler
 * calls the delegate without a null check. The host pushes state back in through the public
 * setters, such as flash, music name, prop cover and whether a piece has been recorded.
 * setMatchMode changes which views show and which speed factors the speed clicks send.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.pref.CommonPrefs;
import app.log.StringUtils;
import app.util.DensityUtils;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordController extends FrameLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final static String takeModePrefKey = "PREF_TAKE_MODE";
    /**
     * Index of the current take mode in the method gallery, -1 until initViews reads the stored
     * value; onItemSelected and setGallerySelection keep it in step with the preference.
     */
    public int takeMode = -1;

    private static final int defaultMode = 0;

    private Gallery methodGallery;

    private View cameraButton;

    private View flashButton;

    private View musicSelectButton;

    private View beautyButton;

    private View deleteButton;

    private View nextButton;

    private View uploadLayout;

    private View speedTools;

    private TextView musicNameView;

    private TextView filterNameView;

    private TextView suggestCameraView;

    private TextView beautyTipView;

    private Animation filterFadeOut;

    private View propPlaceholder;

    private SimpleDraweeView propCoverView;

    private View musicTitleView;

    /**
     * True when the first-run preference is absent or still true; initSuggestCameraView clears
     * both this flag and the preference, so the camera suggestion appears only once.
     */
    public boolean showSuggestion;

    private static final String takeFirstPrefKey = "pref_take_first";

    private static final String beautyClickPrefKey = "beauty_click";

    /**
     * Set by setMatchMode and never cleared here; it selects the alternate speed factors in
     * onClick and keeps the upload entry hidden in setRecordPiece.
     */
    private boolean matchMode = false;

    private boolean flashOn = false;

    /**
     * When false, the music button shows a toast instead of opening music selection.
     */
    private boolean musicEnabled = true;

    private RecordControlDelegate delegate;

    /**
     * Gesture state for onTouchEvent, all reset on each ACTION_DOWN.
     */
    private float touchStartX;

    private float touchStartY;

    private boolean horizontalSwipe;

    private boolean verticalScroll;

    /**
     * Set once a gesture has been both left and right of its start point; such a gesture ends as a
     * tap, not a seek.
     */
    private boolean directionChanged;

    private boolean movedRight;

    private boolean movedLeft;

    /**
     * The five speed options in layout order; the list index is the value setSpeedSelected and
     * logSpeed receive.
     */
    private List<TextView> speedViews;

    /**
     * All three constructors build the same view tree through initViews.
     */
    public RecordController(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public RecordController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public RecordController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Called last in initViews, so it reads showSuggestion as loaded from preferences. On first
     * run the tip shows and hides itself after 10 seconds. The preference is written false at
     * once, so later screens skip the tip even if it was never seen. A tap on the tip also hides
     * it.
     */
    private void initSuggestCameraView() {
        suggestCameraView = findViewById(R.id.suggest_camera_tv);
        if (showSuggestion) {
            suggestCameraView.setVisibility(VISIBLE);
            suggestCameraView.postDelayed(() -> hideSuggestCamera(), 10 * 1000);
            CommonPrefs.getInstance().putBoolean(takeFirstPrefKey, false);
            showSuggestion = false;
        } else {
            suggestCameraView.setVisibility(GONE);
        }

        suggestCameraView.setOnClickListener(v -> {
            suggestCameraView.setVisibility(GONE);
        });
    }

    /**
     * Marks only the view at index as selected and logs the choice; an index outside 0..4
     * deselects all five and logs the raw number.
     */
    private void setSpeedSelected(int index) {
        int size = speedViews.size();
        for (int i = 0; i < size; i++) {
            speedViews.get(i).setSelected(i == index);
        }

        logSpeed(index);
    }

    /**
     * Drops clicks that AnimationHelper reports as double clicks, then routes by view id. The
     * speed cases send a factor that depends on matchMode: normally 3.0, 2.0, 1.0, 0.5 and 0.33
     * for options 1 to 5, and in match mode 2.0, 1.5, 1.0, 0.75 and 0.5. Option 3 uses the 1.0
     * default set before the switch.
     */
    @Override
    public void onClick(View v) {
        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        float speed = 1.0f;
        switch (v.getId()) {
            case R.id.control_back:
                delegate.onBackClick();
                break;

            case R.id.control_delete:
                delegate.onDeleteClick();
                break;

            case R.id.control_camera:
                // The delegate performs the switch and reports whether the front camera is now
                // active; that result drives the analytics value "1" or "0", the flash button and
                // the suggestion tip.
                boolean isFrontCamera = delegate.switchCamera();
                Bundle bundle = new Bundle();
                bundle.putString("is_front_camera", isFrontCamera ? "1" : "0");
                AppAnalytics.logEvent(AnalyticsEvents.tapSwitchCamera, bundle);
                updateCameraState(isFrontCamera);
                // Switching to the back camera also hides the camera suggestion.
                if (!isFrontCamera) {
                    hideSuggestCamera();
                }
                break;

            case R.id.control_count_down:
                delegate.onCountDownClick();
                break;

            case R.id.control_beauty:
                delegate.onBeautyClick();
                hideBeautyTip(true);
                break;

            case R.id.beauty_tip:
                hideBeautyTip(true);
                break;

            case R.id.upload_layout:
                delegate.onUploadClick();
                break;

            case R.id.control_next:
                delegate.onNextClick();
                break;

            case R.id.control_music_select:
                // Disabled music still receives clicks, so the user gets an explanation instead of
                // silence.
                if (musicEnabled) {
                    delegate.onMusicSelectClick();
                } else {
                    ToastUtils.showMessageLonger(getResources().getString(R.string.msg_error_select_music));
                }
                break;

            case R.id.control_flash:
                // Both calls use the negation of the current flag, so the delegate gets the new
                // state first and the button then mirrors it.
                delegate.setFlash(!flashOn);
                setFlashState(!flashOn);
                break;

            // Both the placeholder and the loaded cover open the prop picker.
            case R.id.prop_cover:
            case R.id.control_prop:
                delegate.onPropClick();
                break;

            case R.id.record_speed_1:
                speed = matchMode ? 2.0f : 3.0f;
                delegate.setSpeed(speed);
                setSpeedSelected(0);
                break;

            case R.id.record_speed_2:
                speed = matchMode ? 1.5f : 2.0f;
                delegate.setSpeed(speed);
                setSpeedSelected(1);
                break;

            case R.id.record_speed_3:
                delegate.setSpeed(speed);
                setSpeedSelected(2);
                break;

            case R.id.record_speed_4:
                speed = matchMode ? 0.75f : 0.5f;
                delegate.setSpeed(speed);
                setSpeedSelected(3);
                break;

            case R.id.record_speed_5:
                speed = matchMode ? 0.5f : 0.33f;
                delegate.setSpeed(speed);
                setSpeedSelected(4);
                break;
        }
    }

    /**
     * Tells the delegate the new mode for any adapter. Only with TakePhotoTypeAdapter does it
     * recolor the items, store the index under takeModePrefKey and update takeMode, so the choice
     * carries over to the next launch.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        delegate.setMode(position);
        SpinnerAdapter adapter = methodGallery.getAdapter();
        if (adapter instanceof TakePhotoTypeAdapter) {
            TakePhotoTypeAdapter photoTypeAdapter = (TakePhotoTypeAdapter)adapter;
            photoTypeAdapter.setSelectedIndex(position);
            CommonPrefs.getInstance().putInt(takeModePrefKey, position);
            takeMode = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Always returns true so this view keeps receiving MOVE and UP after DOWN. Once a move is
     * mostly vertical, verticalScroll is set and later horizontal movement is ignored. Mostly
     * horizontal moves record which side of the start the finger has reached.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalSwipe = false;
                verticalScroll = false;
                directionChanged = false;
                movedRight = false;
                movedLeft = false;
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = ev.getX() - touchStartX;
                float offsetY = ev.getY() - touchStartY;

                // Ties count as horizontal, so a diagonal with equal dx and dy is treated as a
                // swipe.
                if (Math.abs(offsetX) >= Math.abs(offsetY)) {
                    if (!verticalScroll) {
                        horizontalSwipe = true;
                        if (offsetX >= 0.0f) {
                            movedRight = true;
                            if (movedLeft) {
                                directionChanged = true;
                            }
                        } else {
                            movedLeft = true;
                            if (movedRight) {
                                directionChanged = true;
                            }
                        }
                    }
                } else {
                    verticalScroll = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A one-way horizontal swipe is passed on as an offset; anything else counts as a tap
                float dispatchScrollX = ev.getX() - touchStartX;
                boolean dispatchScroll = false;
                // Example: down at x 100, a move to 140, then up at 140 gives dx 40; if 40 px
                // exceeds 5 dp on this screen, the delegate gets seekByOffset(40). A swipe that
                // went back left of 100 at any point, or any vertical move, ends as onPreviewTap
                // at the up point instead.
                if (!verticalScroll && horizontalSwipe && !directionChanged &&
                        Math.abs(dispatchScrollX) > DensityUtils.dpToPx(5, getContext())) {
                    dispatchScroll = true;

                    // The cast to int drops the fraction of a pixel; the sign carries the
                    // direction.
                    delegate.seekByOffset((int) dispatchScrollX);
                }
                if (!dispatchScroll) {
                    delegate.onPreviewTap(ev.getX(), ev.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setDelegate(RecordControlDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only updates the local flag and the button look; the camera itself is changed through the
     * delegate in onClick.
     */
    public void setFlashState(boolean flashOn) {
        this.flashOn = flashOn;
        flashButton.setSelected(this.flashOn);
    }

    /**
     * Ignores indexes outside the adapter's range; a valid one moves the gallery and persists the
     * same way a user selection does.
     */
    public void setGallerySelection(int index) {
        SpinnerAdapter adapter = methodGallery.getAdapter();
        if (adapter instanceof TakePhotoTypeAdapter) {
            if (index >= 0 && index < ((TakePhotoTypeAdapter)adapter).getCount()) {
                methodGallery.setSelection(index);
                ((TakePhotoTypeAdapter)adapter).setSelectedIndex(index);
                CommonPrefs.getInstance().putInt(takeModePrefKey, index);
                takeMode = index;
            }
        }
    }

    /**
     * A one-way switch: hides the music controls and the upload entry, and makes onClick and
     * setRecordPiece follow match-mode rules.
     */
    public void setMatchMode() {
        matchMode = true;
        musicSelectButton.setVisibility(GONE);
        musicNameView.setVisibility(GONE);
        musicTitleView.setVisibility(GONE);
        uploadLayout.setVisibility(GONE);
    }

    /**
     * Disabled music is dimmed to half alpha but stays clickable, so onClick can show its toast.
     */
    public void setMusicEnable(boolean enable) {
        float alpha = 1.0f;
        if (!enable) {
            alpha = 0.5f;
        }
        musicSelectButton.setAlpha(alpha);
        musicTitleView.setAlpha(alpha);
        musicNameView.setAlpha(alpha);
        musicEnabled = enable;
    }

    /**
     * Replaces the music title with the name; setSelected(true) lets a TextView with marquee
     * ellipsizing scroll the text.
     */
    public void setMusicName(String name) {
        musicTitleView.setVisibility(INVISIBLE);
        musicNameView.setVisibility(VISIBLE);
        musicNameView.setText(name);
        musicNameView.setSelected(true);
    }

    /**
     * Next stays clickable; only its selected look changes.
     */
    public void setNextEnable(boolean enabled) {
        nextButton.setSelected(enabled);
    }

    /**
     * An empty or null URL shows the placeholder instead of the cover; the loader is called with
     * the URL in both cases.
     */
    public void setPropCover(String coverUrl) {
        if (StringUtils.isEmpty(coverUrl)) {
            propCoverView.setVisibility(GONE);
            propPlaceholder.setVisibility(VISIBLE);
        } else {
            propCoverView.setVisibility(VISIBLE);
            propPlaceholder.setVisibility(GONE);
        }

        ImageLoaderHelper.getInstance().loadImage(coverUrl, propCoverView);
    }

    /**
     * True once a piece exists: next and delete appear and upload hides. False restores the
     * starting layout, where upload shows unless matchMode is on. INVISIBLE keeps the space of
     * next and delete in the layout.
     */
    public void setRecordPiece(boolean value) {
        if (value) {
            uploadLayout.setVisibility(GONE);
            nextButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
        } else {
            if (matchMode) {
                uploadLayout.setVisibility(GONE);
            } else {
                uploadLayout.setVisibility(VISIBLE);
            }
            nextButton.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding the speed tools does not shift the other views.
     */
    public void setSpeedVisible(boolean visible) {
        if (visible) {
            speedTools.setVisibility(VISIBLE);
        } else {
            speedTools.setVisibility(INVISIBLE);
        }
    }

    /**
     * Inflates the layout into this view first, since every lookup below depends on it, then wires
     * each control to this listener and applies the stored preferences.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_record_control, this);

        methodGallery = findViewById(R.id.record_method);
        // defaultMode sets which item the adapter highlights before any selection is made.
        TakePhotoTypeAdapter adapter = new TakePhotoTypeAdapter(context, defaultMode);
        methodGallery.setAdapter(adapter);
        methodGallery.setOnItemSelectedListener(this);
        methodGallery.setSpacing(DensityUtils.dpToPx(25, context));
        takeMode = CommonPrefs.getInstance().getInt(takeModePrefKey);
        // Only stored modes 0 and 1 are restored; any other value leaves the gallery on its
        // default item.
        if (takeMode != -1 && takeMode >= 0 && takeMode <= 1) {
            methodGallery.setSelection(takeMode);
        }
        showSuggestion = CommonPrefs.getInstance().getBoolean(takeFirstPrefKey, true);

        findViewById(R.id.control_back).setOnClickListener(this);
        findViewById(R.id.control_count_down).setOnClickListener(this);

        propPlaceholder = findViewById(R.id.control_prop);
        propCoverView = findViewById(R.id.prop_cover);
        propPlaceholder.setOnClickListener(this);
        propCoverView.setOnClickListener(this);
        propCoverView.setVisibility(GONE);
        // Both prop views start hidden until setPropCover picks one.
        propPlaceholder.setVisibility(GONE);

        cameraButton = findViewById(R.id.control_camera);
        cameraButton.setOnClickListener(this);

        flashButton = findViewById(R.id.control_flash);
        flashButton.setOnClickListener(this);
        // Flash is hidden while the front camera is preferred, which is also the default when the
        // preference is absent.
        boolean showFrontCamera = CommonPrefs.getInstance().getBoolean("key_use_front_camera", true);
        flashButton.setVisibility(showFrontCamera ? GONE : VISIBLE);
        flashButton.setSelected(false);

        musicSelectButton = findViewById(R.id.control_music_select);
        musicSelectButton.setOnClickListener(this);

        musicTitleView = findViewById(R.id.music_title);
        musicNameView = findViewById(R.id.music_name);

        beautyButton = findViewById(R.id.control_beauty);
        beautyButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.control_delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(INVISIBLE);

        nextButton = findViewById(R.id.control_next);
        nextButton.setOnClickListener(this);
        nextButton.setSelected(false);
        nextButton.setVisibility(INVISIBLE);

        uploadLayout = findViewById(R.id.upload_layout);
        uploadLayout.setOnClickListener(this);
        uploadLayout.setVisibility(VISIBLE);

        filterNameView = findViewById(R.id.filter_name);
        speedTools = findViewById(R.id.speed_tools);
        beautyTipView = findViewById(R.id.beauty_tip);
        beautyTipView.setOnClickListener(this);
        // After the user taps the tip or the beauty button, the tip stays hidden. Otherwise it
        // hides after 5 seconds without saving, so it shows again on the next launch.
        boolean beautyClicked = CommonPrefs.getInstance().getBoolean(beautyClickPrefKey, false);
        if (beautyClicked) {
            beautyTipView.setVisibility(GONE);
        }
        beautyTipView.postDelayed(() -> hideBeautyTip(false), 5 * 1000);

        speedViews = new ArrayList<>();
        TextView speedView = findViewById(R.id.record_speed_1);
        speedView.setOnClickListener(this);
        speedViews.add(speedView);
        speedView = findViewById(R.id.record_speed_2);
        speedView.setOnClickListener(this);
        speedViews.add(speedView);
        speedView = findViewById(R.id.record_speed_3);
        speedView.setOnClickListener(this);
        speedViews.add(speedView);
        speedView = findViewById(R.id.record_speed_4);
        speedView.setOnClickListener(this);
        speedViews.add(speedView);
        speedView = findViewById(R.id.record_speed_5);
        speedView.setOnClickListener(this);
        speedViews.add(speedView);
        // Starts with the third option, the 1.0 factor, marked; this also sends a speed analytics
        // event.
        setSpeedSelected(2);

        // One shared animation whose end listener hides the filter name after each fade.
        filterFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.filter_fade_out);
        filterFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterNameView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        initSuggestCameraView();
    }

    /**
     * Each switch turns flash off in local state and hides the flash button on the front camera;
     * the camera button is selected while the back camera is active.
     */
    private void updateCameraState(boolean isFrontCamera) {
        flashOn = false;
        flashButton.setSelected(flashOn);
        flashButton.setVisibility(isFrontCamera ? GONE : VISIBLE);
        cameraButton.setSelected(!isFrontCamera);
    }

    /**
     * Gallery adapter for the take-mode labels from the take_photo_type array; selectedIndex only
     * affects the text color.
     */
    static class TakePhotoTypeAdapter extends BaseAdapter {

        Context context;

        String[] photoTypes;

        int selectedIndex = 0;

        public TakePhotoTypeAdapter(Context context, int defaultIndex) {
            this.context = context;
            photoTypes = context.getResources().getStringArray(R.array.take_photo_type);
            selectedIndex = defaultIndex;
        }

        /**
         * notifyDataSetChanged makes the gallery redraw, so the new item gets the highlight color.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return photoTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return photoTypes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call; convertView is not reused.
            View methodItem = LayoutInflater.from(context).inflate(R.layout.item_method, null);
            TextView methodName = methodItem.findViewById(R.id.method_name);
            methodName.setText(photoTypes[position]);
            // Opaque white for the selected item, and white at 0x99 alpha (about 60% opacity) for
            // the rest.
            int color = position == selectedIndex ? 0xFFFFFFFF : 0x99FFFFFF;
            methodName.setTextColor(color);
            return methodItem;
        }
    }

    /**
     * Maps the speed option index to a label by its position in the array. An index outside 0..4
     * throws, is caught, and the index itself is logged as the label. The finally block sends the
     * event in both cases.
     */
    private void logSpeed(int index) {
        String[] speedArr = {
                "very_slow", "slow", "normal", "fast", "very_fast"
        };
        String speed = "normal";
        try {
            speed = speedArr[index];
        } catch (Exception e) {
            speed = String.valueOf(index);
        } finally {
            Bundle bundle = new Bundle();
            bundle.putString("speed", speed);
            AppAnalytics.logEvent(AnalyticsEvents.tapRecordSpeed, bundle);
        }
    }

    /**
     * clearAnimation stops any fade still running, so a quick second call shows the new name and
     * restarts the fade.
     */
    public void showFilterName(String name) {
        filterNameView.setVisibility(VISIBLE);
        filterNameView.setText(name);
        filterNameView.clearAnimation();
        filterNameView.startAnimation(filterFadeOut);
    }

    /**
     * When logEvent is true, the tip is also marked as clicked in preferences, so initViews hides
     * it on later launches.
     */
    private void hideBeautyTip(boolean logEvent) {
        if (logEvent) {
            CommonPrefs.getInstance().putBoolean(beautyClickPrefKey, true);
        }
        beautyTipView.setVisibility(GONE);
    }

    /**
     * Acts only on a visible tip; when the tip is already hidden the call does nothing.
     */
    public void hideSuggestCamera() {
        if (suggestCameraView.getVisibility() == VISIBLE) {
            suggestCameraView.setVisibility(GONE);
        }
    }

    /**
     * Callbacks the controller drives. switchCamera returns true when the front camera is active
     * afterward, and seekByOffset receives a signed horizontal pixel offset.
     */
    public interface RecordControlDelegate {
        void setMode(int mode);
        boolean switchCamera();
        void onBackClick();
        void onCountDownClick();
        void onUploadClick();
        void onDeleteClick();
        void onNextClick();
        void onMusicSelectClick();
        void setFlash(boolean flash);
        void onPropClick();
        void onBeautyClick();
        void setSpeed(float speed);
        void seekByOffset(int offset);
        void onPreviewTap(float x, float y);
    }
}
