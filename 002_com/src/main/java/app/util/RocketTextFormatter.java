/*
 * Builds the remaining-count text from a string resource with remaining and total, and colors its
 * opening characters.
 */
package app.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.belraren.shortvideo.R;

import app.config.StorageConfig;

public class RocketTextFormatter {
    public static SpannableString buildRocketRemainText(int remaining, int total) {
        String remainText = String.valueOf(remaining);
        String postText =
                String.format(StorageConfig.getInstance().getContext().getString(R.string.rocket_remain_count), remainText, total);
        SpannableString spannableString = new SpannableString(postText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFF13F);
        // The span covers as many characters from index 0 as remaining has digits, for example 3
        // for 120, so it marks the count only when the resource text starts with it.
        spannableString.setSpan(colorSpan, 0, remainText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
