/*
 * Small view helpers: a check for an ellipsis on a TextView's last line, a rounded solid
 * background, and sizing a view to a fixed height while keeping an image's aspect.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;

public final class ViewUtils {

	/**
	返回一个Boolean值，指定TextView文本的最后一行是否没有被省略。
	布局尚未生成或没有任何行时也返回true。
	 */
	public static boolean isNotEllipsized(TextView view) {
		// Only the last line is checked, so an ellipsis in an earlier line is not reported.
		Layout layout = view.getLayout();
		if (layout != null) {
			int lines = layout.getLineCount();
			if (lines > 0) {
				int ellipsisCount = layout.getEllipsisCount(lines - 1);
				return ellipsisCount <= 0;
			}
		}
		return true;
	}

	/**
	 * 为View设置一个圆角背景。
	 */
	public static void setRoundedBackground(Context context, View view, int bgColor) {
		// An existing background is reused and changed in place. It must be null or a
		// GradientDrawable, since any other type fails this cast.
		GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
		if (null == gradientDrawable) {
			gradientDrawable = new GradientDrawable();
		}
		gradientDrawable.setColor(bgColor);
		// The corner radius is a fixed 4 dp, converted to pixels through DensityUtils.
		gradientDrawable.setCornerRadius(DensityUtils.dpToPx(4, context));
		view.setBackground(gradientDrawable);
	}

	public static void scaleViewToRatio(int maxHeight, ImageInfo imageInfo, View view) {
		if (imageInfo != null) {
			// The width follows the image's aspect at the given height: maxHeight 400 and an 800 x
			// 600 image give a scale of about 0.667 and a width of 533, truncated. A null
			// ImageInfo leaves the view unchanged.
			float scale = (float) maxHeight / (float) imageInfo.getHeight();
			float scaleWidth = imageInfo.getWidth() * scale;
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = (int) scaleWidth;
			layoutParams.height = maxHeight;
			view.setLayoutParams(layoutParams);
		}
	}
}
