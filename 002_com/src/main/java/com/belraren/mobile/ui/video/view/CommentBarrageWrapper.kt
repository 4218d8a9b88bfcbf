package com.belraren.mobile.ui.video.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import app.log.LogUtils
import app.util.DensityUtils
import com.belraren.mobile.model.comment.CommentItem
import h.a.a.c.c_2
import h.a.a.c.f_2
import h.a.a.d.a.d_2
import h.a.a.d.a.g_2
import java.util.concurrent.TimeUnit
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.b_2
import master.flame.danmaku.danmaku.model.android.e_2

class CommentBarrageWrapper(private val mAppContext: Context,
                            private val mDanmakuView: f_2?,
                            private val mController: BarrageDelegate?) {

    companion object {
        const val TAG = "CommentBarrageWrapper"
        // Delay between two consecutive barrage items.
        private val INTERVAL_TO_SHOW_BARRAGE: Int by lazy {
            val duration =
                TimeUnit.MILLISECONDS.toMillis(800L).toInt()
            duration
        }
    }


    /**
     * Reading mDrawer and mDanmakuContext here builds both lazily, on first use.
     */
    fun setupDanmaku() {
        mDanmakuView?.apply {
            setCallback(object : c_2.d_2 {
                override fun a(timer: h.a.a.d.a.f_2?) {

                }

                override fun b(danmaku: d_2?) {

                }

                // Playback starts only after the view reports it is prepared.
                override fun prepared() {
                    LogUtils.logVerbose(TAG, "prepared()")
                    start()
                }

                // When drawing finishes, the delegate is stopped with false. A null delegate is
                // skipped.
                override fun k() {
                    LogUtils.logVerbose(TAG, "drawingFinished()")
                    mController?.stop(false)
                }
            })
            a(mDrawer, mDanmakuContext)
            c(true)
            setDrawingThreadType(2)
        }
    }

    private fun buildConfig(context: Context): DanmakuContext {
        // Size of shadow from text
        val shadowRadius = DensityUtils.dpToPx(2f, context)

        val config = DanmakuContext.s()
            // Shadow style with the given width
            .a(1, shadowRadius)
            .d(false)
            // Custom cache stuffer for the spanned comment text
            .a(CommentSpannedCacheStuffer(context), createListener())
            .a(mutableMapOf(
                    1 to true,
                    5 to true
            ))
            .a(5)
            .b(mutableMapOf(1 to 1))
        return config
    }

    val context: Context
        get() = mAppContext

    /**
     * Built once, on first access, and shared by setupDanmaku and createDanmaku.
     */
    private val mDanmakuContext by lazy {
        buildConfig(context)
    }

    private fun createModelFactory(): h.a.a.d.b.a {
        return object : h.a.a.d.b.a() {
            override fun e(): h.a.a.d.a.m {
                return e_2()
            }
        }
    }

    private fun createListener(): b_2.a {
        return object : b_2.a() {
            override fun a(danmaku: d_2?) {

            }

            override fun a(danmaku: d_2?, fromWorkerThread: Boolean) {

            }

        }
    }

    private val mDrawer by lazy {
        createModelFactory()
    }

    private fun buildSpannedText(item: CommentItem): CharSequence {
        val ssb = SpannableStringBuilder()

        // Start with blank
        ssb.append("   ")
        // Add username with bold style
        if (item.nick_name.isNotEmpty()) {
            // end is taken before the colon is appended, so only the name is bold. For example,
            // after the three leading spaces, "Ann" spans 3 to 6.
            val start = ssb.length
            val end = start + item.nick_name.length
            ssb.append(item.nick_name).append(":")
            ssb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Append the first line of the content
        if (item.comment.isNotEmpty()) {
            // Only the text before the first newline is shown, so "hi\nthere" becomes "hi".
            val tmpStr = item.comment.split("\n").get(0)
            ssb.append(tmpStr)
        }
        // End with blank
        ssb.append("   ")
        return ssb
    }

    /**
     * Items are timed from the view's current time. At 5000 ms, three items land at 5200, 6000 and
     * 6800 ms.
     */
    fun addComments(data: List<CommentItem>) {
        if (mDanmakuView == null || data.isEmpty()) {
            LogUtils.logVerbose(TAG, "addDanmaku() view is null?" + (mDanmakuView == null) + " or data is empty?" + data.isEmpty() + ", return")
            return
        }

        // Current time of the danmaku view.
        var time = mDanmakuView.getCurrentTime()
        // The first item is shown with a delay, each following one an interval later.
        time += 200

        for (item in data) {
            // A skipped item does not advance time, so it leaves no gap.
            val danmaku = createDanmaku(item) ?: continue
            danmaku.c(time)
            mDanmakuView.a(danmaku)
            // Append the danmaku with the standard interval between items
            time += INTERVAL_TO_SHOW_BARRAGE
        }
    }

    /**
     * Returns null when the factory yields nothing, and addComments then skips the item.
     */
    private fun createDanmaku(item: CommentItem): d_2? {
        // Make a danmaku with the factory of the current config.
        val danmaku = mDanmakuContext.k5.a(1)
        danmaku ?: return null

        danmaku.apply {
            c = buildSpannedText(item)
            o = 2
            n = (2 * mDrawer.b().e()).toInt()
            r = g_2(3800L)
            l = 14 * mDrawer.b().e()
            g = 0xffffffff.toInt()
            j = 0xff000000.toInt()


            // Items that are not the user's own leave m unchanged.
            if (item.is_self) {
                // Set the comment of current self item differently.
                m = Color.parseColor("#d87cff")
            }
            z = true
        }
        return danmaku
    }

}
