/*
 * Package-private banner shown after a video upload, with the cover image, a finished message and
 * a horizontal row of share targets. After construction, setShareInfo must come before bindData,
 * because bindData reads the item's label to locate the cover through CommonUtils.getCacheFile and
 * passes the item to ShareAdapter. show() attaches a slide-in animation whose end posts
 * startSlideOut after delayMillis. The slide-out's end removes the view from its parent 200 ms
 * later.
 */
package com.belraren.mobile.ui.record.sharevideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.ui.record.model.LabeledItem;
import com.belraren.shortvideo.R;

import app.util.CommonUtils;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传视频的分享视图
 */
final class UploadVideoShareView extends LinearLayout {
  private Animation slideInAnimation;
  private Animation slideOutAnimation;
  private RecyclerView shareList;
  private List<ShareItem> shareItems;
  private LabeledItem shareInfo;
  private SimpleDraweeView coverImage;
  private TextView finishText;
  /**
   * Milliseconds between the end of the slide-in and the start of the slide-out: 5 seconds.
   */
  private long delayMillis = 5000;
  private RelativeLayout rootLayout;
  /**
   * Read in onLayout and returned by getDisplayGravity; it starts as BOTTOM.
   */
  private int gravity = Gravity.BOTTOM;

  public UploadVideoShareView(@NonNull Context context) {
    this(context, null);
  }

  public UploadVideoShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UploadVideoShareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
    initShareItems();
  }

  private void initView(Context context) {
    inflate(getContext(), R.layout.layout_share_upload_video, this);
    rootLayout = findViewById(R.id.share_upload_root);
    coverImage = findViewById(R.id.img_upload_cover);
    finishText = findViewById(R.id.tx_upload_finish);
    shareList = findViewById(R.id.recycler_view);
    shareList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    shareList.setHasFixedSize(true);
    shareList.setNestedScrollingEnabled(true);
    shareList.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds a right gap of DensityUtils.dp2px(20) after each share item and nothing on the
        // other sides.
        int diff = DensityUtils.dp2px(20.0F, UploadVideoShareView.this.getContext());
        outRect.set(0, 0, diff, 0);
      }
    });
  }

  private void initShareItems() {
    // Builds the list as an anonymous ArrayList subclass; the order of the add calls is the
    // left-to-right order of the share row.
    shareItems = new ArrayList<ShareItem>() {{
      add(new ShareItem(R.drawable.ic_share_instagram, 6));
      add(new ShareItem(R.drawable.ic_share_facebook, 2));
      add(new ShareItem(R.drawable.ic_share_line, 3));
      add(new ShareItem(R.drawable.ic_share_messager, 7));
      add(new ShareItem(R.drawable.ic_share_wechat, 1));
      add(new ShareItem(R.drawable.ic_share_wechat_moment, 4));
    }};
  }

  private void startSlideIn() {
    slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.share_slide_in_from_top);
    slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        postDelayed(new Runnable() {
          @Override
          public void run() {
            startSlideOut();
          }
        }, delayMillis);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    // setAnimation only assigns the animation, unlike startAnimation; the listener above still
    // posts the timed slide-out once it ends.
    setAnimation(slideInAnimation);
  }

  private void prepareSlideOut() {
    slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.share_slide_out_to_top);
    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  private void removeFromParent() {
    // Waits 200 ms after the slide-out ends, then clears the animation and removes the view only
    // if it still has a parent, so a repeated call after removal does nothing.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        ViewParent parent = getParent();
        if (parent != null) {
          clearAnimation();
          ((ViewGroup) parent).removeView(UploadVideoShareView.this);
        }
      }
    }, 200);
  }

  private void startSlideOut() {
    // Replaces the listener installed by prepareSlideOut, so slideOutAnimation must already be
    // loaded; show() loads it right after the slide-in is set, before this runs.
    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        removeFromParent();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    startAnimation(slideOutAnimation);
  }

  public void setShareInfo(LabeledItem info) {
    this.shareInfo = info;
    // A disabled item shows the success title and hides the share row with INVISIBLE, which keeps
    // its space in the layout; an enabled one shows the finished text and the row.
    if(!this.shareInfo.enabled) {
      finishText.setText(R.string.upload_success_title);
      shareList.setVisibility(INVISIBLE);
    }else {
      finishText.setText(R.string.upload_finished);
      shareList.setVisibility(VISIBLE);
    }
  }

  public void bindData(Context context) {
    ImageLoaderHelper.getLoader()
        .loadImage(Uri.fromFile(CommonUtils.getCacheFile(shareInfo.label)).toString(), coverImage);
    // Casts the context to Activity, so bindData needs an Activity context; the adapter gets the
    // same share item set earlier.
    ShareAdapter adapter = new ShareAdapter(shareItems, ((Activity) context), shareInfo);
    shareList.setAdapter(adapter);
  }

  public void show() {

    // Slide-in first, then the slide-out is loaded for the timed call that follows the slide-in's
    // end.
    startSlideIn();
    prepareSlideOut();

  }

  public int getDisplayGravity() {
    return gravity;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // With TOP gravity, children are laid out from top 0 down to the measured height of the root
    // layout instead of the given bounds.
    if(gravity == Gravity.TOP){
        super.onLayout(changed, l, 0, r, rootLayout.getMeasuredHeight());
    }else{
        super.onLayout(changed, l, t, r, b);
    }
  }

}
