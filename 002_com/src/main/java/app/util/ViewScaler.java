/*
 * Sizes a view to the screen from its content's pixel dimensions, using the metrics of the default
 * display. Portrait content is scaled to fill the screen width and pinned to the top, and it may
 * run past the bottom. Other content is scaled to fit entirely inside the screen and centered.
 * Margins are reset and gravity is set only when the view's layout params support them.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.config.StorageConfig;

public class ViewScaler {
  private static final String TAG = "ViewScaler";

  /**
   * 获取屏幕信息
   */
  public static DisplayMetrics getDisplayMetrics(Context context) {
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    DisplayMetrics metrics = new DisplayMetrics();
    manager.getDefaultDisplay().getMetrics(metrics);
    return metrics;
  }

  /**
   * 视图适配屏幕
   * <p>
   * 如果宽 小于 高，则宽度自适应 居上
   * <p>
   * 反之，宽度缩放 居中
   *
   * @param view   被适配view
   * @param imageW 视图宽
   * @param imageH 视图高
   */
  public static void fitViewToScreen(View view, int imageW, int imageH) {
    Context context = StorageConfig.getInstance().getContext();
    DisplayMetrics dm = getDisplayMetrics(context);
    int screenW = dm.widthPixels;//屏幕宽
    int screenH = dm.heightPixels;//屏幕高

    // This scale maps the content width to the screen width; for a 1080 x 1920 screen and 540 x
    // 1200 content it is 0.5.
    final float defaultScale = (float) imageW / (float) screenW;

    ViewGroup.LayoutParams params = view.getLayoutParams();

    // The branch depends only on the content's own aspect, not on the screen's.
    if (imageW < imageH) {//图片比屏幕要窄长,宽度自适应，居左对齐
      params.width = (int) Math.ceil(imageW / defaultScale);
      params.height = (int) Math.ceil(imageH / defaultScale);
      // With the numbers above, the width is 1080 and the height 2400, so marginBottom is -480,
      // the amount by which the view overhangs the screen height.
      int marginBottom = -(params.height - screenH);

      final int marginLeft = 0, marginRight = 0, marginTop = 0;

      if (params instanceof ViewGroup.MarginLayoutParams) {
        ((ViewGroup.MarginLayoutParams) params).leftMargin = marginLeft;
        ((ViewGroup.MarginLayoutParams) params).rightMargin = marginRight;
        ((ViewGroup.MarginLayoutParams) params).topMargin = marginTop;
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = marginBottom;
      }

      if (params instanceof FrameLayout.LayoutParams) {
        ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP | Gravity.START;
      }

    } else {//宽度高度都自适应，居中对齐
      float scaleWidth = (float) imageW / (float) screenW;
      float scaleHeight = (float) imageH / (float) screenH;
      // Taking the larger ratio makes the tighter dimension fit. Content of 2160 x 1080 on a 1080
      // x 1920 screen gives scales 2.0 and 0.5625, so 2.0 wins and the view becomes 1080 x 540.
      float finalScale = Math.max(scaleWidth, scaleHeight);
      params.width = (int) Math.ceil(imageW / finalScale);
      params.height = (int) Math.ceil(imageH / finalScale);


      final int marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;

      if (params instanceof ViewGroup.MarginLayoutParams) {
        ((ViewGroup.MarginLayoutParams) params).leftMargin = marginLeft;
        ((ViewGroup.MarginLayoutParams) params).rightMargin = marginRight;
        ((ViewGroup.MarginLayoutParams) params).topMargin = marginTop;
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = marginBottom;
      }

      if (params instanceof FrameLayout.LayoutParams) {
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
      }
    }
    // Setting the params again is what requests a new layout with the changed size and margins.
    view.setLayoutParams(params);
  }
}
