/*
 * A FrameLayout carousel that pages through BannerItem images in a ViewPager. An indicator style
 * chooses dots, a number counter, or either one with a title bar. Settings come from XML
 * attributes in the constructor and from chained setters, and take effect when refresh runs
 * (reached by start, updateBannerItems and changeIndicatorStyle). Refresh sets indicator
 * visibility, rebuilds the indicators, installs a new BannerAdaper and restarts the timer.
 * Auto-scroll is a self-reposting MSG_AUTO_SCROLL message on AutoScrollHandler. Touches, window
 * visibility, attach and detach, and screen-off or user-present broadcasts stop or restart it.
 */
package com.belraren.mobile.widgets.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.shortvideo.R;

import app.log.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    public String tag = Banner.class.getSimpleName();
    private final static int MSG_AUTO_SCROLL = 1;

    
    /**
     * Index of the previously selected item; its indicator is reset to the unselected drawable on
     * a page change.
     */
    private int lastPosition;
    
    /**
     * Selected item index, kept within 0..itemCount-1 by reducing the pager position modulo
     * itemCount, so it can index indicatorViews.
     */
    private int currentPosition;
    private List<String> titles;
    private List<BannerItem> bannerItems;
    private List<SimpleDraweeView> imageViews;
    private List<ImageView> indicatorViews;
    private BannerAdaper adapter;
    private ImageView defaultImageView;
    private BannerViewPager viewPager;

    /**
     * Null until setCornerRadius; handed to each new adapter in setupViewPager.
     */
    private RoundingParams roundingParams;

    private OnBannerClickListener onBannerListener;
    private OnBannerIndexListener showListener;

    private LinearLayout circleIndicator;
    private TextView titleText;
    private LinearLayout indicatorInside;
    private LinearLayout titleView;
    private TextView numIndicator;
    private TextView numIndicatorInside; 
    private int indicatorWidth;
    private int indicatorHeight;

    /**
     * Left and right margin of each indicator dot in pixels, so neighbouring dots are 2 ×
     * indicatorMargin apart.
     */
    private int indicatorMargin = 5;
    /**
     * 1 dots, 2 counter, 3 inner counter with title, 4 dots with title, 5 inner dots with title,
     * as switched in updateIndicatorVisibility and createIndicators.
     */
    private int indicatorStyle = 1;
    private int titleBackgroundColor;
    
    private int titleViewHeight;
    private int titleTextColor;
    
    private int titleTextSize;

    /**
     * Milliseconds between automatic page changes; each tick reposts itself with this delay.
     */
    private int autoPlayInterval = 5000;
    /**
     * Page-switch animation length in milliseconds, applied through BannerScroller in
     * initScroller.
     */
    private int scrollDuration = 800;
    private boolean autoPlay = true;
    private boolean loop = true;

    private int selectedIndicatorRes = R.drawable.white_radius;
    private int unselectedIndicatorRes = R.drawable.gray_radius;
    private int layoutRes = R.layout.layout_banner;
    private int defaultImageRes;

    
    /**
     * One sixtieth of the screen width in pixels, the default indicator size from attributes; a
     * 1080-pixel-wide screen gives 18.
     */
    private int defaultSize;
    private Context context;
    private DisplayMetrics displayMetrics;
    private AutoScrollHandler handler;
    
    /**
     * -1 leaves the circleIndicator gravity from the layout; setIndicatorGravity replaces it.
     */
    private int indicatorGravity = -1;
    /**
     * Cached size of bannerItems; it is the divisor in onPageSelected and the auto-scroll wrap, so
     * each setter that replaces the items also updates it.
     */
    private int itemCount = 0;
    private BannerAdaper.ItemViewFactory adapterListener;
    
    private BannerScroller scroller;

    private int orientation = 1;

    private boolean windowVisible = false;
    /**
     * Pauses auto-play when the screen turns off and resumes on ACTION_USER_PRESENT, that is after
     * the device is unlocked rather than at screen-on.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stopAutoPlay();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                startAutoPlay();
            }
        }
    };
    /**
     * With no items, shows the default image and builds no indicators; otherwise hides it and
     * rebuilds them.
     */
    private void setImageList(List<BannerItem> imagesUrl) {

        if (imagesUrl == null || imagesUrl.size() <= 0) {
            defaultImageView.setVisibility(VISIBLE);
            return;
        }
        defaultImageView.setVisibility(GONE);
        updateIndicator();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch other than up, cancel or outside pauses the timer so the page does not change
        // under the finger; lifting restarts a full interval. The event still goes to super, so
        // children handle it as usual.
        if (autoPlay) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            } else {
                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Passing handler makes onReceive run on that handler's thread. This registration is
        // paired with the unregister in onDetachedFromWindow.
        getContext().registerReceiver(screenReceiver, screenFilter, null, handler);
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowVisible = false;
        // Unregistering without a matching registration throws IllegalArgumentException, so attach
        // and detach must stay paired.
        getContext().unregisterReceiver(screenReceiver);
        stopAutoPlay();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Hidden windows, for example behind another activity, stop the timer, and a visible
        // window restarts it.
        windowVisible = (visibility == VISIBLE);
        if (windowVisible) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    /**
     * Indexes indicatorViews directly, so position must lie in 0..itemCount-1 with the dot
     * indicators built. The pager then calls onPageSelected, which repeats the update with
     * lastPosition equal to currentPosition; for 0 to 2 that sets dot 2 unselected and then
     * selected again, ending in the same state.
     */
    public void setCurrentItem(int position) {
        if (position == currentPosition) {
            return;
        } else {
            lastPosition = currentPosition;
            currentPosition = position;
            indicatorViews.get(lastPosition).setImageResource(unselectedIndicatorRes);
            indicatorViews.get(currentPosition).setImageResource(selectedIndicatorRes);
            viewPager.setCurrentItem(currentPosition);
        }
    }


    public void setOnBannerListener(OnBannerClickListener listener) {
        this.onBannerListener = listener;
        // An adapter built later gets the stored listener in setupViewPager, so the order of this
        // call and refresh does not matter.
        if (adapter != null) {
        	adapter.setClickListener(listener);
        }
    }

    public void setOnBannerShowListener(OnBannerIndexListener listener) {
        this.showListener = listener;
    }

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        titles = new ArrayList<>();
        bannerItems = new ArrayList<>();
        imageViews = new ArrayList<>();
        indicatorViews = new ArrayList<>();
        displayMetrics = context.getResources().getDisplayMetrics();

        defaultSize = displayMetrics.widthPixels / 60;
        // initView must come first: it reads the attributes and finds viewPager, which the handler
        // below wraps.
        initView(context, attrs);
        
        handler = new AutoScrollHandler(viewPager);
    }

    /**
     * A non-static inner class, so it reads the Banner's adapter, autoPlay, itemCount and
     * autoPlayInterval directly; only the pager is held weakly.
     */
    private class AutoScrollHandler extends Handler {

        WeakReference<ViewPager> pagerRef;
        AutoScrollHandler(ViewPager pager) {
            this.pagerRef = new WeakReference<>(pager);
        }
        @Override
        public void handleMessage(Message msg) {
            ViewPager pager = pagerRef.get();
            if( pager == null ) {
                return;
            }
            // With no adapter or an empty one the message is dropped and the loop stays stopped
            // until startAutoPlay sends a new one.
            if (msg.what == MSG_AUTO_SCROLL && adapter != null && adapter.getCount() != 0) {
                // autoPlay false ends the loop here without reposting.
                if (!autoPlay) {
                    return;
                }
                int page = pager.getCurrentItem();
                // Moves one page ahead; on the adapter's last page the target is that page modulo
                // itemCount instead.
                if (page < adapter.getCount() - 1) {
                    pager.setCurrentItem(page + 1);
                } else {
                    pager.setCurrentItem(page % itemCount);
                }
                // Reposts itself, so the loop keeps running every autoPlayInterval until
                // stopAutoPlay removes the pending message.
                Message message = obtainMessage();
                message.what = MSG_AUTO_SCROLL;
                sendMessageDelayed(message, autoPlayInterval);
            }

        }
    }

    private void updateIndicator() {
        // Dot styles rebuild the dot views, and counter styles reset the text to 1/itemCount,
        // matching the currentPosition of 0 that setupViewPager sets.
        imageViews.clear();
        switch (indicatorStyle) {
            case 1:
            case 4:
            case 5:
                createIndicators();
                break;

            case 2:
            case 3:
                updateCounter(1);
                break;
        }
    }

    /**
     * Sets the counter of style 2, or the inner one of style 3, to "number/itemCount".
     */
    private void updateCounter(int number) {
        // onPageSelected passes currentPosition + 1, so the second of three items reads "2/3".
        TextView counter = indicatorStyle == 3 ? numIndicatorInside : numIndicator;
        counter.setText(number + "/" + itemCount);
    }


    // Replaces the ViewPager's internal scroller so the page switch duration can be set
    private void initScroller(){
        try{            
            // If the private field is missing or cannot be set, the exception is logged and the
            // pager keeps its default scroller and duration.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new BannerScroller(viewPager.getContext());
            // Needs viewPager and scrollDuration, so initView calls this last, after
            // readAttributes and the view lookups.
            scroller.setDuration(scrollDuration);
            mField.set(viewPager, scroller);
        }catch (Exception exception){
            Log.e(tag, exception.getMessage());
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without XML attributes the field defaults stay; indicatorWidth, indicatorHeight and
        // defaultImageRes then remain 0, since defaultSize and default_banner are used only below.
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        indicatorWidth = ta.getDimensionPixelSize(R.styleable.Banner_banner_indicator_width, defaultSize);
        indicatorHeight = ta.getDimensionPixelSize(R.styleable.Banner_banner_indicator_height, defaultSize);
        indicatorMargin = ta.getDimensionPixelSize(R.styleable.Banner_banner_indicator_margin, 5);
        selectedIndicatorRes = ta.getResourceId(R.styleable.Banner_banner_indicator_drawable_selected, R.drawable.white_radius);
        unselectedIndicatorRes = ta.getResourceId(R.styleable.Banner_banner_indicator_drawable_unselected, R.drawable.gray_radius);
        orientation = ta.getInt(R.styleable.Banner_banner_orientation, this.orientation);
        autoPlayInterval = ta.getInt(R.styleable.Banner_banner_delay_time, 5000);
        scrollDuration = ta.getInt(R.styleable.Banner_banner_scroll_time, 800);
        autoPlay = ta.getBoolean(R.styleable.Banner_banner_is_auto_play, true);
        // -1 marks these title settings as unset, and updateTitleView skips each one left at -1.
        titleBackgroundColor = ta.getColor(R.styleable.Banner_banner_title_background, -1);
        titleViewHeight = ta.getDimensionPixelSize(R.styleable.Banner_banner_title_height, -1);
        titleTextColor = ta.getColor(R.styleable.Banner_banner_title_textcolor, -1);
        titleTextSize = ta.getDimensionPixelSize(R.styleable.Banner_banner_title_textsize, -1);
        layoutRes = ta.getResourceId(R.styleable.Banner_banner_layout, layoutRes);
        defaultImageRes = ta.getResourceId(R.styleable.Banner_banner_default_image, R.drawable.default_banner);
        // The TypedArray is recycled only after every value has been read, and must not be used
        // afterwards.
        ta.recycle();
    }

    
    private void initView(Context context, AttributeSet attrs) {
        imageViews.clear();
        readAttributes(context, attrs);
        // Inflated into this view with attachToRoot true; any layout given through banner_layout
        // must supply all the ids looked up below, which later code uses without null checks.
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        defaultImageView = findViewById(R.id.bannerDefaultImage);
        viewPager = findViewById(R.id.bannerViewPager);
        titleView = findViewById(R.id.titleView);
        circleIndicator = findViewById(R.id.circleIndicator);
        indicatorInside = findViewById(R.id.indicatorInside);
        titleText = findViewById(R.id.bannerTitle);
        numIndicator = findViewById(R.id.numIndicator);
        numIndicatorInside = findViewById(R.id.numIndicatorInside);
        defaultImageView.setImageResource(defaultImageRes);
        initScroller();
    }

    private void updateIndicatorVisibility() {
        // Indicators show only with two or more items; a single image gets none.
        int visibility = itemCount > 1 ? VISIBLE : GONE;
        switch (indicatorStyle) {
            case 1:
                circleIndicator.setVisibility(visibility);
                break;
            case 2:
                numIndicator.setVisibility(visibility);
                break;
            case 3:
                numIndicatorInside.setVisibility(visibility);
                // Title styles also set up the title bar, which throws when the titles and items
                // differ in count.
                updateTitleView();
                break;
            case 4:
                circleIndicator.setVisibility(visibility);
                updateTitleView();
                break;
            case 5:
                indicatorInside.setVisibility(visibility);
                updateTitleView();
                break;
        }
    }

    private void setupViewPager() {
        // Each rebuild starts at the first item, matching the first dot selected in
        // createIndicators and the counter set by updateCounter(1).
        currentPosition = 0;
        // A new adapter on every refresh; the stored items, rounding, view factory and click
        // listener are handed to it so earlier setter calls carry over.
        adapter = new BannerAdaper(context);
        viewPager.setAdapter(adapter);
        adapter.setItems(bannerItems);
        adapter.setRoundingParams(roundingParams);
        adapter.setViewFactory(adapterListener);
        adapter.setClickListener(onBannerListener);
        
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setFocusable(true);
        viewPager.setCurrentItem(currentPosition);
        // Gravity applies only to circleIndicator, not to the inner dot container of style 5.
        if (indicatorGravity != -1) {
            circleIndicator.setGravity(indicatorGravity);
        }
        // Pager scrolling is enabled only when loop is on and there are at least two items.
        if (loop && itemCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }
        // Restarts the timer so a rebuilt banner waits a full interval before its first automatic
        // change.
        startAutoPlay();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            
            lastPosition = currentPosition;
            // Reduces the pager position to an item index; with 3 items, position 4 becomes 1.
            currentPosition = position % itemCount;

            LogUtils.logVerbose(tag," mLastPosition = " + lastPosition + "  currentItem = " + currentPosition);

            switch (indicatorStyle) {
                case 1:
                case 4:
                case 5:
                    // Dot styles swap the drawables of the previous and the new dot.
                    indicatorViews.get(lastPosition).setImageResource(unselectedIndicatorRes);
                    indicatorViews.get(currentPosition).setImageResource(selectedIndicatorRes);
                    break;

                case 2:
                case 3:
                    updateCounter(currentPosition + 1);
                    break;
            }
            // The listener receives the raw pager position, not the reduced index.
            if (showListener != null)
                showListener.onIndexSelected(position);
        }
    };

    private void updateTitleView() {
        // With 3 items and 2 titles this throws; setBannerData copies the titles in before the
        // items so the counts match.
        if (titles.size() != bannerItems.size()) {
            throw new RuntimeException("[Banner] --> The number of titles and images is different");
        }

        if (titleBackgroundColor != -1) {
            titleView.setBackgroundColor(titleBackgroundColor);
        }

        if (titleViewHeight != -1) {
            // These are RelativeLayout parameters, so titleView's parent in the layout has to be a
            // RelativeLayout.
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleViewHeight));
        }
        if (titleTextColor != -1) {
            titleText.setTextColor(titleTextColor);
        }
        if (titleTextSize != -1) {
            // The size already comes in pixels from getDimensionPixelSize, so it is applied as
            // pixels to avoid scaling it a second time.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        // Only the first title is written here; the page-change listener does not touch titleText.
        if (titles != null && titles.size() > 0) {
            titleText.setText(titles.get(0));
            titleText.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        }
    }

    private void createIndicators() {
        // Both containers are emptied so a rebuild does not add a second set of dots.
        indicatorViews.clear();
        circleIndicator.removeAllViews();
        indicatorInside.removeAllViews();

        for (int i = 0; i < itemCount; i++) {
            ImageView imageView = new ImageView(context);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
            // The first dot starts selected, matching the currentPosition of 0 set in
            // setupViewPager.
            if (i == 0) {
                imageView.setImageResource(selectedIndicatorRes);
            } else {
                imageView.setImageResource(unselectedIndicatorRes);
            }
            indicatorViews.add(imageView);
            // Styles 1 and 4 put the dots in circleIndicator and style 5 in indicatorInside;
            // counter styles never reach here.
            switch (indicatorStyle) {
                case 1:
                case 4:
                    circleIndicator.addView(imageView, params);
                    break;

                case 5:
                    indicatorInside.addView(imageView, params);
                    break;
            }
        }
    }

    
    public void stopAutoPlay() {
        // Removes the pending tick; only startAutoPlay starts the loop again.
        handler.removeMessages(MSG_AUTO_SCROLL);
    }

    public Banner setAutoPlay(boolean isAutoPlay) {
        // Only sets the flag: false ends a running loop at its next tick, and true takes effect at
        // the next startAutoPlay.
        this.autoPlay = isAutoPlay;
        return this;
    }

    /**
     * Read in setupViewPager, so it takes effect at the next refresh.
     */
    public Banner setLoop(boolean isLoop) {
        this.loop = isLoop;
        return this;
    }

    public Banner setAutoPlayInterval(int interval) {
        this.autoPlayInterval = interval;
        return this;
    }

    /**
     * Only 5, 6 and 7 are mapped; any other value keeps the previous gravity. The value is applied
     * in setupViewPager.
     */
    public Banner setIndicatorGravity(int gravity) {
        switch (gravity) {
            case 5:
                this.indicatorGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;

            case 6:
                this.indicatorGravity = Gravity.CENTER;
                break;

            case 7:
                this.indicatorGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        return this;
    }

    public void changeIndicatorStyle(int indicatorStyle) {
        // Hides every indicator and title view first, so the refresh below shows only the views of
        // the new style.
        circleIndicator.setVisibility(GONE);
        numIndicator.setVisibility(GONE);
        numIndicatorInside.setVisibility(GONE);
        indicatorInside.setVisibility(GONE);
        titleText.setVisibility(GONE);
        titleView.setVisibility(GONE);
        this.indicatorStyle = indicatorStyle;
        refresh();
    }
    
    public Banner setBannerItems(List<BannerItem> bannerItems) {
        // Stores the caller's list itself; updateBannerItems later clears and refills that same
        // list object.
        this.bannerItems = bannerItems;
        itemCount = this.bannerItems.size();
        return this;
    }

    
    public Banner setPageTransformer(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // The class needs a public no-argument constructor; on any failure the error is logged
            // and the transformer stays unchanged.
            setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            Log.e(tag, "Please set the PageTransformer class");
        }
        return this;
    }

    
    public void startAutoPlay() {
        if (!autoPlay) {
            return;
        }
        // Removing first leaves at most one pending tick, so repeated calls from touches and
        // visibility changes do not stack timers.
        handler.removeMessages(MSG_AUTO_SCROLL);
        Message message = handler.obtainMessage();
        message.what = MSG_AUTO_SCROLL;
        handler.sendMessageDelayed(message, autoPlayInterval);
    }

    
    public Banner setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }
    
    public Banner setTitles(List<String> titles) {
        // Stores the caller's list; setBannerData later clears and refills that same list.
        this.titles = titles;
        return this;
    }

    public Banner setIndicatorStyle(int indicatorStyle) {
        // Unlike changeIndicatorStyle, this neither hides views nor refreshes; the style takes
        // effect at the next start or refresh.
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    public void setBannerData(List<BannerItem> bannerData, List<String> titles) {
        this.titles.clear();
        // Titles go in before the items because updateBannerItems refreshes at once, and
        // updateTitleView checks that both counts match.
        this.titles.addAll(titles);
        updateBannerItems(bannerData);
    }

    public void updateBannerItems(List<BannerItem> bannerData) {
        // Clears the existing list in place, so a list handed to setBannerItems is emptied too.
        bannerItems.clear();
        imageViews.clear();
        indicatorViews.clear();
        bannerItems.addAll(bannerData);
        itemCount = bannerItems.size();
        refresh();
    }

    public Banner setImages(List<BannerItem> bannerItems) {
        return setBannerItems(bannerItems);
    }

    /** Shows the items set so far and starts auto-play when it is on. */
    public Banner start() {
        return refresh();
    }

    public Banner refresh() {
        // Order: visibility and title checks first, then the default image and indicators, then a
        // new adapter and a restarted timer.
        updateIndicatorVisibility();
        setImageList(bannerItems);
        setupViewPager();
        return this;
    }

    public Banner setCornerRadius(float radius) {
        // Rounds all four corners by the same radius; the params are stored so a later
        // setupViewPager passes them to the new adapter.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(radius);
        this.roundingParams = roundingParams;
        if (adapter != null) {
            adapter.setRoundingParams(roundingParams);
        }
        return this;
    }

    public Banner setAdapterListener(BannerAdaper.ItemViewFactory listener) {
        adapterListener = listener;
        if (adapter != null) {
            adapter.setViewFactory(listener);
        }
        return this;
    }

    
    public void setScrollable(boolean scrollable) {
        // Uses setSlideTouchEnabled, not the setScrollable that setupViewPager sets from loop and
        // itemCount.
        viewPager.setSlideTouchEnabled(scrollable);
    }
}
