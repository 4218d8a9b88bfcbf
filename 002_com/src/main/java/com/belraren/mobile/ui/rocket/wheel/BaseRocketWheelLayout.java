/*
 * A frame layout that builds its content once, during construction, through four subclass steps in
 * a fixed order, then scales each registered child from design sizes to screen pixels. Each
 * child's size is applied at its first pre-draw, using the ratio of screen width to the container
 * spec's width. Once as many views have been sized as childViews holds, onWheelReady is called.
 * Screen size is refreshed on every layout pass, so it is known before the first pre-draw.
 */
package com.belraren.mobile.ui.rocket.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.ui.rocket.wheel.layout.RocketWheelConfig;
import com.belraren.mobile.ui.rocket.wheel.layout.WheelSizeSpec;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRocketWheelLayout extends FrameLayout implements WheelClickListener {
    public static final String TAG = BaseRocketWheelLayout.class.getSimpleName();

    // 屏幕尺寸（px）
    private int screenWidth;
    private int screenHeight;
    private DisplayMetrics displayMetrics;

    // 已完成布局的 View 数量
    private int laidOutCount = 0;
    // 所有参与布局管理的子 View 列表
    protected List<View> childViews = new ArrayList<>();
    // 尺寸配置
    protected RocketWheelConfig wheelConfig = new RocketWheelConfig();
    /**
     * Design width of the container spec and the divisor for toScreenPx. It relies on wheelConfig
     * being initialized on the line above.
     */
    private int wheelScale = wheelConfig.container.getWidth();

    public BaseRocketWheelLayout(Context context) {
        super(context);
        init(context);
    }

    public BaseRocketWheelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRocketWheelLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 子类实现：填充布局 inflate
     */
    protected abstract void inflateLayout(Context ctx);

    /**
     * 子类实现：findViewById，并加入 childViews
     */
    protected abstract void findViews();

    /**
     * 子类实现：绑定尺寸配置
     */
    protected abstract void bindSizes();

    /**
     * 子类实现：绑定点击事件
     */
    protected abstract void bindClicks();

    /**
     * 一次性布局：inflate、findViews、bindSizes、bindClicks
     */
    private void initLayout(Context context) {
        // Order matters: views must be inflated before findViews looks them up and fills
        // childViews, and found before sizes and clicks are bound to them.
        inflateLayout(context);
        findViews();
        bindSizes();
        bindClicks();
    }

    /**
     * 重新获取屏幕尺寸
     */
    protected boolean updateScreenSize() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        // Returns false when no WindowManager is available, and the last known sizes are then
        // kept.
        return null != wm;
    }

    /**
     * Runs from the constructor, before a subclass's own field initializers. A subclass that
     * overrides this must call super and set its fields here, giving them no initializer that
     * would overwrite the values afterwards.
     */
    protected void init(Context context) {
        displayMetrics = new DisplayMetrics();
        initLayout(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 每次布局回调更新屏幕尺寸
        updateScreenSize();
    }

    /**
     * 在 PreDraw 阶段，计算像素并应用尺寸
     */
    protected void applySizeOnPreDraw(View target, WheelSizeSpec spec) {
        target.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);

                        ViewGroup.LayoutParams lp = target.getLayoutParams();
                        // Runs once per target, because the listener removes itself first.
                        // The specs give each view's height as getWidth and its width as getHeight
                        // (the title is 750 wide on the 750 design, the ribbon the 1334-high screen).
                        lp.width = toScreenPx(spec.getHeight());
                        lp.height = toScreenPx(spec.getWidth());
                        target.setLayoutParams(lp);

                        // Counts sized views. The ready callback fires when the count equals
                        // childViews.size(), so each registered view needs exactly one
                        // applySizeOnPreDraw.
                        laidOutCount++;
                        // 全部布局完成后回调
                        if (laidOutCount == childViews.size()) {
                            onWheelReady();
                        }
                        // Returning false cancels this frame, so it is drawn again with the new
                        // layout params.
                        return false;
                    }
                }
        );
    }

    /**
     * 设计 px → 屏幕 px
     */
    public int toScreenPx(int px) {
        // For example, a 1080 px wide screen with a design width of 750 gives 1.44, so 100 design
        // px become 144. The cast truncates, and a screenWidth of 0 (before updateScreenSize has
        // run) gives 0.
        float ratio = (float) screenWidth / wheelScale;
        return (int) (ratio * px);
    }

    /**
     * 子类实现：所有 childViews 完成尺寸应用后回调
     */
    public abstract void onWheelReady();

    @Override
    public void onViewClick(View view) {

    }
}
