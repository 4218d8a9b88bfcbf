/*
 * Provides a RelativeLayout title bar whose inflated frame holds four container slots, left,
 * center, right and bottom, each holding at most one child view. initAttributes inflates the frame
 * chosen by titleBarLayout, then reads optional layout resource ids and a background from the
 * title_bar_style attributes and inflates each into its slot. The setXLayout methods inflate a
 * resource and hand it to the matching setXView, which removes the slot's previous child before
 * adding the new one with its own layout params. Subclasses may change titleBarLayout before
 * initAttributes runs and may override the setXView methods to change placement.
 */
package com.belraren.mobile.widgets.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belraren.shortvideo.R;

import app.log.LogUtils;

public class TitleBar extends RelativeLayout {

    private String TAG = "TitleBar";
    /**
     * Read by initAttributes while the superclass constructor is still running; a subclass
     * overrides initAttributes and assigns this first to inflate a different frame.
     */
    protected int titleBarLayout = R.layout.layout_title_bar_base;
    protected int backgroundRes;
    /**
     * The current child of each slot, or null until one is set; subclasses read these fields
     * directly.
     */
    protected View bottomView;
    protected View centerClickView;
    protected View centerView;
    protected View leftView;
    protected View rightView;
    private Context context;
    private int bottomLayout;
    private int centerLayout;
    private int leftLayout;
    private LayoutInflater inflater;
    private int rightLayout;

    public TitleBar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Errors during initialization are logged instead of thrown, so the view still constructs;
        // the other two constructors let them propagate.
        try {
            initAttributes(context, attrs, 0);
        } catch (Throwable e) {
            LogUtils.logWtf(TAG, "zy TitleBar error == " + e);
        }
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        this.context = context;
        // The inflater must exist before the setXLayout calls below and any later ones, since they
        // all use it.
        inflater = LayoutInflater.from(context);

        // Attaching to this makes the frame's root a child of the title bar; the returned view is
        // this, so the lookup searches the whole frame.
        View view = inflater.inflate(titleBarLayout, this, true);
        // Null when the frame has no such id, in which case setCenterOnClickListener does nothing.
        centerClickView = view.findViewById(R.id.title_center_onclick);


        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.title_bar_style,
                defStyleAttr, 0);
        // -1 is the default for every attribute, and the > 0 checks in the setters and below treat
        // it as absent.
        backgroundRes = ta.getResourceId(R.styleable.title_bar_style_tb_background, -1);
        int leftId = ta.getResourceId(R.styleable.title_bar_style_tb_leftLayout, -1);
        int rightId = ta.getResourceId(R.styleable.title_bar_style_tb_rightLayout, -1);
        int centerId = ta.getResourceId(R.styleable.title_bar_style_tb_centerLayout, -1);
        int bottomId = ta.getResourceId(R.styleable.title_bar_style_tb_bottomLayout, -1);

        setLeftLayout(leftId);
        setRightLayout(rightId);
        setCenterLayout(centerId);
        setBottomLayout(bottomId);

        if (backgroundRes > 0) {
            setBackgroundResource(backgroundRes);
        }

        ta.recycle();
    }

    public int getBottomLayout() {
        return bottomLayout;
    }

    public int getCenterLayout() {
        return centerLayout;
    }

    public View getCenterView() {
        return centerView;
    }

    public int getLeftLayout() {
        return leftLayout;
    }

    public View getLeftView() {
        return leftView;
    }

    public int getRightLayout() {
        return rightLayout;
    }

    public View getRightView() {
        return rightView;
    }

    public void setBottomLayout(int bottomLayout) {
        this.bottomLayout = bottomLayout;
        if (this.bottomLayout > 0) {
            // Inflated without a parent, so the layout's root params are dropped and setBottomView
            // supplies its own.
            View bottomView = inflater.inflate(this.bottomLayout, null, false);
            setBottomView(bottomView);
        }
    }

    public void setBottomView(View bottomView) {
        if (bottomView == null) {
            return;
        }

        ViewGroup bottomSlot = (ViewGroup) findViewById(R.id.title_bottom_line);
        if (this.bottomView != null) {
            bottomSlot.removeView(this.bottomView);
        }

        this.bottomView = bottomView;

        // Width wraps content and height is fixed at 1 pixel, giving a thin divider line.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                1);

        bottomSlot.addView(this.bottomView, bottomParams);
    }

    public void setCenterLayout(int centerLayout) {
        this.centerLayout = centerLayout;
        if (this.centerLayout > 0) {
            // inflate(layout, null) also drops the root's params; setCenterView replaces them, and
            // because it may be overridden, a subclass decides the final placement.
            View centerView = inflater.inflate(this.centerLayout, null);
            setCenterView(centerView);
        }
    }

    public void setCenterOnClickListener(final OnClickListener listener) {
        if (centerClickView != null) {
            // The wrapper forwards each click on centerClickView to listener, which is called
            // without a null check, so listener must not be null.
            centerClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                }
            });
        }

    }

    public void setCenterView(View centerView) {
        if (centerView == null) {
            return;
        }

        ViewGroup centerSlot = (ViewGroup) findViewById(R.id.title_center);
        // One child per slot: the previous view is removed so repeated calls replace rather than
        // stack.
        if (this.centerView != null) {
            centerSlot.removeView(this.centerView);
        }
        this.centerView = centerView;

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL);

        centerSlot.addView(this.centerView, centerParams);
    }


    public void setLeftLayout(int leftLayout) {
        this.leftLayout = leftLayout;
        if (this.leftLayout > 0) {
            View leftView = inflater.inflate(this.leftLayout, null);
            setLeftView(leftView);
        }
    }

    public void setLeftView(View leftView) {
        if (leftView == null) {
            return;
        }

        ViewGroup leftSlot = (ViewGroup) findViewById(R.id.title_left);
        if (this.leftView != null) {
            leftSlot.removeView(this.leftView);
        }
        this.leftView = leftView;

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);

        leftSlot.addView(this.leftView, leftParams);
    }

    public void setRightLayout(int rightLayout) {
        this.rightLayout = rightLayout;
        if (this.rightLayout > 0) {
            View rightView = inflater.inflate(this.rightLayout, null);
            setRightView(rightView);
        }
    }

    public void setRightView(View rightView) {
        if (rightView == null) {
            return;
        }

        ViewGroup rightSlot = (ViewGroup) findViewById(R.id.title_right);
        if (this.rightView != null) {
            rightSlot.removeView(this.rightView);
        }

        this.rightView = rightView;

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);

        rightSlot.addView(this.rightView, rightParams);
    }
}
