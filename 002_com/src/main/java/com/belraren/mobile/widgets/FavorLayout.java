/*
 * Shows a stream of images that float across the layout on Bezier paths, fading and scaling in and
 * out. start() posts a self-repeating runnable that, every adapter interval, asks the adapter for
 * a FavorItem and spawns an ImageView for it. A ValueAnimator moves each view along the item's
 * path, and the adapter applies position, alpha, scale and rotation on each frame. When an
 * animation ends, its view is removed and kept in a pool for reuse. FavorController is a
 * ready-made adapter that cycles through a fixed set of image resources.
 */
package com.belraren.mobile.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 点赞的动画布局，支持二阶和三阶贝塞尔曲线。
 *
 */
public class FavorLayout extends FrameLayout {

    /**
     * Cached in onMeasure and passed to adapter.nextItem, so items spawned before the first
     * measure see 0 for both.
     */
    private int measuredHeight;
    private int measuredWidth;
    private FavorAdapter adapter;
    /**
     * Set by start() and cleared by stop(); the spawn runnable checks it on every tick.
     */
    private boolean playing;
    private LayoutParams layoutParams;
    /**
     * Pool of ImageViews whose animations have ended. It is created by the first start() and kept
     * across stop() and start(), so recycled views survive a restart.
     */
    private List<ImageView> recycledViews;
    private Runnable playRunnable;
    private int gap;
    private int offset;

    public FavorLayout(Context context) {
        super(context);
        initLayout();
    }

    public FavorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @TargetApi(21)
    public FavorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Integer division on both axes: for a 900x1200 layout this gives (300, 800).
     */
    public PointF getControlPoint() {
        PointF point = new PointF();
        point.x = measuredWidth / 3;
        point.y = measuredHeight * 2 / 3;
        return point;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    public void setAdapter(FavorAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A second call while playing returns at once. The adapter must be set first, or the
     * IllegalStateException is thrown.
     */
    public void start() {
        if (playing) {
            return;
        }

        if (adapter == null) {
            throw new IllegalStateException("Please set the adapter before call play.");
        }

        playing = true;
        if (recycledViews == null) {
            recycledViews = new ArrayList<>(10);
        }

        // The runnable spawns one item and then posts itself again with the adapter's current
        // interval, so the interval is read anew on each tick.
        playRunnable = new Runnable() {
            @Override
            public void run() {
                // The lock is the class object, so it is shared by every FavorLayout instance.
                synchronized (FavorLayout.class) {
                    // Covers a tick that is already running when stop() clears the flag: it clears
                    // the views and does not repost.
                    if (!playing) {
                        removeAllViews();
                        return;
                    }
                    spawnFavor(adapter.nextItem(measuredWidth, measuredHeight));
                    postDelayed(this, adapter.getInterval());
                }
            }
        };

        // The first item appears only after one interval, not at once.
        postDelayed(playRunnable, adapter.getInterval());
    }

    /**
     * Removing the callbacks stops further spawns. Animators already running keep going, and their
     * listeners still return views to the pool.
     */
    public void stop() {
        playing = false;
        if (playRunnable != null) {
            removeCallbacks(playRunnable);
        }
        removeAllViews();
    }

    private void spawnFavor(FavorItem item) {
        int startX = item.startPoint.x;
        int startY = item.startPoint.y;

        // 初始化一个view
        ImageView favorIV;
        // Takes the oldest pooled view. It keeps the rotation tag it got on an earlier run.
        if (!recycledViews.isEmpty()) {
            favorIV = recycledViews.remove(0);
        } else {
            favorIV = new ImageView(getContext());
        }

        // Each spawn gets a new LayoutParams sized from the item, with margins at the start point
        // as the view's first position before the per-frame updates take over.
        layoutParams = new LayoutParams(item.width, item.height);
        layoutParams.leftMargin = startX;
        layoutParams.topMargin = startY;

        // 设置图片并添加到该ViewGroup中
        favorIV.setImageResource(item.resId);
        favorIV.setLayoutParams(layoutParams);
        addView(favorIV);

        Animator animator = createItemAnimator(favorIV, item);
        // Returns the view to the pool when the animation ends.
        animator.addListener(new RecycleListener(this, favorIV));
        animator.start();
    }

    /**
     * 将轨迹动画包装成动画集合。
     *
     * @param favorIV view
     */
    private Animator createItemAnimator(View favorIV, FavorItem item) {
        // The set plays only the path animator. Its duration comes from the adapter.
        ValueAnimator valueAnimator = createValueAnimator(favorIV, item);

        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator);
        set.setTarget(favorIV);
        return set;
    }

    private AnimatorSet createEntranceAnimator(View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alpha, scaleX, scaleY);
        return set;
    }

