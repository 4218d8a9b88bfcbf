/*
 * Turns comment items into timed scrolling danmaku on an optional IDanmakuView. setupDanmaku must
 * run first: it registers the draw callback and prepares the view with a lazily built
 * DanmakuContext and a parser that yields no items, so every item on screen comes from
 * addComments. addComments gives each comment a start time on the view's clock and hands it to the
 * view, while createDanmaku and buildSpannedText fill in text, style and timing.
 */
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
import java.util.concurrent.TimeUnit
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.Duration
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

class CommentBarrageWrapper(private val mAppContext: Context,
                            private val mDanmakuView: IDanmakuView?,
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


    fun setupDanmaku() {
        mDanmakuView?.apply {
            setCallback(object : DrawHandler.Callback {
                override fun updateTimer(timer: DanmakuTimer?) {

                }

                override fun danmakuShown(danmaku: BaseDanmaku?) {

                }

                // Drawing starts only once the view reports that preparation is complete.
                override fun prepared() {
                    LogUtils.logVerbose(TAG, "prepared()")
                    start()
                }

                override fun drawingFinished() {
                    LogUtils.logVerbose(TAG, "drawingFinished()")
                    mController?.stop(false)
                }
            })
            // This first use of mDrawer and mDanmakuContext builds both lazy values.
            prepare(mDrawer, mDanmakuContext)
            enableDanmakuDrawingCache(true)
            setDrawingThreadType(2)
        }
    }

    /**
     * One config is shared by all comments. The cache stuffer draws the spanned text from
     * buildSpannedText, and with duplicate merging off, identical comments are each shown.
     */
    private fun buildConfig(context: Context): DanmakuContext {
        // Size of shadow from text
        val shadowRadius = DensityUtils.dpToPx(2f, context)

        val config = DanmakuContext.create()
            // Shadow style with the given width
            .setDanmakuStyle(1, shadowRadius.toFloat())
            .setDuplicateMergingEnabled(false)
            // Custom cache stuffer for the spanned comment text
            .setCacheStuffer(CommentSpannedCacheStuffer(context), createListener())
            .preventOverlapping(mutableMapOf(
                    1 to true,
                    5 to true
            ))
            .setDanmakuMargin(5)
            .setMaximumLines(mutableMapOf(1 to 1))
        return config
    }

    val context: Context
        get() = mAppContext

    private val mDanmakuContext by lazy {
        buildConfig(context)
    }

    private fun createModelFactory(): BaseDanmakuParser {
        return object : BaseDanmakuParser() {
            /**
             * Always returns an empty collection, so the view is prepared with no preloaded items.
             */
            override fun parse(): IDanmakus {
                return Danmakus()
            }
        }
    }

    private fun createListener(): BaseCacheStuffer.Proxy {
        return object : BaseCacheStuffer.Proxy() {
            override fun releaseResource(danmaku: BaseDanmaku?) {

            }

            override fun prepareDrawing(danmaku: BaseDanmaku?, fromWorkerThread: Boolean) {

            }

        }
    }

    private val mDrawer by lazy {
        createModelFactory()
    }

    /**
     * The result is three spaces, the bold nickname and a colon, the first line of the comment,
     * then three spaces. For nickname "Ann" the bold span covers indices 3 to 6, so the colon at
     * index 6 is not bold. An empty nickname drops the colon as well.
     */
    private fun buildSpannedText(item: CommentItem): CharSequence {
        val ssb = SpannableStringBuilder()

        // Start with blank
        ssb.append("   ")
        // Add username with bold style
        if (item.nick_name.isNotEmpty()) {
            val start = ssb.length
            val end = start + item.nick_name.length
            ssb.append(item.nick_name).append(":")
            ssb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Append the first line of the content
        if (item.comment.isNotEmpty()) {
            // Only text before the first newline is kept, so a multi-line comment scrolls as a
            // single line.
            val tmpStr = item.comment.split("\n").get(0)
            ssb.append(tmpStr)
        }
        // End with blank
        ssb.append("   ")
        return ssb
    }

    fun addComments(data: List<CommentItem>) {
        if (mDanmakuView == null || data.isEmpty()) {
            LogUtils.logVerbose(TAG, "addDanmaku() view is null?" + (mDanmakuView == null) + " or data is empty?" + data.isEmpty() + ", return")
            return
        }

        // Current time of the danmaku view.
        var time = mDanmakuView.getCurrentTime()
        // The first item is shown with a delay, each following one an interval later.
        time += 200

        // Start times follow the view's clock: at current time 10000 the items start at 10200,
        // 11000, 11800 and so on. A comment that yields no danmaku is skipped without advancing
        // the time, so it leaves no gap.
        for (item in data) {
            val danmaku = createDanmaku(item) ?: continue
            danmaku.setTime(time)
            mDanmakuView.addDanmaku(danmaku)
            // Append the danmaku with the standard interval between items
            time += INTERVAL_TO_SHOW_BARRAGE
        }
    }

    /**
     * Returns null when the factory creates nothing, and addComments then skips the item.
     */
    private fun createDanmaku(item: CommentItem): BaseDanmaku? {
        // Make a danmaku with the factory of the current config.
        val danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(1)
        danmaku ?: return null

        danmaku.apply {
            text = buildSpannedText(item)
            priority = 2
            // Padding and text size are multiplied by the density from mDrawer's displayer. For
            // example, density 3 gives padding 6 and text size 42.
            padding = (2 * mDrawer.getDisplayer().getDensity()).toInt()
            // Each item stays 3800 ms, longer than the 800 ms spacing, so several comments can be
            // on screen together.
            duration = Duration(3800L)
            textSize = 14 * mDrawer.getDisplayer().getDensity()
            textColor = 0xffffffff.toInt()
            textShadowColor = 0xff000000.toInt()


            // Only the user's own comments get a border colour.
            if (item.is_self) {
                // Set the comment of current self item differently.
                borderColor = Color.parseColor("#d87cff")
            }
            isLive = true
        }
        return danmaku
    }

}
