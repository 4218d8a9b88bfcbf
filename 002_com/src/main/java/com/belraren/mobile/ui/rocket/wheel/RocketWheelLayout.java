/*
 * Supplies the base layout's build steps for one layout resource. It inflates layout_rocket_wheel
 * into this view, finds nineteen views by the ids in wheelConfig, registers them in childViews and
 * gives each its size spec. Taps on the main text and back button go to onViewClick. Subclasses
 * use the found views to show each game step.
 */
package com.belraren.mobile.ui.rocket.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.shortvideo.R;

public abstract class RocketWheelLayout extends BaseRocketWheelLayout implements WheelClickListener {
    public static final String TAG = RocketWheelLayout.class.getSimpleName();

    /**
     * Filled by findViews during construction. Each view is found through the wheelConfig entry
     * whose spec also sizes it in bindSizes, so a view and its size come from the same entry.
     */
    protected View giftContainer;
    protected TextView mainTextView;
    protected ImageView subIcon;
    protected SimpleDraweeView prizeImage;
    protected SimpleDraweeView starView;
    protected View rocketContainer;
    protected SimpleDraweeView rocketView;
    protected ImageView prizeBadge;
    protected View tomorrowContainer;
    protected SimpleDraweeView crazyLightView;
    protected View buttonContainer;
    protected SimpleDraweeView loginTomorrowView;
    protected ImageView backButton;
    protected View resultContainer;
    protected SimpleDraweeView waitingView;
    protected SimpleDraweeView acquireView;
    protected SimpleDraweeView ribbonView;
    protected SimpleDraweeView twinkleView;
    protected ImageView notLuckyView;

    /**
     * Found by a fixed id rather than through wheelConfig and left out of childViews, so it keeps
     * its XML size and does not count toward onWheelReady.
     */
    protected TextView resultCountView;

    public RocketWheelLayout(Context context) {
        super(context);
    }

    public RocketWheelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RocketWheelLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(Context context) {
        // Inflating with this as root attaches the views as children, which findViews then looks
        // up.
        LayoutInflater.from(context).inflate(R.layout.layout_rocket_wheel, this);
    }

    @Override
    protected void findViews() {
        // 查找所有 View，并加入 childViews，以便在预绘阶段统一布局
        giftContainer = findViewById(wheelConfig.container.getViewId());
        mainTextView = findViewById(wheelConfig.description.getViewId());
        // Initial label of the main button, which later game states replace.
        mainTextView.setText(getResources().getString(R.string.play_rocket_wheel));
        subIcon = findViewById(wheelConfig.levelBar.getViewId());
        prizeImage = findViewById(wheelConfig.dayBar.getViewId());
        starView = findViewById(wheelConfig.titleStar.getViewId());
        rocketContainer = findViewById(wheelConfig.title.getViewId());
        rocketView = findViewById(wheelConfig.rocket.getViewId());
        prizeBadge = findViewById(wheelConfig.wheel.getViewId());
        tomorrowContainer = findViewById(wheelConfig.pointer.getViewId());
        crazyLightView = findViewById(wheelConfig.light.getViewId());
        buttonContainer = findViewById(wheelConfig.button.getViewId());
        loginTomorrowView = findViewById(wheelConfig.titleLoginTomorrow.getViewId());
        backButton = findViewById(wheelConfig.bubble.getViewId());
        resultContainer = findViewById(wheelConfig.result.getViewId());
        waitingView = findViewById(wheelConfig.acquireContent.getViewId());
        acquireView = findViewById(wheelConfig.acquire.getViewId());
        ribbonView = findViewById(wheelConfig.ribbon.getViewId());
        twinkleView = findViewById(wheelConfig.twinkleLight.getViewId());
        notLuckyView = findViewById(wheelConfig.notLucky.getViewId());

        // onWheelReady fires when the number of sized views equals this list's size. Every view
        // added here needs exactly one matching call in bindSizes, or the ready callback comes too
        // early or never.
        childViews.add(giftContainer);
        childViews.add(mainTextView);
        childViews.add(subIcon);
        childViews.add(prizeImage);
        childViews.add(starView);
        childViews.add(rocketContainer);
        childViews.add(rocketView);
        childViews.add(prizeBadge);
        childViews.add(tomorrowContainer);
        childViews.add(crazyLightView);
        childViews.add(buttonContainer);
        childViews.add(loginTomorrowView);
        childViews.add(backButton);
        childViews.add(resultContainer);
        childViews.add(waitingView);
        childViews.add(acquireView);
        childViews.add(ribbonView);
        childViews.add(twinkleView);
        childViews.add(notLuckyView);

        resultCountView = findViewById(R.id.tv_rocket_count);
    }

    @Override
    protected void bindSizes() {
        // Each call registers a one-shot pre-draw listener. The nineteen calls match the nineteen
        // views in childViews in a different order, which does not matter since only the count is
        // compared.
        applySizeOnPreDraw(giftContainer, wheelConfig.container);
        applySizeOnPreDraw(mainTextView, wheelConfig.description);
        applySizeOnPreDraw(subIcon, wheelConfig.levelBar);
        applySizeOnPreDraw(prizeImage, wheelConfig.dayBar);
        applySizeOnPreDraw(starView, wheelConfig.titleStar);
        applySizeOnPreDraw(rocketContainer, wheelConfig.title);
        applySizeOnPreDraw(rocketView, wheelConfig.rocket);
        applySizeOnPreDraw(prizeBadge, wheelConfig.wheel);
        applySizeOnPreDraw(tomorrowContainer, wheelConfig.pointer);
        applySizeOnPreDraw(crazyLightView, wheelConfig.light);
        applySizeOnPreDraw(buttonContainer, wheelConfig.button);
        applySizeOnPreDraw(loginTomorrowView, wheelConfig.titleLoginTomorrow);
        applySizeOnPreDraw(ribbonView, wheelConfig.ribbon);
        applySizeOnPreDraw(backButton, wheelConfig.bubble);
        applySizeOnPreDraw(resultContainer, wheelConfig.result);
        applySizeOnPreDraw(waitingView, wheelConfig.acquireContent);
        applySizeOnPreDraw(acquireView, wheelConfig.acquire);
        applySizeOnPreDraw(twinkleView, wheelConfig.twinkleLight);
        applySizeOnPreDraw(notLuckyView, wheelConfig.notLucky);
    }

    @Override
    protected void bindClicks() {
        // Only these two views get click listeners. Subclasses tell them apart by id, treating the
        // description id as the main button.
        mainTextView.setOnClickListener(v -> onViewClick(v));
        backButton.setOnClickListener(v -> onViewClick(v));
    }
}
