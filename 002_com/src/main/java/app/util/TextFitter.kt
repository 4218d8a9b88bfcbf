/*
 * Picks a text size at which a string's measured width fits a target width, by bisecting sizes
 * between 2 and 100 with a fresh Paint. It never returns less than a 10dp floor, which is computed
 * lazily on first use.
 */
package app.util

import android.graphics.Paint
import app.config.StorageConfig

class TextFitter {
    companion object SizeCalculator {
        private val MIN_TEXT_SIZE: Float by lazy {
            DensityUtils.dpToPx(10.0f, StorageConfig.getInstance().context).toFloat()
        }

        /**
         * 根据文本和目标宽度计算适合的字体大小（二分法）
         * @param text 文本
         * @param targetWidth 目标宽度
         * @return 适合的字体大小
         */
        fun measureTextSize(text: String, targetWidth: Int): Float {
            if (targetWidth <= 0) {
                return MIN_TEXT_SIZE
            }
            var maxValue = 100f
            var minValue = 2f
            val paint = Paint()
            // The range starts 98 wide and halves each pass, so eight passes bring it to at most
            // 0.5; minValue is then the largest tested size whose width stayed below targetWidth,
            // or 2.
            while (maxValue - minValue > 0.5f) {
                val middle = (maxValue + minValue) / 2f
                paint.textSize = middle
                val measureText = paint.measureText(text)
                if (measureText >= targetWidth) {
                    maxValue = middle
                } else if (paint.measureText(text) < targetWidth) {
                    minValue = middle
                }
            }
            return minValue.coerceAtLeast(MIN_TEXT_SIZE)
        }
    }
}
