/*
 * Truncates a TextView's text to its maxLines and appends an ellipsis plus a clickable "see more"
 * label. A one-shot global layout listener waits until the text has been laid out, then measures
 * line boundaries and rewrites the last visible line so the label fits. Tapping the label forwards
 * to the caller's click listener unless it counts as a double click.
 */
package app.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belraren.shortvideo.R

object SeeMoreText {
    fun setTextWithSeeMore(textView: TextView, text: String?, seeMoreText: String, listener: View.OnClickListener) {
        // The listener is added before the text so it runs on the layout pass that measures this
        // text; it fires once and then removes itself.
        textView.viewTreeObserver.addOnGlobalLayoutListener(SeeMoreListener(textView, seeMoreText, listener))
        textView.text = text
    }

    class SeeMoreListener(
        private val textView: TextView,
        private val seeMoreText: String,
        private val listener: View.OnClickListener
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Remove the listener so it won't be called after the replacement was done
            textView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            // Nothing to do when the text fits within max lines
            if (textView.lineCount <= textView.maxLines) {
                return
            }
            val context = textView.context
            val ellipsis = context.getString(R.string.ellipsis)
            val concat = TextUtils.concat(ellipsis, seeMoreText)
            val lineIndex = textView.maxLines - 1 // 最后一行的index

            val lineEndIndex = textView.layout.getLineEnd(lineIndex - 1)
            val endLineStartIndex = textView.layout.getLineStart(lineIndex)
            val endLineEndIndex = textView.layout.getLineEnd(lineIndex)
            // text before the last visible line
            val textPart1 = textView.text.subSequence(0, lineEndIndex)
            var textPart2 = textView.text.subSequence(endLineStartIndex, endLineEndIndex)
            // Worked case: a 20-character last line and an 11-character concat give remainder 9,
            // so the first 9 characters stay and the concat follows; a line of 11 or fewer
            // characters shows only the concat.
            var remainder = textPart2.length - concat.length
            if (remainder > 0) { // 最后一行的字符长度大于拼接的字符
                textPart2 = textView.text.subSequence(endLineStartIndex, endLineEndIndex - concat.length)
                textPart2 = TextUtils.concat(textPart2, concat)
            } else { // 最后一行的字符长度不大于拼接的字符, 只显示拼接的字符
                textPart2 = concat
            }

            // make the see-more text a span so it can have a click listener
            val stringBuilder = SpannableString(textPart2)
            val span = SeeMoreSpan(listener, context)
            // The span covers exactly the trailing seeMoreText characters, so the ellipsis is not
            // clickable.
            stringBuilder.setSpan(span, textPart2.length - seeMoreText.length, textPart2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            // LinkMovementMethod routes taps to the ClickableSpan.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = TextUtils.concat(textPart1, stringBuilder)
        }

        class SeeMoreSpan(
            private val listener: View.OnClickListener,
            private val context: Context
        ) : ClickableSpan() {

            override fun onClick(widget: View) {
                // Taps that AnimationHelper judges to be a double click are ignored.
                if (!AnimationHelper.isDoubleClick()) {
                    listener.onClick(widget)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the default span styling from super and overrides only the color.
                ds.color = ContextCompat.getColor(context, R.color.color_white)
            }
        }
    }
}
