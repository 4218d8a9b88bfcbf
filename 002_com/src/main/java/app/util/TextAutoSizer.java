/*
 * Turns on uniform text auto-sizing for a TextView through the compat library, with all sizes
 * given in sp.
 */
package app.util;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * TextView文字大小自适应
 */
public class TextAutoSizer {

  private static final int MIN_SIZE = 8;
  private static final int MAX_SIZE = 48;
  private static final int STEP = 2;


  /**
   * The defaults let text shrink or grow between 8 sp and 48 sp in 2 sp steps.
   */
  public static void applyDefaultAutoSize(TextView textView) {
    applyAutoSize(textView, MIN_SIZE, MAX_SIZE, STEP);
  }

	public static void applyAutoSize(final TextView textView, final int minSize
			, final int maxSize, final int step) {
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minSize, maxSize, step, TypedValue.COMPLEX_UNIT_SP);
  }
}