    /**
     * 根据传入的起点和终点创建轨迹动画。
     */
    private ValueAnimator createValueAnimator(View favorIV, FavorItem item) {

        // 初始化轨迹动画
        ValueAnimator mValueAnimator = ValueAnimator.ofObject(
                item.evaluator,
                item.startPoint,
                item.endPoint);
        mValueAnimator.addUpdateListener(new ViewUpdateListener(favorIV));
        mValueAnimator.setTarget(favorIV);
        // Sets how long one item takes to travel from its start point to its end point.
        mValueAnimator.setDuration(adapter.getDuration());

        return mValueAnimator;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void initLayout() {
    }

    /**
     * Supplies spawn timing, per-item paths and per-frame styling. getInterval is called once per
     * spawn, and applyFrame once per animation frame for each live view.
     */
    public interface FavorAdapter {

        long getInterval();

        long getDuration();

        FavorItem nextItem(int width, int height);

        void applyFrame(View target, Point point, float fraction);
    }

    /**
     * Drives a FavorLayout with a built-in adapter: items start near the bottom-right corner,
     * offset by (x, y), and curve toward the top-left. The constructor rejects a null owner or an
     * empty resource list, and replaces the owner's adapter.
     */
    public static class FavorController {

        private final int poolSize = 4;
        private final int duration = 3200;
        private FavorLayout owner;
        private int index = 0;
        private Random random;
        private FavorItem[] items;
        private int[] resIds;
        private int baseX, baseY;
        private boolean skipDelay;

        public FavorController(FavorLayout owner, int x, int y, int... resIds) {
            if (owner == null) {
                throw new NullPointerException("FavorLayout object is null.");
            }
            if (resIds == null || resIds.length == 0) {
                throw new IllegalArgumentException("Length of resIds is 0.");
            }
            this.owner = owner;
            this.baseX = x;
            this.baseY = y;
            this.resIds = resIds;
            // Holds at least 4 reusable items, or one per resource if there are more. For example,
            // 2 resources give 4 slots using resources 0, 1, 0, 1.
            this.items = new FavorItem[Math.max(poolSize, this.resIds.length)];
            this.random = new Random();
            setupAdapter();
        }

        private void setupAdapter() {
            owner.setAdapter(new FavorAdapter() {
                @Override
                public long getInterval() {
                    // The first interval after FavorController.start() is 500 ms. The flag is then
                    // cleared, so every later interval is 800 ms.
                    long delay = skipDelay ? 500 : 800;
                    skipDelay = false;
                    return delay;
                }

                @Override
                public synchronized FavorItem nextItem(int width, int height) {
                    // Wraps the index so items are handed out round-robin over the slots.
                    index = index % items.length;
                    if (items[index] == null) {
                        // Each slot is built once, on first use, with the width and height of the
                        // layout at that time. Its size is (x, y), its start point is (width - x,
                        // height - y), and its control point is (0, 2/3 of the height).
                        items[index] = new FavorItem(baseX, baseY,
                                resIds[index % resIds.length],
                                new Point(width - baseX, height - baseY),
                                new Point(0, 0),
                                new BezierEvaluator(new Point(0, height * 2 / 3)));
                    }
                    // The end x is redrawn on each use as width/3 divided by 1 to 4. For a width
                    // of 900 that gives 300, 150, 100 or 75, while the end y stays 0.
                    items[index].endPoint.x = width / 3 / (random.nextInt(4) + 1);
                    return items[index++];
                }

                @Override
                public void applyFrame(View target, Point point, float fraction) {
                    target.setX(point.x);
                    target.setY(point.y);

                    float alpha, scale;
                    // The first half fades in, with alpha 0 to 1 and scale 0.3 to 1, so fraction
                    // 0.25 gives alpha 0.5 and scale 0.65. From 0.5 to 0.75 the view stays fully
                    // visible. Past 0.75 alpha falls to 0, while scale drops and then rises toward
                    // 0.8; fraction 0.9 gives alpha 0.4 and scale 0.88.
                    if (fraction < 0.5f) {
                        alpha = 2.0f * fraction;
                        scale = 0.3f + 0.7f * alpha;
                    } else if (fraction < 0.75f) {
                        alpha = 1.0f;
                        scale = 1.0f;
                    } else {
                        alpha = 4.0f * (1.0f - fraction);
                        scale = alpha + (fraction - 0.75f) * 0.8f * 4.0f;
                    }
                    target.setAlpha(alpha);
                    target.setScaleX(scale);
                    target.setScaleY(scale);

                    // A random tilt between -45 and 45 degrees is picked once per view and stored
                    // in its tag. The rotation then grows from 0 to that tilt over the animation.
                    if (target.getTag() == null) {
                        float baseRotation = random.nextFloat() * (random.nextBoolean() ? -45 : 45);
                        target.setTag(baseRotation);
                    }
                    target.setRotation((Float) target.getTag() * fraction);
                }

                @Override
                public long getDuration() {
                    return FavorController.this.duration;
                }
            });
        }

        public void start() {
            if (isPlaying()) {
                return;
            }
            // Makes the first spawn after this start use the shorter 500 ms interval.
            skipDelay = true;
            owner.start();
        }

        public void stop() {
            owner.stop();
        }

        public boolean isPlaying() {
            return owner.isPlaying();
        }
    }

    /**
     * favor item
     */
    public static class FavorItem {
        private int width;
        private int height;
        private int resId;
        private Point startPoint;
        private Point endPoint;
        private TypeEvaluator<Point> evaluator;

        public FavorItem(int width, int height, int resId, Point startPoint, Point endPoint, TypeEvaluator<Point> evaluator) {
            this.width = width;
            this.height = height;
            this.resId = resId;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.evaluator = evaluator;
        }
    }

    /**
     * With one control point, evaluate uses a quadratic curve. With two, it uses a cubic curve.
     * Point values are truncated to int.
     */
    public static class BezierEvaluator implements TypeEvaluator<Point> {

        private Point start;
        private Point control;

        public BezierEvaluator(Point c) {
            this(c, null);
        }

        public BezierEvaluator(Point c1, Point c2) {
            start = c1;
            control = c2;
        }

        @Override
        public Point evaluate(float fraction, Point startValue, Point endValue) {
            if (control == null) {
                return quadraticPoint(fraction, startValue, start, endValue);
            }
            return cubicPoint(fraction, startValue, start, control, endValue);
        }

        private Point quadraticPoint(float t, Point p0, Point p1, Point p2) {
            Point p = new Point();
            // At t = 0.5 the result is 0.25*p0 + 0.5*p1 + 0.25*p2. For p0 = (800, 1100), p1 = (0,
            // 800) and p2 = (300, 0), that gives (275, 675).
            p.x = (int) (p0.x * (1 - t) * (1 - t) + p1.x * 2 * t * (1 - t) + p2.x * t * t);
            p.y = (int) (p0.y * (1 - t) * (1 - t) + p1.y * 2 * t * (1 - t) + p2.y * t * t);
            return p;
        }

        private Point cubicPoint(float t, Point p0, Point p1, Point p2, Point p3) {
            Point p = new Point();
            // The weights are (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3, which always add up to 1.
            p.x = (int) (p0.x * (1 - t) * (1 - t) * (1 - t) + 3 * p1.x * t * (1 - t) * (1 - t) + 3 * p2.x * t * t * (1 - t) + p3.x * t * t * t);
            p.y = (int) (p0.y * (1 - t) * (1 - t) * (1 - t) + 3 * p1.y * t * (1 - t) * (1 - t) + 3 * p2.y * t * t * (1 - t) + p3.y * t * t * t);
            return p;
        }
    }

    /**
     * 动画结束之后回收ImageView。
     */
    private class RecycleListener implements Animator.AnimatorListener {

        private FavorLayout owner;
        private ImageView view;

        RecycleListener(FavorLayout owner, ImageView view) {
            this.owner = owner;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Detaches the view and adds it to the pool for the next spawn.
            owner.removeView(view);
            recycledViews.add(view);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * 更新View的位置。
     */
    private class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private View view;

        ViewUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame passes the current curve point and the animation fraction to the adapter.
            if (adapter == null) {
                return;
            }
            Point point = (Point) animation.getAnimatedValue();
            float fraction = animation.getAnimatedFraction();
            adapter.applyFrame(view, point, fraction);
        }
    }
}
