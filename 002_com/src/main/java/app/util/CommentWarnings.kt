/*
 * Shows a comment's warning text in a dialog with a fixed title and a single acknowledgment
 * button, and does nothing for a null or no-longer-alive activity. After showing the dialog it
 * logs an analytics event carrying warning_type, but only when that type is non-empty, so skipped
 * activities record no event.
 */
package app.util

import android.app.Activity
import android.os.Bundle
import app.log.StringUtils
import com.belraren.mobile.model.comment.CommentItem
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.shortvideo.R

/**
 * 针对评论内容的一些警告提示
 */
object CommentWarnings {

    /**
     * 对于存在警告的评论，进行弹框提示
     * @param activity
     * @param commentItem
     */
    @JvmStatic
    fun showWarning(activity: Activity?, commentItem: CommentItem) {
        if (activity == null) {
            return
        }

        if (!CommonUtils.isActivityAlive(activity)) {
            return
        }

        MessageDialog(activity)
                .setTitleAndMessage(activity.resources.getString(R.string.notice), commentItem.warning)
                .setConfirmButton(R.string.i_know, null)
                .show()
        // BI统计
        if (!StringUtils.isEmpty(commentItem.warning_type)) {
            val args = Bundle()
            args.putString("type", commentItem.warning_type)
            AppAnalytics.logEvent("popup_forbidden_words_tips", args)
        }
    }
}
